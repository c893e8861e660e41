package com.cyvazo.client;

import com.cyvazo.client.renderer.AffixSorterRenderer;
import com.cyvazo.client.renderer.IdentifierRenderer;
import com.cyvazo.client.renderer.MirroredItemModels;
import com.cyvazo.client.renderer.PhaseCradleRenderer;
import com.cyvazo.client.screen.AffixSorterScreen;
import com.cyvazo.client.screen.DispatchTerminalScreen;
import com.cyvazo.client.screen.DormantMachineScreen;
import com.cyvazo.client.screen.IdentifierScreen;
import com.cyvazo.client.screen.PhaseCradleScreen;
import com.cyvazo.client.tooltip.AnnealedTooltip;
import com.cyvazo.client.tooltip.MirroredTooltip;
import com.cyvazo.content.registry.ModBlockEntities;
import com.cyvazo.content.registry.ModMenus;
import com.cyvazo.content.tool.RestrictedTools;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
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
