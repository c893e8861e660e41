/*
 * Runs three independent game tests for the Crusher's tag-based outputs and basic grinding, each
 * in the empty template with no shared state. One decodes TaggedRecipeOutput JSON through its
 * codec and checks the stack it yields. One compares whether the quartz dust compat recipe is
 * loaded against whether the c:dusts/quartz tag has items. One places a Copper Crusher with an
 * Iron head, feeds it Cobblestone and powers it until Gravel appears.
 */
package com.cyvazo.gametest;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.cyvazo.CyvaZo;
import com.cyvazo.content.blockentity.CrusherBlockEntity;
import com.cyvazo.content.machine.CrushHeadMaterial;
import com.cyvazo.content.machine.CrusherChassisMaterial;
import com.cyvazo.content.recipe.CrusherRecipe;
import com.cyvazo.content.recipe.TaggedRecipeOutput;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.registry.ModRecipes;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Checks the Crusher recipes whose output is resolved from an item tag.
 */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class CrusherCompatRecipeGameTests {
	private CrusherCompatRecipeGameTests() {
	}

	/**
	 * A tag result resolves to the vanilla item in the tag; an unknown tag resolves
	 * to an empty stack.
	 */
	@GameTest(template = "gametest_empty")
	public static void tagResultPrefersTheVanillaItem(GameTestHelper helper) {
		// getOrThrow makes a codec error throw, so malformed JSON fails the test instead of
		// yielding some default output.
		TaggedRecipeOutput output = TaggedRecipeOutput.CODEC
				.parse(JsonOps.INSTANCE, JsonParser.parseString("{\"tag\": \"c:dusts/redstone\", \"count\": 2}"))
				.getOrThrow();
		// The JSON asks for tag c:dusts/redstone with count 2, so the stack must be Redstone and
		// its count must carry the 2 through.
		ItemStack stack = output.stack();
		MachineTestSupport.check(stack.is(Items.REDSTONE) && stack.getCount() == 2,
				"Expected 2 Redstone, got " + stack);

		// An unknown tag still parses, but resolves to nothing.
		TaggedRecipeOutput empty = TaggedRecipeOutput.CODEC
				.parse(JsonOps.INSTANCE, JsonParser.parseString("{\"tag\": \"cyvazo:gametest/no_such_tag\"}"))
				.getOrThrow();
		// The unknown tag decodes without error, and the check is that it yields an empty stack
		// rather than any item.
		MachineTestSupport.check(empty.stack().isEmpty(), "Expected an empty tag to resolve to nothing, got " + empty.stack());
		helper.succeed();
	}

	/**
	 * The quartz dust compat recipe is loaded only when c:dusts/quartz has items,
	 * and then it makes an item from that tag.
	 */
	@GameTest(template = "gametest_empty")
	public static void compatRecipeLoadsOnlyWithADust(GameTestHelper helper) {
		TagKey<Item> dusts = TagKey.create(Registries.ITEM, ResourceLocation.parse("c:dusts/quartz"));
		// A missing tag and a tag with no entries both count as no dust, through orElse(false) and
		// the size test.
		boolean hasDust = BuiltInRegistries.ITEM.getTag(dusts).map(set -> set.size() > 0).orElse(false);

		// Looks the recipe up by its id among every loaded Crusher recipe, so a recipe that was
		// not loaded shows up as an empty Optional.
		Optional<RecipeHolder<CrusherRecipe>> recipe = helper.getLevel().getRecipeManager()
				.getAllRecipesFor(ModRecipes.CRUSHER_TYPE.get()).stream()
				.filter(holder -> holder.id().equals(CyvaZo.id("crusher/compat/quartz_dust")))
				.findFirst();

		// Comparing the two booleans fails in both directions: a loaded recipe with no dust in the
		// tag, or dust in the tag with no loaded recipe.
		MachineTestSupport.check(recipe.isPresent() == hasDust,
				"Quartz dust recipe loaded: " + recipe.isPresent() + ", c:dusts/quartz has items: " + hasDust);
		recipe.ifPresent(holder -> MachineTestSupport.check(holder.value().result().is(dusts),
				"Quartz dust recipe made " + holder.value().result()));
		helper.succeed();
	}

	/**
	 * A powered Crusher with an Iron head grinds Cobblestone into Gravel.
	 */
	@GameTest(template = "gametest_empty", timeoutTicks = 200)
	public static void crusherGrindsCobblestoneIntoGravel(GameTestHelper helper) {
		CrusherBlockEntity crusher = MachineTestSupport.place(helper, new BlockPos(2, 1, 2),
				ModBlocks.crusherChassis(CrusherChassisMaterial.COPPER).get(), CrusherBlockEntity.class);
		// The head goes in slot 2 and the input in slot 0, while the success check reads slot 3
		// for the output.
		crusher.getInventory().setStackInSlot(2,
				new ItemStack(ModItems.crushHead(CrushHeadMaterial.IRON).get()));
		crusher.getInventory().setStackInSlot(0, new ItemStack(Items.COBBLESTONE, 4));
		MachineTestSupport.powerEachTick(helper, crusher.getEnergyStorage(null));

		helper.succeedWhen(() -> MachineTestSupport.check(
				crusher.getInventory().getStackInSlot(3).is(Items.GRAVEL),
				"Expected Gravel in the output slot"));
	}
}
