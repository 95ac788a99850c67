// Stand-in for the host class net.minecraft.commands.CommandSourceStack: a plain replacement, not the original.
package net.minecraft.commands;

public class CommandSourceStack {
}
