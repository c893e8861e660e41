package com.cyvazo.rpg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class OutputAmountTrackerTest {
    /** The fraction carries from craft to craft; what the slot can't take stays owed. */
    @Test
    void carriesTheFractionAndOwesWhatDoesNotFit() {
        List<OutputAmountTracker.SavedBank> banks = List.of();
        ItemStack output = new ItemStack(Items.RAW_IRON, 60);
        for (int craft = 0; craft < 10; craft++) {
            banks = OutputAmountTracker.earn(banks, new ItemStack(Items.RAW_IRON), 1.5);
        }
        // Ten crafts at 1.5 earn five more items; the slot has room for four of them.
        OutputAmountTracker.Payout payout = OutputAmountTracker.pay(banks, output);
        assertEquals(64, payout.output().getCount());
        assertEquals(1, payout.banks().getFirst().owed());
        // Another output's slot takes nothing from this bank.
        assertEquals(1, OutputAmountTracker.pay(payout.banks(), new ItemStack(Items.COAL)).banks().getFirst().owed());
        // 0.3 three times is 0.9; the fourth craft makes it a whole item.
        banks = List.of();
        for (int craft = 0; craft < 3; craft++) {
            banks = OutputAmountTracker.earn(banks, new ItemStack(Items.RAW_IRON), 1.3);
        }
        assertEquals(0, banks.getFirst().owed());
        assertEquals(1, OutputAmountTracker.earn(banks, new ItemStack(Items.RAW_IRON), 1.3).getFirst().owed());
    }
}
