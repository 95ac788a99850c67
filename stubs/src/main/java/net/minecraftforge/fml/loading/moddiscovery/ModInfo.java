// Stand-in for the host class net.minecraftforge.fml.loading.moddiscovery.ModInfo: a plain replacement, not the original.
package net.minecraftforge.fml.loading.moddiscovery;

/** One [[mods]] entry of mods.toml. */
public final class ModInfo {
    private final String modId;
    private final String displayName;
    private final String version;

    public ModInfo(String modId, String displayName, String version) {
        this.modId = modId;
        this.displayName = displayName;
        this.version = version;
    }

    public String getModId() {
        return modId;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return modId + " (" + displayName + " " + version + ")";
    }
}
