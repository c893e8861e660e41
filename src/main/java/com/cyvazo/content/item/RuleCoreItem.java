/*
 * A machine part for the Affix Sorter's rule core slot. Its modifier set, stage and extra tooltip
 * lines all come from the RuleCoreMaterial given at construction, so each material gets its own
 * item instance.
 */
package com.cyvazo.content.item;

import com.cyvazo.content.affixsorter.RuleCoreMaterial;
import com.cyvazo.rpg.MachineModifierText;
import com.cyvazo.rpg.MachinePartType;
import com.cyvazo.rpg.MachineType;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class RuleCoreItem extends MachinePartItem {

    private final RuleCoreMaterial material;

    public RuleCoreItem(RuleCoreMaterial material, Properties properties) {
        super(MachinePartType.RULE_CORE, MachineType.AFFIX_SORTER, material.modifierSet(), properties);
        this.material = material;
    }

    public RuleCoreMaterial material() {
        return material;
    }

    public int stage() {
        return material.stage();
    }

    /**
     * Reports the material's stage, the same number that stage() returns, to the MachinePartItem
     * base.
     */
    @Override
    protected int componentStage() {
        return material.stage();
    }

    /**
     * Adds two gray lines: the stage, and the rule capacity with processing speed formatted by
     * MachineModifierText.
     */
    @Override
    protected void appendMaterialTooltip(ItemStack stack, List<Component> tooltipComponents) {
        tooltipComponents.add(Component.translatable("cyvazo.tooltip.rule_core.stage", material.stage())
            .withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable("cyvazo.tooltip.rule_core.profile",
                material.ruleCapacity(), MachineModifierText.formatValue(material.processingSpeed()))
            .withStyle(ChatFormatting.GRAY));
    }
}
