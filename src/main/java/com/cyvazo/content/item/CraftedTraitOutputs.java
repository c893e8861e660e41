package com.cyvazo.content.item;

import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.rpg.MachineTraitRoller;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.ModifierEligibilityProfile;
import com.cyvazo.rpg.jewel.JewelColour;
import com.cyvazo.rpg.refinement.RefinementTargets;
import com.cyvazo.rpg.unique.UniqueDefinition;
import com.cyvazo.rpg.unique.UniqueItems;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Unit;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Crafted and looted gear: it rolls its traits at once but stays Unidentified, with the traits
 * hidden, until a player installs or places it or an Identifier reveals it. Only items that have
 * an eligibility profile (machines, parts, cells, jewels) take part; anything else passes through.
 */
public final class CraftedTraitOutputs {
    private CraftedTraitOutputs() {
    }

    public static boolean isUnidentified(ItemStack stack) {
        return stack.has(ModDataComponents.UNIDENTIFIED.get());
    }

    /** Plates, circuits and gears quenched in hydrogen carry the annealed mark. */
    public static boolean isAnnealed(ItemStack stack) {
        return stack.has(ModDataComponents.ANNEALED.get());
    }

    /** A copy of the stack marked Unidentified, e.g. a part the recycler hands back. */
    public static ItemStack unidentifiedVariant(ItemStack stack) {
        ItemStack variant = stack.copy();
        variant.set(ModDataComponents.UNIDENTIFIED.get(), Unit.INSTANCE);
        return variant;
    }

    /** The name an unidentified item shows in place of its generated one. */
    public static Component unidentifiedName(Component baseName) {
        return Component.translatable("cyvazo.item.unidentified", baseName).withStyle(ChatFormatting.GRAY);
    }

    /** A freshly crafted stack rolls its hidden traits and becomes Unidentified. */
    public static void handleCrafted(ItemStack stack, RandomSource random) {
        seedIfMissing(stack, random);
    }

    /**
     * Rolls hidden traits onto a stack that has none and marks it Unidentified. A stack that
     * already has traits, or that cannot roll any, is returned as it is. Changes and returns the
     * given stack.
     */
    public static ItemStack seedIfMissing(ItemStack stack, RandomSource random) {
        if (stack.isEmpty() || profile(stack) == null && !UniqueItems.isUnique(stack)
                || stack.has(ModDataComponents.MACHINE_TRAITS.get())) {
            return stack;
        }
        stack.set(ModDataComponents.MACHINE_TRAITS.get(), roll(stack, random));
        stack.set(ModDataComponents.UNIDENTIFIED.get(), Unit.INSTANCE);
        return stack;
    }

    /**
     * Identifies an Unidentified stack: rolls traits if it has none yet and removes the mark.
     * Changes and returns the given stack; a stack that is not Unidentified is left alone.
     */
    public static ItemStack rollIfMissing(ItemStack stack, RandomSource random) {
        if (!isUnidentified(stack)) {
            return stack;
        }
        if (!stack.has(ModDataComponents.MACHINE_TRAITS.get())) {
            // An item with no pool rolls EMPTY traits, which still count as identified.
            stack.set(ModDataComponents.MACHINE_TRAITS.get(), roll(stack, random));
        }
        stack.remove(ModDataComponents.UNIDENTIFIED.get());
        return stack;
    }

    /**
     * The pool the stack's traits roll from, or null for an item that has no traits. Gear rolls
     * from the pool its refinements use, so a part or machine without a pool of its own rolls the
     * pool of the machines it works like.
     */
    @Nullable
    static ModifierEligibilityProfile profile(ItemStack stack) {
        Item item = stack.getItem();
        boolean gear = item instanceof BatteryCellItem || item instanceof MachinePartItem
                || item instanceof MachineBlockItem
                || JewelColour.forProfile(BuiltInRegistries.ITEM.getKey(item).getPath()) != null;
        return gear ? RefinementTargets.eligibilityProfile(stack) : null;
    }

    /** Fresh traits: a unique rolls its own lines, as it does when found; anything else its pool. */
    private static MachineTraits roll(ItemStack stack, RandomSource random) {
        UniqueDefinition unique = UniqueItems.definition(stack);
        return unique != null ? unique.roll(random)
                : MachineTraitRoller.roll(profile(stack), componentStage(stack), random);
    }

    /** The stage that caps the stack's rolled tiers; 0 for anything without one. */
    public static int componentStage(ItemStack stack) {
        Item item = stack.getItem();
        if (item instanceof BatteryCellItem cell) {
            return cell.material().stage();
        }
        if (item instanceof MachinePartItem part) {
            return part.componentStage();
        }
        if (item instanceof MachineBlockItem machine) {
            return machine.componentStage();
        }
        return 0;
    }

    /** The traits the stack carries, EMPTY when it has none. */
    static MachineTraits traits(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.MACHINE_TRAITS.get(), MachineTraits.EMPTY);
    }
}
