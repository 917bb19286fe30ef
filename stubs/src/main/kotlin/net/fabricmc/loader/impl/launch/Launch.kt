// Stand-in for Fabric Loader: reads every fabric.mod.json on the class path, creates entrypoints, and,
// as a Java agent, boots the real Mixin and applies the mods' mixin configs to classes as they load.
package net.fabricmc.loader.impl.launch

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.llamalad7.mixinextras.MixinExtrasBootstrap
import java.io.InputStream
import java.lang.instrument.ClassFileTransformer
import java.lang.instrument.Instrumentation
import java.net.URL
import java.security.ProtectionDomain
import org.objectweb.asm.ClassReader
import org.objectweb.asm.tree.ClassNode
import org.spongepowered.asm.launch.MixinBootstrap
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual
import org.spongepowered.asm.mixin.MixinEnvironment
import org.spongepowered.asm.mixin.Mixins
import org.spongepowered.asm.mixin.transformer.IMixinTransformer
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory
import org.spongepowered.asm.service.IClassBytecodeProvider
import org.spongepowered.asm.service.IClassProvider
import org.spongepowered.asm.service.IGlobalPropertyService
import org.spongepowered.asm.service.IPropertyKey
import org.spongepowered.asm.service.MixinService
import org.spongepowered.asm.service.MixinServiceAbstract

/** The fabric.mod.json files on the class path. */
object Mods {
    private val loader: ClassLoader = ClassLoader.getSystemClassLoader()

    /**
     * Each entrypoint entry must be an object with a value, and its adapter field is ignored, so
     * every class's INSTANCE is read; Fabric Loader also accepts a bare class-name string, and its
     * default adapter calls a no-argument constructor.
     */
    val all: List<JsonObject> by lazy {
        loader.getResources("fabric.mod.json").toList().map { url -> url.openStream().reader().use { JsonParser.parseReader(it).asJsonObject } }
    }

    /** The objects named by each mod's entrypoints of this kind; adapter kotlin: each object's INSTANCE. */
    fun entrypoints(kind: String): List<Any> = all.flatMap { mod ->
        (mod.getAsJsonObject("entrypoints")?.getAsJsonArray(kind) ?: JsonArray()).map { entry ->
            Class.forName(entry.asJsonObject["value"].asString, true, loader).getField("INSTANCE").get(null)
        }
    }

    /**
     * Each mixins entry is read as a string; Fabric Loader also accepts an object with config and
     * environment fields.
     */
    fun mixinConfigs(): List<String> = all.flatMap { mod -> (mod.getAsJsonArray("mixins") ?: JsonArray()).map { it.asString } }
}

object MixinAgent {
    /** Only the game's and Cobblemon's classes are mixin targets. */
    private val TARGETS = listOf("net/minecraft/", "com/cobblemon/")

    @JvmStatic
    fun premain(arguments: String?, instrumentation: Instrumentation) {
        MixinBootstrap.init()
        // Fixed to CLIENT here; Fabric Loader sets the side from the environment it launches in.
        MixinEnvironment.getDefaultEnvironment().side = MixinEnvironment.Side.CLIENT
        // MixinExtras extends the transformer, so that comes first.
        val transformer = (MixinService.getService() as AgentMixinService).transformer
        MixinExtrasBootstrap.init()
        Mods.mixinConfigs().forEach(Mixins::addConfiguration)
        MixinEnvironment::class.java.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase::class.java).apply {
            isAccessible = true
            invoke(null, MixinEnvironment.Phase.INIT)
            invoke(null, MixinEnvironment.Phase.DEFAULT)
        }
        instrumentation.addTransformer(object : ClassFileTransformer {
            override fun transform(
                loader: ClassLoader?, className: String?, redefined: Class<*>?, domain: ProtectionDomain?, bytes: ByteArray,
            ): ByteArray? {
                // Other classes pass through untouched; Fabric Loader also runs mod classes
                // through Mixin.
                if (className == null || TARGETS.none(className::startsWith)) return null
                val name = className.replace('/', '.')
                // The JVM drops a transformer's exceptions silently; this makes them seen.
                return try {
                    transformer.transformClassBytes(name, name, bytes)
                } catch (e: Throwable) {
                    e.printStackTrace()
                    throw e
                }
            }
        })
    }
}

/** Mixin's service: the class path provides classes and bytecode. */
class AgentMixinService : MixinServiceAbstract(), IClassProvider, IClassBytecodeProvider {
    private val loader: ClassLoader = ClassLoader.getSystemClassLoader()

    val transformer: IMixinTransformer by lazy { getInternal(IMixinTransformerFactory::class.java).createTransformer() }

    override fun getName() = "Stand-in agent"
    override fun isValid() = true
    override fun getClassProvider() = this
    override fun getBytecodeProvider() = this
    override fun getTransformerProvider() = null
    override fun getClassTracker() = null
    override fun getAuditTrail() = null
    override fun getPlatformAgents() = listOf("org.spongepowered.asm.launch.platform.MixinPlatformAgentDefault")
    override fun getPrimaryContainer() = ContainerHandleVirtual(name)
    override fun getResourceAsStream(name: String): InputStream? = loader.getResourceAsStream(name)

    override fun getClassPath() = emptyArray<URL>()
    override fun findClass(name: String): Class<*> = Class.forName(name, true, loader)
    override fun findClass(name: String, initialize: Boolean): Class<*> = Class.forName(name, initialize, loader)
    override fun findAgentClass(name: String, initialize: Boolean): Class<*> = Class.forName(name, initialize, loader)

    override fun getClassNode(name: String) = getClassNode(name, true)
    override fun getClassNode(name: String, runTransformers: Boolean) = getClassNode(name, runTransformers, 0)
    override fun getClassNode(name: String, runTransformers: Boolean, readerFlags: Int): ClassNode {
        val bytes = getResourceAsStream(name.replace('.', '/') + ".class")?.use { it.readBytes() }
            ?: throw ClassNotFoundException(name)
        return ClassNode().also { ClassReader(bytes).accept(it, readerFlags) }
    }
}

/** Mixin's global properties, kept in a map. */
class AgentGlobalProperties : IGlobalPropertyService {
    private data class Key(val name: String) : IPropertyKey

    private val values = HashMap<IPropertyKey, Any?>()

    override fun resolveKey(name: String): IPropertyKey = Key(name)

    @Suppress("UNCHECKED_CAST")
    override fun <T> getProperty(key: IPropertyKey): T? = values[key] as T?

    override fun setProperty(key: IPropertyKey, value: Any?) {
        values[key] = value
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> getProperty(key: IPropertyKey, defaultValue: T): T = values[key] as T? ?: defaultValue

    override fun getPropertyString(key: IPropertyKey, defaultValue: String): String = values[key]?.toString() ?: defaultValue
}
