/*
 * Draws a fabricator block entity each frame from item-model parts, picking each part by a custom
 * model data number and posing it by translation and rotation inside a block frame turned to the
 * block's facing. The main render method turns entity state into offsets and angles for each part.
 * That state includes progress, power, door, glass tint and shutdown. It then hands the hologram
 * to FabricatorHologramFix, draws the laser beams as colored quads through the shared tesselator,
 * and draws the roof and glass parts last. Hologram buffers are wrapped in reflective proxies that
 * swap in a translucent render type, found once by reflection, and overwrite every vertex color
 * with one tint.
 */
package com.galtalin.vault.fabricator;

import com.galtalin.vault.fabricator.client.FabricatorPreviewFit;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Locale;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class FabricatorRenderer implements BlockEntityRenderer<FabricatorBlockEntity> {
    /**
     * Packed light used for parts that should glow whatever the world light is: the overlays and
     * the second laser part when powered, and the control switch always.
     */
    private static final int FULL_BRIGHT = 0xF000F0;
    private final ItemRenderer itemRenderer;
    private final WeakHashMap<FabricatorBlockEntity, ButtonAnim> buttonAnims = new WeakHashMap<>();
    /**
     * Cached result of findHologramRenderType; it stays null when no matching render type was
     * found or the search failed.
     */
    private static volatile Object HOLOGRAM_RENDER_TYPE;
    /**
     * Set before the search runs, so the reflective search is attempted at most once even when it
     * fails; volatile so the unlocked fast path sees it.
     */
    private static volatile boolean HOLOGRAM_RENDER_TYPE_LOOKED_UP;

    public FabricatorRenderer(BlockEntityRendererProvider.Context context) {
        // One item renderer from the provider context is shared by every part this renderer draws.
        this.itemRenderer = context.m_234447_();
    }

    @Override
    public void m_6922_(
            FabricatorBlockEntity entity,
            float partialTick,
            PoseStack pose,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay
    ) {
        // Without a level there is nothing to draw, and the level is later passed on to the
        // preview renderer.
        if (entity.m_58904_() == null) {
            return;
        }

        // This m_85836_ is matched by the m_85849_ near the end, so the facing rotation covers
        // every part and beam below and does not reach the caller.
        pose.m_85836_();
        // Turns about the block's vertical center line: move to (0.5, 0, 0.5), rotate by
        // yaw(facing), move back; for EAST the turn is -π/2.
        pose.m_85837_(0.5D, 0.0D, 0.5D);
        Direction facing = entity.m_58900_().m_61143_(FabricatorBlock.FACING);
        pose.m_252781_(new Quaternionf().rotationY(yaw(facing)));
        pose.m_85837_(-0.5D, 0.0D, -0.5D);

        // Ticks divided by 20, so this is in seconds: progress 40 with
        // partialTick 0.5 gives 2.025.
        float animationSeconds = (entity.getProgress() + partialTick) / 20.0F;
        // Laser n owns parts 2n-1 and 2n, so parts 1 to 6 are the three lasers.
        for (int laser = 1; laser <= 3; laser++) {
            this.renderLaserPart(entity, laser, animationSeconds, pose, bufferSource, packedLight, packedOverlay);
        }

        ButtonAnim buttonAnim = this.buttonAnims.get(entity);
        if (buttonAnim == null) {
            buttonAnim = new ButtonAnim(entity.isStartActive());
            this.buttonAnims.put(entity, buttonAnim);
        } else if (buttonAnim.building != entity.isStartActive()) {
            buttonAnim.building = entity.isStartActive();
            buttonAnim.changed = System.nanoTime();
        }

        double buttonTime = buttonAnim.changed == 0L ? 10.0D : (System.nanoTime() - buttonAnim.changed) / 1_000_000_000.0D;
        float builderButtonOut = (float) Math.min(1.0D, buttonTime / (10.0D * 0.05D));
        float builderButtonInOut = buttonAnim.building ? builderButtonOut : 1.0F - builderButtonOut;
        float fuseButtonInOut = FabricatorButtonPulse.animation(entity);
        float powerButtonInOut = entity.getShutdownAnimation(partialTick);
        // A powered machine draws its buttons and panels at full brightness; an unpowered one
        // takes the world light.
        int overlaysLight = entity.isPowered() ? FULL_BRIGHT : packedLight;
        // Buttons move along z by their animation value times 0.2/16; a value of 1 pushes the part
        // 0.0125 blocks.
        this.renderPart(7, new double[] {0.0625D, 0.4375D, -0.125D}, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.2F * fuseButtonInOut / 16.0F, pose, bufferSource, overlaysLight, packedOverlay);
        this.renderPart(8, new double[] {0.0625D, 0.375D, -0.125D}, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.2F * powerButtonInOut / 16.0F, pose, bufferSource, overlaysLight, packedOverlay);
        this.renderPart(9, new double[] {0.0625D, -0.125D, 0.10625D}, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, pose, bufferSource, overlaysLight, packedOverlay);
        this.renderPart(10, new double[] {0.4375D, 0.425D, 0.025D}, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, pose, bufferSource, overlaysLight, packedOverlay);

        float doorAnimationInOut = FabricatorControlPulse.doorAnimation(entity);
        this.renderPart(17, new double[] {0.03125D, 0.44375D, -0.0375D}, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.2F * doorAnimationInOut / 16.0F, pose, bufferSource, overlaysLight, packedOverlay);
        // Part 18 takes world light, unlike the overlays around it.
        this.renderPart(18, new double[] {0.775D, 0.43125D, 0.0D}, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, pose, bufferSource, packedLight, packedOverlay);
        float controlSwitchInOut = FabricatorControlPulse.switchAnimation(entity);
        // The switch slides along x instead, the opposite way: a value of 1 gives -1/16 = -0.0625
        // blocks, always fully lit.
        this.renderPart(19, new double[] {0.76875D, 0.475D, -0.03125D}, 0.0F, 0.0F, 0.0F, -1.0F * controlSwitchInOut / 16.0F, 0.0F, 0.0F, pose, bufferSource, FULL_BRIGHT, packedOverlay);

        this.renderHologram(entity, partialTick, pose, bufferSource, packedLight, packedOverlay);
        // Same laser check that lets renderLaserPart rotate the arms, so beams show only while the
        // arms move.
        if (FabricatorStartDelay.isLaserActive(entity)) {
            this.renderFabricationBeams(entity, partialTick, pose);
        }

        // The door animation value drives the two roof flaps and their glass copies.
        float origamiSpeed = entity.getDoorAnimation(partialTick);
        // When the source is a MultiBufferSource.BufferSource, m_109911_ is called on it here,
        // before the roof and glass parts, and again after the pose is restored.
        if (bufferSource instanceof MultiBufferSource.BufferSource bs) {
            bs.m_109911_();
        }
        this.renderPart(11, new double[] {0.8125D, 0.625D, 0.0D}, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, pose, bufferSource, packedLight, packedOverlay);
        // The flaps hinge opposite ways about Y: at origamiSpeed 1 part 12 turns -90° and part 13
        // turns 85°; at 0 neither turns.
        this.renderPart(12, new double[] {0.95D, 1.3125D, 1.0D / 32.0D}, 0.0F, (float) (-90.0F * origamiSpeed), 0.0F, 0.0F, 0.0F, 0.0F, pose, bufferSource, packedLight, packedOverlay);
        this.renderPart(13, new double[] {0.0625D, 1.3125D, 1.0D / 32.0D}, 0.0F, (float) (85.0F * origamiSpeed), 0.0F, 0.0F, 0.0F, 0.0F, pose, bufferSource, packedLight, packedOverlay);
        // Glass parts 14 to 16 are skipped at zero tint and reuse the offsets and angles of 11 to
        // 13 so they sit over them; renderPart wraps them once more at 1.0, so each goes through
        // two FabricatorGlassFix wrappers.
        if (entity.getGlassTintAnimation(partialTick) > 0.0F) {
            this.renderPart(14, new double[] {0.8125D, 0.625D, 0.0D}, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, pose, (MultiBufferSource) FabricatorGlassFix.wrap(bufferSource, entity.getGlassTintAnimation(partialTick)), packedLight, packedOverlay);
            this.renderPart(15, new double[] {0.95D, 1.3125D, 1.0D / 32.0D}, 0.0F, (float) (-90.0F * origamiSpeed), 0.0F, 0.0F, 0.0F, 0.0F, pose, (MultiBufferSource) FabricatorGlassFix.wrap(bufferSource, entity.getGlassTintAnimation(partialTick)), packedLight, packedOverlay);
            this.renderPart(16, new double[] {0.0625D, 1.3125D, 1.0D / 32.0D}, 0.0F, (float) (85.0F * origamiSpeed), 0.0F, 0.0F, 0.0F, 0.0F, pose, (MultiBufferSource) FabricatorGlassFix.wrap(bufferSource, entity.getGlassTintAnimation(partialTick)), packedLight, packedOverlay);
        }
        // The pose is restored before the final m_109911_ call.
        pose.m_85849_();
        if (bufferSource instanceof MultiBufferSource.BufferSource bs) {
            bs.m_109911_();
        }
    }

    /**
     * Each laser is a pair of parts at one fixed base point: the first takes world light, the
     * second is fully lit when powered. Both share the same rotation, so they move as one arm.
     */
    private void renderLaserPart(
            FabricatorBlockEntity entity,
            int laser,
            float animationSeconds,
            PoseStack pose,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay
    ) {
        // Positions are in pixels over 16. Laser 1 sits at z 2.5/16, lasers 2 and 3 share z 8.5/16
        // and differ only in x; any laser number other than 1 or 2 gets the third position.
        double[] base = laser == 1
                ? new double[] {6.6D / 16.0D, 28.8D / 16.0D, 2.5D / 16.0D}
                : laser == 2
                ? new double[] {3.6D / 16.0D, 28.8D / 16.0D, 8.5D / 16.0D}
                : new double[] {9.6D / 16.0D, 28.8D / 16.0D, 8.5D / 16.0D};

        // While the laser is inactive the rotation is zero, so the arms rest untilted.
        float[] rotation = FabricatorStartDelay.isLaserActive(entity)
                ? FabricatorBlockEntity.laserRotation(laser, animationSeconds)
                : new float[] {0.0F, 0.0F};
        // Laser 1 gives parts 1 and 2, laser 3 gives parts 5 and 6; rotation[0] is used as pitch
        // and rotation[1] as roll.
        int part = (laser - 1) * 2 + 1;
        this.renderPart(part, base, rotation[0], 0.0F, rotation[1], 0.0F, 0.0F, 0.0F, pose, bufferSource, packedLight, packedOverlay);
        this.renderPart(part + 1, base, rotation[0], 0.0F, rotation[1], 0.0F, 0.0F, 0.0F, pose, bufferSource, entity.isPowered() ? FULL_BRIGHT : packedLight, packedOverlay);
    }

    /**
     * Draws one part as a fresh stack of the render-part item tagged CustomModelData = model, so
     * the item's model overrides choose the shape. The part is moved to base plus (dx, dy, dz),
     * then turned in degrees about X, then Y, then Z; any zero angle is skipped. That order
     * matters when more than one angle is set.
     */
    private void renderPart(
            int model,
            double[] base,
            float pitch,
            float yaw,
            float roll,
            float dx,
            float dy,
            float dz,
            PoseStack pose,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay
    ) {
        // Roof and glass parts 11 to 16 always go through FabricatorGlassFix with a value of 1.0.
        if (model >= 11 && model <= 16) {
            bufferSource = (MultiBufferSource) FabricatorGlassFix.wrap(bufferSource, 1.0F);
        }
        // A new stack is made for each part on each frame, so the tag set below never touches a
        // shared stack.
        ItemStack stack = new ItemStack((ItemLike) FabricatorBootstrap.FABRICATOR_RENDER_PART.get());
        stack.m_41784_().m_128405_("CustomModelData", model);
        pose.m_85836_();
        pose.m_85837_(base[0] + dx, base[1] + dy, base[2] + dz);
        if (pitch != 0.0F) {
            pose.m_252781_(new Quaternionf().rotationX((float) Math.toRadians(pitch)));
        }
        if (yaw != 0.0F) {
            pose.m_252781_(new Quaternionf().rotationY((float) Math.toRadians(yaw)));
        }
        if (roll != 0.0F) {
            pose.m_252781_(new Quaternionf().rotationZ((float) Math.toRadians(roll)));
        }
        // Drawn in the FIXED display context with a null level and seed 0, inside the part's own
        // pose entry so its transforms end at m_85849_.
        this.itemRenderer.m_269128_(
                stack,
                ItemDisplayContext.FIXED,
                packedLight,
                packedOverlay,
                pose,
                bufferSource,
                null,
                0
        );
        pose.m_85849_();
    }

    /**
     * Hands all hologram drawing to FabricatorHologramFix, passing this renderer along.
     */
    private void renderHologram(
            FabricatorBlockEntity entity,
            float partialTick,
            PoseStack pose,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay
    ) {
        FabricatorHologramFix.render(this, entity, partialTick, pose, bufferSource, packedLight, packedOverlay);
    }

    /**
     * Draws one tinted pass of a preview stack: the buffers are wrapped with the given color, and
     * the stack is drawn through FabricatorPreviewFit with FULL_BRIGHT and the block's light.
     */
    private void holoPass(
            ItemStack stack,
            PoseStack pose,
            MultiBufferSource bufferSource,
            FabricatorBlockEntity entity,
            int packedLight,
            float red,
            float green,
            float blue,
            float alpha
    ) {
        MultiBufferSource hologramBuffers = hologramBuffers(bufferSource, red, green, blue, alpha);
        FabricatorPreviewFit.render(
                this.itemRenderer,
                stack,
                ItemDisplayContext.FIXED,
                FULL_BRIGHT,
                packedLight,
                pose,
                hologramBuffers,
                entity.m_58904_(),
                0
        );
    }

    // Redirects single-argument buffer lookups to the hologram render type (when found) and tints the result.
    private static MultiBufferSource hologramBuffers(MultiBufferSource source, float red, float green, float blue, float alpha) {
        // Each channel is clamped to 0..1, scaled by 255 and truncated: 0.5 gives 127, 1.2 gives
        // 255, -0.3 gives 0.
        int r = (int) (clamp(red, 0.0D, 1.0D) * 255.0D);
        int g = (int) (clamp(green, 0.0D, 1.0D) * 255.0D);
        int b = (int) (clamp(blue, 0.0D, 1.0D) * 255.0D);
        int a = (int) (clamp(alpha, 0.0D, 1.0D) * 255.0D);
        // The proxy implements only MultiBufferSource and forwards every call to the wrapped
        // source.
        return (MultiBufferSource) Proxy.newProxyInstance(
                MultiBufferSource.class.getClassLoader(),
                new Class<?>[] {MultiBufferSource.class},
                (proxy, method, args) -> {
                    try {
                        // The arguments are cloned so that swapping the render type never changes
                        // the caller's array.
                        Object[] callArgs = args == null ? null : args.clone();
                        // Only one-argument calls that return a VertexConsumer are treated as
                        // buffer lookups; when no hologram type was found, the caller's render
                        // type is kept but the consumer is still tinted.
                        if (callArgs != null
                                && callArgs.length == 1
                                && method.getReturnType().getName().equals("com.mojang.blaze3d.vertex.VertexConsumer")) {
                            Object holoType = findHologramRenderType();
                            if (holoType != null) {
                                callArgs[0] = holoType;
                            }
                            return tintVertexConsumer(method.invoke(source, callArgs), r, g, b, a);
                        }
                        return method.invoke(source, callArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }
        );
    }

    // Wraps a vertex consumer so that every color passed to it is replaced by the given tint.
    private static Object tintVertexConsumer(Object consumer, int r, int g, int b, int a) throws Exception {
        // A null consumer stays null instead of being wrapped.
        if (consumer == null) {
            return null;
        }
        // VertexConsumer is loaded through the consumer's own class loader without initialization,
        // so the proxy implements the same interface the consumer does.
        Class<?> vertexConsumerClass = Class.forName("com.mojang.blaze3d.vertex.VertexConsumer", false, consumer.getClass().getClassLoader());
        return Proxy.newProxyInstance(
                vertexConsumerClass.getClassLoader(),
                new Class<?>[] {vertexConsumerClass},
                (proxy, method, args) -> {
                    Object[] callArgs = args == null ? null : args.clone();
                    String name = method.getName();
                    // Calls are matched by name and argument count; only color arguments are
                    // overwritten, with 0..255 ints for int forms and value/255 floats for float
                    // forms. Every other call passes through unchanged.
                    if (callArgs != null) {
                        if (name.equals("m_6122_") && callArgs.length == 4) {
                            callArgs[0] = r;
                            callArgs[1] = g;
                            callArgs[2] = b;
                            callArgs[3] = a;
                        } else if (name.equals("m_85950_") && callArgs.length == 4) {
                            callArgs[0] = r / 255.0F;
                            callArgs[1] = g / 255.0F;
                            callArgs[2] = b / 255.0F;
                            callArgs[3] = a / 255.0F;
                        } else if (name.equals("m_193479_") && callArgs.length == 1) {
                            // The single int is packed as ARGB: r=255, g=128, b=0, a=255 gives
                            // 0xFFFF8000.
                            callArgs[0] = (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
                        } else if (name.equals("m_7404_") && callArgs.length == 4) {
                            callArgs[0] = r;
                            callArgs[1] = g;
                            callArgs[2] = b;
                            callArgs[3] = a;
                        } else if (name.equals("m_5954_") && callArgs.length == 14) {
                            callArgs[3] = r / 255.0F;
                            callArgs[4] = g / 255.0F;
                            callArgs[5] = b / 255.0F;
                            callArgs[6] = a / 255.0F;
                        } else if (name.equals("m_85987_") && callArgs.length == 7) {
                            callArgs[2] = r / 255.0F;
                            callArgs[3] = g / 255.0F;
                            callArgs[4] = b / 255.0F;
                            callArgs[5] = FULL_BRIGHT;
                        } else if (name.equals("m_85995_") && callArgs.length == 9) {
                            callArgs[3] = r / 255.0F;
                            callArgs[4] = g / 255.0F;
                            callArgs[5] = b / 255.0F;
                            callArgs[8] = false;
                        }
                    }
                    try {
                        Object result;
                        // Default interface methods run on the proxy itself, so their inner calls
                        // come back through this handler and are tinted too; null arguments become
                        // an empty array for invokeDefault.
                        if (method.isDefault()) {
                            result = InvocationHandler.invokeDefault(proxy, method, callArgs == null ? new Object[0] : callArgs);
                        } else {
                            result = method.invoke(consumer, callArgs);
                        }
                        // When a chained call returns the wrapped consumer, the proxy is returned
                        // instead, so later calls in the chain stay tinted.
                        if (result == consumer && method.getReturnType().getName().equals("com.mojang.blaze3d.vertex.VertexConsumer")) {
                            return proxy;
                        }
                        return result;
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }
        );
    }

    /**
     * The flag is read first without the lock, then checked again under the class lock, so only
     * one thread runs the search.
     */
    private static Object findHologramRenderType() {
        if (HOLOGRAM_RENDER_TYPE_LOOKED_UP) {
            return HOLOGRAM_RENDER_TYPE;
        }
        synchronized (FabricatorRenderer.class) {
            if (HOLOGRAM_RENDER_TYPE_LOOKED_UP) {
                return HOLOGRAM_RENDER_TYPE;
            }
            // The flag is set before searching, so a failed search caches null and is never
            // retried.
            HOLOGRAM_RENDER_TYPE_LOOKED_UP = true;
            try {
                Class<?> renderTypeClass = Class.forName("net.minecraft.client.renderer.RenderType");
                Class<?> resourceLocationClass = Class.forName("net.minecraft.resources.ResourceLocation");
                // The block atlas texture location is built reflectively with the two-string
                // constructor.
                Object texture = resourceLocationClass.getConstructor(String.class, String.class)
                        .newInstance("minecraft", "textures/atlas/blocks.png");
                Object fallback = null;
                // Scans public static methods of RenderType that return RenderType, calling those
                // that take (location) or (location, false); methods that throw or take other
                // parameters are skipped.
                for (Method method : renderTypeClass.getMethods()) {
                    if (!Modifier.isStatic(method.getModifiers()) || method.getReturnType() != renderTypeClass) {
                        continue;
                    }
                    Class<?>[] params = method.getParameterTypes();
                    Object candidate = null;
                    try {
                        if (params.length == 1 && params[0] == resourceLocationClass) {
                            candidate = method.invoke(null, texture);
                        } else if (params.length == 2 && params[0] == resourceLocationClass && params[1] == boolean.class) {
                            candidate = method.invoke(null, texture, false);
                        }
                    } catch (Throwable ignored) {
                        candidate = null;
                    }
                    if (candidate == null) {
                        continue;
                    }
                    // Candidates are told apart by their lowercased toString text. The first
                    // containing "entity_translucent_emissive" wins at once; otherwise the first
                    // containing "entity_translucent" is kept. getMethods has no fixed order, so
                    // which fallback is found first can vary.
                    String name = String.valueOf(candidate).toLowerCase(Locale.ROOT);
                    if (name.contains("entity_translucent_emissive")) {
                        HOLOGRAM_RENDER_TYPE = candidate;
                        return candidate;
                    }
                    if (fallback == null && name.contains("entity_translucent")) {
                        fallback = candidate;
                    }
                }
                HOLOGRAM_RENDER_TYPE = fallback;
            } catch (Throwable ignored) {
                HOLOGRAM_RENDER_TYPE = null;
            }
            return HOLOGRAM_RENDER_TYPE;
        }
    }

    /**
     * Beams are drawn straight through RenderSystem and the shared tesselator, not through the
     * buffer source; without a preview surface nothing is drawn.
     */
    private void renderFabricationBeams(
            FabricatorBlockEntity entity,
            float partialTick,
            PoseStack pose
    ) {
        if (!FabricatorPreviewFit.hasSurface()) {
            return;
        }
        // The build reveal runs over 120 ticks and is clamped to 0..1: progress 60 with
        // partialTick 0 gives 0.5.
        double reveal = Math.max(0.0D, Math.min(1.0D, (entity.getProgress() + partialTick) / 120.0D));
        // The matrix is taken from the current pose, so the beams share the facing rotation.
        Matrix4f matrix = pose.m_85850_().m_252922_();
        // Blending is turned on, culling off so quads show from both sides, and depth writes off
        // so crossing translucent beams do not hide each other.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::m_172811_);

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        // One QUADS batch holds the beams of all three lasers; each vertex carries a position and
        // a color.
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        float animationSeconds = (entity.getProgress() + partialTick) / 20.0F;
        for (int laser = 1; laser <= 3; laser++) {
            // Each beam runs from the laser tip to its build target, both found for the same
            // animation time.
            double[] local = FabricatorBlockEntity.laserTip(laser, animationSeconds);
            double[] target = FabricatorBeamTargetFix.laserBuildTarget(laser, animationSeconds, reveal, entity);
            Point from = new Point(local[0], local[1], local[2]);
            Point to = new Point(target[0], target[1], target[2]);
            // Three layered beams per laser: a wide faint outer glow 0.03 blocks across, a
            // brighter 0.01 layer and a near-white 0.004 core.
            beam(buffer, matrix, from, to, 0.030D, 28, 220, 255, 72);
            beam(buffer, matrix, from, to, 0.010D, 190, 255, 255, 235);
            beam(buffer, matrix, from, to, 0.004D, 245, 255, 255, 255);
        }
        tesselator.m_85914_();
        // These calls undo the state set before the batch, in reverse order.
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    /**
     * Adds to the tip a fixed offset turned by pitch and then by yaw. The pair (leadZ,
     * sparkOffset) is turned by pitch, and its second result becomes z. The pair (upY, first
     * result) is then turned by yaw to give x and y. At pitch 0 and yaw 0 the offset is (0.090625,
     * -0.128125, 0.096875).
     */
    private static Point rotatedTip(double[] tip, float pitch, float yaw) {
        double upY = 0.090625D;
        double leadZ = -0.128125D;
        double sparkOffset = 1.55D / 16.0D;
        double pitchRad = Math.toRadians(pitch);
        double yawRad = Math.toRadians(yaw);
        double z1 = leadZ * Math.cos(pitchRad) - sparkOffset * Math.sin(pitchRad);
        double z = leadZ * Math.sin(pitchRad) + sparkOffset * Math.cos(pitchRad);
        double y3 = upY;
        double x = y3 * Math.cos(yawRad) - z1 * Math.sin(yawRad);
        double y = y3 * Math.sin(yawRad) + z1 * Math.cos(yawRad);
        return new Point(tip[0] + x, tip[1] + y, tip[2] + z);
    }

    // Draws a beam as two crossed quads perpendicular to its direction.
    private static void beam(
            BufferBuilder buffer,
            Matrix4f matrix,
            Point from,
            Point to,
            double width,
            int r,
            int g,
            int b,
            int a
    ) {
        // The direction and length of the beam.
        double dx = to.x - from.x;
        double dy = to.y - from.y;
        double dz = to.z - from.z;
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Near-zero beams are skipped, so the division by length below never divides by zero.
        if (length < 0.00001D) {
            return;
        }
        dx /= length;
        dy /= length;
        dz /= length;

        double px;
        double py;
        double pz;
        double plen;
        double ux = 0.0D;
        double uy = 1.0D;
        double uz = 0.0D;
        // The first side vector is direction × (0, 1, 0); a beam along +x gives (0, 0, 1).
        px = dy * uz - dz * uy;
        py = dz * ux - dx * uz;
        pz = dx * uy - dy * ux;
        plen = Math.sqrt(px * px + py * py + pz * pz);
        // For a vertical beam that cross product is zero, so (1, 0, 0) is used instead.
        if (plen < 0.00001D) {
            ux = 1.0D;
            uy = 0.0D;
            uz = 0.0D;
            px = dy * uz - dz * uy;
            py = dz * ux - dx * uz;
            pz = dx * uy - dy * ux;
            plen = Math.sqrt(px * px + py * py + pz * pz);
        }
        // Scaled to half the width, so the quad spans the full width across the beam.
        double ax = px / plen * width * 0.5D;
        double ay = py / plen * width * 0.5D;
        double az = pz / plen * width * 0.5D;
        // The second side vector, direction × first, is at right angles to both and makes the
        // cross shape; rescaling it only evens out rounding, since it already has about that
        // length.
        double bx = dy * az - dz * ay;
        double by = dz * ax - dx * az;
        double bz = dx * ay - dy * ax;
        double blen = Math.sqrt(bx * bx + by * by + bz * bz);
        if (blen > 0.000001D) {
            bx = bx / blen * width * 0.5D;
            by = by / blen * width * 0.5D;
            bz = bz / blen * width * 0.5D;
        }
        // Two crossed quads keep the beam visible from most viewing angles.
        quad(buffer, matrix, from, to, ax, ay, az, r, g, b, a);
        quad(buffer, matrix, from, to, bx, by, bz, r, g, b, a);
    }

    /**
     * Each quad joins the two beam ends, pushed out by plus and minus one side offset.
     */
    private static void quad(
            BufferBuilder buffer,
            Matrix4f matrix,
            Point from,
            Point to,
            double ox,
            double oy,
            double oz,
            int r,
            int g,
            int b,
            int a
    ) {
        // Corner order from+, from-, to-, to+ walks the rim in one loop, so the quad does not
        // twist.
        vertex(buffer, matrix, from.x + ox, from.y + oy, from.z + oz, r, g, b, a);
        vertex(buffer, matrix, from.x - ox, from.y - oy, from.z - oz, r, g, b, a);
        vertex(buffer, matrix, to.x - ox, to.y - oy, to.z - oz, r, g, b, a);
        vertex(buffer, matrix, to.x + ox, to.y + oy, to.z + oz, r, g, b, a);
    }

    /**
     * Transforms the point by the pose matrix and emits it with a 0..255 color.
     */
    private static void vertex(
            BufferBuilder buffer,
            Matrix4f matrix,
            double x,
            double y,
            double z,
            int r,
            int g,
            int b,
            int a
    ) {
        buffer.m_252986_(matrix, (float) x, (float) y, (float) z).m_6122_(r, g, b, a).m_5752_();
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Angles are in radians for rotationY: EAST gives -π/2, SOUTH π, WEST π/2, and NORTH or any
     * other direction gives 0.
     */
    private static float yaw(Direction direction) {
        if (direction == Direction.EAST) {
            return (float) (-Math.PI / 2.0D);
        }
        if (direction == Direction.SOUTH) {
            return (float) Math.PI;
        }
        if (direction == Direction.WEST) {
            return (float) (Math.PI / 2.0D);
        }
        return 0.0F;
    }

    private static final class ButtonAnim {
        boolean building;
        long changed;

        ButtonAnim(boolean building) {
            this.building = building;
            this.changed = 0L;
        }
    }

    /**
     * Plain mutable holder for a beam end point, in the block's rotated frame.
     */
    private static final class Point {
        double x;
        double y;
        double z;

        Point(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }
}
