// Stand-in for Minecraft's net.minecraft.util.StringRepresentable (the game is not available here).
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Arrays;
import java.util.function.Supplier;

/** A value with a saved name; {@link #fromEnum} makes a codec that writes enums by that name. */
public interface StringRepresentable {
    String getSerializedName();

    static <E extends Enum<E> & StringRepresentable> Codec<E> fromEnum(Supplier<E[]> values) {
        E[] constants = values.get();
        return Codec.STRING.comapFlatMap(name -> Arrays.stream(constants).filter(e -> e.getSerializedName().equals(name)).findFirst()
                .map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Unknown element name: " + name)),
                StringRepresentable::getSerializedName);
    }
}
