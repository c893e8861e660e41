// Stand-in for Minecraft's net.minecraft.network.codec.ByteBufCodecs (the game is not available here).
package net.minecraft.network.codec;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;

/** Stream codecs of plain values in the game's wire forms. */
public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    public static final StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    public static final StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    /** An int in 1 to 5 bytes, 7 bits a byte, the high bit set while more bytes follow. */
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(
            (buffer, value) -> writeVarNumber(buffer, value & 0xFFFFFFFFL), buffer -> (int) readVarNumber(buffer, 5));
    /** A long in 1 to 10 bytes, as {@link #VAR_INT}. */
    public static final StreamCodec<ByteBuf, Long> VAR_LONG =
            StreamCodec.of(ByteBufCodecs::writeVarNumber, buffer -> readVarNumber(buffer, 10));
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(32767);
    /** Any tag, as its id and binary payload. */
    public static final StreamCodec<ByteBuf, Tag> TAG = new StreamCodec<>() {
        @Override
        public Tag decode(ByteBuf buffer) {
            try {
                return NbtIo.readAnyTag(new ByteBufInputStream(buffer));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public void encode(ByteBuf buffer, Tag value) {
            try {
                NbtIo.writeAnyTag(value, new ByteBufOutputStream(buffer));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    };

    private ByteBufCodecs() {
    }

    private static long readVarNumber(ByteBuf buffer, int maxBytes) {
        long value = 0;
        for (int i = 0; i < maxBytes; i++) {
            byte next = buffer.readByte();
            value |= (long) (next & 0x7F) << (7 * i);
            if ((next & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("Var number longer than " + maxBytes + " bytes");
    }

    private static void writeVarNumber(ByteBuf buffer, long value) {
        while ((value & ~0x7FL) != 0) {
            buffer.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buffer.writeByte((int) value);
    }

    /** A string of at most {@code maxLength} characters, as its UTF-8 byte count and bytes. */
    public static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return new StreamCodec<>() {
            @Override
            public String decode(ByteBuf buffer) {
                int bytes = VAR_INT.decode(buffer);
                if (bytes < 0 || bytes > maxLength * 3 || bytes > buffer.readableBytes()) {
                    throw new IllegalStateException("Bad string length " + bytes + " (max " + maxLength + " characters)");
                }
                String value = buffer.toString(buffer.readerIndex(), bytes, StandardCharsets.UTF_8);
                buffer.skipBytes(bytes);
                if (value.length() > maxLength) {
                    throw new IllegalStateException("String of " + value.length() + " characters is longer than " + maxLength);
                }
                return value;
            }

            @Override
            public void encode(ByteBuf buffer, String value) {
                if (value.length() > maxLength) {
                    throw new IllegalArgumentException("String of " + value.length() + " characters is longer than " + maxLength);
                }
                byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
                VAR_INT.encode(buffer, bytes.length);
                buffer.writeBytes(bytes);
            }
        };
    }

    /** A value written as the var-int id that {@code toId} gives it. */
    public static <T> StreamCodec<ByteBuf, T> idMapper(IntFunction<T> byId, ToIntFunction<T> toId) {
        return VAR_INT.map(byId::apply, toId::applyAsInt);
    }

    /** An optional value, as a boolean "present" and then the value if there is one. */
    public static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<B, V> codec) {
        return new StreamCodec<>() {
            @Override
            public Optional<V> decode(B buffer) {
                return buffer.readBoolean() ? Optional.of(codec.decode(buffer)) : Optional.empty();
            }

            @Override
            public void encode(B buffer, Optional<V> value) {
                buffer.writeBoolean(value.isPresent());
                value.ifPresent(present -> codec.encode(buffer, present));
            }
        };
    }

    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return list(Integer.MAX_VALUE);
    }

    /** Lists of at most {@code maxSize} elements, as their size and elements; a longer list is an error both ways. */
    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return codec -> new StreamCodec<>() {
            @Override
            public List<V> decode(B buffer) {
                int size = VAR_INT.decode(buffer);
                if (size < 0 || size > maxSize) {
                    throw new IllegalStateException(size + " elements exceed the limit of " + maxSize);
                }
                List<V> list = new ArrayList<>(Math.min(size, 65536));
                for (int i = 0; i < size; i++) {
                    list.add(codec.decode(buffer));
                }
                return list;
            }

            @Override
            public void encode(B buffer, List<V> value) {
                if (value.size() > maxSize) {
                    throw new IllegalArgumentException(value.size() + " elements exceed the limit of " + maxSize);
                }
                VAR_INT.encode(buffer, value.size());
                value.forEach(element -> codec.encode(buffer, element));
            }
        };
    }

    /** A value sent as the NBT that {@code codec} makes of it. */
    public static <T> StreamCodec<ByteBuf, T> fromCodec(Codec<T> codec) {
        return TAG.map(tag -> codec.parse(NbtOps.INSTANCE, tag).getOrThrow(),
                value -> codec.encodeStart(NbtOps.INSTANCE, value).getOrThrow());
    }

    /**
     * As {@link #fromCodec}, for codecs of registry values. The stand-in's registries are global,
     * so plain NBT ops can resolve them.
     */
    public static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistries(Codec<T> codec) {
        StreamCodec<ByteBuf, T> plain = fromCodec(codec);
        return new StreamCodec<>() {
            @Override
            public T decode(RegistryFriendlyByteBuf buffer) {
                return plain.decode(buffer);
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buffer, T value) {
                plain.encode(buffer, value);
            }
        };
    }
}
