/*
 * Provides a jewel item with a fixed colour whose state lives in data components. The
 * machine-traits component supplies a generated name and the trait tooltip. The calibration
 * state's stability marks the jewel as cut and decides the refinement range shown before traits
 * are rolled. Crafted jewels pass through CraftedTraitOutputs, and an unidentified stack shows the
 * unidentified name ahead of any traits.
 */
package com.cyvazo.content.item;

import com.cyvazo.content.calibration.CalibrationState;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.rpg.MachineNameGenerator;
import com.cyvazo.rpg.MachineTraitRoller;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.jewel.JewelAffixes;
import com.cyvazo.rpg.jewel.JewelColour;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A jewel of one colour carrying rolled machine traits. Once traits are
 * rolled, its name is the generated name built from them.
 */
public class JewelItem extends Item {

    /**
     * The colour is set once per item instance and is used for the tooltip's description line.
     */
    private final JewelColour colour;

    public JewelItem(JewelColour colour, Properties properties) {
        super(properties);
        this.colour = colour;
    }

    public JewelColour colour() {
        return this.colour;
    }

    /** The rolled traits, empty when none are stored. */
    public MachineTraits traits(ItemStack stack) {
        MachineTraits trait = stack.get(ModDataComponents.MACHINE_TRAITS.get());
        // Returning EMPTY instead of null lets callers skip null checks; getName uses isEmpty() to
        // keep the plain name.
        return trait == null ? MachineTraits.EMPTY : trait;
    }

    /**
     * The stored cut stability, or null when the jewel has no calibration state.
     */
    public static Integer cutStability(ItemStack stack) {
        CalibrationState calibration = stack.get(ModDataComponents.CALIBRATION_STATE.get());
        // Null means the jewel is uncut. Any stored stability, including 0, counts as cut.
        return calibration == null ? null : calibration.stability();
    }

    /**
     * The refinement potential range shown for an unrolled jewel: a cut jewel
     * pins a single value, an uncut one shows 2 to 4.
     */
    public static MachineTraitRoller.RefinementPotentialRange refinementPotentialRange(ItemStack stack) {
        Integer stability = cutStability(stack);
        if (stability == null) {
            return new MachineTraitRoller.RefinementPotentialRange(2, 4);
        }
        // A cut jewel pins the minimum and the maximum to the same value; for example, if
        // refinementPotential gives 3, the range is 3 to 3.
        int tier = JewelAffixes.refinementPotential(stability);
        return new MachineTraitRoller.RefinementPotentialRange(tier, tier);
    }

    /** Crafted jewels go through the crafted-output trait handling. */
    @Override
    public void onCraftedPostProcess(ItemStack stack, Level level) {
        super.onCraftedPostProcess(stack, level);
        // The base post-processing runs first; after that the crafted-output handling runs with
        // the level's random.
        CraftedTraitOutputs.handleCrafted(stack, level.random);
    }

    @Override
    public Component getName(ItemStack stack) {
        // The unidentified check comes before the traits, so an unidentified stack never shows a
        // generated name.
        if (CraftedTraitOutputs.isUnidentified(stack)) {
            return CraftedTraitOutputs.unidentifiedName(super.getName(stack));
        }
        MachineTraits trait = this.traits(stack);
        return trait.isEmpty() ? super.getName(stack) : MachineNameGenerator.generatedName(trait, super.getName(stack));
    }

    @Override
    public void appendHoverText(
            ItemStack stack,
            TooltipContext context,
            List<Component> tooltipComponents,
            TooltipFlag tooltipFlag) {
        MachineTraitTooltip.appendUnidentified(stack, tooltipComponents);
        MachineTraits trait = this.traits(stack);
        // This tests whether the component is present, not trait.isEmpty(), so a stored but empty
        // trait set still takes the rolled header.
        if (stack.has(ModDataComponents.MACHINE_TRAITS.get())) {
            MachineTraitTooltip.appendTraitHeader(stack, trait, tooltipComponents, true);
        } else {
            MachineTraitTooltip.appendUnrolledTraitHeader(refinementPotentialRange(stack), tooltipComponents);
        }
        tooltipComponents.add(
                Component.translatable(this.colour.descriptionKey()).withStyle(ChatFormatting.GRAY));
        Integer stability = cutStability(stack);
        if (stability != null) {
            tooltipComponents.add(Component.translatable("cyvazo.tooltip.jewel.cut", stability)
                    .withStyle(ChatFormatting.GRAY));
        }
        // When no traits are stored, trait is MachineTraits.EMPTY here, and ItemStack.EMPTY fills
        // the stack argument that comes before the jewel.
        MachineTraitTooltip.appendTraitDetails(trait, tooltipComponents, ItemStack.EMPTY, stack);
        MachineTraitTooltip.appendTraitKeyHints(tooltipComponents);
    }
}
