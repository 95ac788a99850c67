// Stand-in for the host class net.minecraft.client.model.HumanoidModel: a two-armed, two-legged model (head, hat, body, arms, legs) and its pose.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/**
 * A humanoid model built from seven named child parts of a root part, which it poses, copies and
 * renders as one.
 */
public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    // head
    public final ModelPart f_102808_;
    public final ModelPart hat;
    // body
    public final ModelPart f_102810_;
    // rightArm
    public final ModelPart f_102811_;
    // leftArm
    public final ModelPart f_102812_;
    // rightLeg
    public final ModelPart f_102813_;
    // leftLeg
    public final ModelPart f_102814_;

    public HumanoidModel(ModelPart root) {
        this.f_102808_ = root.getChild("head");
        this.hat = root.getChild("hat");
        this.f_102810_ = root.getChild("body");
        this.f_102811_ = root.getChild("right_arm");
        this.f_102812_ = root.getChild("left_arm");
        this.f_102813_ = root.getChild("right_leg");
        this.f_102814_ = root.getChild("left_leg");
    }

    protected List<ModelPart> parts() {
        return List.of(f_102808_, hat, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_);
    }

    // setupAnim: head follows the look; arms and legs swing with the walk
    public void m_102861_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Only the head look and the walking swing are set; Minecraft's model also poses for
        // crouching, riding, swinging an attack and held items.
        f_102808_.f_104204_ = netHeadYaw * ((float) Math.PI / 180.0F);
        f_102808_.f_104203_ = headPitch * ((float) Math.PI / 180.0F);
        hat.copyFrom(f_102808_);
        float swing = (float) Math.cos(limbSwing * 0.6662F);
        f_102811_.m_171327_((float) Math.cos(limbSwing * 0.6662F + (float) Math.PI) * limbSwingAmount, 0.0F, 0.0F);
        f_102812_.m_171327_(swing * limbSwingAmount, 0.0F, 0.0F);
        f_102813_.m_171327_(swing * 1.4F * limbSwingAmount, 0.0F, 0.0F);
        f_102814_.m_171327_((float) Math.cos(limbSwing * 0.6662F + (float) Math.PI) * 1.4F * limbSwingAmount, 0.0F, 0.0F);
    }

    // copyPropertiesTo: gives another humanoid model this one's pose
    public void m_102872_(HumanoidModel<?> other) {
        // Copies only attackTime and the part poses; Minecraft's model also copies its crouching,
        // riding and arm-pose flags.
        other.f_102608_ = this.f_102608_;
        other.f_102808_.copyFrom(f_102808_);
        other.hat.copyFrom(hat);
        other.f_102810_.copyFrom(f_102810_);
        other.f_102811_.copyFrom(f_102811_);
        other.f_102812_.copyFrom(f_102812_);
        other.f_102813_.copyFrom(f_102813_);
        other.f_102814_.copyFrom(f_102814_);
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer consumer, int packedLight, int packedOverlay,
                        float red, float green, float blue, float alpha) {
        for (ModelPart part : parts()) part.render(pose, consumer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
