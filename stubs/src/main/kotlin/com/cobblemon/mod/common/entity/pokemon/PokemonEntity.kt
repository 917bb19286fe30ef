// Stand-in for Cobblemon's Pokémon entity: its ride stats behind a MoLang runtime, and its riding controller.
package com.cobblemon.mod.common.entity.pokemon

import com.bedrockk.molang.MoLangRuntime
import com.cobblemon.mod.common.OrientationControllable
import com.cobblemon.mod.common.OrientationController
import com.cobblemon.mod.common.api.riding.behaviour.RidingController
import com.cobblemon.mod.common.api.riding.stats.RidingStat
import net.minecraft.class_1309

class PokemonEntity : class_1309(), OrientationControllable {
    /** Ride stat values, 0 to 100. */
    val rideStats = HashMap<RidingStat, Int>()
    val runtime = MoLangRuntime { rideStats[RidingStat.valueOf(it)] ?: 0 }
    var ridingController: RidingController? = null
    override val orientationController = OrientationController()
}
