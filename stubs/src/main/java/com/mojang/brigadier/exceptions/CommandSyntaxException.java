// Stand-in for the host class com.mojang.brigadier.exceptions.CommandSyntaxException: a plain replacement, not the original.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException {
}
