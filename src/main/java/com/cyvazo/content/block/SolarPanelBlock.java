package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.SolarPanelBlockEntity;
import com.cyvazo.content.energy.SolarPanelMaterial;
import com.cyvazo.content.energy.SolarTracker;
import com.cyvazo.content.registry.ModBlockEntities;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * A Solar Panel. Its {@link #TRACKER} state follows the sun (east, then west, stowed at night), and
 * with animated panels off it alone picks the panel's model.
 */
public class SolarPanelBlock extends BaseMachineBlock {
    public static final EnumProperty<SolarTracker> TRACKER = EnumProperty.create("tracker", SolarTracker.class);

    private final SolarPanelMaterial material;

    public SolarPanelBlock(SolarPanelMaterial material, Properties properties) {
        super(properties, ModBlockEntities.SOLAR_PANEL, SolarPanelBlockEntity::serverTick);
        this.material = material;
        registerDefaultState(defaultBlockState().setValue(TRACKER, SolarTracker.STOWED));
    }

    public SolarPanelMaterial material() {
        return material;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(TRACKER);
    }
}
