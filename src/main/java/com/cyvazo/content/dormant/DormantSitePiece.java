/*
 * Builds one ruined machine site as a single structure piece. The constructor sizes the bounding
 * box from the layout, and postProcess hands off to one of six builders chosen by that layout.
 * Each builder places blocks in piece-local coordinates, which StructurePiece turns by the
 * orientation and clips to the box of the chunk being generated. Whether a block crumbles, and
 * which material it gets, comes from a hash of its world position, so the result is the same
 * whichever chunk pass places it. Each builder ends by placing the dormant machine or spawning a
 * cart tagged with the site id, and the layout and site id are saved in and restored from the
 * piece's NBT tag.
 */
package com.cyvazo.content.dormant;

import com.cyvazo.content.block.DormantMachineBlock;
import com.cyvazo.content.blockentity.DormantMachineBlockEntity;
import com.cyvazo.content.entity.DerelictCartEntity;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModStructures;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChainBlock;
import net.minecraft.world.level.block.EndRodBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RailBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

public class DormantSitePiece extends StructurePiece {
    /**
     * Fixes the box size in the constructor and picks the builder in postProcess.
     */
    private final DormantLayout layout;
    /**
     * Written onto the machine's block entity or the cart, and saved under "Site".
     */
    private final ResourceLocation site;

    /**
     * makeBoundingBox swaps the x and z extents for east and west orientations; setOrientation
     * must follow super so that placeBlock and getWorldPos use the turn.
     */
    public DormantSitePiece(DormantLayout layout, ResourceLocation site, int x, int y, int z, Direction orientation) {
        super(ModStructures.DORMANT_SITE_PIECE.get(), 0, makeBoundingBox(x, y, z, orientation, layout.width(), layout.height(), layout.depth()));
        this.layout = layout;
        this.site = site;
        setOrientation(orientation);
    }

    /**
     * Rebuilds a saved piece: valueOf throws for a layout name that is no longer a constant, while
     * a site string that can't be parsed falls back to DEFAULT_SITE.
     */
    public DormantSitePiece(StructurePieceSerializationContext context, CompoundTag tag) {
        super(ModStructures.DORMANT_SITE_PIECE.get(), tag);
        this.layout = DormantLayout.valueOf(tag.getString("Layout"));
        ResourceLocation parsed = ResourceLocation.tryParse(tag.getString("Site"));
        this.site = parsed == null ? DormantSiteCatalog.DEFAULT_SITE : parsed;
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putString("Layout", layout.name());
        tag.putString("Site", site.toString());
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator, RandomSource random, BoundingBox box, ChunkPos chunk, BlockPos pivot) {
        switch (layout) {
            case WORKSHOP -> workshop(level, box);
            case SIDING -> siding(level, box);
            case VAULT -> vault(level, box);
            case FOUNDRY -> foundry(level, box);
            case SMELTWORKS -> smeltworks(level, box);
            case RELAY -> relay(level, box);
        }
    }

