// Stand-in for Fabric API's client lifecycle events, fired by the host.
package net.fabricmc.fabric.api.client.event.lifecycle.v1

import net.fabricmc.fabric.api.event.Event
import net.minecraft.class_1297
import net.minecraft.class_1937
import net.minecraft.class_310

object ClientEntityEvents {
    /**
     * Fabric API uses the Unload interface here, not a lambda.
     */
    val ENTITY_UNLOAD = Event<(class_1297, class_1937) -> Unit> { listeners ->
        { entity, level -> listeners.forEach { it(entity, level) } }
    }
}

object ClientWorldEvents {
    val AFTER_CLIENT_WORLD_CHANGE = Event<(class_310, class_1937) -> Unit> { listeners ->
        { client, level -> listeners.forEach { it(client, level) } }
    }
}
