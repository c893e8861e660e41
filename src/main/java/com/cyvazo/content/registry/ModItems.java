package com.cyvazo.content.registry;

import com.cyvazo.CyvaZo;
import com.cyvazo.content.affixsorter.RuleCoreMaterial;
import com.cyvazo.content.energy.BatteryCellMaterial;
import com.cyvazo.content.energy.HeatCoreMaterial;
import com.cyvazo.content.item.BatteryCellItem;
import com.cyvazo.content.item.GlyphItem;
import com.cyvazo.content.item.JewelItem;
import com.cyvazo.content.item.KilnCoreItem;
import com.cyvazo.content.item.MachineBlockItem;
import com.cyvazo.content.item.MachinePartItem;
import com.cyvazo.content.item.RefinementConsumableItem;
import com.cyvazo.content.item.RuleCoreItem;
import com.cyvazo.content.item.SoulTransferItem;
import com.cyvazo.content.item.UreaItem;
import com.cyvazo.content.machine.FluidPumpMaterial;
import com.cyvazo.content.machine.ServoMaterial;
import com.cyvazo.rpg.MachinePartType;
import com.cyvazo.rpg.MachineType;
import com.cyvazo.rpg.ModifierSet;
import com.cyvazo.rpg.jewel.JewelColour;
import com.cyvazo.rpg.refinement.RefinementAction;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's items. Material families are kept in maps keyed by material, each reached through its
 * accessor, e.g. {@code ModItems.batteryCell(BatteryCellMaterial.IRON)}.
 */
