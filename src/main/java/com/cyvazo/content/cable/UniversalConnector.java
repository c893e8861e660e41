/*
 * Models the connector on one face as nine rows, three each for energy, items and fluid, whose
 * modules sit in one nine-slot inventory; a row's module sets its per-tick cap, and a row with no
 * module does nothing. The owner calls tick() each server tick, which turns the current counters
 * into last-tick readings and then lets INPUT rows pull from the block this face touches and hand
 * it to OUTPUT rows on the same channel among peers(). Energy can also arrive through energyInput
 * when a neighbour pushes it. Menu data flattens energy status and every row's settings into int
 * indices, and save/load round-trip modules, filters and settings, mapping an older
 * single-connector layout into row 0.
 */
package com.cyvazo.content.cable;

import com.cyvazo.content.blockentity.UniversalConnectorBlockEntity;
import com.cyvazo.content.blockentity.UniversalConnectorDataOwner;
import com.cyvazo.content.item.EnergyConnectorItem;
import com.cyvazo.content.item.FluidConnectorItem;
import com.cyvazo.content.item.ItemConnectorItem;
import com.cyvazo.content.itemfilter.ItemFilterMatcher;
import com.cyvazo.content.menu.UniversalConnectorAccess;
import com.cyvazo.content.wrench.LinkStatus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The connector on one face of a cable or plate: three energy, three item and three fluid rows,
 * each with its module slot, channel, attach-as side and mode; item rows also hold a filter sample. Rows move between their face's
 * target and the rows of the other mode on the same channel of their network.
 */
public final class UniversalConnector implements UniversalConnectorAccess {
    /**
     * SLOTS gives one module slot per row of each kind; where each row's slot sits comes from the
     * block entity's slot helpers.
     */
    public static final int ROWS = 3;
    public static final int SLOTS = ROWS * 3;
    /** Ticks a pull row that moved nothing waits, unless its network changes first. */
    private static final int STALL_TICKS = 10;

    private final UniversalConnectorDataOwner owner;
    private final Direction face;
    /**
     * The three row arrays are fixed for the connector's life, so peers always reach the same Row
     * objects through energyRows, itemRows and fluidRows.
     */
    private final Row[] energyRows = rows();
    private final Row[] itemRows = rows();
    private final Row[] fluidRows = rows();
    private final ItemStackHandler inventory = new ItemStackHandler(SLOTS) {
        @Override
        protected void onContentsChanged(int slot) {
            // Rates and link status are read live from these slots, so a module swap both marks
            // the owner for saving and reports a state change.
            owner.setChanged();
            owner.universalConnectorStateChanged();
        }
    };
    /** The item rows' filter samples, one per row; an empty one lets every item through. */
    private final ItemStackHandler filters = new ItemStackHandler(ROWS) {
        @Override
        protected void onContentsChanged(int slot) {
            changed();
        }
    };
    /**
     * Indices below ROWS times ENERGY_DATA_FIELDS address energy rows; later indices address item
     * rows and then fluid rows through transferRow and transferField.
     */
    private final ContainerData menuData = new ContainerData() {
        @Override
        public int get(int index) {
            // With F standing for ENERGY_DATA_FIELDS, index F + 5 gives energy row 1 and field 5,
            // which the default case maps to setting 1, the channel.
            int row = index / UniversalConnectorBlockEntity.ENERGY_DATA_FIELDS;
            if (row >= ROWS) {
                Row transfer = transferRow(index);
                return transfer == null ? 0 : setting(transfer, transferField(index));
            }
            if (row < 0) {
                return 0;
            }
            Row energy = energyRows[row];
            return switch (index % UniversalConnectorBlockEntity.ENERGY_DATA_FIELDS) {
                // Fields 1 and 2 report last tick's totals, because the current tick's usedOut and
                // usedIn are still filling up.
                case 0 -> energyTargetReachable(row) ? 1 : 0;
                case 1 -> energy.lastOut;
                case 2 -> energy.lastIn;
                case 3 -> energyRate(row);
                default -> setting(energy, index % UniversalConnectorBlockEntity.ENERGY_DATA_FIELDS - 4);
            };
        }

        @Override
        public void set(int index, int value) {
            int row = index / UniversalConnectorBlockEntity.ENERGY_DATA_FIELDS;
            if (row >= ROWS) {
                Row transfer = transferRow(index);
                if (transfer != null) {
                    setSetting(transfer, transferField(index), value);
                }
                return;
            }
            // Subtracting 4 leaves the energy status fields 0 to 3 negative, so writes to them are
            // ignored and only mode, channel and attach-as can be set.
            int field = index % UniversalConnectorBlockEntity.ENERGY_DATA_FIELDS - 4;
            if (row >= 0 && field >= 0) {
                setSetting(energyRows[row], field, value);
            }
        }

        @Override
        public int getCount() {
            return UniversalConnectorBlockEntity.DATA_COUNT;
        }
    };

