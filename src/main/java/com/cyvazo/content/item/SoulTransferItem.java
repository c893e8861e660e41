/*
 * Moves a machine's mastery progression between blocks through an item that is either blank or
 * charged. onItemUseFirst accepts only mastery hosts and dormant machines and checks build
 * permission at the position. It then sends the use to useOnDormant or useOnHost. A blank item
 * absorbs: it rolls against successChance, then either stores a SOUL_CHARGE component and empties
 * the source, or consumes one item and applies the configured failure penalty. A charged item
 * releases into a host through SoulTransfer.release, and tree jewels ride along in a separate
 * JEWELS component. Both paths return SUCCESS on the client before touching any state.
 */
package com.cyvazo.content.item;

import com.cyvazo.CyvaZoConfig;
import com.cyvazo.content.blockentity.DormantMachineBlockEntity;
import com.cyvazo.content.dormant.DormantCore;
import com.cyvazo.content.dormant.DormantPhase;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.rpg.jewel.JewelHost;
import com.cyvazo.rpg.jewel.MachineJewels;
import com.cyvazo.rpg.progression.MachineMasteryFamily;
import com.cyvazo.rpg.progression.MachineMasteryHost;
import com.cyvazo.rpg.progression.MachineProgressionState;
import com.cyvazo.rpg.progression.SoulTransfer;

import java.util.List;
import java.util.OptionalInt;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Empties a machine's soul into the item, and pours it into another.
 */
public class SoulTransferItem extends Item {

