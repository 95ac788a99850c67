/*
 * Takes over entity placement for structure templates whose first entity entry is tagged with
 * galtalinVaultEntity. Tagged templates have their entity list processed by
 * StructureTemplate.processEntityInfos and placed by VaultTemplateEntities.placeProcessed, and the
 * default placement is cancelled. Untagged or entity-free templates are placed as usual.
 */
package com.galtalin.vault.mixin.worldgen;

import com.galtalin.vault.worldgen.VaultTemplateEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = StructureTemplate.class, remap = false)
public abstract class VaultTemplateEntityMixin {
    /**
     * The template's stored entity entries, passed to processing as they stand.
     */
    @Shadow(remap = false) @Final private List<StructureTemplate.StructureEntityInfo> f_74483_;

    @Inject(method = "addEntitiesToWorld", at = @At("HEAD"), cancellable = true, remap = false)
    private void galtalin$placeVaultEntities(ServerLevelAccessor level, BlockPos offset,
                                             StructurePlaceSettings settings, CallbackInfo callback) {
        // Only the first entry's NBT is checked; a missing key reads false, so such templates fall
        // through to default placement.
        if (this.f_74483_.isEmpty() || !this.f_74483_.get(0).f_74685_.m_128471_("galtalinVaultEntity")) {
            return;
        }
        // Offset and the five settings values are passed separately along with the processed list.
        VaultTemplateEntities.placeProcessed(StructureTemplate.processEntityInfos((StructureTemplate) (Object) this, level, offset, settings,
                this.f_74483_), level, offset, settings.m_74401_(), settings.m_74404_(),
                settings.m_74407_(), settings.m_74409_(), settings.m_74414_());
        // Cancelling keeps the default code from placing the same entities a second time.
        callback.cancel();
    }
}
