// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.StructureSet (the game is not available here).
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import net.minecraft.resources.ResourceLocation;

/**
 * Structures that share one placement: which structures may start (by id, weighted) and how their
 * starts spread over the chunks. No world is generated here, so a set is only read and checked.
 */
public record StructureSet(List<StructureSelectionEntry> structures, RandomSpreadPlacement placement) {
    public static final Codec<StructureSet> DIRECT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            StructureSelectionEntry.CODEC.listOf().fieldOf("structures").forGetter(StructureSet::structures),
            RandomSpreadPlacement.CODEC.fieldOf("placement").forGetter(StructureSet::placement)
    ).apply(instance, StructureSet::new));

    /** One structure of the set and its weight (at least 1). */
    public record StructureSelectionEntry(ResourceLocation structure, int weight) {
        static final Codec<StructureSelectionEntry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                ResourceLocation.CODEC.fieldOf("structure").forGetter(StructureSelectionEntry::structure),
                Codec.intRange(1, Integer.MAX_VALUE).fieldOf("weight").forGetter(StructureSelectionEntry::weight)
        ).apply(instance, StructureSelectionEntry::new));
    }

    /**
     * The {@code minecraft:random_spread} placement, the only kind read here: one start in each
     * cell of {@code spacing} chunks, kept {@code separation} chunks from the next cell.
     */
    public record RandomSpreadPlacement(ResourceLocation type, int spacing, int separation, int salt) {
        private static final ResourceLocation RANDOM_SPREAD = ResourceLocation.withDefaultNamespace("random_spread");
        static final Codec<RandomSpreadPlacement> CODEC = RecordCodecBuilder.<RandomSpreadPlacement>create(instance -> instance.group(
                ResourceLocation.CODEC.fieldOf("type").forGetter(RandomSpreadPlacement::type),
                Codec.intRange(0, 4096).fieldOf("spacing").forGetter(RandomSpreadPlacement::spacing),
                Codec.intRange(0, 4096).fieldOf("separation").forGetter(RandomSpreadPlacement::separation),
                Codec.intRange(0, Integer.MAX_VALUE).fieldOf("salt").forGetter(RandomSpreadPlacement::salt)
        ).apply(instance, RandomSpreadPlacement::new)).flatXmap(RandomSpreadPlacement::validate, RandomSpreadPlacement::validate);

        private static DataResult<RandomSpreadPlacement> validate(RandomSpreadPlacement placement) {
            if (!placement.type.equals(RANDOM_SPREAD)) {
                return DataResult.error(() -> "Unknown structure placement type " + placement.type);
            }
            return placement.spacing <= placement.separation
                    ? DataResult.error(() -> "Spacing has to be larger than separation")
                    : DataResult.success(placement);
        }
    }
}
