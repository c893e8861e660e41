package com.cyvazo.content.item;

import com.cyvazo.rpg.MachineType;
import com.cyvazo.rpg.workorder.WorkOrderHost;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The item of a machine block. Placing it places a machine with the item's traits, which the block
 * entity takes from the stack's components. An Unidentified machine is identified as a player
 * places it; automation (no player) cannot place one at all.
 */
public class MachineBlockItem extends BlockItem {
    private final MachineType machineType;
    private int stage = -1;

    public MachineBlockItem(Block block, MachineType machineType, Item.Properties properties) {
        super(block, properties);
        this.machineType = machineType;
    }

    public MachineType machineType() {
        return machineType;
    }

    /**
     * The stage that caps the tiers this machine rolls when crafted: the stage its block's machine
     * works at (an Iron Crusher's is 1); 0 for a machine that has none.
     */
    protected int componentStage() {
        // Read once off a throwaway block entity, since the stage is fixed by the block (its chassis).
        if (stage < 0) {
            stage = getBlock() instanceof EntityBlock block
                    && block.newBlockEntity(BlockPos.ZERO, getBlock().defaultBlockState()) instanceof WorkOrderHost host
                    ? host.workOrderStage() : 0;
        }
        return stage;
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        ItemStack held = context.getItemInHand();
        if (!CraftedTraitOutputs.isUnidentified(held)) {
            return super.place(context);
        }
        // Automation would place a machine nobody identified: refuse and keep the stack whole.
        if (context.getPlayer() == null) {
            return InteractionResult.FAIL;
        }
        // Only the placed item is identified, so the rest of the stack keeps its own, unrolled fate.
        ItemStack placed = CraftedTraitOutputs.rollIfMissing(held.copyWithCount(1), context.getLevel().random);
        // The hit is aimed at the target itself, so the copy goes exactly where the held stack would.
        InteractionResult result = super.place(new BlockPlaceContext(context.getLevel(), context.getPlayer(),
                context.getHand(), placed, new BlockHitResult(context.getClickLocation(), context.getClickedFace(),
                        context.getClickedPos(), context.isInside())));
        // The copy is used up unless the player is in creative; the held stack follows it.
        if (placed.isEmpty()) {
            held.shrink(1);
        }
        return result;
    }

    @Override
    public void onCraftedPostProcess(ItemStack stack, Level level) {
        super.onCraftedPostProcess(stack, level);
        CraftedTraitOutputs.handleCrafted(stack, level.random);
    }

    @Override
    public Component getName(ItemStack stack) {
        return MachineTraitTooltip.name(stack, super.getName(stack));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents,
            TooltipFlag tooltipFlag) {
        MachineTraitTooltip.appendTraits(stack, tooltipComponents, () -> { });
    }
}
