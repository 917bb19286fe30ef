/*
 * Carries an entity id and its ball skin from server to client, where ClientState.applyBall stores
 * or drops the skin; TYPE names the payload.
 */
package dev.daltenor.tweaks.cosmetics

import io.netty.buffer.ByteBuf
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9135
import net.minecraft.class_9139

/** The ball skin an entity shows on the client; an empty skin clears it. */
data class BallPayload(val entity: Int, val skin: String) : class_8710 {

    override fun method_56479(): class_8710.class_9154<BallPayload> = TYPE

    companion object {
        val TYPE: class_8710.class_9154<BallPayload> =
            class_8710.class_9154(class_2960.method_60655("origins_cosmetics", "ball"))
        /**
         * Each field is paired with its own codec in entity-then-skin order, and the constructor
         * rebuilds the payload from the decoded values.
         */
        val CODEC: class_9139<ByteBuf, BallPayload> = class_9139.method_56435(
            class_9135.field_48550, BallPayload::entity,
            class_9135.field_48554, BallPayload::skin,
            ::BallPayload,
        )
    }
}
