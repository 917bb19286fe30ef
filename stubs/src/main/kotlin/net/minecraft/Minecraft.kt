// Stand-in for Minecraft 1.21.1 (client), under the game's intermediary names: only what the mod
// calls, plus what the stand-in host needs to drive it. It is not the game.
@file:Suppress("ClassName", "FunctionName", "PropertyName")

package net.minecraft

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.netty.buffer.ByteBuf
import java.net.URI
import java.nio.file.FileSystemNotFoundException
import java.nio.file.FileSystems
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import org.joml.Matrix4f
import org.joml.Quaternionf

/** ResourceLocation. */
data class class_2960(val namespace: String, val path: String) {
    fun method_12836() = namespace
    fun method_12832() = path
    override fun toString() = "$namespace:$path"

    companion object {
        private val NAMESPACE = Regex("[a-z0-9_.-]+")
        private val PATH = Regex("[a-z0-9_./-]+")

        @JvmStatic fun method_60655(namespace: String, path: String) =
            method_43902(namespace, path) ?: throw IllegalArgumentException("Invalid id $namespace:$path")

        /**
         * An empty namespace, as in ":stone", fails the namespace pattern, so parsing such an id
         * below throws, where the game reads it as minecraft:stone.
         */
        @JvmStatic fun method_43902(namespace: String, path: String): class_2960? =
            if (NAMESPACE.matches(namespace) && PATH.matches(path)) class_2960(namespace, path) else null

        /** Parses "namespace:path"; the namespace is minecraft when none is given. */
        @JvmStatic fun method_60654(id: String): class_2960 =
            id.split(':', limit = 2).let { if (it.size == 2) method_60655(it[0], it[1]) else method_60655("minecraft", id) }
    }
}

/** ResourceKey. */
data class class_5321<T>(val registry: class_2960, val location: class_2960) {
    companion object {
        @JvmStatic fun <T> method_29179(registry: class_5321<class_2378<T>>, id: class_2960) = class_5321<T>(registry.location, id)
    }
}

/** Registry: values kept by id in registration order. */
class class_2378<T> {
    /**
     * getKey below gives null for a value that was never registered, so the description id of such
     * an item throws; the game's item registry is a defaulted one and answers with the air id
     * instead.
     */
    val entries = LinkedHashMap<class_2960, T>()

    /** getKey */
    fun method_10221(value: T): class_2960? = entries.entries.firstOrNull { it.value === value }?.key

    companion object {
        @JvmStatic fun <V, T : V> method_10230(registry: class_2378<V>, id: class_2960, value: T): T {
            check(registry.entries.putIfAbsent(id, value) == null) { "Duplicate registration of $id" }
            return value
        }
    }
}

/** CreativeModeTab */
class class_1761

/** Registries */
object class_7924 {
    val field_44688 = class_5321<class_2378<class_1761>>(class_2960("minecraft", "root"), class_2960("minecraft", "item_group"))
}

/** BuiltInRegistries */
object class_7923 {
    val field_41178 = class_2378<class_1792>()
}

/** Rarity */
enum class class_1814(val label: String) { field_8906("common"), field_8904("epic") }

/** ChatFormatting */
enum class class_124(val label: String) { field_1080("gray") }

/** Item */
open class class_1792(properties: class_1793) {
    val rarity = properties.rarity
    val maxStackSize = properties.maxStackSize

    /** Item.Properties */
    class class_1793 {
        var rarity = class_1814.field_8906
            private set
        var maxStackSize = 64
            private set

        fun method_7894(rarity: class_1814) = apply { this.rarity = rarity }
        fun method_7889(count: Int) = apply { maxStackSize = count }
    }

    /** Item.TooltipContext */
    class class_9635

    /** appendHoverText */
    open fun method_7851(stack: class_1799, context: class_9635, tooltip: MutableList<class_2561>, flag: class_1836) {}

    /** getDescriptionId, from the id the item is registered under. */
    fun method_7876(): String = class_7923.field_41178.method_10221(this)!!.let { "item.${it.namespace}.${it.path}" }
}

/** ItemStack */
class class_1799(val item: class_1792)

/** TooltipFlag */
open class class_1836

/** Language: the translations of the language files loaded at start-up. */
object class_2477 {
    val translations = HashMap<String, String>()
}

