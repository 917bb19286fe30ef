// Stand-in for Cobblemon's ride stats.
package com.cobblemon.mod.common.api.riding.stats

enum class RidingStat { SPEED, ACCELERATION, SKILL, STAMINA, JUMP }
