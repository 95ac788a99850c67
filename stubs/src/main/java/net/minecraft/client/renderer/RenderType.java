// Stand-in for the host class net.minecraft.client.renderer.RenderType: a named way of drawing (mode, vertex format, texture).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private static final Map<String, RenderType> CACHE = new ConcurrentHashMap<>();

    private final String name;
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private final ResourceLocation texture;

    /**
     * Unlike the real class, a type here holds no buffer size, sorting flag or GL state setup and
     * clear actions, only a name, mode, format and texture.
     */
    protected RenderType(String name, VertexFormat.Mode mode, VertexFormat format, ResourceLocation texture) {
        this.name = name;
        this.mode = mode;
        this.format = format;
        this.texture = texture;
    }

    private static RenderType of(String name, VertexFormat.Mode mode, VertexFormat format, ResourceLocation texture) {
        String key = name + "|" + texture;
        return CACHE.computeIfAbsent(key, k -> new RenderType(name, mode, format, texture));
    }

    // a textured, translucent, self-lit entity type (glows whatever the light)
    public static RenderType m_234338_(ResourceLocation texture) {
        return of("entity_translucent_emissive", VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85812_, texture);
    }

    // armorCutoutNoCull: the type worn armour is drawn with
    public static RenderType armorCutoutNoCull(ResourceLocation texture) {
        return of("armor_cutout_no_cull", VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85812_, texture);
    }

    // lines of the given width
    public static RenderType m_269399_(double width) {
        return of("lines[" + width + "]", VertexFormat.Mode.LINES, DefaultVertexFormat.f_85815_, null);
    }

    // the solid type item models are drawn with
    public static RenderType solid() {
        return of("solid", VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85812_, null);
    }

    // mode
    public VertexFormat.Mode m_173186_() {
        return mode;
    }

    public VertexFormat format() {
        return format;
    }

    public ResourceLocation texture() {
        return texture;
    }

    @Override
    public String toString() {
        return "RenderType[" + name + (texture == null ? "" : ", " + texture) + "]";
    }

    @Override
    public boolean equals(Object o) {
        // This stub compares types by name and texture, while the real render types do not
        // override equals and are matched by identity, each cached per texture.
        return o instanceof RenderType other && name.equals(other.name) && Objects.equals(texture, other.texture);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, texture);
    }
}
