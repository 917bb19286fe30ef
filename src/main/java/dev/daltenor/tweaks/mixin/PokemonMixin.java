package dev.daltenor.tweaks.mixin;

import com.cobblemon.mod.common.CobblemonMovesetBuilders;
import com.cobblemon.mod.common.api.moves.MoveSet;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.pokemon.Pokemon;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Fallback moveset initialization: when no moveset builders are
 * registered, the default moveset is replaced by a single move created
 * from the exceptional move template.
 * <p>
 * When builders ARE registered this is a no-op.
 */
@Mixin(value = Pokemon.class, remap = false)
public abstract class PokemonMixin {

    /**
     * Runs at the head of initializeMovesetFromDefault; cancelling here skips Cobblemon's default
     * moveset logic only when no builders exist.
     */
    @Inject(method = "initializeMovesetFromDefault", at = @At("HEAD"), cancellable = true)
    private void origins_tweaks$placeholderWithoutBuilders(CallbackInfo ci) {
        // If any moveset builders are registered, let Cobblemon handle things normally
        if (!CobblemonMovesetBuilders.INSTANCE.getMovesetBuilders().isEmpty()) return;

        // No builders: set a single placeholder move instead
        final MoveSet placeholder = new MoveSet();
        // The moveset ends up with exactly one move, built fresh from the exceptional template on
        // each call.
        placeholder.add(Moves.getExceptional().create());
        ((Pokemon)(Object) this).getMoveSet().copyFrom(placeholder);
        // Without cancelling, the original method would run afterwards and overwrite the
        // placeholder moveset.
        ci.cancel();
    }
}
