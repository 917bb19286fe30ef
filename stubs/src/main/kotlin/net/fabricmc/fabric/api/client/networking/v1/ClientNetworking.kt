// Stand-in for Fabric API's client networking: receivers by payload id, and the host's delivery of
// received bytes.
package net.fabricmc.fabric.api.client.networking.v1

import io.netty.buffer.ByteBuf
import net.fabricmc.fabric.api.event.Event
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_634
import net.minecraft.class_8710

object ClientPlayConnectionEvents {
    val DISCONNECT = Event<(class_634, class_310) -> Unit> { listeners ->
        { handler, client -> listeners.forEach { it(handler, client) } }
    }
}

object ClientPlayNetworking {
    private val receivers = HashMap<class_2960, (class_8710, class_310) -> Unit>()

    fun <T : class_8710> registerGlobalReceiver(type: class_8710.class_9154<T>, handler: (T, class_310) -> Unit): Boolean {
        @Suppress("UNCHECKED_CAST")
        return receivers.putIfAbsent(type.id, handler as (class_8710, class_310) -> Unit) == null
    }

    /** Host: decodes bytes the server sent under [id] with the codec registered for it, then hands the payload to its receiver. */
    fun receive(id: class_2960, bytes: ByteBuf) {
        val codec = PayloadTypeRegistry.playS2C().codec(id) ?: throw IllegalStateException("No codec for payload $id")
        val receiver = receivers[id] ?: throw IllegalStateException("No receiver for payload $id")
        val payload = codec.decode(bytes)
        check(!bytes.isReadable) { "Payload $id has ${bytes.readableBytes()} bytes left over" }
        val client = class_310.method_1551()
        client.execute { receiver(payload, client) }
    }
}
