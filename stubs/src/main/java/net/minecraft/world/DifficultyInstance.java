// Stand-in for the host class net.minecraft.world.DifficultyInstance: a plain replacement, not the original.
package net.minecraft.world;

/** How hard the game is at a place and time; only the base value is kept. */
public class DifficultyInstance {
    private final float effectiveDifficulty;

    public DifficultyInstance(float effectiveDifficulty) {
        this.effectiveDifficulty = effectiveDifficulty;
    }
}
