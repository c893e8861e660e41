/*
 * Game tests that drive dormant machines and derelict carts through their shared DormantCore and
 * check how the core's phase changes. Each test places a machine with MachineTestSupport.place, or
 * spawns a cart. It then wakes the core, either by pushing FE each tick or by filling all nine
 * cell slots. Checks run as ordered steps in a helper sequence, because phase changes only show up
 * on later ticks. The transfer tests move a soul between a core and a SOUL_CHARGE component on a
 * Soul Transfer stack. The site tests work a fresh DormantSiteIndex through DormantSites.apply, or
 * build a DormantSitePiece and count what it placed inside its bounds.
 */
package com.cyvazo.gametest;

import com.cyvazo.CyvaZoConfig;
import com.cyvazo.content.blockentity.CrusherBlockEntity;
import com.cyvazo.content.blockentity.DormantMachineBlockEntity;
import com.cyvazo.content.calibration.CalibrationFamily;
import com.cyvazo.content.calibration.CalibrationState;
import com.cyvazo.content.dormant.DormantCore;
import com.cyvazo.content.dormant.DormantLayout;
import com.cyvazo.content.dormant.DormantPhase;
import com.cyvazo.content.dormant.DormantSiteCatalog;
import com.cyvazo.content.dormant.DormantSiteIndex;
import com.cyvazo.content.dormant.DormantSitePiece;
import com.cyvazo.content.dormant.DormantSites;
import com.cyvazo.content.energy.BatteryCellMaterial;
import com.cyvazo.content.entity.DerelictCartEntity;
import com.cyvazo.content.item.BatteryCellItem;
import com.cyvazo.content.item.SoulTransferItem;
import com.cyvazo.content.machine.CrusherChassisMaterial;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.rpg.dormant.DormantSoul;
import com.cyvazo.rpg.progression.MachineMasteryFamily;
import com.cyvazo.rpg.progression.MachineProgressionState;
import com.cyvazo.rpg.progression.SoulTransfer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Dormant machines against {@code DormantCore}: FE or cells wake them, the cells all drain together, a
 * Soul Transfer takes the soul of an awake machine and leaves a husk, a failed absorb follows the pack
 * setting, a reset or restore rerolls a site, and each site layout places one machine or cart.
 */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class DormantMachineGameTests {
    /**
     * Structure template shared by the six layout tests; build places its piece at relative (1, 2,
     * 1) inside it.
     */
    private static final String SITE_TEMPLATE = "gametest_dormant_site";

    /**
     * Relative position inside the test structure; the tests pass it to helper.absolutePos
     * whenever they need world coordinates.
     */
    private static final BlockPos POS = new BlockPos(1, 1, 1);

    private DormantMachineGameTests() {
    }

    // -- the machine --

    @GameTest(template = "gametest_empty", timeoutTicks = 200)
    public static void feWakesAWorkshop(GameTestHelper helper) {
        // The block entity comes back typed, so the test can reach both its energy storage and its
        // core.
        DormantMachineBlockEntity block = place(helper, POS);
        // Registers a per-tick push of FE into the machine's storage; the null argument asks for
        // the storage without naming a side.
        MachineTestSupport.powerEachTick(helper, block.getEnergyStorage(null));

        // succeedWhen reruns this check every tick, so a failing check only means "not yet" until
        // the 200-tick timeout runs out.
        helper.succeedWhen(() -> MachineTestSupport.check(block.phase() == DormantPhase.AWAKE,
                "FE did not wake the machine: " + MachineTestSupport.describe(block)));
    }

    @GameTest(template = "gametest_empty", timeoutTicks = 200)
    public static void cellsDrainTogetherAndOnlyEmptiesComeOutBelow(GameTestHelper helper) {
        // The cells live on the core, not on the block entity, so fillCells needs the core.
        DormantMachineBlockEntity block = place(helper, POS);
        DormantCore machine = block.core();
        // All nine slots are full before the first tick, so the first tick the machine runs
        // already sees the whole set of cells.
        fillCells(machine, BatteryCellMaterial.LEAD);
        // The third argument true makes this a simulated extraction, so probing the bottom and top
        // handlers removes nothing from the cell slots.
        MachineTestSupport.check(block.getItemHandler(Direction.DOWN).extractItem(0, 1, true).isEmpty(),
                "A charged cell came out from below");
        MachineTestSupport.check(block.getItemHandler(Direction.UP).extractItem(0, 1, true).isEmpty(),
                "A cell came out from above");

        // Waits two ticks and then checks once; the charge must already pass the threshold, which
        // a single cell draining alone should not reach.
        helper.startSequence()
                .thenExecuteAfter(2, () -> MachineTestSupport.check(
                        machine.charge() >= 1152L,
                        "Nine cells did not drain together on one tick: " + machine.charge()))
                .thenWaitUntil(() -> MachineTestSupport.check(machine.phase() == DormantPhase.AWAKE,
                        "Cells did not wake the machine: " + MachineTestSupport.describe(block)))
                .thenSucceed();
    }

    // -- transfer --

    @GameTest(template = "gametest_empty", timeoutTicks = 200)
    public static void soulTransferTakesAnAwakeSoulAndLeavesAHusk(GameTestHelper helper) {
        DormantMachineBlockEntity block = place(helper, POS);
        DormantCore machine = block.core();
        // A mock player in survival mode is passed to each Soul Transfer use as the acting player.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);

        // Runs after one tick and before any power is attached, so the machine is still asleep
        // when the first transfer is tried.
        helper.startSequence()
                .thenExecuteAfter(1, () -> {
                    // no power yet, so a Soul Transfer cannot take the soul
                    ItemStack early = new ItemStack(ModItems.SOUL_TRANSFER.get());
                    // An early use must return FAIL and must leave the stack non-empty, so a
                    // refused absorb does not use up the item.
                    MachineTestSupport.check(SoulTransferItem.useOnDormant(player, early, machine)
                                    == InteractionResult.FAIL && !early.isEmpty(),
                            "A sleeping machine gave up its soul");
                    // Power is registered only inside this step, so the refusal above is checked
                    // before the machine can wake.
                    MachineTestSupport.powerEachTick(helper, block.getEnergyStorage(null));
                })
                .thenWaitUntil(() -> MachineTestSupport.check(machine.phase() == DormantPhase.AWAKE,
                        "The machine never woke"))
                .thenExecute(() -> {
                    // The soul is read before the transfer, because a successful absorb leaves
                    // machine.soul() null.
                    DormantSoul soul = machine.soul();
                    // no calibration, so nothing can fail
                    ItemStack stack = new ItemStack(ModItems.SOUL_TRANSFER.get());
                    MachineTestSupport.check(SoulTransferItem.useOnDormant(player, stack, machine)
                                    == InteractionResult.SUCCESS,
                            "An uncalibrated Soul Transfer should absorb");
                    // The soul now lives in the SOUL_CHARGE component; its family and state must
                    // match the soul read from the machine.
                    SoulTransfer.Charge charge = stack.get(ModDataComponents.SOUL_CHARGE.get());
                    MachineTestSupport.check(charge != null
                                    && charge.family() == soul.family()
                                    && charge.state().equals(soul.state()),
                            "The Soul Transfer does not hold the soul");
                    // A machine placed without a site hands over a charge whose release stage is
                    // 0.
                    MachineTestSupport.check(charge.releaseStage() == 0, "A default site recorded a release stage");
                    // After a successful absorb the core is SPENT and holds no soul, which is the
                    // state the second use below must refuse.
                    MachineTestSupport.check(machine.phase() == DormantPhase.SPENT
                                    && machine.soul() == null,
                            "The machine was not spent");

                    // and now there is nothing left to take
                    MachineTestSupport.check(SoulTransferItem.useOnDormant(player,
                                    new ItemStack(ModItems.SOUL_TRANSFER.get()), machine)
                                    == InteractionResult.FAIL,
                            "A husk gave up a second soul");
                })
                .thenSucceed();
    }

    @GameTest(template = "gametest_empty", timeoutTicks = 200)
    public static void failedAbsorbFollowsThePackSetting(GameTestHelper helper) {
        // Two separate machines two blocks apart, so the default-setting case and the HUSK case
        // each start from a fresh awake soul.
        DormantMachineBlockEntity keepsBlock = place(helper, POS);
        DormantMachineBlockEntity husksBlock = place(helper, POS.offset(2, 0, 0));
        DormantCore keeps = keepsBlock.core();
        DormantCore husks = husksBlock.core();
        // Both machines get power from the first tick, so the sequence waits until both are AWAKE.
        MachineTestSupport.powerEachTick(helper, keepsBlock.getEnergyStorage(null));
        MachineTestSupport.powerEachTick(helper, husksBlock.getEnergyStorage(null));
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);

        helper.startSequence()
                .thenWaitUntil(() -> MachineTestSupport.check(
                        keeps.phase() == DormantPhase.AWAKE && husks.phase() == DormantPhase.AWAKE,
                        "The machines never woke"))
                .thenExecute(() -> {
                    // The soul is kept so the check after the failed absorb can prove it was left
                    // unchanged.
                    DormantSoul soul = keeps.soul();

                    // The stack calibrated for LOGIC is expected to fail; only the effects of the
                    // use are checked, not what it returns.
                    ItemStack doomed = failingTransfer();
                    SoulTransferItem.useOnDormant(player, doomed, keeps);
                    // A failed absorb uses up the Soul Transfer whatever the setting.
                    MachineTestSupport.check(doomed.isEmpty(), "A failed absorb kept the Soul Transfer");
                    // Under the default setting the machine stays AWAKE and keeps exactly the soul
                    // it had.
                    MachineTestSupport.check(keeps.phase() == DormantPhase.AWAKE && keeps.soul().equals(soul),
                            "By default a failed absorb changed the soul");

                    // The config value is global, so the current value is saved before HUSK is set
                    // for a single call.
                    CyvaZoConfig.DormantFailedAbsorb previous = CyvaZoConfig.DORMANT_FAILED_ABSORB.get();
                    CyvaZoConfig.DORMANT_FAILED_ABSORB.set(CyvaZoConfig.DormantFailedAbsorb.HUSK);
                    try {
                        SoulTransferItem.useOnDormant(player, failingTransfer(), husks);
                    } finally {
                        // Restoring in finally keeps HUSK from leaking into later tests even if
                        // the use throws.
                        CyvaZoConfig.DORMANT_FAILED_ABSORB.set(previous);
                    }
                    // With HUSK, a failed absorb leaves the second machine SPENT and without a
                    // soul.
                    MachineTestSupport.check(husks.phase() == DormantPhase.SPENT && husks.soul() == null,
                            "HUSK did not destroy the soul");
                })
                .thenSucceed();
    }

    @GameTest(template = "gametest_empty")
    public static void releaseStageGatesTheTarget(GameTestHelper helper) {
        BlockPos ironPos = POS;
        BlockPos steelPos = POS.offset(2, 0, 0);
        // Two crusher hosts that differ only in chassis material: iron here, and steel two blocks
        // east.
        CrusherBlockEntity iron = MachineTestSupport.place(helper, ironPos,
                ModBlocks.crusherChassis(CrusherChassisMaterial.IRON).get(), CrusherBlockEntity.class);
        CrusherBlockEntity steel = MachineTestSupport.place(helper, steelPos,
                ModBlocks.crusherChassis(CrusherChassisMaterial.STEEL).get(), CrusherBlockEntity.class);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);

        // A level-12 crusher soul recorded at the Steel release stage.
        MachineProgressionState state = MachineProgressionState.EMPTY
                .forFamily(MachineMasteryFamily.CRUSHER)
                .withAddedXp(MachineProgressionState.xpForLevel(12));
        // The charge is written straight onto the stack with the Steel chassis stage as its
        // release stage, so no dormant machine is needed.
        ItemStack stack = new ItemStack(ModItems.SOUL_TRANSFER.get());
        stack.set(ModDataComponents.SOUL_CHARGE.get(), new SoulTransfer.Charge(
                MachineMasteryFamily.CRUSHER, state, CrusherChassisMaterial.STEEL.stage()));

        // The same stack is used for both hosts, so the success below also relies on this refused
        // attempt leaving the charge on the stack; the iron host stays at level 1.
        MachineTestSupport.check(SoulTransferItem.useOnHost(player, stack, iron,
                        helper.absolutePos(ironPos)) == InteractionResult.FAIL && iron.masteryState().level() == 1,
                "A soul went into a machine below its release stage");
        // At its release stage the soul goes in and the steel crusher takes on the full level 12.
        MachineTestSupport.check(SoulTransferItem.useOnHost(player, stack, steel,
                        helper.absolutePos(steelPos)) == InteractionResult.SUCCESS && steel.masteryState().level() == 12,
                "A soul did not release at its release stage");
        // Every check runs at once with no ticks in between, so the test succeeds right away under
        // the default timeout.
        helper.succeed();
    }

    // -- sites and construct behaviour --

    @GameTest(template = "gametest_empty", timeoutTicks = 100)
    public static void resetAndRestoreReroll(GameTestHelper helper) {
        DormantMachineBlockEntity block = place(helper, POS);
        DormantCore machine = block.core();
        // World coordinates are needed here because the site index and level.setBlock work outside
        // the test's relative frame.
        BlockPos absolute = helper.absolutePos(POS);

        // Waits one tick so the machine has run once before the site is registered and reset.
        helper.startSequence().thenExecuteAfter(1, () -> {
            ServerLevel level = helper.getLevel();
            RandomSource random = level.getRandom();
            // A fresh index that tracks only this one site, so the counts from reset and apply can
            // only be 0 or 1.
            DormantSiteIndex index = new DormantSiteIndex();
            GlobalPos key = DormantSiteIndex.key(level, absolute);
            // The site is registered as CHARGED, which is the state that a plain reset must leave
            // alone.
            index.register(key, DormantSiteCatalog.DEFAULT_SITE, DormantSiteIndex.State.CHARGED, false);

            // only a forced reset touches a charged site
            block.getEnergyStorage(null).receiveEnergy(500, false);
            // Confirms the 500 FE sent without simulation was stored, so clearing it back to 0
            // below is a real change.
            MachineTestSupport.check(machine.charge() == 500L, "The machine did not take charge");
            // reset returns how many sites it marked: 0 without force and 1 with force.
            MachineTestSupport.check(index.reset(false, random) == 0, "A plain reset touched a charged site");
            MachineTestSupport.check(index.reset(true, random) == 1, "A forced reset skipped a charged site");
            // apply returns how many sites it rebuilt; the rebuilt machine has no charge, is
            // ASLEEP again, and the entry is no longer pending.
            MachineTestSupport.check(DormantSites.apply(level, index, new ArrayList<>()) == 1
                            && machine.charge() == 0L && machine.phase() == DormantPhase.ASLEEP
                            && !index.entry(key).pending(),
                    "A forced reset did not reroll and clear the charge");

            // restore same brings back the last rolled soul; restore random rolls a new one
            DormantSoul rolled = machine.soul();
            // Changes the stored soul state on purpose, so the restore below has a difference to
            // undo and the equality check cannot pass by doing nothing.
            machine.setSoulState(SoulTransfer.afterFailure(rolled.state(), 90, 0, state -> true));
            // restore(false) asks for the last rolled soul; the change only reaches the machine
            // once apply runs.
            index.restore(false, random);
            DormantSites.apply(level, index, new ArrayList<>());
            MachineTestSupport.check(machine.soul().equals(rolled), "restore same did not bring back the last rolled soul");

            // restore(true) asks for a new roll, so after apply the soul must differ from the one
            // rolled before.
            index.restore(true, random);
            DormantSites.apply(level, index, new ArrayList<>());
            MachineTestSupport.check(!machine.soul().equals(rolled), "restore random kept the same soul");

            // mined-out ground comes back; something built over it keeps its block
            level.setBlock(absolute, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            // The site block was set to air, so apply counts one site restored and places a new
            // DormantMachineBlockEntity.
            index.restore(false, random);
            MachineTestSupport.check(DormantSites.apply(level, index, new ArrayList<>()) == 1
                            && level.getBlockEntity(absolute) instanceof DormantMachineBlockEntity,
                    "A mined-out site did not come back on empty ground");
            // Stone over the site stands for a player build: apply restores nothing, reports the
            // position in the skipped list, and the stone stays.
            level.setBlock(absolute, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
            index.restore(false, random);
            List<BlockPos> skipped = new ArrayList<>();
            MachineTestSupport.check(DormantSites.apply(level, index, skipped) == 0
                            && skipped.contains(absolute) && level.getBlockState(absolute).is(Blocks.STONE),
                    "A built-over site was replaced");
        }).thenSucceed();
    }

    @GameTest(template = "gametest_empty", timeoutTicks = 200)
    public static void derelictCartWakesFromCellsAndBreaksIntoScrap(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // The cart is spawned at world coordinates, and the drop search below is centred on the
        // same position.
        BlockPos absolute = helper.absolutePos(new BlockPos(2, 1, 2));
        // spawnCart returns the entity before it joins the level, so its site can be set before
        // addFreshEntity.
        DerelictCartEntity cart = DormantSites.spawnCart(level, absolute, Direction.NORTH);
        // The siding site decides the soul family that is rolled, which the check below requires
        // to be FORESTRY.
        cart.core().setSite(ResourceLocation.fromNamespaceAndPath("cyvazo", "abandoned_cart_siding"));
        level.addFreshEntity(cart);

        // The cart's core takes the same nine full LEAD cells as a placed machine.
        fillCells(cart.core(), BatteryCellMaterial.LEAD);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);

        // While the cart holds a soul, hurt returns false and the cart stays alive.
        helper.startSequence()
                .thenExecuteAfter(1, () -> MachineTestSupport.check(
                        !cart.hurt(level.damageSources().playerAttack(player), 10.0F) && cart.isAlive(),
                        "A cart holding a soul broke"))
                .thenWaitUntil(() -> MachineTestSupport.check(cart.phase() == DormantPhase.AWAKE,
                        "Cells did not wake the cart"))
                .thenExecute(() -> {
                    // The soul is read only after the cart is AWAKE, at which point the siding's
                    // roll must be Forestry.
                    MachineTestSupport.check(cart.core().soul().family() == MachineMasteryFamily.FORESTRY,
                            "An Abandoned Cart Siding rolled a non-Forestry soul");

                    ItemStack stack = new ItemStack(ModItems.SOUL_TRANSFER.get());
                    // Success also needs the stack to carry a SOUL_CHARGE component, not just the
                    // returned result.
                    MachineTestSupport.check(SoulTransferItem.useOnDormant(player, stack, cart.core())
                                    == InteractionResult.SUCCESS
                                    && stack.has(ModDataComponents.SOUL_CHARGE.get()),
                            "The cart's soul was not absorbed");
                    MachineTestSupport.check(cart.phase() == DormantPhase.SPENT, "The cart was not spent");

                    // Once spent, a single 1-damage hit is accepted and removes the cart.
                    MachineTestSupport.check(cart.hurt(level.damageSources().playerAttack(player), 1.0F)
                                    && cart.isRemoved(),
                            "A spent cart did not break");
                    // Item drops are searched in the cart's block box grown by two blocks on every
                    // side.
                    List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class,
                            new AABB(absolute).inflate(2.0));
                    MachineTestSupport.check(drops.stream().anyMatch(drop -> drop.getItem()
                                    .is(ModItems.materialItem("scrap").get())),
                            "A spent cart dropped no Scrap");
                    // Exactly nine battery cells must drop, one for each slot that fillCells
                    // filled.
                    MachineTestSupport.check(drops.stream().filter(drop -> drop.getItem().getItem()
                                    instanceof BatteryCellItem).count() == 9L,
                            "A broken cart kept its cells");
                })
                .thenSucceed();
    }

    // -- layouts --

    @GameTest(template = SITE_TEMPLATE)
    public static void workshopSiteHoldsOneMachine(GameTestHelper helper) {
        // The five block-machine layouts share siteHoldsOneMachine; each passes its layout and the
        // site path it must record.
        siteHoldsOneMachine(helper, DormantLayout.WORKSHOP, "collapsed_workshop");
    }

    @GameTest(template = SITE_TEMPLATE)
    public static void vaultSiteHoldsOneMachine(GameTestHelper helper) {
        siteHoldsOneMachine(helper, DormantLayout.VAULT, "buried_calibration_vault");
    }

    @GameTest(template = SITE_TEMPLATE)
    public static void foundrySiteHoldsOneMachine(GameTestHelper helper) {
        siteHoldsOneMachine(helper, DormantLayout.FOUNDRY, "flooded_foundry");
    }

    @GameTest(template = SITE_TEMPLATE)
    public static void smeltworksSiteHoldsOneMachine(GameTestHelper helper) {
        siteHoldsOneMachine(helper, DormantLayout.SMELTWORKS, "nether_smeltworks");
    }

    @GameTest(template = SITE_TEMPLATE)
    public static void relaySiteHoldsOneMachine(GameTestHelper helper) {
        siteHoldsOneMachine(helper, DormantLayout.RELAY, "end_relay");
    }

    @GameTest(template = SITE_TEMPLATE)
    public static void sidingSiteHoldsOneDerelictCart(GameTestHelper helper) {
        // The siding places an entity instead of a block entity, so the carts are found by an
        // entity search over the piece's bounds grown by one block.
        BoundingBox box = build(helper, DormantLayout.SIDING, "abandoned_cart_siding");
        List<DerelictCartEntity> carts = helper.getLevel()
                .getEntitiesOfClass(DerelictCartEntity.class, AABB.of(box).inflate(1.0));
        MachineTestSupport.check(carts.size() == 1, "The siding should hold one derelict cart, found " + carts.size());
        MachineTestSupport.check(carts.getFirst().core().site().getPath().equals("abandoned_cart_siding"),
                "The cart names the wrong site");
        // sitePos is the cart's recorded site position, and the block there must be a rail.
        MachineTestSupport.check(helper.getLevel().getBlockState(carts.getFirst().sitePos()).is(Blocks.RAIL),
                "The cart does not stand on a rail");
        // Discards the cart the piece spawned, so it does not stay in the level after the test.
        carts.getFirst().discard();
        helper.succeed();
    }

    private static void siteHoldsOneMachine(GameTestHelper helper, DormantLayout layout, String site) {
        BoundingBox box = build(helper, layout, site);

        List<DormantMachineBlockEntity> machines = new ArrayList<>();
        // betweenClosedStream includes both corners of the box, so every block of the built piece
        // is checked.
        BlockPos.betweenClosedStream(box).forEach(pos -> {
            if (helper.getLevel().getBlockEntity(pos) instanceof DormantMachineBlockEntity machine) {
                machines.add(machine);
            }
        });
        MachineTestSupport.check(machines.size() == 1,
                layout + " should hold one Dormant Machine, found " + machines.size());
        // The machine must name this exact site path, and the catalog must hold an entry for that
        // site.
        MachineTestSupport.check(machines.getFirst().core().site().getPath().equals(site)
                        && DormantSiteCatalog.get(machines.getFirst().core().site()) != null,
                layout + " names a missing site: " + machines.getFirst().core().site());
        helper.succeed();
    }

    /**
     * Builds a site piece for the given layout inside the test area and returns its bounds.
     */
    private static BoundingBox build(GameTestHelper helper, DormantLayout layout, String site) {
        ServerLevel level = helper.getLevel();
        // The piece's origin is relative (1, 2, 1) converted to world coordinates, one block above
        // POS.
        BlockPos origin = helper.absolutePos(new BlockPos(1, 2, 1));
        DormantSitePiece piece = new DormantSitePiece(layout,
                ResourceLocation.fromNamespaceAndPath("cyvazo", site),
                origin.getX(), origin.getY(), origin.getZ(), Direction.NORTH);
        // The piece's own bounds are passed to postProcess as the area it may write to, so the
        // whole piece is placed in one call.
        BoundingBox box = piece.getBoundingBox();
        piece.postProcess(level, level.structureManager(), level.getChunkSource().getGenerator(),
                level.getRandom(), box, new ChunkPos(origin), origin);
        return box;
    }

    // -- helpers --

    private static DormantMachineBlockEntity place(GameTestHelper helper, BlockPos pos) {
        // Every dormant machine in these tests is placed through this helper, so each one is the
        // same registered block.
        return MachineTestSupport.place(helper, pos, ModBlocks.DORMANT_MACHINE.get(), DormantMachineBlockEntity.class);
    }

    /**
     * Fills slots 0 through 8 with new cells of the given material, each charged to its own
     * capacity.
     */
    private static void fillCells(DormantCore core, BatteryCellMaterial material) {
        for (int slot = 0; slot < 9; slot++) {
            ItemStack cell = new ItemStack(ModItems.BATTERY_CELLS.get(material).get());
            // The capacity is read from the stack itself, so each material fills to its own limit.
            int capacity = BatteryCellItem.energyCapacity(cell);
            BatteryCellItem.setEnergy(cell, capacity, capacity);
            core.cells().setStackInSlot(slot, cell);
        }
    }

    /** A Soul Transfer calibrated for LOGIC, used as an absorb that fails. */
    private static ItemStack failingTransfer() {
        ItemStack stack = new ItemStack(ModItems.SOUL_TRANSFER.get());
        // Only SOURCE_CALIBRATION is set on the stack; the class comment above says a LOGIC
        // calibration makes the absorb fail.
        stack.set(ModDataComponents.SOURCE_CALIBRATION.get(), new CalibrationState(CalibrationFamily.LOGIC, 2, 0, 0));
        return stack;
    }
}
