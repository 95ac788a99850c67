/*
 * Handles an item tooltip event entirely through reflection: it reads the stack and tooltip list
 * from the event, strips legacy lines, resolves the item's registry namespace and path, and for
 * arctanias_vault items calls private static methods of KubeJsTooltipEvents to append configured
 * lines. Order matters: legacy removal runs before any item check, so it applies to every item's
 * tooltip, while the append steps run only after all checks pass. Every Throwable is swallowed, so
 * a failure leaves the tooltip as it stood at that point.
 */
package com.galtalin.vault.config;

import java.lang.reflect.Method;
import java.util.List;

public final class ArctaniasVaultTooltipRuntime {
    private ArctaniasVaultTooltipRuntime() {}

    public static void itemTooltips(Object event) {
        try {
            if (event == null) return;

            Object stack = call(event, "getItemStack");
            Object toolTipObject = call(event, "getToolTip");
            // Any non-List result ends handling here; the pattern both tests the type and binds
            // the list for the reflective calls below.
            if (!(toolTipObject instanceof List<?> toolTip)) return;

            // Runs before the registry lookup, so legacy lines are stripped from every item's
            // tooltip, not only from this namespace's items.
            invokeTooltipPrivate("removeOldHardcodedTooltipLines", new Class[] { List.class }, toolTip);

            RegistryName name = registryName(stack);
            if (name == null) return;
            if (!"arctanias_vault".equals(name.namespace)) return;
            if (name.path == null || name.path.isEmpty()) return;
            // These two ids return here, so their tooltips get no configured lines from this path.
            if ("asymptotic_pocket_pickaxe".equals(name.path) || "arctanian_staff".equals(name.path)) return;

            invokeTooltipPrivate("addTooltip", new Class[] { List.class, String.class }, toolTip, name.path);
            invokeTooltipPrivate("addBrandTooltipAtTop", new Class[] { List.class }, toolTip);
        } catch (Throwable ignored) {
            // Never crash item tooltips.
        }
    }

    private static RegistryName registryName(Object stack) {
        try {
            if (stack == null) return null;

            // Tries the first name, then getItem; callAny gives null if neither resolves.
            Object item = callAny(stack, "m_41720_", "getItem");
            if (item == null) return null;

            Class<?> forgeRegistries = Class.forName("net.minecraftforge.registries.ForgeRegistries");
            Object itemsRegistry = forgeRegistries.getField("ITEMS").get(null);

            Object registryNameObject = null;
            // Uses the first public one-argument getKey on the registry's class that accepts the
            // item; a getKey whose invoke throws is skipped and the loop continues.
            for (java.lang.reflect.Method method : itemsRegistry.getClass().getMethods()) {
                if ("getKey".equals(method.getName()) && method.getParameterTypes().length == 1) {
                    try {
                        registryNameObject = method.invoke(itemsRegistry, item);
                        break;
                    } catch (Throwable ignored) {}
                }
            }

            if (registryNameObject == null) return null;

            String namespace = callStringAny(registryNameObject, "getNamespace", "m_135827_");
            String path = callStringAny(registryNameObject, "getPath", "m_135815_");

            // Falls back to the key's string form, splitting at the first colon:
            // "arctanias_vault:deadman_switch" gives namespace "arctanias_vault" and path
            // "deadman_switch"; with no colon, a missing half stays null and null is returned.
            if (namespace == null || path == null) {
                String text = String.valueOf(registryNameObject);
                int colon = text.indexOf(':');
                if (colon >= 0) {
                    namespace = text.substring(0, colon);
                    path = text.substring(colon + 1);
                }
            }

            if (namespace == null || path == null) return null;
            return new RegistryName(namespace, path);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Unlike callAny, this lets a missing method's exception propagate to itemTooltips, which then
     * abandons the whole tooltip update.
     */
    private static Object call(Object target, String methodName) throws Exception {
        java.lang.reflect.Method method = target.getClass().getMethod(methodName);
        return method.invoke(target);
    }

    /**
     * Returns the result of the first name that resolves and invokes without throwing, even if
     * that result is null; later names are then not tried.
     */
    private static Object callAny(Object target, String... methodNames) {
        for (String methodName : methodNames) {
            try {
                java.lang.reflect.Method method = target.getClass().getMethod(methodName);
                return method.invoke(target);
            } catch (Throwable ignored) {}
        }
        return null;
    }

    /**
     * A non-String result becomes null, which sends registryName to the string-parsing fallback.
     */
    private static String callStringAny(Object target, String... methodNames) {
        Object result = callAny(target, methodNames);
        return result instanceof String ? (String) result : null;
    }

    /**
     * getDeclaredMethod needs the exact parameter types and reaches private members; setAccessible
     * allows the call, and the null receiver works because the targets are static.
     */
    private static void invokeTooltipPrivate(String methodName, Class<?>[] parameterTypes, Object... args) {
        try {
            Class<?> tooltipEvents = Class.forName("com.galtalin.vault.event.KubeJsTooltipEvents");
            java.lang.reflect.Method method = tooltipEvents.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            method.invoke(null, args);
        } catch (Throwable ignored) {
            // Keep the original tooltip instead of crashing if the private method is missing.
        }
    }

    private static final class RegistryName {
        final String namespace;
        final String path;

        RegistryName(String namespace, String path) {
            this.namespace = namespace;
            this.path = path;
        }
    }
}
