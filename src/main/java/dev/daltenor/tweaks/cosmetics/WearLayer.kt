package dev.daltenor.tweaks.cosmetics

import net.minecraft.class_1723
import net.minecraft.class_1921
import net.minecraft.class_310
import net.minecraft.class_3883
import net.minecraft.class_3887
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_4608
import net.minecraft.class_591
import net.minecraft.class_630
import net.minecraft.class_742
import net.minecraft.class_7833
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/** Draws each worn cosmetic on top of the body it belongs to. */
class WearLayer(
    parent: class_3883<class_742, class_591<class_742>>,
) : class_3887<class_742, class_591<class_742>>(parent) {

    /**
     * Runs once per player per frame, so a missing model or unknown bone costs one map lookup and
     * no repeated logging.
     */
    override fun method_4199(
        poseStack: class_4587,
        buffers: class_4597,
        packedLight: Int,
        player: class_742,
        limbSwing: Float,
        limbSwingAmount: Float,
        partialTick: Float,
        ageInTicks: Float,
        netHeadYaw: Float,
        headPitch: Float,
    ) {
        // Nothing is drawn on invisible players.
        if (player.method_5767()) return
        val uuid = player.method_5667()
        // A player with no wear entry draws nothing.
        val parts = ClientState.wear(uuid) ?: return

        for (part in parts) {
            val bone = when (part.bone) {
                "head" -> method_17165().field_3398
                "body" -> method_17165().field_3391
                else -> {
                    // A name this client does not know is a model going unrendered with no
                    // other symptom to follow, so warn once per name rather than never.
                    if (reportedBones.add(part.bone)) {
                        // reportedBones is a plain HashSet, so this relies on rendering happening
                        // on one thread.
                        LOGGER.warn("Cosmetics: unknown bone '{}' for model {}, not drawing it", part.bone, part.model)
                    }
                    continue
                }
            }
            draw(part.model, bone, poseStack, buffers, packedLight)
        }
    }

    /**
     * Each call pushes and pops its own pose, so one cosmetic's transforms never leak into the
     * next.
     */
    private fun draw(id: String, bone: class_630, poseStack: class_4587, buffers: class_4597, packedLight: Int) {
        // A hidden bone hides its cosmetics too.
        if (!bone.field_3665) return
        val model = CosmeticModels.get(id) ?: return

        poseStack.method_22903()
        // Applies the bone's pivot and rotation, so the cosmetic follows the head or body as it
        // moves.
        bone.method_22703(poseStack)
        // Turn the model half a turn about Z in the bone's space.
        poseStack.method_22907(class_7833.field_40718.rotationDegrees(180f))
        // Recentre the block-space model on the bone.
        poseStack.method_46416(-0.5f, 0f, -0.5f)
        // Drawn at full white tint with no overlay, using the block atlas render type the baked
        // model expects.
        class_310.method_1551().method_1541().method_3350().method_3367(
            poseStack.method_23760(),
            buffers.getBuffer(RENDER_TYPE),
            null,
            model,
            1f,
            1f,
            1f,
            packedLight,
            class_4608.field_21444,
        )
        // Must pair with the push above, or every later layer is drawn in this bone's space.
        poseStack.method_22909()
    }

    private companion object {
        val RENDER_TYPE: class_1921 = class_1921.method_23689(class_1723.field_21668)
        val LOGGER: Logger = LoggerFactory.getLogger("Cobblemon Origins Tweaks")

        /** Unknown bones already reported, so one misnamed cosmetic does not fill the log. */
        val reportedBones = HashSet<String>()
    }
}
