package dev.daltenor.tweaks.cosmetics

import java.util.HashMap
import java.util.UUID

/** Cosmetic state the server has sent, kept on the client. */
object ClientState {

    /** Prefix of the aspect that carries an entity's ball skin. */
    const val BALL_ASPECT_PREFIX = "origins_ball_"

    private val wear = HashMap<UUID, List<WearPayload.Part>>()
    /**
     * Keyed by entity id, which is only unique within one level, so these entries are cleared on
     * every level change.
     */
    private val balls = HashMap<Int, String>()

    fun applyWear(payload: WearPayload) {
        if (payload.parts.isEmpty()) wear.remove(payload.player)
        else wear[payload.player] = payload.parts
    }

    /**
     * An empty skin is the clear signal, so a real skin can never be the empty string.
     */
    fun applyBall(payload: BallPayload) {
        if (payload.skin.isEmpty()) balls.remove(payload.entity)
        else balls[payload.entity] = payload.skin
    }

    fun wear(player: UUID): List<WearPayload.Part>? = wear[player]

    /**
     * Adds the entity's ball-skin aspect to [aspects], or returns [aspects] unchanged when the
     * entity has no skin.
     */
    @JvmStatic
    fun withBallSkin(entityId: Int, aspects: Set<String>): Set<String> {
        val skin = balls[entityId] ?: return aspects
        // A new set is returned; the caller's set is left as it is.
        return aspects + (BALL_ASPECT_PREFIX + skin)
    }

    /** Forgets the entity's ball skin, and the wear of [player] when one is given. */
    fun forgetEntity(entityId: Int, player: UUID?) {
        balls.remove(entityId)
        if (player != null) wear.remove(player)
    }

    /** Entity ids belong to one level: every one of them is stale here. Only the local player's wear is kept. */
    fun levelChanged(localPlayer: UUID?) {
        balls.clear()
        // A null local player keeps nothing, since no key equals null.
        wear.keys.retainAll { it == localPlayer }
    }

    fun clear() {
        balls.clear()
        wear.clear()
    }
}
