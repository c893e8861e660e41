/*
 * Game tests that drive the Soul Transfer item against machine block entities placed in an empty
 * template. The first test takes one item through four uses: an absorb from a level-10 Crusher, a
 * refused release into a Furnace, a refused plain release onto a Crusher that already has Mastery,
 * and a sneak-confirmed release. The second test checks that an absorb with zero success chance
 * uses up the item and leaves the machine as it was. Both tests place machines with crusher, act
 * through use and compare Mastery against levelled, and the soul is carried between calls in the
 * ItemStack's data components.
 */
package com.cyvazo.gametest;

import com.cyvazo.content.blockentity.CrusherBlockEntity;
import com.cyvazo.content.blockentity.FurnaceBlockEntity;
import com.cyvazo.content.calibration.CalibrationFamily;
import com.cyvazo.content.calibration.CalibrationState;
import com.cyvazo.content.item.SoulTransferItem;
import com.cyvazo.content.machine.CrusherChassisMaterial;
import com.cyvazo.content.machine.FurnaceChassisMaterial;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.rpg.progression.MachineMasteryFamily;
import com.cyvazo.rpg.progression.MachineProgressionState;
import com.cyvazo.rpg.progression.SoulTransfer;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class SoulTransferGameTests {
    /**
     * Never instantiated; the tests are static methods.
     */
    private SoulTransferGameTests() {
    }

    /** Absorb from one Crusher, then release the soul into a Crusher of another chassis material. */
    @GameTest(template = "gametest_empty")
    public static void soulMovesFromOneCrusherToAnother(final GameTestHelper helper) {
        final CrusherBlockEntity source = crusher(helper, new BlockPos(1, 1, 1), CrusherChassisMaterial.IRON);
        final CrusherBlockEntity target = crusher(helper, new BlockPos(3, 1, 1), CrusherChassisMaterial.STEEL);
        final BlockPos furnacePos = new BlockPos(5, 1, 1);
        final FurnaceBlockEntity furnace = MachineTestSupport.place(helper, furnacePos,
                ModBlocks.furnaceChassis(FurnaceChassisMaterial.IRON).get(), FurnaceBlockEntity.class);
        // Giving the source level 10 and the target level 3 keeps the two states distinct, so a
        // later match with levelled(10) on the target can only come from the released soul.
        source.setMachineProgression(levelled(10));
        target.setMachineProgression(levelled(3));
        final Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        final ItemStack stack = new ItemStack(ModItems.SOUL_TRANSFER.get());

        // An empty Soul Transfer absorbs on the first use.
        MachineTestSupport.check(use(player, stack, source) == InteractionResult.SUCCESS,
                "An uncalibrated Soul Transfer should always absorb");
        // After an absorb the source must be back at zero XP and level 1, which shows the soul was
        // taken out of the machine rather than copied.
        MachineTestSupport.check(source.masteryState().xp() == 0L && source.masteryState().level() == 1,
                "The source kept its Mastery after an absorb");
        // The absorbed state lives in the SOUL_CHARGE component on the stack, so reading it back
        // shows that level 10 reached the item.
        final SoulTransfer.Charge charged = stack.get(ModDataComponents.SOUL_CHARGE.get());
        MachineTestSupport.check(charged.state().level() == 10, "The Soul Transfer does not hold the absorbed level");

        // A Crusher soul has no home in a Furnace, and the soul stays in the item.
        MachineTestSupport.check(SoulTransferItem.useOnHost(player, stack, furnace, helper.absolutePos(furnacePos))
                        == InteractionResult.FAIL,
                "A Crusher soul went into a Furnace");

        // Same family is fine, but releasing onto a machine that has Mastery needs a sneak-use, because it would replace it.
        MachineTestSupport.check(use(player, stack, target) == InteractionResult.FAIL
                        && target.masteryState().level() == 3,
                "A release replaced a machine's Mastery without a sneak-use");

        // Sneaking is the confirmation, and it stays set on the mock player for the rest of this
        // test.
        player.setShiftKeyDown(true);
        // This is the same call that failed just above; only the sneak flag differs, so the sneak
        // is what allows replacing the target's level 3.
        MachineTestSupport.check(use(player, stack, target) == InteractionResult.SUCCESS, "A confirmed release failed");
        // Full equality with levelled(10), not just a level check, means the target holds exactly
        // the source's state rather than a mix with its old level 3.
        MachineTestSupport.check(target.masteryState().equals(levelled(10)), "The target did not receive the whole soul");
        // A release consumes the stack, so it cannot release the same soul twice.
        MachineTestSupport.check(stack.isEmpty(), "The Soul Transfer was not used up by the release");
        helper.succeed();
    }

    /** A failed absorb only costs the item; by default the machine keeps its Mastery. */
    @GameTest(template = "gametest_empty")
    public static void failedAbsorbOnlyUsesUpTheItem(final GameTestHelper helper) {
        final CrusherBlockEntity source = crusher(helper, new BlockPos(1, 1, 1), CrusherChassisMaterial.IRON);
        source.setMachineProgression(levelled(10));
        final ItemStack stack = new ItemStack(ModItems.SOUL_TRANSFER.get());
        // A calibrated Logic tool at stability 0: the roll always fails, and the source machine must be left whole.
        stack.set(ModDataComponents.SOURCE_CALIBRATION.get(), new CalibrationState(CalibrationFamily.LOGIC, 2, 0, 0));
        // The chance is checked before the use, so a failure here points at the chance calculation
        // rather than at the absorb.
        MachineTestSupport.check(SoulTransferItem.successChance(stack) == 0, "Zero stability should never absorb");
        // The InteractionResult is ignored; the outcome is judged only by the stack and the
        // machine.
        use(helper.makeMockPlayer(GameType.SURVIVAL), stack, source);
        MachineTestSupport.check(stack.isEmpty(), "A failed absorb kept the Soul Transfer");
        MachineTestSupport.check(source.masteryState().equals(levelled(10)),
                "A failed absorb changed the machine's Mastery by default");
        helper.succeed();
    }

    /**
     * getBlockPos already gives the level position, so no absolutePos conversion is needed here,
     * unlike the Furnace call, which converts a template-relative position.
     */
    private static InteractionResult use(final Player player, final ItemStack stack, final CrusherBlockEntity crusher) {
        return SoulTransferItem.useOnHost(player, stack, crusher, crusher.getBlockPos());
    }

    private static CrusherBlockEntity crusher(final GameTestHelper helper, final BlockPos pos,
                                       final CrusherChassisMaterial material) {
        return MachineTestSupport.place(helper, pos, ModBlocks.crusherChassis(material).get(), CrusherBlockEntity.class);
    }

    /**
     * Builds a Crusher-family state from EMPTY holding exactly the XP for the given level. The
     * same helper sets the machines and supplies the expected values, so the equals checks compare
     * like with like.
     */
    private static MachineProgressionState levelled(final int level) {
        return MachineProgressionState.EMPTY
                .forFamily(MachineMasteryFamily.CRUSHER)
                .withAddedXp(MachineProgressionState.xpForLevel(level));
    }
}
