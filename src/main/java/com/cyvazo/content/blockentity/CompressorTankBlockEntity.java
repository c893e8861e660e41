/*
 * Keeps fluid in a loose tank and, on materials that support compression, in a separate compressed
 * store that is filled from it. On each server tick `serverTick` runs `compress`. That step takes
 * FE from the battery cell in gear slot 0 and moves loose fluid into the store at a rate set by
 * the number of servos in the other slots. It then flags the block active when fluid moved and
 * syncs the visual state. The menu, the purge targets and the renderer state all read the same two
 * stores live. Both stores are saved to NBT and also copied to the item's `TANK_CONTENTS`
 * component, and `removeComponentsFromTag` keeps them from reaching the item twice.
 */
package com.cyvazo.content.blockentity;

import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.block.CompressorTankBlock;
import com.cyvazo.content.block.UniversalConnectorBlock;
import com.cyvazo.content.gear.IdentifyingItemHandler;
import com.cyvazo.content.item.BatteryCellItem;
import com.cyvazo.content.item.TankContents;
import com.cyvazo.content.machine.CompressorTankMaterial;
import com.cyvazo.content.machine.ServoMaterial;
import com.cyvazo.content.menu.CompressorTankMenu;
import com.cyvazo.content.purge.FluidPurgeRole;
import com.cyvazo.content.purge.FluidPurgeTarget;
import com.cyvazo.content.purge.PurgeableFluidStorage;
import com.cyvazo.content.registry.ModBlockEntities;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.rpg.MachineNameGenerator;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.MachineType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * A fluid tank. Its loose tank takes and gives fluid on every face; a Compressor Tank (any
 * material with a compressed store) also presses loose fluid into that store while servos turn on
 * its cell's FE. Both tanks travel on the dropped item as {@link TankContents}; the gear drops
 * apart.
 *
 * <p>Gear: 0 battery cell, 1-4 servos.
 */
public class CompressorTankBlockEntity extends BaseMachineBlockEntity implements MenuProvider, PurgeableFluidStorage {
    public static final int SLOT_CELL = 0;
    /** Menu data: loose mB and capacity, compressed mB and capacity (0 without a store), fluid id + 1. */
    public static final int DATA_LOOSE = 0;
    public static final int DATA_LOOSE_CAPACITY = 1;
    public static final int DATA_COMPRESSED = 2;
    public static final int DATA_COMPRESSED_CAPACITY = 3;
    /** The shown fluid's registry id plus one; 0 while the tank is empty. */
    public static final int DATA_FLUID = 4;
    /**
     * One more than the highest index that `menuValue` answers, so the menu sees exactly the five
     * values listed above.
     */
    public static final int DATA_COUNT = 5;
    /** Purge target indices: the loose tank, and the compressed store on a Compressor Tank. */
    public static final int PURGE_LOOSE_TANK = 0;
    /**
     * Only listed as a purge target when the material supports compression.
     */
    public static final int PURGE_COMPRESSED_STORE = 1;
    public static final int SERVO_SLOTS = CompressorTankVisualState.SERVO_SLOTS;
    /**
     * Slot 0 holds the cell and slots 1 through `SERVO_SLOTS` hold servos.
     */
    public static final int GEAR_SLOTS = 1 + SERVO_SLOTS;
    /** mB each servo presses per tick. */
    private static final int MB_PER_SERVO = 50;
    /** mB pressed per FE. */
    private static final int MB_PER_FE = 5;