    /**
     * Uses the width-derived edge for both x and z, so the ruin is square.
     */
    private void workshop(WorldGenLevel level, BoundingBox box) {
        int edge = layout.width() - 1;
        // Clears everything above the floor first, so terrain doesn't poke through the ruin.
        generateAirBox(level, box, 0, 1, 0, edge, layout.height() - 1, edge);

        for (int x = 0; x <= edge; x++) {
            for (int z = 0; z <= edge; z++) {
                // Filling down from y=-1 props the floor up over uneven ground.
                fillColumnDown(level, Blocks.COBBLESTONE.defaultBlockState(), x, -1, z, box);
                placeBlock(level, pick(x, 0, z, Blocks.COBBLESTONE.defaultBlockState(), Blocks.MOSSY_COBBLESTONE.defaultBlockState(), Blocks.GRAVEL.defaultBlockState(), Blocks.COARSE_DIRT.defaultBlockState()), x, 0, z, box);
            }
        }

        for (int y = 1; y <= 3; y++) {
            // Wear rises by course, 10%, 35% and then 60%, so the upper walls crumble most.
            int wear = y == 1 ? 10 : y == 2 ? 35 : 60;
            for (int i = 1; i <= edge - 1; i++) {
                wall(level, box, i, y, 1, wear);
                wall(level, box, i, y, edge - 1, wear);
                wall(level, box, 1, y, i, wear);
                wall(level, box, edge - 1, y, i, wear);
            }
        }
        // Carves the doorway in the z=1 wall (x 4 to 6, y 1 to 2); it must come after the wall
        // loop, or the loop would fill it again.
        generateAirBox(level, box, 4, 1, 1, 6, 2, 1);

        for (int[] post : new int[][]{{1, 1}, {edge - 1, 1}, {1, edge - 1}, {edge - 1, edge - 1}}) {
            for (int y = 1; y <= 4; y++) {
                // Posts always stand to y=3; only the y=4 cap is missing about half the time.
                if (y < 4 || !worn(post[0], y, post[1], 50)) {
                    placeBlock(level, Blocks.OAK_LOG.defaultBlockState(), post[0], y, post[1], box);
                }
            }
        }

        // Chimney column: y 1 to 3 are always solid, and each block from y 4 to 6 is missing about
        // 40% of the time.
        for (int y = 1; y <= 6; y++) {
            if (y <= 3 || !worn(edge - 2, y, edge - 2, 40)) {
                placeBlock(level, Blocks.COBBLESTONE.defaultBlockState(), edge - 2, y, edge - 2, box);
            }
        }

        for (int x = 2; x <= 5; x++) {
            ruinBlock(level, box, pick(x, 1, edge - 2, Blocks.COBBLESTONE.defaultBlockState(), Blocks.MOSSY_COBBLESTONE.defaultBlockState()), x, 1, edge - 2, 25);
        }

        // Top slabs along z=4 at y=4 form a sagging roof beam.
        BlockState beam = Blocks.OAK_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP);
        for (int x = 2; x <= edge - 2; x++) {
            ruinBlock(level, box, beam, x, 4, 4, 55);
        }

