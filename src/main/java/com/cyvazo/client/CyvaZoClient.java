package com.cyvazo.client;

import com.cyvazo.client.renderer.AffixSorterRenderer;
import com.cyvazo.client.renderer.IdentifierRenderer;
import com.cyvazo.client.renderer.MirroredItemModels;
import com.cyvazo.client.renderer.PhaseCradleRenderer;
import com.cyvazo.client.screen.AffixSorterScreen;
import com.cyvazo.client.screen.DispatchTerminalScreen;
import com.cyvazo.client.screen.DormantMachineScreen;
import com.cyvazo.client.screen.IdentifierScreen;
import com.cyvazo.client.screen.MachineScreen;
import com.cyvazo.client.screen.PhaseCradleScreen;
import com.cyvazo.client.tooltip.AnnealedTooltip;
import com.cyvazo.client.tooltip.MirroredTooltip;
import com.cyvazo.content.blockentity.AlgaeCultureDynamics;
import com.cyvazo.content.blockentity.VacuumCollapseDynamics;
import com.cyvazo.content.energy.BiogasDigestion;
import com.cyvazo.content.energy.CavitationRotorDynamics;
import com.cyvazo.content.energy.CorrosionCellLoad;
import com.cyvazo.content.energy.SolidFuelBurnerStoke;
import com.cyvazo.content.registry.ModBlockEntities;
import com.cyvazo.content.registry.ModMenus;
import com.cyvazo.content.tool.RestrictedTools;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * The client half of the mod's start: menu screens, block-entity renderers, model hooks, and the
 * client's tooltip and input listeners. {@code CyvaZo} calls {@link #register} on the client
 * alone, so a dedicated server never loads these classes.
 */
public final class CyvaZoClient {
    private CyvaZoClient() {
    }

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(RegisterMenuScreensEvent.class, CyvaZoClient::registerScreens);
        modEventBus.addListener(EntityRenderersEvent.RegisterRenderers.class, CyvaZoClient::registerRenderers);
        modEventBus.addListener(ModelEvent.RegisterAdditional.class, CyvaZoClient::registerModels);
        // Mirrored stacks render mirrored through wrappers around the mod's item models.
        modEventBus.addListener(ModelEvent.ModifyBakingResult.class, MirroredItemModels::modifyBakingResult);
        // Solar decks and tracker steps; with animated panels off the steps replace the block models.
        modEventBus.addListener(ModelEvent.RegisterAdditional.class,
                com.cyvazo.client.renderer.SolarPanelModels::registerAdditional);
        modEventBus.addListener(ModelEvent.ModifyBakingResult.class,
                com.cyvazo.client.renderer.SolarPanelModels::modifyBakingResult);

