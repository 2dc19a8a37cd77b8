// Stand-in for Minecraft's class_2477 (Language): en_us strings from every assets/<ns>/lang/en_us.json on the classpath.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class class_2477 {
    /**
     * Only %s and %n$s are matched, so %% stays as two signs here, unlike Minecraft, which prints
     * a single %.
     */
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?s");
    private static class_2477 instance;
    private final Map<String, String> strings = new HashMap<>();

    private class_2477() {
        for (class_2960 id : class_3300.INSTANCE.method_14488("assets", "lang/en_us.json")) {
            try (var reader = new InputStreamReader(class_3300.INSTANCE.open(id), StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                json.entrySet().forEach(e -> strings.put(e.getKey(), e.getValue().getAsString()));
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read " + id, e);
            }
        }
    }

    public static synchronized class_2477 method_10517() {
        if (instance == null) instance = new class_2477();
        return instance;
    }

    /** The key's string with %s / %1$s filled from the arguments; the key itself when it has none. */
    String translate(String key, Object[] args) {
        String pattern = strings.getOrDefault(key, key);
        Matcher m = ARG.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            // A missing argument becomes an empty string here, unlike Minecraft, which drops the
            // substitution and shows the unfilled pattern.
            Object arg = index < args.length ? args[index] : "";
            m.appendReplacement(out, Matcher.quoteReplacement(arg instanceof class_2561 t ? t.getString() : String.valueOf(arg)));
        }
        m.appendTail(out);
        return out.toString();
    }
}