/** Component (translatable); a key with no translation shows the key. */
class class_2561 private constructor(val key: String) {
    var formatting: class_124? = null
        private set

    fun method_27692(formatting: class_124) = apply { this.formatting = formatting }
    fun getString(): String = class_2477.translations[key] ?: key

    companion object {
        @JvmStatic fun method_43471(key: String) = class_2561(key)
    }
}

/** Vec3 */
data class class_243(val field_1352: Double, val field_1351: Double, val field_1350: Double) {
    fun method_1033() = sqrt(field_1352 * field_1352 + field_1351 * field_1351 + field_1350 * field_1350)
    fun method_37267() = sqrt(field_1352 * field_1352 + field_1350 * field_1350)

    /** yRot: turns about the vertical axis. */
    fun method_1024(angle: Float): class_243 {
        // Uses exact cos and sin, where the game's Vec3.yRot goes through Mth.cos and Mth.sin,
        // which read a lookup table, so results can differ in the last digits.
        val c = cos(angle).toDouble()
        val s = sin(angle).toDouble()
        return class_243(field_1352 * c + field_1350 * s, field_1351, field_1350 * c - field_1352 * s)
    }

    companion object {
        @JvmField val field_1353 = class_243(0.0, 0.0, 0.0)
    }
}

/** Vec2 */
class class_241(val field_1343: Float, val field_1342: Float)

/** SmoothDouble */
class class_3540

/** Mth */
object class_3532 {
    @JvmStatic fun method_15393(degrees: Float): Float {
        var d = degrees % 360f
        if (d >= 180f) d -= 360f
        if (d < -180f) d += 360f
        return d
    }

    @JvmStatic fun method_16436(delta: Double, start: Double, end: Double) = start + delta * (end - start)
    @JvmStatic fun method_16439(delta: Float, start: Float, end: Float) = start + delta * (end - start)
    @JvmStatic fun method_17821(delta: Float, start: Float, end: Float) = start + delta * method_15393(end - start)
}

/** Level */
open class class_1937(val field_9236: Boolean)

/** Entity: plain fields that the host sets. */
open class class_1297 {
    var id = 0
    var uuid: UUID = UUID.randomUUID()
    var x = 0.0; var y = 0.0; var z = 0.0
    var field_6014 = 0.0; var field_6036 = 0.0; var field_5969 = 0.0
    var yRot = 0f; var xRot = 0f
    var deltaMovement = class_243.field_1353
    var field_6012 = 0
    var invisible = false
    var underWater = false
    var shiftDown = false
    var height = 1.8f
    var level = class_1937(true)
    var vehicle: class_1297? = null
    var controllingPassenger: class_1309? = null

    fun method_5628() = id
    fun method_5667() = uuid
    fun method_23317() = x
    fun method_23318() = y
    fun method_23321() = z
    fun method_36454() = yRot
    fun method_36455() = xRot
    fun method_18798() = deltaMovement
    fun method_5767() = invisible
    fun method_5869() = underWater
    fun method_5715() = shiftDown
    fun method_17682() = height
    fun method_37908() = level
    fun method_5854() = vehicle
    fun method_5642() = controllingPassenger
}

/** LivingEntity */
open class class_1309 : class_1297() {
    var field_6282 = false
    var field_6212 = 0f
    var field_6250 = 0f
    var field_6220 = 0f
    var field_6283 = 0f
}

/** Player */
open class class_1657 : class_1309() {
    open fun method_7340() = false
}

/** AbstractClientPlayer */
open class class_742 : class_1657()

/** LocalPlayer */
class class_746 : class_742() {
    override fun method_7340() = true
}

/** EntityType */
class class_1299<T>(val id: class_2960)

/** EntityRendererProvider, with its Context */
class class_5617 {
    class class_5618
}

/** ClientPacketListener */
class class_634

/** KeyMapping: the host sets whether it is held. */
class class_304 {
    var pressed = false
    fun method_1434() = pressed
}

/** Options */
class class_315 {
    val field_1894 = class_304()
    val field_1867 = class_304()
}

/** Minecraft, the client. */
class class_310 private constructor() {
    val field_1690 = class_315()
    var field_1724: class_746? = null
    private val modelManager = class_1092()
    private val blockRenderer = class_776()

