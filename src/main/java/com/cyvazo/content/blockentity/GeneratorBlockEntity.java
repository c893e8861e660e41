package com.cyvazo.content.blockentity;

import com.cyvazo.rpg.MachineNameGenerator;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.MachineType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * What every FE generator shares: the give-only buffer it fills and pushes to its neighbours, its
 * gear slots (one part each, feeding its stats), what it drops when broken, its menu's name, its
 * stats, which unless a generator adds its own are its traits on a generation of 1, and a client
 * menu built from the position alone.
 */
public abstract class GeneratorBlockEntity extends BaseMachineBlockEntity implements MenuProvider, MachineInfoProvider {
    /** The FE made and not yet given. */
    protected final OutputEnergyBuffer energy;
    /** The gear slots, kept as their parts come (unidentified parts stay so). */
    protected final ItemStackHandler gearInventory;
    private final String machineId;

    /**
     * @param machineId the generator's id, which its menu title is named by
     * @param buffer    how much FE the buffer holds
     * @param gearSlots how many gear slots the generator has
     * @param gearRule  which parts each gear slot takes
     */
    protected GeneratorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, MachineType machineType,
                                   String machineId, int buffer, int gearSlots, GearSlotHandler.SlotRule gearRule) {
        super(type, pos, state, machineType, 0, 0, 1);
        this.machineId = machineId;
        this.energy = new OutputEnergyBuffer(this, buffer);
        this.gearInventory = new GearSlotHandler(gearSlots, gearRule, this::gearChanged);
        trackStatSlots(gearInventory);
    }

    /** A gear slot changed; a generator whose parts open or close a capability also tells the level. */
    protected void gearChanged(int slot) {
        setChanged();
    }

    public ItemStackHandler getGearInventory() {
        return gearInventory;
    }

    /** Drops the machine inventory, the gear and the refinement inventory; what the tanks and buffer held is lost. */
    @Override
    public void dropInventory(Level level) {
        dropStacks(level, getMachineInventory(), gearInventory);
        dropRefinementInventory(level);
    }

    /** Every face gives FE and takes none. */
    public IEnergyStorage getEnergyStorage(Direction side) {
        return energy;
    }

    @Override
    protected MachineStatAccumulator buildStats() {
        MachineStatAccumulator stats = new MachineStatAccumulator().base(MachineStat.ENERGY_GENERATION, 1.0D);
        stats.apply(effectiveTraits());
        return stats;
    }

    @Override
    public Component getDisplayName() {
        return MachineNameGenerator.generatedName(machineTraits(), Component.translatable("container.cyvazo." + machineId));
    }

    /** The client menu is built from the position alone. */
    @Override
    public void writeClientSideData(AbstractContainerMenu menu, RegistryFriendlyByteBuf buffer) {
        buffer.writeBlockPos(worldPosition);
    }
}
