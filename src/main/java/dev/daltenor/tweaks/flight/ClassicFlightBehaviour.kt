/*
 * Implements a Cobblemon air riding behaviour with zero gravity, in which the rider's movement
 * keys set a stored control velocity. velocity steps that velocity through FlightMath.step,
 * guarded by lastStepTick. It then rotates the result from the driver's yaw into the vehicle's yaw
 * and stores it as rideVelocity, which pose and speed read back. tick updates sprinting through
 * SprintInput and stamina through FlightMath.stamina. Sprinting in turn feeds stepControls and the
 * field-of-view multiplier. Speed and stamina settings come from CobblemonRideSettings.bird, while
 * acceleration, handling and replenish time come from CobblemonRideSettings.hover, each falling
 * back to a default Molang expression when the setting is null.
 */
package dev.daltenor.tweaks.flight

import com.bedrockk.molang.Expression
import com.cobblemon.mod.common.CobblemonRideSettings
import com.cobblemon.mod.common.api.riding.RidingStyle
import com.cobblemon.mod.common.api.riding.behaviour.RidingBehaviour
import com.cobblemon.mod.common.api.riding.sound.RideSoundSettingsList
import com.cobblemon.mod.common.entity.PoseType
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.util.asExpression
import com.cobblemon.mod.common.util.resolveBoolean
import com.cobblemon.mod.common.util.resolveDouble

import kotlin.math.abs
import kotlin.math.sign
import kotlin.math.sqrt

import net.minecraft.class_1309
import net.minecraft.class_1657
import net.minecraft.class_241
import net.minecraft.class_243
import net.minecraft.class_2960
import net.minecraft.class_3532
import net.minecraft.class_3540

