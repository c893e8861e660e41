/*
 * Applies pending dormant sites from a per-server index to the world. Each server level runs a
 * pass every 100 game ticks, and only when the index has pending entries; applyLoaded runs the
 * same pass over every level on demand and reports totals. A pass walks the dimension's pending
 * entries. It passes over positions that are not loaded, and for the rest it rerolls an existing
 * or newly placed machine or cart with the entry. It then marks the entry applied, or skipped when
 * something else occupies the spot.
 */
package com.cyvazo.content.dormant;

import com.cyvazo.content.block.DormantMachineBlock;
import com.cyvazo.content.blockentity.DormantMachineBlockEntity;
import com.cyvazo.content.entity.DerelictCartEntity;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModEntityTypes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Applies pending dormant sites once their positions are loaded: existing machines
 * and carts are rerolled, free spots get a new machine or cart first.
 */
public final class DormantSites {

    private static final int PENDING_INTERVAL = 100; // 5s

    public record Outcome(int changed, int waiting, List<BlockPos> skipped) {}

    private DormantSites() {}

    public static void onLevelTick(LevelTickEvent.Post event) {
        // Client levels are ignored, and the modulo lets the check run only on game times that are
        // multiples of 100, such as 0, 100 and 200.
        if (!(event.getLevel() instanceof ServerLevel level) || level.getGameTime() % PENDING_INTERVAL != 0L) {
            return;
        }
        DormantSiteIndex index = DormantSiteIndex.get(level.getServer());
        if (index.hasPending()) {
            // The tick path reports no skipped positions, so it hands over a throwaway list.
            apply(level, index, new ArrayList<>());
        }
    }

    public static Outcome applyLoaded(MinecraftServer server) {
        DormantSiteIndex index = DormantSiteIndex.get(server);
        List<BlockPos> skipped = new ArrayList<>();
        int changed = 0;
        for (ServerLevel level : server.getAllLevels()) {
            changed += apply(level, index, skipped);
        }
        int waiting = 0;
        // Waiting entries are counted only after every level has been applied, so they reflect the
        // index as this pass left it.
        for (ServerLevel level : server.getAllLevels()) {
            waiting += index.pending(level.dimension()).size();
        }
        // The skipped positions are returned as an unmodifiable copy.
        return new Outcome(changed, waiting, List.copyOf(skipped));
    }

    /** @return Applied sites in one dimension. */
    public static int apply(ServerLevel level, DormantSiteIndex index, List<BlockPos> skipped) {
        int changed = 0;
        for (DormantSiteIndex.Entry entry : index.pending(level.dimension())) {
            BlockPos pos = entry.pos().pos();
            // Unloaded positions are left without calling applied or skipped on the index.
            if (!level.isLoaded(pos)) {
                continue;
            }
            if (entry.entity()) {
                if (applyToCart(level, entry, pos)) {
                    index.applied(entry.pos());
                    changed++;
                } else {
                    index.skipped(entry.pos());
                    skipped.add(pos);
                }
                continue;
            }
            // A block entry reuses an existing machine block entity; otherwise only air is
            // replaced with a fresh dormant machine, and any other block is skipped.
            if (!(level.getBlockEntity(pos) instanceof DormantMachineBlockEntity)) {
                if (level.getBlockState(pos).isAir()) {
                    level.setBlock(pos, ModBlocks.DORMANT_MACHINE.get().defaultBlockState(), Block.UPDATE_ALL);
                } else {
                    index.skipped(entry.pos());
                    skipped.add(pos);
                    continue;
                }
            }
            // This is checked again after placement, because an entry whose position still has no
            // machine block entity is counted as neither applied nor skipped.
            if (level.getBlockEntity(pos) instanceof DormantMachineBlockEntity machine) {
                machine.core().reroll(entry);
                index.applied(entry.pos());
                changed++;
            }
        }
        return changed;
    }

    private static boolean applyToCart(ServerLevel level, DormantSiteIndex.Entry entry, BlockPos pos) {
        // The search box is the site block inflated by one in each direction, a 3x3x3 cube, and
        // only carts whose site position equals this position count.
        List<DerelictCartEntity> carts = level.getEntitiesOfClass(
                DerelictCartEntity.class,
                new AABB(pos).inflate(1.0),
                candidate -> candidate.sitePos().equals(pos));
        DerelictCartEntity cart = carts.isEmpty() ? null : carts.getFirst();
        if (cart == null) {
            BlockState state = level.getBlockState(pos);
            // A new cart is spawned only on air or a rail; any other block makes the caller record
            // the entry as skipped.
            if (!state.isAir() && !(state.getBlock() instanceof BaseRailBlock)) {
                return false;
            }
            cart = spawnCart(level, pos, Direction.NORTH);
            level.addFreshEntity(cart);
        }
        cart.core().reroll(entry);
        return true;
    }

    /** @return Anchored cart, not yet added. */
    public static DerelictCartEntity spawnCart(ServerLevel level, BlockPos pos, Direction facing) {
        DerelictCartEntity cart = new DerelictCartEntity(ModEntityTypes.DERELICT_CART.get(), level);
        // The cart is centred on the block in X and Z at the block's own Y, and a null facing
        // gives a yaw of 0.
        cart.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, facing == null ? 0.0F : facing.toYRot(), 0.0F);
        cart.anchor(pos);
        return cart;
    }
}
