package com.cyvazo.content.item;

import com.cyvazo.content.energy.BatteryCellMaterial;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.MachineTraits;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.energy.IEnergyStorage;

/**
 * A battery cell: a machine's energy store. The energy lives on the stack itself; capacity and
 * transfer rates come from the material, raised or lowered by the cell's traits.
 */
public class BatteryCellItem extends Item {
    private final BatteryCellMaterial material;

    public BatteryCellItem(BatteryCellMaterial material, Item.Properties properties) {
        super(properties);
        this.material = material;
    }

    public BatteryCellMaterial material() {
        return material;
    }

    /**
     * A cell's effective capacity and per-tick output and input. NONE stands for "no cell" and is
     * compared by identity.
     */
    public record CellStats(int capacity, int maxOutput, int maxInput) {
        public static final CellStats NONE = new CellStats(0, 0, 0);
    }

    public static boolean isBatteryCell(ItemStack stack) {
        return !stack.isEmpty() && stack.getItem() instanceof BatteryCellItem;
    }

    /** The cell's stats after its traits: ENERGY_CAPACITY scales capacity, ENERGY_TRANSFER both rates. */
    public static CellStats stats(ItemStack stack) {
        if (stack.isEmpty() || !(stack.getItem() instanceof BatteryCellItem cell)) {
            return CellStats.NONE;
        }
        BatteryCellMaterial material = cell.material;
        MachineTraits traits = CraftedTraitOutputs.traits(stack);
        return new CellStats(
                scaled(MachineStat.ENERGY_CAPACITY, material.capacity(), traits),
                scaled(MachineStat.ENERGY_TRANSFER, material.outputRate(), traits),
                scaled(MachineStat.ENERGY_TRANSFER, material.inputRate(), traits));
    }

    public static int energyCapacity(ItemStack stack) {
        return stats(stack).capacity();
    }

    public static int maxOutput(ItemStack stack) {
        return stats(stack).maxOutput();
    }

    public static int energyStored(ItemStack stack) {
        return energyStored(stack, energyCapacity(stack));
    }

    /** The stored energy, never above {@code capacity}. */
    public static int energyStored(ItemStack stack, int capacity) {
        int energy = stack.getOrDefault(ModDataComponents.ENERGY.get(), 0);
        return Math.clamp(energy, 0, Math.max(0, capacity));
    }

    /**
     * Stores {@code energy}, held within 0..capacity. An empty cell carries no energy component, so
     * it stacks and compares like a fresh one.
     */
    public static void setEnergy(ItemStack stack, int energy, int capacity) {
        int stored = Math.clamp(energy, 0, Math.max(0, capacity));
        if (stored == 0) {
            stack.remove(ModDataComponents.ENERGY.get());
        } else {
            stack.set(ModDataComponents.ENERGY.get(), stored);
        }
    }

    /** Drops energy above a capacity that may have shrunk, e.g. after a refinement. */
    public static void clampEnergy(ItemStack stack, int capacity) {
        setEnergy(stack, energyStored(stack, capacity), capacity);
    }

    /** Charges the cell by up to its input rate and free room; returns what it took. */
    public static int receiveEnergy(ItemStack stack, CellStats stats, int amount, boolean simulate) {
        int stored = energyStored(stack, stats.capacity());
        int accepted = Math.max(0, Math.min(amount, Math.min(stats.maxInput(), stats.capacity() - stored)));
        if (!simulate && accepted > 0) {
            setEnergy(stack, stored + accepted, stats.capacity());
        }
        return accepted;
    }

    /** Drains the cell by up to its output rate and charge; returns what it gave. */
    public static int extractEnergy(ItemStack stack, CellStats stats, int amount, boolean simulate) {
        int stored = energyStored(stack, stats.capacity());
        int extracted = Math.max(0, Math.min(amount, Math.min(stats.maxOutput(), stored)));
        if (!simulate && extracted > 0) {
            setEnergy(stack, stored - extracted, stats.capacity());
        }
        return extracted;
    }

    /** The cell as an energy storage, the item capability; it reads the stack on every call. */
    public static IEnergyStorage energyStorage(ItemStack stack) {
        return new IEnergyStorage() {
            @Override
            public int receiveEnergy(int toReceive, boolean simulate) {
                return BatteryCellItem.receiveEnergy(stack, stats(stack), toReceive, simulate);
            }

            @Override
            public int extractEnergy(int toExtract, boolean simulate) {
                return BatteryCellItem.extractEnergy(stack, stats(stack), toExtract, simulate);
            }

            @Override
            public int getEnergyStored() {
                return energyStored(stack);
            }

            @Override
            public int getMaxEnergyStored() {
                return energyCapacity(stack);
            }

            @Override
            public boolean canExtract() {
                return maxOutput(stack) > 0;
            }

            @Override
            public boolean canReceive() {
                return stats(stack).maxInput() > 0;
            }
        };
    }

    private static int scaled(MachineStat stat, int base, MachineTraits traits) {
        MachineStatAccumulator stats = new MachineStatAccumulator().base(stat, base);
        stats.apply(traits);
        return Math.max(0, (int) Math.round(stats.value(stat)));
    }

    @Override
    public void onCraftedPostProcess(ItemStack stack, Level level) {
        super.onCraftedPostProcess(stack, level);
        CraftedTraitOutputs.handleCrafted(stack, level.random);
    }

    @Override
    public Component getName(ItemStack stack) {
        return MachineTraitTooltip.name(stack, super.getName(stack));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents,
            TooltipFlag tooltipFlag) {
        MachineTraitTooltip.appendTraits(stack, tooltipComponents, () -> {
            CellStats stats = stats(stack);
            tooltipComponents.add(Component.translatable("cyvazo.tooltip.battery_cell.energy",
                    energyStored(stack, stats.capacity()), stats.capacity()).withStyle(ChatFormatting.GRAY));
            tooltipComponents.add(Component.translatable("cyvazo.tooltip.battery_cell.rates",
                    stats.maxOutput(), stats.maxInput()).withStyle(ChatFormatting.GRAY));
        });
    }
}
