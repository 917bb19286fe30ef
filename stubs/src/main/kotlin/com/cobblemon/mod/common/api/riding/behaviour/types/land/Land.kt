// Stand-in for a built-in land ride of Cobblemon's, one the classic flight leaves alone.
package com.cobblemon.mod.common.api.riding.behaviour.types.land

import com.cobblemon.mod.common.api.riding.behaviour.RideSettings
import net.minecraft.class_2960

object HorseBehaviour {
    val KEY = class_2960.method_60655("cobblemon", "land/horse")
}

class HorseSettings : RideSettings(HorseBehaviour.KEY)
