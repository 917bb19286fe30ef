// Stand-in for Fabric API's payload type registry: codecs kept by payload id.
package net.fabricmc.fabric.api.networking.v1

import io.netty.buffer.ByteBuf
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

class PayloadTypeRegistry private constructor() {
    private val codecs = HashMap<class_2960, class_9139<ByteBuf, out class_8710>>()

    fun <T : class_8710> register(type: class_8710.class_9154<T>, codec: class_9139<ByteBuf, T>) {
        check(codecs.putIfAbsent(type.id, codec) == null) { "Payload ${type.id} is already registered" }
    }

    fun codec(id: class_2960) = codecs[id]

    /**
     * Only playS2C exists here; Fabric API also has playC2S and configuration registries.
     */
    companion object {
        private val PLAY_S2C = PayloadTypeRegistry()
        fun playS2C() = PLAY_S2C
    }
}
