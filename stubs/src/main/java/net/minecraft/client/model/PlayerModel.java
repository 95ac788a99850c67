// Stand-in for the host class net.minecraft.client.model.PlayerModel: the humanoid model with the outer sleeve layers of a player.
package net.minecraft.client.model;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    // leftSleeve
    public final ModelPart f_103374_;
    // rightSleeve
    public final ModelPart f_103375_;

    /**
     * In this stub the slim flag is ignored and only the sleeves are read; the real model stores
     * slim and also reads its jacket, pants, ear and cloak parts.
     */
    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        this.f_103374_ = root.getChild("left_sleeve");
        this.f_103375_ = root.getChild("right_sleeve");
    }

    @Override
    protected List<ModelPart> parts() {
        List<ModelPart> parts = new ArrayList<>(super.parts());
        parts.add(f_103374_);
        parts.add(f_103375_);
        return parts;
    }

    @Override
    public void m_102861_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.m_102861_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        f_103374_.copyFrom(f_102812_);
        f_103375_.copyFrom(f_102811_);
    }
}
