// Stand-in for the host class com.mojang.brigadier.arguments.StringArgumentType: a plain replacement, not the original.
package com.mojang.brigadier.arguments;

public class StringArgumentType {
}
