package com.cyvazo.content.menu;

import com.cyvazo.CyvaZo;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.workorder.LoadedWorkOrder;
import com.cyvazo.rpg.workorder.MachineWorkOrders;
import com.cyvazo.rpg.workorder.WorkFilter;
import com.cyvazo.rpg.workorder.WorkObjective;
import com.cyvazo.rpg.workorder.WorkObjectiveType;
import com.cyvazo.rpg.workorder.WorkOrderFamilies;
import com.cyvazo.rpg.workorder.WorkOrderHost;
import com.cyvazo.rpg.workorder.WorkPart;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;

/**
 * Mirrors a machine's work orders into the menu's {@link ContainerData}.
 *
 * <pre>
 *   0            active order + 1 (0 = none)
 *   per order s (base = 1 + s * {@value #SLOT_FIELDS}):
 *     +0  tier        +1 bounty        +2 prestige      +3 part count (1..3)
 *     +4  rush seconds remaining (0 = not rushed)
 *     then per part j (base+5 + j*{@value #PART_FIELDS}): type id, filter id, minimum,
 *     item key, target, progress
 * </pre>
 */
public final class WorkOrderMenuSupport {
    /** Fields per part: type, filter, minimum, item, target, progress. */
    private static final int PART_FIELDS = 6;

    private static final int HEADER_FIELDS = 5;
    /**
     * 23 fields per order: 5 header fields plus 3 parts of 6.
     */
    private static final int SLOT_FIELDS = HEADER_FIELDS + WorkObjective.MAX_PARTS * PART_FIELDS;

    /**
     * 1 + 3 * 23 = 70 integers, with room for at most three orders.
     */
    public static final int FIELD_COUNT = 1 + MachineWorkOrders.SLOTS * SLOT_FIELDS;

    /**
     * Decoded orders get this objective id, since the real id is not part of the mirror.
     */
    private static final ResourceLocation SYNCED = CyvaZo.id("synced");
    public static final int BUTTON_SELECT_TAB = 1_000_000;

    /** One active order as the screen sees it. */
    public record Slot(int tier, int bounty, int prestige, WorkObjective objective, List<Long> progress,
                       int rushSeconds) {
        public boolean rushed() {
            return rushSeconds > 0;
        }

        public long totalTarget() {
            return objective.totalTarget();
        }

        public long totalProgress() {
            long total = 0;
            for (long value : progress) total += value;
            return total;
        }

        /**
         * An order is done only when every part reaches its own target, so progress needs an entry
         * for each part.
         */
        public boolean done() {
            for (int i = 0; i < objective.parts().size(); i++) {
                if (progress.get(i) < objective.parts().get(i).target()) return false;
            }
            return true;
        }
    }

    /** Every active order, plus which one is active ({@code -1}: none). */
    public record View(List<Slot> slots, int active) {
        public static final View EMPTY = new View(List.of(), -1);

        public Slot activeSlot() {
            return active < 0 || active >= slots.size() ? null : slots.get(active);
        }
    }

    private WorkOrderMenuSupport() {}

    /** Packs the whole book into the mirrored integers. */
    public static int get(MachineWorkOrders book, int index, long gameTime) {
        // No active order (-1) mirrors as 0.
        if (index == 0) return book.active() + 1;
        int slot = (index - 1) / SLOT_FIELDS;
        if (slot >= book.orders().size()) return 0;
        LoadedWorkOrder order = book.orders().get(slot);
        List<WorkPart> parts = order.order().objective().parts();
        // Example: index 30 gives slot 29 / 23 = 1 and f = 29 % 23 = 6, which is part 0, field 1
        // (filter id).
        int f = (index - 1) % SLOT_FIELDS;
        if (f == 0) return order.order().tier();
        if (f == 1) return order.order().bounty();
        if (f == 2) return order.order().prestige();
        if (f == 3) return parts.size();
        if (f == 4) {
            if (!order.rushed()) return 0;
            // Game ticks become whole seconds at 20 ticks each, truncated, so 39 ticks give 1. The
            // result is at least 1, because 0 would read as not rushed once the deadline passes.
            long seconds = (order.rushDeadline() - gameTime) / 20L;
            return (int) Math.max(1, Math.min(Integer.MAX_VALUE, seconds));
        }
        int part = (f - HEADER_FIELDS) / PART_FIELDS;
        if (part >= parts.size()) return 0;
        WorkPart sub = parts.get(part);
        return switch ((f - HEADER_FIELDS) % PART_FIELDS) {
            case 0 -> {
                // Ids are 1-based; 0 means none.
                WorkObjectiveType type = WorkObjectiveType.byId(sub.type());
                yield type == null ? 0 : type.ordinal() + 1;
            }
            case 1 -> {
                WorkFilter filter = WorkFilter.byId(sub.filter());
                yield filter == null ? 0 : filter.ordinal() + 1;
            }
            case 2 -> sub.minimum();
            // The item field carries a stat id for stat goals, a group index for GROUP filters,
            // otherwise an item registry id.
            case 3 -> sub.statGoal() ? statId(sub.item()) : WorkFilter.GROUP.id().equals(sub.filter())
                ? WorkOrderFamilies.allGroups().indexOf(sub.item()) + 1 : itemId(sub.item());
            case 4 -> clamp(sub.target());
            default -> clamp(order.progress().get(part));
        };
    }

