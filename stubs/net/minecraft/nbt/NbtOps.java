// Stand-in for Minecraft's net.minecraft.nbt.NbtOps (the game is not available here).
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Codecs over NBT. A list of mixed types is stored as a list of compounds, each non-compound
 * element wrapped under the key {@code ""}, and unwrapped again when read.
 */
public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();
    private static final String WRAPPER_KEY = "";

    private NbtOps() {
    }

    @Override
    public Tag empty() {
        return EndTag.INSTANCE;
    }

    @Override
    public Tag createNumeric(Number value) {
        return switch (value) {
            case Byte b -> ByteTag.valueOf(b);
            case Short s -> ShortTag.valueOf(s);
            case Integer i -> IntTag.valueOf(i);
            case Long l -> LongTag.valueOf(l);
            case Float f -> FloatTag.valueOf(f);
            default -> DoubleTag.valueOf(value.doubleValue());
        };
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public Tag createList(Stream<Tag> values) {
        List<Tag> elements = values.toList();
        boolean mixed = elements.stream().map(Tag::getId).distinct().count() > 1;
        ListTag list = new ListTag();
        for (Tag element : elements) {
            // Any compound is stored unwrapped here, even one whose only key is the wrapper key,
            // so reading it back unwraps it to its inner value; the game wraps such a compound
            // again so that it reads back intact.
            list.add(mixed && !(element instanceof CompoundTag) ? wrap(element) : element);
        }
        return list;
    }

    private static CompoundTag wrap(Tag element) {
        CompoundTag wrapper = new CompoundTag();
        wrapper.put(WRAPPER_KEY, element);
        return wrapper;
    }

    private static Tag unwrap(Tag element) {
        return element instanceof CompoundTag compound && compound.getAllKeys().equals(Set.of(WRAPPER_KEY))
                ? compound.get(WRAPPER_KEY) : element;
    }

    @Override
    public Tag createMap(Stream<Pair<Tag, Tag>> entries) {
        CompoundTag compound = new CompoundTag();
        // An empty value cannot be stored in a compound, so the key is left out.
        entries.filter(entry -> entry.getSecond() != EndTag.INSTANCE)
                .forEach(entry -> compound.put(entry.getFirst().getAsString(), entry.getSecond()));
        return compound;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag number ? DataResult.success(number.getAsNumber())
                : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag string ? DataResult.success(string.value())
                : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        // Only list and int array tags stream in this stub; the game also streams byte and long
        // array tags.
        return switch (input) {
            case ListTag list -> DataResult.success(list.stream().map(NbtOps::unwrap));
            case IntArrayTag array -> DataResult.success(Arrays.stream(array.getAsIntArray()).mapToObj(IntTag::valueOf));
            default -> DataResult.error(() -> "Not a list: " + input);
        };
    }

    @Override
    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        return input instanceof CompoundTag compound
                ? DataResult.success(compound.getAllKeys().stream().map(key -> Pair.of(createString(key), compound.get(key))))
                : DataResult.error(() -> "Not a map: " + input);
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
