/*
 * Checks the mewtwo_dna item: its registered rarity and stack size, and its place right after the
 * fossilized dino in the archaeology tab. It also checks that the name and two gray tooltip lines
 * come from the language file, and that a missing line shows its raw key.
 */
package dev.daltenor.tweaks

import com.cobblemon.mod.common.CobblemonItems
import net.minecraft.class_124
import net.minecraft.class_1814
import net.minecraft.class_2477
import net.minecraft.class_2960
import net.minecraft.class_7923
import net.minecraft.client.main.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class DnaTest {
    init {
        Game.client
    }

    /**
     * getValue throws if the item was never registered, which fails every test here.
     */
    private val item = class_7923.field_41178.entries.getValue(class_2960("cobblemon_origins_tweaks", "mewtwo_dna"))

    @Test
    fun `mewtwo DNA is registered epic, stacks to 16 and follows the fossilized dino in the archaeology tab`() {
        assertEquals(class_1814.field_8904, item.rarity)
        assertEquals(16, item.maxStackSize)
        assertEquals(Main.archaeologyTab.indexOf(CobblemonItems.FOSSILIZED_DINO) + 1, Main.archaeologyTab.indexOf(item))
    }

    @Test
    fun `name and two gray tooltip lines come from the language file, a missing line shows its key`() {
        val lines = Main.describe(item)
        assertEquals(listOf("Mewtwo DNA", "Genetic material of a legendary Pokémon.", "Found among ancient fossils."), lines.map { it.getString() })
        assertEquals(listOf(class_124.field_1080, class_124.field_1080), lines.drop(1).map { it.formatting })

        val key = "item.cobblemon_origins_tweaks.mewtwo_dna.tooltip.2"
        // The !! fails if the key was absent; finally puts the text back, because every test
        // shares the translation map.
        val text = class_2477.translations.remove(key)!!
        try {
            assertEquals(key, Main.describe(item).last().getString())
        } finally {
            class_2477.translations[key] = text
        }
    }
}
