// Stand-in for Cobblemon's JSON adapters for ride settings and stat ranges.
package com.cobblemon.mod.common.util.adapters

import com.cobblemon.mod.common.api.riding.behaviour.RidingBehaviourSettings
import com.cobblemon.mod.common.api.riding.behaviour.types.air.BirdBehaviour
import com.cobblemon.mod.common.api.riding.behaviour.types.air.BirdSettings
import com.cobblemon.mod.common.api.riding.behaviour.types.air.JetBehaviour
import com.cobblemon.mod.common.api.riding.behaviour.types.air.JetSettings
import com.cobblemon.mod.common.api.riding.behaviour.types.composite.CompositeSettings
import com.cobblemon.mod.common.api.riding.behaviour.types.land.HorseBehaviour
import com.cobblemon.mod.common.api.riding.behaviour.types.land.HorseSettings
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type
import net.minecraft.class_2960

/** Picks the settings class by the ride's "key". */
object RidingBehaviourSettingsAdapter : JsonDeserializer<RidingBehaviourSettings> {
    val types: MutableMap<class_2960, Class<out RidingBehaviourSettings>> = hashMapOf(
        BirdBehaviour.KEY to BirdSettings::class.java,
        JetBehaviour.KEY to JetSettings::class.java,
        HorseBehaviour.KEY to HorseSettings::class.java,
        CompositeSettings.KEY to CompositeSettings::class.java,
    )

    private fun type(key: class_2960) = types[key] ?: throw JsonParseException("Unknown riding behaviour $key")

    fun create(key: class_2960): RidingBehaviourSettings = type(key).getDeclaredConstructor().newInstance()

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): RidingBehaviourSettings =
        context.deserialize(json, type(class_2960.method_60654(json.asJsonObject["key"].asString)))
}

/** "first-last" */
object IntRangeAdapter : JsonDeserializer<IntRange> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): IntRange =
        json.asString.split('-').let { it[0].trim().toInt()..it[1].trim().toInt() }
}
