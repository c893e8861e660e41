package com.cyvazo;

import com.cyvazo.content.registry.ModConditions;
import com.mojang.logging.LogUtils;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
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
    }

    /** An id in the mod's namespace. */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }
}