    fun method_1554() = modelManager
    fun method_1541() = blockRenderer

    /** Runs the task on the client thread, which is the caller's here. */
    fun execute(task: Runnable) = task.run()

    companion object {
        private val INSTANCE = class_310()
        @JvmStatic fun method_1551() = INSTANCE
    }
}

/** CustomPacketPayload */
interface class_8710 {
    fun method_56479(): class_9154<out class_8710>

    /** CustomPacketPayload.Type */
    class class_9154<T : class_8710>(val id: class_2960)
}

/** StreamCodec */
interface class_9139<B, V> {
    fun decode(buffer: B): V
    fun encode(buffer: B, value: V)

    /** apply */
    fun <O> method_56433(operation: class_9140<B, V, O>): class_9139<B, O> = operation.apply(this)

    /** StreamCodec.CodecOperation */
    fun interface class_9140<B, S, T> {
        fun apply(codec: class_9139<B, S>): class_9139<B, T>
    }

    companion object {
        fun <B, V> of(encode: (B, V) -> Unit, decode: (B) -> V): class_9139<B, V> = object : class_9139<B, V> {
            override fun decode(buffer: B) = decode(buffer)
            override fun encode(buffer: B, value: V) = encode(buffer, value)
        }

        /** composite: two fields, written and read in order. */
        @JvmStatic fun <B, C, T1, T2> method_56435(
            codec1: class_9139<B, T1>, getter1: (C) -> T1,
            codec2: class_9139<B, T2>, getter2: (C) -> T2,
            factory: (T1, T2) -> C,
        ): class_9139<B, C> = of(
            { buffer, value -> codec1.encode(buffer, getter1(value)); codec2.encode(buffer, getter2(value)) },
            { buffer -> factory(codec1.decode(buffer), codec2.decode(buffer)) },
        )
    }
}

/** ByteBufCodecs */
object class_9135 {
    private const val MAX_STRING_BYTES = 32767 * 3

    /** VAR_INT */
    val field_48550: class_9139<ByteBuf, Int> = class_9139.of({ buffer, value ->
        var rest = value
        while (rest and 0x7F.inv() != 0) {
            buffer.writeByte(rest and 0x7F or 0x80)
            rest = rest ushr 7
        }
        buffer.writeByte(rest)
    }) { buffer ->
        var value = 0
        var shift = 0
        do {
            check(shift < 35) { "VarInt too big" }
            val b = buffer.readByte().toInt()
            value = value or ((b and 0x7F) shl shift)
            shift += 7
        } while (b and 0x80 != 0)
        value
    }

    /** STRING_UTF8: a VarInt byte length, then the bytes. */
    val field_48554: class_9139<ByteBuf, String> = class_9139.of({ buffer, value ->
        val bytes = value.toByteArray(Charsets.UTF_8)
        // Only the byte length is bounded here, at 98301 bytes; the game's STRING_UTF8 also
        // refuses a string of more than 32767 characters, both on writing and on reading.
        check(bytes.size <= MAX_STRING_BYTES) { "String too long: ${bytes.size} bytes" }
        field_48550.encode(buffer, bytes.size)
        buffer.writeBytes(bytes)
    }) { buffer ->
        val length = field_48550.decode(buffer)
        check(length in 0..MAX_STRING_BYTES && length <= buffer.readableBytes()) { "Bad string length $length" }
        buffer.readCharSequence(length, Charsets.UTF_8).toString()
    }

    /** list(max): a VarInt count, then the elements; a count over max is refused. */
    fun <B : ByteBuf, V> method_58000(max: Int) = class_9139.class_9140<B, V, List<V>> { element ->
        class_9139.of({ buffer, list ->
            check(list.size <= max) { "${list.size} elements exceed the limit of $max" }
            field_48550.encode(buffer, list.size)
            list.forEach { element.encode(buffer, it) }
        }) { buffer ->
            val count = field_48550.decode(buffer)
            check(count in 0..max) { "$count elements exceed the limit of $max" }
            List(count) { element.decode(buffer) }
        }
    }
}

