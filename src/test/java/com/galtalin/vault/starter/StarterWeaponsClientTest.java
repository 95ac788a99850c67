package com.galtalin.vault.starter;

import static com.galtalin.vault.starter.StarterWeaponsTest.id;
import static com.galtalin.vault.starter.StarterWeaponsTest.item;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtalin.testkit.Host;
import com.galtalin.vault.starter.client.StarterWeaponHeldTransform;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Map;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.renderer.item.ItemPropertyFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;
import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The starter weapons on the client: the blink orb, the pulse arm, the corridor's in-block view and the item-model properties. */
class StarterWeaponsClientTest {
    private static final Minecraft MC = Minecraft.m_91087_();
    /** The server tests' x, further along z; the client's level is its own. */
    private static final double X = 61000.5;
    private static final double Z = 1000.5;

    /** The client joined as a new player at (X, 64, Z), looking along +z and holding the weapon. */
    private static LocalPlayer join(String weapon) {
        LocalPlayer local = Host.client(X, 64, Z);
        local.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item(weapon)));
        return local;
    }

    /** The batches drawn by one frame with the given texture. */
    private static List<MultiBufferSource.Batch> drawn(String texture) {
        int before = MC.m_91269_().m_110104_().drawn().size();
        List<MultiBufferSource.Batch> all = MC.renderFrame(0F, 0, 0).buffers().drawn();
        ResourceLocation wanted = id(texture);
        return all.subList(before, all.size()).stream().filter(b -> wanted.equals(b.type().texture())).toList();
    }

    @AfterEach
    void leave() {
        MC.f_91066_.setCameraType(CameraType.FIRST_PERSON);
        MC.leave();
    }

    /** Client: the orb is drawn where the blink would land, 7 ahead and 0.2 up; the marker toggle hides it. */
    @Test
    void riftOrbMarksBlinkTarget() {
        LocalPlayer local = join("riftspike");
        MC.tick();
        List<MultiBufferSource.Batch> orb = drawn("textures/particle/riftspike_target_orb.png");
        assertEquals(1, orb.size());
        List<BufferBuilder.Vertex> quad = orb.get(0).buffer().vertices();
        assertEquals(4, quad.size());
        double eye = local.m_20192_();
        assertEquals(0.0, quad.stream().mapToDouble(v -> v.x).average().orElseThrow(), 1e-4);
        assertEquals(0.2 - eye, quad.stream().mapToDouble(v -> v.y).average().orElseThrow(), 1e-4);
        assertEquals(7.0, quad.stream().mapToDouble(v -> v.z).average().orElseThrow(), 1e-4);

        local.m_21205_().m_41784_().m_128379_("RiftMarkerDisabled", true);
        MC.tick();
        assertTrue(drawn("textures/particle/riftspike_target_orb.png").isEmpty());
    }

    /** Client: while the pulse is active the arm is drawn again with the frame of the game time. */
    @Test
    void pulseArmDrawnWhileActive() {
        LocalPlayer local = join("pulse_knuckles");
        MC.f_91066_.setCameraType(CameraType.THIRD_PERSON_BACK);
        MC.f_91073_.setGameTime(4);
        assertTrue(drawn("textures/entity/pulse_arm_3.png").isEmpty());
        local.m_21205_().m_41784_().m_128379_("PulseActive", true);
        List<MultiBufferSource.Batch> arm = drawn("textures/entity/pulse_arm_3.png");
        assertEquals(1, arm.size());
        assertFalse(arm.get(0).buffer().vertices().isEmpty());
    }

    /** Client: inside a corridor block the view gets no in-block overlay; inside another block it does. */
    @Test
    void corridorHasNoInBlockOverlay() {
        LocalPlayer local = join("undermaw");
        BlockPos eye = BlockPos.m_274561_(X, 64 + local.m_20192_(), Z);
        MC.f_91073_.m_7731_(eye, ForgeRegistries.BLOCKS.getValue(id("phase_corridor")).m_49966_(), 3);
        assertTrue(MC.renderFrame(0F, 0, 0).gui().blits.isEmpty());
        MC.f_91073_.m_7731_(eye, Blocks.f_50075_.m_49966_(), 3);
        assertEquals(new ResourceLocation("minecraft", "textures/block/iron_block.png"),
                MC.renderFrame(0F, 0, 0).gui().blits.get(0).texture());
    }

    /** The three model properties, the spin driven by the preview the client sets while a real exit is ahead. */
    @Test
    void itemPropertiesFollowStackState() {
        LocalPlayer local = join("undermaw");
        ClientLevel level = MC.f_91073_;
        ItemStack undermaw = local.m_21205_();
        ItemPropertyFunction spin = ItemProperties.getProperty(item("undermaw"), id("undermaw_spin"));
        List<BlockPos> wall = StarterWeaponsTest.wall(level, 1003);
        MC.tick();
        assertTrue(undermaw.m_41783_().m_128471_("UndermawPreview"));
        assertEquals(1 + level.m_46467_() % 8, spin.call(undermaw, level, local, 0));
        for (BlockPos pos : wall) level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        MC.tick();
        assertEquals(0.0F, spin.call(undermaw, level, local, 0));

        long now = level.m_46467_();
        ItemStack riftspike = new ItemStack(item("riftspike"));
        riftspike.m_41784_().m_128356_("RiftspikeAnimToken", now - 2 + 1);
        assertEquals(2.0F, ItemProperties.getProperty(item("riftspike"), id("riftspike_retract")).call(riftspike, level, local, 0));
        ItemStack pulse = new ItemStack(item("pulse_knuckles"));
        CompoundTag tag = pulse.m_41784_();
        tag.m_128379_("PulseActive", true);
        tag.m_128356_("PulseStarted", now - 5);
        assertEquals(3.0F, ItemProperties.getProperty(item("pulse_knuckles"), id("pulse_frame")).call(pulse, level, local, 0));
    }

    /** The code the item-render and arm-pose mixins hand on to: a flying Skybreaker spins in the hand (not in the GUI) and raises its arm. */
    @Test
    void flyingSkybreakerSpinsAndRaisesArm() {
        LocalPlayer local = join("skybreaker");
        ItemStack stack = local.m_21205_();
        PoseStack idle = new PoseStack();
        StarterWeaponHeldTransform.apply(stack, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, false, idle);
        assertEquals(new Matrix4f(), idle.m_85850_().m_252922_());
        stack.m_41784_().m_128379_("SkybreakerFlying", true);
        PoseStack gui = new PoseStack();
        StarterWeaponHeldTransform.apply(stack, ItemDisplayContext.GUI, false, gui);
        assertEquals(new Matrix4f(), gui.m_85850_().m_252922_());
        PoseStack held = new PoseStack();
        StarterWeaponHeldTransform.apply(stack, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, false, held);
        assertNotEquals(new Matrix4f(), held.m_85850_().m_252922_());

        ModelPart right = new ModelPart(List.of(), Map.of());
        ModelPart left = new ModelPart(List.of(), Map.of());
        StarterWeaponHeldTransform.applySkybreakerArmPose(local, right, left);
        assertEquals(-3.02F, right.f_104203_);
        assertEquals(0.0F, left.f_104203_);
        local.m_21008_(InteractionHand.OFF_HAND, stack);
        local.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        StarterWeaponHeldTransform.applySkybreakerArmPose(local, right, left);
        assertEquals(-3.02F, left.f_104203_, "the off hand raises the other arm");
        assertEquals(-0.08F, left.f_104205_);
    }
}
