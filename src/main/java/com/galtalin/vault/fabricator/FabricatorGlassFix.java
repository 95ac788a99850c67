/*
 * Wraps a render buffer source in reflective proxies so that geometry drawn through it goes to a
 * translucent render type, with its vertex alpha multiplied by a given opacity. wrap proxies the
 * buffer source, each VertexConsumer it hands out is proxied by wrapConsumer, and that proxy's
 * calls pass through scaleAlpha. glassRenderType finds the translucent type by scanning
 * RenderType's static factories and keeps the answer in the two volatile fields. Every Minecraft
 * class is reached by name, and wrap falls back to the original object if that reflection fails.
 */
package com.galtalin.vault.fabricator;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Locale;

public final class FabricatorGlassFix {
    /**
     * glassType holds the chosen render type, or null when none was found; glassTypeLookedUp is
     * set once and never cleared.
     */
    private static volatile Object glassType;
    private static volatile boolean glassTypeLookedUp;

    private FabricatorGlassFix() {
    }

    /**
     * Returns null for null, and the original delegate if the classes can't be loaded or the proxy
     * can't be built. Opacity is clamped to 0..1 once here and captured by both handlers.
     */
    public static Object wrap(Object delegate, float alpha) {
        if (delegate == null) {
            return null;
        }
        float opacity = clamp01(alpha);
        try {
            Class<?> multiBufferSource = Class.forName("net.minecraft.client.renderer.MultiBufferSource");
            Class<?> vertexConsumer = Class.forName("com.mojang.blaze3d.vertex.VertexConsumer");
            InvocationHandler handler = (proxy, method, args) -> {
                try {
                    // A one-argument method returning VertexConsumer is treated as a buffer
                    // request by render type; the args are cloned so the caller's array is not
                    // modified by the swap.
                    if (method.getReturnType() == vertexConsumer && args != null && args.length == 1) {
                        // Substitute the glass render type when one was found.
                        Object[] actual = args.clone();
                        Object glass = glassRenderType();
                        if (glass != null) {
                            actual[0] = glass;
                        }
                        Object result = method.invoke(delegate, actual);
                        // The returned consumer is wrapped so alpha scaling applies to every
                        // vertex written through it.
                        return wrapConsumer(result, vertexConsumer, opacity);
                    }
                    // Default interface methods run against the proxy, so any buffer request they
                    // make comes back through this handler.
                    if (method.isDefault()) {
                        return InvocationHandler.invokeDefault(proxy, method, args == null ? new Object[0] : args);
                    }
                    return method.invoke(delegate, args);
                } catch (InvocationTargetException e) {
                    // Unwrapping InvocationTargetException lets callers see the delegate's own
                    // exception rather than a reflection wrapper.
                    throw e.getCause();
                }
            };
            return Proxy.newProxyInstance(multiBufferSource.getClassLoader(), new Class[] { multiBufferSource }, handler);
        } catch (Throwable ignored) {
            return delegate;
        }
    }