    /**
     * Every slot holds at most one item, and on a material without compression no slot accepts
     * anything, so a plain fluid tank carries no gear.
     */
    private final ItemStackHandler gearInventory = new IdentifyingItemHandler(GEAR_SLOTS, this::getLevel) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            if (!material().supportsCompression()) {
                return false;
            }
            // Slot 0 accepts only battery cells, and any other slot accepts a stack that resolves
            // to a servo material.
            return slot == SLOT_CELL ? BatteryCellItem.isBatteryCell(stack) : servo(stack) != null;
        }

        @Override
        public int getSlotLimit(int slot) {
            return 1;
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // An invalid stack is returned whole and unchanged, so nothing is inserted.
            return isItemValid(slot, stack) ? super.insertItem(slot, stack, simulate) : stack;
        }

        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }
    };
    private final FluidTank looseTank;
    /**
     * A bare stack rather than a tank: its limit comes from `compressedCapacity`, and it is
     * replaced through `copyWithAmount` instead of being mutated, so each change must call
     * `setChanged` itself.
     */
    private FluidStack compressedFluid = FluidStack.EMPTY;
    /**
     * The cell is read from slot 0 each time it is asked for, so a swapped cell takes effect on
     * the next tick.
     */
    private final InstalledBatteryCell batteryCell = new InstalledBatteryCell(() -> gearInventory.getStackInSlot(SLOT_CELL));
    /**
     * The state last loaded from a sync tag, which the renderer reads; `currentVisualState` builds
     * a fresh one from the live tank instead.
     */
    private CompressorTankVisualState visualState = CompressorTankVisualState.EMPTY;
    private final CompressorTankVisualState.Animation animation = new CompressorTankVisualState.Animation();
    /**
     * Each index is answered by `menuValue` when read, so the menu always sees current amounts.
     */
    private final ContainerData menuData = new MenuDataView(DATA_COUNT, this::menuValue);

    public CompressorTankBlockEntity(BlockPos pos, BlockState state) {
        // The machine type follows the material in the initial block state: compressing materials
        // are `COMPRESSOR_TANK` and all others are `FLUID_TANK`.
        super(ModBlockEntities.COMPRESSOR_TANK.get(), pos, state, materialOf(state).supportsCompression()
                ? MachineType.COMPRESSOR_TANK : MachineType.FLUID_TANK, 0, 0, 1);
        // Capacity is in mB: a material with 4 loose buckets gives 4000 mB.
        this.looseTank = new FluidTank(materialOf(state).looseBuckets() * 1000) {
            @Override
            protected void onContentsChanged() {
                setChanged();
            }
        };
        // Both the saved tag and the key are rebuilt from the live tank, while loading only
        // replaces `visualState`.
        showsVisualState(registries -> currentVisualState().save(), () -> currentVisualState().key(),
                (tag, registries) -> visualState = CompressorTankVisualState.load(tag));
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, CompressorTankBlockEntity tank) {
        // Compressing runs first, so the active flag reflects whether fluid moved during this tick
        // before the state is synced.
        boolean pressing = tank.compress();
        BaseMachineBlock.setActive(level, pos, level.getBlockState(pos), pressing);
        tank.syncVisualStateToClients(level);
    }

    private static CompressorTankMaterial materialOf(BlockState state) {
        // Any block that is not a `CompressorTankBlock` falls back to `IRON`.
        return state.getBlock() instanceof CompressorTankBlock block ? block.material() : CompressorTankMaterial.IRON;
    }

    public CompressorTankMaterial material() {
        return materialOf(getBlockState());
    }

    public ItemStackHandler getGearInventory() {
        return gearInventory;
    }

    public FluidTank getLooseTank() {
        return looseTank;
    }

    public FluidStack getCompressedFluid() {
        return compressedFluid;
    }

    /** Pipes fill and drain the loose tank. */
    public IFluidHandler getFluidHandler(Direction side) {
        return looseTank;
    }

    @Override
    protected ItemStackHandler getMachineInventory() {
        return gearInventory;
    }

    @Override
    protected MachineStatAccumulator buildStats() {
        MachineStatAccumulator stats = new MachineStatAccumulator();
        stats.apply(effectiveTraits());
        return stats;
    }

    private int compressedCapacity() {
        CompressorTankMaterial material = material();
        // The physical buckets are multiplied by the ratio: 2 buckets at ratio 4 give 2 × 1000 × 4
        // = 8000 mB.
        return material.compressedPhysicalBuckets() * 1000 * material.compressionRatio();
    }

    private int servoCount() {
        int count = 0;
        // Only the count matters for the pressing rate; which servo material sits in a slot does
        // not change it.
        for (int slot = 1; slot <= SERVO_SLOTS; slot++) {
            if (servo(gearInventory.getStackInSlot(slot)) != null) {
                count++;
            }
        }
        return count;
    }

    /** Presses what the servos and the cell's FE allow; true when anything moved. */
    private boolean compress() {
        IEnergyStorage cell = batteryCell.storage();
        FluidStack loose = looseTank.getFluid();
        // Nothing moves without compression, without a cell, with an empty loose tank, or when the
        // store already holds a fluid that differs in type or components.
        if (!material().supportsCompression() || cell == null || loose.isEmpty()
                || !compressedFluid.isEmpty() && !FluidStack.isSameFluidSameComponents(compressedFluid, loose)) {
            return false;
        }
        // The move is capped by servo speed, by the loose amount and by the free room. With 3
        // servos, 120 mB loose and 1000 mB free, that is min(150, 120, 1000) = 120.
        int move = Math.min(servoCount() * MB_PER_SERVO,
                Math.min(loose.getAmount(), compressedCapacity() - compressedFluid.getAmount()));
        // The FE decides how much of that is paid for.
        move = Math.min(move, cell.extractEnergy(Math.ceilDiv(move, MB_PER_FE), true) * MB_PER_FE);
        // This is zero or less with no servos, a full store or a cell that yields no energy.
        if (move <= 0) {
            return false;
        }
        // The real extraction uses the same rounded-up cost, recomputed for the possibly reduced
        // move.
        cell.extractEnergy(Math.ceilDiv(move, MB_PER_FE), false);
        FluidStack pressed = looseTank.drain(move, IFluidHandler.FluidAction.EXECUTE);
        // An empty store takes the drained stack itself, fluid and components included; otherwise
        // only the amount grows.
        compressedFluid = compressedFluid.isEmpty() ? pressed
                : compressedFluid.copyWithAmount(compressedFluid.getAmount() + pressed.getAmount());
        // Needed because the compressed store has no change callback of its own.
        setChanged();
        return true;
    }

    private static ServoMaterial servo(ItemStack stack) {
        return GearMaterials.of(stack, ServoMaterial.values(), ModItems::servo);
    }

    /** The loose tank, and on a Compressor Tank the compressed store, which a purge empties. */
    @Override
    public List<FluidPurgeTarget> fluidPurgeTargets() {
        // The loose tank is an input target drained through the tank itself; its capacity is read
        // live.
        FluidPurgeTarget loose = FluidPurgeTarget.of(PURGE_LOOSE_TANK, Component.translatable("cyvazo.purge.target.loose_tank"),
                FluidPurgeRole.INPUT, looseTank::getFluid, looseTank::drain, () -> { }, this::setChanged)
                .withCapacity(looseTank::getCapacity);
        // A plain tank offers one target, so `PURGE_COMPRESSED_STORE` never appears on it.
        if (!material().supportsCompression()) {
            return List.of(loose);
        }
        return List.of(loose, FluidPurgeTarget.of(PURGE_COMPRESSED_STORE,
                Component.translatable("cyvazo.purge.target.compressed_store"), FluidPurgeRole.OUTPUT,
                () -> compressedFluid, this::drainCompressed, () -> { }, this::setChanged)
                .withCapacity(this::compressedCapacity));
    }

    private FluidStack drainCompressed(int amount, IFluidHandler.FluidAction action) {
        // The request is clamped to what is stored: asking for 500 mB of 300 mB returns 300 mB,
        // and a simulated call leaves the store untouched.
        FluidStack drained = compressedFluid.copyWithAmount(Math.min(amount, compressedFluid.getAmount()));
        if (action.execute() && !drained.isEmpty()) {
            compressedFluid = compressedFluid.copyWithAmount(compressedFluid.getAmount() - drained.getAmount());
        }
        return drained;
    }

    @Override
    public Component getDisplayName() {
        // The name is generated from the machine traits, with the translated container title
        // passed along.
        return MachineNameGenerator.generatedName(machineTraits(), Component.translatable("container.cyvazo.compressor_tank"));
    }

    /** The menu's value at a data index. */
    private int menuValue(int index) {
        // The loose fluid is shown when present; otherwise the compressed fluid is, so the fluid
        // stays visible after the loose tank is pressed empty.
        FluidStack shown = looseTank.isEmpty() ? compressedFluid : looseTank.getFluid();
        return switch (index) {
            case DATA_LOOSE -> looseTank.getFluidAmount();
            case DATA_LOOSE_CAPACITY -> looseTank.getCapacity();
            case DATA_COMPRESSED -> compressedFluid.getAmount();
            // Zero tells the menu that there is no compressed store at all.
            case DATA_COMPRESSED_CAPACITY -> material().supportsCompression() ? compressedCapacity() : 0;
            // Adding one keeps 0 free to mean empty, since registry id 0 is a real fluid.
            case DATA_FLUID -> shown.isEmpty() ? 0 : BuiltInRegistries.FLUID.getId(shown.getFluid()) + 1;
            default -> 0;
        };
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new CompressorTankMenu(containerId, inventory, this, menuData);
    }

    /** The client menu is built from the position. */
    @Override
    public void writeClientSideData(AbstractContainerMenu menu, RegistryFriendlyByteBuf buffer) {
        // Only the position is written; the client menu locates the tank from it.
        buffer.writeBlockPos(worldPosition);
    }

    /** Drops the gear and the refinement slots; the fluid stays with the tank's own item. */
    public void dropGear(Level level) {
        // The fluid is not dropped here; it leaves on the tank's own item through its components.
        dropStacks(level, gearInventory);
        dropRefinementInventory(level);
    }

    // ---- visual state ----

    public CompressorTankVisualState visualState() {
        return visualState;
    }

    public CompressorTankVisualState.Animation animation() {
        return animation;
    }

    /** What the renderer draws, built from the live tank. */
    public CompressorTankVisualState currentVisualState() {
        // Picks the shown fluid the same way as `menuValue`.
        FluidStack shown = looseTank.isEmpty() ? compressedFluid : looseTank.getFluid();
        String fluid = shown.isEmpty() ? "" : BuiltInRegistries.FLUID.getKey(shown.getFluid()).toString();
        // Fill levels are fractions from 0 to 1, and `Math.max` avoids dividing by a zero
        // capacity.
        float loose = (float) looseTank.getFluidAmount() / Math.max(1, looseTank.getCapacity());
        float compressed = material().supportsCompression()
                ? (float) compressedFluid.getAmount() / Math.max(1, compressedCapacity()) : -1.0F;
        List<String> servos = new ArrayList<>(SERVO_SLOTS);
        for (int slot = 1; slot <= SERVO_SLOTS; slot++) {
            ServoMaterial servo = servo(gearInventory.getStackInSlot(slot));
            // Empty slots add an empty string, so the list always has `SERVO_SLOTS` entries that
            // line up with the slots.
            servos.add(servo == null ? "" : servo.getSerializedName());
        }
        ItemStack cell = gearInventory.getStackInSlot(SLOT_CELL);
        String cellName = cell.getItem() instanceof BatteryCellItem cellItem ? cellItem.material().getSerializedName() : "";
        return new CompressorTankVisualState(fluid, loose, compressed, servos, cellName, connectors());
    }

    /** A bit per side where a Universal Connector faces into the tank. */
    private int connectors() {
        // Reports no connectors while no level is set.
        if (level == null) {
            return 0;
        }
        int mask = 0;
        for (Direction side : Direction.values()) {
            if (UniversalConnectorBlock.connectorFaces(level, worldPosition, side)) {
                // The bit index is the side's 3D data value: connectors facing in from down (0)
                // and up (1) give the mask 0b11 = 3.
                mask |= 1 << side.get3DDataValue();
            }
        }
        return mask;
    }

    // ---- saving: the fluid also travels as the item's TANK_CONTENTS ----

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("GearInventory", gearInventory.serializeNBT(registries));
        tag.put("LooseTank", looseTank.writeToNBT(registries, new CompoundTag()));
        // The optional codec also encodes an empty store; if encoding fails, the key is left out
        // and loading keeps the current store.
        FluidStack.OPTIONAL_CODEC.encodeStart(NbtOps.INSTANCE, compressedFluid).result()
                .ifPresent(encoded -> tag.put("CompressedFluid", encoded));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        gearInventory.deserializeNBT(registries, tag.getCompound("GearInventory"));
        // A missing key leaves the current contents as they are, and a stored compressed fluid
        // that cannot be parsed becomes empty.
        if (tag.contains("LooseTank")) {
            looseTank.readFromNBT(registries, tag.getCompound("LooseTank"));
        }
        if (tag.contains("CompressedFluid")) {
            compressedFluid = FluidStack.OPTIONAL_CODEC.parse(NbtOps.INSTANCE, tag.get("CompressedFluid")).result()
                    .orElse(FluidStack.EMPTY);
        }
    }

    /** An empty tank mints no contents, so it drops a plain item. */
    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // Only a tank holding fluid in either store gets the component.
        if (!looseTank.isEmpty() || !compressedFluid.isEmpty()) {
            components.set(ModDataComponents.TANK_CONTENTS.get(), TankContents.of(looseTank.getFluid(), compressedFluid));
        }
    }

    @Override
    protected void applyImplicitComponents(DataComponentInput components) {
        super.applyImplicitComponents(components);
        TankContents contents = components.get(ModDataComponents.TANK_CONTENTS.get());
        if (contents != null) {
            // Copies are taken so the live tank never shares a stack with the item's component.
            looseTank.setFluid(contents.loose().copy());
            compressedFluid = contents.compressed().copy();
        }
    }

    /** The fluid reaches a picked or dropped item through its components only, never twice. */
    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        super.removeComponentsFromTag(tag);
        // Drops the raw NBT copies so the fluid reaches the item only through `TANK_CONTENTS`.
        tag.remove("LooseTank");
        tag.remove("CompressedFluid");
    }
}
