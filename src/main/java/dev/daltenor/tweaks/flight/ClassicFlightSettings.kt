/*
 * Holds the classic flight stat ranges and ride sound settings and moves them through a network
 * buffer. encode and decode handle the same two fields in the same order, stats first and then
 * sounds, and the reader depends on that order. copyOf builds a filled instance without going
 * through a buffer.
 */
package dev.daltenor.tweaks.flight

import com.cobblemon.mod.common.api.riding.behaviour.RidingBehaviourSettings
import com.cobblemon.mod.common.api.riding.sound.RideSoundSettingsList
import com.cobblemon.mod.common.api.riding.stats.RidingStat
import com.cobblemon.mod.common.util.readRidingStats
import com.cobblemon.mod.common.util.writeRidingStats

import net.minecraft.class_2960
import net.minecraft.class_9129

class ClassicFlightSettings : RidingBehaviourSettings {
    override val stats = mutableMapOf<RidingStat, IntRange>()
    override val key: class_2960 get() = ClassicFlightBehaviour.KEY
    var rideSounds: RideSoundSettingsList = RideSoundSettingsList()
        private set

    override fun encode(buffer: class_9129) {
        buffer.writeRidingStats(stats)
        rideSounds.encode(buffer)
    }

    override fun decode(buffer: class_9129) {
        // putAll merges the decoded entries into the existing map and does not clear it first, so
        // a key already present but missing from the buffer survives a decode.
        stats.putAll(buffer.readRidingStats())
        rideSounds = RideSoundSettingsList.decode(buffer)
    }

    companion object {
        fun copyOf(stats: Map<RidingStat, IntRange>, rideSounds: RideSoundSettingsList): ClassicFlightSettings =
            ClassicFlightSettings().also {
                it.stats.putAll(stats)
                it.rideSounds = rideSounds
            }
    }
}