    /**
     * Returns null for a null consumer; otherwise returns a proxy whose non-default calls use a
     * copy of the arguments with the alpha already scaled.
     */
    private static Object wrapConsumer(Object delegate, Class<?> vertexConsumer, float opacity) {
        if (delegate == null) {
            return null;
        }
        // A self-reference is needed so that "return this" from the delegate maps to
        // the proxy (not the raw delegate). The holder lets the handler resolve it.
        Object[] self = new Object[1];
        InvocationHandler handler = (proxy, method, args) -> {
            try {
                // Scaling works on this clone, so the caller's argument array is never modified.
                Object[] actual = args == null ? null : args.clone();
                scaleAlpha(method, actual, opacity);
                Object result;
                if (method.isDefault()) {
                    // Default methods call back into the proxy, so they route
                    // through this handler as well.
                    result = InvocationHandler.invokeDefault(proxy, method, args == null ? new Object[0] : args);
                } else {
                    result = method.invoke(delegate, actual);
                }
                // Fluent methods that return the delegate get the proxy instead, so chained calls
                // stay wrapped; any other result is returned as is.
                if (result == delegate && method.getReturnType() == vertexConsumer) {
                    return self[0];
                }
                return result;
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        };
        Object wrapped = Proxy.newProxyInstance(vertexConsumer.getClassLoader(), new Class[] { vertexConsumer }, handler);
        // self is filled right after creation and before the proxy is handed out, so no call
        // through the returned proxy can see it empty.
        self[0] = wrapped;
        return wrapped;
    }

    private static void scaleAlpha(Method method, Object[] args, float opacity) {
        // Arguments are left alone when there are none or the opacity is at least 0.9999. Methods
        // are matched by name and argument shape; the alpha is the fourth argument in the two int
        // forms and the float form, and the top byte of the single packed int. Example at opacity
        // 0.5: int alpha 200 becomes 100, float 0.8 becomes 0.4, and packed 0xFF112233 becomes
        // 0x80112233 because round(127.5) is 128. Any exception while scaling is swallowed and the
        // call proceeds.
        if (args == null || opacity >= 0.9999F) {
            return;
        }
        String name = method.getName();
        try {
            if ((name.equals("m_6122_") || name.equals("m_7404_")) && args.length == 4 && args[3] instanceof Number n) {
                args[3] = clamp255(Math.round(n.intValue() * opacity)); // int RGBA
            } else if (name.equals("m_85950_") && args.length == 4 && args[3] instanceof Number n) {
                args[3] = Math.max(0.0F, Math.min(1.0F, n.floatValue() * opacity)); // float RGBA
            } else if (name.equals("m_193479_") && args.length == 1 && args[0] instanceof Number n) {
                int argb = n.intValue();
                int a = clamp255(Math.round(((argb >>> 24) & 0xFF) * opacity));
                args[0] = (argb & 0x00FF_FFFF) | (a << 24); // packed ARGB
            }
        } catch (Throwable ignored) {
        }
    }

    // ---- render type ---------------------------------------------------------

    private static Object glassRenderType() {
        // The flag is rechecked under the lock so that only one thread performs the search, and
        // the search is never repeated, even when it found nothing or threw.
        if (glassTypeLookedUp) {
            return glassType;
        }
        synchronized (FabricatorGlassFix.class) {
            if (glassTypeLookedUp) {
                return glassType;
            }
            glassTypeLookedUp = true;
            try {
                Class<?> renderTypeClass = Class.forName("net.minecraft.client.renderer.RenderType");
                Class<?> rlClass = Class.forName("net.minecraft.resources.ResourceLocation");
                // Every candidate factory is called with this block atlas texture.
                Object texture = rlClass.getConstructor(String.class, String.class).newInstance("minecraft", "textures/atlas/blocks.png");

                // Prefer the emissive translucent type, then a plain entity translucent one.
                Object emissive = null;
                Object niceTranslucent = null;
                // Only public static methods that return RenderType and take a ResourceLocation,
                // or a ResourceLocation plus a boolean (passed false), are tried; others, and any
                // that throw, are skipped. Each result is recognised by its lowercased toString.
                for (Method candidate : renderTypeClass.getMethods()) {
                    if (!Modifier.isStatic(candidate.getModifiers())
                            || candidate.getReturnType() != renderTypeClass) {
                        continue;
                    }
                    Class<?>[] p = candidate.getParameterTypes();
                    Object value = null;
                    try {
                        if (p.length == 1 && p[0] == rlClass) {
                            value = candidate.invoke(null, texture);
                        } else if (p.length == 2 && p[0] == rlClass && p[1] == boolean.class) {
                            value = candidate.invoke(null, texture, Boolean.FALSE);
                        }
                    } catch (Throwable ignored) {
                        value = null;
                    }
                    if (value == null) continue;
                    String s = String.valueOf(value).toLowerCase(Locale.ROOT);
                    // An emissive match ends the scan at once. Otherwise the first non-emissive
                    // entity_translucent result seen is kept, in whatever order getMethods returns
                    // the methods.
                    if (s.contains("entity_translucent_emissive")) {
                        emissive = value;
                        break;
                    }
                    if (niceTranslucent == null && s.contains("entity_translucent")
                            && !s.contains("emissive")) {
                        niceTranslucent = value;
                    }
                }
                glassType = emissive != null ? emissive : niceTranslucent;
                // If neither was found, FabricatorHologramFix.normalTranslucentRenderType is
                // called reflectively as a last resort.
                if (glassType == null) {
                    try {
                        Method fallback = Class.forName("com.galtalin.vault.fabricator.FabricatorHologramFix")
                                .getDeclaredMethod("normalTranslucentRenderType");
                        fallback.setAccessible(true);
                        glassType = fallback.invoke(null);
                    } catch (Throwable ignored) {
                        // Leave null; wrap() then forwards whatever type was requested.
                    }
                }
            } catch (Throwable ignored) {
                glassType = null;
            }
            return glassType;
        }
    }

    private static float clamp01(float v) {
        return Math.max(0.0F, Math.min(1.0F, v));
    }

    private static int clamp255(int v) {
        return Math.max(0, Math.min(255, v));
    }
}
