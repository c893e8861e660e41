/*
 * Describes one Phase Array action with its coil count, optional glyph tier, base energy,
 * refinement potential cost and outcome modes, and clamps each number into range on construction.
 * A recipe matches only on the input's action and assembles a copy of the target, so it works as a
 * parameter table rather than a source of new items. feFor turns the target's component stage and
 * trait quality into a pulse cost through PhaseArrayRules. The nested Serializer reads data files
 * and syncs over the network, and both paths build through the canonical constructor.
 */
package com.cyvazo.content.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.registry.ModRecipes;
import com.cyvazo.rpg.PhaseArrayRules;
import com.cyvazo.rpg.refinement.PhaseArrayAction;
import com.cyvazo.rpg.refinement.PhaseOutcome;
import com.cyvazo.rpg.refinement.RefinementEngine;
import com.cyvazo.rpg.refinement.RefinementTargets;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * Declares a Phase Array action, its pulse cost and an optional glyph tier requirement.
 */
public record PhaseArrayRecipe(PhaseArrayAction action, int coils, int glyphTier, long baseFe,
		int refinementPotentialCost, PhaseOutcome.Partial partial, PhaseOutcome.Overhold overhold)
		implements Recipe<PhaseArrayRecipeInput> {
	/**
	 * These enum codecs use each constant's serialized name, so data files write actions and
	 * outcome modes as strings.
	 */
	public static final Codec<PhaseArrayAction> ACTION_CODEC = StringRepresentable.fromEnum(PhaseArrayAction::values);
	public static final Codec<PhaseOutcome.Partial> PARTIAL_CODEC = StringRepresentable.fromEnum(PhaseOutcome.Partial::values);
	public static final Codec<PhaseOutcome.Overhold> OVERHOLD_CODEC = StringRepresentable.fromEnum(PhaseOutcome.Overhold::values);

	/**
	 * Both codecs also pass through these clamps, so coils 12 becomes 9 and a negative baseFe
	 * becomes 0.
	 */
	public PhaseArrayRecipe {
		coils = Math.max(3, Math.min(9, coils));
		glyphTier = Math.max(0, Math.min(5, glyphTier));
		baseFe = Math.max(0L, baseFe);
		refinementPotentialCost = Math.max(0, refinementPotentialCost);
	}

	public boolean needsGlyph() {
		return glyphTier > 0;
	}

	/**
	 * An empty or non-refinable target gets a fixed stage of 8 and quality 0. Any other target
	 * supplies its component stage and the quality of its stored traits.
	 */
	public long feFor(ItemStack target) {
		if (target.isEmpty() || !RefinementTargets.canRefine(target)) {
			return PhaseArrayRules.pulseCost(baseFe, 8, 0);
		}
		int quality = RefinementEngine.phaseQuality(RefinementTargets.storedTraits(target));
		return PhaseArrayRules.pulseCost(baseFe, RefinementTargets.componentStage(target), quality);
	}

	@Override
	public boolean matches(PhaseArrayRecipeInput input, Level level) {
		// The target stack plays no part in matching, so every recipe with the same action matches
		// the same inputs.
		return input.action() == action;
	}

	@Override
	public boolean canCraftInDimensions(int width, int height) {
		return true;
	}

	@Override
	public ItemStack assemble(PhaseArrayRecipeInput input, HolderLookup.Provider registries) {
		// The result is the target unchanged, so any refinement effect must be applied by the
		// caller. getResultItem is empty because the recipe has no fixed output.
		return input.target().copy();
	}

	@Override
	public ItemStack getResultItem(HolderLookup.Provider registries) {
		return ItemStack.EMPTY;
	}

	@Override
	public boolean isSpecial() {
		return true;
	}

	@Override
	public ItemStack getToastSymbol() {
		return new ItemStack(ModItems.EXOTIC_AFFIX_FORGE.get());
	}

	@Override
	public RecipeSerializer<?> getSerializer() {
		return ModRecipes.PHASE_ARRAY_SERIALIZER.get();
	}

	@Override
	public RecipeType<?> getType() {
		return ModRecipes.PHASE_ARRAY_TYPE.get();
	}

	public static class Serializer implements RecipeSerializer<PhaseArrayRecipe> {
		/**
		 * orElse also replaces decode errors, so an out-of-range glyph_tier such as 7 silently
		 * becomes 0. Coils outside 3 to 9 make the recipe fail to load instead.
		 */
		private static final MapCodec<PhaseArrayRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
				ACTION_CODEC.fieldOf("action").forGetter(PhaseArrayRecipe::action),
				Codec.intRange(3, 9).fieldOf("coils").forGetter(PhaseArrayRecipe::coils),
				Codec.intRange(0, 5).fieldOf("glyph_tier").orElse(0).forGetter(PhaseArrayRecipe::glyphTier),
				Codec.LONG.fieldOf("base_fe").forGetter(PhaseArrayRecipe::baseFe),
				Codec.intRange(0, Integer.MAX_VALUE).fieldOf("refinement_potential_cost").orElse(0)
						.forGetter(PhaseArrayRecipe::refinementPotentialCost),
				PARTIAL_CODEC.fieldOf("partial").orElse(PhaseOutcome.Partial.NONE).forGetter(PhaseArrayRecipe::partial),
				OVERHOLD_CODEC.fieldOf("overhold").orElse(PhaseOutcome.Overhold.NONE).forGetter(PhaseArrayRecipe::overhold))
				.apply(instance, PhaseArrayRecipe::new));
		/**
		 * decode must read the fields in the same order that encode writes them. Enums travel as
		 * ordinals, so both sides need the same constant order.
		 */
		private static final StreamCodec<RegistryFriendlyByteBuf, PhaseArrayRecipe> STREAM_CODEC = new StreamCodec<>() {
			@Override
			public PhaseArrayRecipe decode(RegistryFriendlyByteBuf buffer) {
				PhaseArrayAction action = buffer.readEnum(PhaseArrayAction.class);
				int coils = buffer.readVarInt();
				int glyphTier = buffer.readVarInt();
				long baseFe = buffer.readVarLong();
				int rp = buffer.readVarInt();
				PhaseOutcome.Partial partial = buffer.readEnum(PhaseOutcome.Partial.class);
				PhaseOutcome.Overhold overhold = buffer.readEnum(PhaseOutcome.Overhold.class);
				return new PhaseArrayRecipe(action, coils, glyphTier, baseFe, rp, partial, overhold);
			}

			@Override
			public void encode(RegistryFriendlyByteBuf buffer, PhaseArrayRecipe recipe) {
				buffer.writeEnum(recipe.action());
				buffer.writeVarInt(recipe.coils());
				buffer.writeVarInt(recipe.glyphTier());
				buffer.writeVarLong(recipe.baseFe());
				buffer.writeVarInt(recipe.refinementPotentialCost());
				buffer.writeEnum(recipe.partial());
				buffer.writeEnum(recipe.overhold());
			}
		};

		@Override
		public MapCodec<PhaseArrayRecipe> codec() {
			return CODEC;
		}

		@Override
		public StreamCodec<RegistryFriendlyByteBuf, PhaseArrayRecipe> streamCodec() {
			return STREAM_CODEC;
		}
	}
}
