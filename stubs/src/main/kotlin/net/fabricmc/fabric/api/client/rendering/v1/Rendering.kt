// Stand-in for Fabric API's feature renderer registration callback, fired as the host builds renderers.
package net.fabricmc.fabric.api.client.rendering.v1

import net.fabricmc.fabric.api.event.Event
import net.minecraft.class_1299
import net.minecraft.class_3887
import net.minecraft.class_5617
import net.minecraft.class_922

object LivingEntityFeatureRendererRegistrationCallback {
    fun interface RegistrationHelper {
        fun register(layer: class_3887<*, *>)
    }

    val EVENT = Event<(class_1299<*>, class_922<*, *>, RegistrationHelper, class_5617.class_5618) -> Unit> { listeners ->
        { type, renderer, helper, context -> listeners.forEach { it(type, renderer, helper, context) } }
    }
}