        NeoForge.EVENT_BUS.addListener(ItemTooltipEvent.class, AnnealedTooltip::onTooltip);
        NeoForge.EVENT_BUS.addListener(ItemTooltipEvent.class, MirroredTooltip::onTooltip);
        NeoForge.EVENT_BUS.addListener(ItemTooltipEvent.class, RestrictedTools::onTooltip);
        NeoForge.EVENT_BUS.addListener(ItemTooltipEvent.class, com.cyvazo.client.tooltip.TankContentsTooltip::onTooltip);
        // Ctrl+Alt+click on an item in a container screen links it in chat.
        NeoForge.EVENT_BUS.addListener(ScreenEvent.MouseButtonPressed.Pre.class, ItemLinkClient::onMouseButtonPressed);
        // While a cable or connector is held, a translucent ghost shows what its placement would build.
        NeoForge.EVENT_BUS.addListener(net.neoforged.neoforge.client.event.RenderLevelStageEvent.class,
                PlacementPreviewClient::onRenderLevel);
    }

    /** The screen of each of the mod's menus. */
    private static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(ModMenus.DORMANT_MACHINE.get(), DormantMachineScreen::new);
        event.register(ModMenus.EXOTIC_AFFIX_FORGE.get(), PhaseCradleScreen::new);
        event.register(ModMenus.DISPATCH_TERMINAL.get(), DispatchTerminalScreen::new);
        event.register(ModMenus.IDENTIFIER.get(), IdentifierScreen::new);
        event.register(ModMenus.AFFIX_SORTER.get(), AffixSorterScreen::new);
        registerMachineScreens(event);
    }

    /**
     * The machines on the shared machine screen: tabbed ones name their orders tab, heated ones
     * their slider, and the buttons their menus take beyond tabs.
     */
    private static void registerMachineScreens(RegisterMenuScreensEvent event) {
        event.register(ModMenus.FURNACE.get(), com.cyvazo.client.screen.FurnaceScreen::new);
        event.register(ModMenus.ALLOY_FURNACE.get(), (m, i, t) -> new com.cyvazo.client.screen.HeatedMachineScreen<>(
                m, i, t, com.cyvazo.content.menu.AlloyFurnaceMenu.TAB_ORDERS, com.cyvazo.content.menu.AlloyFurnaceMenu::heatSlider));
        event.register(ModMenus.METAL_PRESS.get(), (m, i, t) -> new com.cyvazo.client.screen.HeatedMachineScreen<>(
                m, i, t, com.cyvazo.content.menu.MetalPressMenu.TAB_ORDERS, com.cyvazo.content.menu.MetalPressMenu::heatSlider));
        event.register(ModMenus.MELTER.get(), (m, i, t) -> new com.cyvazo.client.screen.HeatedMachineScreen<>(
                m, i, t, com.cyvazo.content.menu.MelterMenu.TAB_ORDERS, com.cyvazo.content.menu.MelterMenu::heatSlider)
                .tanks(24, 24, () -> List.of(new MachineScreen.Tank(com.cyvazo.content.blockentity.MelterBlockEntity.PURGE_INPUT_TANK,
                        Component.translatable("cyvazo.purge.target.input_tank"), m.inputFluid(),
                        com.cyvazo.content.blockentity.MelterBlockEntity.TANK_CAPACITY))));
        event.register(ModMenus.CRUSHER.get(), (m, i, t) -> new MachineScreen<>(m, i, t,
                com.cyvazo.content.menu.CrusherMenu.TAB_ORDERS));
        event.register(ModMenus.COMPONENT_RECYCLER.get(), (m, i, t) -> new MachineScreen<>(m, i, t,
                com.cyvazo.content.menu.ComponentRecyclerMenu.TAB_ORDERS));
        event.register(ModMenus.BATTERY_ASSEMBLER.get(), (m, i, t) -> new MachineScreen<>(m, i, t,
                com.cyvazo.content.menu.BatteryAssemblerMenu.TAB_ORDERS));
        event.register(ModMenus.RESONANCE_CALIBRATOR.get(), (m, i, t) -> new MachineScreen<>(m, i, t,
                com.cyvazo.content.menu.ResonanceCalibratorMenu.TAB_ORDERS));
        event.register(ModMenus.TOOL_BENCH.get(), (m, i, t) -> new MachineScreen<>(m, i, t,
                com.cyvazo.content.menu.ToolBenchMenu.BUTTON_TAB, -1,
                tabs -> tabs.tab(com.cyvazo.content.menu.ToolBenchMenu.TAB_BUILD, "cyvazo.tool_bench.tab.build",
                                com.cyvazo.content.registry.ModBlocks.TOOL_BENCH.get())
                        .tab(com.cyvazo.content.menu.ToolBenchMenu.TAB_SHELF, "cyvazo.tool_bench.tab.shelf",
                                com.cyvazo.content.registry.ModItems.WRENCH.get()),
                MachineScreen.Button.of("cyvazo.tool_bench.apply", com.cyvazo.content.menu.ToolBenchMenu.BUTTON_APPLY)));
        event.register(ModMenus.SOLID_FUEL_BURNER.get(), (m, i, t) -> new MachineScreen<>(m, i, t, MachineScreen.stepper(
                m::stoke, SolidFuelBurnerStoke.MIN_STOKE, SolidFuelBurnerStoke.MAX_STOKE, 5))
                // The Fuel Tank's fluid rides its item in a gear slot, which the menu syncs.
                .tanks(24, 24, () -> m.purgeTargets().stream().map(MachineScreen.Tank::of).toList()));
        event.register(ModMenus.BIO_GENERATOR.get(), (m, i, t) -> new MachineScreen<>(m, i, t, MachineScreen.stepper(
                m::retentionDays, BiogasDigestion.MIN_RETENTION_DAYS, BiogasDigestion.MAX_RETENTION_DAYS, 1)));
        event.register(ModMenus.CORROSION_CELL.get(), (m, i, t) -> new MachineScreen<>(m, i, t, MachineScreen.stepper(
                m::load, CorrosionCellLoad.MIN_LOAD, CorrosionCellLoad.MAX_LOAD, 5)));
        event.register(ModMenus.VACUUM_COLLAPSE_GENERATOR.get(), (m, i, t) -> new MachineScreen<>(m, i, t,
                MachineScreen.stepper(m::depth, VacuumCollapseDynamics.MIN_DEPTH, VacuumCollapseDynamics.MAX_DEPTH, 5)));
        event.register(ModMenus.BATTERY_CHASSIS.get(), MachineScreen::new);
        event.register(ModMenus.AMMONIA_SYNTHESIZER.get(), MachineScreen::new);
        event.register(ModMenus.AMMONIA_FUEL_CELL.get(), MachineScreen::new);
        event.register(ModMenus.WOODEN_COMPOSTER.get(), MachineScreen::new);
        event.register(ModMenus.GAS_CHEMISTRY.get(), (m, i, t) -> new MachineScreen<>(m, i, t,
                MachineScreen.Button.of("cyvazo.gas_chemistry.leaner", com.cyvazo.content.menu.GasChemistryMenu.BUTTON_LEANER),
                MachineScreen.Button.of("cyvazo.gas_chemistry.richer", com.cyvazo.content.menu.GasChemistryMenu.BUTTON_RICHER)));
        // Setting buttons send the new setting itself, a step within the menu's range.
        event.register(ModMenus.CAVITATION_GENERATOR.get(), (m, i, t) -> new MachineScreen<>(m, i, t, MachineScreen.stepper(
                m::throttle, CavitationRotorDynamics.MIN_THROTTLE, CavitationRotorDynamics.MAX_THROTTLE, 5)));
        event.register(ModMenus.ALGAE_PHOTOBIOREACTOR.get(), (m, i, t) -> new MachineScreen<>(m, i, t, MachineScreen.stepper(
                () -> m.data(com.cyvazo.content.blockentity.AlgaePhotobioreactorBlockEntity.DATA_AERATION),
                AlgaeCultureDynamics.MIN_AERATION, AlgaeCultureDynamics.MAX_AERATION, 5)));
        event.register(ModMenus.POTENTIAL_REACTOR.get(), MachineScreen::new);
        event.register(ModMenus.SOLAR_ARRAY_CONTROLLER.get(), MachineScreen::new);
        event.register(ModMenus.MINERS_COMPANION.get(), MachineScreen::new);
        // The Affix Forge aims with the Phase Cradle's selection codes: no affix, or an empty prefix or suffix.
        event.register(ModMenus.AFFIX_FORGE.get(), (m, i, t) -> new MachineScreen<>(m, i, t,
                MachineScreen.Button.of("cyvazo.affix_forge.reforge", com.cyvazo.content.menu.AffixForgeMenu.BUTTON_REFORGE),
                MachineScreen.Button.of("cyvazo.affix_forge.select.none", com.cyvazo.content.menu.PhaseCradleMenu.BUTTON_SELECTION_NONE),
                MachineScreen.Button.of("cyvazo.affix_forge.select.prefix",
                        com.cyvazo.content.menu.PhaseCradleMenu.BUTTON_SELECTION_EMPTY_PREFIX),
                MachineScreen.Button.of("cyvazo.affix_forge.select.suffix",
                        com.cyvazo.content.menu.PhaseCradleMenu.BUTTON_SELECTION_EMPTY_SUFFIX)));
        event.register(ModMenus.FORESTRY_CART.get(), (m, i, t) -> new MachineScreen<>(m, i, t,
                com.cyvazo.content.menu.WorkOrderMenuSupport.BUTTON_SELECT_TAB, com.cyvazo.content.menu.ForestryCartMenu.TAB_ORDERS,
                tabs -> tabs.tab(com.cyvazo.content.menu.ForestryCartMenu.TAB_CARGO, "cyvazo.forestry_cart.tab.cargo",
                                com.cyvazo.content.registry.ModItems.FORESTRY_CART.get())
                        .tab(com.cyvazo.content.menu.ForestryCartMenu.TAB_TOOL, "cyvazo.forestry_cart.tab.tool",
                                com.cyvazo.content.registry.ModItems.WRENCH.get())
                        .stats(com.cyvazo.content.menu.ForestryCartMenu.TAB_STATS)
                        .orders(com.cyvazo.content.menu.ForestryCartMenu.TAB_ORDERS, m::workOrdersShown)));
        event.register(ModMenus.ADVANCED_ITEM_FILTER.get(), (m, i, t) -> new MachineScreen<>(m, i, t, MachineScreen.Button.of(
                "cyvazo.advanced_item_filter.match_stage", com.cyvazo.content.menu.AdvancedItemFilterMenu.BUTTON_TOGGLE_STAGE)));
        event.register(ModMenus.UNIVERSAL_CONNECTOR.get(), com.cyvazo.client.screen.UniversalConnectorScreen::new);
        // A plain Fluid Tank has no compressed store; its capacity 0 hides that bar.
        event.register(ModMenus.COMPRESSOR_TANK.get(), (m, i, t) -> new MachineScreen<>(m, i, t).tanks(8, 24, () -> List.of(
                new MachineScreen.Tank(com.cyvazo.content.blockentity.CompressorTankBlockEntity.PURGE_LOOSE_TANK,
                        Component.translatable("cyvazo.purge.target.loose_tank"), new FluidStack(m.fluid(), m.looseAmount()),
                        m.looseCapacity()),
                new MachineScreen.Tank(com.cyvazo.content.blockentity.CompressorTankBlockEntity.PURGE_COMPRESSED_STORE,
                        Component.translatable("cyvazo.purge.target.compressed_store"),
                        new FluidStack(m.fluid(), m.compressedAmount()), m.compressedCapacity()))));
    }

    /** The renderer of each block entity type drawn beyond its block model. */
    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The Cradle turns its target slowly above the block.
        event.registerBlockEntityRenderer(ModBlockEntities.EXOTIC_AFFIX_FORGE.get(), PhaseCradleRenderer::new);
        // The Identifier shows the part it reads under its beam; the sorter scans and flashes its route.
        event.registerBlockEntityRenderer(ModBlockEntities.IDENTIFIER.get(), IdentifierRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.TOOL_BENCH.get(), com.cyvazo.client.renderer.ToolBenchRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.AFFIX_SORTER.get(), AffixSorterRenderer::new);
        // The Affix Forge shows its target, currency and focus, and flashes on each refinement.
        event.registerBlockEntityRenderer(ModBlockEntities.AFFIX_FORGE.get(),
                com.cyvazo.client.renderer.AffixForgeRenderer::new);
        // The Crusher turns (or rocks) its rolls and shows its cell, charge, feed and output.
        event.registerBlockEntityRenderer(ModBlockEntities.CRUSHER.get(), com.cyvazo.client.renderer.CrusherRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.SOLID_FUEL_BURNER.get(),
                com.cyvazo.client.renderer.SolidFuelBurnerRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.COMPRESSOR_TANK.get(),
                com.cyvazo.client.renderer.CompressorTankRenderer::new);
        // The Battery Assembler moves its arm over the nest, doses, and shows its parts, rack and cell.
        event.registerBlockEntityRenderer(ModBlockEntities.BATTERY_ASSEMBLER.get(),
                com.cyvazo.client.renderer.BatteryAssemblerRenderer::new);
        // The Melter turns its rolls, fills its columns and shows the melt rising in its crucible.
        event.registerBlockEntityRenderer(ModBlockEntities.MELTER.get(), com.cyvazo.client.renderer.MelterRenderer::new);
        // The Alloy Furnace shows its hoppers, stirs its crucible and shows its heat and Nitrogen.
        event.registerBlockEntityRenderer(ModBlockEntities.ALLOY_FURNACE.get(),
                com.cyvazo.client.renderer.AlloyFurnaceRenderer::new);
        // The Recycler turns its claw (or its cranked runner) and shows its gear, input and trays.
        event.registerBlockEntityRenderer(ModBlockEntities.COMPONENT_RECYCLER.get(),
                com.cyvazo.client.renderer.ComponentRecyclerRenderer::new);
        // The Metal Press drives its ram, shows its Molds, parts, heat bar, gauges and gas cylinder.
        event.registerBlockEntityRenderer(ModBlockEntities.METAL_PRESS.get(),
                com.cyvazo.client.renderer.MetalPressRenderer::new);
        // The Calibrator shows its gear, lanes, pattern and output, its beams and its scope.
        event.registerBlockEntityRenderer(ModBlockEntities.RESONANCE_CALIBRATOR.get(),
                com.cyvazo.client.renderer.ResonanceCalibratorRenderer::new);
        // The Furnace shows each lane's glow, its parts and the kiln's fire.
        event.registerBlockEntityRenderer(ModBlockEntities.FURNACE.get(),
                com.cyvazo.client.renderer.FurnaceRenderer::new);
        // The chassis shows its cells and their charge, the plates on its faces, its flow and its band.
        event.registerBlockEntityRenderer(ModBlockEntities.BATTERY_CHASSIS.get(),
                com.cyvazo.client.renderer.BatteryChassisRenderer::new);
        // One renderer for the gas-chemistry machines; it hands each block to its machine's renderer.
        event.registerBlockEntityRenderer(ModBlockEntities.GAS_CHEMISTRY.get(),
                com.cyvazo.client.renderer.GasChemistryRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.BIO_GENERATOR.get(),
                com.cyvazo.client.renderer.BioGeneratorRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.AMMONIA_SYNTHESIZER.get(),
                com.cyvazo.client.renderer.AmmoniaSynthesizerRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.AMMONIA_FUEL_CELL.get(),
                com.cyvazo.client.renderer.AmmoniaFuelCellRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.ALGAE_PHOTOBIOREACTOR.get(),
                com.cyvazo.client.renderer.AlgaePhotobioreactorRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.CORROSION_CELL.get(),
                com.cyvazo.client.renderer.CorrosionCellRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.VACUUM_COLLAPSE_GENERATOR.get(),
                com.cyvazo.client.renderer.VacuumCollapseGeneratorRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.CAVITATION_GENERATOR.get(),
                com.cyvazo.client.renderer.CavitationGeneratorRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.POTENTIAL_REACTOR.get(),
                com.cyvazo.client.renderer.PotentialReactorRenderer::new);
    }

    /** The standalone models the renderers draw (none of the joined renderers has its own yet). */
    private static void registerModels(ModelEvent.RegisterAdditional event) {
        com.cyvazo.client.renderer.CrusherRenderer.registerModels(event);
        com.cyvazo.client.renderer.SolidFuelBurnerRenderer.registerModels(event);
        com.cyvazo.client.renderer.CompressorTankRenderer.registerModels(event);
        com.cyvazo.client.renderer.AffixForgeRenderer.registerModels(event);
        com.cyvazo.client.renderer.MelterRenderer.registerModels(event);
        com.cyvazo.client.renderer.BatteryAssemblerRenderer.registerModels(event);
        com.cyvazo.client.renderer.AlloyFurnaceRenderer.registerModels(event);
        com.cyvazo.client.renderer.ComponentRecyclerRenderer.registerModels(event);
        com.cyvazo.client.renderer.FurnaceRenderer.registerModels(event);
        com.cyvazo.client.renderer.MetalPressRenderer.registerModels(event);
        com.cyvazo.client.renderer.ResonanceCalibratorRenderer.registerModels(event);
        com.cyvazo.client.renderer.BatteryChassisRenderer.registerModels(event);
        com.cyvazo.client.renderer.BioGeneratorRenderer.registerModels(event);
        com.cyvazo.client.renderer.CorrosionCellRenderer.registerModels(event);
        com.cyvazo.client.renderer.VacuumCollapseGeneratorRenderer.registerModels(event);
        com.cyvazo.client.renderer.CavitationGeneratorRenderer.registerModels(event);
    }
}
