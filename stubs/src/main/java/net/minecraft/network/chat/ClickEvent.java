// Stand-in for the host class net.minecraft.network.chat.ClickEvent: a plain replacement, not the original.
package net.minecraft.network.chat;

public class ClickEvent {
}
