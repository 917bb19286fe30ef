// Stand-in for Cobblemon's riding behaviours: the behaviour contract, settings, per-ride state, the
// behaviour registry and the riding controller that ticks a ride.
package com.cobblemon.mod.common.api.riding.behaviour

import com.cobblemon.mod.common.api.riding.RidingStyle
import com.cobblemon.mod.common.api.riding.sound.RideSoundSettingsList
import com.cobblemon.mod.common.api.riding.stats.RidingStat
import com.cobblemon.mod.common.entity.PoseType
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.util.readRidingStats
import com.cobblemon.mod.common.util.writeRidingStats
import kotlin.math.cos
import kotlin.math.sin
import net.minecraft.class_1309
import net.minecraft.class_1657
import net.minecraft.class_241
import net.minecraft.class_243
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_3540
import net.minecraft.class_9129

interface RidingBehaviourSettings {
    val key: class_2960
    val stats: Map<RidingStat, IntRange>

    fun encode(buffer: class_9129)
    fun decode(buffer: class_9129)

    /** The stat's value at [boostAmount] (0 to 1) of its range; 0 when the ride lacks the stat. */
    fun calculate(stat: RidingStat, boostAmount: Float): Float =
        stats[stat]?.let { it.first + (it.last - it.first) * boostAmount } ?: 0f
}

/** Stats and ride sounds, as the built-in ride settings carry them. */
open class RideSettings(@Transient override val key: class_2960) : RidingBehaviourSettings {
    override val stats = mutableMapOf<RidingStat, IntRange>()
    var rideSounds = RideSoundSettingsList()

    override fun encode(buffer: class_9129) {
        buffer.writeRidingStats(stats)
        rideSounds.encode(buffer)
    }

    override fun decode(buffer: class_9129) {
        stats.putAll(buffer.readRidingStats())
        rideSounds = RideSoundSettingsList.decode(buffer)
    }
}

enum class Side { CLIENT, SERVER, BOTH }

class RidingState<T>(private var value: T, val side: Side) {
    fun get() = value
    fun set(value: T, forced: Boolean) {
        this.value = value
    }
}

fun <T> ridingState(value: T, side: Side) = RidingState(value, side)

/** Per-ride state; only the stamina, kept on both sides, travels. */
open class RidingBehaviourState {
    val rideVelocity = ridingState(class_243.field_1353, Side.CLIENT)
    val stamina = ridingState(1f, Side.BOTH)

    open fun encode(buffer: class_2540) {
        buffer.source.writeFloat(stamina.get())
    }

    open fun decode(buffer: class_2540) {
        stamina.set(buffer.source.readFloat(), true)
    }

    open fun reset() {
        rideVelocity.set(class_243.field_1353, true)
        stamina.set(1f, true)
    }

    open fun copy(): RidingBehaviourState = RidingBehaviourState().also {
        it.rideVelocity.set(rideVelocity.get(), true)
        it.stamina.set(stamina.get(), true)
    }

    open fun shouldSync(previous: RidingBehaviourState) = previous.stamina.get() != stamina.get()
}

