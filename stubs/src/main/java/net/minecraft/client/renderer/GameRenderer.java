// Stand-in for the host class net.minecraft.client.renderer.GameRenderer: the shaders the mod selects, and the main camera.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    private static final ShaderInstance POSITION_COLOR_TEX = new ShaderInstance("position_color_tex");
    private static final ShaderInstance POSITION_TEX_COLOR = new ShaderInstance("position_tex_color");

    private final Camera mainCamera = new Camera();

    // position + colour shader
    public static ShaderInstance m_172811_() {
        return POSITION_COLOR;
    }

    // position + colour + texture shader
    public static ShaderInstance m_172814_() {
        return POSITION_COLOR_TEX;
    }

    // position + texture + colour shader
    public static ShaderInstance m_172820_() {
        return POSITION_TEX_COLOR;
    }

    // getMainCamera
    public Camera m_109153_() {
        return mainCamera;
    }
}
