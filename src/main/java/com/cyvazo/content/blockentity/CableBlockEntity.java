/*
 * Keeps one cable's dye colour and the Universal Connectors on its faces, ticks those connectors
 * on the server, and answers network questions from a snapshot built by walking linked cables. A
 * rebuild hands the same Network object to every cable it reached, so one walk serves the whole
 * network. That snapshot is reused until a member's entity or block state changes, a faced block
 * changes, or clearConnectorNetworkCache marks it stale. Installing or loading connectors first
 * invalidates capability lookups and then drops the cache. Saving writes one compound per occupied
 * face, and loading reads them back through loadConnectors.
 */
package com.cyvazo.content.blockentity;

import com.cyvazo.content.block.CableBlock;
import com.cyvazo.content.cable.ConnectorNetworkHost;
import com.cyvazo.content.cable.UniversalConnector;
import com.cyvazo.content.menu.UniversalConnectorAccess;
import com.cyvazo.content.registry.ModBlockEntities;
import com.cyvazo.content.registry.ModItems;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Containers;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;

/**
 * A cable: its colour, the Universal Connectors mounted on its faces, and a cached snapshot of the
 * network it belongs to. The snapshot records every member cable's state and the block each
 * connector faces; any change there gives the network a new version, while a target changing
 * only its state (a machine lighting up) does not.
 */
