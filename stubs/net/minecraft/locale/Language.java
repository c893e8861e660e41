// Stand-in for Minecraft's net.minecraft.locale.Language (the game is not available here).
package net.minecraft.locale;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The loaded language, English: every {@code assets/<ns>/lang/en_us.json} in a classpath
 * directory, read once on first use, as NeoForge loads each mod's language file beside the game's.
 */
public final class Language {
    private static Language instance;

    private final Map<String, String> lines;

    private Language(Map<String, String> lines) {
        this.lines = lines;
    }

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language(load());
        }
        return instance;
    }

    public boolean has(String key) {
        return lines.containsKey(key);
    }

    public String getOrDefault(String key, String fallback) {
        return lines.getOrDefault(key, fallback);
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    private static Map<String, String> load() {
        Map<String, String> lines = new HashMap<>();
        try {
            for (URL url : Collections.list(Language.class.getClassLoader().getResources("assets"))) {
                // Only assets folders that lie in plain directories are read; any inside a jar are
                // skipped, whereas the game also reads the language files packed in its jars.
                if (!url.getProtocol().equals("file")) {
                    continue;
                }
                try (Stream<Path> namespaces = Files.list(Path.of(url.toURI()))) {
                    for (Path file : namespaces.map(namespace -> namespace.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList()) {
                        try (Reader reader = Files.newBufferedReader(file)) {
                            JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                                    .forEach(entry -> lines.putIfAbsent(entry.getKey(), entry.getValue().getAsString()));
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Couldn't read the language files", e);
        }
        return lines;
    }
}