/** UUIDUtil */
object class_4844 {
    val field_48453: class_9139<ByteBuf, UUID> = class_9139.of({ buffer, value ->
        buffer.writeLong(value.mostSignificantBits)
        buffer.writeLong(value.leastSignificantBits)
    }) { UUID(it.readLong(), it.readLong()) }
}

/** FriendlyByteBuf, over a netty buffer. */
open class class_2540(val source: ByteBuf) {
    fun method_52964(value: Boolean) = apply { source.writeBoolean(value) }
    fun readBoolean() = source.readBoolean()
}

/** RegistryFriendlyByteBuf */
class class_9129(source: ByteBuf) : class_2540(source)

/** ResourceManager over the assets of the class path and of the optional pack folder. */
class class_3300(private val assetRoots: List<Path>) {

    /** listResources: files under assets/<namespace>/<directory> whose id passes the filter. */
    fun method_14488(directory: String, filter: (class_2960) -> Boolean): Map<class_2960, Path> {
        val found = LinkedHashMap<class_2960, Path>()
        for (root in assetRoots) {
            Files.list(root).use { namespaces ->
                for (namespace in namespaces.toList()) {
                    val base = namespace.resolve(directory)
                    if (!Files.isDirectory(base)) continue
                    Files.walk(base).use { files ->
                        files.filter(Files::isRegularFile).forEach { file ->
                            val id = class_2960.method_43902(
                                namespace.fileName.toString().trimEnd('/'),
                                "$directory/${base.relativize(file).toString().replace('\\', '/')}",
                            )
                            // The first root to give an id keeps it, and the pack folder is the
                            // last root, so class-path assets win over the pack; in the game a
                            // resource pack placed above the mod overrides its files.
                            if (id != null && filter(id)) found.putIfAbsent(id, file)
                        }
                    }
                }
            }
        }
        return found
    }

    /** The file of a resource, the first root that has it winning. */
    fun find(id: class_2960): Path? =
        assetRoots.map { it.resolve(id.namespace).resolve(id.path) }.firstOrNull(Files::isRegularFile)

    companion object {
        /** Every assets folder on the class path, then the pack folder's. */
        fun load(pack: Path?): class_3300 {
            val roots = ClassLoader.getSystemClassLoader().getResources("assets").toList().map { url ->
                val uri = url.toURI()
                if (uri.scheme != "jar") Path.of(uri)
                else (try { FileSystems.getFileSystem(uri) } catch (e: FileSystemNotFoundException) {
                    FileSystems.newFileSystem(uri, emptyMap<String, Any>())
                }).provider().getPath(uri)
            }
            return class_3300(roots + listOfNotNull(pack?.resolve("assets")?.takeIf(Files::isDirectory)))
        }
    }
}

/** BakedModel: the model's JSON, read and kept. */
class class_1087(val id: class_2960, val json: JsonObject)

/** ModelManager: bakes what model loading adds; anything else gets the missing model. */
class class_1092 {
    private val missing = class_1087(class_2960("minecraft", "builtin/missing"), JsonObject())
    private val baked = LinkedHashMap<class_2960, class_1087>()

    val bakedIds: Set<class_2960> get() = baked.keys

    fun getModel(id: class_2960) = baked[id] ?: missing
    fun method_4744() = missing

    /** Bakes each id whose models/<path>.json exists and parses. */
    fun bake(ids: Collection<class_2960>, resources: class_3300) {
        baked.clear()
        for (id in ids) {
            val file = resources.find(class_2960(id.namespace, "models/${id.path}.json")) ?: continue
            baked[id] = class_1087(id, Files.newBufferedReader(file).use { JsonParser.parseReader(it).asJsonObject })
        }
    }
}

/** BlockState */
class class_2680

/** VertexConsumer */
interface class_4588

/** RenderType */
class class_1921(val texture: class_2960) {
    companion object {
        @JvmStatic fun method_23689(texture: class_2960) = class_1921(texture)
    }
}

/** InventoryMenu */
object class_1723 {
    val field_21668 = class_2960("minecraft", "textures/atlas/blocks.png")
}

/** OverlayTexture */
object class_4608 {
    const val field_21444 = 10 shl 16
}

/** MultiBufferSource */
fun interface class_4597 {
    fun getBuffer(type: class_1921): class_4588
}

