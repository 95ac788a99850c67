// Stand-in for the host class net.minecraft.network.chat.MutableComponent: a plain replacement, not the original.
package net.minecraft.network.chat;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.jar.JarFile;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.ChatFormatting;

/** The text component the factories make; style and siblings can be changed in place (each call returns this). */
public class MutableComponent implements Component {
    private final String text;           // literal text, or null for a translatable part
    private final String translationKey; // null for a literal part
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    /** The en_us translations of every assets/<namespace>/lang/en_us.json on the class path. */
    private static final Map<String, String> LANGUAGE = loadLanguage();

    private MutableComponent(String text, String translationKey, Object[] args) {
        this.text = text;
        this.translationKey = translationKey;
        this.args = args;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text == null ? "" : text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object[] args) {
        return new MutableComponent(null, key, args);
    }

    /** This part's own text: the literal, or the translation (the key itself when no language has it). */
    public String getContentsString() {
        if (text != null) return text;
        String pattern = LANGUAGE.getOrDefault(translationKey, translationKey);
        if (args.length == 0) return pattern;
        Object[] plain = new Object[args.length];
        // Component arguments are flattened to their plain text here, so their styles are lost,
        // while Minecraft's translatable contents keep each argument component with its own style.
        for (int i = 0; i < args.length; i++) plain[i] = args[i] instanceof Component c ? c.getString() : args[i];
        try {
            // String.format accepts any Java conversion such as %d, while Minecraft's translations
            // accept only %s (optionally with a position) and %%, and show the raw pattern for
            // anything else.
            return String.format(pattern, plain);
        } catch (RuntimeException e) {
            return pattern;
        }
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(getContentsString());
        for (Component sibling : siblings) sb.append(sibling.getString());
        return sb.toString();
    }

    @Override
    public Style getStyle() {
        return style;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    // append(Component)
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    // append(String)
    public MutableComponent m_130946_(String literal) {
        return m_7220_(literal(literal));
    }

    // withStyle(UnaryOperator<Style>)
    public MutableComponent m_130938_(UnaryOperator<Style> change) {
        return setStyle(change.apply(style));
    }

    // withStyle(ChatFormatting)
    public MutableComponent m_130940_(ChatFormatting format) {
        return setStyle(style.applyFormat(format));
    }

    @Override
    public String toString() {
        return (text != null ? "literal{" + text + "}" : "translation{key='" + translationKey + "'}")
                + "[style=" + style + ", siblings=" + siblings + "]";
    }

    private static Map<String, String> loadLanguage() {
        Map<String, String> out = new HashMap<>();
        try {
            ClassLoader loader = MutableComponent.class.getClassLoader();
            List<String> namespaces = new ArrayList<>();
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    File[] dirs = new File(root.toURI()).listFiles(File::isDirectory);
                    if (dirs != null) for (File dir : dirs) namespaces.add(dir.getName());
                } else if ("jar".equals(root.getProtocol())) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    jar.stream().map(e -> e.getName().split("/"))
                            .filter(parts -> parts.length >= 2 && parts[0].equals("assets"))
                            .forEach(parts -> namespaces.add(parts[1]));
                }
            }
            for (String namespace : namespaces.stream().distinct().toList()) {
                Enumeration<URL> files = loader.getResources("assets/" + namespace + "/lang/en_us.json");
                while (files.hasMoreElements()) {
                    try (InputStream in = files.nextElement().openStream()) {
                        JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> e : json.entrySet()) out.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            }
        } catch (Exception e) {
            // No language files readable: translatable text shows its key, as the game does for a missing entry.
        }
        return out;
    }
}
