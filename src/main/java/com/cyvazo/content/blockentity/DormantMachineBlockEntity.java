/*
 * Block entity shell around a DormantCore: the core holds the site's behaviour, energy, items,
 * menu data and saved fields, while this class supplies level, position and phase through the Host
 * callbacks and forwards ticks, capability queries, menu creation and NBT to the core. The site's
 * phase lives in the block state's PHASE property rather than in the core.
 */
package com.cyvazo.content.blockentity;

import com.cyvazo.content.block.DormantMachineBlock;
import com.cyvazo.content.dormant.DormantCore;
import com.cyvazo.content.dormant.DormantPhase;
import com.cyvazo.content.menu.DormantMachineMenu;
import com.cyvazo.content.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * A dormant site. All behaviour lives in {@link DormantCore}; this is only
 * storage, the phase mirror, and the Host seam.
 */
public class DormantMachineBlockEntity extends BlockEntity implements MenuProvider, MachineInfoProvider, DormantCore.Host {
    /**
     * Built with this as its Host, so the core reads level, position and phase back through the
     * overrides below.
     */
    private final DormantCore core = new DormantCore(this);

    public DormantMachineBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.DORMANT_MACHINE.get(), pos, blockState);
    }

    /**
     * Casts the level to ServerLevel, so this may only be registered as a server-side ticker.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, DormantMachineBlockEntity site) {
        site.core.tick((ServerLevel) level);
    }

    public DormantCore core() {
        return core;
    }

    // ---- DormantCore.Host ----------------------------------------------------

    @Override
    public Level hostLevel() {
        return level;
    }

    @Override
    public BlockPos sitePos() {
        return worldPosition;
    }

    @Override
    public DormantPhase phase() {
        BlockState state = getBlockState();
        // A block state without PHASE reads as ASLEEP.
        return state.hasProperty(DormantMachineBlock.PHASE) ? state.getValue(DormantMachineBlock.PHASE) : DormantPhase.ASLEEP;
    }

    @Override
    public void setPhase(DormantPhase phase) {
        // Skips the write when the phase is unchanged; UPDATE_ALL notifies neighbours and sends
        // the new state to clients.
        if (level != null && phase() != phase) {
            level.setBlock(worldPosition, getBlockState().setValue(DormantMachineBlock.PHASE, phase), Block.UPDATE_ALL);
        }
    }

    @Override
    public void changed() {
        setChanged();
    }

    @Override
    public boolean entitySite() {
        // Tells the core this site is backed by a block rather than an entity.
        return false;
    }

    // ---- Surfaces ------------------------------------------------------------

    public IEnergyStorage getEnergyStorage(Direction side) {
        // The side is ignored: every face exposes the core's single energy storage.
        return core.energy();
    }

    public IItemHandler getItemHandler(Direction side) {
        return core.itemHandler(side);
    }

    @Override
    public Component getDisplayName() {
        return DormantMachineMenu.siteName(core.site());
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // The validity check closes the menu once this entity is removed or replaced at its
        // position, or the player leaves 4 blocks' interaction range.
        return new DormantMachineMenu(containerId, playerInventory, core, core.menuData(),
                menuPlayer -> !isRemoved() && level.getBlockEntity(worldPosition) == this
                        && menuPlayer.canInteractWithBlock(worldPosition, 4.0D));
    }

    @Override
    public MachineInfoSnapshot machineInfo() {
        return core.machineInfo();
    }

    // ---- Persistence ---------------------------------------------------------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The core writes its own fields into the same tag after the base block entity data.
        core.save(tag, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        core.load(tag, registries);
    }
}
