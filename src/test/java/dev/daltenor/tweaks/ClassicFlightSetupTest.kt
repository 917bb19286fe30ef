/*
 * Checks the classic flight conversion that runs when species load, then how its settings and
 * state travel and copy. The first test reads converted behaviours from the loaded pack through
 * ride. The second adds a species, re-emits the species observable to run the conversion again,
 * and captures standard error. The third round-trips settings and state through buffers.
 */
package dev.daltenor.tweaks

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.riding.RidingProperties
import com.cobblemon.mod.common.api.riding.RidingStyle
import com.cobblemon.mod.common.api.riding.behaviour.RidingBehaviourSettings
import com.cobblemon.mod.common.api.riding.behaviour.RidingBehaviourState
import com.cobblemon.mod.common.api.riding.behaviour.RidingBehaviours
import com.cobblemon.mod.common.api.riding.behaviour.types.air.BirdSettings
import com.cobblemon.mod.common.api.riding.behaviour.types.composite.CompositeSettings
import com.cobblemon.mod.common.api.riding.behaviour.types.land.HorseSettings
import com.cobblemon.mod.common.api.riding.sound.RideSoundSettingsList
import com.cobblemon.mod.common.api.riding.stats.RidingStat
import com.cobblemon.mod.common.pokemon.Species
import dev.daltenor.tweaks.flight.ClassicFlightBehaviour
import dev.daltenor.tweaks.flight.ClassicFlightSettings
import dev.daltenor.tweaks.flight.ClassicFlightState
import io.netty.buffer.Unpooled
import net.minecraft.class_243
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_9129
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ClassicFlightSetupTest {
    /**
     * Reading Game.client forces Game's one-time init, which starts the game from the pack named
     * by the pack system property, so species exist before any test body runs.
     */
    init {
        Game.client
    }

    /**
     * Throws if no species has this path, or if the chosen form has no riding behaviours or more
     * than one; a null form, or a name no form has, falls back to the standard form.
     */
    private fun ride(species: String, form: String? = null): RidingBehaviourSettings {
        val found = PokemonSpecies.species.first { it.resourceIdentifier.path == species }
        return (found.forms.firstOrNull { it.name == form } ?: found.standardForm).riding.behaviours!!.values.single()
    }

    @Test
    fun `species loading turns bird, jet and composite children into classic flight keeping stats and sounds`() {
        // The registry must hand back the behaviour object itself, not a copy or a wrapper.
        assertSame(ClassicFlightBehaviour, RidingBehaviours.get(ClassicFlightBehaviour.KEY))
        val bird = ride("pidgeot") as ClassicFlightSettings
        assertEquals(mapOf(RidingStat.SPEED to 40..80, RidingStat.STAMINA to 20..60), bird.stats)
        assertEquals(RideSoundSettingsList(listOf("cobblemon:ride.wind")), bird.rideSounds)
        // Same instance, not merely equal: the Mega lookup must resolve to the very settings
        // object of the base form.
        assertSame(bird, ride("pidgeot", "Mega"))
        // The Storm form converts with its own speed range of 60..100 rather than the base form's
        // 40..80.
        assertEquals(60..100, (ride("pidgeot", "Storm") as ClassicFlightSettings).stats[RidingStat.SPEED])
        assertEquals(RideSoundSettingsList(listOf("cobblemon:ride.jet")), (ride("latios") as ClassicFlightSettings).rideSounds)
        assertInstanceOf(ClassicFlightSettings::class.java, ride("aerodactyl"))
        assertInstanceOf(HorseSettings::class.java, ride("rapidash"))

        // A composite with one child to convert: the bird child converts, the horse child stays.
        val (first, second) = (ride("dragonite") as CompositeSettings).children()
        assertEquals(50..90, (first as ClassicFlightSettings).stats[RidingStat.SPEED])
        assertInstanceOf(HorseSettings::class.java, second)
    }

    @Test
    fun `read-only riding data keeps its bird with a warning and the count covers the converted forms`() {
        // A single-entry mapOf is an immutable singleton map on the JVM, so the conversion cannot
        // swap this bird for classic flight in place.
        val readOnly = Species("Frozen", RidingProperties(mapOf(RidingStyle.AIR to BirdSettings())))
        PokemonSpecies.register(readOnly, class_2960("cobblemon", "frozen"))
        try {
            // Emitting the observable runs the conversion again over every registered species,
            // including the one just added.
            val log = Game.log { PokemonSpecies.observable.emit(PokemonSpecies) }
            assertInstanceOf(BirdSettings::class.java, readOnly.riding.behaviours!![RidingStyle.AIR])
            assertTrue("riding data of cobblemon:frozen is read-only" in log, log)
            // pidgeot's three forms, latios, dragonite and aerodactyl
            assertTrue("Classic flight: 6 species/forms now use classic flight" in log, log)
        } finally {
            // Removed in finally so that later tests and the species count do not see it.
            PokemonSpecies.species -= readOnly
        }
    }

    @Test
    fun `settings and state travel over the buffer, copy, reset and sync`() {
        val settings = ClassicFlightSettings.copyOf(mapOf(RidingStat.SPEED to 3..9), RideSoundSettingsList(listOf("a:b")))
        val buffer = class_9129(Unpooled.buffer())
        settings.encode(buffer)
        // Decoding into a fresh default instance shows the values came from the buffer and not
        // from shared defaults.
        val decoded = ClassicFlightSettings().apply { decode(buffer) }
        assertEquals(settings.stats, decoded.stats)
        assertEquals(settings.rideSounds, decoded.rideSounds)

        val state = ClassicFlightState().apply {
            stamina.set(0.4f, true)
            sprinting.set(true, true)
            controls.set(class_243(1.0, 0.0, 1.0), true)
            takeOffTicks.set(3, true)
        }
        val bytes = class_2540(Unpooled.buffer())
        state.encode(bytes)
        val received = ClassicFlightState().apply { decode(bytes) }
        assertEquals(0.4f, received.stamina.get())
        assertTrue(received.sprinting.get())
        // encode does not write controls, so the receiver keeps the value that reset also gives.
        assertEquals(class_243.field_1353, received.controls.get(), "client-only state stays behind")
        // Nothing left unread means decode consumes exactly what encode wrote.
        assertFalse(bytes.source.isReadable)

        // Unlike encode, copy carries controls and takeOffTicks as well.
        val copy = state.copy()
        assertEquals(listOf(0.4f, true, class_243(1.0, 0.0, 1.0), 3),
            listOf(copy.stamina.get(), copy.sprinting.get(), copy.controls.get(), copy.takeOffTicks.get()))
        // An identical copy needs no sync, and changing only sprinting makes one needed; comparing
        // against a plain RidingBehaviourState gives false.
        assertFalse(copy.shouldSync(state))
        copy.sprinting.set(false, true)
        assertTrue(copy.shouldSync(state))
        assertFalse(state.shouldSync(RidingBehaviourState()))

        // reset refills stamina to 1 and sets lastStepTick to NEVER, besides clearing the other
        // fields.
        state.reset()
        assertEquals(listOf(1f, false, class_243.field_1353, ClassicFlightState.NEVER, 0),
            listOf(state.stamina.get(), state.sprinting.get(), state.controls.get(), state.lastStepTick.get(), state.takeOffTicks.get()))
    }
}
