package dev.daltenor.tweaks.flight

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.riding.behaviour.RidingBehaviours
import com.cobblemon.mod.common.util.adapters.RidingBehaviourSettingsAdapter
import net.fabricmc.api.ModInitializer
import org.slf4j.Logger
import org.slf4j.LoggerFactory

object ClassicFlight : ModInitializer {
    const val MOD_ID = "cobblemon_origins_tweaks"

    private val LOGGER: Logger = LoggerFactory.getLogger("Cobblemon Origins Tweaks")

    override fun onInitialize() {
        // Register the behaviour with Cobblemon's riding behaviour registry.
        RidingBehaviours.register(ClassicFlightBehaviour.KEY, ClassicFlightBehaviour)

        // Map the behaviour key to its settings class so the settings adapter can deserialize it.
        RidingBehaviourSettingsAdapter.types[ClassicFlightBehaviour.KEY] = ClassicFlightSettings::class.java

        LOGGER.info("Classic flight: replaced bird/jet flight")

        // Convert species each time the species data is (re)loaded.
        PokemonSpecies.observable.subscribe { species ->
            runCatching { SpeciesConversion.convertAll(LOGGER) }
                .onSuccess { LOGGER.info("Classic flight: {} species/forms now use classic flight", it) }
                .onFailure { LOGGER.error("Classic flight: could not convert bird/jet flight", it) }
        }
    }
}
