/*
 * Item renderer for the staff: it draws a static staff model, then draws an ingot model on top
 * that spins around its own center. Both models are looked up from the client's model manager by
 * id on every frame. They are rendered with ItemDisplayContext.NONE rather than the incoming
 * display context. Each draw's pose changes are pushed and popped so they do not carry over to the
 * next draw.
 */
package com.galtalin.vault.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ArctanianStaffRenderer extends BlockEntityWithoutLevelRenderer {
	public static final ResourceLocation STAFF_STATIC_MODEL =
			new ResourceLocation("arctanias_vault", "item/arctanian_staff_static");

	public static final ResourceLocation INGOT_SPIN_MODEL =
			new ResourceLocation("arctanias_vault", "item/arctanium_ingot_core_renderer");

	private static final float INGOT_CENTER_X = 0.5F;
	/**
	 * Positions are in block units; 1.40625 is 22.5/16, or 22.5 model pixels up.
	 */
	private static final float INGOT_CENTER_Y = 1.40625F;
	private static final float INGOT_CENTER_Z = 0.5F;

	public ArctanianStaffRenderer() {
		super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
	}

	@Override
	public void m_108829_(
			ItemStack stack,
			ItemDisplayContext displayContext,
			PoseStack poseStack,
			MultiBufferSource bufferSource,
			int packedLight,
			int packedOverlay
	) {
		Minecraft minecraft = Minecraft.m_91087_();
		ItemRenderer itemRenderer = minecraft.m_91291_();
		ModelManager modelManager = minecraft.m_91304_();

		BakedModel staffModel = modelManager.getModel(STAFF_STATIC_MODEL);
		renderModelWithoutExtraItemTransform(itemRenderer, stack, staffModel, poseStack, bufferSource, packedLight, packedOverlay);

		BakedModel ingotModel = modelManager.getModel(INGOT_SPIN_MODEL);
		float partialTick = minecraft.m_91296_();
		// Game time is taken modulo 20 to keep the float small. With a null level, the spin
		// depends on the partial tick alone.
		float gameTime = minecraft.f_91073_ == null ? 0.0F : (float) (minecraft.f_91073_.m_46467_() % 20L);
		// At 18 degrees per tick the ingot turns 360 degrees every 20 ticks. For example, game
		// time 125 with partial tick 0.5 gives (5 + 0.5) * 18 = 99 degrees.
		float spinDegrees = (gameTime + partialTick) * 18.0F;

		poseStack.m_85836_();
		// The pose is translated to the ingot center, rotated, then offset, so the rotation pivots
		// on that center.
		poseStack.m_252880_(INGOT_CENTER_X, INGOT_CENTER_Y, INGOT_CENTER_Z);
		poseStack.m_252781_(Axis.f_252436_.m_252977_(spinDegrees));
		// Offsets the item renderer's own -0.5 shift so the ingot spins around its center.
		poseStack.m_252880_(0.5F, 0.5F, 0.5F);
		renderCenteredModelAtCurrentPose(itemRenderer, stack, ingotModel, poseStack, bufferSource, packedLight, packedOverlay);
		poseStack.m_85849_();
	}

	private static void renderModelWithoutExtraItemTransform(
			ItemRenderer itemRenderer,
			ItemStack stack,
			BakedModel model,
			PoseStack poseStack,
			MultiBufferSource bufferSource,
			int packedLight,
			int packedOverlay
	) {
		poseStack.m_85836_();
		// Applies the same half-block offset used for the ingot, so the static staff is not
		// displaced by the renderer's shift.
		poseStack.m_252880_(0.5F, 0.5F, 0.5F);
		itemRenderer.m_115143_(
				stack,
				ItemDisplayContext.NONE,
				false,
				poseStack,
				bufferSource,
				packedLight,
				packedOverlay,
				model
		);
		poseStack.m_85849_();
	}

	private static void renderCenteredModelAtCurrentPose(
			ItemRenderer itemRenderer,
			ItemStack stack,
			BakedModel model,
			PoseStack poseStack,
			MultiBufferSource bufferSource,
			int packedLight,
			int packedOverlay
	) {
		itemRenderer.m_115143_(
				stack,
				ItemDisplayContext.NONE,
				false,
				poseStack,
				bufferSource,
				packedLight,
				packedOverlay,
				model
		);
	}
}
