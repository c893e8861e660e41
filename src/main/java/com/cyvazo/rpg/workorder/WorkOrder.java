package com.cyvazo.rpg.workorder;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.Mth;
import net.minecraft.world.item.component.ItemContainerContents;

/**
 * One board job: an objective of one or more {@link WorkPart}s that earns a single bounty.
 *
 * @param family machine family the job is for
 * @param tier difficulty from 1 to 5
 * @param objective the tasks the order contains
 * @param minStage stage gate to accept
 * @param minMasteryLevel mastery level to accept, or {@code 0} for no gate
 * @param bounty contracts paid on completion
 * @param prestige mastery progress granted on completion
 * @param template which template rolled it; empty for none
 */
public record WorkOrder(
		String family,
		int tier,
		WorkObjective objective,
		int minStage,
		int minMasteryLevel,
		int bounty,
		int prestige,
		/**
		 * The item bundle granted on completion, or null for none.
		 */
		ItemContainerContents rewards,
		/**
		 * The template that rolled this order, by id. Empty for none.
		 */
		String template,
		/**
		 * Who asks for the job. Empty for none.
		 */
		String name,
		/**
		 * Which table pays this job on completion, by id. Empty for none.
		 */
		String rewardTable) {

	/**
	 * Lowest difficulty tier.
	 */
	public static final int MIN_TIER = 1;
	/**
	 * Highest difficulty tier.
	 */
	public static final int MAX_TIER = 5;
	/**
	 * Default bounty in contracts.
	 */
	public static final int BASE_BOUNTY = 100;

	/**
	 * The content stage an order of each tier reaches for.
	 */
	private static final int[] TIER_STAGE = { 4, 5, 6, 7, 8 };

	/**
	 * Minutes allotted to each tier.
	 */
	private static final int[] TIER_MINUTES = { 15, 20, 25, 30, 30 };

	/**
	 * The rush bonus, in percent of the amount.
	 */
	public static final int RUSH_BONUS = 50;

	/**
	 * Returns the amount plus its {@link #RUSH_BONUS} share, rounded up.
	 */
	public static int rushAmount(int amount) {
		return rushAmount(amount, RUSH_BONUS);
	}

	/**
	 * Returns the amount plus the given percentage of it, rounded up.
	 */
	public static int rushAmount(int amount, int percent) {
		// Adding 99 before dividing rounds the bonus up. An amount of 101 at 50 percent gives a
		// bonus of 51 (50.5 rounded up), for 152 in total.
		return amount + (amount * percent + 99) / 100;
	}

	/**
	 * The rush window of a tier: half its allotted minutes.
	 *
	 * @param tier the order's tier
	 * @return the window in ticks
	 */
	public static long rushTicks(int tier) {
		// Minutes times 60 seconds times 20 ticks, halved. Tier 1 gives 15 * 60 * 20 / 2 = 9000
		// ticks. The long literals keep the product in long arithmetic.
		return TIER_MINUTES[Mth.clamp(tier, MIN_TIER, MAX_TIER) - 1] * 60L * 20L / 2L;
	}

	/**
	 * The stage a tier reaches for.
	 *
	 * @param tier difficulty tier; out of range clamps to the ends rather than indexing off the table
	 */
	public static int tierStage(int tier) {
		return TIER_STAGE[Mth.clamp(tier, MIN_TIER, MAX_TIER) - 1];
	}

	/**
	 * The record stores a missing reward bundle as null, so it is wrapped in Optional for the
	 * optional field and unwrapped on apply. lazyInitialized defers reading
	 * ItemContainerContents.CODEC until first use.
	 */
	public static final Codec<WorkOrder> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			Codec.STRING.fieldOf("family").forGetter(WorkOrder::family),
			Codec.INT.fieldOf("tier").forGetter(WorkOrder::tier),
			WorkObjective.CODEC.fieldOf("objective").forGetter(WorkOrder::objective),
			Codec.INT.optionalFieldOf("min_stage", 0).forGetter(WorkOrder::minStage),
			Codec.INT.optionalFieldOf("min_mastery_level", 0).forGetter(WorkOrder::minMasteryLevel),
			Codec.INT.optionalFieldOf("bounty", BASE_BOUNTY).forGetter(WorkOrder::bounty),
			Codec.INT.optionalFieldOf("prestige", 0).forGetter(WorkOrder::prestige),
			Codec.lazyInitialized(() -> ItemContainerContents.CODEC).optionalFieldOf("rewards")
					.forGetter(order -> Optional.ofNullable(order.rewards)),
			Codec.STRING.optionalFieldOf("template", "").forGetter(WorkOrder::template),
			Codec.STRING.optionalFieldOf("name", "").forGetter(WorkOrder::name),
			Codec.STRING.optionalFieldOf("reward_table", "").forGetter(WorkOrder::rewardTable))
			.apply(instance, (family, tier, objective, minStage, minMasteryLevel, bounty, prestige, rewards,
					template, name, rewardTable) -> new WorkOrder(family,
					tier, objective, minStage, minMasteryLevel, bounty, prestige, rewards.orElse(null), template,
					name, rewardTable)));

	/**
	 * Synchronises one order over the network.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, WorkOrder> STREAM_CODEC = new StreamCodec<>() {
		@Override
		public WorkOrder decode(RegistryFriendlyByteBuf buffer) {
			// Reads must follow the exact order and types of encode. Family is capped at 64
			// characters on both sides.
			return new WorkOrder(buffer.readUtf(64), buffer.readVarInt(),
					WorkObjective.STREAM_CODEC.decode(buffer),
					buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(),
					buffer.readBoolean() ? ItemContainerContents.STREAM_CODEC.decode(buffer) : null,
					buffer.readUtf(), buffer.readUtf(), buffer.readUtf());
		}

		@Override
		public void encode(RegistryFriendlyByteBuf buffer, WorkOrder order) {
			// A family longer than 64 characters fails to encode.
			buffer.writeUtf(order.family, 64);
			buffer.writeVarInt(order.tier);
			WorkObjective.STREAM_CODEC.encode(buffer, order.objective);
			buffer.writeVarInt(order.minStage);
			buffer.writeVarInt(order.minMasteryLevel);
			buffer.writeVarInt(order.bounty);
			buffer.writeVarInt(order.prestige);
			// A presence flag precedes the optional reward bundle.
			buffer.writeBoolean(order.rewards != null);
			if (order.rewards != null)
				ItemContainerContents.STREAM_CODEC.encode(buffer, order.rewards);
			buffer.writeUtf(order.template);
			buffer.writeUtf(order.name);
			buffer.writeUtf(order.rewardTable);
		}
	};

	/**
	 * Null strings become "", tier clamps to 1 to 5, and counts floor at 0. Objective and rewards
	 * pass through unchecked, and rewards may be null.
	 */
	public WorkOrder {
		family = family == null ? "" : family;
		tier = Mth.clamp(tier, MIN_TIER, MAX_TIER);
		minStage = Math.max(0, minStage);
		minMasteryLevel = Math.max(0, minMasteryLevel);
		bounty = Math.max(0, bounty);
		prestige = Math.max(0, prestige);
		template = template == null ? "" : template;
		name = name == null ? "" : name;
		rewardTable = rewardTable == null ? "" : rewardTable;
	}

	/** Creates an order with no reward bundle. */
	public WorkOrder(String family, int tier, WorkObjective objective, int minStage, int minMasteryLevel,
			int bounty, int prestige) {
		this(family, tier, objective, minStage, minMasteryLevel, bounty, prestige, null);
	}

	/** Creates an order with no template, caller or reward table attached. */
	public WorkOrder(String family, int tier, WorkObjective objective, int minStage, int minMasteryLevel,
			int bounty, int prestige, ItemContainerContents rewards) {
		this(family, tier, objective, minStage, minMasteryLevel, bounty, prestige, rewards, "", "", "");
	}

	/** Returns this order at a different base bounty. */
	public WorkOrder withBounty(int amount) {
		// A negative amount becomes 0 through the constructor.
		return new WorkOrder(family, tier, objective, minStage, minMasteryLevel, amount, prestige, rewards, template, name, rewardTable);
	}

	/** Returns this order carrying a rolled reward bundle. */
	public WorkOrder withRewards(ItemContainerContents value) {
		return new WorkOrder(family, tier, objective, minStage, minMasteryLevel, bounty, prestige, value, template, name, rewardTable);
	}

	/** Stamps the template that rolled this order, who asks for it and which table pays it. */
	public WorkOrder fromTemplate(String templateId, String caller, String paidBy) {
		// Null arguments are stored as "".
		return new WorkOrder(family, tier, objective, minStage, minMasteryLevel, bounty, prestige, rewards, templateId, caller, paidBy);
	}
}
