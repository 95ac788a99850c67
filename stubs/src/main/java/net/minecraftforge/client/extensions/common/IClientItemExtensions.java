// Stand-in for the host class net.minecraftforge.client.extensions.common.IClientItemExtensions: a plain replacement, not the original.
package net.minecraftforge.client.extensions.common;

public class IClientItemExtensions {
}
