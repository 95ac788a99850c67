// Stand-in for the host class net.minecraft.network.chat.MutableComponent: a plain replacement, not the original.
package net.minecraft.network.chat;

public class MutableComponent {
}
