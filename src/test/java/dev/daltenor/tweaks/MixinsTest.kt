/*
 * Checks what the mod's mixins change in game code: the default moveset when no builders exist,
 * and the ball skin aspect added during a send-out transition. It also checks the bank that the
 * living-entity renderer applies to mounts in classic flight. roll reads that bank back by
 * rendering an entity once and recording the rotation a layer sees. Each call also advances the
 * eased lean by the frames elapsed since the previous call.
 */
package dev.daltenor.tweaks

import com.cobblemon.mod.common.CobblemonMovesetBuilders
import com.cobblemon.mod.common.api.moves.MoveTemplate
import com.cobblemon.mod.common.api.moves.Moves
import com.cobblemon.mod.common.api.riding.behaviour.RidingController
import com.cobblemon.mod.common.api.riding.behaviour.types.composite.CompositeSettings
import com.cobblemon.mod.common.api.riding.behaviour.types.composite.CompositeState
import com.cobblemon.mod.common.client.battle.ClientBallDisplay
import com.cobblemon.mod.common.client.render.pokemon.PokemonRenderer
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.Pokemon
import dev.daltenor.tweaks.cosmetics.BallPayload
import dev.daltenor.tweaks.cosmetics.ClientState
import dev.daltenor.tweaks.flight.ClassicFlightBehaviour
import dev.daltenor.tweaks.flight.ClassicFlightSettings
import kotlin.math.abs
import kotlin.math.atan2
import net.minecraft.class_1309
import net.minecraft.class_2960
import net.minecraft.class_3887
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_746
import net.minecraft.class_922
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class MixinsTest {
    init {
        Game.client
    }

    @Test
    fun `with no moveset builders the default moveset is the one exceptional move, with builders the default runs`() {
        val pokemon = Pokemon()
        // With the builder list empty, the moveset holds only the exceptional move.
        pokemon.initializeMovesetFromDefault()
        assertEquals(listOf(Moves.getExceptional()), pokemon.moveSet.moves.map { it.template })

        val tackle = MoveTemplate("tackle")
        val builder = { _: Pokemon -> listOf(tackle.create(), tackle.create()) }
        // The builder list is global, so the builder is removed again in finally.
        CobblemonMovesetBuilders.movesetBuilders += builder
        try {
            pokemon.initializeMovesetFromDefault()
            assertEquals(listOf(tackle, tackle), pokemon.moveSet.moves.map { it.template })
        } finally {
            CobblemonMovesetBuilders.movesetBuilders -= builder
        }
    }

    @Test
    fun `a send-out transition draws the entity's ball skin aspect, and nothing more without a skin`() {
        // The skin is applied straight to ClientState, skipping the network path.
        ClientState.applyBall(BallPayload(7, "shiny"))
        val renderer = PokemonRenderer()
        renderer.renderTransition(PokemonEntity().apply { id = 7 }, ClientBallDisplay(setOf("poke_ball")))
        renderer.renderTransition(PokemonEntity().apply { id = 8 }, ClientBallDisplay(setOf("poke_ball")))
        // Entity 8 has no skin, so its ball aspects pass through unchanged.
        assertEquals(listOf(setOf("poke_ball", "origins_ball_shiny"), setOf("poke_ball")), renderer.drawnAspects)
        ClientState.clear()
    }

    /** The roll, in degrees, that the living-entity renderer's layers are drawn with. */
    private fun roll(entity: class_1309, partialTick: Float = 1f): Float {
        // Stays NaN if the layer never ran, and NaN fails any comparison with a number.
        var degrees = Float.NaN
        val renderer = class_922<class_1309, Unit>(Unit)
        renderer.layers += object : class_3887<class_1309, Unit>(renderer) {
            override fun method_4199(
                poseStack: class_4587, buffers: class_4597, packedLight: Int, entity: class_1309,
                limbSwing: Float, limbSwingAmount: Float, partialTick: Float, ageInTicks: Float, netHeadYaw: Float, headPitch: Float,
            ) {
                val m = poseStack.method_23760().method_23761()
                // For a rotation θ about Z, m00 is cos θ and m01 is sin θ, so atan2 returns θ; an
                // unrotated pose gives 0.
                degrees = Math.toDegrees(atan2(m.m01(), m.m00()).toDouble()).toFloat()
            }
        }
        // The buffer source throws if asked for a buffer; the recording layer never asks.
        renderer.method_4054(entity, 0f, partialTick, class_4587(), { error("no buffers") }, 0)
        return degrees
    }

    @Test
    fun `a mount in classic flight and its rider bank into sideways motion, then settle after landing`() {
        val ride = Ride()
        // Only sideways input is set, so any bank comes from strafing.
        ride.rider.field_6212 = 1f
        val banks = (1..30).map { ride.tick(); roll(ride.mount) }
        // The bank only grows while the ride keeps strafing, and it settles at 12 degrees by the
        // 30th tick.
        assertTrue(banks.zipWithNext().all { (a, b) -> abs(b) >= abs(a) }, "$banks")
        assertEquals(12f, abs(banks.last()), 0.1f)
        // The rider is rolled by the same angle as its mount.
        assertEquals(banks.last(), roll(ride.rider), 1e-4f)

        // No bank is applied while the orientation controller is active.
        ride.mount.orientationController.active = true
        assertEquals(0f, roll(ride.mount))
        ride.mount.orientationController.active = false

        ride.mount.controllingPassenger = null
        // Without a controlling passenger, each frame eases the bank toward 0, and after 60 frames
        // it is exactly 0.
        repeat(60) {
            ride.mount.field_6012++
            ride.mount.field_6014 = ride.mount.x
            roll(ride.mount)
        }
        assertEquals(0f, roll(ride.mount))
    }

    @Test
    fun `after missed frames at most ten ease steps run`() {
        val mount = PokemonEntity().apply {
            controllingPassenger = class_746()
            ridingController = RidingController.of(ClassicFlightSettings())
            field_6014 = -1.0
        }
        roll(mount)
        // Thirty frames pass before the next roll call.
        mount.field_6012 += 30
        // One step on the first frame, ten for the gap: 12 * (1 - 0.75^11), not the full 12.
        assertEquals(11.49f, abs(roll(mount)), 0.01f)
    }

    @Test
    fun `a composite ride banks only while classic flight is its active child`() {
        val state = CompositeState()
        val mount = PokemonEntity().apply {
            controllingPassenger = class_746()
            ridingController = RidingController(RidingController.Context(CompositeSettings.KEY, CompositeSettings(), state))
            field_6014 = -1.0
        }
        state.activeBehaviour.set(class_2960("cobblemon", "land/horse"), true)
        // The ride is not banked while the horse child is active.
        assertEquals(0f, roll(mount))
        state.activeBehaviour.set(ClassicFlightBehaviour.KEY, true)
        // One frame later a single ease step has run: 12 × (1 − 0.75) = 3 degrees.
        mount.field_6012++
        assertEquals(3f, abs(roll(mount)), 1e-4f)
    }
}
