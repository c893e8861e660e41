package com.cyvazo.content.blockentity;

import com.cyvazo.content.block.BatteryChassisBlock;
import com.cyvazo.content.energy.BatteryCellMaterial;
import com.cyvazo.content.energy.BatteryChassisMaterial;
import com.cyvazo.content.item.BatteryCellItem;
import com.cyvazo.content.menu.BatteryChassisMenu;
import com.cyvazo.content.registry.ModBlockEntities;
import com.cyvazo.rpg.MachineModifier;
import com.cyvazo.rpg.MachineModifierEffect;
import com.cyvazo.rpg.MachineNameGenerator;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.MachineType;
import com.cyvazo.rpg.ModifierOperation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The Battery Chassis: a rack of battery cells, one per slot of its material, seen from outside as a
 * single FE store. Its transfer rating caps what moves in or out per call; efficiency takes a share
 * of all it gives out; a bursting chassis may give up to {@code burstTransfer} percent more than the
 * cells' rated output while its burst window lasts, losing part of that extra to stability. Its own
 * percentage modifiers act on its cells, scaled by the material's modifier strength.
 *
 * <p>Every tick it levels its charge with touching chassis of a linking colour and feeds the other
 * FE receivers beside it. The energy lives on the cell stacks; their stats are rebuilt only when a
 * cell changes ({@link InstalledCellStats}).
 */
public class BatteryChassisBlockEntity extends BaseMachineBlockEntity implements MenuProvider, MachineInfoProvider {
    /** Stored FE, capacity, output and input sums, installed cells: values 0-4. */
    public static final int DATA_ENERGY = 0;
    public static final int DATA_CAPACITY = 1;
    public static final int DATA_CELL_OUTPUT = 2;
    public static final int DATA_CELL_INPUT = 3;
    public static final int DATA_CELLS_INSTALLED = 4;
    /** Per-slot charge in permille, one value for each possible slot. */
    public static final int DATA_SLOT_CHARGE_START = 5;
    public static final int MAX_SLOTS = 9;
    public static final int DATA_RATED_OUTPUT = DATA_SLOT_CHARGE_START + MAX_SLOTS;
    public static final int DATA_BURST_OUTPUT = DATA_RATED_OUTPUT + 1;
    /** The chassis's own stats follow the sixteen cell-derived values. */
    public static final int DATA_CELL_SLOTS = 16;
    public static final int DATA_TRANSFER = 17;
    public static final int DATA_BURST_TRANSFER = 18;
    public static final int DATA_BURST_DURATION = 19;
    public static final int DATA_EFFICIENCY = 20;
    public static final int DATA_STABILITY = 21;
    public static final int DATA_IDLE_LOSS = 22;
    public static final int DATA_MODIFIER_STRENGTH = 23;
    public static final int DATA_BURST_WINDOW = 24;
    public static final int DATA_FLOW = 25;
    public static final int DATA_COUNT = 26;
    /** Fractional stats travel as thousandths. */
    public static final int PERMILLE = 1000;

    private static final int TICKS_PER_MINUTE = 1200;
    /** A Potato cell loses one FE every this many ticks, in or out of use. */
    private static final int POTATO_LEAK_INTERVAL = 10;

    private final BatteryChassisMaterial material;
    private final ItemStackHandler inventory;
    private final InstalledCellStats cells = new InstalledCellStats();
    private final EnergyExportTargets targets = new EnergyExportTargets(this);
    private final IEnergyStorage energyStorage = new ChassisEnergyStorage();

    private int burstWindow;
    private long lastBurstTick = Long.MIN_VALUE;
    /** FE moved in and out since this chassis last ticked, and over its last full tick. */
    private int movedIn;
    private int movedOut;
    private int lastIn;
    private int lastOut;
    private double idleLossCarry;
    private DyeColor color;
    private BatteryChassisVisualState visualState = BatteryChassisVisualState.EMPTY;

    /** Chassis-scaled cell stats, rebuilt when the cells' version or the chassis stats change. */
    private long scaledVersion = -1;
    private MachineStatAccumulator scaledFrom;
    private BatteryCellItem.CellStats[] scaled = new BatteryCellItem.CellStats[0];

