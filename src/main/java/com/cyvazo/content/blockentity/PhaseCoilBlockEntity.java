/*
 * Builds a phase coil's machine stats from its catalog base values plus its traits, and mirrors
 * those traits to the client. The server writes them into the update tag under the "Traits" key,
 * and the client reads that same key back in handleUpdateTag, so both sides must keep the key name
 * in step. The item handler only satisfies the base class and accepts no items.
 */
package com.cyvazo.content.blockentity;

import com.cyvazo.content.registry.ModBlockEntities;
import com.cyvazo.rpg.MachineBaseStatCatalog;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.MachineType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

/** Phase coil block entity. Holds no items; syncs its traits to the client. */
public class PhaseCoilBlockEntity extends BaseMachineBlockEntity {

    /**
     * A single slot whose isItemValid returns false for every stack, so any insertion that checks
     * validity through this handler is refused.
     */
    private final ItemStackHandler inventory = new ItemStackHandler(1) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return false;
        }
    };

    public PhaseCoilBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PHASE_COIL.get(), pos, state, MachineType.PHASE_COIL, 0, 0, 0);
    }

    /**
     * Reads the stats through the base class's cachedStats with an argument of 0L.
     */
    public MachineStatAccumulator effectiveStats() {
        return cachedStats(0L);
    }

    @Override
    protected MachineStatAccumulator buildStats() {
        // Starts from the coil's catalog base values and then applies the effective traits, so the
        // traits change the result on top of those defaults.
        MachineStatAccumulator acc = MachineBaseStatCatalog.phaseCoil();
        acc.apply(effectiveTraits());
        return acc;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        MachineTraits traits = machineTraits();
        // Traits are always sent, even when empty, so the client replaces whatever traits it had.
        // If encoding fails, no result is produced and the "Traits" key is simply left out.
        MachineTraits.CODEC.encodeStart(NbtOps.INSTANCE, traits)
                .result().ifPresent(t -> tag.put("Traits", t));
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        // Without the key, the client keeps the traits it already had. A tag that fails to parse
        // also leaves them unchanged, because only a successful result reaches setMachineTraits.
        if (tag.contains("Traits")) {
            MachineTraits.CODEC.parse(NbtOps.INSTANCE, tag.get("Traits"))
                    .result().ifPresent(this::setMachineTraits);
        }
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // This packet is built from the block entity's update tag, so getUpdateTag decides what
        // the client receives.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected ItemStackHandler getMachineInventory() {
        // Hands the base class the handler that rejects every item.
        return inventory;
    }
}
