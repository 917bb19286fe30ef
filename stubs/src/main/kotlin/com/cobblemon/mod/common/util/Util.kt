// Stand-in for Cobblemon's MoLang and buffer helpers.
package com.cobblemon.mod.common.util

import com.bedrockk.molang.Expression
import com.bedrockk.molang.MoLangRuntime
import com.cobblemon.mod.common.api.riding.stats.RidingStat
import net.minecraft.class_9129
import net.minecraft.class_9135

fun String.asExpression() = Expression.parse(this)

fun MoLangRuntime.resolveDouble(expression: Expression) = expression.evaluate(this)

fun MoLangRuntime.resolveBoolean(expression: Expression) = expression.evaluate(this) != 0.0

/** A VarInt count, then each stat's ordinal and its range's first and last values. */
fun class_9129.writeRidingStats(stats: Map<RidingStat, IntRange>) {
    val varInt = class_9135.field_48550
    varInt.encode(source, stats.size)
    stats.forEach { (stat, range) ->
        varInt.encode(source, stat.ordinal)
        varInt.encode(source, range.first)
        varInt.encode(source, range.last)
    }
}

fun class_9129.readRidingStats(): Map<RidingStat, IntRange> {
    val varInt = class_9135.field_48550
    return (0 until varInt.decode(source)).associate {
        RidingStat.entries[varInt.decode(source)] to varInt.decode(source)..varInt.decode(source)
    }
}
