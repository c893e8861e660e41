package com.cyvazo.content.blockentity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

/**
 * Render state of the compressor tank: the fluid with its loose and compressed
 * levels, the four servo slots, the cell, and a bit mask of connected sides.
 * Saved to and loaded from NBT so client and server read it the same way.
 */
public record CompressorTankVisualState(String fluid, float loose, float compressed,
        /** One entry per servo slot ("" = empty slot). */
        List<String> servos, String cell, int connectors) {
    public static final int SERVO_SLOTS = 4;

    /**
     * The default state has no compressed store (-1), four empty servo slots and no connected
     * sides.
     */
    public static final CompressorTankVisualState EMPTY =
            new CompressorTankVisualState("", 0F, -1F, List.of("", "", "", ""), "", 0);

    public CompressorTankVisualState {
        // The servo list is copied into an immutable list, so later changes to the caller's list
        // cannot alter this state or its key.
        servos = List.copyOf(servos);
    }

    /** A negative compressed level means the tank has no compressed store. */
    public boolean hasCompressedStore() {
        return compressed >= 0F;
    }

    public boolean connector(Direction side) {
        // Side bits follow get3DDataValue, 0 to 5, which is why load keeps only the low six bits
        // (0x3F).
        return (connectors & (1 << side.get3DDataValue())) != 0;
    }

    public Key key() {
        // Levels are quantised to 1/48 steps, e.g. loose 0.51 gives round(24.48) = 24. A missing
        // compressed store stays -1 so it never equals an empty store at 0.
        return new Key(fluid, Math.round(loose * 48F), compressed < 0F ? -1 : Math.round(compressed * 48F),
                servos, cell, connectors);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("Fluid", fluid);
        tag.putFloat("Loose", loose);
        tag.putFloat("Compressed", compressed);
        ListTag servoTag = new ListTag();
        servos.forEach(servo -> servoTag.add(StringTag.valueOf(servo)));
        tag.put("Servos", servoTag);
        tag.putString("Cell", cell);
        tag.putByte("Connectors", (byte) connectors);
        return tag;
    }

    public static CompressorTankVisualState load(CompoundTag tag) {
        // A tag without "Fluid" is treated as no saved state.
        if (tag == null || !tag.contains("Fluid")) {
            return EMPTY;
        }
        // A missing list reads as empty, and short lists are padded with "" up to four slots.
        ListTag storedServos = tag.getList("Servos", net.minecraft.nbt.Tag.TAG_STRING);
        List<String> servos = new ArrayList<>(SERVO_SLOTS);
        for (int slot = 0; slot < SERVO_SLOTS; slot++) {
            servos.add(slot < storedServos.size() ? storedServos.getString(slot) : "");
        }
        return new CompressorTankVisualState(tag.getString("Fluid"), tag.getFloat("Loose"),
                tag.getFloat("Compressed"), servos, tag.getString("Cell"),
                tag.getByte("Connectors") & 0x3F);
    }

    /** Cache key - quantised, so small level changes do not invalidate it. */
    public record Key(String fluid, int loose, int compressed, List<String> servos,
            String cell, int connectors) {}

    /** Client animation state between syncs. */
    public static final class Animation {
        public float loose = Float.NaN;
        public float compressed = Float.NaN;
        /** Smoothed servo rotation rate. */
        public float spin;
        public float angle;
        public double lastTime = Double.NaN;
    }
}
