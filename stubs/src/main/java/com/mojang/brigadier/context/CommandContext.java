// Stand-in for the host class com.mojang.brigadier.context.CommandContext: a plain replacement, not the original.
package com.mojang.brigadier.context;

public class CommandContext {
}
