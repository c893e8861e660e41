/*
 * Checks that item stacks and component values holding nested stacks still match their originals
 * after serialization. A modular tool whose head carries rolled traits goes through the NBT codec
 * (save and load) and through the network stream codec (sync); each result must equal the
 * original, and the saved copy must also hash the same. A tool whose head differs only in those
 * traits must not match. Other component records go through checkRoundTrip, which requires both
 * equals and hashCode to survive the NBT round trip. All serialization uses the test level's
 * registry access so that registry-backed item references can be encoded.
 */
package com.cyvazo.gametest;

import com.mojang.serialization.Codec;
import com.cyvazo.content.calibration.CalibrationStreak;
import com.cyvazo.content.configurator.ConnectorSetting;
import com.cyvazo.content.energy.BatteryCellMaterial;
import com.cyvazo.content.itemfilter.AdvancedItemFilterSettings;
import com.cyvazo.content.minerscompanion.MinersCompanionState;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.tool.FieldToolAssembly;
import com.cyvazo.content.tool.ToolHeadFamily;
import com.cyvazo.content.tool.ToolHeadMaterial;
import com.cyvazo.content.tool.ToolRodMaterial;
import com.cyvazo.rpg.MachineModifier;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.ModifierOperation;
import com.cyvazo.rpg.ModifierSlot;
import com.cyvazo.rpg.OutputAmountTracker;
import com.cyvazo.rpg.Rarity;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Verifies that complex component stacks equal - and hash like - their copies after a save/load
 * and sync round trip, so inventory merging and component-based matching behave correctly.
 */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class ComponentEqualityGameTests {
    private ComponentEqualityGameTests() {
    }

    @GameTest(template = "gametest_empty")
    public static void modularToolEqualsItsSavedAndSyncedCopy(GameTestHelper helper) {
        // A tool head carrying a rolled modifier.
        ItemStack head = new ItemStack(ModItems.toolHead(ToolHeadFamily.HAMMER, ToolHeadMaterial.FLINT).get());
        // The head is a flint hammer head with a Magic roll: one prefix modifier giving +10%
        // processing speed.
        head.set(ModDataComponents.MACHINE_TRAITS.get(), new MachineTraits(Rarity.MAGIC, 1, List.of(
                new MachineModifier(ModifierSlot.PREFIX, MachineStat.PROCESSING_SPEED,
                        ModifierOperation.INCREASED_PERCENT, 10D))));
        ItemStack hammer = new ItemStack(ModItems.modularTool(ToolHeadFamily.HAMMER).get());
        // The assembly nests the traited head and a wooden rod, with an empty third stack, inside
        // the hammer's component.
        hammer.set(ModDataComponents.FIELD_TOOL_ASSEMBLY.get(), new FieldToolAssembly(head,
                new ItemStack(ModItems.toolRod(ToolRodMaterial.WOODEN).get()), ItemStack.EMPTY));

        ItemStack saved = saveAndLoad(helper, hammer);
        MachineTestSupport.check(ItemStack.isSameItemSameComponents(hammer, saved),
                "A Modular Tool does not match its saved copy");
        MachineTestSupport.check(ItemStack.hashItemAndComponents(hammer)
                        == ItemStack.hashItemAndComponents(saved),
                "A Modular Tool hashes differently from its saved copy");

        // For the synced copy only equality is checked, not the hash.
        ItemStack synced = sync(helper, hammer);
        MachineTestSupport.check(ItemStack.isSameItemSameComponents(hammer, synced),
                "A Modular Tool does not match its synced copy");

        ItemStack sameCopy = hammer.copy();
        MachineTestSupport.check(ItemStack.isSameItemSameComponents(hammer, sameCopy),
                "A Modular Tool does not match its copy");

        // And a different roll must not match.
        ItemStack otherHead = hammer.copy();
        // This replaces the assembly with one whose head lacks the traits component; nothing else
        // changes, so any match here would mean nested components are ignored.
        otherHead.set(ModDataComponents.FIELD_TOOL_ASSEMBLY.get(), new FieldToolAssembly(
                new ItemStack(ModItems.toolHead(ToolHeadFamily.HAMMER, ToolHeadMaterial.FLINT).get()),
                new ItemStack(ModItems.toolRod(ToolRodMaterial.WOODEN).get()), ItemStack.EMPTY));
        MachineTestSupport.check(!ItemStack.isSameItemSameComponents(hammer, otherHead),
                "Modular Tools with different heads still match");
        helper.succeed();
    }

    @GameTest(template = "gametest_empty")
    public static void stackHoldingComponentsEqualTheirSavedCopy(GameTestHelper helper) {
        ItemStack cell = new ItemStack(ModItems.batteryCell(BatteryCellMaterial.IRON).get());
        // The same wooden rod stack is reused as the nested sample in several of the values below.
        ItemStack sample = new ItemStack(ModItems.toolRod(ToolRodMaterial.WOODEN).get());

        // Calibration streak carrying a sample item stack.
        checkRoundTrip(helper, CalibrationStreak.CODEC,
                new CalibrationStreak(3, "crusher", sample, false, 1, false));

        // Connector setting carrying a sample item stack.
        checkRoundTrip(helper, ConnectorSetting.CODEC,
                ConnectorSetting.of(2, 1, Direction.NORTH, Direction.NORTH, sample));

        // Miner's Companion holding a battery cell.
        checkRoundTrip(helper, MinersCompanionState.CODEC,
                MinersCompanionState.EMPTY.withBatteryCell(cell));

        // Advanced Item Filter: a configured sample slot.
        checkRoundTrip(helper, AdvancedItemFilterSettings.CODEC,
                AdvancedItemFilterSettings.EMPTY.withSample(0, sample));

        // Output Amount Tracker: a saved bank holding a sample stack.
        checkRoundTrip(helper, OutputAmountTracker.SavedBank.LIST_CODEC,
                List.of(new OutputAmountTracker.SavedBank(sample, 0.5D, 2)));
        // Each record above nests an ItemStack, so its equals and hashCode depend on how nested
        // stacks compare after a round trip.
        helper.succeed();
    }

    /**
     * The value is encoded to NBT and parsed back with registry-aware ops; getOrThrow makes an
     * encode or parse error throw and fail the test. The loaded value must then equal the original
     * and hash the same.
     */
    private static <T> void checkRoundTrip(GameTestHelper helper, Codec<T> codec, T value) {
        RegistryOps<Tag> ops = helper.getLevel().registryAccess().createSerializationContext(NbtOps.INSTANCE);
        T loaded = codec.parse(ops, codec.encodeStart(ops, value).getOrThrow()).getOrThrow();
        MachineTestSupport.check(value.equals(loaded),
                value.getClass().getSimpleName() + " does not equal its saved copy");
        MachineTestSupport.check(value.hashCode() == loaded.hashCode(),
                value.getClass().getSimpleName() + " hashes differently from its saved copy");
    }

    /**
     * Round-trips the stack through ItemStack.CODEC in NBT, the same path a saved stack takes.
     */
    private static ItemStack saveAndLoad(GameTestHelper helper, ItemStack stack) {
        RegistryOps<Tag> ops = helper.getLevel().registryAccess().createSerializationContext(NbtOps.INSTANCE);
        Tag saved = ItemStack.CODEC.encodeStart(ops, stack).getOrThrow();
        return ItemStack.CODEC.parse(ops, saved).getOrThrow();
    }

    /**
     * Encodes and then decodes the stack from the same registry-aware buffer, so the decoder reads
     * exactly what was just written.
     */
    private static ItemStack sync(GameTestHelper helper, ItemStack stack) {
        var buffer = new RegistryFriendlyByteBuf(
                Unpooled.buffer(), helper.getLevel().registryAccess());
        try {
            ItemStack.STREAM_CODEC.encode(buffer, stack);
            return ItemStack.STREAM_CODEC.decode(buffer);
        } finally {
            // Releasing in finally frees the buffer even when encoding or decoding throws.
            buffer.release();
        }
    }
}
