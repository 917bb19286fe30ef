/*
 * Ticks ClassicFlightBehaviour through a Ride's riding controller, with input set on the rider and
 * on key mappings. Each test reads the resulting controls, yaw, pose and stamina from the flight
 * state. Two tests call FlightMath and SprintTracker directly to pin down diagonal speed, tap
 * counting and stamina edge cases. Key presses and the infinite-stamina setting are global, so
 * they are reset after each test.
 */
package dev.daltenor.tweaks

import com.cobblemon.mod.common.CobblemonRideSettings
import com.cobblemon.mod.common.entity.PoseType
import com.cobblemon.mod.common.util.asExpression
import dev.daltenor.tweaks.flight.ClassicFlightBehaviour
import dev.daltenor.tweaks.flight.FlightMath
import dev.daltenor.tweaks.flight.SprintTracker
import kotlin.math.hypot
import net.minecraft.class_243
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** All stats at 100: top speed 1 block a tick, acceleration 0.1, stamina 80 s, refill in 2 s. */
class RidingTest {
    private val keys = Game.client.field_1690
    private val behaviour = ClassicFlightBehaviour

    @AfterEach
    fun releaseKeys() {
        keys.field_1894.pressed = false
        keys.field_1867.pressed = false
        CobblemonRideSettings.bird.infiniteStamina = null
    }

    /**
     * Forward input shows in field_1350 and climbing or descent in field_1351, as the checks below
     * read them.
     */
    private fun Ride.controls() = state.controls.get()

    @Test
    fun `classic flight accelerates to top speed, brakes, climbs, descends and has no gravity`() {
        val ride = Ride()
        ride.rider.field_6250 = 1f
        ride.tick()
        // One tick at acceleration 0.1 gives 0.1; ten ticks reach top speed 1, so the fifteenth
        // tick is already capped.
        assertEquals(0.1, ride.controls().field_1350, 1e-9)
        ride.tick(14)
        assertEquals(1.0, ride.controls().field_1350, 1e-9)
        assertTrue(ride.mount.z > 5.0, "moved forward")
        assertEquals(PoseType.FLY, behaviour.pose(ride.settings, ride.state, ride.mount))

        ride.rider.field_6250 = 0f
        // At the braking rate of 1/6 a tick, 1.0 falls to 0 in six ticks; the seventh leaves it at
        // exactly 0, not below.
        ride.tick(7)
        assertEquals(0.0, ride.controls().field_1350)
        // The pose switches from FLY to HOVER once forward speed is 0.
        assertEquals(PoseType.HOVER, behaviour.pose(ride.settings, ride.state, ride.mount))

        ride.rider.field_6282 = true
        ride.tick(2)
        assertEquals(0.5, ride.controls().field_1351, 1e-9)
        // field_6282 stays set while shiftDown is added, and descent wins: the vertical control
        // ends at -0.5.
        ride.rider.shiftDown = true
        ride.tick(4)
        assertEquals(-0.5, ride.controls().field_1351, 1e-9)
        // Gravity is 0 whatever base value is passed in.
        assertEquals(0.0, behaviour.gravity(ride.settings, ride.state, ride.mount, 0.08))
    }

    @Test
    fun `reversing brakes at the braking rate and diagonals keep top speed`() {
        val ride = Ride()
        ride.rider.field_6250 = 1f
        ride.tick(12)
        ride.rider.field_6250 = -1f
        ride.tick()
        // One reversed tick removes 1/6, the braking rate, not the 0.1 acceleration: 1 − 1/6 ≈
        // 0.8333.
        assertEquals(1.0 - 1.0 / 6, ride.controls().field_1350, 1e-9)

        val diagonal = FlightMath.step(class_243.field_1353, 1, 0, 1, 1.0, 1.0, false)
        // Full forward and sideways input gives a horizontal speed of 1, not √2 ≈ 1.414, so the
        // input is scaled to top speed.
        assertEquals(1.0, hypot(diagonal.field_1352, diagonal.field_1350), 1e-9)
    }

    @Test
    fun `upward velocity on the first step climbs for ten ticks, and descending cancels it`() {
        val ride = Ride()
        // An upward velocity at the first step starts a take-off climb of 0.5, which ends after
        // ten ticks.
        ride.state.rideVelocity.set(class_243(0.0, 0.3, 0.0), true)
        ride.tick(10)
        assertEquals(0.5, ride.controls().field_1351, 1e-9)
        ride.tick(2)
        assertEquals(0.0, ride.controls().field_1351, 1e-9)

        val cancelled = Ride()
        cancelled.state.rideVelocity.set(class_243(0.0, 0.3, 0.0), true)
        // Descending during the take-off overrides the climb.
        cancelled.rider.shiftDown = true
        cancelled.tick(2)
        assertEquals(-0.5, cancelled.controls().field_1351, 1e-9)
    }

