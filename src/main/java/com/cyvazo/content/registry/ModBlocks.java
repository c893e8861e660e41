package com.cyvazo.content.registry;

import com.cyvazo.CyvaZo;
import com.cyvazo.content.block.DebugBatteryBlock;
import com.cyvazo.content.block.DebugRerollerBlock;
import com.cyvazo.content.block.DebugTrashcanBlock;
import com.cyvazo.content.block.DormantMachineBlock;
import com.cyvazo.content.block.PhaseCoilBlock;
import com.cyvazo.content.block.PhaseCradleBlock;
import com.cyvazo.content.block.PhaseEmitterBlock;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's blocks. */
public final class ModBlocks {
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, CyvaZo.MODID);

    public static final DeferredHolder<Block, PhaseCoilBlock> PHASE_COIL =
            BLOCKS.register("phase_coil", () -> new PhaseCoilBlock(machine()));
    public static final DeferredHolder<Block, PhaseEmitterBlock> PHASE_EMITTER =
            BLOCKS.register("phase_emitter", () -> new PhaseEmitterBlock(machine()));
    /** The Phase Array's Cradle, still named after the Exotic Affix Forge it replaced, so old saves load into it. */
    public static final DeferredHolder<Block, PhaseCradleBlock> EXOTIC_AFFIX_FORGE =
            BLOCKS.register("exotic_affix_forge", () -> new PhaseCradleBlock(machine()));
    public static final DeferredHolder<Block, DebugBatteryBlock> DEBUG_BATTERY =
            BLOCKS.register("debug_battery", () -> new DebugBatteryBlock(debug()));
    public static final DeferredHolder<Block, DebugTrashcanBlock> DEBUG_TRASHCAN =
            BLOCKS.register("debug_trashcan", () -> new DebugTrashcanBlock(debug()));
    public static final DeferredHolder<Block, DebugRerollerBlock> DEBUG_REROLLER =
            BLOCKS.register("debug_reroller", () -> new DebugRerollerBlock(debug()));

    /** Links to neighbouring cables of its colour and carries Universal Connectors on its faces. */
    public static final DeferredHolder<Block, com.cyvazo.content.block.CableBlock> CABLE = BLOCKS.register("cable",
            () -> new com.cyvazo.content.block.CableBlock(BlockBehaviour.Properties.of().strength(0.5F).noOcclusion()));
    /** A standalone Universal Connector plate. */
    public static final DeferredHolder<Block, com.cyvazo.content.block.UniversalConnectorBlock> UNIVERSAL_CONNECTOR =
            BLOCKS.register("universal_connector", () -> new com.cyvazo.content.block.UniversalConnectorBlock(
                    BlockBehaviour.Properties.of().strength(0.5F).noOcclusion()));

    /** Reveals the traits of unidentified parts for FE and identifying fluid. */
    public static final DeferredHolder<Block, com.cyvazo.content.block.IdentifierBlock> IDENTIFIER =
            BLOCKS.register("identifier", () -> new com.cyvazo.content.block.IdentifierBlock(machine()));
    /** Routes identified parts to its pass or reject buffer by its rule program. */
    public static final DeferredHolder<Block, com.cyvazo.content.block.AffixSorterBlock> AFFIX_SORTER =
            BLOCKS.register("affix_sorter", () -> new com.cyvazo.content.block.AffixSorterBlock(machine()));
    /** Spends refinement currencies on the item on its plate. */
    public static final DeferredHolder<Block, com.cyvazo.content.block.AffixForgeBlock> AFFIX_FORGE =
            BLOCKS.register("affix_forge", () -> new com.cyvazo.content.block.AffixForgeBlock(machine()));

    /** Assembles Modular Tools; its state shows the installed Tiny Anvil and cable port. */
    public static final DeferredHolder<Block, com.cyvazo.content.block.ToolBenchBlock> TOOL_BENCH =
            BLOCKS.register("tool_bench", () -> new com.cyvazo.content.block.ToolBenchBlock(machine()));

    /** Found at dormant sites only; a pickaxe takes a husk apart. */
    /** Offers six work orders; its lamps count those left. */
    public static final DeferredHolder<Block, com.cyvazo.content.block.DispatchTerminalBlock> DISPATCH_TERMINAL =
            BLOCKS.register("dispatch_terminal", () -> new com.cyvazo.content.block.DispatchTerminalBlock(machine()));
    public static final DeferredHolder<Block, DormantMachineBlock> DORMANT_MACHINE =
            BLOCKS.register("dormant_machine", () -> new DormantMachineBlock(machine()));

    /** One Crusher per chassis material, under the chassis id, reached through {@link #crusherChassis}. */
    private static final java.util.Map<com.cyvazo.content.machine.CrusherChassisMaterial,
            DeferredHolder<Block, com.cyvazo.content.block.CrusherBlock>> CRUSHERS = crushers();

    public static final DeferredHolder<Block, com.cyvazo.content.block.BatteryAssemblerBlock> BATTERY_ASSEMBLER =
            BLOCKS.register("battery_assembler", () -> new com.cyvazo.content.block.BatteryAssemblerBlock(machine()));
    public static final DeferredHolder<Block, com.cyvazo.content.block.MelterBlock> MELTER =
            BLOCKS.register("melter", () -> new com.cyvazo.content.block.MelterBlock(machine()));

    /** The Stage 3 screw press and the Steel press, one block entity between them. */
    public static final DeferredHolder<Block, com.cyvazo.content.block.MetalPressBlock> CRUDE_METAL_PRESS =
            BLOCKS.register("crude_metal_press", () -> new com.cyvazo.content.block.MetalPressBlock(true, machine()));
    public static final DeferredHolder<Block, com.cyvazo.content.block.MetalPressBlock> METAL_PRESS =
            BLOCKS.register("metal_press", () -> new com.cyvazo.content.block.MetalPressBlock(false, machine()));

    /** The Stage 0 coal Furnace; a Kiln Core makes it run on FE. */
    public static final DeferredHolder<Block, com.cyvazo.content.block.FurnaceBlock> FURNACE = BLOCKS.register("furnace",
            () -> new com.cyvazo.content.block.FurnaceBlock(com.cyvazo.content.machine.FurnaceChassisMaterial.PRIMITIVE, machine()));
    /** One electric Furnace per chassis, reached through {@link #furnaceChassis}. */
    private static final java.util.Map<com.cyvazo.content.machine.FurnaceChassisMaterial,
            DeferredHolder<Block, com.cyvazo.content.block.FurnaceBlock>> FURNACES = furnaces();
    /** One Alloy Furnace per chassis, reached through {@link #alloyFurnaceChassis}. */
    private static final java.util.Map<com.cyvazo.content.machine.AlloyFurnaceChassisMaterial,
            DeferredHolder<Block, com.cyvazo.content.block.AlloyFurnaceBlock>> ALLOY_FURNACES = alloyFurnaces();

    /** One Battery Chassis per material, reached through {@link #batteryChassis}. */
    private static final java.util.Map<com.cyvazo.content.energy.BatteryChassisMaterial,
            DeferredHolder<Block, com.cyvazo.content.block.BatteryChassisBlock>> BATTERY_CHASSIS = batteryChassisBlocks();

    /** One Component Recycler per chassis, under the chassis id, reached through {@link #componentRecycler}. */
    private static final java.util.Map<com.cyvazo.content.recycling.ComponentRecyclerChassis,
            DeferredHolder<Block, com.cyvazo.content.block.ComponentRecyclerBlock>> RECYCLERS = recyclers();
    /** Set on a Crude Component Recycler, it turns the runner below. */
    public static final DeferredHolder<Block, com.cyvazo.content.block.HandCrankBlock> HAND_CRANK =
            BLOCKS.register("hand_crank", () -> new com.cyvazo.content.block.HandCrankBlock(
                    BlockBehaviour.Properties.of().strength(1.0F).noOcclusion()));

    /** The gas-chemistry machines share one block class and block entity; the block names the machine. */
    public static final DeferredHolder<Block, com.cyvazo.content.block.GasChemistryBlock> COAL_GASIFIER =
            BLOCKS.register("coal_gasifier", () -> new com.cyvazo.content.block.GasChemistryBlock(
                    com.cyvazo.content.chemistry.GasChemistryMachine.COAL_GASIFIER, machine()));
    public static final DeferredHolder<Block, com.cyvazo.content.block.GasChemistryBlock> SYNGAS_COMBUSTOR =
            BLOCKS.register("syngas_combustor", () -> new com.cyvazo.content.block.GasChemistryBlock(
                    com.cyvazo.content.chemistry.GasChemistryMachine.SYNGAS_COMBUSTOR, machine()));
    public static final DeferredHolder<Block, com.cyvazo.content.block.GasChemistryBlock> STEAM_METHANE_REFORMER =
            BLOCKS.register("steam_methane_reformer", () -> new com.cyvazo.content.block.GasChemistryBlock(
                    com.cyvazo.content.chemistry.GasChemistryMachine.STEAM_METHANE_REFORMER, machine()));

    /** Digests biomass into gas for its engine, or exports it as Methane through a pump. */
    public static final DeferredHolder<Block, com.cyvazo.content.block.BioGeneratorBlock> BIO_GENERATOR =
            BLOCKS.register("bio_generator", () -> new com.cyvazo.content.block.BioGeneratorBlock(machine()));

    /** One Solid Fuel Burner per chassis, reached through {@link #solidFuelBurner}. */
    private static final java.util.Map<com.cyvazo.content.energy.SolidFuelBurnerChassis,
            DeferredHolder<Block, com.cyvazo.content.block.SolidFuelBurnerBlock>> SOLID_FUEL_BURNERS = solidFuelBurners();
    /** One tank per material (Iron is the Fluid Tank), reached through {@link #compressorTank}. */
    private static final java.util.Map<com.cyvazo.content.machine.CompressorTankMaterial,
            DeferredHolder<Block, com.cyvazo.content.block.CompressorTankBlock>> COMPRESSOR_TANKS = compressorTanks();

    /** Dissolves metal plates in electrolyte for FE. */
    public static final DeferredHolder<Block, com.cyvazo.content.block.CorrosionCellBlock> CORROSION_CELL =
            BLOCKS.register("corrosion_cell", () -> new com.cyvazo.content.block.CorrosionCellBlock(machine()));

    /** One Resonance Calibrator per chassis, under the chassis id, reached through {@link #resonanceCalibrator}. */
    private static final java.util.Map<com.cyvazo.content.calibration.ResonanceCalibratorChassis,
            DeferredHolder<Block, com.cyvazo.content.block.ResonanceCalibratorBlock>> CALIBRATORS = calibrators();

    /** Collapses Void Catalysts for FE; its gear sets the collapse. */
    public static final DeferredHolder<Block, com.cyvazo.content.block.VacuumCollapseGeneratorBlock> VACUUM_COLLAPSE_GENERATOR =
            BLOCKS.register("vacuum_collapse_generator",
                    () -> new com.cyvazo.content.block.VacuumCollapseGeneratorBlock(machine()));

    /** Makes ammonia from nitrogen and hydrogen, and Urea from ammonia and carbon exhaust; a shaped, see-through block. */
    public static final DeferredHolder<Block, com.cyvazo.content.block.AmmoniaSynthesizerBlock> AMMONIA_SYNTHESIZER =
            BLOCKS.register("ammonia_synthesizer", () -> new com.cyvazo.content.block.AmmoniaSynthesizerBlock(machine()));
    /** Burns ammonia or hydrogen into FE through its membrane. */
    public static final DeferredHolder<Block, com.cyvazo.content.block.AmmoniaFuelCellBlock> AMMONIA_FUEL_CELL =
            BLOCKS.register("ammonia_fuel_cell", () -> new com.cyvazo.content.block.AmmoniaFuelCellBlock(machine()));
    /** Grows an algae culture into biomass under a light. */
    public static final DeferredHolder<Block, com.cyvazo.content.block.AlgaePhotobioreactorBlock> ALGAE_PHOTOBIOREACTOR =
            BLOCKS.register("algae_photobioreactor", () -> new com.cyvazo.content.block.AlgaePhotobioreactorBlock(machine()));

    /** Spins a water rotor for FE; its throttle trades output against wear and heat. */
    public static final DeferredHolder<Block, com.cyvazo.content.block.CavitationGeneratorBlock> CAVITATION_GENERATOR =
            BLOCKS.register("cavitation_generator", () -> new com.cyvazo.content.block.CavitationGeneratorBlock(machine()));

    /** Gathers its Solar Panels' FE into its buffer and battery cell. */
    public static final DeferredHolder<Block, com.cyvazo.content.block.SolarArrayControllerBlock> SOLAR_ARRAY_CONTROLLER =
            BLOCKS.register("solar_array_controller",
                    () -> new com.cyvazo.content.block.SolarArrayControllerBlock(machine()));
    /** One Solar Panel per tier, reached through {@link #solarPanel}. */
    private static final java.util.Map<com.cyvazo.content.energy.SolarPanelMaterial,
            DeferredHolder<Block, com.cyvazo.content.block.SolarPanelBlock>> SOLAR_PANELS = solarPanels();

    /** Burns salvage and gear with rolled value for FE. */
    public static final DeferredHolder<Block, com.cyvazo.content.block.PotentialReactorBlock> POTENTIAL_REACTOR =
            BLOCKS.register("potential_reactor", () -> new com.cyvazo.content.block.PotentialReactorBlock(machine()));

    private ModBlocks() {
    }

    public static DeferredHolder<Block, com.cyvazo.content.block.ResonanceCalibratorBlock> resonanceCalibrator(
            com.cyvazo.content.calibration.ResonanceCalibratorChassis chassis) {
        return CALIBRATORS.get(chassis);
    }

    private static java.util.Map<com.cyvazo.content.calibration.ResonanceCalibratorChassis,
            DeferredHolder<Block, com.cyvazo.content.block.ResonanceCalibratorBlock>> calibrators() {
        var calibrators = new java.util.EnumMap<com.cyvazo.content.calibration.ResonanceCalibratorChassis,
                DeferredHolder<Block, com.cyvazo.content.block.ResonanceCalibratorBlock>>(
                com.cyvazo.content.calibration.ResonanceCalibratorChassis.class);
        for (var chassis : com.cyvazo.content.calibration.ResonanceCalibratorChassis.values()) {
            calibrators.put(chassis, BLOCKS.register(chassis.blockId(),
                    () -> new com.cyvazo.content.block.ResonanceCalibratorBlock(chassis, machine())));
        }
        return java.util.Collections.unmodifiableMap(calibrators);
    }

    public static DeferredHolder<Block, com.cyvazo.content.block.ComponentRecyclerBlock> componentRecycler(
            com.cyvazo.content.recycling.ComponentRecyclerChassis chassis) {
        return RECYCLERS.get(chassis);
    }

    private static java.util.Map<com.cyvazo.content.recycling.ComponentRecyclerChassis,
            DeferredHolder<Block, com.cyvazo.content.block.ComponentRecyclerBlock>> recyclers() {
        var recyclers = new java.util.EnumMap<com.cyvazo.content.recycling.ComponentRecyclerChassis,
                DeferredHolder<Block, com.cyvazo.content.block.ComponentRecyclerBlock>>(
                com.cyvazo.content.recycling.ComponentRecyclerChassis.class);
        for (var chassis : com.cyvazo.content.recycling.ComponentRecyclerChassis.values()) {
            recyclers.put(chassis, BLOCKS.register(chassis.blockId(),
                    () -> new com.cyvazo.content.block.ComponentRecyclerBlock(chassis, machine())));
        }
        return java.util.Collections.unmodifiableMap(recyclers);
    }

    public static DeferredHolder<Block, com.cyvazo.content.block.CrusherBlock> crusherChassis(
            com.cyvazo.content.machine.CrusherChassisMaterial material) {
        return CRUSHERS.get(material);
    }

    private static java.util.Map<com.cyvazo.content.machine.CrusherChassisMaterial,
            DeferredHolder<Block, com.cyvazo.content.block.CrusherBlock>> crushers() {
        var crushers = new java.util.EnumMap<com.cyvazo.content.machine.CrusherChassisMaterial,
                DeferredHolder<Block, com.cyvazo.content.block.CrusherBlock>>(com.cyvazo.content.machine.CrusherChassisMaterial.class);
        for (var material : com.cyvazo.content.machine.CrusherChassisMaterial.values()) {
            crushers.put(material, BLOCKS.register(material.blockId(),
                    () -> new com.cyvazo.content.block.CrusherBlock(material, machine())));
        }
        return java.util.Collections.unmodifiableMap(crushers);
    }

    /** Machines are metal: a pickaxe breaks them. */
    private static BlockBehaviour.Properties machine() {
        return BlockBehaviour.Properties.of().strength(3.5F).requiresCorrectToolForDrops().noOcclusion();
    }

    /** Debug fixtures are creative-only: nothing breaks them. */
    private static BlockBehaviour.Properties debug() {
        return BlockBehaviour.Properties.of().strength(-1.0F, 3_600_000.0F);
    }

    /** The Furnace of a chassis; PRIMITIVE is the Stage 0 {@link #FURNACE}. */
    public static DeferredHolder<Block, com.cyvazo.content.block.FurnaceBlock> furnaceChassis(
            com.cyvazo.content.machine.FurnaceChassisMaterial material) {
        return FURNACES.get(material);
    }

    private static java.util.Map<com.cyvazo.content.machine.FurnaceChassisMaterial,
            DeferredHolder<Block, com.cyvazo.content.block.FurnaceBlock>> furnaces() {
        var furnaces = new java.util.EnumMap<com.cyvazo.content.machine.FurnaceChassisMaterial,
                DeferredHolder<Block, com.cyvazo.content.block.FurnaceBlock>>(com.cyvazo.content.machine.FurnaceChassisMaterial.class);
        for (var material : com.cyvazo.content.machine.FurnaceChassisMaterial.values()) {
            furnaces.put(material, material.electric() ? BLOCKS.register(material.getSerializedName() + "_furnace",
                    () -> new com.cyvazo.content.block.FurnaceBlock(material, machine())) : FURNACE);
        }
        return java.util.Collections.unmodifiableMap(furnaces);
    }

    public static DeferredHolder<Block, com.cyvazo.content.block.AlloyFurnaceBlock> alloyFurnaceChassis(
            com.cyvazo.content.machine.AlloyFurnaceChassisMaterial material) {
        return ALLOY_FURNACES.get(material);
    }

    private static java.util.Map<com.cyvazo.content.machine.AlloyFurnaceChassisMaterial,
            DeferredHolder<Block, com.cyvazo.content.block.AlloyFurnaceBlock>> alloyFurnaces() {
        var furnaces = new java.util.EnumMap<com.cyvazo.content.machine.AlloyFurnaceChassisMaterial,
                DeferredHolder<Block, com.cyvazo.content.block.AlloyFurnaceBlock>>(
                com.cyvazo.content.machine.AlloyFurnaceChassisMaterial.class);
        for (var material : com.cyvazo.content.machine.AlloyFurnaceChassisMaterial.values()) {
            furnaces.put(material, BLOCKS.register(material.blockId(),
                    () -> new com.cyvazo.content.block.AlloyFurnaceBlock(material, machine())));
        }
        return java.util.Collections.unmodifiableMap(furnaces);
    }

    public static DeferredHolder<Block, com.cyvazo.content.block.BatteryChassisBlock> batteryChassis(
            com.cyvazo.content.energy.BatteryChassisMaterial material) {
        return BATTERY_CHASSIS.get(material);
    }

    private static java.util.Map<com.cyvazo.content.energy.BatteryChassisMaterial,
            DeferredHolder<Block, com.cyvazo.content.block.BatteryChassisBlock>> batteryChassisBlocks() {
        var chassis = new java.util.EnumMap<com.cyvazo.content.energy.BatteryChassisMaterial,
                DeferredHolder<Block, com.cyvazo.content.block.BatteryChassisBlock>>(com.cyvazo.content.energy.BatteryChassisMaterial.class);
        for (var material : com.cyvazo.content.energy.BatteryChassisMaterial.values()) {
            chassis.put(material, BLOCKS.register(material.blockId(),
                    () -> new com.cyvazo.content.block.BatteryChassisBlock(material, machine())));
        }
        return java.util.Collections.unmodifiableMap(chassis);
    }

    public static DeferredHolder<Block, com.cyvazo.content.block.SolidFuelBurnerBlock> solidFuelBurner(
            com.cyvazo.content.energy.SolidFuelBurnerChassis chassis) {
        return SOLID_FUEL_BURNERS.get(chassis);
    }

    private static java.util.Map<com.cyvazo.content.energy.SolidFuelBurnerChassis,
            DeferredHolder<Block, com.cyvazo.content.block.SolidFuelBurnerBlock>> solidFuelBurners() {
        var burners = new java.util.EnumMap<com.cyvazo.content.energy.SolidFuelBurnerChassis,
                DeferredHolder<Block, com.cyvazo.content.block.SolidFuelBurnerBlock>>(
                com.cyvazo.content.energy.SolidFuelBurnerChassis.class);
        for (var chassis : com.cyvazo.content.energy.SolidFuelBurnerChassis.values()) {
            burners.put(chassis, BLOCKS.register(chassis.blockId(),
                    () -> new com.cyvazo.content.block.SolidFuelBurnerBlock(chassis, machine())));
        }
        return java.util.Collections.unmodifiableMap(burners);
    }

    public static DeferredHolder<Block, com.cyvazo.content.block.CompressorTankBlock> compressorTank(
            com.cyvazo.content.machine.CompressorTankMaterial material) {
        return COMPRESSOR_TANKS.get(material);
    }

    private static java.util.Map<com.cyvazo.content.machine.CompressorTankMaterial,
            DeferredHolder<Block, com.cyvazo.content.block.CompressorTankBlock>> compressorTanks() {
        var tanks = new java.util.EnumMap<com.cyvazo.content.machine.CompressorTankMaterial,
                DeferredHolder<Block, com.cyvazo.content.block.CompressorTankBlock>>(
                com.cyvazo.content.machine.CompressorTankMaterial.class);
        for (var material : com.cyvazo.content.machine.CompressorTankMaterial.values()) {
            tanks.put(material, BLOCKS.register(material.blockId(),
                    () -> new com.cyvazo.content.block.CompressorTankBlock(material, machine())));
        }
        return java.util.Collections.unmodifiableMap(tanks);
    }

    /** Rots plant matter into biomass; needs no FE. */
    public static final DeferredHolder<Block, com.cyvazo.content.block.WoodenComposterBlock> WOODEN_COMPOSTER =
            BLOCKS.register("wooden_composter", () -> new com.cyvazo.content.block.WoodenComposterBlock(wooden()));
    /** The controller of the Wooden Dehumidifier cube, and the frames it is built from. */
    public static final DeferredHolder<Block, com.cyvazo.content.block.WoodenDehumidifierBlock> WOODEN_DEHUMIDIFIER =
            BLOCKS.register("wooden_dehumidifier", () -> new com.cyvazo.content.block.WoodenDehumidifierBlock(wooden()));
    public static final DeferredHolder<Block, Block> WOODEN_DEHUMIDIFIER_FRAME =
            BLOCKS.register("wooden_dehumidifier_frame", () -> new Block(wooden()));
    /** The foot of a Silica Gel Dehumidifier column, and the casings stacked on it. */
    public static final DeferredHolder<Block, com.cyvazo.content.block.SilicaGelDehumidifierBlock> SILICA_GEL_DEHUMIDIFIER =
            BLOCKS.register("silica_gel_dehumidifier", () -> new com.cyvazo.content.block.SilicaGelDehumidifierBlock(machine()));
    public static final DeferredHolder<Block, com.cyvazo.content.block.SilicaGelColumnCasingBlock> SILICA_GEL_COLUMN_CASING =
            BLOCKS.register("silica_gel_column_casing", () -> new com.cyvazo.content.block.SilicaGelColumnCasingBlock(machine()));

    /** Wooden machines break by hand. */
    private static BlockBehaviour.Properties wooden() {
        return BlockBehaviour.Properties.of().strength(2.0F).noOcclusion();
    }

    public static DeferredHolder<Block, com.cyvazo.content.block.SolarPanelBlock> solarPanel(
            com.cyvazo.content.energy.SolarPanelMaterial material) {
        return SOLAR_PANELS.get(material);
    }

    private static java.util.Map<com.cyvazo.content.energy.SolarPanelMaterial,
            DeferredHolder<Block, com.cyvazo.content.block.SolarPanelBlock>> solarPanels() {
        var panels = new java.util.EnumMap<com.cyvazo.content.energy.SolarPanelMaterial,
                DeferredHolder<Block, com.cyvazo.content.block.SolarPanelBlock>>(
                com.cyvazo.content.energy.SolarPanelMaterial.class);
        for (var material : com.cyvazo.content.energy.SolarPanelMaterial.values()) {
            panels.put(material, BLOCKS.register(material.blockId(),
                    () -> new com.cyvazo.content.block.SolarPanelBlock(material, machine())));
        }
        return java.util.Collections.unmodifiableMap(panels);
    }

    /** The mod's own ores, one per material with an ore ({@code MaterialCatalog.oreIds()}), reached through {@link #ore}. */
    private static final java.util.Map<String, DeferredHolder<Block, Block>> ORES = ores();

    public static DeferredHolder<Block, Block> ore(String materialId) {
        return ORES.get(materialId);
    }

    /** Ores are stone: a pickaxe that reaches their hardness harvests them. */
    private static java.util.Map<String, DeferredHolder<Block, Block>> ores() {
        var ores = new java.util.LinkedHashMap<String, DeferredHolder<Block, Block>>();
        for (String material : com.cyvazo.content.material.MaterialCatalog.oreIds()) {
            ores.put(material, BLOCKS.register(new com.cyvazo.content.item.OreBlockItem.Definition(material).blockId(),
                    () -> new Block(BlockBehaviour.Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops())));
        }
        return java.util.Collections.unmodifiableMap(ores);
    }

    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
    }
}
