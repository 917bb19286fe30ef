// Stand-in for Cobblemon's Pokémon, species and forms.
package com.cobblemon.mod.common.pokemon

import com.cobblemon.mod.common.CobblemonMovesetBuilders
import com.cobblemon.mod.common.api.moves.MoveSet
import com.cobblemon.mod.common.api.riding.RidingProperties
import com.google.gson.annotations.SerializedName
import net.minecraft.class_2960

class Pokemon {
    val moveSet = MoveSet()

    /** The default moveset: every registered builder's moves. */
    fun initializeMovesetFromDefault() {
        val built = MoveSet()
        CobblemonMovesetBuilders.movesetBuilders.forEach { builder -> builder(this).forEach(built::add) }
        moveSet.copyFrom(built)
    }
}

/** A form; it shares its species' riding unless it has its own. */
class FormData(val name: String = "Normal", @SerializedName("riding") private val ownRiding: RidingProperties? = null) {
    @Transient lateinit var species: Species
    val riding: RidingProperties get() = ownRiding ?: species.riding
}

class Species(val name: String = "", val riding: RidingProperties = RidingProperties(), val forms: List<FormData> = emptyList()) {
    @Transient lateinit var resourceIdentifier: class_2960
    @Transient val standardForm = FormData()

    fun initialize(id: class_2960) {
        resourceIdentifier = id
        (forms + standardForm).forEach { it.species = this }
    }
}
