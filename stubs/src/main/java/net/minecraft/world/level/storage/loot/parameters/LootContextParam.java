// Stand-in for the host class net.minecraft.world.level.storage.loot.parameters.LootContextParam: a plain replacement, not the original.
package net.minecraft.world.level.storage.loot.parameters;

/** The key of one typed value a loot context may carry. */
public class LootContextParam<T> {
    private final String name;

    public LootContextParam(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "<parameter " + name + ">";
    }
}
