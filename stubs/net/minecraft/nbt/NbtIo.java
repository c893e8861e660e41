// Stand-in for Minecraft's net.minecraft.nbt.NbtIo (the game is not available here).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** Reads and writes one tag in the game's binary format: its id, then its payload (no name, as on the network). */
public final class NbtIo {
    private NbtIo() {
    }

    public static void writeAnyTag(Tag tag, DataOutput output) throws IOException {
        output.writeByte(tag.getId());
        tag.write(output);
    }

    /**
     * The game's read takes an NbtAccounter that caps total size and nesting depth; this stub
     * reads with no limit at all.
     */
    public static Tag readAnyTag(DataInput input) throws IOException {
        return readPayload(input.readByte(), input);
    }

    private static Tag readPayload(byte id, DataInput input) throws IOException {
        return switch (id) {
            case Tag.TAG_END -> EndTag.INSTANCE;
            case Tag.TAG_BYTE -> ByteTag.valueOf(input.readByte());
            case Tag.TAG_SHORT -> ShortTag.valueOf(input.readShort());
            case Tag.TAG_INT -> IntTag.valueOf(input.readInt());
            case Tag.TAG_LONG -> LongTag.valueOf(input.readLong());
            case Tag.TAG_FLOAT -> FloatTag.valueOf(input.readFloat());
            case Tag.TAG_DOUBLE -> DoubleTag.valueOf(input.readDouble());
            case Tag.TAG_STRING -> StringTag.valueOf(input.readUTF());
            case Tag.TAG_LIST -> {
                byte type = input.readByte();
                int size = input.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) {
                    list.add(readPayload(type, input));
                }
                yield list;
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag compound = new CompoundTag();
                for (byte type = input.readByte(); type != Tag.TAG_END; type = input.readByte()) {
                    String key = input.readUTF();
                    compound.put(key, readPayload(type, input));
                }
                yield compound;
            }
            case Tag.TAG_INT_ARRAY -> {
                int[] data = new int[input.readInt()];
                for (int i = 0; i < data.length; i++) {
                    data[i] = input.readInt();
                }
                yield new IntArrayTag(data);
            }
            // Byte array and long array tags, which the game reads, end here as unknown types in
            // this stub.
            default -> throw new IOException("Unknown tag type " + id);
        };
    }
}
