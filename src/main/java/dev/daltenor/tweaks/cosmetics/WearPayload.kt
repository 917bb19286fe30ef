package dev.daltenor.tweaks.cosmetics

import io.netty.buffer.ByteBuf
import java.util.UUID
import net.minecraft.class_2960
import net.minecraft.class_4844
import net.minecraft.class_8710
import net.minecraft.class_9135
import net.minecraft.class_9139

/**
 * Names a player and the models to show on them.
 *
 * [parts] is a list of (model id, bone name to attach to). A model may have several top-level
 * bones, so each part carries its own.
 */
data class WearPayload(
    val player: UUID,
    val parts: List<Part>,
) : class_8710 {

    data class Part(val model: String, val bone: String) {
        companion object {
            /**
             * Model id is encoded before bone name; the constructor receives them in that same
             * order.
             */
            val CODEC: class_9139<ByteBuf, Part> = class_9139.method_56435(
                class_9135.field_48554, Part::model,
                class_9135.field_48554, Part::bone,
                ::Part,
            )
        }
    }

    /**
     * Returns the shared TYPE so every instance is identified by the same id.
     */
    override fun method_56479(): class_8710.class_9154<WearPayload> = TYPE

    companion object {
        val TYPE: class_8710.class_9154<WearPayload> =
            class_8710.class_9154(class_2960.method_60655("origins_cosmetics", "wear"))

        /**
         * Upper bound on the number of parts decoded from a single payload.
         */
        const val MAX_PARTS = 8

        /**
         * Entries are written and read in declaration order, player then parts, so both sides must
         * keep this order. The list codec rejects a payload claiming more than MAX_PARTS entries
         * rather than allocating for it.
         */
        val CODEC: class_9139<ByteBuf, WearPayload> = class_9139.method_56435(
            class_4844.field_48453, WearPayload::player,
            Part.CODEC.method_56433(class_9135.method_58000(MAX_PARTS)), WearPayload::parts,
            ::WearPayload,
        )
    }
}
