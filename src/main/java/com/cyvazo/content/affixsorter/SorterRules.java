package com.cyvazo.content.affixsorter;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.cyvazo.content.affixsorter.SorterRule.Route;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * An ordered rule set plus a fallback route for items no rule matches.
 */
public record SorterRules(List<SorterRule> rules, Route fallback) {

	/** Hard cap on the number of rules. */
	public static final int MAX_RULES = 32;

	/** No rules; unmatched items fall back to {@link Route#REJECT}. */
	public static final SorterRules EMPTY = new SorterRules(List.of(), Route.REJECT);

	public static final Codec<SorterRules> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			SorterRule.CODEC.listOf().optionalFieldOf("rules", List.of()).forGetter(SorterRules::rules),
			Route.CODEC.optionalFieldOf("fallback", Route.REJECT).forGetter(SorterRules::fallback)
	).apply(instance, SorterRules::new));

	/**
	 * This reuses CODEC with registry access, so the network form matches the saved form.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, SorterRules> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);

	public SorterRules {
		// Rules past MAX_RULES are dropped, not rejected. This also applies to decoded data: a
		// list of 40 keeps only its first 32.
		rules = rules == null ? List.of() : List.copyOf(rules.subList(0, Math.min(rules.size(), MAX_RULES)));
		fallback = fallback == null ? Route.REJECT : fallback;
	}

	public int enabledCount() {
		return (int) rules.stream().filter(SorterRule::enabled).count();
	}

	public SorterRules withRule(int index, SorterRule rule) {
		// An out-of-range index leaves the set unchanged instead of throwing.
		if (index < 0 || index >= rules.size()) {
			return this;
		}
		List<SorterRule> next = new ArrayList<>(rules);
		next.set(index, rule);
		return new SorterRules(next, fallback);
	}

	public SorterRules withAdded(SorterRule rule) {
		// When the set is full, the same instance is returned and the rule is not added.
		if (rules.size() >= MAX_RULES) {
			return this;
		}
		List<SorterRule> next = new ArrayList<>(rules);
		next.add(rule);
		return new SorterRules(next, fallback);
	}

	public SorterRules withRemoved(int index) {
		if (index < 0 || index >= rules.size()) {
			return this;
		}
		List<SorterRule> next = new ArrayList<>(rules);
		next.remove(index);
		return new SorterRules(next, fallback);
	}

	/**
	 * @param direction offset added to {@code index}, e.g. {@code -1} to move
	 *                  the rule up one place, {@code +1} to move it down one
	 */
	public SorterRules withMoved(int index, int direction) {
		int target = index + direction;
		if (index < 0 || index >= rules.size() || target < 0 || target >= rules.size()) {
			return this;
		}
		List<SorterRule> next = new ArrayList<>(rules);
		// The rule is removed and then reinserted at target, so this is a move, not a swap. For
		// example, [a, b, c, d] moved from 0 by +2 becomes [b, c, a, d].
		SorterRule moved = next.remove(index);
		next.add(target, moved);
		return new SorterRules(next, fallback);
	}

	public SorterRules withFallback(Route newFallback) {
		return new SorterRules(rules, newFallback);
	}

	/**
	 * This rule set with at most {@code capacity} rules enabled.
	 *
	 * <p>Enabled rules beyond the capacity are <em>switched off, not
	 * dropped</em>.
	 */
	public SorterRules limitedTo(int capacity) {
		int allowed = Math.max(0, capacity);
		List<SorterRule> next = new ArrayList<>(rules.size());
		for (SorterRule rule : rules) {
			// The first capacity enabled rules stay on, in list order. Rules that are already off
			// are kept unchanged. With capacity 2, the states on, off, on, on become on, off, on,
			// off. A negative capacity counts as 0.
			if (!rule.enabled() || allowed <= 0) {
				next.add(rule.enabled() ? rule.withEnabled(false) : rule);
				continue;
			}
			allowed--;
			next.add(rule);
		}
		return new SorterRules(next, fallback);
	}
}
