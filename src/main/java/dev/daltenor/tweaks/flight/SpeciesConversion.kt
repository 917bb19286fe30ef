/*
 * Replaces bird and jet riding settings with classic flight, then counts the forms that use it.
 * convertAll gathers each species' riding properties and those of its forms, and passes each
 * distinct instance to convert once. convert swaps entries in place in the behaviour map.
 * Composite settings are changed through their private child fields, found by reflection. The
 * count is a second pass over all forms, made after every map has been rewritten.
 */
package dev.daltenor.tweaks.flight

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.riding.RidingProperties
import com.cobblemon.mod.common.api.riding.RidingStyle
import com.cobblemon.mod.common.api.riding.behaviour.RidingBehaviourSettings
import com.cobblemon.mod.common.api.riding.behaviour.types.air.BirdBehaviour
import com.cobblemon.mod.common.api.riding.behaviour.types.air.BirdSettings
import com.cobblemon.mod.common.api.riding.behaviour.types.air.JetBehaviour
import com.cobblemon.mod.common.api.riding.behaviour.types.air.JetSettings
import com.cobblemon.mod.common.api.riding.behaviour.types.composite.CompositeSettings
import com.cobblemon.mod.common.api.riding.sound.RideSoundSettingsList
import net.minecraft.class_2960
import org.slf4j.Logger
import java.lang.reflect.Field
import java.util.Collections
import java.util.IdentityHashMap

/**
 * Rewrites the riding data of every species so that [ClassicFlightSettings]
 * replace Cobblemon's built-in bird and jet behaviour settings, including the
 * children of composite rides. Read-only riding data is left as it is.
 */
object SpeciesConversion {

    /** Keys of the behaviours to replace. */
    private val REPLACED = setOf(BirdBehaviour.KEY, JetBehaviour.KEY)

    private val COMPOSITE_CHILDREN = listOf("defaultBehaviour", "alternateBehaviour").map {
        CompositeSettings::class.java.getDeclaredField(it).apply { isAccessible = true }
    }

    /**
     * Converts all species and returns how many forms now have a behaviour
     * using classic flight.
     */
    fun convertAll(log: Logger): Int {
        // forms may share the very same riding properties
        val visited = Collections.newSetFromMap(IdentityHashMap<RidingProperties, Boolean>())
        for (species in PokemonSpecies.species) {
            // The species' own riding data and each form's; standardForm may also appear in forms,
            // and the visited set absorbs such repeats.
            val ridings = listOf(species.riding) + (species.forms + species.standardForm).map { it.riding }
            for (riding in ridings) {
                // Identity matters: a properties instance shared by several forms is converted
                // once, and a read-only one logs one warning, not one per form.
                if (visited.add(riding)) {
                    convert(riding, species.resourceIdentifier.toString(), log)
                }
            }
        }
        // distinct() drops standardForm when forms already holds it, so forms [A, B] with
        // standardForm A count as two. The count is per form, so properties shared by two forms
        // count twice.
        return PokemonSpecies.species.sumOf { species ->
            (species.forms + species.standardForm).distinct().count { form ->
                form.riding.behaviours.orEmpty().values.any { it.usesClassicFlight() }
            }
        }
    }

    private fun convert(riding: RidingProperties, speciesId: String, log: Logger) {
        val behaviours = riding.behaviours ?: return
        // Maps without bird or jet settings, even nested, are left alone and log nothing.
        if (behaviours.values.none { it.needsConversion() }) return

        val mutable = behaviours as? MutableMap<RidingStyle, RidingBehaviourSettings> ?: run {
            log.warn("Classic flight: riding data of {} is read-only; it keeps Cobblemon's flight", speciesId)
            return
        }

        // An immutable map throws here; the catch logs it and the map keeps its old settings.
        try {
            mutable.replaceAll { _, setting -> setting.converted(speciesId, log) }
        } catch (e: UnsupportedOperationException) {
            log.warn("Classic flight: riding data of {} is read-only; it keeps Cobblemon's flight", speciesId, e)
        }
    }

    /**
     * A composite needs conversion if either child does, at any nesting depth.
     */
    private fun RidingBehaviourSettings.needsConversion(): Boolean =
        if (this is CompositeSettings) COMPOSITE_CHILDREN.any { (it.get(this) as? RidingBehaviourSettings)?.needsConversion() == true }
        else key in REPLACED

    private fun RidingBehaviourSettings.converted(speciesId: String, log: Logger): RidingBehaviourSettings =
        if (this is CompositeSettings) {
            COMPOSITE_CHILDREN.forEach {
                val child = it.get(this) as? RidingBehaviourSettings ?: return@forEach
                try {
                    // The composite is changed in place and returned as is, so its map entry keeps
                    // the same object.
                    it.set(this, child.converted(speciesId, log))
                } catch (e: ReflectiveOperationException) {
                    log.warn("Classic flight: could not convert a composite ride of {}", speciesId, e)
                }
            }
            this
        } else if (key in REPLACED) {
            ClassicFlightSettings.copyOf(stats, rideSounds())
        } else {
            this
        }

    /**
     * Only bird and jet settings carry ride sounds; any other type gets an empty list.
     */
    private fun RidingBehaviourSettings.rideSounds(): RideSoundSettingsList = when (this) {
        is BirdSettings -> rideSounds
        is JetSettings -> rideSounds
        else -> RideSoundSettingsList()
    }

    private fun RidingBehaviourSettings.usesClassicFlight(): Boolean = when {
        this is ClassicFlightSettings -> true
        // Follows the same child walk as needsConversion, so a nested classic flight child also
        // counts.
        this is CompositeSettings -> COMPOSITE_CHILDREN.any { (it.get(this) as? RidingBehaviourSettings)?.usesClassicFlight() == true }
        else -> false
    }
}
