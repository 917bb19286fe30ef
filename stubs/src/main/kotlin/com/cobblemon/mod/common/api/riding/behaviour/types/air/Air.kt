// Stand-in for Cobblemon's built-in bird and jet rides.
package com.cobblemon.mod.common.api.riding.behaviour.types.air

import com.cobblemon.mod.common.api.riding.behaviour.RideSettings
import net.minecraft.class_2960

object BirdBehaviour {
    val KEY = class_2960.method_60655("cobblemon", "air/bird")
}

object JetBehaviour {
    val KEY = class_2960.method_60655("cobblemon", "air/jet")
}

class BirdSettings : RideSettings(BirdBehaviour.KEY)

class JetSettings : RideSettings(JetBehaviour.KEY)
