// Stand-in for Cobblemon's items, ride settings, moveset builders and orientation control.
package com.cobblemon.mod.common

import com.bedrockk.molang.Expression
import com.cobblemon.mod.common.api.moves.Move
import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_1792
import net.minecraft.class_2378
import net.minecraft.class_2960
import net.minecraft.class_7923

object CobblemonItems {
    private fun item(name: String) = class_2378.method_10230(
        class_7923.field_41178, class_2960.method_60655("cobblemon", name), class_1792(class_1792.class_1793()),
    )

    val FOSSILIZED_BIRD = item("fossilized_bird")
    val FOSSILIZED_FISH = item("fossilized_fish")
    val FOSSILIZED_DRAKE = item("fossilized_drake")
    val FOSSILIZED_DINO = item("fossilized_dino")
    val ARMOR_FOSSIL = item("armor_fossil")
    val SKULL_FOSSIL = item("skull_fossil")

    /** The archaeology tab's own contents, in order. */
    val ARCHAEOLOGY = listOf(FOSSILIZED_BIRD, FOSSILIZED_FISH, FOSSILIZED_DRAKE, FOSSILIZED_DINO, ARMOR_FOSSIL, SKULL_FOSSIL)
}

/** Server-wide ride settings; an unset expression is null. */
object CobblemonRideSettings {
    class Bird {
        var speedExpr: Expression? = null
        var staminaExpr: Expression? = null
        var infiniteStamina: Expression? = null
    }

    class Hover {
        var stamReplenishTimeSeconds: Expression? = null
        var handlingExpr: Expression? = null
        var accelerationExpr: Expression? = null
    }

    val bird = Bird()
    val hover = Hover()
}

object CobblemonMovesetBuilders {
    val movesetBuilders = ArrayList<(Pokemon) -> List<Move>>()
}

class OrientationController {
    var active = false
}

interface OrientationControllable {
    val orientationController: OrientationController
}
