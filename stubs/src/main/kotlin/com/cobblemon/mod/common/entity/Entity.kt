// Stand-in for Cobblemon's entity poses.
package com.cobblemon.mod.common.entity

enum class PoseType { HOVER, FLY }
