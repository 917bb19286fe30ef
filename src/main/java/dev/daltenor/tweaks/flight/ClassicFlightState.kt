/*
 * Per-ride state for classic flight. It has a sprint flag for both sides, plus client-only
 * controls, last step tick, take-off counter and sprint-input flag. Only sprinting is written
 * after the base state in encode, and it is read back in the same order in decode. reset and copy
 * each list every field of this class explicitly, so a new field has to be added to both.
 */
package dev.daltenor.tweaks.flight

import com.cobblemon.mod.common.api.riding.behaviour.RidingBehaviourState
import com.cobblemon.mod.common.api.riding.behaviour.Side
import com.cobblemon.mod.common.api.riding.behaviour.ridingState

import net.minecraft.class_243
import net.minecraft.class_2540

class ClassicFlightState : RidingBehaviourState() {
    val sprinting = ridingState(false, Side.BOTH)
    val controls = ridingState(class_243.field_1353, Side.CLIENT)
    /**
     * Starts at NEVER, which is Int.MIN_VALUE, so it cannot match a real tick count.
     */
    val lastStepTick = ridingState(NEVER, Side.CLIENT)
    val takeOffTicks = ridingState(0, Side.CLIENT)
    val sprintInputStarted = ridingState(false, Side.CLIENT)

    override fun encode(buffer: class_2540) {
        super.encode(buffer)
        buffer.method_52964(sprinting.get())
    }

    override fun decode(buffer: class_2540) {
        super.decode(buffer)
        // This read must stay in step with the single boolean written in encode, after the base
        // fields.
        sprinting.set(buffer.readBoolean(), true)
    }

    override fun reset() {
        super.reset()
        sprinting.set(false, true)
        controls.set(class_243.field_1353, true)
        lastStepTick.set(NEVER, true)
        takeOffTicks.set(0, true)
        sprintInputStarted.set(false, true)
    }

    override fun copy(): ClassicFlightState {
        val state = ClassicFlightState()
        state.rideVelocity.set(rideVelocity.get(), true)
        state.stamina.set(stamina.get(), true)
        state.sprinting.set(sprinting.get(), true)
        state.controls.set(controls.get(), true)
        state.lastStepTick.set(lastStepTick.get(), true)
        state.takeOffTicks.set(takeOffTicks.get(), true)
        state.sprintInputStarted.set(sprintInputStarted.get(), true)
        return state
    }

    override fun shouldSync(previous: RidingBehaviourState): Boolean {
        // When previous is of another state type, this returns false, so the base checks are
        // skipped too.
        if (previous !is ClassicFlightState) return false
        // A change in the sprint flag alone is enough to trigger a sync.
        return previous.sprinting.get() != sprinting.get() || super.shouldSync(previous)
    }

    companion object {
        // Sentinel tick value meaning "never".
        const val NEVER = Int.MIN_VALUE
    }
}
