// Stand-in for the host class net.minecraft.world.level.material.FluidState: a plain replacement, not the original.
package net.minecraft.world.level.material;

/** The fluid held in a block state: none for most blocks, water or lava for liquids. */
public final class FluidState {
    public static final FluidState EMPTY = new FluidState("empty");
    public static final FluidState WATER = new FluidState("water");
    public static final FluidState LAVA = new FluidState("lava");

    private final String fluid;

    private FluidState(String fluid) {
        this.fluid = fluid;
    }

    // isEmpty
    public boolean m_76178_() {
        return this == EMPTY;
    }

    @Override
    public String toString() {
        return "FluidState{minecraft:" + fluid + "}";
    }
}
