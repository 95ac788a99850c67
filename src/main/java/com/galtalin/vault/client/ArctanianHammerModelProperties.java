/*
 * Registers a client-side item property, arctanias_vault:hammer_slam, on the hammer item; its
 * value drives a slam animation. The property object is a dynamic proxy of whichever property
 * function interface exists, and the register method is found by reflection. A failure at any step
 * is swallowed and leaves the property unregistered. Each query reads a millisecond timestamp from
 * the stack's tag and maps the time elapsed since it, across a 980 ms lift, slam, hold and return
 * sequence, to a value from 0 to 0.95.
 */
package com.galtalin.vault.client;

import com.galtalin.vault.registry.ModItems;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "arctanias_vault", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ArctanianHammerModelProperties {
	private static final long LIFT_MS = 180L;
	private static final long SLAM_MS = 220L;
	private static final long HOLD_MS = 220L;
	private static final long RETURN_MS = 360L;
	/**
	 * 180 + 220 + 220 + 360 = 980 ms; after that the property drops back to 0.
	 */
	private static final long TOTAL_MS = LIFT_MS + SLAM_MS + HOLD_MS + RETURN_MS;

	/**
	 * The flag is set before the registration attempt, so a failed attempt is not retried.
	 */
	private static boolean registered = false;

	private ArctanianHammerModelProperties() {
	}

	@SubscribeEvent
	public static void onClientSetup(FMLClientSetupEvent event) {
		Runnable register = ArctanianHammerModelProperties::registerHammerSlamProperty;
		try {
			// If enqueueWork throws, registration runs at once on the calling thread instead; the
			// registered guard keeps it to a single attempt.
			event.enqueueWork(register);
		} catch (Throwable ignored) {
			register.run();
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void registerHammerSlamProperty() {
		if (registered) {
			return;
		}
		registered = true;

		try {
			Object hammer = ModItems.ARCTANIAN_HAMMER.get();
			Class<?> itemPropertiesClass = Class.forName("net.minecraft.client.renderer.item.ItemProperties");
			Class<?> resourceLocationClass = Class.forName("net.minecraft.resources.ResourceLocation");
			Class<?> itemPropertyFunctionClass = Class.forName("net.minecraft.client.renderer.item.ItemPropertyFunction");
			try {
				itemPropertyFunctionClass = Class.forName("net.minecraft.client.renderer.item.ClampedItemPropertyFunction");
			} catch (ClassNotFoundException ignored) {
			}

			Object id = newResourceLocation(resourceLocationClass, "arctanias_vault", "hammer_slam");
			// Any proxied method that returns float answers with the slam value for its first
			// argument, treated as the stack. toString, hashCode and equals get identity-based
			// answers, and every other method returns null.
			InvocationHandler handler = (proxy, method, args) -> {
				Class<?> returnType = method.getReturnType();
				if (returnType == float.class || returnType == Float.class) {
					return computeSlamValue(args != null && args.length > 0 ? args[0] : null);
				}

				String name = method.getName();
				if ("toString".equals(name)) {
					return "ArctanianHammerSlamProperty";
				}
				if ("hashCode".equals(name)) {
					return System.identityHashCode(proxy);
				}
				if ("equals".equals(name)) {
					return proxy == (args == null ? null : args[0]);
				}

				return null;
			};
			Object property = Proxy.newProxyInstance(
					itemPropertyFunctionClass.getClassLoader(),
					new Class<?>[]{itemPropertyFunctionClass},
					handler);

			Method register = findRegisterMethod(itemPropertiesClass, hammer, id, property);
			// If no matching method is found, the property is left unregistered without error.
			if (register == null) {
				return;
			}
			register.setAccessible(true);
			register.invoke(null, hammer, id, property);
		} catch (Throwable ignored) {
			// Prevent model-property itself from crashing the game.
		}
	}

	private static float computeSlamValue(Object stack) {
		try {
			if (!isHammerStack(stack)) {
				return 0.0F;
			}

			// A stack with no tag, or with no positive ArctanianHammerSlamToken long, reports 0.
			Object tag = invokeNoArg(stack, "getTag", "m_41783_");
			if (tag == null) {
				return 0.0F;
			}

			long token = tagGetLong(tag, "ArctanianHammerSlamToken");
			if (token <= 0L) {
				return 0.0F;
			}

			// A token in the future, or older than TOTAL_MS, gives 0; for example, a token 1000 ms
			// old is outside the 980 ms window.
			long elapsed = System.currentTimeMillis() - token;
			if (elapsed < 0L || elapsed > TOTAL_MS) {
				return 0.0F;
			}

			return frameValue(elapsed);
		} catch (Throwable ignored) {
			return 0.0F;
		}
	}

	/**
	 * Piecewise curve: from 0 to 180 ms it eases out to 0.30, by 400 ms it eases in to 0.70, it
	 * holds at 0.90 until 620 ms, then eases back to 0 by 980 ms. Example: at 90 ms t is 0.5,
	 * easeOutCubic gives 0.875, and the value is 0.2625. At 290 ms t is 0.5, easeInCubic gives
	 * 0.125, and the value is 0.35.
	 */
	private static float frameValue(long elapsed) {
		float value;
		if (elapsed <= LIFT_MS) {
			value = 0.30F * easeOutCubic(elapsed / (float) LIFT_MS);
		} else if (elapsed <= LIFT_MS + SLAM_MS) {
			value = 0.30F + 0.40F * easeInCubic((elapsed - LIFT_MS) / (float) SLAM_MS);
		} else if (elapsed <= LIFT_MS + SLAM_MS + HOLD_MS) {
			value = 0.90F;
		} else {
			value = 0.90F * (1.0F - easeOutCubic((elapsed - LIFT_MS - SLAM_MS - HOLD_MS) / (float) RETURN_MS));
		}

		if (value < 0.0F) {
			value = 0.0F;
		} else if (value > 0.95F) {
			value = 0.95F;
		}
		return value;
	}

	private static boolean isHammerStack(Object stack) {
		if (stack == null) {
			return false;
		}

		try {
			return invokeNoArg(stack, "getItem", "m_41720_") == ModItems.ARCTANIAN_HAMMER.get();
		} catch (Throwable ignored) {
			return false;
		}
	}

	@SuppressWarnings("rawtypes")
	private static Method findRegisterMethod(Class<?> itemPropertiesClass, Object hammer, Object id, Object property) {
		// Tries the known method names first. It then falls back to any declared static
		// three-parameter method whose parameter types accept the hammer, id and property in that
		// order.
		for (String methodName : new String[]{"register", "m_174570_"}) {
			for (Method method : itemPropertiesClass.getDeclaredMethods()) {
				if (!method.getName().equals(methodName) || !acceptsRegister(method, hammer, id, property)) {
					continue;
				}
				return method;
			}
		}

		for (Method method : itemPropertiesClass.getDeclaredMethods()) {
			if (acceptsRegister(method, hammer, id, property)) {
				return method;
			}
		}

		return null;
	}

	@SuppressWarnings("rawtypes")
	private static boolean acceptsRegister(Method method, Object hammer, Object id, Object property) {
		if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 3) {
			return false;
		}

		Class[] params = method.getParameterTypes();
		return params[0].isInstance(hammer) && params[1].isInstance(id) && params[2].isInstance(property);
	}

	/**
	 * Tries, in order, a two-string constructor, a single namespace:path constructor, and the
	 * fromNamespaceAndPath and tryParse factories. It returns null if none works, and a null id
	 * then fails the isInstance check in acceptsRegister.
	 */
	private static Object newResourceLocation(Class<?> resourceLocationClass, String namespace, String path) {
		try {
			Constructor<?> constructor = resourceLocationClass.getConstructor(String.class, String.class);
			return constructor.newInstance(namespace, path);
		} catch (Throwable ignored) {
		}

		try {
			Constructor<?> constructor = resourceLocationClass.getConstructor(String.class);
			return constructor.newInstance(namespace + ":" + path);
		} catch (Throwable ignored) {
		}

		try {
			Method method = resourceLocationClass.getMethod("fromNamespaceAndPath", String.class, String.class);
			return method.invoke(null, namespace, path);
		} catch (Throwable ignored) {
		}

		try {
			Method method = resourceLocationClass.getMethod("tryParse", String.class);
			return method.invoke(null, namespace + ":" + path);
		} catch (Throwable ignored) {
		}

		return null;
	}

	private static long tagGetLong(Object tag, String key) {
		for (String methodName : new String[]{"getLong", "m_128454_"}) {
			try {
				Method method = tag.getClass().getMethod(methodName, String.class);
				Object value = method.invoke(tag, key);
				// The first method name that resolves wins; a non-numeric result gives 0 without
				// trying the next name.
				return value instanceof Number number ? number.longValue() : 0L;
			} catch (Throwable ignored) {
			}
		}

		return 0L;
	}

	/**
	 * Walks from the runtime class up through its superclasses, trying each name on each class.
	 * getDeclaredMethod lets it find non-public methods. It returns the result of the first call
	 * that succeeds, or null if none does.
	 */
	private static Object invokeNoArg(Object target, String... methodNames) {
		if (target == null) {
			return null;
		}

		Class<?> owner = target.getClass();
		while (owner != null) {
			for (String methodName : methodNames) {
				try {
					Method method = owner.getDeclaredMethod(methodName);
					method.setAccessible(true);
					return method.invoke(target);
				} catch (Throwable ignored) {
				}
			}
			owner = owner.getSuperclass();
		}

		return null;
	}

	/**
	 * Input is clamped to 0..1. The output rises fast and then flattens; for example, 0.5 gives 1
	 * - 0.5³ = 0.875.
	 */
	private static float easeOutCubic(float t) {
		if (t < 0.0F) {
			t = 0.0F;
		} else if (t > 1.0F) {
			t = 1.0F;
		}

		float inverse = 1.0F - t;
		return 1.0F - inverse * inverse * inverse;
	}

	private static float easeInCubic(float t) {
		if (t < 0.0F) {
			t = 0.0F;
		} else if (t > 1.0F) {
			t = 1.0F;
		}

		return t * t * t;
	}
}
