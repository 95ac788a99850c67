// Stand-in for the host class net.minecraft.tags.TagKey: a plain replacement, not the original.
package net.minecraft.tags;

public class TagKey {
}
