// Stand-in for Fabric API's preparable model loading plugins, run by the host at start-up.
package net.fabricmc.fabric.api.client.model.loading.v1

import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import net.minecraft.class_2960
import net.minecraft.class_3300

object PreparableModelLoadingPlugin {
    class Context {
        val models = LinkedHashSet<class_2960>()
        fun addModels(ids: Collection<class_2960>) {
            models += ids
        }
    }

    private val plugins = ArrayList<(class_3300, Executor, Context) -> Unit>()

    fun <T> register(loader: (class_3300, Executor) -> CompletableFuture<T>, plugin: (T, Context) -> Unit) {
        plugins += { resources, executor, context -> plugin(loader(resources, executor).join(), context) }
    }

    /** Host: runs every plugin, its loader on the executor, and returns the model ids they added. */
    fun load(resources: class_3300, executor: Executor): Set<class_2960> =
        Context().also { context -> plugins.forEach { it(resources, executor, context) } }.models
}
