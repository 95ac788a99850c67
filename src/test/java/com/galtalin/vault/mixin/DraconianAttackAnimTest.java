package com.galtalin.vault.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtalin.vault.client.DraconianAttackAnimBridge;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

/**
 * DraconianAttackAnimBridge.getAttackTime, which DraconianHumanoidModelMixin asks with the humanoid model at the
 * end of its setupAnim: the model's own attack time (read by reflection), replaced by a 480 ms ramp when a swing
 * starts, and a 660 ms right-click slash taking precedence. The durations are waited out in real time.
 */
class DraconianAttackAnimTest {
    @Test
    void attackTimeFollowsTheSwingRampThenTheModelAndASlashWins() throws InterruptedException {
        HumanoidModel<LivingEntity> model = HumanoidArmorLayer.armorModel(0.0F);
        assertEquals(0.0F, DraconianAttackAnimBridge.getAttackTime(model));

        model.f_102608_ = 0.6F;
        // the first frame of a swing starts the ramp from 0 rather than jumping to the model's value
        assertTrue(DraconianAttackAnimBridge.getAttackTime(model) < 0.2F);
        Thread.sleep(520L);
        assertEquals(0.6F, DraconianAttackAnimBridge.getAttackTime(model));

        DraconianAttackAnimBridge.triggerRightClickSlash();
        Thread.sleep(100L);
        float slash = DraconianAttackAnimBridge.getAttackTime(model);
        assertTrue(slash > 0.1F && slash < 0.5F, Float.toString(slash));
    }
}
