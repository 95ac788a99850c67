/*
 * Supplies replacement armor models for the head, chest, legs and feet slots, each built from
 * quads read from one text resource per piece and drawn under the humanoid part transforms. get
 * builds a piece's model on first request, caches it in a static field, passes it to the
 * fallback's m_102872_ and records the wearer. One shared model per slot therefore serves every
 * entity, and a render must follow the get that set its wearer. Rendering draws a base pass, then
 * either a black seal shell at alpha 0.94 or a tinted membrane shell chosen from the wearer's
 * state, each pushed slightly out along the quad normals.
 */
package com.galtalin.arctanianarmor;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

public final class ArctanianArmorClientArmor {
    /**
     * These indexes match the first number on each geometry line, and renderAllParts pairs each
     * index with one model part.
     */
    private static final int HEAD = 0;
    private static final int BODY = 1;
    private static final int RIGHT_ARM = 2;
    private static final int LEFT_ARM = 3;
    private static final int RIGHT_LEG = 4;
    private static final int LEFT_LEG = 5;

    /**
     * Null until the first get for the slot; once set, a model is never rebuilt, even when loading
     * gave no quads.
     */
    private static ArmorModel helmetModel;
    private static ArmorModel chestModel;
    private static ArmorModel leggingsModel;
    private static ArmorModel bootsModel;

    private ArctanianArmorClientArmor() {}

    /**
     * With no owner, sealEntity becomes null, so mode returns 0 and no membrane pass is drawn,
     * provided the suppression check passes.
     */
    public static HumanoidModel<?> get(EquipmentSlot slot, HumanoidModel<?> fallback) {
        return get(slot, fallback, null);
    }

    public static HumanoidModel<?> get(EquipmentSlot slot, HumanoidModel<?> fallback, LivingEntity owner) {
        // On first use the conditional both assigns the new model to the cache field and returns
        // it.
        ArmorModel model = switch (slot) {
            case HEAD -> helmetModel == null ? helmetModel = new ArmorModel(loadQuads("helmet")) : helmetModel;
            case CHEST -> chestModel == null ? chestModel = new ArmorModel(loadQuads("chest")) : chestModel;
            case LEGS -> leggingsModel == null ? leggingsModel = new ArmorModel(loadQuads("leggings")) : leggingsModel;
            case FEET -> bootsModel == null ? bootsModel = new ArmorModel(loadQuads("boots")) : bootsModel;
            default -> null;
        };
        // Slots other than the four armor slots give null here, so the caller's fallback comes
        // back unchanged.
        if (model == null) return fallback;
        // This runs on every call, not only the first, because the same instance is handed out for
        // every entity wearing that piece; sealEntity is overwritten the same way, so the last get
        // before a render decides which wearer's state is shown.
        model.copyFrom(fallback);
        model.sealEntity = owner;
        return model;
    }

