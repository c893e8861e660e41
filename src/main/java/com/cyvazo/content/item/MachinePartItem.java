package com.cyvazo.content.item;

import com.cyvazo.rpg.MachineModifierText;
import com.cyvazo.rpg.MachinePartType;
import com.cyvazo.rpg.MachineType;
import com.cyvazo.rpg.ModifierSet;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A gear part installed in a machine's gear slots: a heat core, servo, pump, rule core and so on.
 * Crafted parts roll their traits unidentified; the part's stage caps what they roll.
 */
public class MachinePartItem extends Item {
    private final MachinePartType partType;
    private final MachineType machineType;
    private final ModifierSet modifiers;
    private final int stage;

    /** A part of stage 0, or one whose subclass gives its stage through {@link #componentStage()}. */
    public MachinePartItem(MachinePartType partType, MachineType machineType, ModifierSet modifiers,
            Item.Properties properties) {
        this(partType, machineType, modifiers, 0, properties);
    }

    public MachinePartItem(MachinePartType partType, MachineType machineType, ModifierSet modifiers, int stage,
            Item.Properties properties) {
        super(properties);
        this.partType = partType;
        this.machineType = machineType;
        this.modifiers = modifiers;
        this.stage = stage;
    }

    public MachinePartType partType() {
        return partType;
    }

    /** The machine the part is made for. */
    public MachineType machineType() {
        return machineType;
    }

    /** The stage that caps the tiers this part rolls. */
    protected int componentStage() {
        return stage;
    }

    /** Material lines under the traits; the part's fixed modifiers by default. */
    protected void appendMaterialTooltip(ItemStack stack, List<Component> tooltipComponents) {
        modifiers.modifiers().forEach(modifier -> tooltipComponents.add(
                MachineModifierText.tooltipLine(modifier)));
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
        MachineTraitTooltip.appendTraits(stack, tooltipComponents, () -> appendMaterialTooltip(stack, tooltipComponents));
    }
}
