package com.cyvazo.client.renderer;

import com.cyvazo.CyvaZo;
import com.cyvazo.CyvaZoClientConfig;
import com.cyvazo.content.block.SolarPanelBlock;
import com.cyvazo.content.energy.SolarPanelMaterial;
import com.cyvazo.content.energy.SolarTracker;
import com.cyvazo.content.registry.ModBlocks;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.event.ModelEvent;

/**
 * Registers the standalone deck and per-tracker-step models of the {@link SolarPanelBlock}s.
 * With animated panels off in the client config, each panel block state's model is replaced
 * by the stepped model matching its tracker value.
 */
public final class SolarPanelModels {

    private SolarPanelModels() {}

    /** The standalone deck model location for a panel material. */
    public static ModelResourceLocation deck(SolarPanelMaterial tier) {
        return ModelResourceLocation.standalone(CyvaZo.id("block/" + tier.blockId() + "_deck"));
    }

    /** The standalone model location for a tracker step; STOWED uses the panel's base model name. */
    private static ModelResourceLocation stepped(SolarPanelMaterial tier, SolarTracker tracker) {
        // STOWED maps to the plain model name block/<blockId>; the other steps map to
        // block/<blockId>_<tracker name>.
        String suffix = tracker == SolarTracker.STOWED ? "" : "_" + tracker.getSerializedName();
        return ModelResourceLocation.standalone(CyvaZo.id("block/" + tier.blockId() + suffix));
    }

    /** The baked deck model for a panel material. */
    public static BakedModel deckModel(SolarPanelMaterial tier) {
        return Minecraft.getInstance().getModelManager().getModel(deck(tier));
    }

    /**
     * Every deck and tracker-step model must be registered here, or getModel and the lookup in
     * modifyBakingResult cannot find them.
     */
    public static void registerAdditional(ModelEvent.RegisterAdditional event) {
        for (SolarPanelMaterial tier : SolarPanelMaterial.values()) {
            event.register(deck(tier));
            for (SolarTracker tracker : SolarTracker.values()) {
                event.register(stepped(tier, tracker));
            }
        }
    }

    public static void modifyBakingResult(ModelEvent.ModifyBakingResult event) {
        // With animated panels on, block states keep their own models.
        if (CyvaZoClientConfig.animatedSolarPanels()) {
            return;
        }

        Map<ModelResourceLocation, BakedModel> models = event.getModels();
        for (SolarPanelMaterial tier : SolarPanelMaterial.values()) {
            SolarPanelBlock block = ModBlocks.solarPanel(tier).get();
            for (BlockState state : block.getStateDefinition().getPossibleStates()) {
                // Only TRACKER picks the model, so states that differ only in other properties get
                // the same one.
                BakedModel frame = models.get(stepped(tier, state.getValue(SolarPanelBlock.TRACKER)));
                // If a step model is missing from the bake, that state keeps its own model.
                if (frame != null) {
                    models.put(BlockModelShaper.stateToModelLocation(state), frame);
                }
            }
        }
    }
}
