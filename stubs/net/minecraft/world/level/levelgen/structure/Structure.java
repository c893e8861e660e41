// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.Structure (the game is not available here).
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

/**
 * A structure read from data: its shared settings, and where in a chunk it would start. No world
 * is generated here, so nothing asks a structure to start; the settings are kept as read.
 */
public abstract class Structure {
    /** A structure file: its {@code type} names the structure type whose codec reads the rest. */
    public static final Codec<Structure> DIRECT_CODEC =
            net.minecraft.core.registries.BuiltInRegistries.STRUCTURE_TYPE.byNameCodec().dispatch(Structure::type, StructureType::codec);

    private final StructureSettings settings;

    protected Structure(StructureSettings settings) {
        this.settings = settings;
    }

    /** The shared settings, as the first fields of a structure's codec. */
    public static <S extends Structure> RecordCodecBuilder<S, StructureSettings> settingsCodec(RecordCodecBuilder.Instance<S> instance) {
        return StructureSettings.CODEC.forGetter(structure -> ((Structure) structure).settings);
    }

    protected abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);

    public abstract StructureType<?> type();

    /**
     * The biomes a structure may start in (an id or a {@code #tag}), the generation step it is
     * placed in and how the terrain around it adapts.
     */
    public record StructureSettings(String biomes, String step, String terrainAdaptation) {
        public static final MapCodec<StructureSettings> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.STRING.fieldOf("biomes").forGetter(StructureSettings::biomes),
                Codec.STRING.fieldOf("step").forGetter(StructureSettings::step),
                Codec.STRING.optionalFieldOf("terrain_adaptation", "none").forGetter(StructureSettings::terrainAdaptation)
        ).apply(instance, StructureSettings::new));
    }

    /** What a structure may look at when choosing where it starts in a chunk. */
    public record GenerationContext(ChunkGenerator chunkGenerator, RandomState randomState, RandomSource random, ChunkPos chunkPos,
            LevelHeightAccessor heightAccessor) {
    }

    /** Where a structure starts, and how it lays out its pieces. */
    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
    }
}
