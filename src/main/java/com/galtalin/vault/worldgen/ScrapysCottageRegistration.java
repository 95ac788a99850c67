/*
 * Registers the cottage structure type and piece type under the same
 * arctanias_vault:scrapys_cottage key when the mod bus fires RegisterEvent. TYPE supplies the
 * structure codec, and PIECE rebuilds saved pieces from NBT using the template manager from the
 * serialization context.
 */
package com.galtalin.vault.worldgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ScrapysCottageRegistration
{
    public static final StructureType<ScrapysCottageStructure> TYPE = () -> ScrapysCottageStructure.CODEC;
    /**
     * Deserialiser: the lambda calls the tag constructor with the template manager read from the
     * context.
     */
    public static final StructurePieceType PIECE = (context, tag) -> new ScrapysCottagePiece(context.f_226956_(), tag);

    @SubscribeEvent
    public static void register(RegisterEvent event)
    {
        ResourceLocation key = new ResourceLocation("arctanias_vault", "scrapys_cottage");
        // RegisterEvent fires once for each registry, and each register call acts only when the
        // event is for the named registry, so both lines can run on every firing.
        event.register(Registries.f_256938_, key, () -> TYPE);
        event.register(Registries.f_256786_, key, () -> PIECE);
    }
}
