/*
 * Draws the fabricator's floating recipe preview through reflection and gives the build lasers a
 * matching aim height. render() resolves the selected recipe's result and sets up a bobbing,
 * spinning pose. When idle it draws either holoPass layers or the real result; while building it
 * draws the item several times through proxy buffer sources whose vertex consumers fade each
 * vertex by its height against a scan-line cut. The cut's block-space height is stored per block
 * entity in BEAM_Y, which laserBuildTarget reads to aim each laser at the scan line. Engine calls
 * go through invoke/findCompatibleMethod, which match by name, arity and exact boxed argument
 * types.
 */
package com.galtalin.vault.fabricator;

import com.galtalin.vault.fabricator.client.FabricatorPreviewFit;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Reflection-based hologram preview pass for the fabricator. It renders the selected
 * recipe result above the block and, while building, splits the model at a scan line
 * into a hologram-tinted part and a normal translucent part.
 */
public final class FabricatorHologramFix {

    private FabricatorHologramFix() {}

    /**
     * Each push is counted in startPose, and the finally block pops whatever is still open, so an
     * exception midway leaves the pose stack as deep as it was on entry. Any Throwable is
     * swallowed. Apart from that cleanup, the only effect of a failure is removing this block
     * entity's BEAM_Y entry.
     */
    public static void render(Object renderer,
                              Object be,
                              float partialTick,
                              Object poseStack,
                              Object bufferSource,
                              int packedLight,
                              int packedOverlay) {
        // Runs before the early returns, so it happens on every frame this method is entered.
        FabricatorPreviewFit.begin();
        int startPose = 0;
        try {
            // Returns before any push, so startPose is still zero and the finally block has
            // nothing to pop.
            if (!isTrue(invoke(be, "isPowered"))) return;

            Object level = invoke(be, "m_58904_");
            // The selected index and the level go to FabricatorRecipeUtil.byIndex. A null recipe,
            // or a null result field, ends the frame without drawing.
            int selectedRecipe = ((Number) invoke(be, "getSelectedRecipe")).intValue();
            Class<?> recipeUtil = Class.forName("com.galtalin.vault.fabricator.FabricatorRecipeUtil");
            Object recipe = invokeStatic(recipeUtil, "byIndex", level, selectedRecipe);
            if (recipe == null) return;

            Field resultField = findField(recipe.getClass(), "result");
            Object stack = resultField.get(recipe);
            if (stack == null) return;
            // The result is replaced by whatever m_41777_ returns, so later passes use that object
            // rather than the recipe's field value.
            stack = invoke(stack, "m_41777_");

            Object items = invoke(be, "items");
            Object resultSlot = invoke(items, "getStackInSlot", 18);
            boolean building = isTrue(invoke(be, "isBuilding"));
            boolean showingResultSlot = false;
            // Slot 18 is only checked when not building. The match is reference equality of the
            // two m_41720_ results. On a match, the slot's own m_41777_ value replaces the recipe
            // result and is later drawn with the block's real light instead of as a hologram.
            if (!building && resultSlot != null && !isTrue(invoke(resultSlot, "m_41619_"))) {
                showingResultSlot = invoke(resultSlot, "m_41720_") == invoke(stack, "m_41720_");
                if (showingResultSlot) stack = invoke(resultSlot, "m_41777_");
            }

            // Frame time drives all animation. bob oscillates by ±0.018 at 2.4 rad/s, and flicker
            // swings 0.20 ± 0.025 at 5 rad/s. At flicker 0.20 the tinted building pass gets alpha
            // round(255 × 0.20) = 51.
            double seconds = FabricatorPreviewFit.frameNanoTime() / 1_000_000_000.0D;
            float bob = (float) Math.sin(seconds * 2.4D) * 0.018F;
            float flicker = 0.20F + (float) Math.sin(seconds * 5.0D) * 0.025F;

            // Outer frame: centred on the block column and spun about Y at 0.55 radians per second
            // of frame time.
            push(poseStack); startPose++;
            translate(poseStack, 0.5D, 0.0D, 0.5D);
            rotateY(poseStack, (float) (seconds * 0.55D));

            if (building) {
                // Progress is taken to run from 0 to 120 ticks, with partialTick smoothing between
                // ticks. For example, 60 + 0.5 gives 60.5 / 120 ≈ 0.504, and anything past 120
                // clamps to 1.
                float progress = clamp01((((Number) invoke(be, "getProgress")).floatValue() + partialTick) / 120.0F);
                float outerY = 1.08F + bob;
                // Align the scan-line cut with the model's fitted vertical extent,
                // falling back to [-0.5, 0.5] when no usable bounds are available.
                double[] modelBounds = relativeYBounds(renderer, stack, be, packedOverlay);
                double localMin = modelBounds[0];
                double localMax = modelBounds[1];
                // Zero-height or inverted bounds fall back to [-0.5, 0.5]. NaN bounds do too,
                // because any comparison with NaN is false and the negation makes it true.
                if (!(localMax > localMin + 0.00001D)) {
                    localMin = -0.5D;
                    localMax = 0.5D;
                }
                // With the fallback range and progress 0.504, localCut = -0.5 + 1.0 × 0.504 =
                // 0.004. BEAM_Y is then 1.08 + bob + 0.62 × 0.004. The 0.62 matches the scale
                // applied below, so the stored height is relative to the block rather than to the
                // model.
                double localCut = localMin + (localMax - localMin) * progress;
                BEAM_Y.put(be, outerY + 0.62D * localCut);

                push(poseStack); startPose++;
                translate(poseStack, 0.0D, outerY, 0.0D);
                scale(poseStack, 0.62F, 0.62F, 0.62F);

                // The mask compares vertex heights in transformed space, so the cut and band
                // are converted through the current pose matrix.
                Object mask = currentMatrix(poseStack);
                double maskCutY = matrixYForRelativeY(mask, localCut);
                // The band is 3.5% of the pose's Y scale, floored at 0.004. If m11 were 0.62 it
                // would be 0.0217, so the fade would span about ±0.0217 around maskCutY.
                double maskBand = Math.max(0.004D, Math.abs(matrixM11(mask)) * 0.035D);
                Object itemRenderer = rendererItemRenderer(renderer);
                // The next two passes share one cut and band with opposite masks. Above the line
                // only the tinted copy shows, below it only the normal translucent copy, and the
                // two blend inside the band. The tinted alpha is floored at 1.
                Object fixed = fixedDisplayContext();

                // Hologram-tinted pass, faded in above the scan line.
                renderItem(itemRenderer, stack, fixed, FULL_BRIGHT, packedOverlay, poseStack,
                        maskedSource(bufferSource, true, false, maskCutY, maskBand, 46, 235, 255,
                                Math.max(1, Math.round(255.0F * flicker))), level);

                // Normal translucent pass, visible below the scan line.
                renderItem(itemRenderer, stack, fixed, FULL_BRIGHT, packedOverlay, poseStack,
                        maskedSource(bufferSource, false, true, maskCutY, maskBand, 255, 255, 255, 255), level);

                // A third, faint tinted layer is scaled up 1.8%, nudged slightly and drawn at
                // alpha 16. Its mask is recomputed because the extra scale and offset change the
                // matrix; reusing the old values would shift the cut relative to these vertices.
                push(poseStack); startPose++;
                float hudScale = 1.018F;
                scale(poseStack, hudScale, hudScale, hudScale);
                translate(poseStack, 0.002D, 0.003D, -0.002D);
                mask = currentMatrix(poseStack);
                maskCutY = matrixYForRelativeY(mask, localCut);
                maskBand = Math.max(0.004D, Math.abs(matrixM11(mask)) * 0.035D);
                renderItem(itemRenderer, stack, fixed, FULL_BRIGHT, packedOverlay, poseStack,
                        maskedSource(bufferSource, true, false, maskCutY, maskBand, 97, 250, 255, 16), level);
                // Pops the HUD layer and then the scaled model frame, leaving only the outer frame
                // for the final pop.
                pop(poseStack); startPose--;
                pop(poseStack); startPose--;
            } else {
                // Clearing the entry when not building makes laserBuildTarget fall back to its
                // progress-based height.
                BEAM_Y.remove(be);
                push(poseStack); startPose++;
                // The idle preview hovers at 1.06, slightly lower than the 1.08 used while
                // building, with the same 0.62 scale.
                translate(poseStack, 0.0D, 1.06D + bob, 0.0D);
                scale(poseStack, 0.62F, 0.62F, 0.62F);

                if (showingResultSlot) {
                    renderItem(rendererItemRenderer(renderer), stack, fixedDisplayContext(),
                            packedLight, packedOverlay, poseStack, bufferSource, level);
                } else {
                    // holoPass is found on the renderer's class chain, private members included.
                    // The four floats are passed as given; the last is the animated flicker here
                    // and a fixed 0.075 in the enlarged second layer.
                    invokePrivate(renderer, "holoPass", stack, poseStack, bufferSource,
                            be, packedOverlay, 0.18F, 0.92F, 1.0F, flicker);
                    push(poseStack); startPose++;
                    scale(poseStack, 1.025F, 1.025F, 1.025F);
                    translate(poseStack, 0.002D, 0.003D, -0.002D);
                    invokePrivate(renderer, "holoPass", stack, poseStack, bufferSource,
                            be, packedOverlay, 0.38F, 0.98F, 1.0F, 0.075F);
                    pop(poseStack); startPose--;
                }
                pop(poseStack); startPose--;
            }

            pop(poseStack); startPose--;
        } catch (Throwable ignored) {
            // Rendering failed: drop the scan-line height so the lasers use their default target.
            try { BEAM_Y.remove(be); } catch (Throwable removeFailed) {}
        } finally {
            // Unwinds only the pushes this call made. If a pop itself throws, the loop stops
            // instead of retrying forever.
            while (startPose > 0) {
                try { pop(poseStack); startPose--; } catch (Throwable ignored) { break; }
            }
        }
    }

