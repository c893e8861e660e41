/*
 * Applies the configured restricted-tool mode to items in the restricted_tools tag through event
 * handlers: mining speed is scaled, harvesting and block tool modification are blocked in useless
 * mode, and tooltips state the penalty. Every handler goes through mode, so empty or untagged
 * stacks are treated as normal.
 */
package com.cyvazo.content.tool;

import com.cyvazo.CyvaZo;
import com.cyvazo.CyvaZoConfig;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/** Enforces restricted-tool modes from the restricted-tool item tag. */
public final class RestrictedTools {
    public static final TagKey<Item> TAG =
            TagKey.create(Registries.ITEM, CyvaZo.id("restricted_tools"));

    public static CyvaZoConfig.RestrictedToolMode mode(ItemStack stack) {
        // Empty and untagged stacks short-circuit to NORMAL before the config is read, so the
        // config value only applies to tagged items.
        return stack.isEmpty() || !stack.is(TAG)
                ? CyvaZoConfig.RestrictedToolMode.NORMAL
                : CyvaZoConfig.RESTRICTED_TOOLS_MODE.get();
    }

    public static boolean useless(ItemStack stack) {
        return mode(stack) == CyvaZoConfig.RestrictedToolMode.USELESS;
    }

    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        ItemStack stack = event.getEntity().getMainHandItem();
        switch (mode(stack)) {
            // Scales the speed left by earlier handlers; with a multiplier of 0.25, a speed of 8
            // becomes 2.
            case WEAKENED -> event.setNewSpeed(event.getNewSpeed()
                    * CyvaZoConfig.RESTRICTED_TOOLS_WEAKENED_SPEED_MULTIPLIER.get().floatValue());
            case USELESS -> {
                // Dividing out the tool's own destroy speed cancels its benefit; the floor of 1
                // avoids dividing by zero and stops a speed below 1 from raising the result, e.g.
                // 8 divided by 8 gives 1.
                float normalToolSpeed = Math.max(1.0F, stack.getDestroySpeed(event.getState()));
                event.setNewSpeed(event.getNewSpeed() / normalToolSpeed);
            }
            default -> {
            }
        }
    }

    public static void onHarvestCheck(PlayerEvent.HarvestCheck event) {
        // Only blocks that need the correct tool lose their drops; other blocks still drop
        // normally.
        if (useless(event.getEntity().getMainHandItem()) && event.getTargetBlock().requiresCorrectToolForDrops()) {
            event.setCanHarvest(false);
        }
    }

    public static void onToolModification(BlockEvent.BlockToolModificationEvent event) {
        if (useless(event.getHeldItemStack())) {
            event.setCanceled(true);
        }
    }

    public static void onTooltip(ItemTooltipEvent event) {
        switch (mode(event.getItemStack())) {
            case WEAKENED -> event.getToolTip().add(Component.translatable(
                    "cyvazo.tooltip.restricted_tool.weakened",
                    Math.round(CyvaZoConfig.RESTRICTED_TOOLS_WEAKENED_SPEED_MULTIPLIER.get() * 100.0D))
                    .withStyle(ChatFormatting.RED));
            case USELESS -> event.getToolTip().add(Component.translatable("cyvazo.tooltip.restricted_tool.useless")
                    .withStyle(ChatFormatting.RED));
            default -> {
            }
        }
    }

    private RestrictedTools() {}
}