    private final ContainerData menuData = new MenuDataView(DATA_COUNT, this::menuValue);

    public BatteryChassisBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.BATTERY_CHASSIS.get(), pos, state, MachineType.BATTERY_CHASSIS, 0, 0, 1);
        this.material = state.getBlock() instanceof BatteryChassisBlock block ? block.material() : BatteryChassisMaterial.IRON;
        this.burstWindow = material.burstDuration();
        this.inventory = new ItemStackHandler(material.slots()) {
            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return BatteryCellItem.isBatteryCell(stack);
            }

            @Override
            public int getSlotLimit(int slot) {
                return 1;
            }

            @Override
            public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
                return isItemValid(slot, stack) ? super.insertItem(slot, stack, simulate) : stack;
            }

            @Override
            protected void onContentsChanged(int slot) {
                setChanged();
            }
        };
        // The visual state carries the colour's name under "Color" when dyed.
        showsVisualState(registries -> {
            CompoundTag tag = currentVisualState().save();
            if (color != null) {
                tag.putString("Color", color.getSerializedName());
            }
            return tag;
        }, () -> currentVisualState().key(), (tag, registries) -> {
            visualState = BatteryChassisVisualState.load(tag);
            color = tag.contains("Color") ? DyeColor.byName(tag.getString("Color"), null) : null;
        });
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, BatteryChassisBlockEntity chassis) {
        chassis.tickWorkOrders(level);
        chassis.lastIn = chassis.movedIn;
        chassis.lastOut = chassis.movedOut;
        chassis.movedIn = 0;
        chassis.movedOut = 0;
        chassis.refillBurstWindow(level);
        chassis.leak(level);
        chassis.export(level, pos);
        chassis.syncVisualStateToClients(level);
    }

    public BatteryChassisBlock block() {
        return (BatteryChassisBlock) getBlockState().getBlock();
    }

    public ItemStackHandler getInventory() {
        return inventory;
    }

    @Override
    protected ItemStackHandler getMachineInventory() {
        return inventory;
    }

    /** The whole chassis on every side. */
    public IEnergyStorage getEnergyStorage(Direction side) {
        return energyStorage;
    }

    public ContainerData getMenuData() {
        return menuData;
    }

    /** The menu's value at a data index. */
    private int menuValue(int index) {
        if (index >= DATA_SLOT_CHARGE_START && index < DATA_RATED_OUTPUT) {
            int slot = index - DATA_SLOT_CHARGE_START;
            return slot < inventory.getSlots() ? Math.round(cellCharge(slot) * PERMILLE) : 0;
        }
        return switch (index) {
            case DATA_ENERGY -> energyStored();
            case DATA_CAPACITY -> energyCapacity();
            case DATA_CELL_OUTPUT -> cellOutputSum();
            case DATA_CELL_INPUT -> cellInputSum();
            case DATA_CELLS_INSTALLED -> installedCells();
            case DATA_RATED_OUTPUT -> ratedDraw();
            case DATA_BURST_OUTPUT -> ratedDraw() + burstExtra();
            case DATA_CELL_SLOTS -> material.slots();
            case DATA_TRANSFER -> transferCeiling();
            case DATA_BURST_TRANSFER -> (int) Math.round(material.burstTransfer() * PERMILLE);
            case DATA_BURST_DURATION -> material.burstDuration();
            case DATA_EFFICIENCY -> (int) Math.round(material.efficiency() * PERMILLE);
            case DATA_STABILITY -> (int) Math.round(material.stability() * PERMILLE);
            case DATA_IDLE_LOSS -> (int) Math.round(material.idleLossPercentPerMinute() * PERMILLE);
            case DATA_MODIFIER_STRENGTH -> material.globalModifierStrength();
            case DATA_BURST_WINDOW -> burstWindow;
            case DATA_FLOW -> flow().ordinal();
            default -> 0;
        };
    }

    /** How many times stats were built for a battery cell in this chassis. */
    public int cellStatsBuilds() {
        return cells.builds();
    }

    // ---- colour ----

    /** The band's dye, or null when undyed. */
    public DyeColor color() {
        return color;
    }

    public void setColor(DyeColor color) {
        this.color = color;
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /** Only the Wooden crate has no band to dye. */
    public boolean canBeDyed() {
        return material != BatteryChassisMaterial.WOODEN;
    }

    /** Undyed chassis link with any; dyed ones only with the same colour. */
    private boolean linksWith(BatteryChassisBlockEntity other) {
        return color == null || other.color == null || color == other.color;
    }

    // ---- stats ----

    /** The chassis's transfer rating after its own modifiers. */
    public int transferCeiling() {
        return Math.max(0, (int) Math.round(cachedStats(0L).value(MachineStat.ENERGY_TRANSFER)));
    }

    /**
     * The rating as base; capacity and transfer at 1 so their factor can scale each cell. Percent
     * lines are applied at the material's modifier strength.
     */
    @Override
    protected MachineStatAccumulator buildStats() {
        MachineStatAccumulator stats = new MachineStatAccumulator()
                .base(MachineStat.ENERGY_TRANSFER, material.transferRate())
                .base(MachineStat.ENERGY_CAPACITY, 1.0);
        double strength = material.globalModifierStrength() / 10.0;
        for (MachineModifier modifier : effectiveTraits().activeModifiers()) {
            for (MachineModifierEffect effect : modifier.effects()) {
                boolean percent = effect.operation() == ModifierOperation.INCREASED_PERCENT
                        || effect.operation() == ModifierOperation.DECREASED_PERCENT;
                stats.apply(new MachineModifier(modifier.slot(), effect.stat(), effect.operation(),
                        percent ? effect.value() * strength : effect.value()));
            }
        }
        return stats;
    }

    /** Cell stats after the chassis's factors; rebuilt only when a cell or the chassis stats moved. */
    private BatteryCellItem.CellStats[] scaledCells() {
        long version = cells.refresh(inventory);
        MachineStatAccumulator stats = cachedStats(0L);
        if (version != scaledVersion || stats != scaledFrom) {
            double capacity = stats.value(MachineStat.ENERGY_CAPACITY);
            double transfer = stats.value(MachineStat.ENERGY_TRANSFER) / material.transferRate();
            BatteryCellItem.CellStats[] built = new BatteryCellItem.CellStats[inventory.getSlots()];
            for (int slot = 0; slot < built.length; slot++) {
                BatteryCellItem.CellStats base = cells.get(slot);
                built[slot] = base == BatteryCellItem.CellStats.NONE ? base : new BatteryCellItem.CellStats(
                        (int) Math.round(base.capacity() * capacity),
                        (int) Math.round(base.maxOutput() * transfer),
                        (int) Math.round(base.maxInput() * transfer));
            }
            scaled = built;
            scaledVersion = version;
            scaledFrom = stats;
        }
        return scaled;
    }

    private int cellEnergy(int slot, BatteryCellItem.CellStats stats) {
        return BatteryCellItem.energyStored(inventory.getStackInSlot(slot), stats.capacity());
    }

    private float cellCharge(int slot) {
        BatteryCellItem.CellStats stats = scaledCells()[slot];
        return stats.capacity() <= 0 ? 0.0F : (float) cellEnergy(slot, stats) / stats.capacity();
    }

    public int energyStored() {
        BatteryCellItem.CellStats[] stats = scaledCells();
        long total = 0;
        for (int slot = 0; slot < stats.length; slot++) {
            total += cellEnergy(slot, stats[slot]);
        }
        return (int) Math.min(Integer.MAX_VALUE, total);
    }

    public int energyCapacity() {
        long total = 0;
        for (BatteryCellItem.CellStats stats : scaledCells()) {
            total += stats.capacity();
        }
        return (int) Math.min(Integer.MAX_VALUE, total);
    }

    public int cellOutputSum() {
        int total = 0;
        for (BatteryCellItem.CellStats stats : scaledCells()) {
            total += stats.maxOutput();
        }
        return total;
    }

    public int cellInputSum() {
        int total = 0;
        for (BatteryCellItem.CellStats stats : scaledCells()) {
            total += stats.maxInput();
        }
        return total;
    }

    private int installedCells() {
        int count = 0;
        for (BatteryCellItem.CellStats stats : scaledCells()) {
            if (stats != BatteryCellItem.CellStats.NONE) {
                count++;
            }
        }
        return count;
    }

    /** What the cells may give in one call outside a burst. */
    private int ratedDraw() {
        return Math.min(transferCeiling(), cellOutputSum());
    }

    /** The extra a burst may draw now: nothing without burst transfer or with an empty window. */
    private int burstExtra() {
        if (material.burstTransfer() <= 0 || burstWindow <= 0) {
            return 0;
        }
        return (int) Math.round(ratedDraw() * material.burstTransfer() / 100.0);
    }

    // ---- moving energy ----

    /** FE that reaches the receiver for a draw: efficiency on all, stability on the burst part. */
    private int delivered(int draw, int rated) {
        int base = Math.min(draw, rated);
        int extra = draw - base;
        return (int) Math.floor(base * material.efficiency() + extra * material.efficiency() * material.stability());
    }

    /** Gives out up to {@code request} FE, drawing what efficiency and stability need from the cells. */
    private int extract(int request, boolean simulate) {
        if (request <= 0) {
            return 0;
        }
        int rated = ratedDraw();
        int extra = burstExtra();
        int maxDraw = Math.min(rated + extra, energyStored());
        int draw;
        if (delivered(maxDraw, rated) <= request) {
            draw = maxDraw;
        } else if (delivered(Math.min(rated, maxDraw), rated) >= request) {
            draw = Math.min(maxDraw, (int) Math.ceil(request / material.efficiency()));
        } else {
            double burstShare = material.efficiency() * material.stability();
            draw = Math.min(maxDraw, rated + (int) Math.ceil((request - rated * material.efficiency()) / burstShare));
        }
        int given = Math.min(request, delivered(draw, rated));
        if (simulate || draw <= 0) {
            return given;
        }
        drawFromCells(draw, rated);
        movedOut += draw;
        if (draw > rated && level != null && lastBurstTick != level.getGameTime()) {
            // The first bursting call of a tick spends one tick of the window.
            lastBurstTick = level.getGameTime();
            burstWindow = Math.max(0, burstWindow - 1);
        }
        setChanged();
        return given;
    }

    /** Up to each cell's output first; a burst then takes the rest from whatever charge is left. */
    private void drawFromCells(int draw, int rated) {
        BatteryCellItem.CellStats[] stats = scaledCells();
        int remaining = draw;
        int ratedLeft = Math.min(draw, rated);
        for (int slot = 0; slot < stats.length && ratedLeft > 0; slot++) {
            int taken = take(slot, stats[slot], Math.min(ratedLeft, stats[slot].maxOutput()));
            ratedLeft -= taken;
            remaining -= taken;
        }
        for (int slot = 0; slot < stats.length && remaining > 0; slot++) {
            remaining -= take(slot, stats[slot], remaining);
        }
    }

    private int take(int slot, BatteryCellItem.CellStats stats, int amount) {
        if (stats == BatteryCellItem.CellStats.NONE || amount <= 0) {
            return 0;
        }
        ItemStack stack = inventory.getStackInSlot(slot);
        int stored = cellEnergy(slot, stats);
        int taken = Math.min(amount, stored);
        if (taken > 0) {
            BatteryCellItem.setEnergy(stack, stored - taken, stats.capacity());
        }
        return taken;
    }

    /** Fills the cells in slot order, each up to its input rate, all within the transfer rating. */
    private int receive(int amount, boolean simulate) {
        BatteryCellItem.CellStats[] stats = scaledCells();
        int remaining = Math.min(amount, transferCeiling());
        int received = 0;
        for (int slot = 0; slot < stats.length && remaining > 0; slot++) {
            BatteryCellItem.CellStats cell = stats[slot];
            if (cell == BatteryCellItem.CellStats.NONE) {
                continue;
            }
            int stored = cellEnergy(slot, cell);
            int accepted = Math.max(0, Math.min(remaining, Math.min(cell.maxInput(), cell.capacity() - stored)));
            if (!simulate && accepted > 0) {
                BatteryCellItem.setEnergy(inventory.getStackInSlot(slot), stored + accepted, cell.capacity());
            }
            remaining -= accepted;
            received += accepted;
        }
        if (!simulate && received > 0) {
            movedIn += received;
            setChanged();
        }
        return received;
    }

    /** An idle tick gives one tick back to a spent burst window. */
    private void refillBurstWindow(Level level) {
        if (burstWindow < material.burstDuration() && lastBurstTick < level.getGameTime() - 1) {
            burstWindow++;
            setChanged();
        }
    }

    /**
     * Potato cells leak on their own; a chassis that moved nothing last tick loses its idle share.
     * Neither counts as flow.
     */
    private void leak(Level level) {
        BatteryCellItem.CellStats[] stats = scaledCells();
        if (level.getGameTime() % POTATO_LEAK_INTERVAL == 0) {
            for (int slot = 0; slot < stats.length; slot++) {
                if (inventory.getStackInSlot(slot).getItem() instanceof BatteryCellItem cell
                        && cell.material() == BatteryCellMaterial.POTATO) {
                    take(slot, stats[slot], 1);
                }
            }
        }
        if (lastIn == 0 && lastOut == 0) {
            idleLossCarry += energyStored() * material.idleLossPercentPerMinute() / 100.0 / TICKS_PER_MINUTE;
            int loss = (int) idleLossCarry;
            if (loss > 0) {
                idleLossCarry -= loss;
                for (int slot = 0; slot < stats.length && loss > 0; slot++) {
                    loss -= take(slot, stats[slot], loss);
                }
            }
        }
    }

    /**
     * Levels charge with each linked chassis that holds a smaller share, then feeds every other
     * receiver beside it.
     */
    private void export(Level level, BlockPos pos) {
        for (Direction side : Direction.values()) {
            if (level.getBlockEntity(pos.relative(side)) instanceof BatteryChassisBlockEntity other) {
                if (linksWith(other)) {
                    int share = balancingShare(other);
                    if (share > 0) {
                        give(other.energyStorage, share);
                    }
                }
                continue;
            }
            IEnergyStorage target = targets.get(level, pos, side);
            if (target != null && target.canReceive()) {
                give(target, Integer.MAX_VALUE);
            }
        }
    }

    /** The FE that would bring both chassis to the same charge share. */
    private int balancingShare(BatteryChassisBlockEntity other) {
        long mine = energyStored();
        long myCapacity = energyCapacity();
        long theirs = other.energyStored();
        long theirCapacity = other.energyCapacity();
        if (myCapacity <= 0 || theirCapacity <= 0) {
            return 0;
        }
        long share = (mine * theirCapacity - theirs * myCapacity) / (myCapacity + theirCapacity);
        return (int) Math.max(0, Math.min(Integer.MAX_VALUE, share));
    }

    private void give(IEnergyStorage target, int limit) {
        int offered = extract(limit, true);
        if (offered <= 0) {
            return;
        }
        int accepted = target.receiveEnergy(offered, true);
        if (accepted > 0) {
            target.receiveEnergy(extract(accepted, false), false);
        }
    }

    // ---- visual state ----

    /** Which way charge moved over the last full tick; leaks and idle loss do not count. */
    private BatteryChassisVisualState.Flow flow() {
        if (lastIn > lastOut) {
            return BatteryChassisVisualState.Flow.CHARGING;
        }
        if (lastOut > lastIn) {
            return BatteryChassisVisualState.Flow.DISCHARGING;
        }
        return lastIn > 0 ? BatteryChassisVisualState.Flow.BALANCED : BatteryChassisVisualState.Flow.IDLE;
    }

    /** What the client last heard. */
    public BatteryChassisVisualState visualState() {
        return visualState;
    }

    /** What the renderer draws, built from the live chassis. */
    public BatteryChassisVisualState currentVisualState() {
        BatteryCellItem.CellStats[] stats = scaledCells();
        List<BatteryChassisVisualState.Cell> shown = new ArrayList<>(stats.length);
        for (int slot = 0; slot < stats.length; slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            shown.add(stack.getItem() instanceof BatteryCellItem cell
                    ? new BatteryChassisVisualState.Cell(cell.material().getSerializedName(), cellCharge(slot))
                    : new BatteryChassisVisualState.Cell("", 0.0F));
        }
        int capacity = energyCapacity();
        float charge = capacity <= 0 ? 0.0F : (float) energyStored() / capacity;
        int connectors = 0;
        int contacts = 0;
        if (level != null) {
            for (Direction side : Direction.values()) {
                if (com.cyvazo.content.block.UniversalConnectorBlock.connectorFaces(level, worldPosition, side)) {
                    connectors |= 1 << side.get3DDataValue();
                }
                if (hasContact(side)) {
                    contacts |= 1 << side.get3DDataValue();
                }
            }
        }
        return new BatteryChassisVisualState(shown, charge, flow(), connectors, contacts);
    }

    /** A linked chassis, or anything else that takes or gives FE on that face. */
    private boolean hasContact(Direction side) {
        BlockPos neighbour = worldPosition.relative(side);
        if (level.getBlockEntity(neighbour) instanceof BatteryChassisBlockEntity other) {
            return linksWith(other);
        }
        return targets.get(level, worldPosition, side) != null;
    }

    // ---- info, menu, saving ----

    @Override
    public MachineInfoSnapshot machineInfo() {
        BatteryChassisVisualState.Flow flow = flow();
        return MachineInfoSnapshot.builder("battery_chassis")
                .stage(material.stage())
                .state(MachineInfoSnapshot.workState(flow != BatteryChassisVisualState.Flow.IDLE,
                                flow != BatteryChassisVisualState.Flow.IDLE, flow == BatteryChassisVisualState.Flow.IDLE),
                        MachineInfoSnapshot.BlockedReason.NONE)
                .energy(energyStored(), energyCapacity(), lastIn - lastOut)
                .refinement(machineTraits())
                .build();
    }

    @Override
    public Component getDisplayName() {
        return MachineNameGenerator.generatedName(machineTraits(),
                Component.translatable("container.cyvazo.battery_chassis"));
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new BatteryChassisMenu(containerId, playerInventory, this, menuData);
    }

    @Override
    public void writeClientSideData(AbstractContainerMenu menu, RegistryFriendlyByteBuf buffer) {
        buffer.writeBlockPos(worldPosition);
    }

    /** Drops every cell and the refinement inventory at the chassis. */
    @Override
    public void dropInventory(Level level) {
        dropStacks(level, inventory);
        dropRefinementInventory(level);
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        if (color != null) {
            components.set(DataComponents.BASE_COLOR, color);
        }
    }

    @Override
    protected void applyImplicitComponents(DataComponentInput components) {
        super.applyImplicitComponents(components);
        color = components.get(DataComponents.BASE_COLOR);
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        super.removeComponentsFromTag(tag);
        tag.remove("Color");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Inventory", inventory.serializeNBT(registries));
        tag.putInt("BurstWindow", burstWindow);
        if (color != null) {
            tag.putString("Color", color.getSerializedName());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        inventory.deserializeNBT(registries, tag.getCompound("Inventory"));
        burstWindow = tag.contains("BurstWindow")
                ? Math.clamp(tag.getInt("BurstWindow"), 0, material.burstDuration()) : material.burstDuration();
        color = tag.contains("Color") ? DyeColor.byName(tag.getString("Color"), null) : null;
    }

    /** The chassis as one FE store: any side takes and gives. */
    private final class ChassisEnergyStorage implements IEnergyStorage {
        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            return receive(toReceive, simulate);
        }

        @Override
        public int extractEnergy(int toExtract, boolean simulate) {
            return extract(toExtract, simulate);
        }

        @Override
        public int getEnergyStored() {
            return energyStored();
        }

        @Override
        public int getMaxEnergyStored() {
            return energyCapacity();
        }

        @Override
        public boolean canExtract() {
            return energyStored() > 0;
        }

        @Override
        public boolean canReceive() {
            return energyStored() < energyCapacity();
        }
    }
}
