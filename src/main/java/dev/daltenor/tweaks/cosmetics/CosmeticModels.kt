package dev.daltenor.tweaks.cosmetics

import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import net.fabricmc.fabric.api.client.model.loading.v1.PreparableModelLoadingPlugin
import net.minecraft.class_1087
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_3300
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Adds the models under `assets/origins/models/cosmetic/` to model loading so they get baked.
 */
object CosmeticModels {

    private const val NAMESPACE = "origins"
    private const val DIRECTORY = "models/cosmetic"

    private val LOGGER: Logger = LoggerFactory.getLogger("Cobblemon Origins Tweaks")

    /** Missing models we have already warned about, so a bad lookup cannot spam the log. */
    private val reportedMissing: MutableSet<String> = ConcurrentHashMap.newKeySet()

    fun register() {
        // Scanning runs on the given executor off the render thread; the apply step adds every
        // found id so each one gets baked.
        PreparableModelLoadingPlugin.register({ resources, executor -> scan(resources, executor) }) { modelIds, context ->
            reportedMissing.clear()
            context.addModels(modelIds)
        }
    }

    private fun scan(resources: class_3300, executor: Executor): CompletableFuture<List<class_2960>> =
        CompletableFuture.supplyAsync({
            // Only json files in this namespace count; the directory filter alone would also match
            // other namespaces.
            resources.method_14488(DIRECTORY) { it.method_12836() == NAMESPACE && it.method_12832().endsWith(".json") }
                .keys
                .map {
                    // The resource path becomes a model id, e.g. "models/cosmetic/hat.json" gives
                    // origins:cosmetic/hat.
                    class_2960.method_60655(NAMESPACE, it.method_12832().removePrefix("models/").removeSuffix(".json"))
                }
        }, executor)

    /**
     * The baked model under `origins:cosmetic/<id>`, or null when there is none to draw.
     *
     * A miss, including one that resolves to the missing model, is warned about once per id.
     */
    fun get(id: String): class_1087? {
        val manager = class_310.method_1551().method_1554()
        // An id with characters invalid in a path yields null here and is treated like a missing
        // model.
        val resolved = class_2960.method_43902(NAMESPACE, "cosmetic/$id")?.let(manager::getModel)
        // The model manager answers unknown ids with its missing model, so that result is compared
        // by identity and counted as a miss.
        if (resolved != null && resolved !== manager.method_4744()) return resolved

        if (reportedMissing.add(id)) {
            LOGGER.warn("Cosmetics: no usable model {}:cosmetic/{} in the loaded resource packs, not drawing it", NAMESPACE, id)
        }
        return null
    }
}
