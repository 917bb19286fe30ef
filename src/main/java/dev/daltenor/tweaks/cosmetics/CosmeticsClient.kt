/*
 * Sets up the client side of cosmetics: it registers the two server-to-client payloads and routes
 * them into ClientState, and it prunes that state as entities unload, the world changes or the
 * connection drops. It also registers the cosmetic models for baking and attaches WearLayer to
 * player renderers. Payload types are registered before their receivers.
 */
package dev.daltenor.tweaks.cosmetics

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientWorldEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_1007
import net.minecraft.class_1657
import net.minecraft.class_746

/** Everything that only exists on the client. */
object CosmeticsClient : ClientModInitializer {

    override fun onInitializeClient() {
        PayloadTypeRegistry.playS2C().register(WearPayload.TYPE, WearPayload.CODEC)
        PayloadTypeRegistry.playS2C().register(BallPayload.TYPE, BallPayload.CODEC)

        // Receivers write payloads straight into ClientState, where an empty part list or an empty
        // skin removes the entry.
        ClientPlayNetworking.registerGlobalReceiver(WearPayload.TYPE) { payload, _ ->
            ClientState.applyWear(payload)
        }
        ClientPlayNetworking.registerGlobalReceiver(BallPayload.TYPE) { payload, _ ->
            ClientState.applyBall(payload)
        }

        // Drop the state of entities the client unloads.
        ClientEntityEvents.ENTITY_UNLOAD.register { entity, _ ->
            // The local player's wear is kept; other players' wear goes with them.
            val wearer = (entity as? class_1657)?.takeIf { it !is class_746 }?.method_5667()
            // For another player, both the ball skin and the wear go. For the local player or any
            // non-player entity, only the ball skin keyed by entity id is dropped.
            ClientState.forgetEntity(entity.method_5628(), wearer)
        }
        ClientWorldEvents.AFTER_CLIENT_WORLD_CHANGE.register { client, _ ->
            ClientState.levelChanged(client.field_1724?.method_5667())
        }
        ClientPlayConnectionEvents.DISCONNECT.register { _, client ->
            // Cleared on the client thread.
            client.execute { ClientState.clear() }
        }

        CosmeticModels.register()

        // Adds the wear layer to player renderers.
        LivingEntityFeatureRendererRegistrationCallback.EVENT.register { entityType, renderer, helper, _ ->
            if (renderer is class_1007) {
                // Every other living-entity renderer passed to this callback is skipped.
                helper.register(WearLayer(renderer))
            }
        }
    }
}
