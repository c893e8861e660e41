/*
 * Registers the dormant site structure type and its piece type under the cyvazo namespace through
 * two deferred registers, which register binds to the mod event bus so both entries exist once
 * registries are built.
 */
package com.cyvazo.content.registry;

import com.cyvazo.content.dormant.DormantSitePiece;
import com.cyvazo.content.dormant.DormantSiteStructure;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Dormant site structure type registration. */
public final class ModStructures {
    private static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.STRUCTURE_TYPE, "cyvazo");
    private static final DeferredRegister<StructurePieceType> STRUCTURE_PIECES =
            DeferredRegister.create(Registries.STRUCTURE_PIECE, "cyvazo");

    public static final DeferredHolder<StructureType<?>, StructureType<DormantSiteStructure>> DORMANT_SITE =
            STRUCTURE_TYPES.register("dormant_site", () -> () -> DormantSiteStructure.CODEC);
    public static final DeferredHolder<StructurePieceType, StructurePieceType> DORMANT_SITE_PIECE =
            STRUCTURE_PIECES.register("dormant_site", () -> DormantSitePiece::new);

    public static void register(IEventBus modEventBus) {
        STRUCTURE_TYPES.register(modEventBus);
        STRUCTURE_PIECES.register(modEventBus);
    }

    private ModStructures() {}
}
