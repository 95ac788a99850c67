// Stand-in for the host class net.minecraft.commands.Commands: a plain replacement, not the original.
package net.minecraft.commands;

public class Commands {
}
