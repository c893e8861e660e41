package com.cyvazo;

import com.cyvazo.client.CyvaZoClient;
import com.cyvazo.content.blockentity.MachineStatsCache;
import com.cyvazo.content.dormant.DormantSiteCatalog;
import com.cyvazo.content.dormant.DormantSites;
import com.cyvazo.content.item.UreaItem;
import com.cyvazo.content.network.ModPayloads;
import com.cyvazo.content.registry.ModAttachments;
import com.cyvazo.content.registry.ModBlockEntities;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModConditions;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.registry.ModEntityTypes;
import com.cyvazo.content.registry.ModFluids;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.registry.ModLoot;
import com.cyvazo.content.registry.ModMenus;
import com.cyvazo.content.registry.ModRecipes;
import com.cyvazo.content.registry.ModSounds;
import com.cyvazo.content.registry.ModStructures;
import com.cyvazo.content.tool.RestrictedTools;
import com.cyvazo.content.workorder.WorkObjectiveCatalog;
import com.cyvazo.content.workorder.WorkOrderTemplateCatalog;
import com.mojang.logging.LogUtils;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import org.slf4j.Logger;

/**
 * The class the game builds for the mod id {@code cyvazo}. Its constructor joins the mod's
 * registries, configs and listeners to the game.
 */
@Mod(CyvaZo.MODID)
public final class CyvaZo {
    public static final String MODID = "cyvazo";
    public static final Logger LOGGER = LogUtils.getLogger();

    public CyvaZo(IEventBus modEventBus, ModContainer container) {
        // The client config holds only rendering choices, so the game loads it on the client alone.
        container.registerConfig(ModConfig.Type.CLIENT, CyvaZoClientConfig.SPEC);
        container.registerConfig(ModConfig.Type.COMMON, CyvaZoConfig.SPEC);
        ModConditions.register(modEventBus);
        ModDataComponents.register(modEventBus);
        ModItems.register(modEventBus);
        ModLoot.register(modEventBus);
        ModBlocks.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModRecipes.register(modEventBus);
        ModMenus.register(modEventBus);
        ModEntityTypes.register(modEventBus);
        ModStructures.register(modEventBus);
        ModFluids.register(modEventBus);
        ModSounds.register(modEventBus);
        ModAttachments.register(modEventBus);
        modEventBus.addListener(net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent.class,
                com.cyvazo.content.registry.ModDataMaps::register);
        modEventBus.addListener(RegisterCapabilitiesEvent.class, ModBlockEntities::registerCapabilities);
        // Dispensers apply urea once the items exist; the game registers dispenser behaviours in common setup.
        modEventBus.addListener(FMLCommonSetupEvent.class, event -> event.enqueueWork(UreaItem::registerDispenserBehavior));
        // Restricted tools follow their config mode while players break and use blocks.
        NeoForge.EVENT_BUS.addListener(RestrictedTools::onBreakSpeed);
        NeoForge.EVENT_BUS.addListener(RestrictedTools::onHarvestCheck);
        NeoForge.EVENT_BUS.addListener(RestrictedTools::onToolModification);
        // A pickaxe harvests a listed ore only if its ore reach meets the ore's hardness.
        NeoForge.EVENT_BUS.addListener(com.cyvazo.content.tool.OreHardness::onHarvestCheck);
        // Dormant sites: the site catalogue loads with the server's data, and rerolled sites are
        // applied once their positions are loaded.
        NeoForge.EVENT_BUS.addListener(DormantSiteCatalog::onAddReloadListeners);
        NeoForge.EVENT_BUS.addListener(DormantSites::onLevelTick);
        // Admins reset, restore and apply sites by command.
        NeoForge.EVENT_BUS.addListener(com.cyvazo.content.dormant.DormantSiteCommand::onRegisterCommands);
        // Work orders: objectives and templates load with the server's data.
        NeoForge.EVENT_BUS.addListener(WorkObjectiveCatalog::onAddReloadListeners);
        NeoForge.EVENT_BUS.addListener(WorkOrderTemplateCatalog::onAddReloadListeners);
        // A Miner's Companion takes the rock its owner mines as the broken block drops it.
        NeoForge.EVENT_BUS.addListener(com.cyvazo.content.item.MinersCompanionItem::onBlockDrops);
        // Stats built under the previous settings are dropped once the configs load or reload.
        modEventBus.addListener(ModConfigEvent.Loading.class, event -> MachineStatsCache.invalidateAll());
        modEventBus.addListener(ModConfigEvent.Reloading.class, event -> MachineStatsCache.invalidateAll());
        // The client's payloads (item links) are handled on the server.
        modEventBus.addListener(RegisterPayloadHandlersEvent.class, ModPayloads::register);
        // Inventory Sorter is asked, once setup is done, to leave the mod's machine and ghost slots alone.
        modEventBus.addListener(net.neoforged.fml.event.lifecycle.InterModEnqueueEvent.class,
                com.cyvazo.compat.inventorysorter.InventorySorterCompat::enqueue);
        // Screens, renderers, models and client-only listeners exist on the client alone.
        if (FMLEnvironment.dist.isClient()) {
            CyvaZoClient.register(modEventBus);
        }
    }

    /** An id in the mod's namespace. */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }
}
