/*
 * Holds stateless per-tick arithmetic for classic flight. step eases each axis of the control
 * velocity toward its input target through approach. stamina moves the bar by one twentieth of a
 * per-second rate. rotateFrame turns the velocity by a yaw change. Callers feed each result back
 * in on the next tick.
 */
package dev.daltenor.tweaks.flight

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.sign
import kotlin.math.sqrt

import net.minecraft.class_243

/**
 * Motion and stamina math for classic flight.
 */
internal object FlightMath {
    const val VERTICAL_SPEED_FACTOR = 0.5
    const val SPRINT_SPEED_FACTOR = 1.5

    private const val BRAKE_TICKS = 6.0
    private const val VERTICAL_RESPONSE_TICKS = 2.0
    private const val SPRINT_STAMINA_FRACTION = 0.29
    private const val MIN_SPRINT_SECONDS = 6.0
    private const val MAX_SPRINT_SECONDS = 8.0

    /** Eases the velocity toward the input target. */
    fun step(
        controls: class_243,
        strafe: Int,
        vertical: Int,
        forward: Int,
        topSpeed: Double,
        accel: Double,
        sprinting: Boolean,
    ): class_243 {
        // Sprint scales both the forward target and the forward acceleration, and only when moving
        // forward. For example, with topSpeed 1.0 the forward target becomes 1.5.
        val boost = if (sprinting && forward > 0) SPRINT_SPEED_FACTOR else 1.0
        // When strafing and moving forward together, each axis is scaled by about 0.707, so the
        // combined horizontal target stays at topSpeed.
        val diagonal = if (strafe != 0 && forward != 0) 1.0 / sqrt(2.0) else 1.0
        // Braking from top speed takes six ticks.
        val deceleration = topSpeed / BRAKE_TICKS
        val verticalSpeed = topSpeed * VERTICAL_SPEED_FACTOR
        // Vertical speed is half of topSpeed and is reached in two ticks. For example, topSpeed
        // 0.6 gives 0.3, in steps of 0.15.
        val verticalAccel = verticalSpeed / VERTICAL_RESPONSE_TICKS

        return class_243(
            approach(controls.field_1352, strafe * topSpeed * diagonal, accel, deceleration),
            approach(controls.field_1351, vertical * verticalSpeed, verticalAccel, verticalAccel),
            approach(controls.field_1350, forward * topSpeed * boost * diagonal, accel * boost, deceleration),
        )
    }

    private fun approach(current: Double, target: Double, accel: Double, decel: Double): Double {
        // A reversal such as going from 0.5 to -0.5 is not gaining, so it uses the deceleration
        // rate.
        val gaining = abs(target) > abs(current) && (current == 0.0 || sign(current) == sign(target))
        val rate = if (gaining) accel else decel
        // Snapping to the target once it is within one step avoids overshooting it.
        return if (abs(target - current) <= rate) target else current + sign(target - current) * rate
    }

    /** How long a full stamina bar lasts sprinting, clamped between the minimum and maximum. */
    fun sprintSeconds(staminaSeconds: Double): Double =
        (staminaSeconds * SPRINT_STAMINA_FRACTION / SPRINT_SPEED_FACTOR)
            .coerceIn(MIN_SPRINT_SECONDS, MAX_SPRINT_SECONDS)

    /** Drains over the sprint-only speed gain while sprinting, recovers at a steady rate otherwise. */
    fun stamina(
        stamina: Float,
        sprinting: Boolean,
        speedRatio: Double,
        staminaSeconds: Double,
        replenishSeconds: Double,
    ): Float {
        // Non-finite or non-positive durations leave stamina unchanged, except that NaN becomes 0.
        if (!staminaSeconds.isFinite() || staminaSeconds <= 0.0 || !replenishSeconds.isFinite() || replenishSeconds <= 0.0) {
            return if (stamina.isNaN()) 0f else stamina
        }
        val perSecond = if (sprinting) {
            // Drain scales with speed above 1x. At a ratio of 1.5 it is 1/sprintSeconds per
            // second, so a full bar lasts sprintSeconds. For example, 30 staminaSeconds gives 5.8,
            // which is clamped to 6.
            val sprintRatio = if (speedRatio > 0.0) speedRatio else 0.0
            -max(0.0, sprintRatio - 1.0) / ((SPRINT_SPEED_FACTOR - 1.0) * sprintSeconds(staminaSeconds))
        } else {
            1.0 / replenishSeconds
        }
        // Each tick applies one twentieth of the per-second rate. For example, a 10-second
        // replenish adds 0.005 per tick.
        val updated = (stamina + perSecond / 20.0).toFloat().coerceIn(0f, 1f)
        return if (updated.isNaN()) 0f else updated
    }

    /**
     * Rotates the velocity about the vertical axis by the mount's yaw change, keeping the vertical component.
     */
    fun rotateFrame(velocity: class_243, fromYaw: Float, toYaw: Float): class_243 =
        velocity.method_1024(Math.toRadians((toYaw - fromYaw).toDouble()).toFloat())
}
