package dev.daltenor.tweaks.flight

/**
 * Tracks the raw input of one rider for the classic sprint behaviour:
 * held sprint, double-tap detection and the stamina limit.
 */
class SprintTracker {

    private var forwardWasDown = false
    private var tapTicksLeft = 0

    /** Once exhausted, only a full recharge allows sprinting again. */
    private var exhausted = false

    fun update(forward: Boolean, sprintKey: Boolean, wasSprinting: Boolean, stamina: Float): Boolean {
        val tapped = forward && !forwardWasDown
        // A double tap is a fresh forward press within DOUBLE_TAP_TICKS of the previous fresh
        // press.
        val doubleTapped = tapped && tapTicksLeft > 0

        tapTicksLeft = when {
            tapped && !doubleTapped -> DOUBLE_TAP_TICKS
            // A double tap closes the window, so a third quick press is a single tap again.
            doubleTapped -> 0
            else -> (tapTicksLeft - 1).coerceAtLeast(0)
        }
        forwardWasDown = forward

        // Between 0 and 1 exhausted keeps its value: once drained, sprint stays off until stamina
        // is full.
        when {
            stamina <= 0f -> exhausted = true
            stamina >= 1f -> exhausted = false
        }

        // Forward must be held; an ongoing sprint continues without the sprint key.
        return forward && !exhausted && (wasSprinting || sprintKey || doubleTapped)
    }

    fun resetTaps() {
        forwardWasDown = false
        tapTicksLeft = 0
    }

    private companion object {
        const val DOUBLE_TAP_TICKS = 7
    }
}
