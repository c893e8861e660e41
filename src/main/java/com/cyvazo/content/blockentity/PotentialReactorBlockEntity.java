package com.cyvazo.content.blockentity;

import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.energy.ContainmentLiningMaterial;
import com.cyvazo.content.energy.ReactorChamberMaterial;
import com.cyvazo.content.energy.RecoveryFilterMaterial;
import com.cyvazo.content.menu.PotentialReactorMenu;
import com.cyvazo.content.recycling.RecyclingData;
import com.cyvazo.content.registry.ModBlockEntities;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.MachineType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The Potential Reactor burns what still holds value for FE: salvage (Broken Circuits, Spent
 * Catalysts) burns as salvage, and gear with rolled traits burns in its rarity and leaves its
 * stripped self as residue. Each gear id burnt is remembered: the same gear again pays
 * {@link #REPEAT_PAYOUT} of the last time per earlier burn. The memory stays with the machine,
 * also on its dropped item. A full buffer banks the core: the burn pauses, the reactor stays lit.
 *
 * <p>Process: 0 fuel, 1 residue (one stripped item; a gear burn waits for it to be emptied). Gear:
 * 0 reactor chamber (needed to burn; it sets the rate), 1 recovery filter (it recovers
 * {@link #FILTER_RECOVERY_PER_STAGE} more FE per stage from each burn), 2 containment lining (the
 * burn runs at the chamber's rate times the lining's stability; unlined at
 * {@link #UNLINED_STABILITY}).
 */
public class PotentialReactorBlockEntity extends GeneratorBlockEntity {
    /** The FE buffer. */
    static final int BUFFER = 20_000;
    /** FE per tick of an iron chamber. */
    static final int BASE_RATE = 200;
    /** FE of gear of each rarity, per rarity step: Normal 4,000 up to Unique 16,000. */
    static final long GEAR_ENERGY_PER_RARITY = 4_000L;
    /** Each earlier burn of the same gear cuts its payout to this share. */
    static final double REPEAT_PAYOUT = 0.75D;
    /** How many gear ids the reactor remembers, newest last. */
    static final int HISTORY_SIZE = 8;
    /** Stability of a burn without a lining. */
    private static final float UNLINED_STABILITY = 0.7F;
    /** Share of a burn's FE a recovery filter catches on top, per filter stage. */
    private static final double FILTER_RECOVERY_PER_STAGE = 0.05D;

    /** Menu data: buffer, FE delivered and promised by the running burn, the input's payout share. */
    public static final int DATA_ENERGY = 0;
    public static final int DATA_PROGRESS = 1;
    public static final int DATA_PROGRESS_MAX = 2;
    public static final int DATA_PAYOUT = 3;
    public static final int DATA_COUNT = 4;
    /** FE of one salvage item. */
    private static final Map<String, Long> SALVAGE = Map.of("broken_circuit", 4_000L, "spent_catalyst", 12_000L);

    private final ItemStackHandler processInventory;
    private final IItemHandler automation;

    private List<String> burnHistory = List.of();
    /** The running burn: its FE, what is delivered, its burn kind and its residue. */
    private boolean burning;
    private long runEnergy;
    private long delivered;
    private int runBurn = PotentialReactorVisualState.BURN_SALVAGE;
    private ItemStack runResidue = ItemStack.EMPTY;
    private int lastRate;
    private PotentialReactorVisualState visualState = PotentialReactorVisualState.IDLE;
    private final PotentialReactorVisualState.Animation animation = new PotentialReactorVisualState.Animation();

    private final ContainerData menuData = new MenuDataView(DATA_COUNT, index -> switch (index) {
        case DATA_ENERGY -> energy.getEnergyStored();
        case DATA_PROGRESS -> (int) Math.min(Integer.MAX_VALUE, delivered);
        case DATA_PROGRESS_MAX -> (int) Math.min(Integer.MAX_VALUE, runEnergy);
        case DATA_PAYOUT -> repeatPayoutPercent();
        default -> 0;
    });

    public PotentialReactorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.POTENTIAL_REACTOR.get(), pos, state, MachineType.POTENTIAL_REACTOR,
                "potential_reactor", BUFFER, 3, (slot, stack) -> switch (slot) {
                    case 0 -> chamberOf(stack) != null;
                    case 1 -> filterOf(stack) != null;
                    default -> liningOf(stack) != null;
                });
        this.processInventory = new ItemStackHandler(2) {
            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return slot == 0 ? isFuel(stack) : RecyclingData.isStripped(stack);
            }

            @Override
            public int getSlotLimit(int slot) {
                return slot == 1 ? 1 : super.getSlotLimit(slot);
            }

            @Override
            protected void onContentsChanged(int slot) {
                setChanged();
            }
        };
        this.automation = MachineSlotView.of(processInventory, slot -> slot == 0, slot -> slot == 1);
        showsVisualState(registries -> currentVisualState().save(), () -> currentVisualState().key(),
                (tag, registries) -> visualState = PotentialReactorVisualState.load(tag));
    }

    private static ReactorChamberMaterial chamberOf(ItemStack stack) {
        return GearMaterials.of(stack, ReactorChamberMaterial.values(), ModItems::reactorChamber);
    }

    private static RecoveryFilterMaterial filterOf(ItemStack stack) {
        return GearMaterials.of(stack, RecoveryFilterMaterial.values(), ModItems::recoveryFilter);
    }

    private static ContainmentLiningMaterial liningOf(ItemStack stack) {
        return GearMaterials.of(stack, ContainmentLiningMaterial.values(), ModItems::containmentLining);
    }

    /** The stability the installed lining holds a burn at. */
    private float stability() {
        ContainmentLiningMaterial lining = liningOf(gearInventory.getStackInSlot(2));
        return lining == null ? UNLINED_STABILITY : lining.stability();
    }

    private static Long salvageEnergy(ItemStack stack) {
        var key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return key.getNamespace().equals("cyvazo") ? SALVAGE.get(key.getPath()) : null;
    }

    private static boolean isFuel(ItemStack stack) {
        return salvageEnergy(stack) != null || RecyclingData.hasRecyclableRpgValue(stack);
    }

    private static String gearId(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, PotentialReactorBlockEntity reactor) {
        reactor.tickWorkOrders(level);
        reactor.start();
        reactor.burn();
        reactor.energy.export(level, pos, Direction.values());
        BaseMachineBlock.setActive(level, pos, state, reactor.burning);
        reactor.syncVisualStateToClients(level);
    }

    /** An idle reactor with a chamber takes the next fuel; gear waits for an empty residue slot. */
    private void start() {
        ItemStack fuel = processInventory.getStackInSlot(0);
        if (burning || fuel.isEmpty() || chamberOf(gearInventory.getStackInSlot(0)) == null) {
            return;
        }
        Long salvage = salvageEnergy(fuel);
        RecoveryFilterMaterial filter = filterOf(gearInventory.getStackInSlot(1));
        double generation = effectiveStats().effectiveEnergyGenerationMultiplier()
                * (1.0D + (filter == null ? 0 : filter.stage()) * FILTER_RECOVERY_PER_STAGE);
        if (salvage != null) {
            runEnergy = Math.round(salvage * generation);
            runBurn = PotentialReactorVisualState.BURN_SALVAGE;
            runResidue = ItemStack.EMPTY;
        } else if (RecyclingData.hasRecyclableRpgValue(fuel) && processInventory.getStackInSlot(1).isEmpty()) {
            MachineTraits traits = fuel.get(ModDataComponents.MACHINE_TRAITS.get());
            runEnergy = Math.round(GEAR_ENERGY_PER_RARITY * (traits.rarity().ordinal() + 1)
                    * repeatPayoutPercent() / 100.0D * generation);
            runBurn = traits.rarity().ordinal();
            runResidue = RecyclingData.strip(fuel);
            remember(gearId(fuel));
        } else {
            return;
        }
        processInventory.extractItem(0, 1, false);
        burning = true;
        delivered = 0L;
        setChanged();
    }

    private void remember(String id) {
        List<String> history = new ArrayList<>(burnHistory);
        history.add(id);
        while (history.size() > HISTORY_SIZE) {
            history.removeFirst();
        }
        burnHistory = List.copyOf(history);
    }

    /** Delivers this tick's share; a full buffer banks the core and holds the burn. */
    private void burn() {
        lastRate = 0;
        if (!burning) {
            return;
        }
        ReactorChamberMaterial chamber = chamberOf(gearInventory.getStackInSlot(0));
        if (chamber == null) {
            return;
        }
        int rate = (int) Math.round(BASE_RATE * chamber.burnRate() * stability());
        int step = (int) Math.min(Math.min(rate, energy.space()), runEnergy - delivered);
        if (step <= 0 && delivered < runEnergy) {
            return;
        }
        energy.fill(step);
        delivered += step;
        lastRate = step;
        if (delivered >= runEnergy) {
            burning = false;
            if (!runResidue.isEmpty()) {
                processInventory.insertItem(1, runResidue, false);
                runResidue = ItemStack.EMPTY;
            }
        }
        setChanged();
    }

    // ---- the tests' and renderer's view ----

    /** How often the gear in the input was burnt before, as the history remembers it. */
    public int inputGearRepeats() {
        ItemStack input = processInventory.getStackInSlot(0);
        return input.isEmpty() ? 0 : Collections.frequency(burnHistory, gearId(input));
    }

    /** The share the input would pay: -1 for no input, 100 for a first burn, 75 after one. */
    public int repeatPayoutPercent() {
        if (processInventory.getStackInSlot(0).isEmpty()) {
            return -1;
        }
        return (int) Math.round(100.0D * Math.pow(REPEAT_PAYOUT, inputGearRepeats()));
    }

    /** The gear ids burnt lately, oldest first. */
    public List<String> recentGearIds() {
        return burnHistory;
    }

    public ItemStackHandler getProcessInventory() {
        return processInventory;
    }

    @Override
    protected ItemStackHandler getMachineInventory() {
        return processInventory;
    }

    /** Every face: fuel in, residue out. */
    @Override
    public IItemHandler getItemHandler(Direction side) {
        return automation;
    }

    // ---- visual state ----

    public PotentialReactorVisualState visualState() {
        return visualState;
    }

    public PotentialReactorVisualState.Animation animation() {
        return animation;
    }

    /** What the reactor shows now, built on the server. */
    public PotentialReactorVisualState currentVisualState() {
        ReactorChamberMaterial chamber = chamberOf(gearInventory.getStackInSlot(0));
        RecoveryFilterMaterial filter = filterOf(gearInventory.getStackInSlot(1));
        ContainmentLiningMaterial lining = liningOf(gearInventory.getStackInSlot(2));
        int core = !burning ? PotentialReactorVisualState.CORE_OFF
                : energy.isFull() ? PotentialReactorVisualState.CORE_HELD : PotentialReactorVisualState.CORE_REACTING;
        return new PotentialReactorVisualState(
                chamber == null ? "" : chamber.getSerializedName(),
                filter == null ? "" : filter.getSerializedName(),
                lining == null ? "" : lining.getSerializedName(),
                core,
                burning ? runBurn : PotentialReactorVisualState.BURN_SALVAGE,
                PotentialReactorVisualState.intensity(lastRate),
                stability(),
                energy.getEnergyStored() / (float) BUFFER,
                processInventory.getStackInSlot(1).isEmpty() ? 0.0F : 1.0F);
    }

    // ---- info, components, saving ----

    @Override
    public MachineInfoSnapshot machineInfo() {
        return MachineInfoSnapshot.builder("potential_reactor")
                .state(MachineInfoSnapshot.workState(chamberOf(gearInventory.getStackInSlot(0)) != null, burning, !burning),
                        MachineInfoSnapshot.BlockedReason.NONE)
                .progress((int) Math.min(Integer.MAX_VALUE, delivered), (int) Math.min(Integer.MAX_VALUE, Math.max(1L, runEnergy)))
                .energy(energy.getEnergyStored(), BUFFER, lastRate)
                .output(energy.outputSummary())
                .refinement(machineTraits())
                .build();
    }

    /** The burn history travels on the dropped reactor. */
    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        if (!burnHistory.isEmpty()) {
            components.set(ModDataComponents.REACTOR_BURN_HISTORY.get(), burnHistory);
        }
    }

    @Override
    protected void applyImplicitComponents(DataComponentInput components) {
        super.applyImplicitComponents(components);
        burnHistory = List.copyOf(components.getOrDefault(ModDataComponents.REACTOR_BURN_HISTORY.get(), List.of()));
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        super.removeComponentsFromTag(tag);
        tag.remove("BurnHistory");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new PotentialReactorMenu(containerId, playerInventory, this, menuData);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("ProcessInventory", processInventory.serializeNBT(registries));
        tag.put("GearInventory", gearInventory.serializeNBT(registries));
        energy.save(tag);
        ListTag history = new ListTag();
        burnHistory.forEach(id -> history.add(StringTag.valueOf(id)));
        tag.put("BurnHistory", history);
        tag.putBoolean("Burning", burning);
        tag.putLong("RunEnergy", runEnergy);
        tag.putLong("Delivered", delivered);
        tag.putInt("RunBurn", runBurn);
        if (!runResidue.isEmpty()) {
            tag.put("RunResidue", runResidue.save(registries));
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        processInventory.deserializeNBT(registries, tag.getCompound("ProcessInventory"));
        gearInventory.deserializeNBT(registries, tag.getCompound("GearInventory"));
        energy.load(tag);
        List<String> history = new ArrayList<>();
        tag.getList("BurnHistory", Tag.TAG_STRING).forEach(entry -> history.add(entry.getAsString()));
        burnHistory = List.copyOf(history.subList(Math.max(0, history.size() - HISTORY_SIZE), history.size()));
        burning = tag.getBoolean("Burning");
        runEnergy = Math.max(0L, tag.getLong("RunEnergy"));
        delivered = Math.clamp(tag.getLong("Delivered"), 0L, runEnergy);
        runBurn = tag.getInt("RunBurn");
        runResidue = ItemStack.parseOptional(registries, tag.getCompound("RunResidue"));
    }
}
