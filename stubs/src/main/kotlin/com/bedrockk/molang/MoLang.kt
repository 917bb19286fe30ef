// Stand-in for the MoLang library: numbers, true/false and q.get_ride_stats(stat, style, max, min).
package com.bedrockk.molang

/** Evaluates queries against one ridden Pokémon, whose ride stats (0-100) it reads by name. */
class MoLangRuntime(val rideStat: (String) -> Int)

class Expression private constructor(private val evaluator: (MoLangRuntime) -> Double) {
    fun evaluate(runtime: MoLangRuntime) = evaluator(runtime)

    companion object {
        private val RIDE_STATS =
            Regex("""q\.get_ride_stats\(\s*'(\w+)'\s*,\s*'(\w+)'\s*,\s*(-?[\d.]+)\s*,\s*(-?[\d.]+)\s*\)""")

        /** Booleans are 1 and 0; a ride stat goes from min at 0 to max at 100. */
        fun parse(source: String): Expression {
            val text = source.trim()
            text.toDoubleOrNull()?.let { value -> return Expression { value } }
            if (text == "true" || text == "false") return (if (text == "true") 1.0 else 0.0).let { value -> Expression { value } }
            // Anything else throws here, whereas MoLang itself parses general arithmetic
            // expressions.
            val (stat, _, max, min) = RIDE_STATS.matchEntire(text)?.destructured
                ?: throw IllegalArgumentException("Unsupported MoLang expression: $source")
            return Expression { runtime ->
                min.toDouble() + (max.toDouble() - min.toDouble()) * runtime.rideStat(stat) / 100.0
            }
        }
    }
}
