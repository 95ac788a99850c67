// Stand-in for the host class net.minecraft.client.model.EntityModel: a model of an entity that draws itself into a vertex sink.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> {
    // attackTime
    public float f_102608_;

    // renderToBuffer
    public abstract void m_7695_(PoseStack pose, VertexConsumer consumer, int packedLight, int packedOverlay,
                                 float red, float green, float blue, float alpha);
}
