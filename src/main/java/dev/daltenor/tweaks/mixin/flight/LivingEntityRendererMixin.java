package dev.daltenor.tweaks.mixin.flight;

import dev.daltenor.tweaks.flight.FlightLean;

import net.minecraft.class_1309;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Banks mounts in classic flight, and their riders, by rolling the pose the living-entity renderer
 * draws them in.
 */
@Mixin(value = class_922.class, remap = false)
public abstract class LivingEntityRendererMixin {

    /**
     * Runs right after render pushes its pose, so the roll applies to the whole entity and is popped
     * with it.
     */
    @Inject(method = "method_4054(Lnet/minecraft/class_1309;FFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4587;method_22903()V", shift = At.Shift.AFTER))
    private void origins_tweaks$leanInFlight(class_1309 entity, float yaw, float partialTick, class_4587 poseStack,
                                             class_4597 buffers, int light, CallbackInfo ci) {
        // Called for every living entity this renderer draws, riders included. FlightLean decides
        // which ones to roll and by how much, using the tick fraction to place the roll between
        // ticks.
        FlightLean.apply(entity, partialTick, poseStack);
    }
}
