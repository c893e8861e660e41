/*
 * Runs a dormant machine inside a movable entity. The cart acts as its own DormantCore.Host: it
 * supplies the level, a fixed site position and a phase that is kept in synched entity data, so
 * client and server read the same phase. The core ticks only on the server. Using the cart with a
 * SoulTransferItem passes the core to that item; otherwise the shared machine menu opens until the
 * cart is spent. Breaking a cart drops its nine cell stacks. The core, the anchor and the phase
 * are saved in the entity's own NBT.
 */
package com.cyvazo.content.entity;

import com.cyvazo.content.dormant.DormantCore;
import com.cyvazo.content.dormant.DormantPhase;
import com.cyvazo.content.item.SoulTransferItem;
import com.cyvazo.content.menu.DormantMachineMenu;
import com.cyvazo.content.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;

/**
 * A cart that is dormant machinery. It owns its own {@link DormantCore} and reuses the block
 * site phases, the same menu and the same transfer item by implementing
 * {@link DormantCore.Host} itself.
 */
public class DerelictCartEntity extends Entity implements MenuProvider, DormantCore.Host {

    /**
     * Holds the phase as an ordinal. Being synched data, it lets client-side checks such as the
     * SPENT test in interact see the server's phase.
     */
    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.defineId(DerelictCartEntity.class, EntityDataSerializers.INT);

    /**
     * Java assigns this field only after the Entity superconstructor returns, so any override that
     * constructor reaches would still see it as null.
     */
    private final DormantCore core = new DormantCore(this);
    /**
     * Stays null until anchor() is called, a save holding an Anchor is loaded, or the first server
     * tick pins it.
     */
    private BlockPos anchor;

    public DerelictCartEntity(EntityType<? extends DerelictCartEntity> type, Level level) {
        super(type, level);
    }

    public DormantCore core() {
        return core;
    }

    /** Fixes the site position reported to the core. */
    public void anchor(BlockPos pos) {
        // An immutable copy means a caller that later changes a mutable position cannot move the
        // site.
        this.anchor = pos.immutable();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder data) {
        // New carts start ASLEEP until the core or a load sets another phase.
        data.define(PHASE, DormantPhase.ASLEEP.ordinal());
    }

    @Override
    public void tick() {
        super.tick();
        // The core runs only on a server level; on the client only the base entity tick runs.
        if (level() instanceof ServerLevel server) {
            // The first server tick fixes the site at the cart's current block, so sitePos stays
            // stable after that.
            if (anchor == null) {
                anchor = blockPosition();
            }
            core.tick(server);
        }
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // The transfer item is checked before the SPENT test, so it can still act on a spent cart;
        // useOnDormant decides the result.
        if (held.getItem() instanceof SoulTransferItem) {
            return SoulTransferItem.useOnDormant(player, held, core);
        }
        if (phase() == DormantPhase.SPENT) {
            return InteractionResult.PASS;
        }
        // The menu is opened only on the server. The client still returns sidedSuccess so the hand
        // swings.
        if (!level().isClientSide) {
            // The menu is told it belongs to an entity, and which one.
            player.openMenu(this, buffer -> {
                buffer.writeBoolean(true);
                buffer.writeVarInt(getId());
            });
        }
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    /** Breaking the cart drops the cells of the machine inside. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // The isRemoved check stops a second hit on an already discarded cart from dropping the
        // cells again.
        if (level().isClientSide || isRemoved()) {
            return false;
        }
        boolean creative = source.getEntity() instanceof Player player && player.getAbilities().instabuild;
        if (phase() != DormantPhase.SPENT && !creative) {
            return false; // only a spent cart or a creative player can break it
        }
        // Drops copies of cell slots 0 to 8, which requires core.cells() to have at least nine
        // slots.
        for (int slot = 0; slot < 9; slot++) {
            spawnAtLocation(core.cells().getStackInSlot(slot).copy());
        }
        // Scrap drops only when a survival player breaks a spent cart; a creative break gets the
        // cells but no scrap.
        if (phase() == DormantPhase.SPENT && !creative) {
            spawnAtLocation(new ItemStack(ModItems.materialItem("scrap").get()));
        }
        discard();
        return true;
    }

    /** Explosions leave the cart alone. */
    @Override
    public boolean ignoreExplosion(Explosion explosion) {
        return true;
    }

    /** Pickable so players can hit and interact with it. */
    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean canBeCollidedWith() {
        return true;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    // --------------------------------------------------------------------
    // DormantCore.Host
    // --------------------------------------------------------------------

    @Override
    public Level hostLevel() {
        return level();
    }

    @Override
    public BlockPos sitePos() {
        // Before the first server tick or a load, the site follows the cart's current block.
        return anchor == null ? blockPosition() : anchor;
    }

    @Override
    public DormantPhase phase() {
        int index = entityData.get(PHASE);
        // Out-of-range synched values are clamped: a negative index gives the first phase and an
        // index past the end gives the last.
        return DormantPhase.values()[Math.clamp(index, 0, DormantPhase.values().length - 1)];
    }

    @Override
    public void setPhase(DormantPhase phase) {
        entityData.set(PHASE, phase.ordinal());
    }

    @Override
    public void changed() {
        // the core is saved with the entity
    }

    @Override
    public boolean entitySite() {
        return true;
    }

    // --------------------------------------------------------------------
    // Menu
    // --------------------------------------------------------------------

    @Override
    public Component getDisplayName() {
        return DormantMachineMenu.siteName(core.site());
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        // The menu stays valid only while the cart is alive, not spent, and the viewer can reach
        // it within 4.0 blocks. Once the cart becomes spent or is broken, the check fails.
        return new DormantMachineMenu(id, inventory, core, core.menuData(), viewer -> isAlive()
                && phase() != DormantPhase.SPENT
                && viewer.canInteractWithEntity(this, 4.0));
    }

    // --------------------------------------------------------------------
    // Persistence
    // --------------------------------------------------------------------

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        core.load(tag, registryAccess());
        // A save without Anchor leaves anchor null, so the next server tick pins it again.
        this.anchor = NbtUtils.readBlockPos(tag, "Anchor").orElse(null);
        // A save without Phase keeps the ASLEEP default. A stored index is clamped in the same way
        // as phase().
        if (tag.contains("Phase")) {
            setPhase(DormantPhase.values()[Math.clamp(tag.getInt("Phase"), 0, DormantPhase.values().length - 1)]);
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        core.save(tag, registryAccess());
        if (anchor != null) {
            tag.put("Anchor", NbtUtils.writeBlockPos(anchor));
        }
        // The phase is stored as an ordinal, so reordering DormantPhase constants would change
        // what older saves mean.
        tag.putInt("Phase", phase().ordinal());
    }
}