    /**
     * Each non-empty line needs at least 24 numbers split on single spaces: the part index, the
     * normal x, y and z, then x, y, z, u, v for each of four vertices, with extra tokens ignored.
     * A doubled space yields an empty token that fails to parse. A missing resource, a short line
     * or a bad number returns an empty array, dropping quads already read, so the piece then draws
     * nothing instead of the fallback.
     */
    private static Quad[] loadQuads(String part) {
        String resourcePath = "/assets/arctanias_vault/armor_geometry/" + part + ".geom";
        List<Quad> quads = new ArrayList<>();
        try (InputStream input = ArctanianArmorClientArmor.class.getResourceAsStream(resourcePath)) {
            if (input == null) return new Quad[0];
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.isEmpty()) continue;
                    String[] p = line.split(" ");
                    int bodyPart = Integer.parseInt(p[0]);
                    float nx = Float.parseFloat(p[1]);
                    float ny = Float.parseFloat(p[2]);
                    float nz = Float.parseFloat(p[3]);
                    float[] data = new float[20];
                    for (int i = 0; i < data.length; i++) data[i] = Float.parseFloat(p[i + 4]);
                    quads.add(new Quad(bodyPart, nx, ny, nz, data));
                }
            }
        } catch (Exception ignored) {
            return new Quad[0];
        }
        return quads.toArray(new Quad[0]);
    }

    /**
     * These parts have no cubes; the quads are drawn in their place under each part's m_104299_
     * transform.
     */
    private static ModelPart emptyPart() { return new ModelPart(Collections.emptyList(), Collections.emptyMap()); }

    /**
     * HumanoidModel's constructor looks up these seven children by name, so each one must be
     * present even though none of them draws anything.
     */
    private static ModelPart createRoot() {
        Map<String, ModelPart> children = new HashMap<>();
        children.put("head", emptyPart());
        children.put("hat", emptyPart());
        children.put("body", emptyPart());
        children.put("right_arm", emptyPart());
        children.put("left_arm", emptyPart());
        children.put("right_leg", emptyPart());
        children.put("left_leg", emptyPart());
        return new ModelPart(Collections.emptyList(), children);
    }

    private static final class ArmorModel extends HumanoidModel<LivingEntity> {
        private final Quad[] quads;
        /**
         * Holds the wearer from the most recent get and is read only by m_7695_ for the seal and
         * membrane checks; it is null when get had no owner.
         */
        private Object sealEntity;

        private ArmorModel(Quad[] quads) {
            super(createRoot());
            this.quads = quads;
        }

        private void copyFrom(HumanoidModel<?> other) {
            other.m_102872_(this);
        }

        @Override
        public void m_7695_(PoseStack pose, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a) {
            // Base pass with the caller's color and no offset; when the seal is active, the seal
            // pass follows and no membrane pass is drawn.
            renderAllParts(pose, consumer, light, overlay, r, g, b, a, 0);
            if (EmergencySealRenderState.isActive(sealEntity)) {
                renderAllParts(pose, consumer, light, overlay, 0.0F, 0.0F, 0.0F, 0.94F, 2);
                return;
            }
            // Mode 1 tints blue at alpha 0.28, mode 2 red at 0.34 and mode 3 pale blue at 0.55; 0
            // or any other value draws no membrane.
            int membraneMode = LifeSupportMembraneRenderState.mode(sealEntity);
            if (membraneMode == 1) renderAllParts(pose, consumer, light, overlay, 0.08F, 0.45F, 1.0F, 0.28F, 1);
            else if (membraneMode == 2) renderAllParts(pose, consumer, light, overlay, 1.0F, 0.08F, 0.03F, 0.34F, 1);
            else if (membraneMode == 3) renderAllParts(pose, consumer, light, overlay, 0.55F, 0.90F, 1.0F, 0.55F, 1);
            if (EmergencySealRenderState.isActive(sealEntity)) renderAllParts(pose, consumer, light, overlay, 0.0F, 0.0F, 0.0F, 0.94F, 2);
        }

        /**
         * seal picks the Quad method for every quad: 0 uses render, 1 uses renderMembrane and 2
         * uses renderSeal, which ignores the r, g, b and a passed here.
         */
        private void renderAllParts(PoseStack pose, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a, int seal) {
            renderPart(pose, consumer, light, overlay, r, g, b, a, HEAD, this.f_102808_, seal);
            renderPart(pose, consumer, light, overlay, r, g, b, a, BODY, this.f_102810_, seal);
            renderPart(pose, consumer, light, overlay, r, g, b, a, RIGHT_ARM, this.f_102811_, seal);
            renderPart(pose, consumer, light, overlay, r, g, b, a, LEFT_ARM, this.f_102812_, seal);
            renderPart(pose, consumer, light, overlay, r, g, b, a, RIGHT_LEG, this.f_102813_, seal);
            renderPart(pose, consumer, light, overlay, r, g, b, a, LEFT_LEG, this.f_102814_, seal);
        }

        private void renderPart(PoseStack pose, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a, int partIndex, ModelPart part, int seal) {
            // A part whose f_104207_ is false draws none of its quads.
            if (!part.f_104207_) return;
            // The push and pop bracket this part's m_104299_ transform so it does not carry into
            // the next part.
            pose.m_85836_();
            part.m_104299_(pose);
            PoseStack.Pose entry = pose.m_85850_();
            // The whole array is scanned once for each of the six parts, keeping only matching
            // quads, so a quad whose index falls outside 0 to 5 is never drawn.
            for (Quad quad : quads) {
                if (quad.part != partIndex) continue;
                if (seal == 2) quad.renderSeal(entry, consumer, light, overlay);
                else if (seal == 1) quad.renderMembrane(entry, consumer, light, overlay, r, g, b, a);
                else quad.render(entry, consumer, light, overlay, r, g, b, a);
            }
            pose.m_85849_();
        }
    }

    private static final class Quad {
        private final int part;
        private final float nx;
        private final float ny;
        private final float nz;
        /**
         * Twenty floats, five per vertex in the order x, y, z, u, v; renderInternal divides the
         * positions by 16 before emitting them.
         */
        private final float[] data;

        private Quad(int part, float nx, float ny, float nz, float[] data) {
            this.part = part;
            this.nx = nx;
            this.ny = ny;
            this.nz = nz;
            this.data = data;
        }

        private void render(PoseStack.Pose entry, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a) {
            renderInternal(entry, consumer, light, overlay, r, g, b, a, 0.0F);
        }

        private void renderSeal(PoseStack.Pose entry, VertexConsumer consumer, int light, int overlay) {
            // The seal shell leaves out the quads isEyeSlit matches and draws the rest in black at
            // alpha 0.94 with offset 0.045.
            if (isEyeSlit()) return;
            renderInternal(entry, consumer, light, overlay, 0.0F, 0.0F, 0.0F, 0.94F, 0.045F);
        }

        private void renderMembrane(PoseStack.Pose entry, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a) {
            renderInternal(entry, consumer, light, overlay, r, g, b, a, 0.020F);
        }

        /**
         * Only head quads whose normal z is -0.85 or lower qualify, and their vertex bounds must
         * reach x at or below -1.8 and at or above 1.8, and y at or below -4.45 and at or above
         * -3.55. A quad spanning x from -2 to 2 and y from -4.5 to -3.5 matches; one spanning y
         * from -4.0 to -3.0 misses the low bound.
         */
        private boolean isEyeSlit() {
            if (part != HEAD || nz > -0.85F) return false;
            float minX = Float.MAX_VALUE;
            float maxX = -Float.MAX_VALUE;
            float minY = Float.MAX_VALUE;
            float maxY = -Float.MAX_VALUE;
            for (int i = 0; i < 4; i++) {
                int base = i * 5;
                float x = data[base];
                float y = data[base + 1];
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
            }
            return minX <= -1.80F && maxX >= 1.80F && minY <= -4.45F && maxY >= -3.55F;
        }

        /**
         * Each vertex moves by offset along the quad normal before the divide by 16, so offset
         * 0.045 with a normal z of -1 shifts z by -0.045, about -0.0028 after scaling, while
         * offset 0 leaves the base surface in place; all four vertices share the stored normal,
         * and the stored u and v go in unchanged.
         */
        private void renderInternal(PoseStack.Pose entry, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a, float offset) {
            for (int i = 0; i < 4; i++) {
                int base = i * 5;
                float x = (data[base] + nx * offset) / 16.0F;
                float y = (data[base + 1] + ny * offset) / 16.0F;
                float z = (data[base + 2] + nz * offset) / 16.0F;
                consumer.m_252986_(entry.m_252922_(), x, y, z)
                        .m_85950_(r, g, b, a)
                        .m_7421_(data[base + 3], data[base + 4])
                        .m_86008_(overlay)
                        .m_85969_(light)
                        .m_252939_(entry.m_252943_(), nx, ny, nz)
                        .m_5752_();
            }
        }
    }

    private static final class EmergencySealRenderState {
        private static final Map<Object, Long> ACTIVE_UNTIL_MS = Collections.synchronizedMap(new WeakHashMap<>());
        private static final Map<Object, Boolean> LOCKED_UNTIL_ABSORPTION_DROPS = Collections.synchronizedMap(new WeakHashMap<>());
        /**
         * Forwards to ArctanianEmergencySealVisualState; m_7695_ passes the stored wearer, which
         * may be null.
         */
        private static boolean isActive(Object entity) { return ArctanianEmergencySealVisualState.isActive(entity); }

    }

    public static final class LifeSupportMembraneRenderState {
        private LifeSupportMembraneRenderState() {}

        /**
         * Forwards directly to FreezeSupportHooks.refreshFreezeVisual.
         */
        public static void markFreezeVisualActive(Object entity) { FreezeSupportHooks.refreshFreezeVisual(entity); }

        /**
         * The order of checks decides which mode wins: fire or lava beats water or bubble, which
         * beats the thermal check, so a burning entity in water gets 2. A Throwable from the hooks
         * inside the try gives 0, but the suppression check runs outside it, so a failure there
         * propagates.
         */
        public static int mode(Object entity) {
            if (ArctanianEmergencySealVisualState.suppressOtherArmorOverlays(entity)) return 0;
            if (entity == null) return 0;
            try {
                if (CoreVfxHooks.isOnFire(entity) || CoreVfxHooks.isInLava(entity)) return 2;
                if (CoreVfxHooks.isInWaterOrBubble(entity)) return 1;
                if (FreezeSupportHooks.isThermalVisualActive(entity)) return 3;
            } catch (Throwable ignored) {}
            return 0;
        }
    }
}
