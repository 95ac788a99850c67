// Stand-in for the host class net.minecraft.server.level.TicketType: a plain replacement, not the original.
package net.minecraft.server.level;

public class TicketType {
}
