/*
 * Handles client-side level rendering on the Forge bus by forwarding each RenderLevelStageEvent to
 * ArctanianBattleaxeRootStrips, and holds reflection-based helpers for drawing a ring of ground
 * spikes. spikeProgress turns an age in milliseconds into a 0..1 scale through drop, rise, hold
 * and return phases, and renderSpikeCluster takes that scale and emits eight small four-sided
 * pyramids around a centre point through the Tesselator's builder. Other helpers find which hand
 * holds the battleaxe and read a long slam token from its tag. Game classes and members are
 * reached only by reflection, each lookup trying a readable name and then an m_ or f_ style name,
 * and most helpers swallow Throwable so that a missing member skips work instead of failing the
 * frame.
 */
package com.galtalin.arctanianarmor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered only for the client distribution and on the FORGE bus, so onRenderLevel gets game-bus
 * render events and is not registered on a dedicated server.
 */
@Mod.EventBusSubscriber(modid = "arctanias_vault", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ArctanianBattleaxeSpikeVfx {
    private ArctanianBattleaxeSpikeVfx() {
    }

    /**
     * Phase lengths in milliseconds; TOTAL_MS is 250 + 1120 + 450 = 1820, and spikeProgress
     * derives its hold end as 1820 - 450 = 1370.
     */
    private static final long DROP_MS = 250L;
    private static final long GROUND_HOLD_MS = 1120L;
    private static final long RETURN_MS = 450L;
    private static final long TOTAL_MS = DROP_MS + GROUND_HOLD_MS + RETURN_MS;

    /**
     * Spikes per cluster; renderSpikeCluster spaces them 2π/8, or 45 degrees, apart and writes
     * four triangles (12 vertices) for each, 96 vertices in all.
     */
    private static final int SPIKE_COUNT = 8;


    /**
     * Maps an age since the effect start to a height scale: 0 during the first 250 ms, an eased
     * rise over 250..400 ms, 1 until 1370 ms, then an eased fall to 0 at 1820 ms. Later ages stay
     * at 0 because easeOutCubic clamps t to 1.
     */
    private static float spikeProgress(long age) {
        if (age < DROP_MS) return 0.0F;

        // The 150 divisor below equals riseEnd - DROP_MS, so t runs 0..1 across the rise; age 325
        // gives t = 0.5 and progress 0.875.
        long riseEnd = 400L;
        long holdEnd = TOTAL_MS - RETURN_MS;

        if (age <= riseEnd) {
            float t = (age - DROP_MS) / 150.0F;
            return easeOutCubic(t);
        }

        if (age <= holdEnd) {
            return 1.0F;
        }

        // The divisor is RETURN_MS, so t reaches 1 at TOTAL_MS.
        float t = (age - holdEnd) / (float) RETURN_MS;
        // Mirror of the rise, so the spikes sink fast at first: age 1595 gives t = 0.5 and returns
        // 1 - 0.875 = 0.125.
        return 1.0F - easeOutCubic(t);
    }

    /**
     * Draws one cluster at world point (sx, groundY, sz). forward and right are horizontal basis
     * vectors that orient the ring, and the camera position is subtracted so vertices are written
     * relative to the camera. progress scales both spike height and alpha, so 0 gives flat, fully
     * transparent spikes.
     */
    private static void renderSpikeCluster(double sx,
                                           double groundY,
                                           double sz,
                                           double camX,
                                           double camY,
                                           double camZ,
                                           double forwardX,
                                           double forwardZ,
                                           double rightX,
                                           double rightZ,
                                           float progress) {
        Object poseStack = null;
        Object bufferSource = null;

        try {
            Class<?> renderSystem = Class.forName("com.mojang.blaze3d.systems.RenderSystem");
            // Blending is needed for the progress-based alpha; culling is turned off so each
            // pyramid face shows whichever way its triangle winds.
            invokeStaticNoArg(renderSystem, "enableBlend");
            invokeStaticNoArg(renderSystem, "defaultBlendFunc");
            invokeStaticNoArg(renderSystem, "disableCull");
            // POSITION_COLOR matches the vertex format passed to begin below, so each vertex
            // carries only a position and a colour.
            setPositionColorShader(renderSystem);

            Object tesselator = tesselator();
            if (tesselator == null) return;

            Object buffer = invokeNoArg(tesselator, "getBuilder", "m_85915_");
            if (buffer == null) return;

            // Opens the builder in TRIANGLES mode, so every three vertex calls below form one
            // triangle; enumValue throws for an unknown constant, which ends the draw through the
            // catch below.
            begin(buffer,
                    enumValue("com.mojang.blaze3d.vertex.VertexFormat$Mode", "TRIANGLES"),
                    staticField(Class.forName("com.mojang.blaze3d.vertex.DefaultVertexFormat"), "POSITION_COLOR", "f_85813_"));

            for (int i = 0; i < SPIKE_COUNT; i++) {
                // Angles step by 45 degrees from 0; lx runs along the right vector and lz along
                // forward, so the ring of radius 0.62 turns with the facing passed in.
                double angle = Math.PI * 2.0D * i / SPIKE_COUNT;
                double ring = 0.62D;
                double lx = Math.cos(angle) * ring;
                double lz = Math.sin(angle) * ring;

                double wx = sx + rightX * lx + forwardX * lz;
                double wz = sz + rightZ * lx + forwardZ * lz;

                // Fixed per-index variation: sin ranges -1..1, so widthJitter stays within
                // 0.64..1.0. For i = 0, sin(0.45) ≈ 0.435 gives about 0.898, a full-progress
                // height of about 0.305 and a halfWidth of about 0.092.
                double widthJitter = 0.82D + 0.18D * Math.sin(angle * 3.0D + 0.45D);

                double height = 0.34D * progress * widthJitter;
                double halfWidth = 0.070D + 0.025D * widthJitter;

                // Camera-relative coordinates; all vertices below are written in this space rather
                // than absolute world space.
                double px = wx - camX;
                double py = groundY - camY;
                double pz = wz - camZ;

                // The tip is pushed 0.045 along forward, so every spike leans the same way
                // relative to the given facing.
                double slant = 0.045D;

                double tx = px + forwardX * slant;
                double ty = py + height;
                double tz = pz + forwardZ * slant;

                // The four base corners form a diamond of half-width halfWidth on the right and
                // forward axes, all at ground height py.
                double bax = px + rightX * halfWidth;
                double baz = pz + rightZ * halfWidth;

                double bbx = px - rightX * halfWidth;
                double bbz = pz - rightZ * halfWidth;

                double bcx = px + forwardX * halfWidth;
                double bcz = pz + forwardZ * halfWidth;

                double bdx = px - forwardX * halfWidth;
                double bdz = pz - forwardZ * halfWidth;

                // Alpha follows progress: 210 at full height, 105 at 0.5, 0 when flat.
                int alpha = (int)(210.0F * progress);

                // Four side triangles, each joining two neighbouring base corners (a-c, c-b, b-d,
                // d-a) to the tip; the base itself is not drawn. Base vertices are darker than the
                // tips and each face has its own shades, which gives a lit look without normals.
                vertex(buffer, bax, py, baz, 72, 80, 83, alpha);
                vertex(buffer, bcx, py, bcz, 50, 57, 60, alpha);
                vertex(buffer, tx, ty, tz, 122, 135, 138, alpha);

                vertex(buffer, bcx, py, bcz, 58, 64, 67, alpha);
                vertex(buffer, bbx, py, bbz, 36, 42, 45, alpha);
                vertex(buffer, tx, ty, tz, 118, 130, 134, alpha);

                vertex(buffer, bbx, py, bbz, 48, 54, 57, alpha);
                vertex(buffer, bdx, py, bdz, 32, 37, 40, alpha);
                vertex(buffer, tx, ty, tz, 100, 112, 116, alpha);

                vertex(buffer, bdx, py, bdz, 54, 60, 63, alpha);
                vertex(buffer, bax, py, baz, 42, 48, 51, alpha);
                vertex(buffer, tx, ty, tz, 130, 145, 148, alpha);
            }

            // end receives the Tesselator first and the builder second: it tries the Tesselator's
            // own end and only falls back to ending the builder and uploading the result when that
            // is missing.
            end(tesselator, buffer);

            // Cull and blend are restored here only when the draw got this far without an
            // exception.
            invokeStaticNoArg(renderSystem, "enableCull");
            invokeStaticNoArg(renderSystem, "disableBlend");
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns the client Minecraft singleton via getInstance or its mapped name, or null when
     * neither is a public no-arg method; reflection errors propagate to the caller.
     */
    private static Object minecraft() throws Exception {
        Method getInstance = findNoArgStatic(Class.forName("net.minecraft.client.Minecraft"), "getInstance", "m_91087_");
        if (getInstance == null) return null;
        getInstance.setAccessible(true);
        return getInstance.invoke(null);
    }

    /**
     * Checks the main hand before the off hand, so when both hold the battleaxe the main-hand
     * stack is returned; null means neither does.
     */
    private static Object activeBattleaxeStack(Object player) {
        Object main = invokeNoArg(player, "getMainHandItem", "m_21205_");
        if (isBattleaxeStack(main)) return main;

        Object off = invokeNoArg(player, "getOffhandItem", "m_21206_");
        if (isBattleaxeStack(off)) return off;

        return null;
    }

    /**
     * Identity comparison of the stack's item with the registered battleaxe; a null stack, a
     * missing getItem or any exception from the registry lookup yields false.
     */
    private static boolean isBattleaxeStack(Object stack) {
        if (stack == null) return false;
        try {
            return invokeNoArg(stack, "getItem", "m_41720_") == ArctanianBattleaxeRegistration.ARCTANIAN_BATTLEAXE.get();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Reads the long stored under ArctanianBattleaxeSlamToken in the stack's tag. 0 stands for no
     * tag, a missing or non-numeric value, or any failure, so callers cannot tell those cases from
     * a stored 0.
     */
    private static long stackSlamStart(Object stack) {
        try {
            Object tag = invokeNoArg(stack, "getTag", "m_41783_");
            if (tag == null) return 0L;

            return tagGetLong(tag, "ArctanianBattleaxeSlamToken");
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    /**
     * Tries the readable getLong first and then the mapped name, returning the first that can be
     * invoked; only public methods taking a String are considered.
     */
    private static long tagGetLong(Object tag, String key) {
        String[] names = new String[] {"getLong", "m_128454_"};

        for (String name : names) {
            try {
                Method m = tag.getClass().getMethod(name, String.class);
                Object value = m.invoke(tag, key);
                return value instanceof Number ? ((Number) value).longValue() : 0L;
            } catch (Throwable ignored) {
            }
        }

        return 0L;
    }

    /**
     * Picks the first public method named setShader with one parameter, without checking its type,
     * and passes it a Supplier that looks up the position-colour shader each time it is asked. The
     * supplier hands back null if that lookup throws; any other failure leaves the shader as it
     * was.
     */
    private static void setPositionColorShader(Class<?> renderSystemClass) {
        try {
            Method setShader = null;

            for (Method m : renderSystemClass.getMethods()) {
                if (m.getName().equals("setShader") && m.getParameterCount() == 1) {
                    setShader = m;
                    break;
                }
            }

            if (setShader == null) return;

            Method getter = findNoArgStatic(Class.forName("net.minecraft.client.renderer.GameRenderer"),
                    "getPositionColorShader", "m_172811_");
            if (getter == null) return;
            getter.setAccessible(true);

            Supplier<Object> supplier = new Supplier<Object>() {
                @Override
                public Object get() {
                    try {
                        return getter.invoke(null);
                    } catch (Throwable ignored) {
                        return null;
                    }
                }
            };

            setShader.invoke(null, supplier);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns the shared Tesselator from its static getInstance, or null on any failure.
     */
    private static Object tesselator() {
        try {
            Method getInstance = findNoArgStatic(Class.forName("com.mojang.blaze3d.vertex.Tesselator"), "getInstance", "m_85913_");
            if (getInstance == null) return null;
            getInstance.setAccessible(true);
            return getInstance.invoke(null);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Calls the builder's two-argument begin(mode, format). A name match is preferred; otherwise
     * the first public two-parameter method whose parameter types accept mode and format in that
     * order is used. If neither is found nothing is begun and no error is raised.
     */
    private static void begin(Object buffer, Object mode, Object format) throws Exception {
        Method begin = null;

        for (Method m : buffer.getClass().getMethods()) {
            if ((m.getName().equals("begin") || m.getName().equals("m_166779_")) && m.getParameterCount() == 2) {
                begin = m;
                break;
            }
        }

        if (begin == null) {
            for (Method m : buffer.getClass().getMethods()) {
                if (m.getParameterCount() == 2) {
                    Class<?>[] p = m.getParameterTypes();
                    if (p[0].isInstance(mode) && p[1].isInstance(format)) {
                        begin = m;
                        break;
                    }
                }
            }
        }

        if (begin != null) {
            begin.setAccessible(true);
            begin.invoke(buffer, mode, format);
        }
    }

    /**
     * Writes one coloured vertex as vertex, then color, then endVertex. Each step continues on the
     * object the previous call returned, or on the same object when it returned null (a void
     * method or no match), so both chained-builder and void-returning APIs work.
     */
    private static void vertex(Object buffer,
                               double x,
                               double y,
                               double z,
                               int r,
                               int g,
                               int b,
                               int a) {
        try {
            Object next = callVertex(buffer, x, y, z);
            if (next == null) next = buffer;

            Object colored = callColor(next, r, g, b, a);
            if (colored == null) colored = next;

            callEndVertex(colored);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Scans names in order and, for each, every public three-argument overload; the first double
     * or float triple wins, with floats narrowed from the doubles. Overloads with other parameter
     * types are skipped; null means no match or a void method.
     */
    private static Object callVertex(Object buffer, double x, double y, double z) {
        for (String name : new String[] {"vertex", "m_5483_"}) {
            for (Method m : buffer.getClass().getMethods()) {
                if (!m.getName().equals(name) || m.getParameterCount() != 3) continue;

                try {
                    Class<?>[] p = m.getParameterTypes();
                    m.setAccessible(true);

                    if (p[0] == double.class && p[1] == double.class && p[2] == double.class) {
                        return m.invoke(buffer, x, y, z);
                    }

                    if (p[0] == float.class && p[1] == float.class && p[2] == float.class) {
                        return m.invoke(buffer, (float) x, (float) y, (float) z);
                    }
                } catch (Throwable ignored) {
                }
            }
        }

        return null;
    }

    /**
     * Accepts either 0..255 ints or 0..1 floats; for floats each channel is divided by 255, so
     * alpha 210 becomes about 0.824.
     */
    private static Object callColor(Object buffer, int r, int g, int b, int a) {
        for (String name : new String[] {"color", "m_6122_", "m_85950_"}) {
            for (Method m : buffer.getClass().getMethods()) {
                if (!m.getName().equals(name) || m.getParameterCount() != 4) continue;

                try {
                    Class<?>[] p = m.getParameterTypes();
                    m.setAccessible(true);

                    if (p[0] == int.class && p[1] == int.class && p[2] == int.class && p[3] == int.class) {
                        return m.invoke(buffer, r, g, b, a);
                    }

                    if (p[0] == float.class && p[1] == float.class && p[2] == float.class && p[3] == float.class) {
                        return m.invoke(buffer, r / 255.0F, g / 255.0F, b / 255.0F, a / 255.0F);
                    }
                } catch (Throwable ignored) {
                }
            }
        }

        return null;
    }

    /**
     * Finishes the current vertex through the first public no-arg endVertex name that invokes
     * without throwing.
     */
    private static void callEndVertex(Object buffer) {
        for (String name : new String[] {"endVertex", "m_5752_"}) {
            try {
                Method m = buffer.getClass().getMethod(name);
                m.setAccessible(true);
                m.invoke(buffer);
                return;
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Ends the first object's batch with its own no-arg end and returns. Only when neither end
     * name works does it end the second object, and a non-null result is then drawn through the
     * first one-argument drawWithShader found on BufferUploader.
     */
    private static void end(Object buffer, Object bufferSource) {
        for (String name : new String[] {"end", "m_85914_"}) {
            try {
                Method m = buffer.getClass().getMethod(name);
                m.setAccessible(true);
                m.invoke(buffer);
                return;
            } catch (Throwable ignored) {
            }
        }

        try {
            Object built = invokeNoArg(bufferSource, "end", "m_231175_");

            if (built != null) {
                Class<?> bufferUploader = Class.forName("com.mojang.blaze3d.vertex.BufferUploader");

                for (String name : new String[] {"drawWithShader", "m_231202_"}) {
                    for (Method m : bufferUploader.getMethods()) {
                        if (m.getName().equals(name) && m.getParameterCount() == 1) {
                            m.setAccessible(true);
                            m.invoke(null, built);
                            return;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Resolves an enum constant by name; a non-enum class fails in asSubclass and an unknown name
     * fails in Enum.valueOf, both thrown to the caller.
     */
    private static Object enumValue(String className, String name) throws Exception {
        Class<?> c = Class.forName(className);
        @SuppressWarnings({"unchecked", "rawtypes"})
        Enum<?> value = Enum.valueOf((Class<? extends Enum>) c.asSubclass(Enum.class), name);
        return value;
    }

    /**
     * Returns the value of the first public field found among names, inherited public fields
     * included as getField allows, read with a null target; null if none can be read.
     */
    private static Object staticField(Class<?> owner, String... names) {
        for (String name : names) {
            try {
                Field f = owner.getField(name);
                f.setAccessible(true);
                return f.get(null);
            } catch (Throwable ignored) {
            }
        }

        return null;
    }

    /**
     * Invokes a public no-arg static method, doing nothing if it is absent or throws.
     */
    private static void invokeStaticNoArg(Class<?> owner, String name) {
        try {
            Method m = owner.getMethod(name);
            m.setAccessible(true);
            m.invoke(null);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Names are tried in order, so the readable name beats the mapped one when both exist. Only
     * the name and zero parameters are checked, not the static modifier; callers invoke the result
     * with a null target.
     */
    private static Method findNoArgStatic(Class<?> owner, String... names) {
        for (String name : names) {
            for (Method m : owner.getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == 0) {
                    return m;
                }
            }
        }

        return null;
    }

    /**
     * Tries every name as a public field before trying any as a public no-arg method, so a field
     * wins over a same-named method.
     */
    private static Object fieldOrMethod(Object target, String[] names) {
        if (target == null) return null;

        for (String name : names) {
            try {
                Field f = target.getClass().getField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (Throwable ignored) {
            }
        }

        for (String name : names) {
            try {
                Method m = target.getClass().getMethod(name);
                m.setAccessible(true);
                return m.invoke(target);
            } catch (Throwable ignored) {
            }
        }

        return null;
    }

    /**
     * Walks from the runtime class up through superclasses with getDeclaredMethod, so private and
     * protected methods are found and a subclass's method beats an inherited one; interfaces are
     * not searched. A null target, no match, or a method that returns null all give null.
     */
    private static Object invokeNoArg(Object target, String... names) {
        if (target == null) return null;

        Class<?> current = target.getClass();

        while (current != null) {
            for (String name : names) {
                try {
                    Method m = current.getDeclaredMethod(name);
                    m.setAccessible(true);
                    return m.invoke(target);
                } catch (Throwable ignored) {
                }
            }

            current = current.getSuperclass();
        }

        return null;
    }

    /**
     * Reads one coordinate: public fields f1 then f2 first, then a no-arg method x, y or z chosen
     * by index, any index other than 0 or 1 meaning z. A null vector or no numeric result gives 0.
     */
    private static double vecValue(Object vec, String f1, String f2, int index) {
        if (vec == null) return 0.0D;

        for (String name : new String[] {f1, f2}) {
            try {
                Field f = vec.getClass().getField(name);
                f.setAccessible(true);
                Object value = f.get(vec);

                if (value instanceof Number) {
                    return ((Number) value).doubleValue();
                }
            } catch (Throwable ignored) {
            }
        }

        String[] names;

        if (index == 0) {
            names = new String[] {"x"};
        } else if (index == 1) {
            names = new String[] {"y"};
        } else {
            names = new String[] {"z"};
        }

        Object value = invokeNoArg(vec, names);

        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }

        return 0.0D;
    }

    /**
     * Returns fallback when the call finds nothing or yields a non-number.
     */
    private static double invokeDouble(Object target, double fallback, String... names) {
        Object value = invokeNoArg(target, names);
        return value instanceof Number ? ((Number) value).doubleValue() : fallback;
    }

    /**
     * Float counterpart of invokeDouble with the same fallback rule.
     */
    private static float invokeFloat(Object target, float fallback, String... names) {
        Object value = invokeNoArg(target, names);
        return value instanceof Number ? ((Number) value).floatValue() : fallback;
    }

    /**
     * Clamps t to 0..1, then returns 1 - (1 - t)^3, which climbs quickly and flattens near 1; t =
     * 0.5 gives 0.875.
     */
    private static float easeOutCubic(float t) {
        if (t < 0.0F) t = 0.0F;
        if (t > 1.0F) t = 1.0F;
        float inv = 1.0F - t;
        return 1.0F - inv * inv * inv;
    }

    /**
     * The only event handler here; every level-stage event is passed on to
     * ArctanianBattleaxeRootStrips without filtering by stage.
     */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        ArctanianBattleaxeRootStrips.onRenderLevel(event);
    }
}