interface RidingBehaviour<Settings : RidingBehaviourSettings, State : RidingBehaviourState> {
    val key: class_2960
    fun getRidingStyle(settings: Settings, state: State): RidingStyle
    fun isActive(settings: Settings, state: State, vehicle: PokemonEntity): Boolean
    fun pose(settings: Settings, state: State, vehicle: PokemonEntity): PoseType
    fun speed(settings: Settings, state: State, vehicle: PokemonEntity, driver: class_1657): Float
    fun tick(settings: Settings, state: State, vehicle: PokemonEntity, driver: class_1657, input: class_243)
    fun rotation(settings: Settings, state: State, vehicle: PokemonEntity, driver: class_1309): class_241
    fun getRideSounds(settings: Settings, state: State, vehicle: PokemonEntity): RideSoundSettingsList
    fun canJump(settings: Settings, state: State, vehicle: PokemonEntity, driver: class_1657): Boolean
    fun setRideBar(settings: Settings, state: State, vehicle: PokemonEntity, driver: class_1657): Float
    fun shouldRotateRiderHead(settings: Settings, state: State, vehicle: PokemonEntity): Boolean
    fun velocity(settings: Settings, state: State, vehicle: PokemonEntity, driver: class_1657, input: class_243): class_243
    fun gravity(settings: Settings, state: State, vehicle: PokemonEntity, regularGravity: Double): Double
    fun rideFovMultiplier(settings: Settings, state: State, vehicle: PokemonEntity, driver: class_1657): Float
    fun useAngVelSmoothing(settings: Settings, state: State, vehicle: PokemonEntity): Boolean
    fun angRollVel(settings: Settings, state: State, vehicle: PokemonEntity, driver: class_1657, deltaTime: Double): class_243
    fun rotationOnMouseXY(
        settings: Settings, state: State, vehicle: PokemonEntity, driver: class_1657, mouseY: Double, mouseX: Double,
        mouseYSmoother: class_3540, mouseXSmoother: class_3540, sensitivity: Double, deltaTime: Double,
    ): class_243
    fun jumpForce(settings: Settings, state: State, vehicle: PokemonEntity, driver: class_1657, jumpStrength: Int): class_243
    fun inertia(settings: Settings, state: State, vehicle: PokemonEntity): Double
    fun shouldRoll(settings: Settings, state: State, vehicle: PokemonEntity): Boolean
    fun turnOffOnGround(settings: Settings, state: State, vehicle: PokemonEntity): Boolean
    fun dismountOnShift(settings: Settings, state: State, vehicle: PokemonEntity): Boolean
    fun shouldRotatePokemonHead(settings: Settings, state: State, vehicle: PokemonEntity): Boolean
    fun createDefaultState(settings: Settings): State
}

object RidingBehaviours {
    private val behaviours = HashMap<class_2960, RidingBehaviour<*, *>>()

    fun register(key: class_2960, behaviour: RidingBehaviour<*, *>) {
        check(behaviours.putIfAbsent(key, behaviour) == null) { "Riding behaviour $key is already registered" }
    }

    @Suppress("UNCHECKED_CAST")
    fun get(key: class_2960) = behaviours[key] as RidingBehaviour<RidingBehaviourSettings, RidingBehaviourState>?
        ?: throw IllegalArgumentException("No riding behaviour $key")
}

/** Drives a ride: each tick, with a controlling player, runs the behaviour registered for the settings' key. */
class RidingController(private val context: Context) {
    class Context(val behaviour: class_2960, val settings: RidingBehaviourSettings, val state: RidingBehaviourState)

    fun getContext(): Context? = context

    fun tick(vehicle: PokemonEntity) {
        val driver = vehicle.method_5642() as? class_1657 ?: return
        val behaviour = RidingBehaviours.get(context.settings.key)
        val (settings, state) = context.settings to context.state
        val input = class_243(driver.field_6212.toDouble(), 0.0, driver.field_6250.toDouble())
        behaviour.tick(settings, state, vehicle, driver, input)

        // The velocity is in the vehicle's frame; the game turns it by the vehicle's yaw.
        val velocity = behaviour.velocity(settings, state, vehicle, driver, input)
        val yaw = Math.toRadians(vehicle.yRot.toDouble())
        vehicle.deltaMovement = class_243(
            velocity.field_1352 * cos(yaw) - velocity.field_1350 * sin(yaw),
            velocity.field_1351,
            velocity.field_1350 * cos(yaw) + velocity.field_1352 * sin(yaw),
        )
        vehicle.field_6014 = vehicle.x
        vehicle.field_6036 = vehicle.y
        vehicle.field_5969 = vehicle.z
        vehicle.x += vehicle.deltaMovement.field_1352
        vehicle.y += vehicle.deltaMovement.field_1351
        vehicle.z += vehicle.deltaMovement.field_1350

        val rotation = behaviour.rotation(settings, state, vehicle, driver)
        vehicle.xRot = rotation.field_1343
        vehicle.yRot = rotation.field_1342
        vehicle.field_6220 = vehicle.field_6283
        vehicle.field_6283 = rotation.field_1342
        vehicle.field_6012++
    }

    companion object {
        fun of(settings: RidingBehaviourSettings) =
            RidingController(Context(settings.key, settings, RidingBehaviours.get(settings.key).createDefaultState(settings)))
    }
}
