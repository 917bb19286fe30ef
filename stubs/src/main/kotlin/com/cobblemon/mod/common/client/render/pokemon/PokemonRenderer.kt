// Stand-in for Cobblemon's Pokémon renderer: its send-out transition draws the ball and records the
// aspects it was drawn with.
package com.cobblemon.mod.common.client.render.pokemon

import com.cobblemon.mod.common.client.battle.ClientBallDisplay
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity

class PokemonRenderer {
    val drawnAspects = ArrayList<Set<String>>()

    fun renderTransition(entity: PokemonEntity, ball: ClientBallDisplay) {
        drawPokeBall(ball)
    }

    private fun drawPokeBall(ball: ClientBallDisplay, scale: Float = 1f) {
        drawnAspects += ball.currentAspects
    }
}
