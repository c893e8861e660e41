// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.functions.CopyComponentsFunction (the game is not available here).
package net.minecraft.world.level.storage.loot.functions;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/**
 * {@code minecraft:copy_components}: copies the components a source holds onto the rolled stack,
 * those in {@code include} (all when absent) less those in {@code exclude}. The only source here
 * is {@code block_entity}: the broken block's entity, with what it keeps on its item.
 */
public final class CopyComponentsFunction extends LootItemConditionalFunction {
    private static final String BLOCK_ENTITY = "block_entity";
    private static final Codec<List<DataComponentType<?>>> TYPES = BuiltInRegistries.DATA_COMPONENT_TYPE.byNameCodec().listOf();
    public static final MapCodec<CopyComponentsFunction> CODEC = RecordCodecBuilder.mapCodec(instance -> commonFields(instance)
            .and(Codec.STRING.comapFlatMap(source -> BLOCK_ENTITY.equals(source) ? DataResult.success(source)
                    : DataResult.error(() -> "Unknown component source " + source), source -> source)
                    .fieldOf("source").forGetter(function -> BLOCK_ENTITY))
            .and(TYPES.optionalFieldOf("include").forGetter(function -> function.include))
            .and(TYPES.optionalFieldOf("exclude", List.of()).forGetter(function -> function.exclude))
            .apply(instance, (conditions, source, include, exclude) -> new CopyComponentsFunction(conditions, include, exclude)));

    private final Optional<List<DataComponentType<?>>> include;
    private final List<DataComponentType<?>> exclude;

    private CopyComponentsFunction(List<LootItemCondition> conditions, Optional<List<DataComponentType<?>>> include,
            List<DataComponentType<?>> exclude) {
        super(conditions);
        this.include = include;
        this.exclude = exclude;
    }

    /**
     * getReferencedContextParams is not overridden, so this stub names no parameter, while the
     * game's function names the block entity parameter its source reads, which lets tables be
     * checked against their parameter set.
     */
    @Override
    public LootItemFunctionType<CopyComponentsFunction> getType() {
        return LootItemFunctions.COPY_COMPONENTS;
    }

    @Override
    protected ItemStack run(ItemStack stack, LootContext context) {
        BlockEntity blockEntity = context.getParamOrNull(LootContextParams.BLOCK_ENTITY);
        DataComponentMap components = blockEntity == null ? DataComponentMap.EMPTY : blockEntity.collectComponents();
        for (DataComponentType<?> type : components.keySet()) {
            if (include.map(types -> types.contains(type)).orElse(true) && !exclude.contains(type)) {
                copy(components, type, stack);
            }
        }
        return stack;
    }

    private static <T> void copy(DataComponentMap from, DataComponentType<T> type, ItemStack to) {
        to.set(type, from.get(type));
    }
}
