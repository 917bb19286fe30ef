/*
 * Adds tooltip text to the item: one translatable line for each number from 1 to
 * MewtwoDna.TOOLTIP_LINES, styled with class_124.field_1080.
 */
package dev.daltenor.tweaks.dna

import net.minecraft.class_124
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1836
import net.minecraft.class_2561

class MewtwoDnaItem(properties: class_1792.class_1793) : class_1792(properties) {
    override fun method_7851(
        stack: class_1799,
        context: class_1792.class_9635,
        tooltip: MutableList<class_2561>,
        flag: class_1836
    ) {
        for (i in 1..MewtwoDna.TOOLTIP_LINES) {
            // The key is built from method_7876() plus .tooltip.N, so with TOOLTIP_LINES at 2 the
            // keys end in .tooltip.1 and then .tooltip.2, appended in that order.
            val tooltipText = class_2561.method_43471("${method_7876()}.tooltip.$i")
                .method_27692(class_124.field_1080)
            tooltip.add(tooltipText)
        }
    }
}
