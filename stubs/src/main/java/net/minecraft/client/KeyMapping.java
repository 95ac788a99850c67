// Stand-in for the host class net.minecraft.client.KeyMapping: a named key binding that is held down or not and counts its presses.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private final String category;
    private int key;
    private boolean down;

    public KeyMapping(String name, int key, String category) {
        this.name = name;
        this.key = key;
        this.category = category;
    }

    // isDown
    public boolean m_90857_() {
        return down;
    }

    /** Presses or releases the key. */
    public void setDown(boolean down) {
        this.down = down;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public int getKey() {
        return key;
    }

}
