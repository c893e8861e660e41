package com.cyvazo.content.blockentity;

import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.energy.CollapseNozzleMaterial;
import com.cyvazo.content.energy.VacuumCollapsePartMaterial;
import com.cyvazo.content.menu.VacuumCollapseGeneratorMenu;
import com.cyvazo.content.registry.ModBlockEntities;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.rpg.MachineType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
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
 * The Vacuum Collapse Generator: it collapses one Void Catalyst at a time in its void chamber,
 * and the collapse gives FE along {@link VacuumCollapseDynamics}' curve: slow at first, climbing
 * to its peak at the end, and exactly the promised FE in all. The depth setting trades FE per
 * catalyst against cycle length. A collapse needs a chamber and a fitting nozzle; a nozzle below
 * the chamber's stage, or no stabilizer, makes it unstable. Each collapse leaves Collapse Residue.
 *
 * <p>Process: 0 catalyst, 1 residue. Gear: 0 void chamber, 1 collapse nozzle, 2 dimensional
 * stabilizer.
 */
public class VacuumCollapseGeneratorBlockEntity extends GeneratorBlockEntity {
    /** FE from one catalyst at the rated depth. */
    static final long RATED_ENERGY = 500_000L;
    /** Ticks one collapse takes at the rated depth. */
    static final int RATED_TICKS = 1_000;
    /** The FE buffer: well above the peak rate, so draining consumers never hold a collapse. */
    static final int BUFFER = 100_000;
    /** Extra instability per stage the nozzle lags the chamber. */
    private static final double UNDER_STAGE_INSTABILITY = 0.5D;
    /** Without a stabilizer a collapse is twice as unstable. */
    private static final double UNSTABILIZED = 2.0D;

    public static final int DATA_ENERGY = 0;
    public static final int DATA_DEPTH = 1;
    public static final int DATA_PROGRESS = 2;
    public static final int DATA_PROGRESS_MAX = 3;
    public static final int DATA_COUNT = 4;

    private final ItemStackHandler processInventory;
    private final IItemHandler automation;

    private int depth = VacuumCollapseDynamics.RATED_DEPTH;
    /** The running collapse: its depth, FE and length are fixed when it starts. */
    private boolean collapsing;
    private int runDepth;
    private long runEnergy;
    private int runTicks;
    private int ticks;
    private long delivered;
    private VacuumCollapseVisualState visualState = VacuumCollapseVisualState.IDLE;
    private final VacuumCollapseVisualState.Animation animation = new VacuumCollapseVisualState.Animation();

    private final ContainerData menuData = new MenuDataView(DATA_COUNT, index -> switch (index) {
        case DATA_ENERGY -> energy.getEnergyStored();
        case DATA_DEPTH -> depth;
        case DATA_PROGRESS -> collapsing ? ticks : 0;
        case DATA_PROGRESS_MAX -> progressMax();
        default -> 0;
    });

    public VacuumCollapseGeneratorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.VACUUM_COLLAPSE_GENERATOR.get(), pos, state, MachineType.VACUUM_COLLAPSE_GENERATOR,
                "vacuum_collapse_generator", BUFFER, 3,
                (slot, stack) -> switch (slot) {
                    case 0 -> chamberOf(stack) != null;
                    case 1 -> nozzleOf(stack) != null;
                    default -> stabilizerOf(stack) != null;
                });
        this.processInventory = new ItemStackHandler(2) {
            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return slot == 0 ? stack.is(ModItems.VOID_CATALYST.get()) : stack.is(residue().getItem());
            }

            @Override
            protected void onContentsChanged(int slot) {
                setChanged();
            }
        };
        this.automation = MachineSlotView.of(processInventory, slot -> slot == 0, slot -> slot == 1);
        showsVisualState(registries -> currentVisualState().save(), () -> currentVisualState().key(),
                (tag, registries) -> visualState = VacuumCollapseVisualState.load(tag));
    }

    private static VacuumCollapsePartMaterial chamberOf(ItemStack stack) {
        return GearMaterials.of(stack, VacuumCollapsePartMaterial.values(), ModItems::voidChamber);
    }

    private static VacuumCollapsePartMaterial stabilizerOf(ItemStack stack) {
        return GearMaterials.of(stack, VacuumCollapsePartMaterial.values(), ModItems::dimensionalStabilizer);
    }

    private static CollapseNozzleMaterial nozzleOf(ItemStack stack) {
        return GearMaterials.of(stack, CollapseNozzleMaterial.values(), ModItems::collapseNozzle);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, VacuumCollapseGeneratorBlockEntity generator) {
        generator.tickWorkOrders(level);
        generator.start();
        generator.collapse();
        generator.energy.export(level, pos, Direction.values());
        BaseMachineBlock.setActive(level, pos, state, generator.collapsing);
        generator.syncVisualStateToClients(level);
    }

    /** Whether the gear can hold a collapse: a chamber and a nozzle that fits it. */
    private boolean gearReady() {
        CollapseNozzleMaterial nozzle = nozzleOf(gearInventory.getStackInSlot(1));
        return chamberOf(gearInventory.getStackInSlot(0)) != null && nozzle != null && nozzle.vacuumCollapseCompatible();
    }

    /** An idle generator takes the next catalyst once its gear is ready and residue has room. */
    private void start() {
        if (collapsing || !processInventory.getStackInSlot(0).is(ModItems.VOID_CATALYST.get()) || !gearReady()
                || !processInventory.insertItem(1, residue(), true).isEmpty()) {
            return;
        }
        processInventory.extractItem(0, 1, false);
        runDepth = depth;
        runEnergy = collapseEnergy();
        runTicks = progressMax();
        collapsing = true;
        ticks = 0;
        delivered = 0L;
        setChanged();
    }

    private static ItemStack residue() {
        return new ItemStack(ModItems.materialItem("collapse_residue").get());
    }

    /**
     * One tick of the collapse gives what the cumulative curve owes by now, so the whole run gives
     * exactly the promised FE. A buffer without room holds the collapse.
     */
    private void collapse() {
        if (!collapsing) {
            return;
        }
        long owed = Math.round(runEnergy * VacuumCollapseDynamics.cumulative(runDepth, (ticks + 1) / (double) runTicks));
        long step = owed - delivered;
        if (step > energy.space()) {
            return;
        }
        energy.fill((int) step);
        delivered = owed;
        ticks++;
        if (ticks >= runTicks) {
            collapsing = false;
            ticks = 0;
            processInventory.insertItem(1, residue(), false);
        }
        setChanged();
    }

    // ---- the tests' and renderer's view ----

    /** FE one catalyst gives at the current depth and generation. */
    public long collapseEnergy() {
        return Math.round(RATED_ENERGY * VacuumCollapseDynamics.energy(depth)
                * effectiveStats().effectiveEnergyGenerationMultiplier());
    }

    /** Ticks of the running collapse, or of one at the current depth. */
    private int progressMax() {
        return collapsing ? runTicks
                : Math.max(1, (int) Math.round(RATED_TICKS * VacuumCollapseDynamics.duration(depth)));
    }

    public void setDepth(int percent) {
        depth = VacuumCollapseDynamics.clampDepth(percent);
        setChanged();
    }

    public int depth() {
        return depth;
    }

    /** How unstable a collapse at this depth is with the fitted gear; 1 is the rated collapse. */
    public double instability() {
        double instability = VacuumCollapseDynamics.instability(collapsing ? runDepth : depth);
        VacuumCollapsePartMaterial chamber = chamberOf(gearInventory.getStackInSlot(0));
        CollapseNozzleMaterial nozzle = nozzleOf(gearInventory.getStackInSlot(1));
        if (chamber != null && nozzle != null) {
            instability *= 1.0D + UNDER_STAGE_INSTABILITY * Math.max(0, chamber.stage() - nozzle.stage());
        }
        if (stabilizerOf(gearInventory.getStackInSlot(2)) == null) {
            instability *= UNSTABILIZED;
        }
        return instability;
    }

    public ItemStackHandler getProcessInventory() {
        return processInventory;
    }

    @Override
    protected ItemStackHandler getMachineInventory() {
        return processInventory;
    }

    /** Every face: catalysts in, residue out. */
    @Override
    public IItemHandler getItemHandler(Direction side) {
        return automation;
    }

    // ---- visual state ----

    public VacuumCollapseVisualState visualState() {
        return visualState;
    }

    public VacuumCollapseVisualState.Animation animation() {
        return animation;
    }

    /** What the generator shows now, built on the server. */
    public VacuumCollapseVisualState currentVisualState() {
        VacuumCollapsePartMaterial chamber = chamberOf(gearInventory.getStackInSlot(0));
        CollapseNozzleMaterial nozzle = nozzleOf(gearInventory.getStackInSlot(1));
        VacuumCollapsePartMaterial stabilizer = stabilizerOf(gearInventory.getStackInSlot(2));
        return new VacuumCollapseVisualState(
                chamber == null ? "" : chamber.getSerializedName(),
                nozzle == null ? "" : nozzle.getSerializedName(),
                stabilizer == null ? "" : stabilizer.getSerializedName(),
                collapsing,
                collapsing ? ticks / (float) runTicks : 0.0F,
                (float) instability());
    }

    // ---- info, menu, saving ----

    @Override
    public MachineInfoSnapshot machineInfo() {
        long rate = collapsing ? Math.round(runEnergy / (double) runTicks
                * VacuumCollapseDynamics.rate(runDepth, ticks / (double) runTicks)) : 0L;
        return MachineInfoSnapshot.builder("vacuum_collapse_generator")
                .state(MachineInfoSnapshot.workState(gearReady(), collapsing, !collapsing),
                        MachineInfoSnapshot.BlockedReason.NONE)
                .progress(collapsing ? ticks : 0, progressMax())
                .energy(energy.getEnergyStored(), BUFFER, rate)
                .output(energy.outputSummary())
                .refinement(machineTraits())
                .build();
    }

    public ContainerData getMenuData() {
        return menuData;
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new VacuumCollapseGeneratorMenu(containerId, playerInventory, this, menuData);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Process", processInventory.serializeNBT(registries));
        tag.put("Gear", gearInventory.serializeNBT(registries));
        energy.save(tag);
        tag.putInt("Depth", depth);
        tag.putBoolean("Collapsing", collapsing);
        tag.putInt("RunDepth", runDepth);
        tag.putLong("RunEnergy", runEnergy);
        tag.putInt("RunTicks", runTicks);
        tag.putInt("Ticks", ticks);
        tag.putLong("Delivered", delivered);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        processInventory.deserializeNBT(registries, tag.getCompound("Process"));
        gearInventory.deserializeNBT(registries, tag.getCompound("Gear"));
        energy.load(tag);
        depth = tag.contains("Depth") ? VacuumCollapseDynamics.clampDepth(tag.getInt("Depth"))
                : VacuumCollapseDynamics.RATED_DEPTH;
        runTicks = Math.max(1, tag.getInt("RunTicks"));
        collapsing = tag.getBoolean("Collapsing");
        runDepth = VacuumCollapseDynamics.clampDepth(tag.getInt("RunDepth"));
        runEnergy = tag.getLong("RunEnergy");
        ticks = tag.getInt("Ticks");
        delivered = tag.getLong("Delivered");
    }
}
