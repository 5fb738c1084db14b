// Stand-in for NeoForge's ModConfigSpec: defines config values with defaults, comments and
// validators, and reads them from the loaded night-config file.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    @Override
    public CommentedConfig createDefaultConfig() {
        CommentedConfig config = CommentedConfig.of(LinkedHashMap::new, TomlFormat.instance());
        for (ConfigValue<?> value : values) {
            config.set(value.path, value.defaultValue);
            if (value.comment != null) config.setComment(value.path, " " + value.comment);
        }
        return config;
    }

    @Override
    public void acceptConfig(UnmodifiableConfig config) {
        values.forEach(value -> value.config = config);
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue, comment));
        }

        /** Elements the validator refuses are dropped from the loaded list. */
        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue,
                                                             Predicate<Object> elementValidator) {
            return add(new ConfigValue<List<? extends T>>(path, defaultValue, comment, loaded -> loaded instanceof List<?>,
                    loaded -> castList(((List<?>) loaded).stream().filter(elementValidator).toList())));
        }

        @SuppressWarnings("unchecked")
        private static <T> List<? extends T> castList(List<?> list) {
            return (List<T>) list;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final T defaultValue;
        private final String comment;
        private final Predicate<Object> accepts;
        private final Function<Object, T> convert;
        private UnmodifiableConfig config;

        ConfigValue(String path, T defaultValue, String comment, Predicate<Object> accepts,
                    Function<Object, T> convert) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.accepts = accepts;
            this.convert = convert;
        }

        /** The loaded value, or the default where the file lacks it or holds the wrong type. */
        @Override
        public T get() {
            if (config == null) throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            // The config is read again on every call, while NeoForge's ConfigValue caches the
            // value until the config reloads.
            Object loaded = config.get(path);
            return loaded != null && accepts.test(loaded) ? convert.apply(loaded) : defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment, loaded -> loaded instanceof Boolean, loaded -> (Boolean) loaded);
        }
    }
}
