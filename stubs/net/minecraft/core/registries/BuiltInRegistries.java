// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries (the game is not available here).
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

/** The game's built-in registries, filled by the vanilla classes and the mod's deferred registers. */
public final class BuiltInRegistries {
    /**
     * Nothing freezes these registries, so new entries are accepted at any time, unlike the game,
     * which freezes its built-in registries after loading and then refuses new ones.
     */
    public static final DefaultedRegistry<Block> BLOCK = new DefaultedRegistry<>(Registries.BLOCK, ResourceLocation.withDefaultNamespace("air"));
    public static final DefaultedRegistry<Item> ITEM = new DefaultedRegistry<>(Registries.ITEM, ResourceLocation.withDefaultNamespace("air"));
    public static final DefaultedRegistry<Fluid> FLUID = new DefaultedRegistry<>(Registries.FLUID, ResourceLocation.withDefaultNamespace("empty"));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new Registry<>(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = new Registry<>(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<net.minecraft.world.item.crafting.RecipeType<?>> RECIPE_TYPE = new Registry<>(Registries.RECIPE_TYPE);
    public static final Registry<net.minecraft.world.item.crafting.RecipeSerializer<?>> RECIPE_SERIALIZER = new Registry<>(Registries.RECIPE_SERIALIZER);
    public static final Registry<net.minecraft.world.level.storage.loot.functions.LootItemFunctionType<?>> LOOT_FUNCTION_TYPE =
            new Registry<>(Registries.LOOT_FUNCTION_TYPE);
    public static final Registry<net.minecraft.world.level.storage.loot.predicates.LootItemConditionType> LOOT_CONDITION_TYPE =
            new Registry<>(Registries.LOOT_CONDITION_TYPE);
    public static final Registry<net.minecraft.world.inventory.MenuType<?>> MENU = new Registry<>(Registries.MENU);
    public static final Registry<net.minecraft.sounds.SoundEvent> SOUND_EVENT = new Registry<>(Registries.SOUND_EVENT);
    /**
     * A plain registry here, so an unknown id gives null; the game's entity type registry is
     * defaulted to pig.
     */
    public static final Registry<net.minecraft.world.entity.EntityType<?>> ENTITY_TYPE = new Registry<>(Registries.ENTITY_TYPE);
    public static final Registry<net.minecraft.world.level.levelgen.structure.StructureType<?>> STRUCTURE_TYPE =
            new Registry<>(Registries.STRUCTURE_TYPE);
    public static final Registry<net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType> STRUCTURE_PIECE =
            new Registry<>(Registries.STRUCTURE_PIECE);

    private BuiltInRegistries() {
    }
}
