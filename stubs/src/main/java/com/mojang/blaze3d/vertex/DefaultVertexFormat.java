// Stand-in for the host class com.mojang.blaze3d.vertex.DefaultVertexFormat: the vertex formats the mod names.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    // position + colour
    public static final VertexFormat f_85815_ = new VertexFormat("position_color", "Position", "Color");
    // position + colour (the name the mod's battleaxe effect looks up by reflection)
    public static final VertexFormat f_85813_ = f_85815_;
    // position + colour + texture
    public static final VertexFormat f_85818_ = new VertexFormat("position_color_tex", "Position", "Color", "UV0");
    // position + texture + colour
    public static final VertexFormat f_85819_ = new VertexFormat("position_tex_color", "Position", "UV0", "Color");
    // the particle format: position, texture, colour, light (the particle engine's pass)
    public static final VertexFormat PARTICLE = new VertexFormat("particle", "Position", "UV0", "Color", "UV2");
    // the entity format: position, colour, texture, overlay, light, normal
    public static final VertexFormat f_85812_ = new VertexFormat("new_entity", "Position", "Color", "UV0", "UV1", "UV2", "Normal");
}