        placeBlock(level, Blocks.IRON_BARS.defaultBlockState(), 1, 2, 5, box);
        placeBlock(level, Blocks.DAMAGED_ANVIL.defaultBlockState(), 3, 1, 3, box);
        placeBlock(level, Blocks.COBWEB.defaultBlockState(), 2, 3, edge - 2, box);
        placeBlock(level, Blocks.COBWEB.defaultBlockState(), edge - 2, 2, 2, box);
        // The machine sits inside the walls at local (5,1,5).
        machine(level, box, 5, 1, 5);
    }

    /**
     * Picks one of three stone-brick variants by hash, then leaves the block out with the given
     * wear chance.
     */
    private void wall(WorldGenLevel level, BoundingBox box, int x, int y, int z, int wear) {
        ruinBlock(level, box, pick(x, y, z, Blocks.STONE_BRICKS.defaultBlockState(), Blocks.CRACKED_STONE_BRICKS.defaultBlockState(), Blocks.MOSSY_STONE_BRICKS.defaultBlockState()), x, y, z, wear);
    }

    /**
     * A three-wide corridor along z, sized by depth, with the track in column x=2.
     */
    private void siding(WorldGenLevel level, BoundingBox box) {
        int edge = layout.depth() - 1;
        // Clears the corridor up to y=3, leaving z=edge untouched.
        generateAirBox(level, box, 1, 1, 0, 3, 3, edge - 1);

        for (int z = 0; z < edge; z++) {
            for (int x = 1; x <= 3; x++) {
                placeBlock(level, pick(x, 0, z, Blocks.OAK_PLANKS.defaultBlockState(), Blocks.GRAVEL.defaultBlockState(), Blocks.COBBLESTONE.defaultBlockState()), x, 0, z, box);
            }
        }

        // Timber frames every four blocks from z=1; for depth 12, edge is 11, so frames stand at
        // z=1, 5 and 9.
        for (int z = 1; z < edge; z += 4) {
            placeBlock(level, Blocks.OAK_FENCE.defaultBlockState(), 1, 1, z, box);
            placeBlock(level, Blocks.OAK_FENCE.defaultBlockState(), 1, 2, z, box);
            placeBlock(level, Blocks.OAK_FENCE.defaultBlockState(), 3, 1, z, box);
            placeBlock(level, Blocks.OAK_FENCE.defaultBlockState(), 3, 2, z, box);
            for (int x = 1; x <= 3; x++) {
                ruinBlock(level, box, Blocks.OAK_PLANKS.defaultBlockState(), x, 3, z, 20);
            }
        }

        BlockState rail = Blocks.RAIL.defaultBlockState().setValue(RailBlock.SHAPE, RailShape.NORTH_SOUTH);
        // Rails from z=0 to edge-3 can each be missing (15% chance).
        for (int z = 0; z < edge - 2; z++) {
            ruinBlock(level, box, rail, 2, 1, z, 15);
        }

        // The last rail is always placed so the cart at edge-2 has track under it, and the fence
        // at edge-1 ends the line.
        placeBlock(level, rail, 2, 1, edge - 2, box);
        placeBlock(level, Blocks.OAK_FENCE.defaultBlockState(), 2, 1, edge - 1, box);
        placeBlock(level, Blocks.COBWEB.defaultBlockState(), 1, 3, 2, box);
        placeBlock(level, Blocks.COBWEB.defaultBlockState(), 3, 3, edge - 3, box);
        // The cart goes on that final rail.
        derelictCart(level, box, 2, 1, edge - 2);
    }

    /**
     * Sealed box: every boundary cell is tile and every inner cell is cave air, so no terrain is
     * left inside.
     */
    private void vault(WorldGenLevel level, BoundingBox box) {
        int edgeX = layout.width() - 1;
        int edgeY = layout.height() - 1;
        int edgeZ = layout.depth() - 1;

        for (int x = 0; x <= edgeX; x++) {
            for (int y = 0; y <= edgeY; y++) {
                for (int z = 0; z <= edgeZ; z++) {
                    boolean shell = x == 0 || x == edgeX || y == 0 || y == edgeY || z == 0 || z == edgeZ;
                    // Plain tiles are listed twice, so they come up twice as often as cracked
                    // ones.
                    placeBlock(level, shell
                            ? pick(x, y, z, Blocks.DEEPSLATE_TILES.defaultBlockState(), Blocks.DEEPSLATE_TILES.defaultBlockState(), Blocks.CRACKED_DEEPSLATE_TILES.defaultBlockState())
                            : Blocks.CAVE_AIR.defaultBlockState(), x, y, z, box);
                }
            }
        }

        // Corner columns stand one cell inside the shell, running from y=1 to edgeY-1 so they meet
        // the floor and ceiling.
        for (int[] corner : new int[][]{{1, 1}, {edgeX - 1, 1}, {1, edgeZ - 1}, {edgeX - 1, edgeZ - 1}}) {
            for (int y = 1; y < edgeY; y++) {
                placeBlock(level, Blocks.POLISHED_DEEPSLATE.defaultBlockState(), corner[0], y, corner[1], box);
            }
        }

        BlockState bench = Blocks.POLISHED_DEEPSLATE_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP);
        for (int z = 2; z <= 3; z++) {
            placeBlock(level, bench, 2, 1, z, box);
            placeBlock(level, bench, edgeX - 2, 1, z, box);
        }

        placeBlock(level, Blocks.AMETHYST_CLUSTER.defaultBlockState(), 2, 2, 2, box);
        ruinBlock(level, box, Blocks.SMALL_AMETHYST_BUD.defaultBlockState(), edgeX - 2, 2, 3, 40);
        ruinBlock(level, box, Blocks.CHAIN.defaultBlockState(), 4, edgeY - 1, 2, 30);
        // The machine sits on the floor at local (4,1,5).
        machine(level, box, 4, 1, 5);
    }

    /**
     * Clears no air, so the terrain stays inside the walls except for the glass chamber.
     */
    private void foundry(WorldGenLevel level, BoundingBox box) {
        int edge = layout.width() - 1;

        for (int x = 0; x <= edge; x++) {
            for (int z = 0; z <= edge; z++) {
                fillColumnDown(level, Blocks.GRAVEL.defaultBlockState(), x, -1, z, box);
                // A floor block removed by wear (10%) leaves whatever was already at that spot.
                ruinBlock(level, box, pick(x, 0, z, Blocks.BRICKS.defaultBlockState(), Blocks.MUD_BRICKS.defaultBlockState(), Blocks.PACKED_MUD.defaultBlockState()), x, 0, z, 10);
            }
        }

        for (int y = 1; y <= 3; y++) {
            // The walls run around the full outer ring, with 15%, 40% and 70% wear by course.
            int wear = y == 1 ? 15 : y == 2 ? 40 : 70;
            for (int i = 0; i <= edge; i++) {
                ruinBlock(level, box, Blocks.BRICKS.defaultBlockState(), i, y, 0, wear);
                ruinBlock(level, box, Blocks.BRICKS.defaultBlockState(), i, y, edge, wear);
                ruinBlock(level, box, Blocks.BRICKS.defaultBlockState(), 0, y, i, wear);
                ruinBlock(level, box, Blocks.BRICKS.defaultBlockState(), edge, y, i, wear);
            }
        }

        placeBlock(level, Blocks.CAULDRON.defaultBlockState(), 2, 1, 2, box);
        ruinBlock(level, box, Blocks.CAULDRON.defaultBlockState(), 3, 1, 2, 30);
        placeBlock(level, Blocks.IRON_BARS.defaultBlockState(), edge - 2, 1, 2, box);
        placeBlock(level, Blocks.IRON_BARS.defaultBlockState(), edge - 2, 2, 2, box);

        // Glass chamber, 5 by 5 by 4, centred on edge/2: width 11 gives edge 10 and center 5, so
        // glass spans x and z 3 to 7, with a glass roof at y=4 and air inside.
        int center = edge / 2;
        for (int x = center - 2; x <= center + 2; x++) {
            for (int y = 1; y <= 4; y++) {
                for (int z = center - 2; z <= center + 2; z++) {
                    boolean shell = Math.abs(x - center) == 2 || Math.abs(z - center) == 2 || y == 4;
                    placeBlock(level, shell ? Blocks.GLASS.defaultBlockState() : Blocks.AIR.defaultBlockState(), x, y, z, box);
                }
            }
        }
        // The machine is placed after the chamber, so the chamber's inner air doesn't overwrite
        // it.
        machine(level, box, center, 1, center);
    }

    /**
     * Only the far sides (z=edge and x=edge) get walls, so the near two sides stay open.
     */
    private void smeltworks(WorldGenLevel level, BoundingBox box) {
        int edge = layout.width() - 1;
        generateAirBox(level, box, 0, 1, 0, edge, layout.height() - 1, edge);

        for (int x = 0; x <= edge; x++) {
            for (int z = 0; z <= edge; z++) {
                fillColumnDown(level, Blocks.BLACKSTONE.defaultBlockState(), x, -1, z, box);
                // Four floor materials, each picked about a quarter of the time, so some floor
                // cells are magma.
                placeBlock(level, pick(x, 0, z, Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), Blocks.BLACKSTONE.defaultBlockState(), Blocks.MAGMA_BLOCK.defaultBlockState()), x, 0, z, box);
            }
        }

        for (int y = 1; y <= 3; y++) {
            int wear = y == 1 ? 20 : y == 2 ? 45 : 70;
            for (int i = 0; i <= edge; i++) {
                ruinBlock(level, box, Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), i, y, edge, wear);
                ruinBlock(level, box, Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), edge, y, i, wear);
            }
        }

        // Top slabs at y=4 along z=edge-2 form a broken overhead walkway, with 45% wear.
        BlockState walkway = Blocks.POLISHED_BLACKSTONE_BRICK_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP);
        for (int x = 1; x <= edge - 1; x++) {
            ruinBlock(level, box, walkway, x, 4, edge - 2, 45);
        }

        BlockState chain = Blocks.CHAIN.defaultBlockState().setValue(ChainBlock.AXIS, Direction.Axis.Y);
        placeBlock(level, chain, 3, 3, edge - 2, box);
        placeBlock(level, chain, 3, 2, edge - 2, box);
        placeBlock(level, Blocks.LAVA_CAULDRON.defaultBlockState(), 2, 1, edge - 2, box);
        ruinBlock(level, box, Blocks.LAVA_CAULDRON.defaultBlockState(), 3, 1, edge - 3, 40);
        placeBlock(level, Blocks.BLAST_FURNACE.defaultBlockState(), edge - 2, 1, edge - 2, box);

        // HANGING false makes the lantern stand on the floor instead of hanging.
        BlockState lantern = Blocks.SOUL_LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, false);
        placeBlock(level, lantern, 1, 1, 1, box);
        ruinBlock(level, box, lantern, edge - 1, 1, 1, 50);
        machine(level, box, 5, 1, 5);
    }

    /**
     * A round end-stone platform centred on edge/2, with a purpur pillar behind its centre.
     */
    private void relay(WorldGenLevel level, BoundingBox box) {
        int edge = layout.width() - 1;
        int center = edge / 2;
        generateAirBox(level, box, 0, 1, 0, edge, layout.height() - 1, edge);

        for (int x = 0; x <= edge; x++) {
            for (int z = 0; z <= edge; z++) {
                int dx = x - center;
                int dz = z - center;
                // Keeps only cells within a circle. For center 5 the limit is 27: offset (3,4) at
                // 25 is kept, and (4,4) at 32 is skipped, along with its column.
                if (dx * dx + dz * dz > center * center + 2) {
                    continue;
                }
                fillColumnDown(level, Blocks.END_STONE.defaultBlockState(), x, -1, z, box);
                // Rim cells lie farther than center-1 from the middle (beyond 16 for center 5);
                // about 35% of them lose their brick.
                boolean rim = dx * dx + dz * dz > (center - 1) * (center - 1);
                if (!rim || !worn(x, 0, z, 35)) {
                    placeBlock(level, Blocks.END_STONE_BRICKS.defaultBlockState(), x, 0, z, box);
                }
            }
        }

        // Placed after the platform loop so the obsidian and crying obsidian replace the middle
        // bricks.
        placeBlock(level, Blocks.OBSIDIAN.defaultBlockState(), center, 0, center, box);
        placeBlock(level, Blocks.CRYING_OBSIDIAN.defaultBlockState(), center - 1, 0, center, box);
        placeBlock(level, Blocks.CRYING_OBSIDIAN.defaultBlockState(), center + 1, 0, center, box);

        BlockState pillar = Blocks.PURPUR_PILLAR.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y);
        int z = edge - 2;
        for (int y = 1; y <= 6; y++) {
            placeBlock(level, pillar, center, y, z, box);
        }
        placeBlock(level, Blocks.END_ROD.defaultBlockState().setValue(EndRodBlock.FACING, Direction.UP), center, 7, z, box);
        for (int y = 1; y <= 3; y++) {
            // The side blocks beside the pillar wear by 25%, 50% and 75% as y goes from 1 to 3.
            ruinBlock(level, box, Blocks.PURPUR_BLOCK.defaultBlockState(), center - 2, y, z, y * 25);
            ruinBlock(level, box, Blocks.PURPUR_BLOCK.defaultBlockState(), center + 2, y, z, y * 25);
        }

        placeBlock(level, Blocks.END_ROD.defaultBlockState().setValue(EndRodBlock.FACING, Direction.EAST), 2, 1, 2, box);
        machine(level, box, center, 1, center);
    }

    /**
     * Spawns the cart only when its spot lies inside this pass's box, so other chunk passes over
     * the piece add no cart.
     */
    private void derelictCart(WorldGenLevel level, BoundingBox box, int x, int y, int z) {
        BlockPos pos = getWorldPos(x, y, z);
        if (!box.isInside(pos)) {
            return;
        }
        DerelictCartEntity cart = DormantSites.spawnCart(level.getLevel(), pos, getOrientation());
        // The site is set before the entity is added to the level.
        cart.core().setSite(site);
        level.addFreshEntity(cart);
    }

    private void machine(WorldGenLevel level, BoundingBox box, int x, int y, int z) {
        // NORTH is local; placeBlock applies the piece's rotation and mirror to the state.
        BlockState state = ModBlocks.DORMANT_MACHINE.get().defaultBlockState().setValue(DormantMachineBlock.FACING, Direction.NORTH);
        placeBlock(level, state, x, y, z, box);
        BlockPos pos = getWorldPos(x, y, z);
        // placeBlock skips positions outside box, so the block entity is looked up only inside it.
        if (box.isInside(pos) && level.getBlockEntity(pos) instanceof DormantMachineBlockEntity blockEntity) {
            blockEntity.core().setSite(site);
        }
    }

    /**
     * A worn position is skipped, not cleared, so whatever is already there stays.
     */
    private void ruinBlock(WorldGenLevel level, BoundingBox box, BlockState state, int x, int y, int z, int wear) {
        if (!worn(x, y, z, wear)) {
            placeBlock(level, state, x, y, z, box);
        }
    }

    private boolean worn(int x, int y, int z, int percent) {
        // floorMod keeps the roll in 0 to 99: percent 0 never wears, 100 always does, and 25 wears
        // about a quarter of positions.
        return Math.floorMod(hash(x, y, z), 100) < percent;
    }

    private BlockState pick(int x, int y, int z, BlockState... states) {
        // Uses the hash shifted right by 7 bits, so it draws on other bits than worn's modulo;
        // states must not be empty, since floorMod by zero throws.
        return states[Math.floorMod(hash(x, y, z) >>> 7, states.length)];
    }

    // Hash of the world position, so wear and block choice are the same in every chunk pass.
    private long hash(int x, int y, int z) {
        // getWorldX and getWorldZ apply the orientation, and the XOR with the right-shifted seed
        // folds the high bits into the low ones that the modulo reads.
        long seed = Mth.getSeed(getWorldX(x, z), getWorldY(y), getWorldZ(x, z));
        return seed ^ (seed >>> 29);
    }
}
