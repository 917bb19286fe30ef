/*
 * Registers one item when the mod starts. onInitialize builds a MewtwoDnaItem, passes it to
 * class_2378.method_10230 with the id cobblemon_origins_tweaks:mewtwo_dna, and inserts the
 * returned item into the cobblemon archaeology tab. MewtwoDnaItem reads TOOLTIP_LINES to decide
 * how many tooltip lines it adds.
 */
package dev.daltenor.tweaks.dna

import com.cobblemon.mod.common.CobblemonItems

import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents
import net.minecraft.class_1792
import net.minecraft.class_1814
import net.minecraft.class_2378
import net.minecraft.class_2960
import net.minecraft.class_5321
import net.minecraft.class_7923
import net.minecraft.class_7924

object MewtwoDna : ModInitializer {
    const val ID = "mewtwo_dna"
    /**
     * Each number from 1 up to this count becomes one .tooltip.N translation key in MewtwoDnaItem,
     * so 0 adds no lines.
     */
    const val TOOLTIP_LINES = 2

    /**
     * The tab key is built once and used when the entries listener is registered.
     */
    private val ARCHAEOLOGY_TAB = class_5321.method_29179(
        class_7924.field_44688,
        class_2960.method_60655("cobblemon", "archaeology")
    )

    override fun onInitialize() {
        val mewtwoDna = class_2378.method_10230(
            class_7923.field_41178,
            class_2960.method_60655("cobblemon_origins_tweaks", ID),
            MewtwoDnaItem(
                class_1792.class_1793()
                    .method_7894(class_1814.field_8904)
                    .method_7889(16)
            )
        )

        // Place the item right after the fossilized dino in the archaeology tab
        ItemGroupEvents.modifyEntriesEvent(ARCHAEOLOGY_TAB).register { entries ->
            entries.addAfter(CobblemonItems.FOSSILIZED_DINO, mewtwoDna)
        }
    }
}