/** BlockRenderDispatcher */
class class_776 {
    private val modelRenderer = class_778()
    fun method_3350() = modelRenderer
}

/** ModelBlockRenderer: records each draw, the model and the pose it was drawn in. */
class class_778 {
    val draws = ArrayList<Pair<class_1087, Matrix4f>>()

    fun method_3367(
        pose: class_4587.class_4665, consumer: class_4588, state: class_2680?, model: class_1087,
        red: Float, green: Float, blue: Float, light: Int, overlay: Int,
    ) {
        // Only records the draw: the consumer, colour, light and overlay are ignored and nothing
        // is drawn, unlike the game, which emits the model's quads into the consumer.
        draws += model to Matrix4f(pose.method_23761())
    }
}

/** PoseStack on JOML matrices. */
class class_4587 {
    /** PoseStack.Pose */
    class class_4665(private val matrix: Matrix4f) {
        fun method_23761() = matrix
    }

    private val poses = ArrayDeque(listOf(class_4665(Matrix4f())))

    fun method_23760() = poses.last()
    fun method_22903() { poses.addLast(class_4665(Matrix4f(poses.last().method_23761()))) }
    fun method_22909() { poses.removeLast() }
    fun method_22907(rotation: Quaternionf) { poses.last().method_23761().rotate(rotation) }
    fun method_46416(x: Float, y: Float, z: Float) { poses.last().method_23761().translate(x, y, z) }
    fun method_49278(rotation: Quaternionf, x: Float, y: Float, z: Float) {
        poses.last().method_23761().rotateAround(rotation, x, y, z)
    }
}

/** Axis */
fun interface class_7833 {
    fun rotation(radians: Float): Quaternionf
    fun rotationDegrees(degrees: Float) = rotation(Math.toRadians(degrees.toDouble()).toFloat())

    companion object {
        val field_40718 = class_7833 { Quaternionf().rotationZ(it) }
    }
}

/** ModelPart: moves a pose to its pivot and rotation; can be hidden. */
class class_630 {
    var field_3657 = 0f; var field_3656 = 0f; var field_3655 = 0f
    var field_3654 = 0f; var field_3675 = 0f; var field_3674 = 0f
    var field_3665 = true

    fun method_22703(poseStack: class_4587) {
        poseStack.method_46416(field_3657 / 16f, field_3656 / 16f, field_3655 / 16f)
        // Has no scale step, unlike the game's ModelPart, which also scales the pose by the part's
        // scale fields after rotating it.
        poseStack.method_22907(Quaternionf().rotationZYX(field_3674, field_3675, field_3654))
    }
}

/** PlayerModel: its head and body parts. */
class class_591<T> {
    val field_3398 = class_630()
    val field_3391 = class_630()
}

/** RenderLayerParent */
interface class_3883<T, M> {
    fun method_4038(): M
}

/** RenderLayer */
abstract class class_3887<T : class_1297, M>(private val parent: class_3883<T, M>) {
    fun method_17165(): M = parent.method_4038()

    abstract fun method_4199(
        poseStack: class_4587, buffers: class_4597, packedLight: Int, entity: T,
        limbSwing: Float, limbSwingAmount: Float, partialTick: Float, ageInTicks: Float, netHeadYaw: Float, headPitch: Float,
    )
}

/** LivingEntityRenderer: render pushes the pose, runs the layers, pops. */
open class class_922<T : class_1309, M>(private val model: M) : class_3883<T, M> {
    val layers = ArrayList<class_3887<T, M>>()

    override fun method_4038() = model

    fun method_4054(entity: T, yaw: Float, partialTick: Float, poseStack: class_4587, buffers: class_4597, light: Int) {
        poseStack.method_22903()
        for (layer in layers) {
            // Layers get zero limb swing, limb swing amount, head yaw and head pitch, and a pose
            // that was not turned, flipped or lifted, and no model is drawn; the game computes
            // these values from the entity and transforms the pose before its layers run.
            layer.method_4199(poseStack, buffers, light, entity, 0f, 0f, partialTick, entity.field_6012 + partialTick, 0f, 0f)
        }
        poseStack.method_22909()
    }
}

/** PlayerRenderer */
class class_1007(val slim: Boolean) : class_922<class_742, class_591<class_742>>(class_591())
