package com.cyvazo.content.blockentity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * What the chassis draws (synced to clients): the cells it holds with the
 * charge of each, the pack charge, the direction of flow, and which faces carry
 * a connector or a contact (one bit per direction).
 */
public record BatteryChassisVisualState(List<Cell> cells, float charge,
        Flow flow, int connectors, int contacts) {

    /** One cell slot: the cell kind (empty = no cell) and its charge fraction. */
    public record Cell(String kind, float charge) {
        public boolean empty() {
            return kind.isEmpty();
        }
    }

    /** Which way charge is moving through the pack. */
    public enum Flow {
        IDLE, CHARGING, DISCHARGING, BALANCED
    }

    /** What sits on one face: nothing, a connector, or a contact. */
    public enum Plate {
        NONE, CONNECTOR, CONTACT
    }

    /** The block's charge-meter segments. */
    public static final int METER_SEGMENTS = 8;

    /**
     * No slots, and charge -1 to mark no pack charge, which keeps it apart from an empty pack's 0.
     */
    public static final BatteryChassisVisualState EMPTY = new BatteryChassisVisualState(List.of(), -1f, Flow.IDLE, 0, 0);

    public BatteryChassisVisualState {
        // The copy is unmodifiable, is not shared with the caller's list, and throws on a null
        // cell.
        cells = List.copyOf(cells);
    }

    public int slots() {
        return cells.size();
    }

    /** What occupies {@code side}; a connector wins over a contact. */
    public Plate plate(Direction side) {
        // There is one bit per direction index 0 to 5, so both masks fit in six bits. For example,
        // EAST is index 5, giving bit 32.
        int bit = 1 << side.get3DDataValue();
        if ((connectors & bit) != 0) {
            return Plate.CONNECTOR;
        }
        return (contacts & bit) != 0 ? Plate.CONTACT : Plate.NONE;
    }

    /** The pack gauge's lit segments; any positive charge lights at least one. */
    public int meterSegments() {
        if (charge <= 0) {
            return 0;
        }
        // Charge 0.05 gives round(0.4) = 0, which is raised to 1; charge 0.5 gives 4 of 8.
        return Math.max(1, Math.min(METER_SEGMENTS, Math.round(charge * METER_SEGMENTS)));
    }

    /** A light diff key — the kind id and quantised charge, not the NBT. */
    public Key key() {
        List<String> kinds = new ArrayList<>(cells.size());
        List<Integer> charges = new ArrayList<>(cells.size());
        for (Cell cell : cells) {
            kinds.add(cell.kind());
            // Each cell's charge is keyed in 16 steps; for example, 0.5 gives 8.
            charges.add(Math.round(cell.charge() * CELL_STEPS));
        }
        return new Key(kinds, charges, charge < 0 ? -1 : meterSegments(), flow, connectors, contacts);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (Cell cell : cells) {
            CompoundTag entry = new CompoundTag();
            entry.putString("Kind", cell.kind());
            entry.putFloat("Charge", cell.charge());
            list.add(entry);
        }
        tag.put("Cells", list);
        tag.putFloat("Charge", charge);
        // Flow is stored by ordinal, so reordering Flow changes what saved tags mean.
        tag.putByte("Flow", (byte) flow.ordinal());
        // Six face bits fit in a byte; load masks off the sign extension.
        tag.putByte("Connectors", (byte) connectors);
        tag.putByte("Contacts", (byte) contacts);
        return tag;
    }

    public static BatteryChassisVisualState load(CompoundTag tag) {
        // Only a missing Cells list yields EMPTY; a tag with an empty list loads a chassis with no
        // slots.
        if (tag == null || !tag.contains("Cells")) {
            return EMPTY;
        }
        List<Cell> cells = new ArrayList<>();
        for (Tag entry : tag.getList("Cells", Tag.TAG_COMPOUND)) {
            CompoundTag cell = (CompoundTag) entry;
            cells.add(new Cell(cell.getString("Kind"), cell.getFloat("Charge")));
        }
        Flow[] flows = Flow.values();
        // An ordinal outside the enum falls back to IDLE.
        int flow = tag.getByte("Flow");
        return new BatteryChassisVisualState(cells, tag.getFloat("Charge"),
                flow >= 0 && flow < flows.length ? flows[flow] : Flow.IDLE,
                tag.getByte("Connectors") & 0x3f, tag.getByte("Contacts") & 0x3f);
    }

    public record Key(List<String> kinds, List<Integer> charges, int charge, Flow flow, int connectors, int contacts) {
    }

    /** Charge steps per cell in the diff key. */
    private static final int CELL_STEPS = 16;
}
