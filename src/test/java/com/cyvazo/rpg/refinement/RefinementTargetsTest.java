/*
 * Checks that mirroring a battery cell gives a marked copy that no refinement action and no second
 * mirror can change. The cell starts as MAGIC with potential 10 and no modifiers, and each action
 * is tried on its own copy of the mirrored stack.
 */
package com.cyvazo.rpg.refinement;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvazo.content.energy.BatteryCellMaterial;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.Rarity;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.StandInLauncher;

import org.junit.jupiter.api.Test;

class RefinementTargetsTest {
    /** The Mirror copies a cell once; the Mirrored copy refuses every currency and the Mirror. */
    @Test
    void mirroredCopyIsLocked() throws Exception {
        // The boot comes before any item lookup below.
        StandInLauncher.boot(false);
        ItemStack cell = new ItemStack(ModItems.batteryCell(BatteryCellMaterial.IRON).get());
        RefinementTargets.setTraits(cell, new MachineTraits(Rarity.MAGIC, 10, List.of()));
        // mirror returns a separate stack: the copy is marked while the cell passed in stays
        // unmarked.
        ItemStack copy = RefinementEngine.mirror(cell);
        assertTrue(RefinementTargets.isMirrored(copy) && !RefinementTargets.isMirrored(cell));
        // The unmarked original takes an Affix Injector, so the refusals below come from the mark.
        assertTrue(RefinementEngine.applyToStack(cell.copy(), RefinementAction.RANDOM_ADD,
                RefinementSelection.none(), RandomSource.create(1)));
        for (RefinementAction action : RefinementAction.values()) {
            // Each action works on a fresh copy, and ItemStack.matches against the mirrored stack
            // shows the refused call changed nothing, not only that it returned false.
            ItemStack target = copy.copy();
            assertFalse(RefinementEngine.applyToStack(target, action, RefinementSelection.none(),
                    RandomSource.create(1)), action.name());
            assertTrue(ItemStack.matches(target, copy), action.name());
        }
        // A second mirror of the marked copy gives an empty stack.
        assertTrue(RefinementEngine.mirror(copy).isEmpty());
    }
}