    public SoulTransferItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        Player player = context.getPlayer();
        // Every later step messages or tests the player, so a use without one passes to normal
        // handling.
        if (player == null) {
            return InteractionResult.PASS;
        }
        BlockEntity blockEntity = context.getLevel().getBlockEntity(context.getClickedPos());
        // PASS leaves every other block to its usual interaction.
        if (!(blockEntity instanceof MachineMasteryHost) && !(blockEntity instanceof DormantMachineBlockEntity)) {
            return InteractionResult.PASS;
        }
        // FAIL rather than PASS, so a position the player may not edit ends the use here.
        if (!player.mayUseItemAt(context.getClickedPos(), context.getClickedFace(), stack)) {
            return InteractionResult.FAIL;
        }
        if (blockEntity instanceof DormantMachineBlockEntity dormant) {
            return useOnDormant(player, stack, dormant.core());
        }
        // After the check above, only MachineMasteryHost remains possible for this block entity.
        return useOnHost(player, stack, (MachineMasteryHost) blockEntity, context.getClickedPos());
    }

    /** Absorbs the soul of an awake dormant machine into the item. */
    public static InteractionResult useOnDormant(Player player, ItemStack stack, DormantCore dormant) {
        if (player.level().isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (player.isSpectator()) {
            return InteractionResult.FAIL;
        }
        var pos = dormant.sitePos();
        var soul = dormant.soul();
        // A charged item cannot take a second soul. Dormant machines are only a source and never
        // receive a release.
        if (stack.has(ModDataComponents.SOUL_CHARGE.get())) {
            message(player, Component.translatable("cyvazo.soul_transfer.message.dormant_full"));
            return InteractionResult.FAIL;
        }
        // A missing soul is reported exactly like a spent machine.
        if (soul == null || dormant.phase() == DormantPhase.SPENT) {
            message(player, Component.translatable("cyvazo.soul_transfer.message.dormant_spent"));
            return InteractionResult.FAIL;
        }
        if (dormant.phase() != DormantPhase.AWAKE) {
            message(player, Component.translatable("cyvazo.soul_transfer.message.dormant_asleep"));
            return InteractionResult.FAIL;
        }
        // nextInt(100) gives 0–99, so a chance of 70 succeeds on rolls 0–69, which is 70 in 100. A
        // chance of 100 or more never fails, and 0 or less always fails.
        if (player.getRandom().nextInt(100) >= successChance(stack)) {
            // One item is lost on every failed roll, whichever failure mode the config selects.
            stack.consume(1, player);
            playSound(player, pos, SoundEvents.ITEM_BREAK);
            switch (CyvaZoConfig.DORMANT_FAILED_ABSORB.get()) {
                case NOTHING -> {
                    var before = soul.state();
                    // The predicate accepts every family, where the host path filters through
                    // host::masteryGearAllows.
                    var after = SoulTransfer.afterFailure(before,
                            CyvaZoConfig.SOUL_TRANSFER_FAILURE_XP_LOSS.get(),
                            CyvaZoConfig.SOUL_TRANSFER_FAILURE_LEVEL_LOSS.get(),
                            family -> true);
                    dormant.setSoulState(after);
                    // The loss message, with old and new level, is shown only when the level
                    // actually dropped.
                    message(player, after.level() == before.level()
                            ? Component.translatable("cyvazo.soul_transfer.message.failed")
                            : Component.translatable("cyvazo.soul_transfer.message.failed_loss",
                                    before.level(), after.level()));
                }
                case HUSK -> {
                    // The dormant machine is spent without any other effect, so its soul is gone.
                    dormant.spend();
                    message(player, Component.translatable("cyvazo.soul_transfer.message.dormant_lost"));
                }
                case EXPLODE -> {
                    dormant.spend();
                    // Adding 0.5 to each coordinate centres the explosion on the block. Power 4 is
                    // the strength of vanilla TNT, and BLOCK interaction lets it break blocks.
                    player.level().explode(null, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D,
                            4.0F, Level.ExplosionInteraction.BLOCK);
                    message(player, Component.translatable("cyvazo.soul_transfer.message.dormant_exploded"));
                }
            }
            // SUCCESS even on failure, since the item was used up.
            return InteractionResult.SUCCESS;
        }
        // A charge holds the full progression snapshot — the state is what carries
        // the level, the family is what decides where it may be poured.
        stack.set(ModDataComponents.SOUL_CHARGE.get(),
                new SoulTransfer.Charge(soul.family(), soul.state(), soul.releaseStage()));
        // Spent only after the charge is stored, so the soul moves from the machine to the item
        // rather than vanishing.
        dormant.spend();
        playSound(player, pos, SoundEvents.SOUL_ESCAPE.value());
        message(player, Component.translatable("cyvazo.soul_transfer.message.absorbed", soul.level(),
                familyName(soul.family())));
        return InteractionResult.SUCCESS;
    }

    /** Absorbs from {@code host} when empty, otherwise releases into it. */
    public static InteractionResult useOnHost(Player player, ItemStack stack, MachineMasteryHost host,
                                              BlockPos pos) {
        if (player.level().isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (player.isSpectator()) {
            return InteractionResult.FAIL;
        }
        // The presence of a charge alone decides the direction: none means absorb, any means
        // release.
        var charge = stack.get(ModDataComponents.SOUL_CHARGE.get());
        return charge == null ? absorb(player, stack, host, pos) : release(player, stack, host, pos, charge);
    }

    /**
     * The channelling roll, in percent, from the item's source calibration.
     * {@code always_succeeds} makes the roll moot.
     */
    public static int successChance(ItemStack stack) {
        // A stack without calibration passes an empty OptionalInt. The mapping from stability to a
        // percentage, and the always-succeeds override, are in SoulTransfer.successChance.
        var calibration = stack.get(ModDataComponents.SOURCE_CALIBRATION.get());
        return SoulTransfer.successChance(
                calibration == null ? OptionalInt.empty() : OptionalInt.of(calibration.stability()),
                CyvaZoConfig.SOUL_TRANSFER_ALWAYS_SUCCEEDS.get());
    }

    /**
     * Pull the soul out of the machine. On success the host is reset to an empty
     * state of its family.
     */
    private static InteractionResult absorb(Player player, ItemStack stack, MachineMasteryHost host,
                                            BlockPos pos) {
        MachineProgressionState state = host.masteryState();
        Component family = familyName(host.masteryFamily());
        // Nothing to take: the item is kept and no roll is made.
        if (!SoulTransfer.hasSoul(state)) {
            message(player, Component.translatable("cyvazo.soul_transfer.message.empty", family));
            return InteractionResult.FAIL;
        }
        if (player.getRandom().nextInt(100) >= successChance(stack)) {
            // Loss amounts come from config, and the host's masteryGearAllows is passed along to
            // SoulTransfer.afterFailure.
            MachineProgressionState after = SoulTransfer.afterFailure(state,
                    CyvaZoConfig.SOUL_TRANSFER_FAILURE_XP_LOSS.get(),
                    CyvaZoConfig.SOUL_TRANSFER_FAILURE_LEVEL_LOSS.get(), host::masteryGearAllows);
            // The host is written and notified only when the penalty changed something.
            if (!after.equals(state)) {
                host.setMachineProgression(after);
                host.masteryChanged();
            }
            stack.consume(1, player);
            playSound(player, pos, SoundEvents.ITEM_BREAK);
            // There are three outcomes. With no change you get the plain failure message. With XP
            // lost but the same level, the loss is shown, for example 500 → 380 shows 120. With a
            // dropped level, the old and new levels are shown.
            message(player, after.equals(state)
                    ? Component.translatable("cyvazo.soul_transfer.message.failed")
                    : after.level() == state.level()
                    ? Component.translatable("cyvazo.soul_transfer.message.failed_xp", state.xp() - after.xp())
                    : Component.translatable("cyvazo.soul_transfer.message.failed_loss", state.level(), after.level()));
            return InteractionResult.SUCCESS;
        }
        // The charge is stored before the host is reset. The local state keeps the absorbed values
        // for the message below.
        stack.set(ModDataComponents.SOUL_CHARGE.get(), new SoulTransfer.Charge(host.masteryFamily(), state));
        // Socketed tree jewels travel with the charge.
        if (host instanceof JewelHost jewelHost && !jewelHost.jewels().tree().isEmpty()) {
            stack.set(ModDataComponents.JEWELS.get(),
                    MachineJewels.EMPTY.withTree(jewelHost.jewels().tree()));
            // The host's tree is cleared so the jewels now exist only on the item.
            jewelHost.setJewels(jewelHost.jewels().withTree(List.of()));
        }
        // The host keeps its family but starts from the empty progression state for it.
        host.setMachineProgression(MachineProgressionState.EMPTY.forFamily(host.masteryFamily()));
        host.masteryChanged();
        playSound(player, pos, SoundEvents.SOUL_ESCAPE.value());
        message(player, Component.translatable("cyvazo.soul_transfer.message.absorbed", state.level(), family));
        return InteractionResult.SUCCESS;
    }

    /** Pour the stored soul into the machine. The item is consumed only on a successful release. */
    private static InteractionResult release(Player player, ItemStack stack, MachineMasteryHost host,
                                             BlockPos pos, SoulTransfer.Charge charge) {
        // Read before release so the messages can report the level that is being overwritten.
        MachineProgressionState current = host.masteryState();
        // The sneak state is passed in. A CONFIRM_OVERWRITE result tells the player to confirm
        // before replacing an existing soul. Every refusal returns FAIL and leaves both item and
        // charge intact.
        switch (SoulTransfer.release(charge, host.masteryFamily(), host.ascendancyEntryStage(),
                current, player.isShiftKeyDown())) {
            case WRONG_FAMILY -> {
                message(player,
                        Component.translatable("cyvazo.soul_transfer.message.wrong_family", familyName(charge.family())));
                return InteractionResult.FAIL;
            }
            case ENTRY_STAGE -> {
                message(player, Component.translatable("cyvazo.soul_transfer.message.entry_stage", 4));
                return InteractionResult.FAIL;
            }
            case RELEASE_STAGE -> {
                message(player, Component.translatable("cyvazo.soul_transfer.message.release_stage",
                        charge.effectiveReleaseStage()));
                return InteractionResult.FAIL;
            }
            case CONFIRM_OVERWRITE -> {
                message(player, Component.translatable("cyvazo.soul_transfer.message.overwrite", current.level())
                        .withStyle(ChatFormatting.GOLD));
                return InteractionResult.FAIL;
            }
            default -> {
            }
        }
        // Read before shrink(1): once a single-item stack drops to zero it counts as empty and its
        // components can no longer be read.
        MachineJewels carried = stack.getOrDefault(ModDataComponents.JEWELS.get(), MachineJewels.EMPTY);
        stack.shrink(1);
        host.applyMasteryState(charge.state());
        // Runs only when the item carried tree jewels. The host's current tree jewels go back to
        // the player's inventory as copies before the carried set replaces them. Otherwise the
        // host keeps its own jewels.
        if (host instanceof JewelHost jewelHost && !carried.tree().isEmpty()) {
            for (ItemStack jewel : jewelHost.jewels().tree()) {
                if (!jewel.isEmpty()) {
                    player.getInventory().placeItemBackInInventory(jewel.copy());
                }
            }
            jewelHost.setJewels(jewelHost.jewels().withTree(carried.tree()));
        }
        playSound(player, pos, SoundEvents.RESPAWN_ANCHOR_CHARGE);
        // Chooses "replaced" when the host already had a soul, showing both levels, and "released"
        // otherwise.
        message(player, SoulTransfer.hasSoul(current)
                ? Component.translatable("cyvazo.soul_transfer.message.replaced", charge.state().level(),
                current.level())
                : Component.translatable("cyvazo.soul_transfer.message.released", charge.state().level()));
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Charged items show the enchantment glint.
        return stack.has(ModDataComponents.SOUL_CHARGE.get()) || super.isFoil(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents,
                                TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
        var charge = stack.get(ModDataComponents.SOUL_CHARGE.get());
        if (charge == null) {
            tooltipComponents.add(Component.translatable("cyvazo.soul_transfer.tooltip.chance",
                    successChance(stack)).withStyle(ChatFormatting.GRAY));
            tooltipComponents.add(Component.translatable("cyvazo.soul_transfer.tooltip.absorb")
                    .withStyle(ChatFormatting.DARK_GRAY));
            return;
        }
        Component family = familyName(charge.family());
        tooltipComponents.add(Component.translatable("cyvazo.soul_transfer.tooltip.holds", charge.state().level(),
                family).withStyle(ChatFormatting.AQUA));
        // Release stage and seal tiers are listed only when positive.
        if (charge.effectiveReleaseStage() > 0) {
            tooltipComponents.add(Component.translatable("cyvazo.soul_transfer.tooltip.release_stage",
                    charge.effectiveReleaseStage()).withStyle(ChatFormatting.GRAY));
        }
        if (charge.state().sealTiers() > 0) {
            tooltipComponents.add(Component.translatable("cyvazo.soul_transfer.tooltip.seals",
                    charge.state().sealTiers()).withStyle(ChatFormatting.GRAY));
        }
        tooltipComponents.add(Component.translatable("cyvazo.soul_transfer.tooltip.release", family)
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    private static Component familyName(MachineMasteryFamily family) {
        return Component.translatable(family.translationKey());
    }

    private static void message(Player player, Component message) {
        player.displayClientMessage(message, true);
    }

    /**
     * A null player in playSound means no one is excluded, so the user hears the sound too.
     */
    private static void playSound(Player player, BlockPos pos, SoundEvent sound) {
        player.level().playSound(null, pos, sound, SoundSource.PLAYERS, 1.0F, 1.0F);
    }
}
