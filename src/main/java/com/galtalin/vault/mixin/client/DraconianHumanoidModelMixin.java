/*
 * After HumanoidModel.m_102861_ returns, it re-angles both arms when either hand holds a
 * DraconianItem. The pose is scaled by the attack time read from DraconianAttackAnimBridge.
 */
package com.galtalin.vault.mixin.client;

import com.galtalin.arctanianarmor.DraconianItem;
import com.galtalin.vault.client.DraconianAttackAnimBridge;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Two-handed pose for Draconian weapons: the wielding arm and the support arm are angled toward the weapon.
 * The attack time from {@link DraconianAttackAnimBridge} adds a thrust bell-curve.
 */
@Mixin(HumanoidModel.class)
public abstract class DraconianHumanoidModelMixin<T extends LivingEntity> {

    @Shadow @Final public ModelPart f_102811_; // rightArm
    @Shadow @Final public ModelPart f_102812_; // leftArm

    @Inject(method = "m_102861_", at = @At("RETURN"))
    private void galtalin$draconianTwoHandPose(
            T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch, CallbackInfo ci) {
        // Returns early when m_21211_ gives null, before any pose is set.
        if (entity == null || entity.m_21211_() == null) {
            return;
        }
        ItemStack mainStack = entity.m_21205_();
        ItemStack offStack = entity.m_21206_();
        boolean mainDraconian = mainStack != null && !mainStack.m_41619_() && mainStack.m_41720_() instanceof DraconianItem;
        boolean offDraconian = offStack != null && !offStack.m_41619_() && offStack.m_41720_() instanceof DraconianItem;
        if (!mainDraconian && !offDraconian) {
            return;
        }
        // A Draconian main-hand item wields with m_5737_. Otherwise the off-hand item wields with
        // its m_20828_.
        HumanoidArm wield = mainDraconian ? entity.m_5737_() : entity.m_5737_().m_20828_();
        // Here "right" means the wielding arm and "left" the support arm, whichever model arm that
        // is. The side value mirrors the y and z values for a left-side wield.
        ModelPart right = (wield == HumanoidArm.RIGHT) ? this.f_102811_ : this.f_102812_;
        ModelPart left = (wield == HumanoidArm.RIGHT) ? this.f_102812_ : this.f_102811_;

        float side = wield == HumanoidArm.RIGHT ? 1.0F : -1.0F;

        float t = DraconianAttackAnimBridge.getAttackTime(this);
        // The thrust curve is sin(sqrt(t)*PI). At t = 0.25 it peaks at 1, at t = 1 it returns to
        // 0, and at t up to 0.001 it is forced to 0.
        float thrust = t > 0.001F ? (float) Math.sin(Math.sqrt(t) * Math.PI) : 0.0F;

        // At rest mainX is -1.2, and at peak thrust it is -1.2+1.55 = 0.35. mainY moves from
        // side*0.45 to side*0.29.
        float mainX = -1.2F + 1.55F * thrust;
        float mainY = side * (0.45F - 0.16F * thrust);
        float mainZ = side * (-0.1F + 0.05F * thrust);

        // The wielding arm keeps fixed y and z and shares mainX with the support arm. Only the
        // support arm uses the thrust-scaled y and z.
        right.m_171327_(mainX, side * -0.45F, side * 0.1F);
        left.m_171327_(mainX, mainY, mainZ);
    }
}
