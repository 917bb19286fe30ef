// Stand-in for the game's client start: Fabric Loader's entrypoints, then the start-up the mod meets
// (language files, model loading, player renderers, species data, the creative tab), and a print of
// what a player would see. Its argument is an optional pack folder with assets/ and data/ inside.
package net.minecraft.client.main

import com.cobblemon.mod.common.CobblemonItems
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.riding.RidingProperties
import com.cobblemon.mod.common.api.riding.behaviour.RidingBehaviourSettings
import com.cobblemon.mod.common.api.riding.behaviour.types.composite.CompositeSettings
import com.google.gson.JsonParser
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.ForkJoinPool
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.client.model.loading.v1.PreparableModelLoadingPlugin
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents
import net.fabricmc.loader.impl.launch.Mods
import net.minecraft.class_1007
import net.minecraft.class_1299
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1836
import net.minecraft.class_2477
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_3300
import net.minecraft.class_3887
import net.minecraft.class_5321
import net.minecraft.class_591
import net.minecraft.class_5617
import net.minecraft.class_7923
import net.minecraft.class_742
import net.minecraft.class_7924

object Main {
    val ARCHAEOLOGY_TAB = class_5321.method_29179(class_7924.field_44688, class_2960.method_60655("cobblemon", "archaeology"))

    lateinit var resources: class_3300
        private set
    val playerRenderers = listOf(class_1007(slim = false), class_1007(slim = true))
    val archaeologyTab = ArrayList<class_1792>()

    @JvmStatic
    fun main(args: Array<String>) {
        start(args.firstOrNull()?.let(Path::of))
        print()
    }

    fun start(pack: Path?) {
        Mods.entrypoints("main").forEach { (it as ModInitializer).onInitialize() }
        Mods.entrypoints("client").forEach { (it as ClientModInitializer).onInitializeClient() }

        resources = class_3300.load(pack)
        // Only en_us files are read, and a key that is already loaded keeps its first text, so
        // with class-path assets ahead of the pack a pack translation never replaces a mod's; in
        // the game a later pack's entry overrides an earlier one.
        resources.method_14488("lang") { it.path == "lang/en_us.json" }.values.forEach { file ->
            Files.newBufferedReader(file).use { JsonParser.parseReader(it).asJsonObject }.entrySet()
                .forEach { (key, value) -> class_2477.translations.putIfAbsent(key, value.asString) }
        }
        class_310.method_1551().method_1554().bake(PreparableModelLoadingPlugin.load(resources, ForkJoinPool.commonPool()), resources)

        val playerType = class_1299<Any>(class_2960.method_60655("minecraft", "player"))
        for (renderer in playerRenderers) {
            LivingEntityFeatureRendererRegistrationCallback.EVENT.invoker()(playerType, renderer, {
                @Suppress("UNCHECKED_CAST")
                renderer.layers += it as class_3887<class_742, class_591<class_742>>
            }, class_5617.class_5618())
        }

        PokemonSpecies.load(pack?.resolve("data"))

        archaeologyTab.addAll(CobblemonItems.ARCHAEOLOGY)
        ItemGroupEvents.modifyEntriesEvent(ARCHAEOLOGY_TAB).invoker()(FabricItemGroupEntries(archaeologyTab))
    }

    /** The item's name and tooltip lines, as the game shows them. */
    fun describe(item: class_1792): List<class_2561> =
        listOf(class_2561.method_43471(item.method_7876())) +
            ArrayList<class_2561>().also { item.method_7851(class_1799(item), class_1792.class_9635(), it, class_1836()) }

    private fun text(component: class_2561) = component.formatting?.let { "[${it.label}] " }.orEmpty() + component.getString()

    private fun print() {
        val modIds = Mods.all.map { it["id"].asString }.toSet()
        println("== Items")
        class_7923.field_41178.entries.filterKeys { it.namespace in modIds }.forEach { (id, item) ->
            val lines = describe(item)
            println("$id: ${text(lines[0])} (${item.rarity.label}, stacks to ${item.maxStackSize})")
            lines.drop(1).forEach { println("    ${text(it)}") }
        }
        println("== Creative tab ${ARCHAEOLOGY_TAB.location}")
        archaeologyTab.forEach { println("  ${class_7923.field_41178.method_10221(it)}") }
        println("== Species")
        fun rides(riding: RidingProperties) = riding.behaviours.orEmpty().entries.joinToString { (style, settings) ->
            "$style ${describe(settings)}"
        }
        for (species in PokemonSpecies.species) {
            println("  ${species.resourceIdentifier}: ${rides(species.riding)}")
            species.forms.forEach { println("    form ${it.name}: ${rides(it.riding)}") }
        }
        println("== Baked cosmetic models")
        class_310.method_1551().method_1554().bakedIds.filter { it.path.startsWith("cosmetic/") }.forEach { println("  $it") }
    }

    private fun describe(settings: RidingBehaviourSettings): String = settings.key.toString() +
        if (settings is CompositeSettings) settings.children().joinToString(prefix = " [", postfix = "]") { describe(it) } else ""
}
