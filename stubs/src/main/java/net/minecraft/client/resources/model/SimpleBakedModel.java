// Stand-in for the host class net.minecraft.client.resources.model.SimpleBakedModel: a fixed list of quads per side (placeholder geometry: a unit cube).
package net.minecraft.client.resources.model;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class SimpleBakedModel implements BakedModel {
    private final ResourceLocation name;
    private final Map<Direction, List<BakedQuad>> culled = new EnumMap<>(Direction.class);
    private final List<BakedQuad> unculled;
    private final ItemTransforms transforms;
    private final TextureAtlasSprite particle;
    private final boolean customRenderer;

    public SimpleBakedModel(ResourceLocation name, Map<Direction, List<BakedQuad>> culled, List<BakedQuad> unculled,
                            ItemTransforms transforms, boolean customRenderer) {
        this.name = name;
        this.culled.putAll(culled);
        this.unculled = List.copyOf(unculled);
        this.transforms = transforms;
        // The particle sprite is made here from the model name with UVs 0 to 1, whereas
        // Minecraft's SimpleBakedModel receives its particle sprite as a constructor argument.
        this.particle = new TextureAtlasSprite(name, 0.0F, 1.0F, 0.0F, 1.0F);
        this.customRenderer = customRenderer;
    }

    /** The placeholder for a model whose geometry is not loaded: the unit cube 0..1, one quad per face. */
    public static SimpleBakedModel cube(ResourceLocation name, boolean customRenderer) {
        Map<Direction, List<BakedQuad>> faces = new EnumMap<>(Direction.class);
        for (Direction side : Direction.values()) {
            float[][] corners = new float[4][];
            int nx = side.getStepX(), ny = side.getStepY(), nz = side.getStepZ();
            // two axes spanning the face, chosen so the corners wind counter-clockwise seen from outside
            float[] a = nx != 0 ? new float[] {0, 1, 0} : ny != 0 ? new float[] {0, 0, 1} : new float[] {1, 0, 0};
            float[] b = nx != 0 ? new float[] {0, 0, 1} : ny != 0 ? new float[] {1, 0, 0} : new float[] {0, 1, 0};
            if (nx + ny + nz < 0) {
                float[] t = a;
                a = b;
                b = t;
            }
            float[] origin = {nx > 0 ? 1 : 0, ny > 0 ? 1 : 0, nz > 0 ? 1 : 0};
            float[][] steps = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
            for (int i = 0; i < 4; i++) {
                corners[i] = new float[] {
                        origin[0] + a[0] * steps[i][0] + b[0] * steps[i][1],
                        origin[1] + a[1] * steps[i][0] + b[1] * steps[i][1],
                        origin[2] + a[2] * steps[i][0] + b[2] * steps[i][1]};
            }
            List<BakedQuad> list = new ArrayList<>();
            list.add(BakedQuad.of(corners, side));
            faces.put(side, list);
        }
        return new SimpleBakedModel(name, faces, List.of(), ItemTransforms.NO_TRANSFORMS, customRenderer);
    }

    @Override
    public List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random) {
        return side == null ? unculled : culled.getOrDefault(side, List.of());
    }

    @Override
    public boolean m_7521_() {
        // Returns the flag given to the constructor, whereas Minecraft's SimpleBakedModel always
        // answers false here.
        return customRenderer;
    }

    @Override
    public TextureAtlasSprite m_6160_() {
        return particle;
    }

    @Override
    public ItemTransforms m_7442_() {
        return transforms;
    }

    @Override
    public String toString() {
        return "SimpleBakedModel[" + name + "]";
    }
}
