// Stand-in for the host class net.minecraftforge.common.ForgeConfigSpec: a plain replacement, not the original.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

/**
 * A config layout (sections, keys, comments, defaults, checks) built by {@link Builder}. Once the
 * loader has loaded it from its TOML file, every value reads and writes that file's data; values
 * that are missing, of the wrong type or out of range are reset to their default when loading.
 */
public class ForgeConfigSpec {
    private final Map<List<String>, ValueSpec> values;
    private final Map<List<String>, String> sectionComments;
    private CommentedFileConfig config;

    private ForgeConfigSpec(Map<List<String>, ValueSpec> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    public boolean isLoaded() {
        return config != null;
    }

    /**
     * Loader side: reads the TOML file (writing it with the defaults when absent), corrects every
     * missing or invalid entry, drops unknown ones, and saves the file when anything changed.
     */
    public void load(Path file) {
        // This stub reads and saves the TOML file itself. In Forge the spec never opens a file:
        // the mod config loader opens it and hands the config to the spec.
        try {
            if (file.getParent() != null) {
                Files.createDirectories(file.getParent());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        boolean existed = Files.exists(file);
        CommentedFileConfig loaded = CommentedFileConfig.builder(file, TomlFormat.instance())
                .sync().preserveInsertionOrder().build();
        if (existed) {
            loaded.load();
        }
        int corrected = correct(loaded);
        if (!existed || corrected > 0) {
            loaded.save();
        }
        this.config = loaded;
    }

    /** Resets invalid entries, drops unknown ones, and rewrites the entries in spec order with their comments. */
    private int correct(CommentedConfig target) {
        int changes = removeUnknown(target, new ArrayList<>());
        Map<List<String>, Object> ordered = new LinkedHashMap<>();
        for (Map.Entry<List<String>, ValueSpec> entry : values.entrySet()) {
            ValueSpec spec = entry.getValue();
            Object raw = target.get(entry.getKey());
            if (!spec.test(raw)) {
                raw = spec.defaultValue;
                changes++;
            }
            ordered.put(entry.getKey(), raw);
        }
        target.clear();
        target.clearComments();
        for (Map.Entry<List<String>, Object> entry : ordered.entrySet()) {
            target.set(entry.getKey(), entry.getValue());
            String comment = values.get(entry.getKey()).comment;
            if (comment != null) {
                target.setComment(entry.getKey(), comment);
            }
        }
        for (Map.Entry<List<String>, String> entry : sectionComments.entrySet()) {
            if (target.contains(entry.getKey())) {
                target.setComment(entry.getKey(), entry.getValue());
            }
        }
        return changes;
    }

    private int removeUnknown(UnmodifiableConfig section, List<String> prefix) {
        int removed = 0;
        for (String key : new ArrayList<>(section.valueMap().keySet())) {
            List<String> path = new ArrayList<>(prefix);
            path.add(key);
            Object value = section.get(Collections.singletonList(key));
            if (values.containsKey(path)) {
                continue;
            }
            if (value instanceof UnmodifiableConfig child && isSectionPrefix(path)) {
                removed += removeUnknown(child, path);
            } else if (section instanceof CommentedConfig writable) {
                writable.remove(Collections.singletonList(key));
                removed++;
            }
        }
        return removed;
    }

    private boolean isSectionPrefix(List<String> path) {
        for (List<String> key : values.keySet()) {
            if (key.size() > path.size() && key.subList(0, path.size()).equals(path)) {
                return true;
            }
        }
        return false;
    }

    private CommentedFileConfig requireLoaded() {
        if (config == null) {
            throw new IllegalStateException("Cannot get config value before config is loaded.");
        }
        return config;
    }

    private static final class ValueSpec {
        final Object defaultValue;
        final String comment;
        final Predicate<Object> validator;

        ValueSpec(Object defaultValue, String comment, Predicate<Object> validator) {
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.validator = validator;
        }

        boolean test(Object raw) {
            return raw != null && validator.test(raw);
        }
    }

    /** Builds a spec: push/pop enter and leave sections, comment applies to the next entry. */
    public static class Builder {
        private final Map<List<String>, ValueSpec> values = new LinkedHashMap<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final List<ConfigValue<?>> handles = new ArrayList<>();
        private final List<String> currentPath = new ArrayList<>();
        private String pendingComment;

        public Builder comment(String... lines) {
            pendingComment = String.join("\n", lines);
            return this;
        }

        public Builder push(String section) {
            currentPath.add(section);
            if (pendingComment != null) {
                sectionComments.put(List.copyOf(currentPath), pendingComment);
                pendingComment = null;
            }
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) {
                throw new IllegalArgumentException("Attempted to pop more sections than were pushed");
            }
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(key(path), defaultValue), defaultValue, null, raw -> raw instanceof Boolean);
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(key(path), defaultValue), defaultValue, "Range: " + min + " ~ " + max,
                    raw -> raw instanceof Number n && n.doubleValue() == Math.rint(n.doubleValue())
                            && n.longValue() >= min && n.longValue() <= max);
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(key(path), defaultValue), defaultValue, "Range: " + min + " ~ " + max,
                    raw -> raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max);
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue,
                                                             Predicate<Object> elementValidator) {
            List<? extends T> copy = List.copyOf(defaultValue);
            return add(new ConfigValue<>(key(path), copy), new ArrayList<>(copy), null,
                    raw -> raw instanceof List<?> list && list.stream().allMatch(elementValidator));
        }

        public ForgeConfigSpec build() {
            if (!currentPath.isEmpty()) {
                throw new IllegalArgumentException("Unclosed sections at build: " + currentPath);
            }
            ForgeConfigSpec spec = new ForgeConfigSpec(values, sectionComments);
            for (ConfigValue<?> handle : handles) {
                handle.spec = spec;
            }
            return spec;
        }

        private List<String> key(String path) {
            List<String> out = new ArrayList<>(currentPath);
            Collections.addAll(out, path.split("\\."));
            return List.copyOf(out);
        }

        private <V extends ConfigValue<?>> V add(V handle, Object defaultValue, String note, Predicate<Object> validator) {
            String comment = pendingComment;
            if (note != null) {
                comment = comment == null ? note : comment + "\n" + note;
            }
            pendingComment = null;
            values.put(handle.getPath(), new ValueSpec(defaultValue, comment, validator));
            handles.add(handle);
            return handle;
        }
    }

    /** A handle on one entry; get() reads the loaded file's data. */
    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private ForgeConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        /**
         * Reads the loaded data on every call, whereas Forge caches the value until the config is
         * reloaded.
         */
        @Override
        public T get() {
            if (spec == null) {
                throw new IllegalStateException("Cannot get config value before spec is built");
            }
            Object raw = spec.requireLoaded().get(path);
            return raw == null ? defaultValue : convert(raw);
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return (T) raw;
        }

        public T getDefault() {
            return defaultValue;
        }

        /**
         * Called before build, spec is still null here, so this throws NullPointerException; Forge
         * checks first and throws with a message.
         */
        public void set(T value) {
            spec.requireLoaded().set(path, value);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue) {
            super(path, defaultValue);
        }

        @Override
        Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue) {
            super(path, defaultValue);
        }

        @Override
        Double convert(Object raw) {
            return ((Number) raw).doubleValue();
        }
    }
}
