/*
 * Drives the client cosmetics through the same path a server packet takes. Wear and ball payloads
 * are encoded with their codecs and fed to ClientPlayNetworking.receive, which must update
 * ClientState. Entity unload, world change and disconnect events must then prune that state. Later
 * tests check model lookup and how WearLayer places worn models on player bones. ClientState is
 * global, so it is cleared after every test.
 */
package dev.daltenor.tweaks

import dev.daltenor.tweaks.cosmetics.BallPayload
import dev.daltenor.tweaks.cosmetics.ClientState
import dev.daltenor.tweaks.cosmetics.CosmeticModels
import dev.daltenor.tweaks.cosmetics.WearLayer
import dev.daltenor.tweaks.cosmetics.WearPayload
import io.netty.buffer.ByteBuf
import io.netty.buffer.Unpooled
import java.util.UUID
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientWorldEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1297
import net.minecraft.class_1937
import net.minecraft.class_2960
import net.minecraft.class_4587
import net.minecraft.class_4588
import net.minecraft.class_4844
import net.minecraft.class_634
import net.minecraft.class_742
import net.minecraft.class_746
import net.minecraft.class_9135
import net.minecraft.client.main.Main
import org.joml.Matrix4f
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CosmeticsTest {
    private val client = Game.client
    /**
     * Fixed ids let the tests address these entities' ball skins by number.
     */
    private val player = class_742().apply { id = 3 }
    private val local = class_746().apply { id = 4 }
    private val hat = WearPayload.Part("hat", "head")
    private val wings = WearPayload.Part("wings", "body")

    @AfterEach
    fun clear() = ClientState.clear()

    /**
     * Encodes with write into a fresh buffer and delivers it as a packet of the given type, so
     * decoding and handling both run.
     */
    private fun send(type: class_2960, write: (ByteBuf) -> Unit) = ClientPlayNetworking.receive(type, Unpooled.buffer().also(write))

    private fun wear(player: UUID, vararg parts: WearPayload.Part) =
        send(WearPayload.TYPE.id) { WearPayload.CODEC.encode(it, WearPayload(player, parts.toList())) }

    private fun ball(entity: Int, skin: String) = send(BallPayload.TYPE.id) { BallPayload.CODEC.encode(it, BallPayload(entity, skin)) }

    /**
     * With an empty base set, the result holds only the aspect added for the entity's ball skin.
     */
    private fun skin(entity: Int) = ClientState.withBallSkin(entity, emptySet())

    @Test
    fun `wear and ball payloads update the client state, empty ones clear it, more than 8 parts are refused`() {
        wear(player.uuid, hat, wings)
        assertEquals(listOf(hat, wings), ClientState.wear(player.uuid))
        ball(7, "shiny")
        // The skin "shiny" becomes the aspect origins_ball_shiny.
        assertEquals(setOf("origins_ball_shiny"), skin(7))
        // An empty skin name removes the entity's skin instead of storing an empty one.
        ball(7, "")
        assertEquals(emptySet<String>(), skin(7))

        // The uuid and nine parts are written by hand, so only the part limit applied while
        // decoding is exercised.
        assertThrows(IllegalStateException::class.java) {
            send(WearPayload.TYPE.id) {
                class_4844.field_48453.encode(it, player.uuid)
                class_9135.method_58000<ByteBuf, WearPayload.Part>(9).apply(WearPayload.Part.CODEC).encode(it, List(9) { hat })
            }
        }
        // The refused packet leaves the earlier wear unchanged.
        assertEquals(listOf(hat, wings), ClientState.wear(player.uuid))
        wear(player.uuid)
        // A payload with no parts drops the entry, so the lookup gives null rather than an empty
        // list.
        assertNull(ClientState.wear(player.uuid))
    }

    @Test
    fun `unload forgets other players and ball skins, a level change keeps the local wear, disconnect clears all`() {
        val level = class_1937(true)
        val pokemon = class_1297().apply { id = 9 }
        wear(player.uuid, hat)
        wear(local.uuid, wings)
        listOf(player.id, local.id, pokemon.id).forEach { ball(it, "shiny") }

        listOf(player, local, pokemon).forEach { ClientEntityEvents.ENTITY_UNLOAD.invoker()(it, level) }
        assertNull(ClientState.wear(player.uuid))
        // The local player's wear survives its own unload.
        assertEquals(listOf(wings), ClientState.wear(local.uuid))
        // distinct collapses the three results to one empty set, so every ball skin was forgotten,
        // the local player's included.
        assertEquals(listOf(emptySet<String>()), listOf(player.id, local.id, pokemon.id).map(::skin).distinct())

        wear(player.uuid, hat)
        ball(7, "shiny")
        // The world-change handler reads the local player from the client, so it is set first.
        client.field_1724 = local
        ClientWorldEvents.AFTER_CLIENT_WORLD_CHANGE.invoker()(client, level)
        assertEquals(listOf(null, listOf(wings)), listOf(ClientState.wear(player.uuid), ClientState.wear(local.uuid)))
        assertEquals(emptySet<String>(), skin(7))

        ball(7, "shiny")
        // Disconnect clears even the local player's wear.
        ClientPlayConnectionEvents.DISCONNECT.invoker()(class_634(), client)
        assertEquals(listOf(null, emptySet<String>()), listOf(ClientState.wear(local.uuid), skin(7)))
    }

    @Test
    fun `cosmetic models from the packs are baked, a missing or invalid one warns once and is null`() {
        assertEquals(class_2960("origins", "cosmetic/hat"), CosmeticModels.get("hat")!!.id)
        // Two lookups of the missing model must warn only once; splitting on the message and
        // subtracting one counts its occurrences.
        val log = Game.log { repeat(2) { assertNull(CosmeticModels.get("crown")) } }
        assertEquals(1, log.split("no usable model origins:cosmetic/crown").size - 1, log)
        // A name that cannot form a valid identifier gives null.
        assertNull(CosmeticModels.get("Not Valid!"))
    }

    private fun render(): List<Pair<String, Matrix4f>> {
        // draws accumulates across renders, so it is cleared first; each recorded draw becomes its
        // model path and pose.
        val draws = client.method_1541().method_3350().draws.apply { clear() }
        Main.playerRenderers.first().method_4054(player, 0f, 1f, class_4587(), { object : class_4588 {} }, 0)
        return draws.map { (model, pose) -> model.id.path to pose }
    }

    @Test
    fun `worn models follow the head and body bones, hidden and invisible draw nothing, unknown bones warn once`() {
        assertTrue(Main.playerRenderers.all { renderer -> renderer.layers.any { it is WearLayer } })
        val model = Main.playerRenderers.first().method_4038()
        // The test expects this head value of 16 to appear as a height of 1 in the hat's pose (16
        // / 16), while the untouched body bone leaves the wings at 0.
        model.field_3398.field_3656 = 16f
        // Four parts: two on known bones, wings on the unknown tail bone, and a crown with no
        // model; only the first two should draw.
        wear(player.uuid, hat, wings, WearPayload.Part("wings", "tail"), WearPayload.Part("crown", "head"))

        val log = Game.log { repeat(2) { render() } }
        val draws = render()
        // The expected pose lifts to the bone's height, turns 180 degrees about Z, then shifts by
        // half a block in x and z.
        val placed = { y: Float -> Matrix4f().translate(0f, y, 0f).rotateZ(Math.PI.toFloat()).translate(-0.5f, 0f, -0.5f) }
        assertEquals(listOf("cosmetic/hat", "cosmetic/wings"), draws.map { it.first })
        assertTrue(draws[0].second.equals(placed(1f), 1e-5f) && draws[1].second.equals(placed(0f), 1e-5f), "$draws")
        assertEquals(1, log.split("unknown bone 'tail'").size - 1, log)

        // Hiding the head bone drops the hat but keeps the wings.
        model.field_3398.field_3665 = false
        assertEquals(listOf("cosmetic/wings"), render().map { it.first })
        model.field_3398.field_3665 = true
        player.invisible = true
        assertEquals(emptyList<Any>(), render())
        player.invisible = false
        // The crown lookup gives the model manager's method_4744 result, which the layer did not
        // draw above.
        assertSame(client.method_1554().method_4744(), client.method_1554().getModel(class_2960("origins", "cosmetic/crown")))
    }
}
