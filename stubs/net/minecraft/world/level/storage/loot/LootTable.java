// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootTable (the game is not available here).
package net.minecraft.world.level.storage.loot;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/**
 * A loot table read from {@code data/<ns>/loot_table/**.json}: pools of weighted entries, each
 * with conditions and functions. The entry types here are {@code minecraft:item},
 * {@code minecraft:loot_table} (another table, by id) and {@code minecraft:empty}.
 */
public final class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of(), List.of());
    private static final Codec<List<LootItemCondition>> CONDITIONS = LootItemCondition.DIRECT_CODEC.listOf();
    private static final Codec<List<LootItemFunction>> FUNCTIONS = LootItemFunction.CODEC.listOf();
    /**
     * Only pools and functions are read here; the game also reads the type and random_sequence
     * fields, so no parameter set is checked against a table in this stub.
     */
    public static final Codec<LootTable> DIRECT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Pool.CODEC.listOf().optionalFieldOf("pools", List.of()).forGetter(table -> table.pools),
            FUNCTIONS.optionalFieldOf("functions", List.of()).forGetter(table -> table.functions)
    ).apply(instance, LootTable::new));

    private final List<Pool> pools;
    private final List<LootItemFunction> functions;

    private LootTable(List<Pool> pools, List<LootItemFunction> functions) {
        this.pools = pools;
        this.functions = functions;
    }

    /** Rolls the table once with a fresh context. */
    public List<ItemStack> getRandomItems(LootParams params) {
        List<ItemStack> items = new ArrayList<>();
        getRandomItems(new LootContext.Builder(params).create(Optional.empty()), items::add);
        return items;
    }

    private void getRandomItems(LootContext context, Consumer<ItemStack> output) {
        // Stacks are passed on whole here, while the game splits a stack above its maximum stack
        // size into several full stacks.
        Consumer<ItemStack> finished = stack -> {
            ItemStack result = apply(functions, stack, context);
            if (!result.isEmpty()) {
                output.accept(result);
            }
        };
        pools.forEach(pool -> pool.roll(context, finished));
    }

    private static boolean allPass(List<LootItemCondition> conditions, LootContext context) {
        return conditions.stream().allMatch(condition -> condition.test(context));
    }

    private static ItemStack apply(List<LootItemFunction> functions, ItemStack stack, LootContext context) {
        for (LootItemFunction function : functions) {
            stack = function.apply(stack, context);
        }
        return stack;
    }

    /** A number of rolls: a constant, or a uniform {@code {"min", "max"}} range. */
    private record Rolls(float min, float max) {
        private static final Codec<Rolls> CODEC = Codec.either(Codec.FLOAT, RecordCodecBuilder.<Rolls>create(instance -> instance.group(
                Codec.FLOAT.fieldOf("min").forGetter(Rolls::min),
                Codec.FLOAT.fieldOf("max").forGetter(Rolls::max)
        ).apply(instance, Rolls::new))).xmap(either -> either.map(value -> new Rolls(value, value), rolls -> rolls),
                rolls -> rolls.min == rolls.max ? Either.left(rolls.min) : Either.right(rolls));

        int roll(LootContext context) {
            return context.getRandom().nextIntBetweenInclusive(Mth.floor(min), Mth.floor(max));
        }
    }

    /** One pool: each roll picks one passing entry by weight. */
    private record Pool(Rolls rolls, List<Entry> entries, List<LootItemCondition> conditions, List<LootItemFunction> functions) {
        /**
         * Pools here have no bonus_rolls, unlike the game's, which adds them scaled by the roll's
         * luck.
         */
        private static final Codec<Pool> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Rolls.CODEC.fieldOf("rolls").forGetter(Pool::rolls),
                Entry.CODEC.listOf().fieldOf("entries").forGetter(Pool::entries),
                CONDITIONS.optionalFieldOf("conditions", List.of()).forGetter(Pool::conditions),
                FUNCTIONS.optionalFieldOf("functions", List.of()).forGetter(Pool::functions)
        ).apply(instance, Pool::new));

        void roll(LootContext context, Consumer<ItemStack> output) {
            if (!allPass(conditions, context)) {
                return;
            }
            Consumer<ItemStack> finished = stack -> output.accept(apply(functions, stack, context));
            for (int i = rolls.roll(context); i > 0; i--) {
                List<Entry> passing = entries.stream().filter(entry -> allPass(entry.conditions(), context)).toList();
                int total = passing.stream().mapToInt(Entry::weight).sum();
                if (total <= 0) {
                    continue;
                }
                int pick = context.getRandom().nextInt(total);
                for (Entry entry : passing) {
                    pick -= entry.weight();
                    if (pick < 0) {
                        entry.expand(context, finished);
                        break;
                    }
                }
            }
        }
    }

    /** A weighted entry: an item, another table, or nothing. */
    private record Entry(String type, Optional<Item> name, Optional<ResourceLocation> value, int weight,
                         List<LootItemCondition> conditions, List<LootItemFunction> functions) {
        /**
         * The value of a loot_table entry is only an id here, while the game also accepts a table
         * written inline; entries also have no quality, so luck never shifts their weight as it
         * does in the game.
         */
        private static final Codec<Entry> CODEC = RecordCodecBuilder.<Entry>create(instance -> instance.group(
                ResourceLocation.CODEC.xmap(ResourceLocation::toString, ResourceLocation::parse).fieldOf("type").forGetter(Entry::type),
                BuiltInRegistries.ITEM.byNameCodec().optionalFieldOf("name").forGetter(Entry::name),
                ResourceLocation.CODEC.optionalFieldOf("value").forGetter(Entry::value),
                Codec.INT.optionalFieldOf("weight", 1).forGetter(Entry::weight),
                CONDITIONS.optionalFieldOf("conditions", List.of()).forGetter(Entry::conditions),
                FUNCTIONS.optionalFieldOf("functions", List.of()).forGetter(Entry::functions)
        ).apply(instance, Entry::new)).flatXmap(Entry::check, DataResult::success);

        private DataResult<Entry> check() {
            return switch (type) {
                case "minecraft:item" -> name.isPresent() ? DataResult.success(this) : DataResult.error(() -> "An item entry needs a name");
                case "minecraft:loot_table" -> value.isPresent() ? DataResult.success(this) : DataResult.error(() -> "A loot_table entry needs a value");
                case "minecraft:empty" -> DataResult.success(this);
                default -> DataResult.error(() -> "Unknown loot entry type " + type);
            };
        }

        void expand(LootContext context, Consumer<ItemStack> output) {
            Consumer<ItemStack> finished = stack -> output.accept(apply(functions, stack, context));
            if (name.isPresent()) {
                finished.accept(new ItemStack(name.get()));
            } else if (value.isPresent()) {
                // Nothing here stops a table that reaches itself again through such entries; the
                // game detects that loop and logs a warning instead of recursing.
                context.getLevel().getServer().reloadableRegistries()
                        .getLootTable(ResourceKey.create(Registries.LOOT_TABLE, value.get())).getRandomItems(context, finished);
            }
        }
    }
}