    public UniversalConnector(UniversalConnectorDataOwner owner, Direction face) {
        this.owner = owner;
        this.face = face;
    }

    public Direction face() {
        return face;
    }

    /** The item or fluid row a menu data index past the energy rows names; null past the end. */
    private Row transferRow(int index) {
        // With R standing for ROW_DATA_FIELDS, blocks 0 to 2 past the first item mode index are
        // item rows and blocks 3 to 5 are fluid rows; index dataItemModeIndex(0) + 4R gives fluid
        // row 1.
        int row = (index - UniversalConnectorBlockEntity.dataItemModeIndex(0)) / UniversalConnectorBlockEntity.ROW_DATA_FIELDS;
        return row < ROWS ? itemRows[row] : row < ROWS * 2 ? fluidRows[row - ROWS] : null;
    }

    /** 0 mode, 1 channel, 2 attach-as: the settings fields of an item or fluid row's data. */
    private static int transferField(int index) {
        return (index - UniversalConnectorBlockEntity.dataItemModeIndex(0)) % UniversalConnectorBlockEntity.ROW_DATA_FIELDS;
    }

    /** A row's setting as menu data carries it: 0 mode ordinal, 1 channel, 2 attach-as ordinal. */
    private int setting(Row row, int field) {
        return switch (field) {
            case 0 -> row.mode.ordinal();
            case 1 -> row.channel;
            default -> attachAs(row).ordinal();
        };
    }

    private void setSetting(Row row, int field, int value) {
        switch (field) {
            // An out-of-range mode ordinal becomes INPUT, a negative channel becomes 0, and an
            // attach-as outside the six directions clears back to null, which selects the default
            // side.
            case 0 -> row.mode = CableConnectorMode.byOrdinal(value);
            case 1 -> row.channel = Math.max(0, value);
            default -> row.attachAs = value >= 0 && value < 6 ? Direction.values()[value] : null;
        }
        changed();
    }

    @Override
    public ItemStackHandler getInventory() {
        return inventory;
    }

    @Override
    public ContainerData menuData() {
        return menuData;
    }

    @Override
    public void setEnergyMode(int row, CableConnectorMode mode) {
        // The row index must be 0 to ROWS - 1; these setters do not check it.
        energyRows[row].mode = mode;
        changed();
    }

    @Override
    public void setItemMode(int row, CableConnectorMode mode) {
        itemRows[row].mode = mode;
        changed();
    }

    @Override
    public void setFluidMode(int row, CableConnectorMode mode) {
        fluidRows[row].mode = mode;
        changed();
    }

    @Override
    public ItemStackHandler getFilters() {
        return filters;
    }

    /** FE per tick the energy module of a row allows, 0 for an empty row. */
    public int energyRate(int row) {
        // A missing module, or an item that is not an energy connector, gives 0, which keeps the
        // row out of every pull, push and link check.
        return inventory.getStackInSlot(UniversalConnectorBlockEntity.energyConnectorSlot(row)).getItem()
                instanceof EnergyConnectorItem connector ? connector.tier().transferRate() : 0;
    }

    private int itemRate(int row) {
        return inventory.getStackInSlot(UniversalConnectorBlockEntity.itemConnectorSlot(row)).getItem()
                instanceof ItemConnectorItem connector ? connector.tier().itemsPerTransfer() : 0;
    }

