// Stand-in for Minecraft's net.minecraft.world.entity.Entity (the game is not available here).
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Something that lives in a level: a position and a box of its type's size, synced data, and a
 * removed flag. There is no physics: an entity stays where it is put.
 */
public abstract class Entity {
    private static int nextId;
    protected final SynchedEntityData entityData;
    private final EntityType<?> type;
    private final int id = ++nextId;
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private boolean removed;
    /** Ticks the entity has lived. */
    public int tickCount;

    /** A typed entity, sized by its type. */
    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder data = new SynchedEntityData.Builder(this);
        defineSynchedData(data);
        this.entityData = data.build();
    }

    /** The host's own untyped entities (players, dropped items). */
    protected Entity(Level level) {
        this(null, level);
    }

    public EntityType<?> getType() {
        return type;
    }

    /** Subclasses declare their synced values here; the host's own entities have none. */
    protected void defineSynchedData(SynchedEntityData.Builder data) {
    }

    public int getId() {
        return id;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    /** One game tick; the base entity only ages. */
    public void tick() {
        tickCount++;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** The block the entity's feet are in. */
    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x;
        double dy = getY() - y;
        double dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public BlockPos blockPosition() {
        return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z));
    }

    /** The type's width around the feet and its height above them; untyped entities are points. */
    public AABB getBoundingBox() {
        double half = type == null ? 0.0D : type.getWidth() / 2.0D;
        double height = type == null ? 0.0D : type.getHeight();
        return new AABB(x - half, y, z - half, x + half, y + height, z + half);
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean isAlive() {
        return !removed;
    }

    /** Removes the entity; the level drops it on its next tick and no lookup finds it any more. */
    public void discard() {
        removed = true;
    }

    /** Removes the entity for a reason; here every reason simply takes it out of the level. */
    public void remove(RemovalReason reason) {
        removed = true;
    }

    /** Why an entity left the level. */
    public enum RemovalReason {
        DISCARDED
    }

    /** Drops a stack where the entity stands; an empty stack drops nothing. */
    public ItemEntity spawnAtLocation(ItemStack stack) {
        if (stack.isEmpty() || level.isClientSide()) {
            return null;
        }
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        level.addFreshEntity(item);
        return item;
    }

    /** Whether damage took; the base entity takes none. */
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean ignoreExplosion(Explosion explosion) {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean canBeCollidedWith() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    /** Reads the entity's own saved values; the host's own entities have none. */
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    /** Writes the entity's own saved values; the host's own entities have none. */
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    /** Writes the position and the entity's own values into {@code tag}, without the type id. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        net.minecraft.nbt.ListTag pos = new net.minecraft.nbt.ListTag();
        pos.add(net.minecraft.nbt.DoubleTag.valueOf(x));
        pos.add(net.minecraft.nbt.DoubleTag.valueOf(y));
        pos.add(net.minecraft.nbt.DoubleTag.valueOf(z));
        tag.put("Pos", pos);
        addAdditionalSaveData(tag);
        return tag;
    }

    /** Reads what {@link #saveWithoutId} wrote; a missing position leaves the entity where it is. */
    public void load(CompoundTag tag) {
        net.minecraft.nbt.ListTag pos = tag.getList("Pos", net.minecraft.nbt.Tag.TAG_DOUBLE);
        if (pos.size() == 3) {
            setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        }
        readAdditionalSaveData(tag);
    }
}
