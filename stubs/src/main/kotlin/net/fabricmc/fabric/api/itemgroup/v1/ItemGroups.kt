// Stand-in for Fabric API's item group events.
package net.fabricmc.fabric.api.itemgroup.v1

import net.fabricmc.fabric.api.event.Event
import net.minecraft.class_1761
import net.minecraft.class_1792
import net.minecraft.class_5321

/** The entries of a creative tab while it is filled. */
class FabricItemGroupEntries(val items: MutableList<class_1792>) {
    /** Adds the items right after [after], or at the end when the tab lacks it. */
    fun addAfter(after: class_1792, vararg newEntries: class_1792) {
        val index = items.indexOf(after)
        items.addAll(if (index < 0) items.size else index + 1, newEntries.toList())
    }
}

object ItemGroupEvents {
    private val events = HashMap<class_5321<class_1761>, Event<(FabricItemGroupEntries) -> Unit>>()

    /** Fired by the host when it fills the tab with this key. */
    fun modifyEntriesEvent(key: class_5321<class_1761>) = events.getOrPut(key) {
        Event { listeners -> { entries -> listeners.forEach { it(entries) } } }
    }
}
