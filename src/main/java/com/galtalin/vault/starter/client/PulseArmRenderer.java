/*
 * After each player render, it checks whether either hand holds Pulse Knuckles whose tag has
 * PulseActive set. If so, it draws that arm's model part again with a texture cycling through
 * three frames.
 */
package com.galtalin.vault.starter.client;

import com.galtalin.vault.starter.StarterWeaponRegistration;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "arctanias_vault", value = Dist.CLIENT)
public final class PulseArmRenderer {
    /**
     * The frame count is FRAMES.length, so adding a texture here lengthens the cycle
     * automatically.
     */
    private static final ResourceLocation[] FRAMES = {
            new ResourceLocation("arctanias_vault", "textures/entity/pulse_arm_1.png"),
            new ResourceLocation("arctanias_vault", "textures/entity/pulse_arm_2.png"),
            new ResourceLocation("arctanias_vault", "textures/entity/pulse_arm_3.png")
    };

    private PulseArmRenderer() { }

    @SubscribeEvent
    public static void render(RenderPlayerEvent.Post event) {
        Player player = event.getEntity();
        ItemStack main = player.m_21205_();
        ItemStack off = player.m_21206_();
        boolean active = isActivePulse(main) || isActivePulse(off);
        if (!active) return;
        // If both hands are active the main hand wins; the main-hand side comes from m_5737_ and
        // the off-hand side from its m_20828_ counterpart.
        HumanoidArm arm = isActivePulse(main) ? player.m_5737_() : player.m_5737_().m_20828_();
        PlayerModel<?> model = event.getRenderer().m_7200_();
        ModelPart part = arm == HumanoidArm.RIGHT ? model.f_103375_ : model.f_103374_;
        // Each frame lasts two game ticks: at game time 7, 7/2 = 3 and 3 % 3 gives frame 0.
        int frame = (int)((player.m_9236_().m_46467_() / 2L) % FRAMES.length);
        VertexConsumer consumer = event.getMultiBufferSource().m_6299_(RenderType.m_234338_(FRAMES[frame]));
        // Reuses the arm part's own geometry and current pose, with packed light value 0xF000F0
        // and overlay 0.
        part.m_104301_(event.getPoseStack(), consumer, 0xF000F0, 0);
    }

    private static boolean isActivePulse(ItemStack stack) {
        // Empty stacks are rejected first, so only a real Pulse Knuckles stack reaches the tag
        // read.
        return !stack.m_41619_() && stack.m_41720_() == StarterWeaponRegistration.PULSE_KNUCKLES
                && stack.m_41784_().m_128471_("PulseActive");
    }
}
