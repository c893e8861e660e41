/*
 * Places a dormant machine site at the middle of a candidate chunk, using the site id and layout
 * read from structure data. The placement rule in the layout decides the floor height, either from
 * generator heightmaps and noise columns or as a random underground depth. If no floor fits, the
 * chunk is rejected; otherwise a single DormantSitePiece is emitted with a random horizontal
 * orientation.
 */
package com.cyvazo.content.dormant;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.cyvazo.content.registry.ModStructures;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

public class DormantSiteStructure extends Structure {
    /**
     * Besides the standard settings, the data must supply "site" as a resource location and
     * "layout" as a DormantLayout.
     */
    public static final MapCodec<DormantSiteStructure> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            settingsCodec(instance),
            ResourceLocation.CODEC.fieldOf("site").forGetter(structure -> structure.site),
            DormantLayout.CODEC.fieldOf("layout").forGetter(structure -> structure.layout)
    ).apply(instance, DormantSiteStructure::new));

    private final ResourceLocation site;
    private final DormantLayout layout;

    public DormantSiteStructure(StructureSettings settings, ResourceLocation site, DormantLayout layout) {
        super(settings);
        this.site = site;
        this.layout = layout;
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        ChunkPos chunk = context.chunkPos();
        int x = chunk.getMiddleBlockX();
        int z = chunk.getMiddleBlockZ();
        Optional<Integer> floor = floorY(context, x, z);
        // With no usable floor, no structure starts in this chunk.
        if (floor.isEmpty()) {
            return Optional.empty();
        }
        Direction orientation = Direction.Plane.HORIZONTAL.getRandomDirection(context.random());
        BlockPos pivot = new BlockPos(x, floor.get(), z);
        return Optional.of(new GenerationStub(pivot, builder ->
                builder.addPiece(new DormantSitePiece(layout, site,
                        x - layout.width() / 2, floor.get(), z - layout.depth() / 2, orientation))));
    }

    private Optional<Integer> floorY(GenerationContext context, int x, int z) {
        ChunkGenerator generator = context.chunkGenerator();
        return switch (layout.placement()) {
            case SURFACE -> {
                int top = generator.getFirstFreeHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, context.heightAccessor(), context.randomState());
                NoiseColumn column = generator.getBaseColumn(x, z, context.heightAccessor(), context.randomState());
                // The block under the first free height must hold no fluid, and that height must
                // be above sea level; the floor is top-1, so the piece's floor replaces the
                // surface block.
                boolean dry = column.getBlock(top - 1).getFluidState().isEmpty();
                yield dry && top > generator.getSeaLevel() ? Optional.of(top - 1) : Optional.empty();
            }
            // nextInt(60) gives 0 to 59, so shallow sites sit from y=-30 to 29.
            case UNDERGROUND_SHALLOW -> Optional.of(-30 + context.random().nextInt(60));
            // nextInt(40) gives 0 to 39, so deep sites sit from y=-52 to -13.
            case UNDERGROUND_DEEP -> Optional.of(-52 + context.random().nextInt(40));
            case OCEAN_FLOOR -> {
                int floor = generator.getFirstFreeHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG, context.heightAccessor(), context.randomState());
                // The seabed must lie more than the layout height below sea level; with sea level
                // 63 and height 7, the floor must be below 56.
                yield floor < generator.getSeaLevel() - layout.height() ? Optional.of(floor - 1) : Optional.empty();
            }
            case NETHER_GROUND -> netherGround(generator.getBaseColumn(x, z, context.heightAccessor(), context.randomState()));
            case END_ISLAND -> {
                int top = generator.getFirstFreeHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, context.heightAccessor(), context.randomState());
                // A top below 40 is taken as void with no island.
                yield top >= 40 ? Optional.of(top - 1) : Optional.empty();
            }
        };
    }

    // Scans downward for a solid, non-fluid block with enough open air above it for the layout.
    private Optional<Integer> netherGround(NoiseColumn column) {
        // Scans from y=100 down to 32 and takes the first solid spot whose clearance check passes.
        for (int y = 100; y >= 32; y--) {
            BlockState below = column.getBlock(y);
            if (below.isAir() || !below.getFluidState().isEmpty()) {
                continue;
            }
            boolean open = true;
            // Needs air in every block from y+1 to y+height, and stops at the first block that is
            // not air.
            for (int above = 1; above <= layout.height() && open; above++) {
                open = column.getBlock(y + above).isAir();
            }
            if (open) {
                return Optional.of(y);
            }
        }
        return Optional.empty();
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.DORMANT_SITE.get();
    }
}
