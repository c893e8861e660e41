package com.cyvazo.content.loot;

import com.cyvazo.CyvaZo;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

/** Rolls challenge reward tables, handing them the finished job as a loot parameter. */
public final class ChallengeLoot {
    public static final LootContextParam<ChallengeContext> CONTEXT = new LootContextParam<>(CyvaZo.id("challenge"));
    /** A challenge roll has a place and a finished job. */
    public static final LootContextParamSet PARAM_SET = LootContextParamSet.builder()
            .required(LootContextParams.ORIGIN)
            .required(CONTEXT)
            .build();
    /** The default work-order reward table. */
    public static final ResourceKey<LootTable> WORK_ORDER = ResourceKey.create(Registries.LOOT_TABLE, CyvaZo.id("challenges/work_order"));

    private ChallengeLoot() {
    }

    /** One roll of {@code table} at {@code pos}; nothing off the server or for an unknown table. */
    public static List<ItemStack> roll(Level level, BlockPos pos, ResourceKey<LootTable> table, ChallengeContext context) {
        if (!(level instanceof ServerLevel server)) {
            return List.of();
        }
        LootParams params = new LootParams.Builder(server)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .withParameter(CONTEXT, context)
                .create(PARAM_SET);
        return server.getServer().reloadableRegistries().getLootTable(table).getRandomItems(params);
    }
}