public class CableBlockEntity extends BlockEntity
        implements UniversalConnectorDataOwner, ConnectorNetworkHost, AdjacentEnergyConnector.RatedConnector {
    /**
     * Static, so versions are unique across every cable in every level; it starts at 0, so the
     * first version handed out is 1 and 0 stays free for "no cable" or "no level".
     */
    private static final AtomicLong VERSIONS = new AtomicLong();

    /**
     * At most one connector per face; iteration follows Direction's declaration order, which fixes
     * tick order and save order.
     */
    private final Map<Direction, UniversalConnector> connectors = new EnumMap<>(Direction.class);
    private @Nullable DyeColor color;
    /**
     * Null until first asked or after clearing; several cables may hold the very same instance.
     */
    private @Nullable Network network;

    public CableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CABLE.get(), pos, state);
    }

    /** A fresh network version, never handed out before in this run. */
    static long nextNetworkVersion() {
        return VERSIONS.incrementAndGet();
    }

    /**
     * A cable without connectors does nothing here.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, CableBlockEntity cable) {
        for (UniversalConnector connector : cable.connectors.values()) {
            connector.tick();
        }
    }

    /** The version of the network the cable at pos belongs to; 0 when there is no cable. */
    public static long networkVersion(Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof CableBlockEntity cable ? cable.connectorNetworkVersion() : 0L;
    }

    /** Mounts a connector on a free face; false when the face already wears one. */
    public boolean installUniversalConnector(Direction face) {
        if (connectors.containsKey(face)) {
            return false;
        }
        connectors.put(face, new UniversalConnector(this, face));
        // Marks the entity dirty and makes neighbours re-query capabilities, since this face now
        // takes energy.
        universalConnectorStateChanged();
        // Needed because valid() compares block states and faced blocks, not connector sets, so an
        // old snapshot would otherwise keep its old connector list.
        clearConnectorNetworkCache();
        return true;
    }

    public @Nullable UniversalConnectorAccess universalConnectorAccess(Direction face) {
        return connectors.get(face);
    }

    public @Nullable UniversalConnector universalConnector(Direction face) {
        return connectors.get(face);
    }

    /** Whether a connector is mounted on that face, so a click there opens it. */
    public boolean hasAnyConnector(Direction face) {
        return connectors.containsKey(face);
    }

    @Override
    public boolean hasUniversalConnector(Direction side) {
        return connectors.containsKey(side);
    }

    public @Nullable DyeColor color() {
        return color;
    }

    /** Dyes the cable; null washes it. Links are not recomputed here: see CableBlock.refreshCableLinks. */
    public void setColor(@Nullable DyeColor color) {
        this.color = color;
        setChanged();
    }

    @Override
    public void universalConnectorStateChanged() {
        setChanged();
        if (level != null) {
            // Which faces take energy changed, so cached neighbour lookups must look again.
            level.invalidateCapabilities(worldPosition);
        }
    }

    @Override
    public void clearConnectorNetworkCache() {
        if (network != null) {
            // Other members still point at this instance; marking it stale makes their next
            // network() call rebuild instead of trusting it.
            network.stale = true;
        }
        network = null;
    }

    /** The energy a neighbour may push into this face: the face's connector, if any. */
    public @Nullable IEnergyStorage energyCapability(@Nullable Direction side) {
        // An unsided query gets no storage at all.
        UniversalConnector connector = side == null ? null : connectors.get(side);
        return connector == null ? null : connector.energyInput;
    }

    @Override
    public int energyTransferRate(Direction face) {
        UniversalConnector connector = connectors.get(face);
        return connector == null ? 0 : connector.outputEnergyRate();
    }

    @Override
    public List<UniversalConnector> networkConnectors() {
        // Without a level there is no world to walk, so only this cable's own connectors are
        // returned in a fresh list; with a level the shared snapshot's list is returned.
        return level == null ? new ArrayList<>(connectors.values()) : network().connectors;
    }

    @Override
    public long connectorNetworkVersion() {
        // Matches networkVersion's 0 for a position without a cable.
        return level == null ? 0L : network().version;
    }

    private Network network() {
        // Rebuilds when there is no snapshot or when valid() finds something changed since the
        // last build.
        if (network == null || !network.valid(level)) {
            Network built = Network.build(level, worldPosition);
            // Every cable the walk reached adopts the new snapshot, so they skip their own rebuild
            // on their next query.
            for (CableBlockEntity member : built.members) {
                member.network = built;
            }
            network = built;
        }
        return network;
    }

    /** Takes the connectors a plate carried when this cable replaced it. */
    public void loadConnectors(CompoundTag tag, HolderLookup.Provider registries) {
        // Only faces present in the tag are read; a face already holding a connector has it
        // replaced, and other faces are left as they are.
        for (Direction face : Direction.values()) {
            if (tag.contains(face.getSerializedName())) {
                UniversalConnector connector = new UniversalConnector(this, face);
                connector.load(tag.getCompound(face.getSerializedName()), registries);
                connectors.put(face, connector);
            }
        }
        universalConnectorStateChanged();
        clearConnectorNetworkCache();
    }

    /** Drops each mounted connector with its modules. */
    public void dropModules() {
        // Each connector yields one Universal Connector item plus every non-empty module slot;
        // clearing afterwards means a second call drops nothing.
        for (UniversalConnector connector : connectors.values()) {
            drop(new ItemStack(ModItems.UNIVERSAL_CONNECTOR.get()));
            for (int slot = 0; slot < connector.getInventory().getSlots(); slot++) {
                drop(connector.getInventory().getStackInSlot(slot));
            }
        }
        connectors.clear();
    }

    private void drop(ItemStack stack) {
        if (!stack.isEmpty()) {
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), stack);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // An undyed cable writes no Color key, while Connectors is always written, possibly as an
        // empty compound.
        if (color != null) {
            tag.putString("Color", color.getSerializedName());
        }
        CompoundTag faces = new CompoundTag();
        connectors.forEach((face, connector) -> faces.put(face.getSerializedName(), connector.save(registries)));
        tag.put("Connectors", faces);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // An unrecognised colour name falls back to null, which leaves the cable undyed.
        color = tag.contains("Color") ? DyeColor.byName(tag.getString("Color"), null) : null;
        // Cleared first because loadConnectors only adds the faces present in the tag.
        connectors.clear();
        loadConnectors(tag.getCompound("Connectors"), registries);
    }

    /** A dyed cable's item keeps its colour. */
    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        if (color != null) {
            components.set(DataComponents.BASE_COLOR, color);
        }
    }

    @Override
    protected void applyImplicitComponents(DataComponentInput components) {
        super.applyImplicitComponents(components);
        // A stack without BASE_COLOR gives null, so an undyed item places an undyed cable.
        color = components.get(DataComponents.BASE_COLOR);
    }

    /** The cables linked by arms to one cable, and the blocks their connectors face. */
    private static final class Network {
        /**
         * Taken when the object is built, so every rebuild gets a new version, even one that finds
         * exactly the same cables.
         */
        final long version = nextNetworkVersion();
        final List<CableBlockEntity> members = new ArrayList<>();
        /**
         * Kept in step with members by index; valid() compares by identity, so any property change
         * in a member's state counts.
         */
        final List<BlockState> memberStates = new ArrayList<>();
        /**
         * Only the Block is kept, so a target that only changes its state leaves the snapshot
         * valid.
         */
        final Map<BlockPos, Block> targets = new HashMap<>();
        final List<UniversalConnector> connectors = new ArrayList<>();
        boolean stale;

        /**
         * Breadth-first walk: a position enters seen when it is queued, so each is visited at most
         * once. Positions without a cable entity are skipped but stay in seen. A link is followed
         * only when the current cable's own state reports it. For example, A linked east to B,
         * with a connector on A's north face, gives members [A, B], connectors [A.north] and one
         * target at A's north neighbour.
         */
        static Network build(Level level, BlockPos start) {
            Network network = new Network();
            Set<BlockPos> seen = new HashSet<>();
            ArrayDeque<BlockPos> open = new ArrayDeque<>();
            open.add(start);
            seen.add(start);
            while (!open.isEmpty()) {
                BlockPos pos = open.poll();
                if (!(level.getBlockEntity(pos) instanceof CableBlockEntity cable)) {
                    continue;
                }
                BlockState state = level.getBlockState(pos);
                network.members.add(cable);
                network.memberStates.add(state);
                for (Direction side : Direction.values()) {
                    UniversalConnector connector = cable.connectors.get(side);
                    if (connector != null) {
                        network.connectors.add(connector);
                        BlockPos target = pos.relative(side);
                        // Two cables whose connectors face the same block share one entry.
                        network.targets.put(target, level.getBlockState(target).getBlock());
                    }
                    BlockPos next = pos.relative(side);
                    if (CableBlock.hasCableConnection(state, side) && seen.add(next)) {
                        open.add(next);
                    }
                }
            }
            return network;
        }

        boolean valid(Level level) {
            if (stale) {
                return false;
            }
            for (int i = 0; i < members.size(); i++) {
                CableBlockEntity member = members.get(i);
                // Fails on a removed entity, a different entity now at that position, or any
                // change to the member's block state.
                if (member.isRemoved() || level.getBlockEntity(member.worldPosition) != member
                        || level.getBlockState(member.worldPosition) != memberStates.get(i)) {
                    return false;
                }
            }
            for (Map.Entry<BlockPos, Block> target : targets.entrySet()) {
                if (level.getBlockState(target.getKey()).getBlock() != target.getValue()) {
                    return false;
                }
            }
            return true;
        }
    }
}