    private int fluidRate(int row) {
        return inventory.getStackInSlot(UniversalConnectorBlockEntity.fluidConnectorSlot(row)).getItem()
                instanceof FluidConnectorItem connector ? connector.tier().transferRate() : 0;
    }

    /** FE per tick this face's OUTPUT rows can deliver, which is what the machine it faces reads. */
    public int outputEnergyRate() {
        // Only mode counts here, so OUTPUT rows on any channel are summed, whether or not they
        // have a target.
        int rate = 0;
        for (int row = 0; row < ROWS; row++) {
            if (energyRows[row].mode == CableConnectorMode.OUTPUT) {
                rate += energyRate(row);
            }
        }
        return rate;
    }

    @Override
    public LinkStatus energyLinkStatus() {
        // The first row that reports a problem decides the result; otherwise any linked row gives
        // LINKED, and only rows without modules leaves NONE.
        LinkStatus worst = LinkStatus.NONE;
        for (int row = 0; row < ROWS; row++) {
            LinkStatus status = status(energyRows, row, energyRate(row) > 0, energyTargetReachable(row), Kind.ENERGY);
            if (status.isProblem()) {
                return status;
            }
            if (status == LinkStatus.LINKED) {
                worst = status;
            }
        }
        return worst;
    }

    @Override
    public LinkStatus itemLinkStatus(int row) {
        return status(itemRows, row, itemRate(row) > 0, target(Capabilities.ItemHandler.BLOCK, itemRows[row]) != null,
                Kind.ITEM);
    }

    @Override
    public LinkStatus fluidLinkStatus(int row) {
        return status(fluidRows, row, fluidRate(row) > 0, target(Capabilities.FluidHandler.BLOCK, fluidRows[row]) != null,
                Kind.FLUID);
    }

    /**
     * Checks run in order: no module, then no target, then a search of every peer, this connector
     * included, for a row of the same kind on the same channel with the opposite mode and a
     * module. For example, energy row 0 INPUT on channel 2 and row 1 OUTPUT on channel 2 of the
     * same face are LINKED to each other.
     */
    private LinkStatus status(Row[] rows, int row, boolean installed, boolean targetOk, Kind kind) {
        if (!installed) {
            return LinkStatus.NONE;
        }
        if (!targetOk) {
            return LinkStatus.NO_TARGET;
        }
        Row self = rows[row];
        for (UniversalConnector peer : peers()) {
            for (int other = 0; other < ROWS; other++) {
                Row candidate = peer.rows(kind)[other];
                if (candidate != self && candidate.channel == self.channel && candidate.mode != self.mode
                        && peer.rate(kind, other) > 0) {
                    return LinkStatus.LINKED;
                }
            }
        }
        return LinkStatus.NO_PARTNER;
    }

    /**
     * Kind lets status read rows and rates of one kind from any peer.
     */
    private Row[] rows(Kind kind) {
        return switch (kind) {
            case ENERGY -> energyRows;
            case ITEM -> itemRows;
            case FLUID -> fluidRows;
        };
    }

    private int rate(Kind kind, int row) {
        return switch (kind) {
            case ENERGY -> energyRate(row);
            case ITEM -> itemRate(row);
            case FLUID -> fluidRate(row);
        };
    }

    /**
     * The energy a neighbour pushes into this face: INPUT rows take it, each up to what is left of
     * its per-tick cap, and hand it straight on to the OUTPUT rows of their channel.
     */
    public final IEnergyStorage energyInput = new IEnergyStorage() {
        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            // For example, given 300 FE, a row with a cap of 100 that has already used 40 gets a
            // budget of 60, and a second INPUT row with a cap of 400 gets up to the remaining 240.
            int left = maxReceive;
            for (int row = 0; row < ROWS && left > 0; row++) {
                Row input = energyRows[row];
                if (input.mode != CableConnectorMode.INPUT) {
                    continue;
                }
                // The row is marked offered before the budget check, even in a simulation, so a
                // push still shows the row has a target when its cap is used up.
                input.offered = true;
                int budget = Math.min(left, energyRate(row) - input.usedIn);
                if (budget <= 0) {
                    continue;
                }
                int moved = deliverEnergy(input.channel, budget, simulate);
                // A simulated push must not use up the row's cap, so only a real push counts
                // toward usedIn.
                if (!simulate) {
                    input.usedIn += moved;
                }
                left -= moved;
            }
            return maxReceive - left;
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            // Energy only passes through this face, so it can never be drained and reports no
            // stored energy.
            return 0;
        }

