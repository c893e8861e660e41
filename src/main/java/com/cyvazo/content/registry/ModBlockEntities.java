package com.cyvazo.content.registry;

import com.cyvazo.CyvaZo;
import com.cyvazo.content.block.DebugTrashcanBlock;
import com.cyvazo.content.blockentity.DebugBatteryBlockEntity;
import com.cyvazo.content.blockentity.DebugRerollerBlockEntity;
import com.cyvazo.content.blockentity.DormantMachineBlockEntity;
import com.cyvazo.content.blockentity.PhaseCoilBlockEntity;
import com.cyvazo.content.blockentity.PhaseCradleBlockEntity;
import com.cyvazo.content.blockentity.PhaseEmitterBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's block-entity types, and the capabilities their blocks expose. */
public final class ModBlockEntities {
    private static final DeferredRegister<BlockEntityType<?>> TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, CyvaZo.MODID);

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PhaseCoilBlockEntity>> PHASE_COIL =
            TYPES.register("phase_coil", () -> BlockEntityType.Builder
                    .of(PhaseCoilBlockEntity::new, ModBlocks.PHASE_COIL.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PhaseEmitterBlockEntity>> PHASE_EMITTER =
            TYPES.register("phase_emitter", () -> BlockEntityType.Builder
                    .of(PhaseEmitterBlockEntity::new, ModBlocks.PHASE_EMITTER.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PhaseCradleBlockEntity>> EXOTIC_AFFIX_FORGE =
            TYPES.register("exotic_affix_forge", () -> BlockEntityType.Builder
                    .of(PhaseCradleBlockEntity::new, ModBlocks.EXOTIC_AFFIX_FORGE.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DebugBatteryBlockEntity>> DEBUG_BATTERY =
            TYPES.register("debug_battery", () -> BlockEntityType.Builder
                    .of(DebugBatteryBlockEntity::new, ModBlocks.DEBUG_BATTERY.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DebugRerollerBlockEntity>> DEBUG_REROLLER =
            TYPES.register("debug_reroller", () -> BlockEntityType.Builder
                    .of(DebugRerollerBlockEntity::new, ModBlocks.DEBUG_REROLLER.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.cyvazo.content.blockentity.DispatchTerminalBlockEntity>>
            DISPATCH_TERMINAL = TYPES.register("dispatch_terminal", () -> BlockEntityType.Builder
                    .of(com.cyvazo.content.blockentity.DispatchTerminalBlockEntity::new, ModBlocks.DISPATCH_TERMINAL.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DormantMachineBlockEntity>> DORMANT_MACHINE =
            TYPES.register("dormant_machine", () -> BlockEntityType.Builder
                    .of(DormantMachineBlockEntity::new, ModBlocks.DORMANT_MACHINE.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.cyvazo.content.blockentity.IdentifierBlockEntity>>
            IDENTIFIER = TYPES.register("identifier", () -> BlockEntityType.Builder
                    .of(com.cyvazo.content.blockentity.IdentifierBlockEntity::new, ModBlocks.IDENTIFIER.get()).build(null));
    /** One type for the Stage 0 Furnace and every electric chassis. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.cyvazo.content.blockentity.FurnaceBlockEntity>>
            FURNACE = TYPES.register("furnace", () -> BlockEntityType.Builder
                    .of(com.cyvazo.content.blockentity.FurnaceBlockEntity::new,
                            java.util.Arrays.stream(com.cyvazo.content.machine.FurnaceChassisMaterial.values())
                                    .map(material -> ModBlocks.furnaceChassis(material).get())
                                    .toArray(net.minecraft.world.level.block.Block[]::new))
                    .build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.cyvazo.content.blockentity.AffixSorterBlockEntity>>
            AFFIX_SORTER = TYPES.register("affix_sorter", () -> BlockEntityType.Builder
                    .of(com.cyvazo.content.blockentity.AffixSorterBlockEntity::new, ModBlocks.AFFIX_SORTER.get()).build(null));

    /** One type for every Crusher chassis. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.cyvazo.content.blockentity.CrusherBlockEntity>>
            CRUSHER = TYPES.register("crusher", () -> BlockEntityType.Builder
                    .of(com.cyvazo.content.blockentity.CrusherBlockEntity::new,
                            java.util.Arrays.stream(com.cyvazo.content.machine.CrusherChassisMaterial.values())
                                    .map(material -> ModBlocks.crusherChassis(material).get())
                                    .toArray(net.minecraft.world.level.block.Block[]::new))
                    .build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.cyvazo.content.blockentity.MelterBlockEntity>>
            MELTER = TYPES.register("melter", () -> BlockEntityType.Builder
                    .of(com.cyvazo.content.blockentity.MelterBlockEntity::new, ModBlocks.MELTER.get()).build(null));

    /** One type for the Crude and the Steel press. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.cyvazo.content.blockentity.MetalPressBlockEntity>>
            METAL_PRESS = TYPES.register("metal_press", () -> BlockEntityType.Builder
                    .of(com.cyvazo.content.blockentity.MetalPressBlockEntity::new,
                            ModBlocks.CRUDE_METAL_PRESS.get(), ModBlocks.METAL_PRESS.get()).build(null));

    /** One type for every Alloy Furnace chassis. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.cyvazo.content.blockentity.AlloyFurnaceBlockEntity>>
            ALLOY_FURNACE = TYPES.register("alloy_furnace", () -> BlockEntityType.Builder
                    .of(com.cyvazo.content.blockentity.AlloyFurnaceBlockEntity::new,
                            java.util.Arrays.stream(com.cyvazo.content.machine.AlloyFurnaceChassisMaterial.values())
                                    .map(material -> ModBlocks.alloyFurnaceChassis(material).get())
                                    .toArray(net.minecraft.world.level.block.Block[]::new))
                    .build(null));

    /** One type for every Battery Chassis material. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.cyvazo.content.blockentity.BatteryChassisBlockEntity>>
            BATTERY_CHASSIS = TYPES.register("battery_chassis", () -> BlockEntityType.Builder
                    .of(com.cyvazo.content.blockentity.BatteryChassisBlockEntity::new,
                            java.util.Arrays.stream(com.cyvazo.content.energy.BatteryChassisMaterial.values())
                                    .map(material -> ModBlocks.batteryChassis(material).get())
                                    .toArray(net.minecraft.world.level.block.Block[]::new))
                    .build(null));

    /** One type for every Component Recycler chassis. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.cyvazo.content.blockentity.ComponentRecyclerBlockEntity>>
            COMPONENT_RECYCLER = TYPES.register("component_recycler", () -> BlockEntityType.Builder
                    .of(com.cyvazo.content.blockentity.ComponentRecyclerBlockEntity::new,
                            java.util.Arrays.stream(com.cyvazo.content.recycling.ComponentRecyclerChassis.values())
                                    .map(chassis -> ModBlocks.componentRecycler(chassis).get())
                                    .toArray(net.minecraft.world.level.block.Block[]::new))
                    .build(null));

    private ModBlockEntities() {
    }

    public static void register(IEventBus modEventBus) {
        TYPES.register(modEventBus);
    }

    /** The Debug Trashcan voids on every side; the Debug Reroller takes items on every side. */
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // A Battery Chassis takes and gives FE on every side; its cells go in and out on every side.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, BATTERY_CHASSIS.get(),
                com.cyvazo.content.blockentity.BatteryChassisBlockEntity::getEnergyStorage);
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, BATTERY_CHASSIS.get(),
                com.cyvazo.content.blockentity.BatteryChassisBlockEntity::getItemHandler);
        // The Alloy Furnace takes FE on every side, ingredients from above and the sides, gives its
        // alloy below, and takes Nitrogen into its atmosphere tank.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ALLOY_FURNACE.get(),
                com.cyvazo.content.blockentity.AlloyFurnaceBlockEntity::getEnergyStorage);
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ALLOY_FURNACE.get(),
                com.cyvazo.content.blockentity.AlloyFurnaceBlockEntity::getItemHandler);
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, ALLOY_FURNACE.get(),
                com.cyvazo.content.blockentity.AlloyFurnaceBlockEntity::getFluidHandler);
        // The Melter takes FE on every side and ingredients on every face; fluids move only
        // through a fitted pump.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, MELTER.get(),
                com.cyvazo.content.blockentity.MelterBlockEntity::getEnergyStorage);
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, MELTER.get(),
                com.cyvazo.content.blockentity.MelterBlockEntity::getItemHandler);
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, MELTER.get(),
                com.cyvazo.content.blockentity.MelterBlockEntity::getFluidHandler);
        event.registerBlock(Capabilities.EnergyStorage.BLOCK, (level, pos, state, entity, side) -> DebugTrashcanBlock.ENERGY,
                ModBlocks.DEBUG_TRASHCAN.get());
        event.registerBlock(Capabilities.ItemHandler.BLOCK, (level, pos, state, entity, side) -> DebugTrashcanBlock.ITEMS,
                ModBlocks.DEBUG_TRASHCAN.get());
        event.registerBlock(Capabilities.FluidHandler.BLOCK, (level, pos, state, entity, side) -> DebugTrashcanBlock.FLUIDS,
                ModBlocks.DEBUG_TRASHCAN.get());
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, DEBUG_REROLLER.get(),
                (reroller, side) -> reroller.getInventory());
        // A dormant machine takes wake FE on every side; cells go in from above and the sides, and
        // drained ones come out below.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, DORMANT_MACHINE.get(),
                DormantMachineBlockEntity::getEnergyStorage);
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, DORMANT_MACHINE.get(),
                DormantMachineBlockEntity::getItemHandler);
        // The Cradle takes FE on every side and gives drained cells out of its bottom. Coils and
        // Emitters hold no items and store no FE, so they expose nothing.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, EXOTIC_AFFIX_FORGE.get(),
                PhaseCradleBlockEntity::getEnergyStorage);
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, EXOTIC_AFFIX_FORGE.get(),
                PhaseCradleBlockEntity::getItemHandler);
        // The Identifier takes FE on every side, items from above and the sides, gives identified
        // parts below, and takes identifying fluid only while a pump is fitted.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, IDENTIFIER.get(),
                com.cyvazo.content.blockentity.IdentifierBlockEntity::getEnergyStorage);
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, IDENTIFIER.get(),
                com.cyvazo.content.blockentity.IdentifierBlockEntity::getItemHandler);
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, IDENTIFIER.get(),
                com.cyvazo.content.blockentity.IdentifierBlockEntity::getFluidHandler);
        // The Affix Sorter takes FE on every side; each face gives its route's handler (input, pass
        // or reject buffer), as configured relative to the sorter's front.
        // The Furnace takes FE on every side, feeds its lanes from above and the sides, gives
        // smelts below, and takes Nitrogen into its atmosphere tank.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, FURNACE.get(),
                com.cyvazo.content.blockentity.FurnaceBlockEntity::getEnergyStorage);
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, FURNACE.get(),
                com.cyvazo.content.blockentity.FurnaceBlockEntity::getItemHandler);
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, FURNACE.get(),
                com.cyvazo.content.blockentity.FurnaceBlockEntity::getFluidHandler);
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, AFFIX_SORTER.get(),
                com.cyvazo.content.blockentity.AffixSorterBlockEntity::getEnergyStorage);
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, AFFIX_SORTER.get(),
                com.cyvazo.content.blockentity.AffixSorterBlockEntity::getItemHandler);
        // The Metal Press takes FE on every side, metal from above and the sides, gives its
        // pressings below, and takes gas into its cylinder.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, METAL_PRESS.get(),
                com.cyvazo.content.blockentity.MetalPressBlockEntity::getEnergyStorage);
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, METAL_PRESS.get(),
                com.cyvazo.content.blockentity.MetalPressBlockEntity::getItemHandler);
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, METAL_PRESS.get(),
                com.cyvazo.content.blockentity.MetalPressBlockEntity::getFluidHandler);
        // The Crusher takes FE on every side, feed from above and the sides, and gives its output below.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, CRUSHER.get(),
                com.cyvazo.content.blockentity.CrusherBlockEntity::getEnergyStorage);
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, CRUSHER.get(),
                com.cyvazo.content.blockentity.CrusherBlockEntity::getItemHandler);
        // The Recycler takes FE on every side, input from above and the sides, and gives its trays below.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, COMPONENT_RECYCLER.get(),
                com.cyvazo.content.blockentity.ComponentRecyclerBlockEntity::getEnergyStorage);
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, COMPONENT_RECYCLER.get(),
                com.cyvazo.content.blockentity.ComponentRecyclerBlockEntity::getItemHandler);
    }
}
