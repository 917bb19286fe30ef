// Stand-in for Cobblemon's composite ride: a default and an alternate child ride.
package com.cobblemon.mod.common.api.riding.behaviour.types.composite

import com.cobblemon.mod.common.api.riding.behaviour.RidingBehaviourSettings
import com.cobblemon.mod.common.api.riding.behaviour.RidingBehaviourState
import com.cobblemon.mod.common.api.riding.behaviour.Side
import com.cobblemon.mod.common.api.riding.behaviour.ridingState
import com.cobblemon.mod.common.api.riding.stats.RidingStat
import com.cobblemon.mod.common.util.adapters.RidingBehaviourSettingsAdapter
import com.cobblemon.mod.common.util.readRidingStats
import com.cobblemon.mod.common.util.writeRidingStats
import net.minecraft.class_2960
import net.minecraft.class_9129
import net.minecraft.class_9135

class CompositeSettings(
    private var defaultBehaviour: RidingBehaviourSettings? = null,
    private var alternateBehaviour: RidingBehaviourSettings? = null,
) : RidingBehaviourSettings {
    override val key: class_2960 get() = KEY
    override val stats = mutableMapOf<RidingStat, IntRange>()

    fun children() = listOfNotNull(defaultBehaviour, alternateBehaviour)

    /** Stats, then each child as a flag, its key and its own encoding. */
    override fun encode(buffer: class_9129) {
        buffer.writeRidingStats(stats)
        for (child in listOf(defaultBehaviour, alternateBehaviour)) {
            buffer.method_52964(child != null)
            child?.let { class_9135.field_48554.encode(buffer.source, it.key.toString()); it.encode(buffer) }
        }
    }

    override fun decode(buffer: class_9129) {
        stats.putAll(buffer.readRidingStats())
        val (first, second) = List(2) {
            if (!buffer.readBoolean()) null
            else RidingBehaviourSettingsAdapter.create(class_2960.method_60654(class_9135.field_48554.decode(buffer.source)))
                .also { it.decode(buffer) }
        }
        defaultBehaviour = first
        alternateBehaviour = second
    }

    companion object {
        val KEY = class_2960.method_60655("cobblemon", "composite")
    }
}

class CompositeState : RidingBehaviourState() {
    val activeBehaviour = ridingState<class_2960?>(null, Side.BOTH)
}