    @Test
    fun `the body turns toward the rider's yaw without overshooting`() {
        val ride = Ride()
        ride.rider.yRot = 60f
        val yaws = (1..12).map { ride.tick(); ride.mount.yRot }
        // The first tick turns only part of the way, between 1 and 20 of the 60 degrees.
        assertTrue(yaws.first() in 1f..20f, "${yaws.first()}")
        assertTrue(yaws.zipWithNext().all { (a, b) -> b >= a } && yaws.all { it <= 60f }, "$yaws")
        // The yaw never passes 60 and reaches it exactly within 12 ticks.
        assertEquals(60f, yaws.last())
    }

    @Test
    fun `sprint drains stamina to empty, then stays off until the bar is full again`() {
        val ride = Ride()
        ride.rider.field_6250 = 1f
        keys.field_1894.pressed = true
        keys.field_1867.pressed = true
        ride.tick(20)
        assertTrue(ride.state.sprinting.get())
        // Sprinting gives 1.5 times the top speed of 1.
        assertEquals(1.5, ride.controls().field_1350, 1e-9)
        assertEquals(1.15f, behaviour.rideFovMultiplier(ride.settings, ride.state, ride.mount, ride.rider))
        assertTrue(ride.state.stamina.get() < 1f)
        // The ride bar shows the stamina fraction directly.
        assertEquals(ride.state.stamina.get(), behaviour.setRideBar(ride.settings, ride.state, ride.mount, ride.rider))

        var ticks = 0
        // The tick counter only guards against an endless loop; the refill loop below shares it,
        // so together they stop at 600 ticks.
        while (ride.state.stamina.get() > 0f && ticks++ < 400) ride.tick()
        // Sprint ends one tick after the bar reaches 0.
        ride.tick()
        assertFalse(ride.state.sprinting.get())
        while (ride.state.stamina.get() < 1f && ticks++ < 600) {
            ride.tick()
            assertFalse(ride.state.sprinting.get(), "no sprint before the bar is full")
        }
        // Sprint resumes on the tick after the bar is full again, because the keys are still held.
        ride.tick()
        assertTrue(ride.state.sprinting.get())
    }

    @Test
    fun `a double tap of forward sprints, infinite stamina pins the bar`() {
        // The expression "true" evaluates to 1, which turns infinite stamina on.
        CobblemonRideSettings.bird.infiniteStamina = "true".asExpression()
        val ride = Ride()
        ride.rider.field_6250 = 1f
        // Press, release, press across three ticks counts as a double tap of forward.
        for (pressed in listOf(true, false, true)) {
            keys.field_1894.pressed = pressed
            ride.tick()
        }
        assertTrue(ride.state.sprinting.get())
        ride.tick(40)
        assertEquals(1f, ride.state.stamina.get())
    }

    @Test
    fun `a third quick tap is a single tap, and a drained bar blocks sprint until full`() {
        val tracker = SprintTracker()
        val taps = listOf(true, false, true, false, true).map { tracker.update(it, false, false, 1f) }
        // The second press completes the double tap; the third press counts as a new single tap
        // and starts nothing.
        assertEquals(listOf(false, false, true, false, false), taps)

        // Even with all three flags true, sprint is refused at stamina 0 and 0.99 and allowed only
        // at exactly 1.
        assertFalse(tracker.update(true, true, true, 0f))
        assertFalse(tracker.update(true, true, true, 0.99f))
        assertTrue(tracker.update(true, true, true, 1f))
    }

    @Test
    fun `stamina freezes on a non-positive duration and never turns NaN`() {
        // A zero duration while draining and a negative one while refilling both leave stamina at
        // 0.5.
        assertEquals(0.5f, FlightMath.stamina(0.5f, true, 1.5, 0.0, 2.0))
        assertEquals(0.5f, FlightMath.stamina(0.5f, false, 1.0, 80.0, -1.0))
        // NaN stamina and a NaN duration give 0 rather than NaN.
        assertEquals(0f, FlightMath.stamina(Float.NaN, true, 1.5, Double.NaN, 2.0))
    }
}
