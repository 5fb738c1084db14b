// Stand-in for Minecraft's Language: translations of description IDs.
package net.minecraft.locale;

import java.util.Map;

public class Language {
    /**
     * The instance starts empty; Minecraft's default instance holds the bundled English
     * translations.
     */
    private static volatile Language instance = new Language(Map.of());
    private final Map<String, String> translations;

    public Language(Map<String, String> translations) {
        this.translations = Map.copyOf(translations);
    }

    public static Language getInstance() {
        return instance;
    }

    public static void inject(Language language) {
        instance = language;
    }

    public String getOrDefault(String key, String defaultValue) {
        return translations.getOrDefault(key, defaultValue);
    }
}
