package com.cyvazo.content.blockentity;

import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.block.WorkOrderMachineBlock;
import com.cyvazo.content.item.MachinePartItem;
import com.cyvazo.content.jewel.JewelSockets;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.rpg.ComponentBaseStatCatalog;
import com.cyvazo.rpg.MachineModifier;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.MachineType;
import com.cyvazo.rpg.ModifierOperation;
import com.cyvazo.rpg.ModifierSlot;
import com.cyvazo.rpg.TelemetryReadout;
import com.cyvazo.rpg.jewel.JewelHost;
import com.cyvazo.rpg.jewel.MachineJewels;
import com.cyvazo.rpg.progression.MachineMasteryHost;
import com.cyvazo.rpg.progression.MachineProgressionState;
import com.cyvazo.rpg.progression.MegaPassiveNode;
import com.cyvazo.rpg.progression.MegaPassiveTree;
import com.cyvazo.rpg.workorder.MachineWorkOrders;
import com.cyvazo.rpg.workorder.WorkOrderHost;
import com.mojang.serialization.Codec;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.Unit;
import net.minecraft.world.Containers;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * What every RPG machine shares: its rolled traits, its mastery, its socketed jewels, the work
 * orders in its drive, the refinement inventory, the Mirrored mark, and the cached stats built
 * from all of these.
 *
 * <p>Traits, work orders, jewels and the Mirrored mark travel on the machine's item: they are
 * collected as data components when it drops and read back when it is placed. Mastery stays in
 * the machine (Soul Transfer moves it).
 */
public abstract class BaseMachineBlockEntity extends BlockEntity implements JewelHost {
    /** How many ticks the menus show the instant-process flash. */
    private static final int INSTANT_FLASH_TICKS = 2;
    /** Fractions of a mastery XP point are carried in thousandths. */
    private static final int XP_CARRY_SCALE = 1000;
    /** How often, in ticks, a machine with a visual state checks whether its clients need a new one. */
    private static final int VISUAL_SYNC_INTERVAL = 5;

    private final ItemStackHandler refinementInventory;
    private final MachineStatsCache stats = new MachineStatsCache(this::buildStats);
    private MachineTraits traits = MachineTraits.EMPTY;
    private MachineProgressionState progression = MachineProgressionState.EMPTY;
    private MachineJewels jewels = MachineJewels.EMPTY;
    private MachineWorkOrders workOrders = MachineWorkOrders.EMPTY;
    private boolean mirrored;
    private long instantAt = Long.MIN_VALUE;
    /** The noise factor a client read from its update tag. */
    private float syncedNoiseFactor = 1.0F;
    /** The visual key last sent to clients; null until the first sync, which therefore always sends. */
    private Object lastSyncedVisual;
    /** How the machine's visual state reaches its clients; null for a machine that shows none. */
    private VisualSync visualSync;