    /**
     * Light value handed to the building passes, and written at index 5 of the 7-argument m_85987_
     * call for tinted vertices.
     */
    private static final int FULL_BRIGHT = 0x00F000F0;
    /**
     * Scan-line height per block entity, written by render while building and read by
     * laserBuildTarget. The synchronized wrapper guards concurrent access, and weak keys let an
     * entry disappear once its block entity is no longer referenced.
     */
    private static final Map<Object, Double> BEAM_Y = Collections.synchronizedMap(new WeakHashMap<Object, Double>());
    private static final Map<Object, double[]> ITEM_Y_BOUNDS = Collections.synchronizedMap(new WeakHashMap<Object, double[]>());
    /**
     * Cache for normalTranslucentRenderType. A null value with the flag set means the search found
     * nothing and will not run again.
     */
    private static volatile Object NORMAL_TRANSLUCENT_RENDER_TYPE;
    private static volatile boolean NORMAL_TRANSLUCENT_LOOKED_UP;

    /**
     * Point a build laser aims at: on the current scan line when one is known,
     * otherwise at a height derived from {@code beamProgress}.
     */
    public static double[] laserBuildTarget(int slot, float partialTick, double beamProgress, Object be) {
        try {
            Class<?> c = be.getClass();
            // Tip position and yaw/pitch in degrees come from static methods on the block entity's
            // class and form a ray. With yaw 0 and pitch 0 the direction is (0, -1, 0).
            double[] tip = (double[]) invokeStatic(c, "laserTip", slot, partialTick);
            float[] rot = (float[]) invokeStatic(c, "laserRotation", slot, partialTick);
            double yaw = Math.toRadians(rot[0]);
            double pitch = Math.toRadians(rot[1]);
            double dx = Math.cos(yaw) * Math.sin(pitch);
            double dy = -Math.cos(yaw) * Math.cos(pitch);
            double dz = -Math.sin(yaw);
            Double launchY = BEAM_Y.get(be);
            // Without a stored scan line, the height runs from 0.71 at progress 0 to 1.17 at
            // progress 1; for example, 0.5 gives 0.71 + 0.23 = 0.94.
            double targetY = launchY != null ? launchY.doubleValue() : 0.71D + clamp01((float) beamProgress) * 0.46D;
            // lambda is the ray distance to the horizontal plane at targetY. A nearly horizontal
            // ray gets lambda 0, so x and z stay at the tip.
            double lambda = Math.abs(dy) < 0.00001D ? 0.0D : (targetY - tip[1]) / dy;
            double x = tip[0] + dx * lambda;
            double z = tip[2] + dz * lambda;
            // Clamping to [0.18, 0.82] keeps the aim point inside the block footprint even when
            // the intersection lands outside it.
            x = clamp(x, 0.18D, 0.82D);
            z = clamp(z, 0.18D, 0.82D);
            return new double[] { x, targetY, z };
        } catch (Throwable ignored) {
            // Any reflective failure aims at the block's centre column, at the progress-based
            // height.
            double targetY = 0.71D + clamp01((float) beamProgress) * 0.46D;
            return new double[] { 0.5D, targetY, 0.5D };
        }
    }

