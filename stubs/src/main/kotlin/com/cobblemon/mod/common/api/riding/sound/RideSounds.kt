// Stand-in for Cobblemon's ride sounds: the sound ids, written and read on the buffer.
package com.cobblemon.mod.common.api.riding.sound

import net.minecraft.class_9129
import net.minecraft.class_9135

data class RideSoundSettingsList(val sounds: List<String> = emptyList()) {
    fun encode(buffer: class_9129) = CODEC.encode(buffer.source, sounds)

    companion object {
        private val CODEC = class_9135.field_48554.method_56433(class_9135.method_58000(Int.MAX_VALUE))
        fun decode(buffer: class_9129) = RideSoundSettingsList(CODEC.decode(buffer.source))
    }
}
