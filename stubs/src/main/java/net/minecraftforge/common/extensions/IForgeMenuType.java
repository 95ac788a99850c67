// Stand-in for the host class net.minecraftforge.common.extensions.IForgeMenuType: a plain replacement, not the original.
package net.minecraftforge.common.extensions;

public class IForgeMenuType {
}
