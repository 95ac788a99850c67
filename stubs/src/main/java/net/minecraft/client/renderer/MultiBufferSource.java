// Stand-in for the host class net.minecraft.client.renderer.MultiBufferSource: hands out one vertex sink per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    // getBuffer
    VertexConsumer m_6299_(RenderType type);

    /** Keeps a recording buffer per render type; ending a batch moves its vertices to the drawn list. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> building = new LinkedHashMap<>();
        private final List<Batch> drawn = new ArrayList<>();

        public BufferSource() {
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            BufferBuilder builder = building.computeIfAbsent(type, key -> new BufferBuilder());
            if (!builder.m_85732_()) builder.m_166779_(type.m_173186_(), type.format());
            return builder;
        }

        // endBatch: draws every open batch
        public void m_109911_() {
            for (RenderType type : new ArrayList<>(building.keySet())) m_109912_(type);
        }

        // endBatch(type)
        public void m_109912_(RenderType type) {
            BufferBuilder builder = building.get(type);
            if (builder != null && builder.m_85732_()) {
                drawn.add(new Batch(type, builder.m_231175_()));
            }
        }

        /** Batches drawn so far, oldest first. */
        public List<Batch> drawn() {
            return Collections.unmodifiableList(drawn);
        }
    }

    /** One drawn batch of a render type. */
    record Batch(RenderType type, BufferBuilder.RenderedBuffer buffer) {
    }
}
