// Stand-in for the host class net.minecraft.client.Options: the key bindings and the camera type.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import org.lwjgl.glfw.GLFW;

public class Options {
    public static final int MOUSE_BUTTON_KEY_OFFSET = 1000;

    // keyUp
    public final KeyMapping f_92085_ = new KeyMapping("key.forward", GLFW.GLFW_KEY_W, "key.categories.movement");
    // keyLeft
    public final KeyMapping f_92086_ = new KeyMapping("key.left", GLFW.GLFW_KEY_A, "key.categories.movement");
    // keyDown
    public final KeyMapping f_92087_ = new KeyMapping("key.back", GLFW.GLFW_KEY_S, "key.categories.movement");
    // keyRight
    public final KeyMapping f_92088_ = new KeyMapping("key.right", GLFW.GLFW_KEY_D, "key.categories.movement");
    // keyJump
    public final KeyMapping f_92089_ = new KeyMapping("key.jump", GLFW.GLFW_KEY_SPACE, "key.categories.movement");
    // keyShift
    public final KeyMapping f_92090_ = new KeyMapping("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, "key.categories.movement");
    // keyUse (right mouse button)
    public final KeyMapping f_92095_ = new KeyMapping("key.use", MOUSE_BUTTON_KEY_OFFSET + GLFW.GLFW_MOUSE_BUTTON_RIGHT, "key.categories.gameplay");
    // keyAttack (left mouse button)
    public final KeyMapping keyAttack = new KeyMapping("key.attack", MOUSE_BUTTON_KEY_OFFSET + GLFW.GLFW_MOUSE_BUTTON_LEFT, "key.categories.gameplay");

    /** Every binding, the mod's registered ones included. */
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(f_92085_, f_92086_, f_92087_, f_92088_, f_92089_, f_92090_, f_92095_, keyAttack));

    private CameraType cameraType = CameraType.FIRST_PERSON;

    // getCameraType
    public CameraType m_92176_() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }
}