    /**
     * Expects a two-element {min, max} array in the model's local Y. Any Throwable from fittedY is
     * rethrown unchanged for render's catch, and the return after sneakyThrow never executes.
     */
    private static double[] relativeYBounds(Object renderer,
                                            Object stack,
                                            Object be,
                                            int packedOverlay) {
        try {
            return FabricatorPreviewFit.fittedY(renderer, stack, be, packedOverlay);
        } catch (Throwable t) {
            sneakyThrow(t);
            return null;
        }
    }

    /**
     * Wraps the caller's buffer source in a MultiBufferSource proxy. Any one-argument method
     * returning VertexConsumer has its argument swapped for the hologram or normal translucent
     * render type, unless that lookup gives null, and its result wrapped by maskedVertexConsumer.
     * Default methods run their own body on the proxy, so their inner calls pass through here too.
     * Everything else goes straight to the delegate.
     */
    private static Object maskedSource(final Object delegate,
                                       final boolean hologram,
                                       final boolean invertMask,
                                       final double cutY,
                                       final double band,
                                       final int red,
                                       final int green,
                                       final int blue,
                                       final int alpha) throws Exception {
        final Class<?> multiBufferSource = Class.forName("net.minecraft.client.renderer.MultiBufferSource");
        final Class<?> vertexConsumer = Class.forName("com.mojang.blaze3d.vertex.VertexConsumer");
        return Proxy.newProxyInstance(multiBufferSource.getClassLoader(), new Class<?>[] { multiBufferSource }, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                try {
                    if (method.getReturnType().getName().equals(vertexConsumer.getName()) && args != null && args.length == 1) {
                        Object[] forwarded = args.clone();
                        Object target = hologram ? hologramRenderType() : normalTranslucentRenderType();
                        if (target != null) forwarded[0] = target;
                        Object real = method.invoke(delegate, forwarded);
                        return maskedVertexConsumer(real, vertexConsumer, hologram, invertMask, cutY,
                                band, red, green, blue, alpha);
                    }
                    if (method.isDefault()) return InvocationHandler.invokeDefault(proxy, method, args == null ? new Object[0] : args);
                    return method.invoke(delegate, args);
                } catch (InvocationTargetException e) {
                    // Unwraps reflective failures, so callers see the delegate's own exception
                    // rather than InvocationTargetException.
                    throw e.getCause();
                }
            }
        });
    }

    /**
     * Returns a VertexConsumer proxy that recolours or fades each call according to the most
     * recent vertex height before forwarding it.
     */
    private static Object maskedVertexConsumer(Object delegate,
                                               final Class<?> vertexConsumer,
                                               final boolean hologram,
                                               final boolean invertMask,
                                               double cutY,
                                               final double maskBand,
                                               final int red,
                                               final int green,
                                               final int blue,
                                               final int alpha) {
        // One-element arrays let the anonymous handler keep mutable state. lastY starts at cutY,
        // so calls before any position is seen get the mid-band factor 0.5. proxyRef is filled
        // only after the proxy is created, because the handler refers to a proxy that does not yet
        // exist.
        final double[] lastY = new double[] { cutY };
        final Object[] proxyRef = new Object[1];
        InvocationHandler handler = new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Arguments are copied, so colour edits never alter the caller's array.
                Object[] copy = args == null ? null : args.clone();
                try {
                    // Only position-carrying calls update lastY; colour calls that follow a
                    // position reuse that vertex's height.
                    double y = detectY(method, copy);
                    if (!Double.isNaN(y)) lastY[0] = y;
                    // A default method's inner colour call comes back through this handler, so the
                    // normal pass scales its alpha only there.
                    if (hologram || !method.isDefault())
                        applyColor(method, copy, hologram, red, green, blue, alpha, maskFactor(lastY[0], cutY, maskBand, invertMask));
                    Object result = method.isDefault()
                            ? InvocationHandler.invokeDefault(proxy, method, copy == null ? new Object[0] : copy)
                            : method.invoke(delegate, copy);
                    // When the delegate returns itself for chaining, the proxy is returned
                    // instead, so later chained calls stay masked.
                    if (result == delegate && method.getReturnType().getName().equals(vertexConsumer.getName())) return proxyRef[0];
                    return result;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        };
        proxyRef[0] = Proxy.newProxyInstance(vertexConsumer.getClassLoader(), new Class<?>[] { vertexConsumer }, handler);
        return proxyRef[0];
    }

    /**
     * Rewrites colour arguments in place, chosen by method name and arity. For the tinted texture,
     * RGB becomes the fixed tint and alpha becomes alpha × factor. Otherwise RGB is kept and only
     * the existing alpha is scaled by factor. Unrecognised calls are left untouched.
     */
    private static void applyColor(Method method,
                                   Object[] args,
                                   boolean hologramTexture,
                                   int red,
                                   int green,
                                   int blue,
                                   int alpha,
                                   double factor) {
        if (args == null) return;
        String name = method.getName();
        // Example: alpha 51 and factor 0.5 give round(25.5) = 26, clamped to 0–255.
        int newAlpha = clampInt((int) Math.round(alpha * factor), 0, 255);
        try {
            if ((name.equals("m_6122_") || name.equals("m_7404_")) && args.length == 4) {
                int oldAlpha = ((Number) args[3]).intValue();
                if (hologramTexture) {
                    args[0] = red; args[1] = green; args[2] = blue; args[3] = newAlpha;
                } else {
                    args[3] = clampInt((int) Math.round(oldAlpha * factor), 0, 255);
                }
            } else if (name.equals("m_85950_") && args.length == 4) {
                float oldAlpha = ((Number) args[3]).floatValue();
                if (hologramTexture) {
                    args[0] = red / 255.0F; args[1] = green / 255.0F; args[2] = blue / 255.0F; args[3] = newAlpha / 255.0F;
                } else {
                    args[3] = (float) (oldAlpha * factor);
                }
            } else if (name.equals("m_193479_") && args.length == 1 && args[0] instanceof Number) {
                int old = ((Number) args[0]).intValue();
                int oldA = (old >>> 24) & 255;
                int a = hologramTexture ? newAlpha : clampInt((int) Math.round(oldA * factor), 0, 255);
                int r = hologramTexture ? red : ((old >>> 16) & 255);
                int g = hologramTexture ? green : ((old >>> 8) & 255);
                int b = hologramTexture ? blue : (old & 255);
                args[0] = (a << 24) | (r << 16) | (g << 8) | b;
            } else if (name.equals("m_5954_") && args.length == 14) {
                float oldAlpha = ((Number) args[6]).floatValue();
                if (hologramTexture) {
                    args[3] = red / 255.0F; args[4] = green / 255.0F; args[5] = blue / 255.0F; args[6] = newAlpha / 255.0F;
                } else {
                    args[6] = (float) (oldAlpha * factor);
                }
            } else if (hologramTexture && name.equals("m_85987_") && args.length == 7) {
                args[2] = red / 255.0F; args[3] = green / 255.0F; args[4] = blue / 255.0F; args[5] = FULL_BRIGHT;
            } else if (hologramTexture && name.equals("m_85995_") && args.length == 9) {
                args[3] = red / 255.0F; args[4] = green / 255.0F; args[5] = blue / 255.0F; args[8] = Boolean.FALSE;
            }
        } catch (Throwable ignored) {
            // Unexpected argument types: pass the vertex call through unchanged.
        }
    }

    /**
     * Smoothstep fade across [center − band, center + band]: show is 1 below, 0 above, and 1 −
     * (3t² − 2t³) between. inverted returns show, keeping what lies below the cut, as the normal
     * pass does. Otherwise 1 − show keeps what lies above, as the tinted pass does. Example: y =
     * center gives t = 0.5 and show 0.5; a quarter-band below gives t = 0.375 and show ≈ 0.68.
     */
    private static double maskFactor(double y, double center, double band, boolean inverted) {
        double min = center - band;
        double max = center + band;
        double show;
        if (y <= min) show = 1.0D;
        else if (y >= max) show = 0.0D;
        else { double t = (y - min) / Math.max(0.000000001D, max - min); show = 1.0D - t * t * (3.0D - 2.0D * t); }
        return inverted ? show : 1.0D - show;
    }

    /**
     * Reads the vertex height from three call shapes. The 14-argument m_5954_ gives index 1, and
     * any (double, double, double) method gives its middle value. A method whose first argument is
     * a JOML Matrix4f followed by three numbers has them transformed through that matrix. Anything
     * else, or a failed cast, yields NaN, so lastY stays as it was.
     */
    private static double detectY(Method method, Object[] args) {
        if (args == null) return Double.NaN;
        try {
            if (method.getName().equals("m_5954_") && args.length == 14 && args[1] instanceof Number)
                return ((Number) args[1]).doubleValue();
            Class<?>[] p = method.getParameterTypes();
            if (p.length == 3 && p[0] == double.class && p[1] == double.class && p[2] == double.class)
                return ((Number) args[1]).doubleValue();
            if (p.length >= 4 && args[0] != null && args[0].getClass().getName().equals("org.joml.Matrix4f")
                && args[1] instanceof Number && args[2] instanceof Number && args[3] instanceof Number) {
                double x = ((Number) args[1]).doubleValue();
                double y = ((Number) args[2]).doubleValue();
                double z = ((Number) args[3]).doubleValue();
                return matrixTransformY(args[0], x, y, z);
            }
        } catch (Throwable ignored) {}
        return Double.NaN;
    }

    /**
     * The y row of the affine transform in JOML's column-row naming, y' = m01·x + m11·y + m21·z +
     * m31. This puts vertex heights in the same space as the cut computed from currentMatrix.
     */
    private static double matrixTransformY(Object matrix, double x, double y, double z) throws Exception {
        return ((Number) invoke(matrix, "m01")).doubleValue() * x
                + ((Number) invoke(matrix, "m11")).doubleValue() * y
                + ((Number) invoke(matrix, "m21")).doubleValue() * z
                + ((Number) invoke(matrix, "m31")).doubleValue();
    }

    /**
     * Maps a model-local height at x = z = 0; for example, with m11 = 0.62 and m31 = 1.0, localY
     * 0.004 becomes 1.00248.
     */
    private static double matrixYForRelativeY(Object matrix, double localY) throws Exception {
        return matrixTransformY(matrix, 0.0D, localY, 0.0D);
    }

    private static double matrixM11(Object matrix) throws Exception {
        return ((Number) invoke(matrix, "m11")).doubleValue();
    }

    /**
     * Reads m_85850_ from the pose stack and then m_252922_ from that. Callers treat the result as
     * a JOML matrix read through m01/m11/m21/m31.
     */
    private static Object currentMatrix(Object pose) throws Exception {
        Object last = invoke(pose, "m_85850_");
        return invoke(last, "m_252922_");
    }

    /**
     * Reads the renderer's itemRenderer field, whether private or inherited.
     */
    private static Object rendererItemRenderer(Object renderer) throws Exception {
        return findField(renderer.getClass(), "itemRenderer").get(renderer);
    }

    private static Object fixedDisplayContext() throws Exception {
        Class<?> ctx = Class.forName("net.minecraft.world.item.ItemDisplayContext");
        return ctx.getField("FIXED").get(null);
    }

    private static void renderItem(Object itemRenderer,
                                   Object stack,
                                   Object ctx,
                                   int light,
                                   int overlay,
                                   Object pose,
                                   Object source,
                                   Object level) throws Exception {
        FabricatorPreviewFit.renderObjects(itemRenderer, stack, ctx, light, overlay, pose, source, level);
    }

    /**
     * Not cached: each call repeats the reflective lookup. Any failure gives null, which makes
     * maskedSource keep the original render type.
     */
    private static Object hologramRenderType() {
        try {
            Class<?> renderer = Class.forName("com.galtalin.vault.fabricator.FabricatorRenderer");
            Method m = findMethod(renderer, "findHologramRenderType", 0);
            return m.invoke(null);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Looks up and caches an entity-translucent render type for the block atlas,
     * falling back to any other non-emissive translucent one.
     */
    private static Object normalTranslucentRenderType() {
        // Double-checked lookup. The flag is set before searching, so a failed or empty search
        // caches null and is never retried.
        if (NORMAL_TRANSLUCENT_LOOKED_UP) return NORMAL_TRANSLUCENT_RENDER_TYPE;
        synchronized (FabricatorHologramFix.class) {
            if (NORMAL_TRANSLUCENT_LOOKED_UP) return NORMAL_TRANSLUCENT_RENDER_TYPE;
            NORMAL_TRANSLUCENT_LOOKED_UP = true;
            try {
                Class<?> renderType = Class.forName("net.minecraft.client.renderer.RenderType");
                Class<?> resourceLocation = Class.forName("net.minecraft.resources.ResourceLocation");
                Constructor<?> ctor = resourceLocation.getConstructor(String.class, String.class);
                Object block = ctor.newInstance("minecraft", "textures/atlas/blocks.png");
                Object fallback = null;
                // getMethods order is unspecified, so the order of candidates follows reflection.
                // A type is judged by its toString: one containing entity_translucent but not
                // emissive ends the search. The first other translucent, non-emissive one is kept
                // as the fallback.
                for (Method m : renderType.getMethods()) {
                    if (!Modifier.isStatic(m.getModifiers()) || m.getReturnType() != renderType) continue;
                    Class<?>[] p = m.getParameterTypes();
                    Object rt = null;
                    try {
                        if (p.length == 1 && p[0] == resourceLocation) rt = m.invoke(null, block);
                        else if (p.length == 2 && p[0] == resourceLocation && p[1] == boolean.class)
                            rt = m.invoke(null, block, false);
                    } catch (Throwable ignored) {}
                    if (rt == null) continue;
                    String name = String.valueOf(rt).toLowerCase(Locale.ROOT);
                    if (name.contains("entity_translucent") && !name.contains("emissive")) {
                        NORMAL_TRANSLUCENT_RENDER_TYPE = rt;
                        return rt;
                    }
                    if (fallback == null && name.contains("translucent") && !name.contains("emissive"))
                        fallback = rt;
                }
                NORMAL_TRANSLUCENT_RENDER_TYPE = fallback;
            } catch (Throwable ignored) {
                NORMAL_TRANSLUCENT_RENDER_TYPE = null;
            }
            return NORMAL_TRANSLUCENT_RENDER_TYPE;
        }
    }

    /**
     * render keeps these two paired and counts pushes in startPose so it can unwind after a
     * failure.
     */
    private static void push(Object pose) throws Exception { invoke(pose, "m_85836_"); }
    private static void pop(Object pose) throws Exception { invoke(pose, "m_85849_"); }

    private static void translate(Object pose, double x, double y, double z) throws Exception {
        invoke(pose, "m_85837_", x, y, z);
    }

    private static void scale(Object pose, float x, float y, float z) throws Exception {
        invoke(pose, "m_85841_", x, y, z);
    }

    /**
     * Builds a new JOML quaternion holding a rotation of radians about Y and passes it to
     * m_252781_.
     */
    private static void rotateY(Object pose, float radians) throws Exception {
        Class<?> q = Class.forName("org.joml.Quaternionf");
        Object rot = q.getConstructor().newInstance();
        invoke(rot, "rotationY", radians);
        invoke(pose, "m_252781_", rot);
    }

    /**
     * Same as invoke but discards the result; the target's own exception is rethrown unwrapped.
     */
    private static void invokePrivate(Object target, String name, Object... args) throws Exception {
        Method m = findCompatibleMethod(target.getClass(), name, args);
        try { m.invoke(target, args); }
        catch (InvocationTargetException e) { sneakyThrow(e.getCause()); }
    }

    /**
     * Arguments must box to the parameter's exact wrapper. For example, 18 is an Integer and fits
     * only an int parameter, never a long or float one.
     */
    private static Object invoke(Object target, String name, Object... args) throws Exception {
        Method m = findCompatibleMethod(target.getClass(), name, args);
        try { return m.invoke(target, args); }
        catch (InvocationTargetException e) { sneakyThrow(e.getCause()); return null; }
    }

    private static Object invokeStatic(Class<?> owner, String name, Object... args) throws Exception {
        Method m = findCompatibleMethod(owner, name, args);
        try { return m.invoke(null, args); }
        catch (InvocationTargetException e) { sneakyThrow(e.getCause()); return null; }
    }

    /**
     * Searches declared methods from the class up through its superclasses first, which reaches
     * private and protected ones, then the public methods, including those from interfaces. The
     * first name, arity and type match wins and is made accessible. Among overloads of equal
     * arity, the order getDeclaredMethods returns decides.
     */
    private static Method findCompatibleMethod(Class<?> owner, String name, Object[] args) throws NoSuchMethodException {
        for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
            Method[] methods = c.getDeclaredMethods();
            for (Method m : methods) {
                if (!m.getName().equals(name) || m.getParameterCount() != args.length) continue;
                Class<?>[] p = m.getParameterTypes();
                boolean ok = true;
                for (int i = 0; i < p.length; i++) if (!compatible(p[i], args[i])) { ok = false; break; }
                if (ok) { m.setAccessible(true); return m; }
            }
        }
        for (Method m : owner.getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.length) continue;
            Class<?>[] p = m.getParameterTypes();
            boolean ok = true;
            for (int i = 0; i < p.length; i++) if (!compatible(p[i], args[i])) { ok = false; break; }
            if (ok) { m.setAccessible(true); return m; }
        }
        throw new NoSuchMethodException(owner.getName() + "." + name + "/" + args.length);
    }

    /**
     * Like findCompatibleMethod, but matches on name and parameter count only, so argument types
     * play no part.
     */
    private static Method findMethod(Class<?> owner, String name, int parameters) throws NoSuchMethodException {
        for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (!m.getName().equals(name) || m.getParameterCount() != parameters) continue;
                m.setAccessible(true);
                return m;
            }
        }
        for (Method m : owner.getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != parameters) continue;
            m.setAccessible(true);
            return m;
        }
        throw new NoSuchMethodException(owner.getName() + "." + name + "/" + parameters);
    }

    /**
     * Walks superclasses only, so fields declared on interfaces are never found.
     */
    private static Field findField(Class<?> owner, String name) throws NoSuchFieldException {
        for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {}
        }
        throw new NoSuchFieldException(owner.getName() + "." + name);
    }

    /**
     * Null fits any reference type. A primitive parameter accepts only its exact wrapper, with no
     * widening, so a Float never matches a double parameter.
     */
    private static boolean compatible(Class<?> expected, Object value) {
        if (value == null) return !expected.isPrimitive();
        if (!expected.isPrimitive()) return expected.isInstance(value);
        if (expected == int.class) return value instanceof Integer;
        if (expected == float.class) return value instanceof Float;
        if (expected == double.class) return value instanceof Double;
        if (expected == boolean.class) return value instanceof Boolean;
        if (expected == long.class) return value instanceof Long;
        if (expected == short.class) return value instanceof Short;
        if (expected == byte.class) return value instanceof Byte;
        if (expected == char.class) return value instanceof Character;
        return false;
    }

    /**
     * Null, or any value that is not Boolean.TRUE, counts as false.
     */
    private static boolean isTrue(Object value) {
        return Boolean.TRUE.equals(value);
    }

    private static float clamp01(float value) { return Math.max(0.0F, Math.min(1.0F, value)); }
    private static double clamp(double value, double min, double max) { return Math.max(min, Math.min(max, value)); }
    private static int clampInt(int value, int min, int max) { return Math.max(min, Math.min(max, value)); }

    private static Object defaultValue(Class<?> type) {
        if (!type.isPrimitive()) return null;
        if (type == boolean.class) return false;
        if (type == char.class) return (char) 0;
        if (type == byte.class) return (byte) 0;
        if (type == short.class) return (short) 0;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0.0F;
        if (type == double.class) return 0.0D;
        return null;
    }

    /**
     * Throws any Throwable without declaring it, through an unchecked cast of the type parameter.
     * It rethrows a reflective call's underlying cause unchanged.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable t) throws T { throw (T) t; }
}
