package dev.daltenor.tweaks.flight

import net.minecraft.class_310

/**
 * Feeds the local player's forward and sprint keys into a shared
 * [SprintTracker].
 */
object SprintInput {

    private val tracker = SprintTracker()

    /**
     * Returns whether the rider should sprint this tick; the keys are read fresh on every call.
     */
    fun update(wasSprinting: Boolean, stamina: Float): Boolean {
        val options = class_310.method_1551().field_1690
        return tracker.update(
            forward = options.field_1894.method_1434(),
            sprintKey = options.field_1867.method_1434(),
            wasSprinting = wasSprinting,
            stamina = stamina
        )
    }

    /**
     * Clears the tap state so a later forward press is not taken as a double tap.
     */
    fun reset() = tracker.resetTaps()
}
