// Stand-in for Cobblemon's riding styles and a form's riding properties.
package com.cobblemon.mod.common.api.riding

import com.cobblemon.mod.common.api.riding.behaviour.RidingBehaviourSettings

enum class RidingStyle { LAND, LIQUID, AIR }

class RidingProperties(val behaviours: Map<RidingStyle, RidingBehaviourSettings>? = null)
