// Stand-in for Minecraft's net.minecraft.core.GlobalPos (the game is not available here).
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** A block position in a dimension. */
public record GlobalPos(ResourceKey<Level> dimension, BlockPos pos) {
    /**
     * Short lists throw and extra ints are ignored; the game's BlockPos codec rejects any length
     * but three.
     */
    private static final Codec<BlockPos> POS_CODEC = Codec.INT.listOf().xmap(list -> new BlockPos(list.get(0), list.get(1), list.get(2)),
            pos -> java.util.List.of(pos.getX(), pos.getY(), pos.getZ()));
    public static final Codec<GlobalPos> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ResourceLocation.CODEC.xmap(id -> ResourceKey.create(Level.DIMENSION, id), ResourceKey::location).fieldOf("dimension").forGetter(GlobalPos::dimension),
            POS_CODEC.fieldOf("pos").forGetter(GlobalPos::pos)).apply(instance, GlobalPos::of));

    public static GlobalPos of(ResourceKey<Level> dimension, BlockPos pos) {
        return new GlobalPos(dimension, pos);
    }
}
