/*
 * Checks that the mixin config and the compiled mixin classes agree, and that every mixin's
 * annotations point at real members of its targets. The test reads arctanias_vault.mixins.json,
 * gathers the listed names from both sides and requires them to match, exactly, the top-level
 * classes found in the mod's compiled mixin package. Each listed class then goes to check, which
 * reads @Mixin and @Pseudo from the class bytes with ASM, loads each target without initialising
 * it, and runs every declared field and method through checkHandler's rules. Faults are collected
 * into one list, so a single run reports every mismatch.
 */
package com.galtalin.vault.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galtalin.vault.mixin.worldgen.VaultDecorationScopeMixin;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * No mixin environment runs here, so this reads the mixin config as the host would and checks, for each listed
 * class, that its targets and every member it injects into, redirects in, overwrites or shadows exist in the
 * stand-in (or the mod) with a fitting descriptor, and that no handler is left without its injector.
 */
class MixinJoinTest {
    /**
     * Used both for reflection and for reading class bytes as resources, so mixins and targets
     * come from one class path.
     */
    private static final ClassLoader LOADER = MixinJoinTest.class.getClassLoader();

    @Test
    void everyMixinIsListedAndJoinedToItsHost() throws Exception {
        JsonObject config;
        // A missing config resource gives a null stream, and InputStreamReader throws on null, so
        // the test fails at once.
        try (InputStream in = LOADER.getResourceAsStream("arctanias_vault.mixins.json")) {
            config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // Each listed short name is prefixed with this package; for example, client.SomeMixin
        // becomes pkg.client.SomeMixin.
        String pkg = config.get("package").getAsString();
        TreeSet<String> listed = new TreeSet<>();
        for (String side : List.of("mixins", "client")) {
            for (JsonElement name : config.getAsJsonArray(side)) {
                // client-only mixins are listed under "client", the others under "mixins"
                assertEquals(side.equals("client"), name.getAsString().startsWith("client."), name.getAsString());
                listed.add(pkg + "." + name.getAsString());
            }
        }
        // the mod's own classes (this test's package lies in the test classes too)
        Path root = Path.of(VaultDecorationScopeMixin.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .resolve(pkg.replace('.', '/'));
        // Nested and anonymous classes, whose file names contain $, are skipped, so only top-level
        // classes are compared with the config.
        TreeSet<String> present = new TreeSet<>();
        try (Stream<Path> files = Files.walk(root)) {
            // Separators are turned into slashes before the 6-character ".class" suffix is cut off
            // and the slashes become dots.
            files.map(file -> root.relativize(file).toString().replace('\\', '/'))
                    .filter(name -> name.endsWith(".class") && !name.contains("$"))
                    .forEach(name -> present.add(pkg + "." + name.substring(0, name.length() - 6).replace('/', '.')));
        }
        // The fixed count catches a class that is missing from the folder and the config at once,
        // which the set comparison alone would not notice.
        assertEquals(27, present.size());
        // Equality means no class is compiled without being listed, and no listed name lacks a
        // compiled class.
        assertEquals(present, listed);

        List<String> faults = new ArrayList<>();
        for (String name : listed) {
            // Passing false loads each class without running its static initialiser.
            check(Class.forName(name, false, LOADER), faults);
        }
        // Comparing with an empty list puts every collected fault into the failure message.
        assertEquals(List.of(), faults);
    }

    /**
     * Collects the targets one mixin names, then checks its shadowed fields and its methods
     * against each target that can be loaded.
     */
    private static void check(Class<?> mixin, List<String> faults) throws Exception {
        // @Mixin and @Pseudo are kept in the class file only, so they are read from its bytes
        ClassNode node = node(mixin);
        List<String> names = new ArrayList<>();
        boolean pseudo = false;
        // Both annotations are kept only in the class file, so reflection cannot see them and the
        // invisible annotation list is read instead; a class without any yields an empty loop.
        for (AnnotationNode annotation : node.invisibleAnnotations == null ? List.<AnnotationNode>of() : node.invisibleAnnotations) {
            pseudo |= annotation.desc.equals("Lorg/spongepowered/asm/mixin/Pseudo;");
            if (!annotation.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")) continue;
            // ASM stores annotation values as alternating name and value entries, hence the step
            // of two.
            for (int i = 0; i < annotation.values.size(); i += 2) {
                if (!List.of("value", "targets").contains(annotation.values.get(i))) continue;
                for (Object value : (List<?>) annotation.values.get(i + 1)) {
                    // ASM gives class literals as Type objects and string targets as plain
                    // strings; both end up as binary class names.
                    names.add(value instanceof org.objectweb.asm.Type type ? type.getClassName() : (String) value);
                }
            }
        }
        // A mixin that names no target is recorded as a fault, and the loop below then simply does
        // nothing.
        if (names.isEmpty()) faults.add(mixin.getSimpleName() + ": no target");
        for (String name : names) {
            Class<?> target;
            try {
                target = Class.forName(name, false, LOADER);
            } catch (ClassNotFoundException absent) {
                // another mod's class: the game must go on without it
                if (!pseudo) faults.add(mixin.getSimpleName() + ": " + name + " absent and not @Pseudo");
                continue;
            }
            for (Field field : mixin.getDeclaredFields()) {
                // A @Shadow field must match a field declared on the target itself, by name and
                // exact type; inherited fields are not searched.
                if (field.isAnnotationPresent(Shadow.class) && Arrays.stream(target.getDeclaredFields())
                        .noneMatch(f -> f.getName().equals(field.getName()) && f.getType() == field.getType())) {
                    faults.add(mixin.getSimpleName() + ": no field " + field.getName() + " in " + name);
                }
            }
            // Every declared method is checked, helpers included; checkHandler lets those pass
            // unless they take a callback.
            for (Method handler : mixin.getDeclaredMethods()) {
                String fault = checkHandler(mixin, handler, target);
                if (fault != null) faults.add(mixin.getSimpleName() + "." + handler.getName() + " -> " + name + ": " + fault);
            }
        }
    }

    /**
     * Returns null when the handler fits, or else a short reason. The first annotation found, in
     * the order Inject, Redirect, ModifyVariable, ModifyConstant, Overwrite, Shadow, decides which
     * rules apply.
     */
    private static String checkHandler(Class<?> mixin, Method handler, Class<?> target) throws Exception {
        Class<?>[] params = handler.getParameterTypes();
        // The last parameter counts as a callback when it is CallbackInfo or a subtype of it, such
        // as CallbackInfoReturnable.
        boolean callback = params.length > 0 && CallbackInfo.class.isAssignableFrom(params[params.length - 1]);
        Inject inject = handler.getAnnotation(Inject.class);
        if (inject != null) {
            if (!callback) return "@Inject without a CallbackInfo";
            // The handler's bytecode is scanned for cancel or setReturnValue, since either one
            // needs cancellable = true.
            if (!inject.cancellable() && (calls(mixin, handler, "cancel") || calls(mixin, handler, "setReturnValue"))) {
                return "cancels but is not cancellable";
            }
            for (String selector : inject.method()) {
                // Each selector must name at least one method whose signature the handler fits;
                // among overloads, one fit is enough.
                List<Method> fitting = selected(target, selector).stream().filter(m -> fitsInject(handler, m)).toList();
                if (fitting.isEmpty()) return "no method fits " + selector;
                for (At at : inject.at()) {
                    // For INVOKE points, one of the fitting bodies must really call the named
                    // method; other point kinds are not checked.
                    if (at.value().equals("INVOKE") && fitting.stream().noneMatch(m -> invokes(target, m, at.target()))) {
                        return selector + " does not call " + at.target();
                    }
                }
            }
            return null;
        }
        Redirect redirect = handler.getAnnotation(Redirect.class);
        if (redirect != null) {
            // Resolves the redirected call so its signature can be compared; this is null when the
            // owner's class chain has no such method.
            Method called = invoked(redirect.at().target());
            for (String selector : redirect.method()) {
                List<Method> in = selected(target, selector);
                if (called == null || in.stream().noneMatch(m -> invokes(target, m, redirect.at().target()))) {
                    return selector + " does not call " + redirect.at().target();
                }
                // For an instance call the receiver comes first and then the call's arguments; for
                // example, redirecting String.length() needs a handler taking (String) and
                // returning int.
                List<Class<?>> expected = new ArrayList<>(Arrays.asList(called.getParameterTypes()));
                if (!Modifier.isStatic(called.getModifiers())) expected.add(0, called.getDeclaringClass());
                if (!expected.equals(Arrays.asList(params)) || handler.getReturnType() != called.getReturnType()) return "redirect form";
            }
            return null;
        }
        ModifyVariable variable = handler.getAnnotation(ModifyVariable.class);
        if (variable != null) {
            for (String selector : variable.method()) {
                // This only checks that some selected method has a parameter of the handler's
                // first parameter type; locals are not inspected.
                if (selected(target, selector).stream().noneMatch(m -> Arrays.asList(m.getParameterTypes()).contains(params[0]))) {
                    return "no argument of " + params[0].getSimpleName() + " in " + selector;
                }
            }
            return null;
        }
        ModifyConstant constant = handler.getAnnotation(ModifyConstant.class);
        if (constant != null) {
            for (String selector : constant.method()) {
                if (selected(target, selector).isEmpty()) return "no method " + selector;
            }
            return null;
        }
        if (handler.isAnnotationPresent(Overwrite.class)) {
            // An overwrite needs a declared method with the same name, parameter types and return
            // type.
            boolean found = Arrays.stream(target.getDeclaredMethods()).anyMatch(m -> m.getName().equals(handler.getName())
                    && Arrays.equals(m.getParameterTypes(), params) && m.getReturnType() == handler.getReturnType());
            return found ? null : "nothing to overwrite";
        }
        if (handler.isAnnotationPresent(Shadow.class)) {
            // A shadowed method is matched on name and parameters only, not on its return type.
            return Arrays.stream(target.getDeclaredMethods()).anyMatch(m -> m.getName().equals(handler.getName())
                    && Arrays.equals(m.getParameterTypes(), params)) ? null : "no shadowed method";
        }
        // a method taking a callback but with no injector would be merged as a method nothing calls
        return callback ? "handler has no injector annotation" : null;
    }

    /** The target's declared methods a selector names: "name", "name(desc)" or "*(desc)". */
    private static List<Method> selected(Class<?> target, String selector) {
        // The text before '(' is the name, and the rest, if present, is a descriptor compared
        // exactly; for example, "*(I)V" picks every non-synthetic method that takes an int and
        // returns void.
        int open = selector.indexOf('(');
        String name = open < 0 ? selector : selector.substring(0, open);
        String desc = open < 0 ? null : selector.substring(open);
        return Arrays.stream(target.getDeclaredMethods())
                .filter(m -> !m.isSynthetic() && (name.equals("*") || m.getName().equals(name)) && (desc == null || desc(m).equals(desc)))
                .toList();
    }

    /** A handler fits: same staticness, the target's arguments (or none) then CallbackInfo, or CallbackInfoReturnable of its return type. */
    private static boolean fitsInject(Method handler, Method target) {
        // A static handler fits only a static target, and an instance handler only an instance
        // target.
        if (Modifier.isStatic(handler.getModifiers()) != Modifier.isStatic(target.getModifiers())) return false;
        Class<?>[] params = handler.getParameterTypes();
        // This is reached only after a callback parameter was found, so params is never empty;
        // args is the number of target arguments mirrored, and 0 when the handler takes only the
        // callback.
        int args = params.length - 1;
        boolean returns = target.getReturnType() != void.class;
        // CallbackInfoReturnable is required exactly when the target returns a value.
        if ((params[args] == CallbackInfoReturnable.class) != returns) return false;
        if (returns) {
            // Reads the type argument, for example Boolean in CallbackInfoReturnable<Boolean>; a
            // wildcard or type variable falls back to Object, which accepts any return type.
            Type value = ((ParameterizedType) handler.getGenericParameterTypes()[args]).getActualTypeArguments()[0];
            Class<?> raw = value instanceof ParameterizedType p ? (Class<?>) p.getRawType() : value instanceof Class<?> c ? c : Object.class;
            // Primitive return types are boxed before the comparison, so a boolean target fits
            // CallbackInfoReturnable<Boolean>.
            if (!raw.isAssignableFrom(MethodType.methodType(target.getReturnType()).wrap().returnType())) return false;
        }
        if (args == 0) return true;
        Class<?>[] wanted = target.getParameterTypes();
        if (wanted.length != args) return false;
        for (int i = 0; i < args; i++) {
            boolean coerce = coerced(handler, i);
            // Without @Coerce the types must be identical; with it, the handler's type may be a
            // supertype of the target's.
            if (params[i] != wanted[i] && !(coerce && params[i].isAssignableFrom(wanted[i]))) return false;
        }
        return true;
    }

    /** Whether a handler's argument carries @Coerce (kept in the class file only). */
    private static boolean coerced(Method handler, int index) {
        // The mixin's bytes are read again on each call; the body is found by name and descriptor,
        // because reflection cannot see invisible parameter annotations.
        for (MethodNode body : node(handler.getDeclaringClass()).methods) {
            if (body.name.equals(handler.getName()) && body.desc.equals(desc(handler)) && body.invisibleParameterAnnotations != null
                    && body.invisibleParameterAnnotations[index] != null) {
                return body.invisibleParameterAnnotations[index].stream()
                        .anyMatch(a -> a.desc.equals("Lorg/spongepowered/asm/mixin/injection/Coerce;"));
            }
        }
        return false;
    }

    private static String desc(Method method) {
        // Builds a JVM descriptor, for example (ILjava/lang/String;)V for a void method taking an
        // int and a String.
        return MethodType.methodType(method.getReturnType(), method.getParameterTypes()).toMethodDescriptorString();
    }

    /** The method an INVOKE target "Lowner;name(desc)" names, found up its owner's supertypes. */
    private static Method invoked(String reference) throws ClassNotFoundException {
        // The reference has the form Lowner;name(desc): the owner lies between the leading L and
        // the first semicolon, and the name runs from there up to the '('.
        int semi = reference.indexOf(';');
        int open = reference.indexOf('(');
        Class<?> owner = Class.forName(reference.substring(1, semi).replace('/', '.'), false, LOADER);
        String name = reference.substring(semi + 1, open);
        // Only superclasses are walked, not interfaces, and the first match on name and descriptor
        // is returned.
        for (Class<?> type = owner; type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && desc(method).equals(reference.substring(open))) return method;
            }
        }
        return null;
    }

    /** Whether the body of a host method calls the method an INVOKE target names. */
    private static boolean invokes(Class<?> host, Method in, String reference) {
        int semi = reference.indexOf(';');
        int open = reference.indexOf('(');
        // Owner, name and descriptor are compared literally, so a call compiled against a subclass
        // as its owner does not match.
        return instructions(host, in).anyMatch(insn -> insn instanceof MethodInsnNode call
                && call.owner.equals(reference.substring(1, semi)) && call.name.equals(reference.substring(semi + 1, open))
                && call.desc.equals(reference.substring(open)));
    }

    /** Whether a handler's body calls a callback method of that name (cancel, setReturnValue). */
    private static boolean calls(Class<?> mixin, Method handler, String name) {
        // Any class in the callback package counts as the owner, as long as the method name
        // matches.
        return instructions(mixin, handler).anyMatch(insn -> insn instanceof MethodInsnNode call
                && call.owner.startsWith("org/spongepowered/asm/mixin/injection/callback/") && call.name.equals(name));
    }

    private static ClassNode node(Class<?> owner) {
        ClassNode node = new ClassNode();
        // The bytes are read as a resource of the same loader; any failure becomes an unchecked
        // error that fails the test.
        try (InputStream in = LOADER.getResourceAsStream(owner.getName().replace('.', '/') + ".class")) {
            new ClassReader(in).accept(node, 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return node;
    }

    private static Stream<AbstractInsnNode> instructions(Class<?> owner, Method method) {
        for (MethodNode body : node(owner).methods) {
            // Name and descriptor together tell overloads apart; a method with no matching body
            // gives an empty stream, so every check on it comes out false.
            if (body.name.equals(method.getName()) && body.desc.equals(desc(method))) {
                return Arrays.stream(body.instructions.toArray());
            }
        }
        return Stream.empty();
    }
}
