package com.cyvazo.content.gear;

import com.cyvazo.CyvaZo;
import com.cyvazo.content.item.BatteryCellItem;
import com.cyvazo.content.item.GearParts;
import com.cyvazo.content.machine.AlloyFurnaceChassisMaterial;
import com.cyvazo.content.machine.CrusherChassisMaterial;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.rpg.MachinePartType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The gear every machine kind takes, one spec per kind (all tiers of a machine share it). Each
 * slot tests stacks with the same rule its block entity's gear inventory uses. A kind whose item
 * is not registered in this game has no spec, so the list only names machines a player can have.
 */
public final class GearSlotCatalog {
    private GearSlotCatalog() {
    }

    /** The specs of every registered machine kind that takes gear. */
    public static List<GearMachineSpec> all() {
        List<GearMachineSpec> specs = new ArrayList<>();
        add(specs, "identifier", batteryCell(), part(MachinePartType.FLUID_PUMP, "fluid_pump"),
                part(MachinePartType.SERVO, "servo"));
        add(specs, "affix_sorter", batteryCell(), part(MachinePartType.RULE_CORE, "rule_core"),
                part(MachinePartType.SERVO, "servo"));
        // Machines made in several chassis show their first chassis; every chassis takes the same kinds.
        add(specs, "crusher", ModItems.crusherChassis(CrusherChassisMaterial.values()[0]).get(), batteryCell(),
                part(MachinePartType.CRUSH_HEAD, "crush_head"));
        // The Stage 0 furnace burns fuel and takes a Kiln Core; the electric chassis take a cell and a heat core.
        add(specs, "furnace", batteryCell(), part(MachinePartType.HEAT_CORE, "heat_core"),
                slot(GearSlotArea.GEAR, "kiln_core", stack -> stack.is(ModItems.KILN_CORE.get())));
        add(specs, "alloy_furnace", ModItems.alloyFurnaceChassis(AlloyFurnaceChassisMaterial.values()[0]).get(),
                batteryCell(), part(MachinePartType.HEAT_CORE, "heat_core"),
                part(MachinePartType.ALLOY_CRUCIBLE, "alloy_crucible"), part(MachinePartType.SERVO, "servo"));
        add(specs, "metal_press", batteryCell(), part(MachinePartType.HEAT_CORE, "heat_core"),
                part(MachinePartType.SERVO, "servo"));
        add(specs, "melter", batteryCell(), part(MachinePartType.HEAT_CORE, "heat_core"),
                part(MachinePartType.CRUSH_HEAD, "crush_head"), part(MachinePartType.SERVO, "servo"),
                part(MachinePartType.FLUID_PUMP, "fluid_pump"));
        add(specs, "ammonia_fuel_cell", slot(GearSlotArea.GEAR, "fuel_cell_membrane",
                stack -> stack.is(ModItems.FUEL_CELL_MEMBRANE.get())));
        return List.copyOf(specs);
    }

    /** Adds the machine's spec when its item exists; the machine's own item is the display stack. */
    private static void add(List<GearMachineSpec> specs, String machine, GearSlotSpec... slots) {
        ResourceLocation id = CyvaZo.id(machine);
        BuiltInRegistries.ITEM.getOptional(id)
                .ifPresent(item -> add(specs, machine, item, slots));
    }

    private static void add(List<GearMachineSpec> specs, String machine, Item display, GearSlotSpec... slots) {
        specs.add(new GearMachineSpec(CyvaZo.id(machine), new ItemStack(display), List.of(slots)));
    }

    private static GearSlotSpec batteryCell() {
        return slot(GearSlotArea.CELL, "battery_cell", BatteryCellItem::isBatteryCell);
    }

    private static GearSlotSpec part(MachinePartType type, String name) {
        return slot(GearSlotArea.GEAR, name, stack -> GearParts.is(stack, type));
    }

    private static GearSlotSpec slot(GearSlotArea area, String name, Predicate<ItemStack> accepts) {
        return new GearSlotSpec(area, Component.translatable("cyvazo.gear.slot." + name), accepts);
    }
}
