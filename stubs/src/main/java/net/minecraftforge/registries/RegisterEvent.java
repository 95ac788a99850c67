// Stand-in for the host class net.minecraftforge.registries.RegisterEvent: a plain replacement, not the original.
package net.minecraftforge.registries;

public class RegisterEvent {
}
