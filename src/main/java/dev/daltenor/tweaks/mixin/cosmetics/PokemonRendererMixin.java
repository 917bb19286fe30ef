/*
 * In renderTransition, changes the ball display passed to drawPokeBall$default before it is drawn,
 * replacing its aspects with ClientState.withBallSkin applied to the entity's method_5628 value
 * and the display's current aspects.
 */
package dev.daltenor.tweaks.mixin.cosmetics;

import com.cobblemon.mod.common.client.battle.ClientBallDisplay;
import com.cobblemon.mod.common.client.render.pokemon.PokemonRenderer;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.llamalad7.mixinextras.sugar.Local;

import dev.daltenor.tweaks.cosmetics.ClientState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Draws the skinned ball during transitions by applying the entity's
 * ball skin aspects to the ball display passed to drawPokeBall.
 */
@Mixin(value = PokemonRenderer.class, remap = false)
public abstract class PokemonRendererMixin {

    /**
     * index = 1 selects the ball display argument, argsOnly takes the entity from
     * renderTransition's own parameters, and require = 1 makes mixin application fail if the call
     * is not found.
     */
    @ModifyArg(method = "renderTransition",
               at = @At(value = "INVOKE",
                        target = "Lcom/cobblemon/mod/common/client/render/pokemon/PokemonRenderer;drawPokeBall$default"),
               index = 1,
               require = 1)
    private ClientBallDisplay origins_tweaks$skinTransitionBall(ClientBallDisplay display,
                                                                @Local(argsOnly = true) PokemonEntity entity) {
        display.setCurrentAspects(ClientState.withBallSkin(entity.method_5628(), display.getCurrentAspects()));
        // The same instance is returned, so drawPokeBall$default receives the updated aspects.
        return display;
    }
}
