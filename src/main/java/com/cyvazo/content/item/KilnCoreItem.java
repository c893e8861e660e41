/*
 * Machine part item for the kiln core of furnace machines. It carries no modifiers, reports
 * component stage 0, and replaces the material tooltip with a single profile line.
 */
package com.cyvazo.content.item;

import com.cyvazo.rpg.MachinePartType;
import com.cyvazo.rpg.MachineType;
import com.cyvazo.rpg.ModifierSet;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A furnace-family machine core. */
public class KilnCoreItem extends MachinePartItem {
    public KilnCoreItem(Item.Properties properties) {
        super(MachinePartType.KILN_CORE, MachineType.FURNACE, ModifierSet.empty(), properties);
    }

    @Override protected int componentStage() { return 0; }

    /**
     * Every kiln core stack shows this same line, regardless of its data.
     */
    @Override protected void appendMaterialTooltip(ItemStack stack, List<Component> tooltipComponents) {
        tooltipComponents.add(Component.translatable("cyvazo.tooltip.kiln_core.profile").withStyle(ChatFormatting.GRAY));
    }
}
