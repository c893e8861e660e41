// Stand-in for Minecraft's net.minecraft.world.level.Level (the game is not available here).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;

/**
 * A world: block states and block entities kept in maps by position, the entities added to it,
 * a game clock, and capability lookups by side. There is no terrain: an unset position is air.
 */
public abstract class Level {
    public static final ResourceKey<Registry<Level>> DIMENSION = ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("dimension"));
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<BlockCapabilityCache<?, ?>> capabilityCaches = new ArrayList<>();
    private final List<Entity> entities = new ArrayList<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.isClientSide = clientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public long getGameTime() {
        return gameTime;
    }

    /** Time of day; the stand-in's daylight cycle runs with the game clock, as no command sets it. */
    public long getDayTime() {
        return gameTime;
    }

    /** A world event (sound and particles) for nearby players; nothing is shown here. */
    public void levelEvent(int type, BlockPos pos, int data) {
    }

    public FeatureFlagSet enabledFeatures() {
        return FeatureFlagSet.VANILLA;
    }

    /** The build height of an overworld: y from -64 to 319. */
    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < -64 || pos.getY() >= 320;
    }

    public RandomSource getRandom() {
        return random;
    }

    public abstract RecipeManager getRecipeManager();

    public abstract RegistryAccess registryAccess();

    /** Whether any neighbour gives redstone power towards this position. */
    public boolean hasNeighborSignal(BlockPos pos) {
        for (net.minecraft.core.Direction direction : net.minecraft.core.Direction.values()) {
            BlockPos neighbour = pos.relative(direction);
            if (getBlockState(neighbour).getSignal(this, neighbour, direction) > 0) {
                return true;
            }
        }
        return false;
    }

    public BlockState getBlockState(BlockPos pos) {
        return states.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Sets a block; a block entity of another block is removed. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockPos key = pos.immutable();
        BlockState old = getBlockState(key);
        if (old == state) {
            return false;
        }
        if (state.isAir()) {
            states.remove(key);
        } else {
            states.put(key, state);
        }
        // As a chunk does, the leaving state hears of its removal while its block entity still
        // stands (a machine drops its inventory), and the new state of its placement afterwards.
        if (!isClientSide) {
            old.onRemove(this, key, state, false);
        }
        BlockEntity entity = blockEntities.get(key);
        boolean blockChanged = old.getBlock() != state.getBlock();
        if (entity != null) {
            if (blockChanged) {
                removeBlockEntity(key);
            } else {
                entity.setBlockState(state);
            }
        }
        // A block entity block gets its block entity as it is placed, as a chunk does.
        if (state.getBlock() instanceof EntityBlock entityBlock && (blockChanged || entity == null)) {
            BlockEntity created = entityBlock.newBlockEntity(key, state);
            if (created != null) {
                setBlockEntity(created);
            }
        }
        // As in NeoForge, only a change of block invalidates capabilities: a state change of the
        // same block (a lamp turning on) keeps every cached lookup.
        if (blockChanged) {
            invalidateCapabilities(key);
        }
        if (!isClientSide) {
            state.onPlace(this, key, old, false);
        }
        return true;
    }

    /** Sends a block's new state to the clients; there are none here, so nothing is sent. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /**
     * A block event: the game queues it and sends it to the clients; the stand-in has no clients,
     * so the block at the position hears it at once on this side.
     */
    public void blockEvent(BlockPos pos, Block block, int id, int param) {
        BlockState state = getBlockState(pos);
        if (state.is(block)) {
            state.triggerEvent(this, pos, id, param);
        }
    }

    /**
     * Tells the six neighbours that a block changed. No stand-in block reacts to a neighbour
     * change, so there is nobody to tell.
     */
    public void updateNeighborsAt(BlockPos pos, Block block) {
    }

    /** Adds an entity (a dropped item) to the level. */
    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    /** The live entity with an id, or null. */
    public Entity getEntity(int id) {
        return entities.stream().filter(entity -> entity.getId() == id && !entity.isRemoved()).findFirst().orElse(null);
    }

    /** The live entities of a class whose boxes meet the area. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, entity -> true);
    }

    /** The live entities of a class whose boxes meet the area and that pass the filter. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, java.util.function.Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (!entity.isRemoved() && type.isInstance(entity) && entity.getBoundingBox().intersects(area) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /** Ticks every live entity, then lets go of the removed ones. */
    protected void tickEntities() {
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
        entities.removeIf(Entity::isRemoved);
    }

    /** Every position within build height is loaded: the stand-in level has no chunks to unload. */
    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos);
    }

    public DamageSources damageSources() {
        return new DamageSources();
    }

    /** Whether a living player stands within {@code range} of the point. */
    public boolean hasNearbyAlivePlayer(double x, double y, double z, double range) {
        AABB area = new AABB(x - range, y - range, z - range, x + range, y + range, z + range);
        return !getEntitiesOfClass(Player.class, area,
                player -> player.isAlive() && player.distanceToSqr(x, y, z) < range * range).isEmpty();
    }

    /** Plays a sound to the players near a block; there is no audio here, so nothing is heard. */
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /**
     * Sets off an explosion. With {@link ExplosionInteraction#BLOCK} every block within the radius
     * whose explosion resistance is below twice the radius is removed (the game traces rays; the
     * stand-in takes the whole sphere). Nothing drops.
     */
    public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(this, source, x, y, z, radius, false, Explosion.BlockInteraction.DESTROY);
        int reach = (int) Math.ceil(radius);
        BlockPos centre = new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dy = -reach; dy <= reach; dy++) {
                for (int dz = -reach; dz <= reach; dz++) {
                    BlockPos pos = centre.offset(dx, dy, dz);
                    double distance = Math.sqrt(Math.pow(pos.getX() + 0.5D - x, 2) + Math.pow(pos.getY() + 0.5D - y, 2)
                            + Math.pow(pos.getZ() + 0.5D - z, 2));
                    BlockState state = getBlockState(pos);
                    if (distance <= radius && !state.isAir() && state.getBlock().properties().explosionResistance() < radius * 2.0F) {
                        setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
            }
        }
        return explosion;
    }

    /** What an explosion may do to blocks. */
    public enum ExplosionInteraction {
        BLOCK
    }

    /**
     * Breaks a block as a player or a machine would: with {@code dropBlock} its drops (rolled from
     * the block's loot table) land as item entities at the position, then the
     * block becomes air, so the block's own removal drops (gear, inventories) follow.
     */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        if (dropBlock && this instanceof net.minecraft.server.level.ServerLevel server) {
            for (net.minecraft.world.item.ItemStack drop : Block.getDrops(state, server, pos, getBlockEntity(pos))) {
                addFreshEntity(new net.minecraft.world.entity.item.ItemEntity(
                        this, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, drop));
            }
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    /** Runs every block entity's ticker, as a chunk does each tick. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void tickBlockEntities() {
        for (BlockEntity entity : List.copyOf(blockEntities.values())) {
            if (entity.isRemoved() || !(entity.getBlockState().getBlock() instanceof EntityBlock block)) {
                continue;
            }
            BlockEntityTicker ticker = block.getTicker(this, entity.getBlockState(), (BlockEntityType) entity.getType());
            if (ticker != null) {
                ticker.tick(this, entity.getBlockPos(), entity.getBlockState(), entity);
            }
        }
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity entity) {
        BlockPos key = entity.getBlockPos();
        removeBlockEntity(key);
        entity.setLevel(this);
        entity.clearRemoved();
        blockEntities.put(key, entity);
        invalidateCapabilities(key);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity old = blockEntities.remove(pos);
        if (old != null) {
            old.setRemoved();
            invalidateCapabilities(pos);
        }
    }

    /** The block entities of this level, for ticking. */
    protected Map<BlockPos, BlockEntity> blockEntities() {
        return blockEntities;
    }

    /** Asks the capability's providers for the block at a position, from one side. */
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        BlockState state = getBlockState(pos);
        return capability.find(this, pos, state, getBlockEntity(pos), context);
    }

    /** Tells the caches that a position's capabilities may have changed. */
    public void invalidateCapabilities(BlockPos pos) {
        capabilityCaches.removeIf(cache -> !cache.invalidateIfAt(pos));
    }

    public void registerCapabilityCache(BlockCapabilityCache<?, ?> cache) {
        capabilityCaches.add(cache);
    }
}
