package dev.daltenor.tweaks

import com.cobblemon.mod.common.api.riding.behaviour.RidingBehaviourSettings
import com.cobblemon.mod.common.api.riding.behaviour.RidingController
import com.cobblemon.mod.common.api.riding.stats.RidingStat
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import dev.daltenor.tweaks.flight.ClassicFlightSettings
import dev.daltenor.tweaks.flight.ClassicFlightState
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import net.minecraft.class_310
import net.minecraft.class_746
import net.minecraft.client.main.Main

/** The stand-in game, started once per test JVM the way the start does, with the example pack. */
object Game {
    /**
     * Runs once per JVM, on first access. The pack path comes from the "pack" system property,
     * which must be set.
     */
    init {
        Main.start(Path.of(System.getProperty("pack")))
    }

    val client: class_310 = class_310.method_1551()

    /** What the mod logged to standard error while [block] ran. */
    fun log(block: () -> Unit): String {
        val old = System.err
        val out = ByteArrayOutputStream()
        // Autoflush is on so every line reaches the buffer. stderr is restored even when the block
        // throws, but output is returned only on success.
        System.setErr(PrintStream(out, true))
        try { block() } finally { System.setErr(old) }
        return out.toString()
    }
}

/** A Pokémon with all ride stats at 100, ridden by the local player through its riding controller. */
class Ride(settings: RidingBehaviourSettings = ClassicFlightSettings()) {
    val rider = class_746()
    val mount = PokemonEntity().apply {
        // All stats at 100 give the numbers that RidingTest's header lists.
        RidingStat.entries.forEach { rideStats[it] = 100 }
        controllingPassenger = rider
        ridingController = RidingController.of(settings)
    }
    /**
     * Throws if the mount has no riding controller or context.
     */
    val context get() = mount.ridingController!!.getContext()!!
    val state get() = context.state as ClassicFlightState
    val settings get() = context.settings as ClassicFlightSettings

    init {
        // Starts the game before the rider is seated on the mount.
        Game.client
        rider.vehicle = mount
    }

    fun tick(times: Int = 1) = repeat(times) { mount.ridingController!!.tick(mount) }
}
