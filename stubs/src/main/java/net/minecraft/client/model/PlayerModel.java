// Stand-in for the host class net.minecraft.client.model.PlayerModel: a plain replacement, not the original.
package net.minecraft.client.model;

public class PlayerModel {
}
