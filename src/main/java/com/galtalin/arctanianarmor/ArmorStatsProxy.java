/*
 * Wraps an ArmorMaterial in a dynamic proxy whose handler forwards each call to the base material
 * and then adjusts some results. One-argument int methods are sorted into durability or defense by
 * value and name and given per-slot numbers or floors; no-argument float methods get minimum
 * toughness or knockback values. equals and hashCode use proxy identity, so two proxies of the
 * same base are never equal.
 */
package com.galtalin.arctanianarmor;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class ArmorStatsProxy implements InvocationHandler {
    private final Object base;

    private ArmorStatsProxy(Object base) {
        if (base == null) {
            throw new IllegalArgumentException("base armor material cannot be null");
        }

        this.base = base;
    }

    public static Object wrap(Object base) {
        if (base == null) {
            throw new IllegalArgumentException("base armor material cannot be null");
        }

        try {
            Class<?> armorMaterialInterface = Class.forName("net.minecraft.world.item.ArmorMaterial");

            // Proxy.newProxyInstance defines the proxy class in the base's class loader, so the
            // ArmorMaterial interface loaded by name must be visible from that loader.
            return Proxy.newProxyInstance(
                    base.getClass().getClassLoader(),
                    new Class<?>[]{armorMaterialInterface},
                    new ArmorStatsProxy(base)
            );
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Could not load ArmorMaterial interface", e);
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();

        // toString, hashCode and equals are answered here without reaching the base; toString
        // names the base, while hashCode and equals use the proxy's identity.
        if (method.getDeclaringClass() == Object.class) {
            if ("toString".equals(name)) {
                return "ArctanianArmorMaterialProxy(" + this.base + ")";
            }

            if ("hashCode".equals(name)) {
                return System.identityHashCode(proxy);
            }

            if ("equals".equals(name)) {
                Object other = args == null ? null : args[0];
                return proxy == other;
            }
        }

        Class<?> returnType = method.getReturnType();
        int argCount = args == null ? 0 : args.length;

        // The base value is fetched first and decides the branch: above 100, or a method name
        // containing 266425 or durability, counts as durability, otherwise as defense. A base of 3
        // on CHESTPLATE from a non-matching method returns max(3, 9) = 9.
        if (returnType == int.class && argCount == 1) {
            int baseValue = ((Number) invokeBase(method, args)).intValue();
            // The slot is compared by its string form, so only arguments printing exactly as
            // HELMET, CHESTPLATE, LEGGINGS or BOOTS get per-slot values.
            String slot = String.valueOf(args[0]);

            if (baseValue > 100 || name.contains("266425") || name.toLowerCase().contains("durability")) {
                return durabilityFor(slot, baseValue);
            }

            return defenseFor(slot, baseValue);
        }

        // A base of at least 1, or a name containing tough, is treated as toughness and raised to
        // at least 3.25; otherwise a positive base or a name containing knock gets at least 0.12,
        // so 0.1 becomes 0.12. A zero base from a non-matching method is returned unchanged.
        if (returnType == float.class && argCount == 0) {
            float baseValue = ((Number) invokeBase(method, args)).floatValue();

            if (baseValue >= 1.0F || name.toLowerCase().contains("tough")) {
                return Math.max(baseValue, 3.25F);
            }

            if (baseValue > 0.0F || name.toLowerCase().contains("knock")) {
                return Math.max(baseValue, 0.12F);
            }

            return baseValue;
        }

        // Every other method shape is passed straight through to the base.
        return invokeBase(method, args);
    }

    /**
     * Unwraps InvocationTargetException so callers see the base method's own exception instead of
     * the reflection wrapper.
     */
    private Object invokeBase(Method method, Object[] args) throws Throwable {
        try {
            method.setAccessible(true);
            return method.invoke(this.base, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /**
     * Fixed durability per slot that replaces the base value whether higher or lower; an
     * unrecognised slot gets the base value with a floor of 448.
     */
    private static int durabilityFor(String slot, int vanillaValue) {
        if ("HELMET".equals(slot)) return 448;
        if ("CHESTPLATE".equals(slot)) return 652;
        if ("LEGGINGS".equals(slot)) return 611;
        if ("BOOTS".equals(slot)) return 530;

        return Math.max(vanillaValue, 448);
    }

    /**
     * Defense only ever rises: each known slot has a floor, and an unrecognised slot keeps the
     * base value.
     */
    private static int defenseFor(String slot, int vanillaValue) {
        if ("HELMET".equals(slot)) return Math.max(vanillaValue, 3);
        if ("CHESTPLATE".equals(slot)) return Math.max(vanillaValue, 9);
        if ("LEGGINGS".equals(slot)) return Math.max(vanillaValue, 7);
        if ("BOOTS".equals(slot)) return Math.max(vanillaValue, 3);

        return vanillaValue;
    }
}