public final class ModItems {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, CyvaZo.MODID);

    /** Every battery cell, the odd unique cells included, under its material's item id. */
    public static final Map<BatteryCellMaterial, DeferredHolder<Item, BatteryCellItem>> BATTERY_CELLS =
            family(BatteryCellMaterial.class, material -> ITEMS.register(material.itemId(),
                    () -> new BatteryCellItem(material, new Item.Properties().stacksTo(1))));
    private static final Map<HeatCoreMaterial, DeferredHolder<Item, MachinePartItem>> HEAT_CORES =
            family(HeatCoreMaterial.class, material -> ITEMS.register(material.itemId(),
                    () -> new MachinePartItem(MachinePartType.HEAT_CORE, MachineType.FURNACE, ModifierSet.empty(),
                            material.stage(), new Item.Properties())));
    private static final Map<ServoMaterial, DeferredHolder<Item, MachinePartItem>> SERVOS =
            family(ServoMaterial.class, material -> ITEMS.register(material.itemId(),
                    () -> new MachinePartItem(MachinePartType.SERVO, MachineType.METAL_PRESS, ModifierSet.empty(),
                            material.stage(), new Item.Properties())));
    private static final Map<FluidPumpMaterial, DeferredHolder<Item, MachinePartItem>> FLUID_PUMPS =
            family(FluidPumpMaterial.class, material -> ITEMS.register(material.itemId(),
                    () -> new MachinePartItem(MachinePartType.FLUID_PUMP, MachineType.MELTER, ModifierSet.empty(),
                            material.stage(), new Item.Properties())));
    /** Crush heads: the Crusher's rolls, also fitted to the Melter. */
    private static final Map<com.cyvazo.content.machine.CrushHeadMaterial, DeferredHolder<Item, MachinePartItem>> CRUSH_HEADS =
            family(com.cyvazo.content.machine.CrushHeadMaterial.class, material -> ITEMS.register(material.itemId(),
                    () -> new MachinePartItem(MachinePartType.CRUSH_HEAD, MachineType.CRUSHER, ModifierSet.empty(),
                            material.stage(), new Item.Properties())));
    /** The Crushers' items, one per chassis; they carry traits onto the block they place. */
    private static final Map<com.cyvazo.content.machine.CrusherChassisMaterial, DeferredHolder<Item, MachineBlockItem>> CRUSHER_CHASSIS =
            family(com.cyvazo.content.machine.CrusherChassisMaterial.class, material -> ITEMS.register(material.blockId(),
                    () -> new MachineBlockItem(ModBlocks.crusherChassis(material).get(), MachineType.CRUSHER,
                            new Item.Properties())));
    /** Alloy crucibles: the Alloy Furnace's melting pot, which decides its hoppers. */
    private static final Map<com.cyvazo.content.machine.AlloyCrucibleMaterial, DeferredHolder<Item, MachinePartItem>> ALLOY_CRUCIBLES =
            family(com.cyvazo.content.machine.AlloyCrucibleMaterial.class, material -> ITEMS.register(material.itemId(),
                    () -> new MachinePartItem(MachinePartType.ALLOY_CRUCIBLE, MachineType.ALLOY_FURNACE, ModifierSet.empty(),
                            material.stage(), new Item.Properties())));
    /** The Alloy Furnaces' items, one per chassis. */
    private static final Map<com.cyvazo.content.machine.AlloyFurnaceChassisMaterial, DeferredHolder<Item, MachineBlockItem>> ALLOY_FURNACE_CHASSIS =
            family(com.cyvazo.content.machine.AlloyFurnaceChassisMaterial.class, material -> ITEMS.register(material.blockId(),
                    () -> new MachineBlockItem(ModBlocks.alloyFurnaceChassis(material).get(), MachineType.ALLOY_FURNACE,
                            new Item.Properties())));

    /** Fuel boxes: the Solid Fuel Burner's hoppers; the material sets the bins. */
    private static final Map<com.cyvazo.content.energy.FuelBoxMaterial, DeferredHolder<Item, MachinePartItem>> FUEL_BOXES =
            family(com.cyvazo.content.energy.FuelBoxMaterial.class, material -> ITEMS.register(material.itemId(),
                    () -> new MachinePartItem(MachinePartType.FUEL_BOX, MachineType.SOLID_FUEL_BURNER, ModifierSet.empty(),
                            material.stage(), new Item.Properties())));
    /** Fuel tanks: fitted in a Fuel Box's place, they keep their fluid on the item. */
    private static final Map<com.cyvazo.content.energy.FuelTankMaterial, DeferredHolder<Item, MachinePartItem>> FUEL_TANKS =
            family(com.cyvazo.content.energy.FuelTankMaterial.class, material -> ITEMS.register(material.itemId(),
                    () -> new MachinePartItem(MachinePartType.FUEL_TANK, MachineType.SOLID_FUEL_BURNER,
                            material.modifierSet(), material.stage(), new Item.Properties().stacksTo(1))));
    /** The Solid Fuel Burners' items, one per chassis. */
    private static final Map<com.cyvazo.content.energy.SolidFuelBurnerChassis, DeferredHolder<Item, MachineBlockItem>> SOLID_FUEL_BURNERS =
            family(com.cyvazo.content.energy.SolidFuelBurnerChassis.class, chassis -> ITEMS.register(chassis.blockId(),
                    () -> new MachineBlockItem(ModBlocks.solidFuelBurner(chassis).get(), MachineType.SOLID_FUEL_BURNER,
                            new Item.Properties())));
    /** The tanks' items; one to a stack, since a tank item may carry its fluid. */
    private static final Map<com.cyvazo.content.machine.CompressorTankMaterial,
            DeferredHolder<Item, com.cyvazo.content.item.CompressorTankBlockItem>> COMPRESSOR_TANKS =
            family(com.cyvazo.content.machine.CompressorTankMaterial.class, material -> ITEMS.register(material.blockId(),
                    () -> new com.cyvazo.content.item.CompressorTankBlockItem(ModBlocks.compressorTank(material).get(),
                            material, new Item.Properties().stacksTo(1))));

    /** One jewel item per colour, under the colour's item id. */
    public static final Map<JewelColour, DeferredHolder<Item, JewelItem>> JEWELS =
            family(JewelColour.class, colour -> ITEMS.register(colour.itemId(),
                    () -> new JewelItem(colour, new Item.Properties().stacksTo(1))));

    /** The Steel servo under its own name; the same item as {@code servo(ServoMaterial.STEEL)}. */
    public static final DeferredHolder<Item, MachinePartItem> STEEL_SERVO = SERVOS.get(ServoMaterial.STEEL);
    public static final DeferredHolder<Item, KilnCoreItem> KILN_CORE =
            ITEMS.register("kiln_core", () -> new KilnCoreItem(new Item.Properties()));
    public static final DeferredHolder<Item, RuleCoreItem> EXOTIC_RULE_CORE =
            ITEMS.register(RuleCoreMaterial.EXOTIC.itemId(),
                    () -> new RuleCoreItem(RuleCoreMaterial.EXOTIC, new Item.Properties()));

    /** The Phase Array glyph; its tier lives on the stack. */
    public static final DeferredHolder<Item, GlyphItem> GLYPH =
            ITEMS.register("glyph", () -> new GlyphItem(new Item.Properties()));
    /**
     * Carries one machine soul from a machine or an awake dormant site to another machine. One to
     * a stack, since a charge is kept on the stack.
     */
    public static final DeferredHolder<Item, SoulTransferItem> SOUL_TRANSFER =
            ITEMS.register("soul_transfer", () -> new SoulTransferItem(new Item.Properties().stacksTo(1)));
    /** Copies a refinable item once; the copy is marked Mirrored. */
    public static final DeferredHolder<Item, RefinementConsumableItem> MIRROR_CATALYST =
            ITEMS.register("mirror_catalyst",
                    () -> new RefinementConsumableItem(RefinementAction.MIRROR, new Item.Properties()));

    /** The unique parts by id, each counting as its catalogue stage; the unique cells are in BATTERY_CELLS. */
    public static final Map<String, DeferredHolder<Item, MachinePartItem>> UNIQUE_PARTS =
            com.cyvazo.rpg.unique.UniqueItems.all().stream().filter(unique -> unique.part() != null)
                    .collect(java.util.stream.Collectors.toMap(com.cyvazo.rpg.unique.UniqueDefinition::id,
                            unique -> ITEMS.register(unique.id(), () -> new MachinePartItem(unique.part(),
                                    unique.machine(), ModifierSet.empty(), unique.stage(),
                                    new Item.Properties().stacksTo(1))),
                            (first, second) -> first, java.util.LinkedHashMap::new));

    /** The blocks' items: machine parts carry traits onto the block they place. */
    public static final DeferredHolder<Item, MachineBlockItem> PHASE_COIL = ITEMS.register("phase_coil",
            () -> new MachineBlockItem(ModBlocks.PHASE_COIL.get(), MachineType.PHASE_COIL, new Item.Properties()));
    public static final DeferredHolder<Item, MachineBlockItem> PHASE_EMITTER = ITEMS.register("phase_emitter",
            () -> new MachineBlockItem(ModBlocks.PHASE_EMITTER.get(), MachineType.PHASE_EMITTER, new Item.Properties()));
    /** The Phase Array's Cradle; it rolls no traits, so a plain block item places it. */
    public static final DeferredHolder<Item, BlockItem> EXOTIC_AFFIX_FORGE = ITEMS.register("exotic_affix_forge",
            () -> new BlockItem(ModBlocks.EXOTIC_AFFIX_FORGE.get(), new Item.Properties()));
    public static final DeferredHolder<Item, BlockItem> DORMANT_MACHINE = ITEMS.register("dormant_machine",
            () -> new BlockItem(ModBlocks.DORMANT_MACHINE.get(), new Item.Properties()));
    public static final DeferredHolder<Item, BlockItem> DEBUG_BATTERY = ITEMS.register("debug_battery",
            () -> new BlockItem(ModBlocks.DEBUG_BATTERY.get(), new Item.Properties()));
    public static final DeferredHolder<Item, BlockItem> DEBUG_TRASHCAN = ITEMS.register("debug_trashcan",
            () -> new BlockItem(ModBlocks.DEBUG_TRASHCAN.get(), new Item.Properties()));
    public static final DeferredHolder<Item, BlockItem> DEBUG_REROLLER = ITEMS.register("debug_reroller",
            () -> new BlockItem(ModBlocks.DEBUG_REROLLER.get(), new Item.Properties()));

    public static final DeferredHolder<Item, com.cyvazo.content.item.CableItem> CABLE = ITEMS.register("cable",
            () -> new com.cyvazo.content.item.CableItem(ModBlocks.CABLE.get(), new Item.Properties()));
    public static final DeferredHolder<Item, com.cyvazo.content.item.UniversalConnectorItem> UNIVERSAL_CONNECTOR =
            ITEMS.register("universal_connector", () -> new com.cyvazo.content.item.UniversalConnectorItem(
                    ModBlocks.UNIVERSAL_CONNECTOR.get(), new Item.Properties()));
    /** The connector modules, one per tier, named like "copper_energy_connector". */
    private static final Map<com.cyvazo.content.cable.EnergyConnectorTier,
            DeferredHolder<Item, com.cyvazo.content.item.EnergyConnectorItem>> ENERGY_CONNECTORS =
            family(com.cyvazo.content.cable.EnergyConnectorTier.class, tier -> ITEMS.register(
                    tier.name().toLowerCase(java.util.Locale.ROOT) + "_energy_connector",
                    () -> new com.cyvazo.content.item.EnergyConnectorItem(tier, new Item.Properties())));
    private static final Map<com.cyvazo.content.cable.ItemConnectorTier,
            DeferredHolder<Item, com.cyvazo.content.item.ItemConnectorItem>> ITEM_CONNECTORS =
            family(com.cyvazo.content.cable.ItemConnectorTier.class, tier -> ITEMS.register(
                    tier.name().toLowerCase(java.util.Locale.ROOT) + "_item_connector",
                    () -> new com.cyvazo.content.item.ItemConnectorItem(tier, new Item.Properties())));
    private static final Map<com.cyvazo.content.cable.FluidConnectorTier,
            DeferredHolder<Item, com.cyvazo.content.item.FluidConnectorItem>> FLUID_CONNECTORS =
            family(com.cyvazo.content.cable.FluidConnectorTier.class, tier -> ITEMS.register(
                    tier.name().toLowerCase(java.util.Locale.ROOT) + "_fluid_connector",
                    () -> new com.cyvazo.content.item.FluidConnectorItem(tier, new Item.Properties())));

    /** Rerolls every affix of a refinable item (or the conditions of a job chip); the rarity stays. */
    public static final DeferredHolder<Item, RefinementConsumableItem> CHAOS_CRYSTAL =
            ITEMS.register("chaos_crystal",
                    () -> new RefinementConsumableItem(RefinementAction.FULL_REROLL, new Item.Properties()));
    /** Corrupts a refinable item once; a corrupted item takes no more refinement. */
    public static final DeferredHolder<Item, RefinementConsumableItem> VOLATILE_CATALYST =
            ITEMS.register("volatile_catalyst",
                    () -> new RefinementConsumableItem(RefinementAction.CORRUPT, new Item.Properties()));
    /** Adds a random affix; a Normal item turns Magic to make room. */
    public static final DeferredHolder<Item, RefinementConsumableItem> AFFIX_INJECTOR =
            ITEMS.register("affix_injector",
                    () -> new RefinementConsumableItem(RefinementAction.RANDOM_ADD, new Item.Properties()));
    /** Takes a random affix off. */
    public static final DeferredHolder<Item, RefinementConsumableItem> NULL_CRYSTAL =
            ITEMS.register("null_crystal",
                    () -> new RefinementConsumableItem(RefinementAction.RANDOM_REMOVE, new Item.Properties()));
    /** Raises the rarity one step, adding an affix. */
    public static final DeferredHolder<Item, RefinementConsumableItem> ASCENSION_MATRIX =
            ITEMS.register("ascension_matrix",
                    () -> new RefinementConsumableItem(RefinementAction.ASCEND_RARITY, new Item.Properties()));
    /**
     * Crystals spent like any currency, or set in the Affix Forge's Modifier Socket as its focus.
     * Conservation keeps every line and raises a random affix one tier; Stabilization settles the
     * item by filling every open affix slot.
     */
    public static final DeferredHolder<Item, RefinementConsumableItem> CONSERVATION_CRYSTAL =
            ITEMS.register("conservation_crystal",
                    () -> new RefinementConsumableItem(RefinementAction.RANDOM_UPGRADE, new Item.Properties()));
    public static final DeferredHolder<Item, RefinementConsumableItem> STABILIZATION_CRYSTAL =
            ITEMS.register("stabilization_crystal",
                    () -> new RefinementConsumableItem(RefinementAction.FILL_OPEN_SLOTS, new Item.Properties()));
    /** Affix Forge upgrades, one of each in its own slot; the Resonance Matrix lets it use the Mirror. */
    public static final DeferredHolder<Item, RefinementConsumableItem> AFFIX_LENS_ARRAY =
            ITEMS.register("affix_lens_array",
                    () -> new RefinementConsumableItem(null, new Item.Properties().stacksTo(1)));
    public static final DeferredHolder<Item, RefinementConsumableItem> AFFIX_MODIFIER_SOCKET =
            ITEMS.register("affix_modifier_socket",
                    () -> new RefinementConsumableItem(null, new Item.Properties().stacksTo(1)));
    public static final DeferredHolder<Item, RefinementConsumableItem> AFFIX_RESONANCE_MATRIX =
            ITEMS.register("affix_resonance_matrix",
                    () -> new RefinementConsumableItem(null, new Item.Properties().stacksTo(1)));
    /** The modifier lenses: they add into the selected open slot or raise the selected affix. */
    private static final java.util.List<DeferredHolder<Item, com.cyvazo.content.item.RefinementLensItem>> MODIFIER_LENSES =
            java.util.List.of(ITEMS.register("modifier_lens",
                    () -> new com.cyvazo.content.item.RefinementLensItem(new Item.Properties())));
    /** The Affix Forge's item; the forge rolls no traits, so a plain block item places it. */
    public static final DeferredHolder<Item, BlockItem> AFFIX_FORGE = ITEMS.register("affix_forge",
            () -> new BlockItem(ModBlocks.AFFIX_FORGE.get(), new Item.Properties()));

    /** Fertiliser: works as bone meal, by hand and from a dispenser. */
    public static final DeferredHolder<Item, UreaItem> UREA = ITEMS.register("urea", () -> new UreaItem(new Item.Properties()));

    /** Machine-screen tab icons: gear, stats, refinement and mastery. */
    public static final DeferredHolder<Item, Item> WRENCH = ITEMS.register("wrench", () -> new Item(new Item.Properties().stacksTo(1)));
    public static final DeferredHolder<Item, Item> CONFIGURATOR = ITEMS.register("configurator",
            () -> new Item(new Item.Properties().stacksTo(1)));
    public static final DeferredHolder<Item, Item> AFFIX_MODIFIER = ITEMS.register("affix_modifier", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> MASTERY_REFUND = ITEMS.register("mastery_refund", () -> new Item(new Item.Properties()));

    /** Work orders: the terminal's item, the chips, and the Requisition spent on a reroll. */
    public static final DeferredHolder<Item, BlockItem> DISPATCH_TERMINAL = ITEMS.register("dispatch_terminal",
            () -> new BlockItem(ModBlocks.DISPATCH_TERMINAL.get(), new Item.Properties()));
    public static final DeferredHolder<Item, com.cyvazo.content.item.JobChipItem> JOB_CHIP = ITEMS.register("job_chip",
            () -> new com.cyvazo.content.item.JobChipItem(new Item.Properties()));
    public static final DeferredHolder<Item, com.cyvazo.content.item.CompletedJobChipItem> COMPLETED_JOB_CHIP =
            ITEMS.register("completed_job_chip",
                    () -> new com.cyvazo.content.item.CompletedJobChipItem(new Item.Properties()));
    public static final DeferredHolder<Item, Item> REQUISITION =
            ITEMS.register("requisition", () -> new Item(new Item.Properties()));

    /** The Identifier's item. */
    public static final DeferredHolder<Item, MachineBlockItem> IDENTIFIER = ITEMS.register("identifier",
            () -> new MachineBlockItem(ModBlocks.IDENTIFIER.get(), MachineType.IDENTIFIER, new Item.Properties()));
    /** A bucket of identifying fluid; the Identifier empties it into its tank and gives the bucket back. */
    public static final DeferredHolder<Item, Item> IDENTIFYING_FLUID_BUCKET = ITEMS.register("identifying_fluid_bucket",
            () -> new Item(new Item.Properties().stacksTo(1)));
    /** The Affix Sorter's item; its rule program rides along as a component. */
    public static final DeferredHolder<Item, MachineBlockItem> AFFIX_SORTER = ITEMS.register("affix_sorter",
            () -> new MachineBlockItem(ModBlocks.AFFIX_SORTER.get(), MachineType.AFFIX_SORTER, new Item.Properties()));
    /** Copies one sorter's rule program and writes it to another; one to a stack, as it holds a program. */
    public static final DeferredHolder<Item, com.cyvazo.content.item.RuleCardItem> RULE_CARD = ITEMS.register("rule_card",
            () -> new com.cyvazo.content.item.RuleCardItem(new Item.Properties().stacksTo(1)));

    /** The Battery Assembler's item. */
    public static final DeferredHolder<Item, MachineBlockItem> BATTERY_ASSEMBLER = ITEMS.register("battery_assembler",
            () -> new MachineBlockItem(ModBlocks.BATTERY_ASSEMBLER.get(), MachineType.BATTERY_ASSEMBLER, new Item.Properties()));
    /** What the Battery Assembler pours from Ender Slurry; a Vacuum Collapse Generator burns it. */
    public static final DeferredHolder<Item, Item> VOID_CATALYST =
            ITEMS.register("void_catalyst", () -> new Item(new Item.Properties()));

    /** The Bio Generator's item. */
    public static final DeferredHolder<Item, MachineBlockItem> BIO_GENERATOR = ITEMS.register("bio_generator",
            () -> new MachineBlockItem(ModBlocks.BIO_GENERATOR.get(), MachineType.BIO_GENERATOR, new Item.Properties()));
    /** Biomass, the Bio Generator's fuel: Rich digests to twice the gas of Composted. */
    public static final DeferredHolder<Item, Item> RICH_BIOMASS =
            ITEMS.register("rich_biomass", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> COMPOSTED_BIOMASS =
            ITEMS.register("composted_biomass", () -> new Item(new Item.Properties()));
    /** The wooden and the silica gel machines have no MachineType, so their items are plain block items. */
    public static final DeferredHolder<Item, BlockItem> WOODEN_COMPOSTER = ITEMS.register("wooden_composter",
            () -> new BlockItem(ModBlocks.WOODEN_COMPOSTER.get(), new Item.Properties()));
    public static final DeferredHolder<Item, BlockItem> WOODEN_DEHUMIDIFIER = ITEMS.register("wooden_dehumidifier",
            () -> new BlockItem(ModBlocks.WOODEN_DEHUMIDIFIER.get(), new Item.Properties()));
    public static final DeferredHolder<Item, BlockItem> WOODEN_DEHUMIDIFIER_FRAME = ITEMS.register("wooden_dehumidifier_frame",
            () -> new BlockItem(ModBlocks.WOODEN_DEHUMIDIFIER_FRAME.get(), new Item.Properties()));
    public static final DeferredHolder<Item, BlockItem> SILICA_GEL_DEHUMIDIFIER = ITEMS.register("silica_gel_dehumidifier",
            () -> new BlockItem(ModBlocks.SILICA_GEL_DEHUMIDIFIER.get(), new Item.Properties()));
    public static final DeferredHolder<Item, BlockItem> SILICA_GEL_COLUMN_CASING = ITEMS.register("silica_gel_column_casing",
            () -> new BlockItem(ModBlocks.SILICA_GEL_COLUMN_CASING.get(), new Item.Properties()));
    /** Desiccant beads: dry ones (and the Supercharged grade) go into a column's lanes and leave saturated. */
    public static final DeferredHolder<Item, Item> SILICA_GEL_BEADS =
            ITEMS.register("silica_gel_beads", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> SUPERCHARGED_SILICA_GEL_BEADS =
            ITEMS.register("supercharged_silica_gel_beads", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> SATURATED_SILICA_GEL_BEADS =
            ITEMS.register("saturated_silica_gel_beads", () -> new Item(new Item.Properties()));
    /** Fitted ahead of a pump on the Bio Generator's gas line; its recovery comes from its calibration. */
    public static final DeferredHolder<Item, com.cyvazo.content.item.BiogasMembraneItem> BIOGAS_MEMBRANE =
            ITEMS.register("biogas_membrane",
                    () -> new com.cyvazo.content.item.BiogasMembraneItem(new Item.Properties().stacksTo(1)));

    /** The Corrosion Cell's item. */
    public static final DeferredHolder<Item, MachineBlockItem> CORROSION_CELL = ITEMS.register("corrosion_cell",
            () -> new MachineBlockItem(ModBlocks.CORROSION_CELL.get(), MachineType.CORROSION_CELL, new Item.Properties()));

    /** The Vacuum Collapse Generator's item and its gear: void chambers, collapse nozzles, stabilizers. */
    public static final DeferredHolder<Item, MachineBlockItem> VACUUM_COLLAPSE_GENERATOR = ITEMS.register(
            "vacuum_collapse_generator", () -> new MachineBlockItem(ModBlocks.VACUUM_COLLAPSE_GENERATOR.get(),
                    MachineType.VACUUM_COLLAPSE_GENERATOR, new Item.Properties()));
    /** Every collapse nozzle; the Steel one fits the Cavitation Generator. */
    public static final Map<com.cyvazo.content.energy.CollapseNozzleMaterial, DeferredHolder<Item, MachinePartItem>> COLLAPSE_NOZZLES =
            family(com.cyvazo.content.energy.CollapseNozzleMaterial.class, material -> ITEMS.register(material.itemId(),
                    () -> new MachinePartItem(MachinePartType.COLLAPSE_NOZZLE, MachineType.VACUUM_COLLAPSE_GENERATOR,
                            ModifierSet.empty(), material.stage(), new Item.Properties())));
    private static final Map<com.cyvazo.content.energy.VacuumCollapsePartMaterial, DeferredHolder<Item, MachinePartItem>> VOID_CHAMBERS =
            family(com.cyvazo.content.energy.VacuumCollapsePartMaterial.class, material -> ITEMS.register(material.chamberItemId(),
                    () -> new MachinePartItem(MachinePartType.VOID_CHAMBER, MachineType.VACUUM_COLLAPSE_GENERATOR,
                            ModifierSet.empty(), material.stage(), new Item.Properties())));
    private static final Map<com.cyvazo.content.energy.VacuumCollapsePartMaterial, DeferredHolder<Item, MachinePartItem>> DIMENSIONAL_STABILIZERS =
            family(com.cyvazo.content.energy.VacuumCollapsePartMaterial.class, material -> ITEMS.register(material.stabilizerItemId(),
                    () -> new MachinePartItem(MachinePartType.DIMENSIONAL_STABILIZER, MachineType.VACUUM_COLLAPSE_GENERATOR,
                            ModifierSet.empty(), material.stage(), new Item.Properties())));

    /** The gas-chemistry machines' items. */
    public static final DeferredHolder<Item, MachineBlockItem> COAL_GASIFIER = ITEMS.register("coal_gasifier",
            () -> new MachineBlockItem(ModBlocks.COAL_GASIFIER.get(), MachineType.COAL_GASIFIER, new Item.Properties()));
    public static final DeferredHolder<Item, MachineBlockItem> SYNGAS_COMBUSTOR = ITEMS.register("syngas_combustor",
            () -> new MachineBlockItem(ModBlocks.SYNGAS_COMBUSTOR.get(), MachineType.SYNGAS_COMBUSTOR,
                    new Item.Properties()));
    public static final DeferredHolder<Item, MachineBlockItem> STEAM_METHANE_REFORMER =
            ITEMS.register("steam_methane_reformer", () -> new MachineBlockItem(ModBlocks.STEAM_METHANE_REFORMER.get(),
                    MachineType.STEAM_METHANE_REFORMER, new Item.Properties()));
    /** The Steam Methane Reformer's catalyst, in its gear slot 3; reforming needs it. */
    public static final DeferredHolder<Item, MachinePartItem> REFORMING_CATALYST_BED =
            ITEMS.register("reforming_catalyst_bed", () -> new MachinePartItem(MachinePartType.REFORMING_CATALYST_BED,
                    MachineType.STEAM_METHANE_REFORMER, ModifierSet.empty(), 5, new Item.Properties()));

    /** The Melter's item. */
    public static final DeferredHolder<Item, MachineBlockItem> MELTER = ITEMS.register("melter",
            () -> new MachineBlockItem(ModBlocks.MELTER.get(), MachineType.MELTER, new Item.Properties()));

    /** Plain material items by id, reached through {@link #materialItem}. */
    private static final Map<String, DeferredHolder<Item, Item>> MATERIAL_ITEMS = materials("scrap", "plant_reagent", "iron_dust", "tin_dust", "lead_dust", "tin_ingot", "lead_ingot", "bronze_ingot",
            "steel_ingot", "iron_plate", "steel_plate",
            "iron_gear", "matrix", "stabilization_catalyst",
            "nullite_ingot", "tungstensteel_plate", "copper_plate", "aluminum_plate", "titanium_ingot", "titanium_plate", "rubber", "battery_cell",
            "electrolyte", "metal_sludge", "collapse_residue", "coal_dust",
            "nickel_ingot", "silver_ingot", "invar_ingot", "aethergold_ingot", "nickel_dust", "tungsten_dust");

    /** The Metal Presses' items: the Stage 3 Crude press and the Steel press. */
    public static final DeferredHolder<Item, MachineBlockItem> CRUDE_METAL_PRESS = ITEMS.register("crude_metal_press",
            () -> new MachineBlockItem(ModBlocks.CRUDE_METAL_PRESS.get(), MachineType.METAL_PRESS, new Item.Properties()));
    public static final DeferredHolder<Item, MachineBlockItem> METAL_PRESS = ITEMS.register("metal_press",
            () -> new MachineBlockItem(ModBlocks.METAL_PRESS.get(), MachineType.METAL_PRESS, new Item.Properties()));
    /** Molds select what a Metal Press makes; the name before {@code _mold} is the recipe's mold. */
    public static final DeferredHolder<Item, Item> PLATE_MOLD =
            ITEMS.register("plate_mold", () -> new Item(new Item.Properties().stacksTo(1)));
    public static final DeferredHolder<Item, Item> GEAR_MOLD =
            ITEMS.register("gear_mold", () -> new Item(new Item.Properties().stacksTo(1)));
    public static final DeferredHolder<Item, Item> CIRCUIT_MOLD =
            ITEMS.register("circuit_mold", () -> new Item(new Item.Properties().stacksTo(1)));

    /** What an overheated Furnace lane makes of its smelt. */
    public static final DeferredHolder<Item, Item> MALFORMED_INGOT =
            ITEMS.register("malformed_ingot", () -> new Item(new Item.Properties()));
    /** The Stage 0 coal Furnace's item. */
    public static final DeferredHolder<Item, MachineBlockItem> FURNACE = ITEMS.register("furnace",
            () -> new MachineBlockItem(ModBlocks.FURNACE.get(), MachineType.FURNACE, new Item.Properties()));
    /** The electric Furnaces' items, one per chassis. */
    private static final Map<com.cyvazo.content.machine.FurnaceChassisMaterial, DeferredHolder<Item, MachineBlockItem>> FURNACE_CHASSIS =
            furnaceChassisItems();

    /** The Battery Chassis items, one per material; they carry traits and the band colour. */
    private static final Map<com.cyvazo.content.energy.BatteryChassisMaterial, DeferredHolder<Item, MachineBlockItem>> BATTERY_CHASSIS =
            family(com.cyvazo.content.energy.BatteryChassisMaterial.class, material -> ITEMS.register(material.blockId(),
                    () -> new MachineBlockItem(ModBlocks.batteryChassis(material).get(), MachineType.BATTERY_CHASSIS,
                            new Item.Properties())));

    /** Disassembly heads: the Component Recycler's claws. */
    private static final Map<com.cyvazo.content.recycling.DisassemblyHeadMaterial, DeferredHolder<Item, MachinePartItem>> DISASSEMBLY_HEADS =
            family(com.cyvazo.content.recycling.DisassemblyHeadMaterial.class, material -> ITEMS.register(material.itemId(),
                    () -> new MachinePartItem(MachinePartType.DISASSEMBLY_HEAD, MachineType.COMPONENT_RECYCLER,
                            ModifierSet.empty(), material.stage(), new Item.Properties())));
    /** Recovery filters: they catch a Component Recycler's secondary returns. */
    private static final Map<com.cyvazo.content.energy.RecoveryFilterMaterial, DeferredHolder<Item, MachinePartItem>> RECOVERY_FILTERS =
            family(com.cyvazo.content.energy.RecoveryFilterMaterial.class, material -> ITEMS.register(material.itemId(),
                    () -> new MachinePartItem(MachinePartType.RECOVERY_FILTER, MachineType.COMPONENT_RECYCLER,
                            ModifierSet.empty(), material.stage(), new Item.Properties())));
    /** The Component Recyclers' items, one per chassis. */
    private static final Map<com.cyvazo.content.recycling.ComponentRecyclerChassis, DeferredHolder<Item, MachineBlockItem>> RECYCLERS =
            family(com.cyvazo.content.recycling.ComponentRecyclerChassis.class, chassis -> ITEMS.register(chassis.blockId(),
                    () -> new MachineBlockItem(ModBlocks.componentRecycler(chassis).get(), MachineType.COMPONENT_RECYCLER,
                            new Item.Properties())));
    public static final DeferredHolder<Item, BlockItem> HAND_CRANK = ITEMS.register("hand_crank",
            () -> new BlockItem(ModBlocks.HAND_CRANK.get(), new Item.Properties()));
    /** Salvage: a dead circuit board the Component Recycler strips for its redstone. */
    public static final DeferredHolder<Item, Item> BROKEN_CIRCUIT =
            ITEMS.register("broken_circuit", () -> new Item(new Item.Properties()));

    /** The Resonance Calibrators' items, one per chassis. */
    private static final Map<com.cyvazo.content.calibration.ResonanceCalibratorChassis, DeferredHolder<Item, MachineBlockItem>> CALIBRATORS =
            family(com.cyvazo.content.calibration.ResonanceCalibratorChassis.class, chassis -> ITEMS.register(chassis.blockId(),
                    () -> new MachineBlockItem(ModBlocks.resonanceCalibrator(chassis).get(), MachineType.RESONANCE_CALIBRATOR,
                            new Item.Properties())));
    /** The Calibrator's gear: resonance coils, control boards and stabilizer matrices, one per material. */
    private static final Map<com.cyvazo.content.calibration.CalibrationGearMaterial, DeferredHolder<Item, MachinePartItem>> RESONANCE_COILS =
            calibrationGear("resonance_coil", MachinePartType.RESONANCE_COIL);
    private static final Map<com.cyvazo.content.calibration.CalibrationGearMaterial, DeferredHolder<Item, MachinePartItem>> CONTROL_BOARDS =
            calibrationGear("control_board", MachinePartType.CONTROL_BOARD);
    private static final Map<com.cyvazo.content.calibration.CalibrationGearMaterial, DeferredHolder<Item, MachinePartItem>> STABILIZER_MATRICES =
            calibrationGear("stabilizer_matrix", MachinePartType.STABILIZER_MATRIX);
    /** Calibration patterns: fitted in a Calibrator's gear, each sets the family it tunes. */
    private static final Map<com.cyvazo.content.calibration.CalibrationFamily, DeferredHolder<Item, Item>> CALIBRATION_PATTERNS =
            family(com.cyvazo.content.calibration.CalibrationFamily.class, family -> ITEMS.register(
                    family.getSerializedName() + "_calibration_pattern", () -> new Item(new Item.Properties().stacksTo(1))));
    /** What a Calibrator makes, one per family; each stack carries its rolled calibration. */
    public static final Map<com.cyvazo.content.calibration.CalibrationFamily, DeferredHolder<Item, Item>> CALIBRATED_COMPONENTS =
            family(com.cyvazo.content.calibration.CalibrationFamily.class, family -> ITEMS.register(
                    "calibrated_" + family.getSerializedName() + "_component", () -> new Item(new Item.Properties())));

    /** The Tool Bench's item, its Tiny Anvil gear, and the Modular Tools with their heads and rods. */
    public static final DeferredHolder<Item, BlockItem> TOOL_BENCH = ITEMS.register("tool_bench",
            () -> new BlockItem(ModBlocks.TOOL_BENCH.get(), new Item.Properties()));
    public static final DeferredHolder<Item, Item> TINY_ANVIL =
            ITEMS.register("tiny_anvil", () -> new Item(new Item.Properties().stacksTo(1)));
    private static final Map<com.cyvazo.content.tool.ToolHeadFamily, DeferredHolder<Item, com.cyvazo.content.item.ModularToolItem>>
            MODULAR_TOOLS = family(com.cyvazo.content.tool.ToolHeadFamily.class, family -> ITEMS.register(
                    "modular_" + family.id(), () -> new com.cyvazo.content.item.ModularToolItem(family,
                            new Item.Properties().stacksTo(1))));
    /** Heads by family, then material, e.g. {@code iron_pick_head}. */
    private static final Map<com.cyvazo.content.tool.ToolHeadFamily,
            Map<com.cyvazo.content.tool.ToolHeadMaterial, DeferredHolder<Item, com.cyvazo.content.item.ToolHeadItem>>>
            TOOL_HEADS = family(com.cyvazo.content.tool.ToolHeadFamily.class, family -> family(
                    com.cyvazo.content.tool.ToolHeadMaterial.class, material -> ITEMS.register(material.itemId(family),
                            () -> new com.cyvazo.content.item.ToolHeadItem(family, material, new Item.Properties()))));
    private static final Map<com.cyvazo.content.tool.ToolRodMaterial, DeferredHolder<Item, com.cyvazo.content.item.ToolRodItem>>
            TOOL_RODS = family(com.cyvazo.content.tool.ToolRodMaterial.class, material -> ITEMS.register(material.itemId(),
                    () -> new com.cyvazo.content.item.ToolRodItem(material, new Item.Properties())));

    /** The Ammonia Synthesizer's catalyst, in its gear slot 0; stage 6 meets the urea line's default minimum. */
    public static final DeferredHolder<Item, MachinePartItem> AMMONIA_CATALYST_BED = ITEMS.register("ammonia_catalyst_bed",
            () -> new MachinePartItem(MachinePartType.AMMONIA_CATALYST_BED, MachineType.AMMONIA_SYNTHESIZER,
                    ModifierSet.empty(), 6, new Item.Properties().stacksTo(1)));
    /** The Ammonia Fuel Cell's membrane, in its gear slot 0. */
    public static final DeferredHolder<Item, MachinePartItem> FUEL_CELL_MEMBRANE = ITEMS.register("fuel_cell_membrane",
            () -> new MachinePartItem(MachinePartType.FUEL_CELL_MEMBRANE, MachineType.AMMONIA_FUEL_CELL,
                    ModifierSet.empty(), new Item.Properties().stacksTo(1)));
    public static final DeferredHolder<Item, MachineBlockItem> AMMONIA_SYNTHESIZER = ITEMS.register("ammonia_synthesizer",
            () -> new MachineBlockItem(ModBlocks.AMMONIA_SYNTHESIZER.get(), MachineType.AMMONIA_SYNTHESIZER, new Item.Properties()));
    public static final DeferredHolder<Item, MachineBlockItem> AMMONIA_FUEL_CELL = ITEMS.register("ammonia_fuel_cell",
            () -> new MachineBlockItem(ModBlocks.AMMONIA_FUEL_CELL.get(), MachineType.AMMONIA_FUEL_CELL, new Item.Properties()));
    /** The reactor has no machine type (it rolls no traits), so its item is a plain block item. */
    public static final DeferredHolder<Item, BlockItem> ALGAE_PHOTOBIOREACTOR = ITEMS.register("algae_photobioreactor",
            () -> new BlockItem(ModBlocks.ALGAE_PHOTOBIOREACTOR.get(), new Item.Properties()));

    /** The Cavitation Generator's item and its rotors, one per material. */
    public static final DeferredHolder<Item, MachineBlockItem> CAVITATION_GENERATOR = ITEMS.register("cavitation_generator",
            () -> new MachineBlockItem(ModBlocks.CAVITATION_GENERATOR.get(), MachineType.CAVITATION_GENERATOR,
                    new Item.Properties()));
    public static final Map<com.cyvazo.content.energy.CavitationRotorMaterial,
            DeferredHolder<Item, com.cyvazo.content.item.CavitationPartItem>> CAVITATION_ROTORS =
            family(com.cyvazo.content.energy.CavitationRotorMaterial.class, material -> ITEMS.register(material.itemId(),
                    () -> new com.cyvazo.content.item.CavitationPartItem(material, new Item.Properties())));

    /** The Solar Array Controller's item and the Solar Panels' items, one per tier. */
    public static final DeferredHolder<Item, MachineBlockItem> SOLAR_ARRAY_CONTROLLER = ITEMS.register(
            "solar_array_controller", () -> new MachineBlockItem(ModBlocks.SOLAR_ARRAY_CONTROLLER.get(),
                    MachineType.SOLAR_ARRAY_CONTROLLER, new Item.Properties()));
    private static final Map<com.cyvazo.content.energy.SolarPanelMaterial, DeferredHolder<Item, MachineBlockItem>> SOLAR_PANELS =
            family(com.cyvazo.content.energy.SolarPanelMaterial.class, material -> ITEMS.register(material.blockId(),
                    () -> new MachineBlockItem(ModBlocks.solarPanel(material).get(), MachineType.SOLAR_PANEL,
                            new Item.Properties())));

    /** The Potential Reactor's item and its gear: chambers and containment linings. */
    public static final DeferredHolder<Item, MachineBlockItem> POTENTIAL_REACTOR = ITEMS.register("potential_reactor",
            () -> new MachineBlockItem(ModBlocks.POTENTIAL_REACTOR.get(), MachineType.POTENTIAL_REACTOR,
                    new Item.Properties()));
    private static final Map<com.cyvazo.content.energy.ReactorChamberMaterial, DeferredHolder<Item, MachinePartItem>> REACTOR_CHAMBERS =
            family(com.cyvazo.content.energy.ReactorChamberMaterial.class, material -> ITEMS.register(material.itemId(),
                    () -> new MachinePartItem(MachinePartType.REACTOR_CHAMBER, MachineType.POTENTIAL_REACTOR,
                            ModifierSet.empty(), material.stage(), new Item.Properties())));
    private static final Map<com.cyvazo.content.energy.ContainmentLiningMaterial, DeferredHolder<Item, MachinePartItem>> CONTAINMENT_LININGS =
            family(com.cyvazo.content.energy.ContainmentLiningMaterial.class, material -> ITEMS.register(material.itemId(),
                    () -> new MachinePartItem(MachinePartType.CONTAINMENT_LINING, MachineType.POTENTIAL_REACTOR,
                            ModifierSet.empty(), material.stage(), new Item.Properties())));
    /** Salvage: a used-up catalyst, worth burning in a Potential Reactor. */
    public static final DeferredHolder<Item, Item> SPENT_CATALYST =
            ITEMS.register("spent_catalyst", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, com.cyvazo.content.item.ForestryCartItem> FORESTRY_CART = ITEMS.register(
            "forestry_cart", () -> new com.cyvazo.content.item.ForestryCartItem(new Item.Properties().stacksTo(1)));
    /** The Forestry Cart's tool, iron like the vanilla shears. */
    public static final DeferredHolder<Item, com.cyvazo.content.item.PruningShearsItem> PRUNING_SHEARS = ITEMS.register(
            "pruning_shears", () -> new com.cyvazo.content.item.PruningShearsItem(
                    com.cyvazo.content.tool.ToolHeadMaterial.IRON, new Item.Properties().stacksTo(1)));

    /** The Miner's Companion, which recovers metal from the rock its owner mines. */
    public static final DeferredHolder<Item, com.cyvazo.content.item.MinersCompanionItem> MINERS_COMPANION =
            ITEMS.register("miners_companion", () -> new com.cyvazo.content.item.MinersCompanionItem(
                    new Item.Properties().stacksTo(1)));
    /** Raw metals a Miner's Companion recovers from rock. */
    private static final Map<String, DeferredHolder<Item, Item>> RAW_METALS = materials("raw_tin", "raw_zinc",
            "raw_lead", "raw_aluminum", "raw_silver", "raw_nickel", "raw_titanium", "raw_tungsten", "raw_osmium",
            "raw_naquadah");

    /** An exotic plate: three of them top the Exotic Crush Head's crafting recipe. */
    public static final DeferredHolder<Item, Item> NAQUADAH_PLATE =
            ITEMS.register("naquadah_plate", () -> new Item(new Item.Properties()));

    /** Samples a connector item row's filter matches against. */
    public static final DeferredHolder<Item, com.cyvazo.content.item.AdvancedItemFilterItem> ADVANCED_ITEM_FILTER =
            ITEMS.register("advanced_item_filter",
                    () -> new com.cyvazo.content.item.AdvancedItemFilterItem(new Item.Properties()));

    private ModItems() {
    }

    public static DeferredHolder<Item, MachinePartItem> disassemblyHead(com.cyvazo.content.recycling.DisassemblyHeadMaterial material) {
        return DISASSEMBLY_HEADS.get(material);
    }

    public static DeferredHolder<Item, MachinePartItem> recoveryFilter(com.cyvazo.content.energy.RecoveryFilterMaterial material) {
        return RECOVERY_FILTERS.get(material);
    }

    public static DeferredHolder<Item, MachinePartItem> reactorChamber(com.cyvazo.content.energy.ReactorChamberMaterial material) {
        return REACTOR_CHAMBERS.get(material);
    }

    public static DeferredHolder<Item, MachinePartItem> containmentLining(
            com.cyvazo.content.energy.ContainmentLiningMaterial material) {
        return CONTAINMENT_LININGS.get(material);
    }

    /** A plain material item by id, e.g. {@code "scrap"}, what a spent Derelict Cart breaks into. */
    /** Every modifier lens, in registration order. */
    public static java.util.List<DeferredHolder<Item, com.cyvazo.content.item.RefinementLensItem>> modifierLenses() {
        return MODIFIER_LENSES;
    }

    public static DeferredHolder<Item, Item> materialItem(String id) {
        DeferredHolder<Item, Item> item = MATERIAL_ITEMS.get(id);
        if (item == null) {
            throw new IllegalArgumentException("Unknown material item " + id);
        }
        return item;
    }

    public static DeferredHolder<Item, com.cyvazo.content.item.ModularToolItem> modularTool(
            com.cyvazo.content.tool.ToolHeadFamily family) {
        return MODULAR_TOOLS.get(family);
    }

    public static DeferredHolder<Item, com.cyvazo.content.item.ToolHeadItem> toolHead(
            com.cyvazo.content.tool.ToolHeadFamily family, com.cyvazo.content.tool.ToolHeadMaterial material) {
        return TOOL_HEADS.get(family).get(material);
    }

    public static DeferredHolder<Item, com.cyvazo.content.item.ToolRodItem> toolRod(com.cyvazo.content.tool.ToolRodMaterial material) {
        return TOOL_RODS.get(material);
    }

    public static DeferredHolder<Item, JewelItem> jewel(JewelColour colour) {
        return JEWELS.get(colour);
    }

    public static DeferredHolder<Item, BatteryCellItem> batteryCell(BatteryCellMaterial material) {
        return BATTERY_CELLS.get(material);
    }

    public static DeferredHolder<Item, MachinePartItem> heatCore(HeatCoreMaterial material) {
        return HEAT_CORES.get(material);
    }

    public static DeferredHolder<Item, MachinePartItem> servo(ServoMaterial material) {
        return SERVOS.get(material);
    }

    public static DeferredHolder<Item, MachinePartItem> collapseNozzle(com.cyvazo.content.energy.CollapseNozzleMaterial material) {
        return COLLAPSE_NOZZLES.get(material);
    }

    public static DeferredHolder<Item, MachinePartItem> voidChamber(com.cyvazo.content.energy.VacuumCollapsePartMaterial material) {
        return VOID_CHAMBERS.get(material);
    }

    public static DeferredHolder<Item, MachinePartItem> dimensionalStabilizer(
            com.cyvazo.content.energy.VacuumCollapsePartMaterial material) {
        return DIMENSIONAL_STABILIZERS.get(material);
    }

    public static DeferredHolder<Item, MachinePartItem> fluidPump(FluidPumpMaterial material) {
        return FLUID_PUMPS.get(material);
    }

    public static DeferredHolder<Item, MachinePartItem> crushHead(com.cyvazo.content.machine.CrushHeadMaterial material) {
        return CRUSH_HEADS.get(material);
    }

    public static DeferredHolder<Item, MachineBlockItem> crusherChassis(com.cyvazo.content.machine.CrusherChassisMaterial material) {
        return CRUSHER_CHASSIS.get(material);
    }

    public static DeferredHolder<Item, MachinePartItem> alloyCrucible(com.cyvazo.content.machine.AlloyCrucibleMaterial material) {
        return ALLOY_CRUCIBLES.get(material);
    }

    public static DeferredHolder<Item, MachineBlockItem> alloyFurnaceChassis(
            com.cyvazo.content.machine.AlloyFurnaceChassisMaterial material) {
        return ALLOY_FURNACE_CHASSIS.get(material);
    }

    public static DeferredHolder<Item, MachineBlockItem> furnaceChassis(com.cyvazo.content.machine.FurnaceChassisMaterial material) {
        return FURNACE_CHASSIS.get(material);
    }

    /** Every electric chassis (all but PRIMITIVE, whose item is {@link #FURNACE}). */
    private static Map<com.cyvazo.content.machine.FurnaceChassisMaterial, DeferredHolder<Item, MachineBlockItem>> furnaceChassisItems() {
        Map<com.cyvazo.content.machine.FurnaceChassisMaterial, DeferredHolder<Item, MachineBlockItem>> items =
                new EnumMap<>(com.cyvazo.content.machine.FurnaceChassisMaterial.class);
        for (com.cyvazo.content.machine.FurnaceChassisMaterial material : com.cyvazo.content.machine.FurnaceChassisMaterial.values()) {
            if (material.electric()) {
                items.put(material, ITEMS.register(material.getSerializedName() + "_furnace",
                        () -> new MachineBlockItem(ModBlocks.furnaceChassis(material).get(), MachineType.ELECTRIC_FURNACE,
                                new Item.Properties())));
            }
        }
        return Collections.unmodifiableMap(items);
    }

    public static DeferredHolder<Item, MachinePartItem> fuelBox(com.cyvazo.content.energy.FuelBoxMaterial material) {
        return FUEL_BOXES.get(material);
    }

    public static DeferredHolder<Item, MachinePartItem> fuelTank(com.cyvazo.content.energy.FuelTankMaterial material) {
        return FUEL_TANKS.get(material);
    }

    public static DeferredHolder<Item, MachineBlockItem> solidFuelBurner(com.cyvazo.content.energy.SolidFuelBurnerChassis chassis) {
        return SOLID_FUEL_BURNERS.get(chassis);
    }

    public static DeferredHolder<Item, com.cyvazo.content.item.CompressorTankBlockItem> compressorTank(
            com.cyvazo.content.machine.CompressorTankMaterial material) {
        return COMPRESSOR_TANKS.get(material);
    }

    public static DeferredHolder<Item, MachineBlockItem> batteryChassis(com.cyvazo.content.energy.BatteryChassisMaterial material) {
        return BATTERY_CHASSIS.get(material);
    }

    public static DeferredHolder<Item, com.cyvazo.content.item.EnergyConnectorItem> energyConnector(
            com.cyvazo.content.cable.EnergyConnectorTier tier) {
        return ENERGY_CONNECTORS.get(tier);
    }

    public static DeferredHolder<Item, com.cyvazo.content.item.ItemConnectorItem> itemConnector(
            com.cyvazo.content.cable.ItemConnectorTier tier) {
        return ITEM_CONNECTORS.get(tier);
    }

    public static DeferredHolder<Item, com.cyvazo.content.item.FluidConnectorItem> fluidConnector(
            com.cyvazo.content.cable.FluidConnectorTier tier) {
        return FLUID_CONNECTORS.get(tier);
    }

    public static DeferredHolder<Item, MachineBlockItem> resonanceCalibrator(
            com.cyvazo.content.calibration.ResonanceCalibratorChassis chassis) {
        return CALIBRATORS.get(chassis);
    }

    public static DeferredHolder<Item, MachinePartItem> resonanceCoil(com.cyvazo.content.calibration.CalibrationGearMaterial material) {
        return RESONANCE_COILS.get(material);
    }

    public static DeferredHolder<Item, MachinePartItem> controlBoard(com.cyvazo.content.calibration.CalibrationGearMaterial material) {
        return CONTROL_BOARDS.get(material);
    }

    public static DeferredHolder<Item, MachinePartItem> stabilizerMatrix(
            com.cyvazo.content.calibration.CalibrationGearMaterial material) {
        return STABILIZER_MATRICES.get(material);
    }

    public static DeferredHolder<Item, Item> calibrationPattern(com.cyvazo.content.calibration.CalibrationFamily family) {
        return CALIBRATION_PATTERNS.get(family);
    }

    public static DeferredHolder<Item, Item> calibratedComponent(com.cyvazo.content.calibration.CalibrationFamily family) {
        return CALIBRATED_COMPONENTS.get(family);
    }

    /** One Calibrator part of a type per material, e.g. {@code iron_resonance_coil}. */
    private static Map<com.cyvazo.content.calibration.CalibrationGearMaterial, DeferredHolder<Item, MachinePartItem>> calibrationGear(
            String suffix, MachinePartType type) {
        return family(com.cyvazo.content.calibration.CalibrationGearMaterial.class, material -> ITEMS.register(
                material.getSerializedName() + "_" + suffix, () -> new MachinePartItem(type, MachineType.RESONANCE_CALIBRATOR,
                        ModifierSet.empty(), material.stage(), new Item.Properties())));
    }

    /** The items of the mod's own ores, by material id, reached through {@link #ore}. */
    private static final Map<String, DeferredHolder<Item, com.cyvazo.content.item.OreBlockItem>> ORES = ores();

    public static DeferredHolder<Item, com.cyvazo.content.item.OreBlockItem> ore(String materialId) {
        return ORES.get(materialId);
    }

    private static Map<String, DeferredHolder<Item, com.cyvazo.content.item.OreBlockItem>> ores() {
        Map<String, DeferredHolder<Item, com.cyvazo.content.item.OreBlockItem>> items = new java.util.LinkedHashMap<>();
        for (String material : com.cyvazo.content.material.MaterialCatalog.oreIds()) {
            var definition = new com.cyvazo.content.item.OreBlockItem.Definition(material);
            items.put(material, ITEMS.register(definition.blockId(), () -> new com.cyvazo.content.item.OreBlockItem(
                    ModBlocks.ore(material).get(), definition, new Item.Properties())));
        }
        return Collections.unmodifiableMap(items);
    }

    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        modEventBus.addListener(RegisterCapabilitiesEvent.class, ModItems::registerCapabilities);
    }

    /** Battery cells are energy storages as items, so anything holding one can charge or drain it. */
    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        BATTERY_CELLS.values().forEach(cell -> event.registerItem(Capabilities.EnergyStorage.ITEM,
                (stack, context) -> BatteryCellItem.energyStorage(stack), cell.get()));
    }

    /** One plain item per id, in the order given. */
    private static Map<String, DeferredHolder<Item, Item>> materials(String... ids) {
        Map<String, DeferredHolder<Item, Item>> items = new java.util.LinkedHashMap<>();
        for (String id : ids) {
            items.put(id, ITEMS.register(id, () -> new Item(new Item.Properties())));
        }
        return Collections.unmodifiableMap(items);
    }

    /** One item per material, in declaration order. */
    private static <M extends Enum<M>, H> Map<M, H> family(Class<M> type, Function<M, H> register) {
        Map<M, H> items = new EnumMap<>(type);
        for (M material : type.getEnumConstants()) {
            items.put(material, register.apply(material));
        }
        return Collections.unmodifiableMap(items);
    }
}
