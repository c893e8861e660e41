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
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.cyvazo.content.blockentity.CableBlockEntity>>
            CABLE = TYPES.register("cable", () -> BlockEntityType.Builder
                    .of(com.cyvazo.content.blockentity.CableBlockEntity::new, ModBlocks.CABLE.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>,
            BlockEntityType<com.cyvazo.content.blockentity.UniversalConnectorBlockEntity>> UNIVERSAL_CONNECTOR =
            TYPES.register("universal_connector", () -> BlockEntityType.Builder
                    .of(com.cyvazo.content.blockentity.UniversalConnectorBlockEntity::new,
                            ModBlocks.UNIVERSAL_CONNECTOR.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.cyvazo.content.blockentity.ToolBenchBlockEntity>>
            TOOL_BENCH = TYPES.register("tool_bench", () -> BlockEntityType.Builder
                    .of(com.cyvazo.content.blockentity.ToolBenchBlockEntity::new, ModBlocks.TOOL_BENCH.get()).build(null));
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
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.cyvazo.content.blockentity.AffixForgeBlockEntity>>
            AFFIX_FORGE = TYPES.register("affix_forge", () -> BlockEntityType.Builder
                    .of(com.cyvazo.content.blockentity.AffixForgeBlockEntity::new, ModBlocks.AFFIX_FORGE.get()).build(null));

    /** One type for every Solid Fuel Burner chassis. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.cyvazo.content.blockentity.SolidFuelBurnerBlockEntity>>
            SOLID_FUEL_BURNER = TYPES.register("solid_fuel_burner", () -> BlockEntityType.Builder
                    .of(com.cyvazo.content.blockentity.SolidFuelBurnerBlockEntity::new,
                            java.util.Arrays.stream(com.cyvazo.content.energy.SolidFuelBurnerChassis.values())
                                    .map(chassis -> ModBlocks.solidFuelBurner(chassis).get())
                                    .toArray(net.minecraft.world.level.block.Block[]::new))
                    .build(null));
    /** One type for the Fluid Tank and every Compressor Tank. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.cyvazo.content.blockentity.CompressorTankBlockEntity>>
            COMPRESSOR_TANK = TYPES.register("compressor_tank", () -> BlockEntityType.Builder
                    .of(com.cyvazo.content.blockentity.CompressorTankBlockEntity::new,
                            java.util.Arrays.stream(com.cyvazo.content.machine.CompressorTankMaterial.values())
                                    .map(material -> ModBlocks.compressorTank(material).get())
                                    .toArray(net.minecraft.world.level.block.Block[]::new))
                    .build(null));

    /** One type for every Crusher chassis. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.cyvazo.content.blockentity.CrusherBlockEntity>>
            CRUSHER = TYPES.register("crusher", () -> BlockEntityType.Builder
                    .of(com.cyvazo.content.blockentity.CrusherBlockEntity::new,
                            java.util.Arrays.stream(com.cyvazo.content.machine.CrusherChassisMaterial.values())
                                    .map(material -> ModBlocks.crusherChassis(material).get())
                                    .toArray(net.minecraft.world.level.block.Block[]::new))
                    .build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.cyvazo.content.blockentity.BatteryAssemblerBlockEntity>>
            BATTERY_ASSEMBLER = TYPES.register("battery_assembler", () -> BlockEntityType.Builder
                    .of(com.cyvazo.content.blockentity.BatteryAssemblerBlockEntity::new, ModBlocks.BATTERY_ASSEMBLER.get())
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

    /** One type for the three gas-chemistry machines; the block decides which one runs. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.cyvazo.content.blockentity.GasChemistryBlockEntity>>
            GAS_CHEMISTRY = TYPES.register("gas_chemistry", () -> BlockEntityType.Builder
                    .of(com.cyvazo.content.blockentity.GasChemistryBlockEntity::new, ModBlocks.COAL_GASIFIER.get(),
                            ModBlocks.SYNGAS_COMBUSTOR.get(), ModBlocks.STEAM_METHANE_REFORMER.get())
                    .build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.cyvazo.content.blockentity.BioGeneratorBlockEntity>>
            BIO_GENERATOR = TYPES.register("bio_generator", () -> BlockEntityType.Builder
                    .of(com.cyvazo.content.blockentity.BioGeneratorBlockEntity::new, ModBlocks.BIO_GENERATOR.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.cyvazo.content.blockentity.CorrosionCellBlockEntity>>
            CORROSION_CELL = TYPES.register("corrosion_cell", () -> BlockEntityType.Builder
                    .of(com.cyvazo.content.blockentity.CorrosionCellBlockEntity::new, ModBlocks.CORROSION_CELL.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.cyvazo.content.blockentity.CavitationGeneratorBlockEntity>>
            CAVITATION_GENERATOR = TYPES.register("cavitation_generator", () -> BlockEntityType.Builder
                    .of(com.cyvazo.content.blockentity.CavitationGeneratorBlockEntity::new,
                            ModBlocks.CAVITATION_GENERATOR.get()).build(null));

    /** One type for every Solar Panel tier. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.cyvazo.content.blockentity.SolarPanelBlockEntity>>
            SOLAR_PANEL = TYPES.register("solar_panel", () -> BlockEntityType.Builder
                    .of(com.cyvazo.content.blockentity.SolarPanelBlockEntity::new,
                            java.util.Arrays.stream(com.cyvazo.content.energy.SolarPanelMaterial.values())
                                    .map(material -> ModBlocks.solarPanel(material).get())
                                    .toArray(net.minecraft.world.level.block.Block[]::new))
                    .build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.cyvazo.content.blockentity.SolarArrayControllerBlockEntity>>
            SOLAR_ARRAY_CONTROLLER = TYPES.register("solar_array_controller", () -> BlockEntityType.Builder
                    .of(com.cyvazo.content.blockentity.SolarArrayControllerBlockEntity::new,
                            ModBlocks.SOLAR_ARRAY_CONTROLLER.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.cyvazo.content.blockentity.PotentialReactorBlockEntity>>
            POTENTIAL_REACTOR = TYPES.register("potential_reactor", () -> BlockEntityType.Builder
                    .of(com.cyvazo.content.blockentity.PotentialReactorBlockEntity::new,
                            ModBlocks.POTENTIAL_REACTOR.get()).build(null));

    /** One type for every Resonance Calibrator chassis. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.cyvazo.content.blockentity.ResonanceCalibratorBlockEntity>>
            RESONANCE_CALIBRATOR = TYPES.register("resonance_calibrator", () -> BlockEntityType.Builder
                    .of(com.cyvazo.content.blockentity.ResonanceCalibratorBlockEntity::new,
                            java.util.Arrays.stream(com.cyvazo.content.calibration.ResonanceCalibratorChassis.values())
                                    .map(chassis -> ModBlocks.resonanceCalibrator(chassis).get())
                                    .toArray(net.minecraft.world.level.block.Block[]::new))
                    .build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.cyvazo.content.blockentity.VacuumCollapseGeneratorBlockEntity>>
            VACUUM_COLLAPSE_GENERATOR = TYPES.register("vacuum_collapse_generator", () -> BlockEntityType.Builder
                    .of(com.cyvazo.content.blockentity.VacuumCollapseGeneratorBlockEntity::new,
                            ModBlocks.VACUUM_COLLAPSE_GENERATOR.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.cyvazo.content.blockentity.AmmoniaSynthesizerBlockEntity>>
            AMMONIA_SYNTHESIZER = TYPES.register("ammonia_synthesizer", () -> BlockEntityType.Builder
                    .of(com.cyvazo.content.blockentity.AmmoniaSynthesizerBlockEntity::new, ModBlocks.AMMONIA_SYNTHESIZER.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.cyvazo.content.blockentity.AmmoniaFuelCellBlockEntity>>
            AMMONIA_FUEL_CELL = TYPES.register("ammonia_fuel_cell", () -> BlockEntityType.Builder
                    .of(com.cyvazo.content.blockentity.AmmoniaFuelCellBlockEntity::new, ModBlocks.AMMONIA_FUEL_CELL.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.cyvazo.content.blockentity.AlgaePhotobioreactorBlockEntity>>
            ALGAE_PHOTOBIOREACTOR = TYPES.register("algae_photobioreactor", () -> BlockEntityType.Builder
                    .of(com.cyvazo.content.blockentity.AlgaePhotobioreactorBlockEntity::new, ModBlocks.ALGAE_PHOTOBIOREACTOR.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.cyvazo.content.blockentity.WoodenComposterBlockEntity>>
            WOODEN_COMPOSTER = TYPES.register("wooden_composter", () -> BlockEntityType.Builder
                    .of(com.cyvazo.content.blockentity.WoodenComposterBlockEntity::new, ModBlocks.WOODEN_COMPOSTER.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.cyvazo.content.blockentity.WoodenDehumidifierBlockEntity>>
            WOODEN_DEHUMIDIFIER = TYPES.register("wooden_dehumidifier", () -> BlockEntityType.Builder
                    .of(com.cyvazo.content.blockentity.WoodenDehumidifierBlockEntity::new, ModBlocks.WOODEN_DEHUMIDIFIER.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.cyvazo.content.blockentity.SilicaGelDehumidifierBlockEntity>>
            SILICA_GEL_DEHUMIDIFIER = TYPES.register("silica_gel_dehumidifier", () -> BlockEntityType.Builder
                    .of(com.cyvazo.content.blockentity.SilicaGelDehumidifierBlockEntity::new, ModBlocks.SILICA_GEL_DEHUMIDIFIER.get()).build(null));

    private ModBlockEntities() {
    }

    public static void register(IEventBus modEventBus) {
        TYPES.register(modEventBus);
    }

    /** The Debug Trashcan voids on every side; the Debug Reroller takes items on every side. */
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // A connector face takes the FE a neighbour pushes in, for its INPUT energy rows.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, CABLE.get(),
                com.cyvazo.content.blockentity.CableBlockEntity::energyCapability);
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, UNIVERSAL_CONNECTOR.get(),
                com.cyvazo.content.blockentity.UniversalConnectorBlockEntity::energyCapability);
        // The burner gives FE on every face and takes fuel (items or, with a Fuel Tank, fluid).
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, SOLID_FUEL_BURNER.get(),
                com.cyvazo.content.blockentity.SolidFuelBurnerBlockEntity::getEnergyStorage);
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, SOLID_FUEL_BURNER.get(),
                com.cyvazo.content.blockentity.SolidFuelBurnerBlockEntity::getItemHandler);
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, SOLID_FUEL_BURNER.get(),
                com.cyvazo.content.blockentity.SolidFuelBurnerBlockEntity::getFluidHandler);
        // A tank moves fluid on every face.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, COMPRESSOR_TANK.get(),
                com.cyvazo.content.blockentity.CompressorTankBlockEntity::getFluidHandler);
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
        // The Battery Assembler takes FE and fluid on every side, parts from above and the sides,
        // and gives its rack below.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, BATTERY_ASSEMBLER.get(),
                com.cyvazo.content.blockentity.BatteryAssemblerBlockEntity::getEnergyStorage);
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, BATTERY_ASSEMBLER.get(),
                com.cyvazo.content.blockentity.BatteryAssemblerBlockEntity::getItemHandler);
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, BATTERY_ASSEMBLER.get(),
                com.cyvazo.content.blockentity.BatteryAssemblerBlockEntity::getFluidHandler);
        // The Melter takes FE on every side and ingredients on every face; fluids move only
        // through a fitted pump.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, MELTER.get(),
                com.cyvazo.content.blockentity.MelterBlockEntity::getEnergyStorage);
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, MELTER.get(),
                com.cyvazo.content.blockentity.MelterBlockEntity::getItemHandler);
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, MELTER.get(),
                com.cyvazo.content.blockentity.MelterBlockEntity::getFluidHandler);
        // The gas-chemistry machines take (or, the combustor, give) FE, water and feed gas and give
        // their products on every face; the gasifier's hopper fills from every face.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, GAS_CHEMISTRY.get(),
                com.cyvazo.content.blockentity.GasChemistryBlockEntity::getEnergyStorage);
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, GAS_CHEMISTRY.get(),
                com.cyvazo.content.blockentity.GasChemistryBlockEntity::getItemHandler);
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, GAS_CHEMISTRY.get(),
                com.cyvazo.content.blockentity.GasChemistryBlockEntity::getFluidHandler);
        // The Bio Generator takes fuel and gives FE on every face, and gives its take-off gases.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, BIO_GENERATOR.get(),
                com.cyvazo.content.blockentity.BioGeneratorBlockEntity::getEnergyStorage);
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, BIO_GENERATOR.get(),
                com.cyvazo.content.blockentity.BioGeneratorBlockEntity::getItemHandler);
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, BIO_GENERATOR.get(),
                com.cyvazo.content.blockentity.BioGeneratorBlockEntity::getFluidHandler);
        // The Corrosion Cell gives FE, takes plates and electrolyte and gives sludge on every face;
        // its reservoir takes Electrolyte Solution on every face while a pump is fitted.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, CORROSION_CELL.get(),
                com.cyvazo.content.blockentity.CorrosionCellBlockEntity::getEnergyStorage);
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, CORROSION_CELL.get(),
                com.cyvazo.content.blockentity.CorrosionCellBlockEntity::getItemHandler);
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, CORROSION_CELL.get(),
                com.cyvazo.content.blockentity.CorrosionCellBlockEntity::getFluidHandler);
        // The Cavitation Generator gives FE, takes water and gives spent water on every face.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, CAVITATION_GENERATOR.get(),
                com.cyvazo.content.blockentity.CavitationGeneratorBlockEntity::getEnergyStorage);
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, CAVITATION_GENERATOR.get(),
                com.cyvazo.content.blockentity.CavitationGeneratorBlockEntity::getFluidHandler);
        // The Solar Array Controller takes its panels' FE and gives it on every face.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, SOLAR_ARRAY_CONTROLLER.get(),
                com.cyvazo.content.blockentity.SolarArrayControllerBlockEntity::getEnergyStorage);
        // The Potential Reactor gives FE, takes fuel and gives residue on every face.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, POTENTIAL_REACTOR.get(),
                com.cyvazo.content.blockentity.PotentialReactorBlockEntity::getEnergyStorage);
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, POTENTIAL_REACTOR.get(),
                com.cyvazo.content.blockentity.PotentialReactorBlockEntity::getItemHandler);
        // The Vacuum Collapse Generator gives FE, takes catalysts and gives residue on every face.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, VACUUM_COLLAPSE_GENERATOR.get(),
                com.cyvazo.content.blockentity.VacuumCollapseGeneratorBlockEntity::getEnergyStorage);
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, VACUUM_COLLAPSE_GENERATOR.get(),
                com.cyvazo.content.blockentity.VacuumCollapseGeneratorBlockEntity::getItemHandler);
        // The synthesizer takes FE and gases on every face and gives Urea below; the fuel cell takes
        // fuel on every face and gives FE; the reactor takes its media and gives its harvest.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, AMMONIA_SYNTHESIZER.get(),
                com.cyvazo.content.blockentity.AmmoniaSynthesizerBlockEntity::getEnergyStorage);
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, AMMONIA_SYNTHESIZER.get(),
                com.cyvazo.content.blockentity.AmmoniaSynthesizerBlockEntity::getItemHandler);
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, AMMONIA_SYNTHESIZER.get(),
                com.cyvazo.content.blockentity.AmmoniaSynthesizerBlockEntity::getFluidHandler);
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, AMMONIA_FUEL_CELL.get(),
                com.cyvazo.content.blockentity.AmmoniaFuelCellBlockEntity::getEnergyStorage);
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, AMMONIA_FUEL_CELL.get(),
                com.cyvazo.content.blockentity.AmmoniaFuelCellBlockEntity::getFluidHandler);
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ALGAE_PHOTOBIOREACTOR.get(),
                com.cyvazo.content.blockentity.AlgaePhotobioreactorBlockEntity::getItemHandler);
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, ALGAE_PHOTOBIOREACTOR.get(),
                com.cyvazo.content.blockentity.AlgaePhotobioreactorBlockEntity::getFluidHandler);
        // The Wooden Composter takes compost, water and catalysts and gives biomass and buckets on every face.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, WOODEN_COMPOSTER.get(),
                com.cyvazo.content.blockentity.WoodenComposterBlockEntity::getItemHandler);
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, WOODEN_DEHUMIDIFIER.get(),
                com.cyvazo.content.blockentity.WoodenDehumidifierBlockEntity::getItemHandler);
        // A Silica Gel column takes beads at its controller and, once formed, at its casings.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, SILICA_GEL_DEHUMIDIFIER.get(),
                com.cyvazo.content.blockentity.SilicaGelDehumidifierBlockEntity::getItemHandler);
        event.registerBlock(Capabilities.ItemHandler.BLOCK,
                (level, pos, state, entity, side) -> com.cyvazo.content.blockentity.SilicaGelDehumidifierBlockEntity.casingItemHandler(level, pos),
                ModBlocks.SILICA_GEL_COLUMN_CASING.get());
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
        // The Calibrator takes FE on every side, input, catalyst and stabilizer from above and the
        // sides, and gives its components below.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, RESONANCE_CALIBRATOR.get(),
                com.cyvazo.content.blockentity.ResonanceCalibratorBlockEntity::getEnergyStorage);
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, RESONANCE_CALIBRATOR.get(),
                com.cyvazo.content.blockentity.ResonanceCalibratorBlockEntity::getItemHandler);
        // The Affix Forge takes and gives its target, currency and focus on every side.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, AFFIX_FORGE.get(),
                com.cyvazo.content.blockentity.AffixForgeBlockEntity::getItemHandler);
        // The Solar Array Controller's battery cell slot is reached on every face.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, SOLAR_ARRAY_CONTROLLER.get(),
                com.cyvazo.content.blockentity.SolarArrayControllerBlockEntity::getItemHandler);
    }
}