        @Override
        public int getEnergyStored() {
            return 0;
        }

        @Override
        public int getMaxEnergyStored() {
            return 0;
        }

        @Override
        public boolean canExtract() {
            return false;
        }

        @Override
        public boolean canReceive() {
            for (int row = 0; row < ROWS; row++) {
                if (energyRows[row].mode == CableConnectorMode.INPUT && energyRate(row) > 0) {
                    return true;
                }
            }
            return false;
        }
    };

    /** Shares amount FE evenly over the network's OUTPUT energy rows on the channel; answers what they took. */
    private int deliverEnergy(int channel, int amount, boolean simulate) {
        // Parallel lists: the output row, the room left under its cap this tick, and its target
        // storage. Only OUTPUT rows on the channel with room and a target that can receive are
        // collected.
        List<Row> rows = new ArrayList<>();
        List<Integer> caps = new ArrayList<>();
        List<IEnergyStorage> sinks = new ArrayList<>();
        for (UniversalConnector peer : peers()) {
            for (int row = 0; row < ROWS; row++) {
                Row output = peer.energyRows[row];
                int room = peer.energyRate(row) - output.usedOut;
                IEnergyStorage sink = output.mode == CableConnectorMode.OUTPUT && output.channel == channel && room > 0
                        ? peer.energyTarget(row) : null;
                if (sink != null && sink.canReceive()) {
                    rows.add(output);
                    caps.add(room);
                    sinks.add(sink);
                }
            }
        }
        int[] given = new int[rows.size()];
        boolean[] full = new boolean[rows.size()];
        int left = amount;
        int open = rows.size();
        // Rounds of equal shares, so one row cannot take what its neighbours could have had.
        while (left > 0 && open > 0) {
            // The share rounds up. For example, 250 FE over caps of 50, 400 and 400 gives a share
            // of 84: the first row takes 50 and closes, the others take 84 each, then the
            // remaining 32 splits 16 and 16, for totals of 50, 100 and 100.
            int share = (left + open - 1) / open;
            for (int i = 0; i < rows.size() && left > 0; i++) {
                if (full[i]) {
                    continue;
                }
                int offer = Math.min(Math.min(share, left), caps.get(i) - given[i]);
                // A simulated receive leaves no trace, so in a simulation the sink is asked about
                // its running total plus this offer and the amount already given is subtracted. A
                // real pass first simulates, then executes only what the sink said it accepts.
                int taken = offer <= 0 ? 0 : simulate
                        ? Math.max(0, sinks.get(i).receiveEnergy(given[i] + offer, true) - given[i])
                        : sinks.get(i).receiveEnergy(offer, true);
                if (!simulate && taken > 0) {
                    taken = sinks.get(i).receiveEnergy(taken, false);
                }
                given[i] += taken;
                left -= taken;
                // Each open row in a round either lowers left or closes, so the loop always ends.
                if (taken < offer || given[i] >= caps.get(i) || offer <= 0) {
                    full[i] = true;
                    open--;
                }
            }
        }
        // Only a real delivery uses up the OUTPUT rows' per-tick caps.
        if (!simulate) {
            for (int i = 0; i < rows.size(); i++) {
                rows.get(i).usedOut += given[i];
            }
        }
        return amount - left;
    }

    /** One server tick: closes the last tick's counters, then pull rows draw from their targets. */
    public void tick() {
        // Resetting here means every transfer that follows, pulls and neighbour pushes alike,
        // counts toward fresh per-tick caps, while lastIn, lastOut and lastOffered keep what the
        // menu shows.
        for (Row[] rows : new Row[][] {energyRows, itemRows, fluidRows}) {
            for (Row row : rows) {
                row.lastIn = row.usedIn;
                row.lastOut = row.usedOut;
                row.usedIn = 0;
                row.usedOut = 0;
                row.lastOffered = row.offered;
                row.offered = false;
            }
        }
        // An owner that is not a network host passes a fixed version of 0, so only the stall time
        // can end its rows' waits.
        long version = owner instanceof ConnectorNetworkHost host ? host.connectorNetworkVersion() : 0L;
        for (int row = 0; row < ROWS; row++) {
            pullEnergy(row, version);
            pullItems(row, version);
            pullFluid(row, version);
        }
    }

    private void pullEnergy(int row, long version) {
        Row input = energyRows[row];
        int budget = energyRate(row);
        if (input.mode != CableConnectorMode.INPUT || budget <= 0 || input.backoff.waiting(version)) {
            return;
        }
        IEnergyStorage source = energyTarget(row);
        // The source is only asked what it could give, up to the row's full rate; after delivery
        // it is drained by exactly what the sinks took.
        int available = source == null || !source.canExtract() ? 0 : source.extractEnergy(budget, true);
        int moved = available <= 0 ? 0 : deliverEnergy(input.channel, available, false);
        if (moved > 0) {
            source.extractEnergy(moved, false);
            input.usedIn += moved;
        } else {
            // A row that moved nothing, whether from no source, no energy or no taker, waits
            // before it tries again.
            input.backoff.start(version, STALL_TICKS);
        }
    }

    private void pullItems(int row, long version) {
        Row input = itemRows[row];
        int budget = itemRate(row);
        if (input.mode != CableConnectorMode.INPUT || budget <= 0 || input.backoff.waiting(version)) {
            return;
        }
        IItemHandler source = target(Capabilities.ItemHandler.BLOCK, input);
        int moved = 0;
        if (source != null) {
            // Each slot is offered up to the budget still left, checked against this row's filter,
            // and extracted for real only by the count insertItems placed. With a budget of 8, if
            // slot 0 offers 5 and 3 are placed, slot 1 is then offered up to 5.
            for (int slot = 0; slot < source.getSlots() && moved < budget; slot++) {
                ItemStack offered = source.extractItem(slot, budget - moved, true);
                if (offered.isEmpty() || !ItemFilterMatcher.passes(filters.getStackInSlot(row), offered)) {
                    continue;
                }
                int placed = offered.getCount() - insertItems(input.channel, offered).getCount();
                if (placed > 0) {
                    source.extractItem(slot, placed, false);
                    moved += placed;
                }
            }
        }
        if (moved == 0) {
            input.backoff.start(version, STALL_TICKS);
        }
    }

    /** Inserts into the channel's OUTPUT item rows in network order; answers what is left. */
    private ItemStack insertItems(int channel, ItemStack stack) {
        // Works on a copy, so the caller's simulated stack is unchanged; peers and their rows are
        // tried in order, each OUTPUT row's filter is tested against what is still left, and each
        // slot of its target is filled in turn.
        ItemStack left = stack.copy();
        for (UniversalConnector peer : peers()) {
            for (int row = 0; row < ROWS && !left.isEmpty(); row++) {
                Row output = peer.itemRows[row];
                IItemHandler sink = output.mode == CableConnectorMode.OUTPUT && output.channel == channel
                        && peer.itemRate(row) > 0 && ItemFilterMatcher.passes(peer.filters.getStackInSlot(row), left)
                        ? peer.target(Capabilities.ItemHandler.BLOCK, output) : null;
                for (int slot = 0; sink != null && slot < sink.getSlots() && !left.isEmpty(); slot++) {
                    left = sink.insertItem(slot, left, false);
                }
            }
        }
        return left;
    }

    private void pullFluid(int row, long version) {
        Row input = fluidRows[row];
        int budget = fluidRate(row);
        if (input.mode != CableConnectorMode.INPUT || budget <= 0 || input.backoff.waiting(version)) {
            return;
        }
        IFluidHandler source = target(Capabilities.FluidHandler.BLOCK, input);
        // The source drain is only simulated here; it is drained for real after the sinks have
        // filled, by the amount they took.
        FluidStack offered = source == null ? FluidStack.EMPTY : source.drain(budget, IFluidHandler.FluidAction.SIMULATE);
        int moved = 0;
        if (!offered.isEmpty()) {
            for (UniversalConnector peer : peers()) {
                for (int other = 0; other < ROWS && moved < offered.getAmount(); other++) {
                    Row output = peer.fluidRows[other];
                    IFluidHandler sink = output.mode == CableConnectorMode.OUTPUT && output.channel == input.channel
                            && peer.fluidRate(other) > 0 ? peer.target(Capabilities.FluidHandler.BLOCK, output) : null;
                    if (sink != null) {
                        FluidStack part = offered.copy();
                        // Each output row is offered at most its own rate and whatever is still
                        // unmoved, with the offered fluid's type. With 250 mB offered and two
                        // OUTPUT rows with a cap of 250, the first can take all of it and the
                        // second then gets nothing.
                        part.setAmount(Math.min(offered.getAmount() - moved, peer.fluidRate(other)));
                        int filled = sink.fill(part, IFluidHandler.FluidAction.EXECUTE);
                        moved += filled;
                    }
                }
            }
        }
        if (moved > 0) {
            source.drain(moved, IFluidHandler.FluidAction.EXECUTE);
        } else {
            input.backoff.start(version, STALL_TICKS);
        }
    }

    /** Whether the energy row has a target: storage to look up, or a source pushing into an INPUT row. */
    private boolean energyTargetReachable(int row) {
        Row energy = energyRows[row];
        // A source that only pushes (a Debug Battery) offers no storage to look up, but its
        // offers show the row has a target.
        boolean fed = energy.mode == CableConnectorMode.INPUT && (energy.offered || energy.lastOffered);
        return fed || energyTarget(row) != null;
    }

    private IEnergyStorage energyTarget(int row) {
        return target(Capabilities.EnergyStorage.BLOCK, energyRows[row]);
    }

    /** The capability of the block this face touches, on the row's attach-as side. */
    private <T> T target(BlockCapability<T, Direction> capability, Row row) {
        Level level = owner.getLevel();
        // Without a level there is no target, so every row reads as having no target.
        if (level == null) {
            return null;
        }
        // The target is the block next to this face; only the side it is asked for depends on the
        // row.
        BlockPos pos = owner.getBlockPos().relative(face);
        return level.getCapability(capability, pos, attachAs(row));
    }

    /** The side of the target a row attaches as: by default the side touching this face. */
    private Direction attachAs(Row row) {
        // For example, a connector on the north face attaches to the block to its north as that
        // block's south side.
        return row.attachAs != null ? row.attachAs : face.getOpposite();
    }

    private List<UniversalConnector> peers() {
        // An owner that is not a network host is a network of this connector alone, so its own
        // rows of opposite mode on a channel pair up.
        return owner instanceof ConnectorNetworkHost host ? host.networkConnectors() : List.of(this);
    }

    private void changed() {
        owner.setChanged();
        owner.universalConnectorStateChanged();
    }

    /** Saves the modules and every row's settings. */
    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.put("Inventory", inventory.serializeNBT(registries));
        tag.put("Filters", filters.serializeNBT(registries));
        for (int row = 0; row < ROWS; row++) {
            tag.put("Energy" + row, energyRows[row].save());
            tag.put("Item" + row, itemRows[row].save());
            tag.put("Fluid" + row, fluidRows[row].save());
        }
        return tag;
    }

    /**
     * Loads a save. A pre-row save (an 8-slot inventory and flat Channel, AttachAs and Mode keys)
     * held one connector of each kind; those go into row 0.
     */
    public void load(CompoundTag tag, HolderLookup.Provider registries) {
        ItemStackHandler saved = new ItemStackHandler(SLOTS);
        saved.deserializeNBT(registries, tag.getCompound("Inventory"));
        // deserializeNBT can resize the handler to the saved size, so an older eight-slot save
        // shows up here as a slot count other than SLOTS.
        boolean legacy = saved.getSlots() != SLOTS || tag.contains("Channel");
        // Every slot is cleared first, so a module from before the load cannot stay in a slot the
        // save leaves empty.
        for (int slot = 0; slot < SLOTS; slot++) {
            inventory.setStackInSlot(slot, ItemStack.EMPTY);
        }
        if (legacy) {
            // The old layout: slot 0 energy, 1 item, 2 fluid connector.
            int[] targets = {UniversalConnectorBlockEntity.energyConnectorSlot(0),
                    UniversalConnectorBlockEntity.itemConnectorSlot(0), UniversalConnectorBlockEntity.fluidConnectorSlot(0)};
            // Only the first three old slots carry over, into row 0's energy, item and fluid
            // module slots.
            for (int slot = 0; slot < Math.min(targets.length, saved.getSlots()); slot++) {
                inventory.setStackInSlot(targets[slot], saved.getStackInSlot(slot));
            }
            for (Row[] rows : new Row[][] {energyRows, itemRows, fluidRows}) {
                for (int row = 0; row < ROWS; row++) {
                    // Row 0 reads the flat keys from the root tag; the other rows get an empty
                    // tag, which loads as channel 0, default side and INPUT.
                    rows[row].load(row == 0 ? tag : new CompoundTag());
                }
            }
            return;
        }
        for (int slot = 0; slot < SLOTS; slot++) {
            inventory.setStackInSlot(slot, saved.getStackInSlot(slot));
        }
        ItemStackHandler savedFilters = new ItemStackHandler(ROWS);
        savedFilters.deserializeNBT(registries, tag.getCompound("Filters"));
        for (int row = 0; row < ROWS; row++) {
            // A filter slot the save lacks becomes empty, which lets every item through.
            filters.setStackInSlot(row, row < savedFilters.getSlots() ? savedFilters.getStackInSlot(row) : ItemStack.EMPTY);
        }
        for (int row = 0; row < ROWS; row++) {
            energyRows[row].load(tag.getCompound("Energy" + row));
            itemRows[row].load(tag.getCompound("Item" + row));
            fluidRows[row].load(tag.getCompound("Fluid" + row));
        }
    }

    private static Row[] rows() {
        Row[] rows = new Row[ROWS];
        for (int i = 0; i < ROWS; i++) {
            rows[i] = new Row();
        }
        return rows;
    }

    private enum Kind {
        ENERGY, ITEM, FLUID
    }

    /** One row's settings and its per-tick counters. */
    private static final class Row {
        int channel;
        /**
         * Null means the side touching this face, as attachAs(Row) resolves it.
         */
        Direction attachAs;
        CableConnectorMode mode = CableConnectorMode.INPUT;
        /**
         * usedIn and usedOut count this tick against the row's cap; tick() moves them into lastIn
         * and lastOut and resets them.
         */
        int usedIn;
        int usedOut;
        int lastIn;
        int lastOut;
        /** Whether a neighbour pushed energy at the row this tick, and last tick. */
        boolean offered;
        boolean lastOffered;
        /**
         * Each row has its own backoff, so one stalled row never holds back the other rows.
         */
        final StallBackoff backoff = new StallBackoff();

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putInt("Channel", channel);
            // A null attach-as is left out of the tag, so load finds no match and keeps the
            // default.
            if (attachAs != null) {
                tag.putString("AttachAs", attachAs.getSerializedName());
            }
            tag.putString("Mode", mode.getSerializedName());
            return tag;
        }

        void load(CompoundTag tag) {
            // A missing key reads as 0 and a negative value is clamped to 0.
            channel = Math.max(0, tag.getInt("Channel"));
            attachAs = null;
            for (Direction side : Direction.values()) {
                // A missing AttachAs key reads as an empty string, which matches no direction,
                // leaving null.
                if (side.getSerializedName().equals(tag.getString("AttachAs"))) {
                    attachAs = side;
                }
            }
            mode = CableConnectorMode.byName(tag.getString("Mode"));
        }
    }
}
