// Stand-in for Cobblemon's moves and movesets.
package com.cobblemon.mod.common.api.moves

class MoveTemplate(val name: String) {
    fun create() = Move(this)
}

class Move(val template: MoveTemplate)

class MoveSet {
    private val list = ArrayList<Move>()
    val moves: List<Move> get() = list.toList()

    fun add(move: Move) {
        list += move
    }

    fun copyFrom(other: MoveSet) {
        list.clear()
        list += other.list
    }
}

object Moves {
    private val EXCEPTIONAL = MoveTemplate("exceptional")

    @JvmStatic fun getExceptional() = EXCEPTIONAL
}
