package dev.daltenor.tweaks.flight

import com.cobblemon.mod.common.OrientationControllable
import com.cobblemon.mod.common.api.riding.behaviour.types.composite.CompositeState
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity

import java.util.WeakHashMap

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

import net.minecraft.class_1309
import net.minecraft.class_3532
import net.minecraft.class_4587

import org.joml.Quaternionf

/**
 * Render-side bank roll for mounts in classic flight: a pose rotation pivoted on the mount that leans
 * into sideways motion relative to the body's facing.
 */
object FlightLean {
    /**
     * With FULL_LEAN_SPEED 0.5, a sideways speed of 0.25 blocks per tick gives a target of 6
     * degrees.
     */
    private const val MAX_DEGREES = 12f
    private const val FULL_LEAN_SPEED = 0.5            // sideways speed (blocks/tick) at which the bank is fully applied
    private const val EASE = 0.25f                     // per-tick approach toward the target bank
    private const val MAX_CATCH_UP_TICKS = 10          // cap on ticks applied at once after missed frames
    private const val MIN_VISIBLE_DEGREES = 0.01f      // skip the rotation below this

    private class Lean {
        var previous = 0f
        var current = 0f
        var lastTick = -1
    }

    /**
     * Weak keys let an entry drop out once its mount is no longer referenced elsewhere.
     */
    private val leans = WeakHashMap<PokemonEntity, Lean>()

    @JvmStatic
    fun apply(entity: class_1309, partialTick: Float, poseStack: class_4587) {
        // Works for the mount itself or for a rider whose vehicle is a PokemonEntity; anything
        // else is left unrotated.
        val mount = entity as? PokemonEntity ?: entity.method_5854() as? PokemonEntity ?: return
        val flying = isClassicFlying(mount)

        // Entries are created only while flying; a mount that has landed keeps its entry until the
        // lean settles.
        val lean = leans[mount] ?: if (flying) Lean().also { leans[mount] = it } else return
        step(lean, mount, flying)

        // Stepping still happens first so the lean keeps easing, but no roll is drawn while an
        // orientation controller is active.
        if ((mount as? OrientationControllable)?.orientationController?.active == true) return
        val degrees = class_3532.method_16439(partialTick, lean.previous, lean.current)
        if (abs(degrees) < MIN_VISIBLE_DEGREES) {
            if (!flying) leans.remove(mount)  // fully settled and landed; free the entry
            return
        }

        val partial = partialTick.toDouble()
        val facing = class_3532.method_17821(partialTick, mount.field_6220, mount.field_6283)
        val facingRadians = facing * 0.017453292f
        // The pivot sits at the mount's mid-height, offset from the rendered entity, so a rider
        // rolls around the mount and not around itself.
        val pivotX = class_3532.method_16436(partial, mount.field_6014, mount.method_23317()) -
                class_3532.method_16436(partial, entity.field_6014, entity.method_23317())
        val pivotY = class_3532.method_16436(partial, mount.field_6036, mount.method_23318()) -
                class_3532.method_16436(partial, entity.field_6036, entity.method_23318()) +
                mount.method_17682() / 2.0
        val pivotZ = class_3532.method_16436(partial, mount.field_5969, mount.method_23321()) -
                class_3532.method_16436(partial, entity.field_5969, entity.method_23321())

        // Roll about the body's forward axis.
        val rollAxis = Quaternionf().rotationAxis(
            degrees * 0.017453292f,
            -sin(facingRadians), 0f, cos(facingRadians),
        )
        poseStack.method_49278(rollAxis, pivotX.toFloat(), pivotY.toFloat(), pivotZ.toFloat())
    }

    private fun isClassicFlying(mount: PokemonEntity): Boolean {
        if (mount.method_5642() == null) return false
        val context = mount.ridingController?.getContext() ?: return false
        if (context.behaviour == ClassicFlightBehaviour.KEY) return true
        return (context.state as? CompositeState)?.activeBehaviour?.get() == ClassicFlightBehaviour.KEY
    }

    private fun step(lean: Lean, mount: PokemonEntity, flying: Boolean) {
        // Render frames can outnumber ticks; the state advances at most once per entity tick.
        if (lean.lastTick == mount.field_6012) return
        // After a gap of 30 ticks only 10 ease steps run, so the lean never jumps too far in a
        // single frame.
        val ticks = if (lean.lastTick < 0) 1 else (mount.field_6012 - lean.lastTick).coerceIn(1, MAX_CATCH_UP_TICKS)
        lean.lastTick = mount.field_6012
        val target = if (flying) targetDegrees(
            mount.method_23317() - mount.field_6014,
            mount.method_23321() - mount.field_5969,
            mount.field_6283,
        ) else 0f
        // Each step closes 25% of the remaining gap: from 0 toward 12 it goes 3, 5.25, 6.94 and so
        // on.
        repeat(ticks) {
            lean.previous = lean.current
            lean.current += (target - lean.current) * EASE
        }
    }

    internal fun targetDegrees(deltaX: Double, deltaZ: Double, yaw: Float): Float {
        val yawRad = yaw * 0.017453292f
        // Projects horizontal motion onto the body's leftward axis, then clamps it to plus or
        // minus MAX_DEGREES with the sign reversed.
        val leftComponent = deltaX * cos(yawRad) + deltaZ * sin(yawRad)
        return (-(leftComponent / FULL_LEAN_SPEED).coerceIn(-1.0, 1.0) * MAX_DEGREES).toFloat()
    }
}
