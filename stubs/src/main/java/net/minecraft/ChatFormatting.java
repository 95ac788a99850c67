// Stand-in for the host class net.minecraft.ChatFormatting: a plain replacement, not the original.
package net.minecraft;

public class ChatFormatting {
}