    /** The menu-side view of a live host's work orders. */
    public static ContainerData data(WorkOrderHost book) {
        // Read-only mirror: every get recomputes from the live book, and set ignores writes.
        return new ContainerData() {
            @Override
            public int get(int index) {
                return WorkOrderMenuSupport.get(book.workOrders(), index, book.workOrderGameTime());
            }

            @Override
            public void set(int index, int value) {}

            @Override
            public int getCount() {
                return FIELD_COUNT;
            }
        };
    }

    /** Decodes a {@link #data}-synced {@code ContainerData} at {@code base} into a screen view. */
    public static View view(ContainerData data, int base) {
        // base lets these fields follow other entries in the same ContainerData.
        List<Slot> slots = new ArrayList<>();
        for (int s = 0; s < MachineWorkOrders.SLOTS; s++) {
            int at = base + 1 + s * SLOT_FIELDS;
            int tier = data.get(at);
            // Orders are packed from slot 0, so the first tier of 0 or less ends the list.
            if (tier <= 0) break;
            // Clamped to 1-3 so a bad count never reads past the three part blocks.
            int partCount = Math.clamp(data.get(at + 3), 1, WorkObjective.MAX_PARTS);
            List<WorkPart> parts = new ArrayList<>();
            List<Long> progress = new ArrayList<>();
            for (int part = 0; part < partCount; part++) {
                int partAt = at + HEADER_FIELDS + part * PART_FIELDS;
                // Wire ids are 1-based with 0 = none; an unrecognised id reads as absent.
                int typeId = data.get(partAt) - 1;
                int filterId = data.get(partAt + 1) - 1;
                // The item field decodes by filter, as a stat id, a group index or an item
                // registry id.
                parts.add(new WorkPart(
                    typeId >= 0 && typeId < WorkObjectiveType.values().length
                        ? WorkObjectiveType.values()[typeId].id() : "",
                    filterId >= 0 && filterId < WorkFilter.values().length
                        ? WorkFilter.values()[filterId].id() : "",
                    data.get(partAt + 2),
                    filterId == WorkFilter.STAT.ordinal() ? statKey(data.get(partAt + 3))
                        : filterId == WorkFilter.GROUP.ordinal() ? groupKey(data.get(partAt + 3))
                        : itemKey(data.get(partAt + 3)),
                    data.get(partAt + 4)));
                // Progress arrives capped at Integer.MAX_VALUE by the encoder.
                progress.add((long) data.get(partAt + 5));
            }
            slots.add(new Slot(tier, data.get(at + 1), data.get(at + 2),
                new WorkObjective(SYNCED, parts, 0), progress, data.get(at + 4)));
        }
        int active = data.get(base) - 1;
        // An active index that names no decoded order becomes -1.
        return new View(List.copyOf(slots), active < 0 || active >= slots.size() ? -1 : active);
    }

    /** Registry id + 1, so 0 stays "none" and no other id collides with it. */
    private static int itemId(String item) {
        // Blank or malformed strings and unknown items all encode as 0.
        ResourceLocation key = item.isEmpty() ? null : ResourceLocation.tryParse(item);
        return key != null && BuiltInRegistries.ITEM.containsKey(key)
            ? BuiltInRegistries.ITEM.getId(BuiltInRegistries.ITEM.get(key)) + 1 : 0;
    }

    private static String itemKey(int id) {
        // An id of 0 or less decodes to an empty key.
        return id <= 0 ? ""
            : BuiltInRegistries.ITEM.getKey(BuiltInRegistries.ITEM.byId(id - 1)).toString();
    }

    /** Stat ordinal + 1, so 0 stays "none"; unknown keys read as 0. */
    private static int statId(String stat) {
        MachineStat value = MachineStat.bySerializedName(stat);
        return value == null ? 0 : value.ordinal() + 1;
    }

    private static String groupKey(int id) {
        List<String> groups = WorkOrderFamilies.allGroups();
        // Out-of-range indices give an empty key.
        return id <= 0 || id > groups.size() ? "" : groups.get(id - 1);
    }

    private static String statKey(int id) {
        return id <= 0 || id > MachineStat.values().length ? "" : MachineStat.byId(id - 1).getSerializedName();
    }

    private static int clamp(long value) {
        // Values above Integer.MAX_VALUE are capped so they cannot wrap negative.
        return (int) Math.min(Integer.MAX_VALUE, value);
    }
}