object ClassicFlightBehaviour
    : RidingBehaviour<ClassicFlightSettings, ClassicFlightState> {

    // Namespace and path of the resource id under which this behaviour is registered; key returns
    // this same instance.
    val KEY: class_2960 = class_2960.method_60655(
        "cobblemon_origins_tweaks",
        "air/classic",
    )

    override val key: class_2960 = KEY

    // Threshold compared in pose: rideVelocity's method_37267() above 0.1 selects FLY, anything at
    // or below selects HOVER.
    private const val FLY_POSE_SPEED = 0.1

    // Limits the yaw gap used in turnTowardsRider to ±90 degrees and also normalises that gap for
    // the square-root turn curve.
    private const val MAX_YAW_DIFF = 90f

    // Number of control steps during which vertical input is forced upward after a first step that
    // found an upward rideVelocity.
    private const val TAKE_OFF_TICKS = 10

    private const val SPRINT_FOV = 1.15f

    private val DEFAULT_SPEED: Expression =
        "q.get_ride_stats('SPEED', 'AIR', 20.0, 4.0)".asExpression()

    private val DEFAULT_STAMINA: Expression =
        "q.get_ride_stats('STAMINA', 'AIR', 80.0, 0.0)".asExpression()

    private val DEFAULT_INFINITE_STAMINA: Expression = "false".asExpression()

    private val DEFAULT_ACCELERATION: Expression =
        "q.get_ride_stats('ACCELERATION', 'AIR', 1.0, 6.0)".asExpression()

    private val DEFAULT_HANDLING: Expression =
        "q.get_ride_stats('SKILL', 'AIR', 270.0, 45.0)".asExpression()

    private val DEFAULT_REPLENISH: Expression = "2.0".asExpression()

    // Resolves the setting through this entity's own Molang runtime, so per-Pokémon queries in the
    // expression see this vehicle; a null setting uses the fallback.
    private fun PokemonEntity.resolve(expression: Expression?, fallback: Expression): Double =
        runtime.resolveDouble(expression ?: fallback)

    // Top speed in blocks per tick.
    private fun topSpeed(vehicle: PokemonEntity): Double {
        val bird = CobblemonRideSettings.bird
        // Settings are per-second values, so dividing by 20 gives a per-tick value; a resolved 20
        // gives 1.0.
        return vehicle.resolve(bird.speedExpr, DEFAULT_SPEED) / 20.0
    }

    override fun getRidingStyle(
        settings: ClassicFlightSettings,
        state: ClassicFlightState,
    ): RidingStyle = RidingStyle.AIR

    override fun isActive(
        settings: ClassicFlightSettings,
        state: ClassicFlightState,
        vehicle: PokemonEntity,
    ): Boolean = !vehicle.method_5869()

    override fun pose(
        settings: ClassicFlightSettings,
        state: ClassicFlightState,
        vehicle: PokemonEntity,
    ): PoseType {
        val rideVel = state.rideVelocity.get()
        return if (rideVel.method_37267() > FLY_POSE_SPEED) PoseType.FLY else PoseType.HOVER
    }

    override fun speed(
        settings: ClassicFlightSettings,
        state: ClassicFlightState,
        vehicle: PokemonEntity,
        driver: class_1657,
    ): Float = state.rideVelocity.get().method_1033().toFloat()

    override fun tick(
        settings: ClassicFlightSettings,
        state: ClassicFlightState,
        vehicle: PokemonEntity,
        driver: class_1657,
        input: class_243,
    ) {
        // Sprint and stamina are only driven on the client side.
        if (!vehicle.method_37908().field_9236) return

        // Sprint input is read only while driver.method_7340() is true, but stamina still ticks
        // below either way.
        if (driver.method_7340()) {
            // SprintInput is reset once per ride, on the first qualifying tick, and the flag keeps
            // later ticks from resetting it again.
            if (!state.sprintInputStarted.get()) {
                SprintInput.reset()
                state.sprintInputStarted.set(true, false)
            }

            val isSprinting = state.sprinting.get()
            val stamina = state.stamina.get()
            state.sprinting.set(SprintInput.update(isSprinting, stamina), false)
        }

        tickStamina(state, vehicle)
    }

    private fun tickStamina(state: ClassicFlightState, vehicle: PokemonEntity) {
        val bird = CobblemonRideSettings.bird
        val runtime = vehicle.runtime

        // With infinite stamina the value is pinned at 1f, the value setRideBar reports, and is
        // written only when it differs.
        val infinite = runtime.resolveBoolean(bird.infiniteStamina ?: DEFAULT_INFINITE_STAMINA)
        if (infinite) {
            if (state.stamina.get() != 1f) {
                state.stamina.set(1f, false)
            }
            return
        }

        val topSpeed = topSpeed(vehicle)
        // The guard avoids dividing by a zero top speed; the ratio then falls back to 0. Example:
        // a field_1350 of 0.5 with a top speed of 1.0 gives 0.5.
        val ratio = if (topSpeed > 1e-6) {
            state.controls.get().field_1350 / topSpeed
        } else {
            0.0
        }

        val previousStamina = state.stamina.get()
        val sprinting = state.sprinting.get()
        val staminaStat = vehicle.resolve(bird.staminaExpr, DEFAULT_STAMINA)
        // The replenish time is taken from the hover settings, not from bird, and defaults to 2.0
        // seconds.
        val regenSeconds = vehicle.resolve(
            CobblemonRideSettings.hover.stamReplenishTimeSeconds,
            DEFAULT_REPLENISH
        )

        val next = FlightMath.stamina(
            stamina = previousStamina,
            sprinting = sprinting,
            speedRatio = ratio,
            staminaSeconds = staminaStat,
            replenishSeconds = regenSeconds,
        )
        // The returned value is stored every tick, even when unchanged.
        state.stamina.set(next, false)
    }

    override fun rotation(
        settings: ClassicFlightSettings,
        state: ClassicFlightState,
        vehicle: PokemonEntity,
        driver: class_1309,
    ): class_241 {
        // The turn is added to the vehicle's current method_36454 value, so the body moves toward
        // the rider step by step instead of snapping.
        val bodyRot = vehicle.method_36454() + turnTowardsRider(vehicle, driver)
        return class_241(driver.method_36455(), bodyRot)
    }

    // Turns the body towards the rider's yaw, more slowly the faster the vehicle moves.
    private fun turnTowardsRider(vehicle: PokemonEntity, driver: class_1309): Float {
        // A resolved handling of 270 gives 13.5 degrees per tick.
        val handlingDegsPerTick = vehicle.resolve(
            CobblemonRideSettings.hover.handlingExpr,
            DEFAULT_HANDLING
        ) / 20.0

        val delta = class_3532.method_15393(driver.method_36454() - vehicle.method_36454())
        val clampedDelta = delta.coerceIn(-MAX_YAW_DIFF, MAX_YAW_DIFF)
        // The square-root curve keeps turning strong when the gap is small: with 13.5 degrees per
        // tick and a 22.5-degree gap, sqrt(0.25) gives 6.75.
        var rot = handlingDegsPerTick.toFloat() * sqrt(abs(clampedDelta / MAX_YAW_DIFF)) *
            sign(clampedDelta)

        val topSpeed = topSpeed(vehicle)
        // The ratio uses the entity's method_18798 velocity, clamped to 0..1, and a top speed
        // below 0.01 is treated as 0 so nothing is divided by it.
        val speedRatio = if (topSpeed < 0.01) 0.0 else {
            (vehicle.method_18798().method_1033() / topSpeed).coerceIn(0.0, 1.0)
        }
        // This cuts the turn by half the squared ratio: a ratio of 1 halves it, while a ratio of
        // 0.5 removes 12.5 percent.
        rot -= rot * 0.5f * (speedRatio * speedRatio).toFloat()

        // The final clamp stops the turn from overshooting the gap. With 13.5 degrees per tick and
        // a 2-degree gap, the curve gives about 2.01, which is cut to 2.
        return rot.coerceIn(-abs(clampedDelta), abs(clampedDelta))
    }

    override fun getRideSounds(
        settings: ClassicFlightSettings,
        state: ClassicFlightState,
        vehicle: PokemonEntity,
    ): RideSoundSettingsList = settings.rideSounds

    override fun canJump(
        settings: ClassicFlightSettings,
        state: ClassicFlightState,
        vehicle: PokemonEntity,
        driver: class_1657,
    ): Boolean = false

    override fun setRideBar(
        settings: ClassicFlightSettings,
        state: ClassicFlightState,
        vehicle: PokemonEntity,
        driver: class_1657,
    ): Float = state.stamina.get()

    override fun shouldRotateRiderHead(
        settings: ClassicFlightSettings,
        state: ClassicFlightState,
        vehicle: PokemonEntity,
    ): Boolean = true

    override fun velocity(
        settings: ClassicFlightSettings,
        state: ClassicFlightState,
        vehicle: PokemonEntity,
        driver: class_1657,
        input: class_243,
    ): class_243 {
        // Controls are stepped at most once per entity tick.
        if (state.lastStepTick.get() != vehicle.field_6012) {
            // stepControls must run before lastStepTick is updated, since it compares lastStepTick
            // with NEVER to detect the first step.
            stepControls(state, vehicle, driver)
            state.lastStepTick.set(vehicle.field_6012, false)
        }

        // The stepped controls are rotated by the difference between driver and vehicle yaw, so
        // the motion follows the body while it is still turning.
        val rideVel = FlightMath.rotateFrame(
            velocity = state.controls.get(),
            fromYaw = driver.method_36454(),
            toYaw = vehicle.method_36454(),
        )
        // Stored so that pose and speed report the same rotated velocity that this method returns.
        state.rideVelocity.set(rideVel, false)
        return rideVel
    }

    private fun stepControls(
        state: ClassicFlightState,
        vehicle: PokemonEntity,
        driver: class_1657,
    ) {
        // NEVER marks a ride whose controls have never been stepped. It only holds here
        // because velocity records lastStepTick after stepControls returns.
        val isFirstTick = state.lastStepTick.get() == ClassicFlightState.NEVER
        // Take-off starts only on the very first step, and only when the ride velocity already
        // points upward (field_1351 above zero).
        if (isFirstTick && state.rideVelocity.get().field_1351 > 0.0) {
            state.takeOffTicks.set(TAKE_OFF_TICKS, false)
        }

        val isTakingOff = state.takeOffTicks.get() > 0
        if (isTakingOff) {
            // The counter runs down once per step. Starting at 10, the flag is true for ten steps:
            // it reads 10 through 1 and is 0 afterwards.
            state.takeOffTicks.set(state.takeOffTicks.get() - 1, false)
        }

        val vertical = when {
            // method_5715 takes priority, so it pushes down even during take-off; field_6282 or
            // take-off otherwise pushes up.
            driver.method_5715() -> -1
            driver.field_6282 || isTakingOff -> 1
            else -> 0
        }

        val topSpeed = topSpeed(vehicle)
        val accelTime = vehicle.resolve(
            CobblemonRideSettings.hover.accelerationExpr,
            DEFAULT_ACCELERATION
        )
        // Example: a top speed of 1.0 with an acceleration time of 1.0 gives 0.1 per step; a
        // larger time gives a slower build-up.
        val acceleration = topSpeed / (accelTime * 10.0)

        // Only the signs of the two input fields reach the step, so strafe and forward are always
        // -1, 0 or 1, whatever their size.
        val newControls = FlightMath.step(
            controls = state.controls.get(),
            strafe = sign(driver.field_6212).toInt(),
            vertical = vertical,
            forward = sign(driver.field_6250).toInt(),
            topSpeed = topSpeed,
            accel = acceleration,
            sprinting = state.sprinting.get(),
        )
        state.controls.set(newControls, false)
    }

    // Zero gravity means vertical motion comes only from the vertical control value.
    override fun gravity(
        settings: ClassicFlightSettings,
        state: ClassicFlightState,
        vehicle: PokemonEntity,
        regularGravity: Double,
    ): Double = 0.0

    // Widens the view by 15 percent while sprinting, and uses 1 otherwise.
    override fun rideFovMultiplier(
        settings: ClassicFlightSettings,
        state: ClassicFlightState,
        vehicle: PokemonEntity,
        driver: class_1657,
    ): Float = if (state.sprinting.get()) SPRINT_FOV else 1f

    override fun useAngVelSmoothing(
        settings: ClassicFlightSettings,
        state: ClassicFlightState,
        vehicle: PokemonEntity
    ) = false

    // Returns the constant class_243.field_1353 regardless of input, as rotationOnMouseXY and
    // jumpForce below also do.
    override fun angRollVel(
        settings: ClassicFlightSettings,
        state: ClassicFlightState,
        vehicle: PokemonEntity,
        driver: class_1657,
        deltaTime: Double,
    ): class_243 = class_243.field_1353

    override fun rotationOnMouseXY(
        settings: ClassicFlightSettings,
        state: ClassicFlightState,
        vehicle: PokemonEntity,
        driver: class_1657,
        mouseY: Double,
        mouseX: Double,
        mouseYSmoother: class_3540,
        mouseXSmoother: class_3540,
        sensitivity: Double,
        deltaTime: Double,
    ): class_243 = class_243.field_1353

    override fun jumpForce(
        settings: ClassicFlightSettings,
        state: ClassicFlightState,
        vehicle: PokemonEntity,
        driver: class_1657,
        jumpStrength: Int,
    ): class_243 = class_243.field_1353

    // Returns a fixed 1.0 for every state.
    override fun inertia(
        settings: ClassicFlightSettings,
        state: ClassicFlightState,
        vehicle: PokemonEntity,
    ): Double = 1.0

    override fun shouldRoll(
        settings: ClassicFlightSettings,
        state: ClassicFlightState,
        vehicle: PokemonEntity,
    ): Boolean = false

    override fun turnOffOnGround(
        settings: ClassicFlightSettings,
        state: ClassicFlightState,
        vehicle: PokemonEntity,
    ): Boolean = false

    override fun dismountOnShift(
        settings: ClassicFlightSettings,
        state: ClassicFlightState,
        vehicle: PokemonEntity,
    ): Boolean = false

    override fun shouldRotatePokemonHead(
        settings: ClassicFlightSettings,
        state: ClassicFlightState,
        vehicle: PokemonEntity,
    ): Boolean = false

    // Each call builds a new state, so rides never share controls, stamina or take-off counters.
    override fun createDefaultState(settings: ClassicFlightSettings): ClassicFlightState = ClassicFlightState()
}
