// Stand-in for the host class net.minecraft.client.resources.model.BakedModel: a baked model's quads, display transforms and particle sprite.
package net.minecraft.client.resources.model;

import java.util.List;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public interface BakedModel {
    // getQuads: the quads facing a side (null: the quads facing no particular side)
    List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random);

    // isCustomRenderer: drawn by the item's own renderer
    boolean m_7521_();

    // getParticleIcon
    TextureAtlasSprite m_6160_();

    // getTransforms
    ItemTransforms m_7442_();
}
