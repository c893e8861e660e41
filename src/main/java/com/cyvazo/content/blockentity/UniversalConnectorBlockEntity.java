package com.cyvazo.content.blockentity;

import com.cyvazo.content.block.UniversalConnectorBlock;
import com.cyvazo.content.cable.CableConnectorMode;
import com.cyvazo.content.cable.ConnectorNetworkHost;
import com.cyvazo.content.cable.UniversalConnector;
import com.cyvazo.content.menu.UniversalConnectorAccess;
import com.cyvazo.content.registry.ModBlockEntities;
import com.cyvazo.content.wrench.LinkStatus;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Containers;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * A standalone Universal Connector plate. Each of its faces holds a connector; the menu, tools and
 * tests reach the one on {@link UniversalConnectorBlock#FACING}. Its faces form their own small
 * network, whose version changes when a faced block changes.
 */
public class UniversalConnectorBlockEntity extends BlockEntity implements UniversalConnectorAccess,
        UniversalConnectorDataOwner, ConnectorNetworkHost, AdjacentEnergyConnector.RatedConnector {
    /** Menu data fields per energy row: target access, last out, last in, rate, mode, channel, attach-as. */
    public static final int ENERGY_DATA_FIELDS = 7;
    /** Menu data fields per item or fluid row, after the energy rows: mode, channel, attach-as. */
    public static final int ROW_DATA_FIELDS = 3;
    /** Menu data size: the energy rows, then the item rows, then the fluid rows. */
    public static final int DATA_COUNT = UniversalConnector.ROWS * (ENERGY_DATA_FIELDS + 2 * ROW_DATA_FIELDS);

    private final Map<Direction, UniversalConnector> faces = new EnumMap<>(Direction.class);
    /** The blocks the faces touched when the version was taken. */
    private final Block[] faced = new Block[Direction.values().length];
    private long version;

    public UniversalConnectorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.UNIVERSAL_CONNECTOR.get(), pos, state);
    }

    public static int energyConnectorSlot(int row) {
        return row;
    }

    public static int itemConnectorSlot(int row) {
        return UniversalConnector.ROWS + row;
    }

    public static int fluidConnectorSlot(int row) {
        return UniversalConnector.ROWS * 2 + row;
    }

    /** 1 while the block the row faces offers FE on the row's attach-as side. */
    public static int dataEnergyTargetAccessIndex(int row) {
        return row * ENERGY_DATA_FIELDS;
    }

    public static int dataEnergyLastOutputIndex(int row) {
        return row * ENERGY_DATA_FIELDS + 1;
    }

    public static int dataEnergyLastInputIndex(int row) {
        return row * ENERGY_DATA_FIELDS + 2;
    }

    /** The row's FE per tick cap, 0 without an Energy Connector. */
    public static int dataEnergyTransferRateIndex(int row) {
        return row * ENERGY_DATA_FIELDS + 3;
    }

    /** The row's CableConnectorMode ordinal. */
    public static int dataEnergyModeIndex(int row) {
        return row * ENERGY_DATA_FIELDS + 4;
    }

    public static int dataEnergyChannelIndex(int row) {
        return row * ENERGY_DATA_FIELDS + 5;
    }

    /** The Direction ordinal the row attaches as. */
    public static int dataEnergyAttachAsIndex(int row) {
        return row * ENERGY_DATA_FIELDS + 6;
    }

    /** The item row's CableConnectorMode ordinal. */
    public static int dataItemModeIndex(int row) {
        return UniversalConnector.ROWS * ENERGY_DATA_FIELDS + row * ROW_DATA_FIELDS;
    }

    public static int dataItemChannelIndex(int row) {
        return dataItemModeIndex(row) + 1;
    }

    /** The Direction ordinal the item row attaches as. */
    public static int dataItemAttachAsIndex(int row) {
        return dataItemModeIndex(row) + 2;
    }

    /** The fluid row's CableConnectorMode ordinal. */
    public static int dataFluidModeIndex(int row) {
        return dataItemModeIndex(UniversalConnector.ROWS + row);
    }

    public static int dataFluidChannelIndex(int row) {
        return dataFluidModeIndex(row) + 1;
    }

    /** The Direction ordinal the fluid row attaches as. */
    public static int dataFluidAttachAsIndex(int row) {
        return dataFluidModeIndex(row) + 2;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, UniversalConnectorBlockEntity plate) {
        for (UniversalConnector connector : plate.networkConnectors()) {
            connector.tick();
        }
    }

    /** The connector on a face, made on first use. */
    public UniversalConnector universalConnector(Direction face) {
        return faces.computeIfAbsent(face, side -> new UniversalConnector(this, side));
    }

    private UniversalConnector primary() {
        return universalConnector(getBlockState().getValue(UniversalConnectorBlock.FACING));
    }

    @Override
    public ItemStackHandler getInventory() {
        return primary().getInventory();
    }

    @Override
    public void setEnergyMode(int row, CableConnectorMode mode) {
        primary().setEnergyMode(row, mode);
    }

    @Override
    public void setItemMode(int row, CableConnectorMode mode) {
        primary().setItemMode(row, mode);
    }

    @Override
    public void setFluidMode(int row, CableConnectorMode mode) {
        primary().setFluidMode(row, mode);
    }

    @Override
    public ItemStackHandler getFilters() {
        return primary().getFilters();
    }

    @Override
    public ContainerData menuData() {
        return primary().menuData();
    }

    @Override
    public LinkStatus itemLinkStatus(int row) {
        return primary().itemLinkStatus(row);
    }

    @Override
    public LinkStatus energyLinkStatus() {
        return primary().energyLinkStatus();
    }

    @Override
    public LinkStatus fluidLinkStatus(int row) {
        return primary().fluidLinkStatus(row);
    }

    @Override
    public boolean hasUniversalConnector(Direction side) {
        return UniversalConnectorBlock.hasFace(getBlockState(), side);
    }

    @Override
    public void universalConnectorStateChanged() {
        setChanged();
        if (level != null) {
            level.invalidateCapabilities(worldPosition);
        }
    }

    @Override
    public void clearConnectorNetworkCache() {
        version = 0L;
    }

    @Override
    public List<UniversalConnector> networkConnectors() {
        List<UniversalConnector> list = new ArrayList<>();
        for (Direction side : Direction.values()) {
            if (hasUniversalConnector(side)) {
                list.add(universalConnector(side));
            }
        }
        return list;
    }

    @Override
    public long connectorNetworkVersion() {
        if (level == null) {
            return 0L;
        }
        for (Direction side : Direction.values()) {
            Block block = hasUniversalConnector(side) ? level.getBlockState(worldPosition.relative(side)).getBlock() : null;
            if (block != faced[side.ordinal()]) {
                faced[side.ordinal()] = block;
                version = 0L;
            }
        }
        if (version == 0L) {
            version = CableBlockEntity.nextNetworkVersion();
        }
        return version;
    }

    /** The energy a neighbour may push into this face. */
    public @Nullable IEnergyStorage energyCapability(@Nullable Direction side) {
        return side != null && hasUniversalConnector(side) ? universalConnector(side).energyInput : null;
    }

    @Override
    public int energyTransferRate(Direction face) {
        return hasUniversalConnector(face) ? universalConnector(face).outputEnergyRate() : 0;
    }

    /** Every face's connector, keyed by face name, for a cable placed into this plate. */
    public CompoundTag saveConnectors(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        for (UniversalConnector connector : networkConnectors()) {
            tag.put(connector.face().getSerializedName(), connector.save(registries));
        }
        return tag;
    }

    /** Drops every face's modules; the plate item itself comes from the block's loot. */
    public void dropModules() {
        for (UniversalConnector connector : networkConnectors()) {
            for (int slot = 0; slot < connector.getInventory().getSlots(); slot++) {
                ItemStack stack = connector.getInventory().getStackInSlot(slot);
                if (!stack.isEmpty()) {
                    Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(),
                            stack);
                }
            }
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Connectors", saveConnectors(registries));
    }

    /** Loads per-face connectors; a save from before faces (flat keys) goes to the facing side. */
    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        faces.clear();
        if (!tag.contains("Connectors") && tag.contains("Inventory")) {
            primary().load(tag, registries);
            return;
        }
        CompoundTag saved = tag.getCompound("Connectors");
        for (Direction face : Direction.values()) {
            if (saved.contains(face.getSerializedName())) {
                universalConnector(face).load(saved.getCompound(face.getSerializedName()), registries);
            }
        }
    }
}
