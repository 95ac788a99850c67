// Stand-in for the host class net.minecraft.client.model.geom.EntityModelSet: the entity model layers (none are loaded here).
package net.minecraft.client.model.geom;

public class EntityModelSet {
}