    /**
     * @param machineType     the machine's kind; each subclass names its own
     * @param reservedSlots   a size no machine uses yet: every existing caller passes 0
     * @param reservedHandler a size no machine uses yet: every existing caller passes 0
     * @param refinementSlots the size of the refinement inventory (consumables waiting to refine)
     */
    protected BaseMachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, MachineType machineType,
                                     int reservedSlots, int reservedHandler, int refinementSlots) {
        super(type, pos, state);
        this.refinementInventory = new ItemStackHandler(refinementSlots) {
            @Override
            protected void onContentsChanged(int slot) {
                setChanged();
            }
        };
    }

    /** A machine part's own stats and attribute affixes; a stack that is not a machine part adds none. */
    protected static void applyGearPartStats(MachineStatAccumulator stats, ItemStack part) {
        if (part.getItem() instanceof MachinePartItem) {
            ComponentBaseStatCatalog.applyEffectiveContribution(stats, part);
            ComponentBaseStatCatalog.applyAttributeAffixes(stats, part);
        }
    }

    /** The part stats of the given slots, in the order given. */
    protected static void applyGearPartStats(MachineStatAccumulator stats, ItemStackHandler inventory, int... slots) {
        for (int slot : slots) {
            applyGearPartStats(stats, inventory.getStackInSlot(slot));
        }
    }

    /** A machine that runs without a battery cell works slower: its Processing Speed is multiplied down. */
    protected static void applyNoBatteryPenalty(MachineStatAccumulator stats, double processingSpeed) {
        stats.apply(MachineStatAccumulator.NO_BATTERY_SOURCE, new MachineModifier(ModifierSlot.IMPLICIT,
                MachineStat.PROCESSING_SPEED, ModifierOperation.LESS, processingSpeed));
    }

    /** Builds the machine's stats from scratch; {@link #cachedStats} calls it only when needed. */
    protected abstract MachineStatAccumulator buildStats();

    /** The machine's own process inventory. */
    protected abstract ItemStackHandler getMachineInventory();

    /** The stats, rebuilt only when the key or anything they are made of changed. */
    protected MachineStatAccumulator cachedStats(long key) {
        return stats.get(key);
    }

    /** Gear slots whose stacks feed the stats: any change there rebuilds them. */
    protected void trackStatSlots(ItemStackHandler handler) {
        stats.track(handler);
    }

    /** The stats the machine works with; a machine whose stats also hang on a running count keys them itself. */
    public MachineStatAccumulator effectiveStats() {
        return cachedStats(0L);
    }

    /** What a client's menu reads first when the machine's menu opens: where it is and its traits. */
    public void writeClientSideData(AbstractContainerMenu menu, RegistryFriendlyByteBuf buffer) {
        buffer.writeBlockPos(worldPosition);
        MachineTraits.STREAM_CODEC.encode(buffer, machineTraits());
    }

    /** The traits that act on stats. */
    protected MachineTraits effectiveTraits() {
        return traits;
    }

    public MachineTraits machineTraits() {
        return traits;
    }

    public void setMachineTraits(MachineTraits traits) {
        this.traits = traits;
        changedAndSynced();
    }

    public boolean isMirrored() {
        return mirrored;
    }

    /**
     * The progress a menu data slot shows: -1 for a moment after an instant process, so the
     * menu flashes its bar, else the real progress. Every progress slot flashes together.
     */
    protected int syncedProgress(int dataIndex, int progress) {
        // Compared without subtracting instantAt, which starts at Long.MIN_VALUE and would overflow.
        return level != null && level.getGameTime() - INSTANT_FLASH_TICKS < instantAt ? -1 : progress;
    }

    /** A job just finished instantly. */
    protected void markInstantProcess() {
        instantAt = level == null ? Long.MIN_VALUE : level.getGameTime();
    }

    /**
     * How loud the machine plays, from 0 (silent) up: MACHINE_NOISE, so 0.35 with Discreet at
     * -65%, and 0 while a mastery node mutes it. A client answers what its update tag said.
     */
    public float noiseFactor() {
        if (level != null && level.isClientSide()) {
            return syncedNoiseFactor;
        }
        if (this instanceof MachineMasteryHost host && host.mutesMachineSound()) {
            return 0.0F;
        }
        // The key asked last is reused, so this never rebuilds stats a machine just built.
        return (float) Math.max(0.0D, cachedStats(stats.lastKey()).value(MachineStat.MACHINE_NOISE));
    }

    /**
     * The info a job machine starts from: its work state (a job ready, the block active, waiting
     * for input), its status key, whether its output is full, and its traits.
     */
    protected MachineInfoSnapshot.Builder jobInfo(String machineId, boolean ready, boolean active, boolean idle,
            String statusKey, boolean outputFull) {
        return MachineInfoSnapshot.builder(machineId)
                .state(MachineInfoSnapshot.workState(ready, active, idle), MachineInfoSnapshot.BlockedReason.NONE)
                .status(statusKey)
                .output(outputFull ? MachineInfoSnapshot.OutputSummary.OUTPUT_FULL
                        : MachineInfoSnapshot.OutputSummary.NONE)
                .refinement(machineTraits());
    }

    /** Adds the noise factor to an update tag. */
    protected CompoundTag withNoiseFactor(CompoundTag tag) {
        tag.putFloat("NoiseFactor", noiseFactor());
        return tag;
    }

    /** Reads the noise factor from an update tag; a tag without one plays at full volume. */
    protected void readNoiseFactor(CompoundTag tag) {
        syncedNoiseFactor = tag.contains("NoiseFactor") ? tag.getFloat("NoiseFactor") : 1.0F;
    }

    /**
     * Makes the machine show its clients a visual state; its constructor calls this, and its
     * server tick then ends with {@link #syncVisualStateToClients}. A machine that never calls it
     * keeps the plain block-entity updates.
     *
     * @param save the visual state a client draws, as a fresh update tag
     * @param key  what the visual state is compared by: a client hears of a change only when this changes
     * @param load takes the visual state a client received in an update tag
     */
    protected void showsVisualState(Function<HolderLookup.Provider, CompoundTag> save, Supplier<Object> key,
            BiConsumer<CompoundTag, HolderLookup.Provider> load) {
        visualSync = new VisualSync(save, key, load);
    }

    /** A client update goes out at most every 5 ticks, and only when the visual key changed. */
    protected void syncVisualStateToClients(Level level) {
        if (level.getGameTime() % VISUAL_SYNC_INTERVAL != 0) {
            return;
        }
        Object key = visualSync.key().get();
        if (!key.equals(lastSyncedVisual)) {
            lastSyncedVisual = key;
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /** The client tag of a machine with a visual state carries only that state and the noise factor. */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return visualSync != null ? withNoiseFactor(visualSync.save().apply(registries))
                : super.getUpdateTag(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return visualSync != null ? ClientboundBlockEntityDataPacket.create(this) : super.getUpdatePacket();
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        if (visualSync == null) {
            super.handleUpdateTag(tag, registries);
            return;
        }
        readNoiseFactor(tag);
        visualSync.load().accept(tag, registries);
    }

    /** A machine with a visual state reads a packet as it reads an update tag. */
    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet,
            HolderLookup.Provider registries) {
        if (visualSync != null) {
            handleUpdateTag(packet.getTag(), registries);
        } else {
            super.onDataPacket(connection, packet, registries);
        }
    }

    public MachineProgressionState machineProgression() {
        return progression;
    }

    public void setMachineProgression(MachineProgressionState state) {
        this.progression = state;
        stats.invalidate();
        setChanged();
    }

    /** The progression as work orders and Soul Transfer read it. */
    public MachineProgressionState masteryState() {
        return machineProgression();
    }

    /**
     * Grants mastery XP for finished work: the given quarters of it (work below the machine's
     * level pays less), times the Mastery XP Gain of a mastery host. Fractions carry over to the
     * next grant. A level gained spends its point along a followed build.
     */
    public void grantMasteryXp(long xp, int quarters) {
        if (xp <= 0L || quarters <= 0) {
            return;
        }
        double gain = this instanceof MachineMasteryHost host ? host.masteryXpGain() : 1.0D;
        MachineProgressionState state = machineProgression();
        double exact = xp * Math.min(4, quarters) / 4.0D * gain;
        long thousandths = Math.round(exact * XP_CARRY_SCALE) + state.xpCarry();
        long whole = thousandths / XP_CARRY_SCALE;
        int carry = (int) (thousandths % XP_CARRY_SCALE);
        MachineProgressionState added = state.withAddedXp(whole);
        MachineProgressionState gained = new MachineProgressionState(added.xp(), carry, added.level(),
                added.allocatedNodes(), added.startNodeId(), added.targetNodes(), added.following(),
                added.ascendancy(), added.ascendancyNodes(), added.sealTiers(), added.freeReset());
        MachineProgressionState followed = this instanceof MachineMasteryHost host
                ? MegaPassiveTree.follow(gained, host::masteryGearAllows)
                : gained;
        setMachineProgression(followed);
        if (!followed.allocatedNodes().equals(state.allocatedNodes())) {
            masteryChangedIfHost();
        }
    }

    /** Takes a passive node if the tree allows it; answers whether it was taken. */
    protected boolean allocateMastery(MegaPassiveNode node) {
        MachineProgressionState before = machineProgression();
        MachineProgressionState after = MegaPassiveTree.allocate(before, node);
        if (after == before) {
            return false;
        }
        setMachineProgression(after);
        masteryChangedIfHost();
        return true;
    }

    private void masteryChangedIfHost() {
        if (this instanceof MachineMasteryHost host) {
            host.masteryChanged();
        }
    }

    @Override
    public MachineJewels jewels() {
        return jewels;
    }

    @Override
    public void setJewels(MachineJewels jewels) {
        this.jewels = jewels;
        stats.invalidate();
        setChanged();
    }

    /** The body sockets the machine's traits grant, as its Jewels tab shows them. */
    @Override
    public int bodySocketCount() {
        return JewelSockets.bodySockets(machineTraits());
    }

    public MachineWorkOrders workOrders() {
        return workOrders;
    }

    /** Rewrites the workbook; the job-chip lamp follows at once. */
    public void setWorkOrders(MachineWorkOrders orders) {
        this.workOrders = orders;
        stats.invalidate();
        setChanged();
        updateWorkOrderLamp();
    }

    /**
     * The start of a machine's tick: expired orders leave the drive and the lamp shows whether a
     * chip is being worked. A machine placed with an active chip lights here, on its first tick.
     */
    protected void tickWorkOrders(Level level) {
        if (this instanceof WorkOrderHost host) {
            host.workOrderTick();
        }
        updateWorkOrderLamp();
        updateGlow(level);
    }

    /**
     * Glow: the block gives light at the LIGHT_LEVEL stat while the machine holds a charge. It
     * rides on the start of the tick, which every machine runs.
     */
    private void updateGlow(Level level) {
        if (level.isClientSide()) {
            return;
        }
        int light = (int) Math.round(cachedStats(stats.lastKey()).value(MachineStat.LIGHT_LEVEL));
        // The buffer is asked only when there is light to give.
        boolean lit = light > 0 && storedEnergy() > 0L;
        BaseMachineBlock.setGlow(level, worldPosition, lit ? light : 0);
    }

    /**
     * The comparator signal a telemetry trait gives (the first one counts), 0 to 15; 0 without
     * one.
     */
    public int comparatorSignal() {
        for (MachineModifier modifier : effectiveTraits().modifiers()) {
            TelemetryReadout readout = modifier.stat() == MachineStat.COMPARATOR_READOUT
                    ? TelemetryReadout.byAffixId(modifier.affixId()) : null;
            if (readout != null) {
                return telemetrySignal(readout);
            }
        }
        return 0;
    }

    /**
     * One readout as a comparator signal: the energy buffer, the job's progress, or the fill of
     * the side automation takes output from. Machines that keep heat answer HEAT themselves.
     */
    protected int telemetrySignal(TelemetryReadout readout) {
        return switch (readout) {
            case ENERGY -> {
                IEnergyStorage energy = energyStorage();
                yield energy == null ? 0 : signal(energy.getEnergyStored(), energy.getMaxEnergyStored());
            }
            case PROGRESS -> {
                if (!(this instanceof MachineInfoProvider provider)) {
                    yield 0;
                }
                MachineInfoSnapshot info = provider.machineInfo();
                yield signal(info.progress(), info.progressMax());
            }
            case OUTPUT -> {
                IItemHandler output = getItemHandler(Direction.DOWN);
                long count = 0L;
                long room = 0L;
                for (int slot = 0; output != null && slot < output.getSlots(); slot++) {
                    ItemStack stack = output.getStackInSlot(slot);
                    count += stack.getCount();
                    room += stack.isEmpty() ? output.getSlotLimit(slot) : Math.min(output.getSlotLimit(slot), stack.getMaxStackSize());
                }
                yield signal(count, room);
            }
            case HEAT -> 0;
        };
    }

    /** As a container reads: 0 when empty, else 1 to 15 growing with the fill, 15 only when full. */
    private static int signal(long amount, long capacity) {
        if (amount <= 0L || capacity <= 0L) {
            return 0;
        }
        return amount >= capacity ? 15 : 1 + (int) (amount * 14L / capacity);
    }

    private long storedEnergy() {
        IEnergyStorage energy = energyStorage();
        return energy == null ? 0L : energy.getEnergyStored();
    }

    /** The machine's energy capability as the level offers it, unsided; null for machines without one. */
    private IEnergyStorage energyStorage() {
        return level == null ? null : level.getCapability(Capabilities.EnergyStorage.BLOCK, worldPosition, null);
    }

    /**
     * The lamp is lit while an active chip is in the drive. The level's current state is
     * rewritten, never one read earlier, so no other property goes back.
     */
    private void updateWorkOrderLamp() {
        if (level == null || level.isClientSide()) {
            return;
        }
        BlockState current = level.getBlockState(worldPosition);
        boolean lit = workOrders.activeOrder() != null;
        if (current.hasProperty(WorkOrderMachineBlock.WORK_ORDER) && current.getValue(WorkOrderMachineBlock.WORK_ORDER) != lit) {
            level.setBlock(worldPosition, current.setValue(WorkOrderMachineBlock.WORK_ORDER, lit), Block.UPDATE_CLIENTS);
        }
    }

    public ItemStackHandler getRefinementInventory() {
        return refinementInventory;
    }

    /**
     * Drops what a broken machine leaves behind; BaseMachineBlock calls it when the block goes. A
     * machine whose contents ride on its item, or that holds none, drops nothing.
     */
    public void dropInventory(Level level) {
    }

    /** Drops the refinement inventory's stacks at the machine and empties it. */
    protected void dropRefinementInventory(Level level) {
        dropStacks(level, refinementInventory);
    }

    /** Drops every stack of the given inventories at the machine and empties them, as a broken machine does. */
    protected void dropStacks(Level level, ItemStackHandler... inventories) {
        for (ItemStackHandler inventory : inventories) {
            for (int slot = 0; slot < inventory.getSlots(); slot++) {
                ItemStack stack = inventory.getStackInSlot(slot);
                if (!stack.isEmpty()) {
                    Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(),
                            stack.copy());
                    inventory.setStackInSlot(slot, ItemStack.EMPTY);
                }
            }
        }
    }

    /**
     * Takes {@code taken[slot]} items from each input slot. Each leaves its crafting remainder (a
     * Honey Bottle its Glass Bottle): one that its emptied slot takes back as an input stays there,
     * the rest goes to the inventory below, and what that can't hold drops at the machine.
     */
    protected void consumeInputs(ItemStackHandler inventory, int[] taken) {
        ItemStack[] remainders = new ItemStack[taken.length];
        for (int slot = 0; slot < taken.length; slot++) {
            remainders[slot] = taken[slot] <= 0 ? ItemStack.EMPTY
                    : inventory.getStackInSlot(slot).getCraftingRemainingItem().copyWithCount(taken[slot]);
            if (taken[slot] > 0) {
                inventory.extractItem(slot, taken[slot], false);
            }
        }
        for (int slot = 0; slot < taken.length; slot++) {
            ItemStack rest = inventory.insertItem(slot, remainders[slot], false);
            rest = ItemHandlerHelper.insertItem(level.getCapability(Capabilities.ItemHandler.BLOCK,
                    worldPosition.below(), Direction.UP), rest, false);
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), rest);
        }
    }

    /** The item capability on a side; by default the whole machine inventory. */
    public IItemHandler getItemHandler(Direction side) {
        return getMachineInventory();
    }

    /**
     * The item capability of a machine that gives output at the bottom: a null side is the whole
     * machine inventory, the bottom the output view, every other face the input view.
     */
    protected IItemHandler sidedItemHandler(Direction side, IItemHandler output, IItemHandler input) {
        if (side == null) {
            return getMachineInventory();
        }
        return side == Direction.DOWN ? output : input;
    }

    /** Stats change with the traits, and clients show the traits. */
    private void changedAndSynced() {
        stats.invalidate();
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        put(tag, "Traits", MachineTraits.CODEC, traits);
        put(tag, "Progression", MachineProgressionState.CODEC, progression);
        put(tag, "Jewels", MachineJewels.CODEC, jewels);
        put(tag, "WorkOrders", MachineWorkOrders.CODEC, workOrders);
        tag.putBoolean("Mirrored", mirrored);
        tag.put("Refinement", refinementInventory.serializeNBT(registries));
    }

    /** A missing or unreadable key loads as empty. */
    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        traits = get(tag, "Traits", MachineTraits.CODEC, MachineTraits.EMPTY);
        progression = get(tag, "Progression", MachineProgressionState.CODEC, MachineProgressionState.EMPTY);
        jewels = get(tag, "Jewels", MachineJewels.CODEC, MachineJewels.EMPTY);
        workOrders = get(tag, "WorkOrders", MachineWorkOrders.CODEC, MachineWorkOrders.EMPTY);
        mirrored = tag.getBoolean("Mirrored");
        if (tag.contains("Refinement")) {
            refinementInventory.deserializeNBT(registries, tag.getCompound("Refinement"));
        }
        stats.invalidate();
    }

    /** Only what is there goes on the item, so a plain machine drops a plain stack. */
    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        if (!traits.isEmpty()) {
            components.set(ModDataComponents.MACHINE_TRAITS.get(), traits);
        }
        if (!workOrders.isEmpty()) {
            components.set(ModDataComponents.WORK_ORDERS.get(), workOrders);
        }
        if (!jewels.equals(MachineJewels.EMPTY)) {
            components.set(ModDataComponents.JEWELS.get(), jewels);
        }
        if (mirrored) {
            components.set(ModDataComponents.MIRRORED.get(), Unit.INSTANCE);
        }
    }

    /**
     * A placed item's components replace what the machine had. The work-order lamp is left to
     * the first tick, so a machine placed with an active chip starts unlit.
     */
    @Override
    protected void applyImplicitComponents(DataComponentInput components) {
        super.applyImplicitComponents(components);
        traits = components.getOrDefault(ModDataComponents.MACHINE_TRAITS.get(), MachineTraits.EMPTY);
        workOrders = components.getOrDefault(ModDataComponents.WORK_ORDERS.get(), MachineWorkOrders.EMPTY);
        jewels = components.getOrDefault(ModDataComponents.JEWELS.get(), MachineJewels.EMPTY);
        mirrored = components.get(ModDataComponents.MIRRORED.get()) != null;
        stats.invalidate();
    }

    /** The keys that travel as components are not also kept in the item's block-entity tag. */
    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        super.removeComponentsFromTag(tag);
        tag.remove("Traits");
        tag.remove("WorkOrders");
        tag.remove("Jewels");
        tag.remove("Mirrored");
    }

    private static <T> void put(CompoundTag tag, String key, Codec<T> codec, T value) {
        codec.encodeStart(NbtOps.INSTANCE, value).result()
                .ifPresent(encoded -> tag.put(key, encoded));
    }

    private static <T> T get(CompoundTag tag, String key, Codec<T> codec, T fallback) {
        if (!tag.contains(key)) {
            return fallback;
        }
        return codec.parse(NbtOps.INSTANCE, tag.get(key)).result().orElse(fallback);
    }

    /** A visual state's three hooks: save it for a client, its key, and load it on the client. */
    private record VisualSync(Function<HolderLookup.Provider, CompoundTag> save, Supplier<Object> key,
            BiConsumer<CompoundTag, HolderLookup.Provider> load) {
    }
}
