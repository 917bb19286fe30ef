// Stand-in for Cobblemon's species registry: species JSON files read with Gson from a data folder.
package com.cobblemon.mod.common.api.pokemon

import com.cobblemon.mod.common.api.riding.behaviour.RidingBehaviourSettings
import com.cobblemon.mod.common.pokemon.Species
import com.cobblemon.mod.common.util.adapters.IntRangeAdapter
import com.cobblemon.mod.common.util.adapters.RidingBehaviourSettingsAdapter
import com.google.gson.GsonBuilder
import java.nio.file.Files
import java.nio.file.Path
import net.minecraft.class_2960

class SimpleObservable<T> {
    private val subscribers = ArrayList<(T) -> Unit>()

    fun subscribe(handler: (T) -> Unit) {
        subscribers += handler
    }

    fun emit(value: T) = subscribers.forEach { it(value) }
}

object PokemonSpecies {
    val species = ArrayList<Species>()
    val observable = SimpleObservable<PokemonSpecies>()

    private val gson = GsonBuilder()
        .registerTypeAdapter(RidingBehaviourSettings::class.java, RidingBehaviourSettingsAdapter)
        .registerTypeAdapter(IntRange::class.java, IntRangeAdapter)
        .create()

    fun register(species: Species, id: class_2960) {
        species.initialize(id)
        this.species += species
    }

    /** (Re)loads data/<namespace>/species/ **.json, the id from namespace and file name, then tells the observers. */
    fun load(data: Path?) {
        species.clear()
        if (data != null && Files.isDirectory(data)) Files.list(data).use { namespaces ->
            for (namespace in namespaces.sorted().toList()) {
                val folder = namespace.resolve("species").takeIf(Files::isDirectory) ?: continue
                Files.walk(folder).use { files ->
                    files.filter { it.toString().endsWith(".json") }.sorted().forEach { file ->
                        val id = class_2960.method_60655(namespace.fileName.toString(), file.fileName.toString().removeSuffix(".json"))
                        register(Files.newBufferedReader(file).use { gson.fromJson(it, Species::class.java) }, id)
                    }
                }
            }
        }
        observable.emit(this)
    }
}
