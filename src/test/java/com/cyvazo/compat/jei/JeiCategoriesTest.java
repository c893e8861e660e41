/*
 * Checks the JEI plugin without JEI running. Anonymous registrations capture the categories,
 * transfer handlers and crafting extensions the plugin registers. Each loaded recipe is then laid
 * out into recording Slot builders. The shared layOut() helper draws each recipe, asserts that
 * every 16-pixel slot fits inside its category and holds something, and returns the slots in
 * creation order. The tests then check that order against roles, amounts and items. The server is
 * booted in each test so that the recipe manager and the level hold loaded data. GUI and BLANK
 * supply do-nothing drawables for any background or icon a category asks for.
 */
package com.cyvazo.compat.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvazo.content.blockentity.WoodenComposterBlockEntity;
import com.cyvazo.content.energy.FluidFuelForm;
import com.cyvazo.content.menu.WoodenComposterMenu;
import com.cyvazo.content.recipe.FluidFuelRecipe;
import com.cyvazo.content.recipe.PhaseArrayRecipe;
import com.cyvazo.content.recipe.ToolDamageShapelessRecipe;
import com.cyvazo.content.recipe.TraitShapedRecipe;
import com.cyvazo.content.recipe.UreaSynthesisRecipe;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.registry.ModRecipes;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.ICraftingGridHelper;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.neoforge.NeoForgeTypes;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.category.extensions.vanilla.crafting.ICraftingCategoryExtension;
import mezz.jei.api.recipe.category.extensions.vanilla.crafting.IExtendableCraftingRecipeCategory;
import mezz.jei.api.recipe.transfer.IRecipeTransferInfo;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.fluids.FluidStack;
import org.junit.jupiter.api.Test;

/**
 * The plugin's categories lay out the loaded recipes: slots land inside each category, with the
 * machine, inputs and outputs the recipes name. JEI itself is not here, so the layouts go into
 * recording builders.
 */
class JeiCategoriesTest {
    /**
     * Covers all five categories in one pass: fluid fuel, phase array, urea synthesis, wooden
     * composter and affix forge.
     */
    @Test
    void categoriesLayOutTheLoadedRecipes() throws Exception {
        RecipeManager recipes = StandInLauncher.boot(false).server().overworld().getRecipeManager();
        List<IRecipeCategory<?>> categories = new ArrayList<>();
        new CyvaZoJeiPlugin().registerCategories(new IRecipeCategoryRegistration() {
            @Override
            public IJeiHelpers getJeiHelpers() {
                // The helpers object is a lambda that only hands out the GUI helper below.
                return () -> GUI;
            }

            @Override
            public void addRecipeCategories(IRecipeCategory<?>... added) {
                categories.addAll(List.of(added));
            }
        });
        // Exactly five categories, each with its own uid, so category() lookups by uid can never
        // pick the wrong one.
        assertEquals(5, categories.size());
        assertEquals(5, categories.stream().map(category -> category.getRecipeType().getUid()).distinct().count());

        // Lava is a Tier 3 liquid at 100 FE per mB, shown as a full 1000 mB gauge.
        List<RecipeHolder<FluidFuelRecipe>> fuels = recipes.getAllRecipesFor(ModRecipes.FLUID_FUEL_TYPE.get());
        // Lava is found by testing each fuel ingredient against a 1 mB lava stack. orElseThrow
        // fails the test if no fuel accepts lava.
        RecipeHolder<FluidFuelRecipe> lava = fuels.stream()
                .filter(holder -> holder.value().fuel().test(new FluidStack(Fluids.LAVA, 1))).findFirst().orElseThrow();
        assertEquals(3, lava.value().tier());
        assertEquals(FluidFuelForm.LIQUID, lava.value().form());
        assertEquals(100, lava.value().energy());
        for (RecipeHolder<FluidFuelRecipe> holder : fuels) {
            // The fuel slot is always the first one created. Every fuel recipe, not only lava,
            // must show a 1000 mB capacity filled with 1000 mB.
            Slot fuel = layOut(category(categories, JeiRecipeTypes.FLUID_FUEL.getUid()), holder).getFirst();
            assertEquals(1000L, fuel.fluidCapacity);
            assertEquals(1000, fuel.fluids.getFirst().getAmount());
        }

        List<RecipeHolder<PhaseArrayRecipe>> arrays = recipes.getAllRecipesFor(ModRecipes.PHASE_ARRAY_TYPE.get());
        assertFalse(arrays.isEmpty());
        for (RecipeHolder<PhaseArrayRecipe> holder : arrays) {
            List<Slot> slots = layOut(category(categories, JeiRecipeTypes.PHASE_ARRAY.getUid()), holder);
            // The forge is always the catalyst; a glyph slot only when the recipe needs one.
            assertTrue(slots.getFirst().role == RecipeIngredientRole.CATALYST
                    && slots.getFirst().items.getFirst().is(ModItems.EXOTIC_AFFIX_FORGE.get()));
            // A recipe with a glyph gets 2 slots (forge plus glyph). Without one it gets just the
            // forge.
            assertEquals(holder.value().needsGlyph() ? 2 : 1, slots.size());
        }

        List<RecipeHolder<UreaSynthesisRecipe>> ureas = recipes.getAllRecipesFor(ModRecipes.UREA_SYNTHESIS_TYPE.get());
        assertFalse(ureas.isEmpty());
        for (RecipeHolder<UreaSynthesisRecipe> holder : ureas) {
            List<Slot> slots = layOut(category(categories, JeiRecipeTypes.UREA_SYNTHESIS.getUid()), holder);
            // Slot order is item input, two fluid slots (1 and 2), then the item output at index
            // 3.
            assertEquals(4, slots.size());
            // Both fluid slots show their recipe amount as a full gauge.
            assertEquals(holder.value().ammoniaInput().amount(), slots.get(1).fluidCapacity);
            assertFalse(slots.get(1).fluids.isEmpty() || slots.get(2).fluids.isEmpty());
            assertEquals(RecipeIngredientRole.OUTPUT, slots.get(3).role);
            // ItemStack.matches compares item, count and components, so the shown result must
            // agree on all three.
            assertTrue(ItemStack.matches(holder.value().result(), slots.get(3).items.getFirst()));
        }

        // The plain composter batch has no catalyst slot; the enriched one offers Bone Meal and Urea.
        List<WoodenComposterJeiRecipe> composts = WoodenComposterJeiRecipe.recipes();
        // recipes() is expected to list the plain batch first and the enriched batch second. The
        // indexes below depend on that order.
        IRecipeCategory<?> composter = category(categories, JeiRecipeTypes.WOODEN_COMPOSTER.getUid());
        assertEquals(2, layOut(composter, composts.get(0)).size());
        List<Slot> enriched = layOut(composter, composts.get(1));
        // Slot 1 is the catalyst, with two alternatives to cycle through: Bone Meal and Urea.
        assertEquals(2, enriched.get(1).items.size());
        // The enriched batch's output, slot 2, is Rich Biomass.
        assertTrue(enriched.get(2).items.getFirst().is(ModItems.RICH_BIOMASS.get()));

        for (AffixForgeJeiRecipe forge : AffixForgeJeiRecipe.recipes()) {
            List<Slot> slots = layOut(category(categories, JeiRecipeTypes.AFFIX_FORGE.getUid()), forge);
            // In the affix forge layout, slot 1 holds the catalyst. It must match the recipe's own
            // catalyst stack exactly.
            assertTrue(ItemStack.matches(forge.catalyst(), slots.get(1).items.getFirst()));
        }
    }

    /**
     * The composter's transfer moves compost into input slot 0, a catalyst into slot 27 only when
     * the recipe has one, and draws from the 36 player slots after it.
     */
    @Test
    void composterTransferUsesTheInputAndCatalystSlots() throws Exception {
        // A fresh boot gives a level in which to place the composter block and create its menu.
        ServerLevel level = StandInLauncher.boot(false).server().overworld();
        List<IRecipeTransferInfo<?, ?>> handlers = new ArrayList<>();
        new CyvaZoJeiPlugin().registerRecipeTransferHandlers(new IRecipeTransferRegistration() {
            @Override
            public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(IRecipeTransferInfo<C, R> info) {
                // Collects every transfer handler. The composter's is taken as the first one
                // registered.
                handlers.add(info);
            }
        });
        @SuppressWarnings("unchecked")
        var transfer = (IRecipeTransferInfo<WoodenComposterMenu, WoodenComposterJeiRecipe>) handlers.getFirst();
        assertEquals(JeiRecipeTypes.WOODEN_COMPOSTER, transfer.getRecipeType());

        // The block is placed first so that getBlockEntity returns the composter entity the menu
        // wraps.
        BlockPos pos = new BlockPos(0, 64, 0);
        level.setBlock(pos, ModBlocks.WOODEN_COMPOSTER.get().defaultBlockState(), Block.UPDATE_ALL);
        ServerPlayer player = new ServerPlayer(level);
        // The container data is a plain array of DATA_COUNT values. No block entity syncs it here.
        WoodenComposterMenu menu = new WoodenComposterMenu(0, player.getInventory(),
                (WoodenComposterBlockEntity) level.getBlockEntity(pos), new SimpleContainerData(WoodenComposterBlockEntity.DATA_COUNT));

        List<WoodenComposterJeiRecipe> composts = WoodenComposterJeiRecipe.recipes();
        // The plain recipe maps only to input slot 0.
        assertEquals(List.of(menu.getSlot(0)), transfer.getRecipeSlots(menu, composts.get(0)));
        // The enriched recipe adds catalyst slot 27 after the input.
        assertEquals(List.of(menu.getSlot(0), menu.getSlot(27)), transfer.getRecipeSlots(menu, composts.get(1)));
        List<net.minecraft.world.inventory.Slot> inventory = transfer.getInventorySlots(menu, composts.get(0));
        // 36 slots, all from the player inventory, so a transfer never pulls from the composter's
        // own slots.
        assertEquals(36, inventory.size());
        assertTrue(inventory.stream().allMatch(slot -> slot.container == player.getInventory()));
    }

    /** The plugin puts both crafting-grid recipe classes into JEI's crafting category, shaped at their own size. */
    @Test
    void craftingExtensionsLayOutTheGridRecipes() throws Exception {
        RecipeManager recipes = StandInLauncher.boot(false).server().overworld().getRecipeManager();
        java.util.Map<Class<?>, ICraftingCategoryExtension<?>> extensions = new java.util.HashMap<>();
        // The lambda supplies the crafting category that the plugin extends. addExtension records
        // each recipe class with its extension.
        new CyvaZoJeiPlugin().registerVanillaCategoryExtensions(() -> new IExtendableCraftingRecipeCategory() {
            @Override
            public <R extends CraftingRecipe> void addExtension(Class<? extends R> recipeClass, ICraftingCategoryExtension<R> extension) {
                extensions.put(recipeClass, extension);
            }
        });
        // Exactly these two recipe classes are extended, and no others.
        assertEquals(java.util.Set.of(ToolDamageShapelessRecipe.class, TraitShapedRecipe.class), extensions.keySet());
        List<int[]> sizes = new ArrayList<>();
        // Records each input grid as {input count, width, height}. A width and height of 0 mean a
        // shapeless grid.
        ICraftingGridHelper grid = new ICraftingGridHelper() {
            @Override
            public List<IRecipeSlotBuilder> createAndSetInputs(IRecipeLayoutBuilder builder, List<List<ItemStack>> inputs, int width, int height) {
                sizes.add(new int[] {inputs.size(), width, height});
                return List.of();
            }

            @Override
            public IRecipeSlotBuilder createAndSetOutputs(IRecipeLayoutBuilder builder, List<ItemStack> outputs) {
                // Every extended recipe must show a non-empty result. Returning null is enough
                // because the test never uses the output slot builder.
                assertFalse(outputs.getFirst().isEmpty());
                return null;
            }
        };
        // Lookup uses the recipe's exact runtime class, so only recipes of the two registered
        // classes are laid out.
        for (RecipeHolder<?> holder : recipes.getRecipes()) {
            ICraftingCategoryExtension<?> extension = extensions.get(holder.value().getClass());
            if (extension != null) {
                layOut(extension, holder, grid);
            }
        }
        // The hammer recipe is shapeless (0 x 0); the battery cell's 1 x 3 shape keeps its size.
        assertTrue(sizes.stream().anyMatch(size -> size[1] == 0 && size[2] == 0 && size[0] == 2));
        // A 1 x 3 shape has 1 x 3 = 3 inputs. The grid keeps that shape and is not padded to 3 x
        // 3.
        assertTrue(sizes.stream().anyMatch(size -> size[0] == 3 && size[1] == 1 && size[2] == 3));
    }

    @SuppressWarnings("unchecked")
    private static <R extends CraftingRecipe> void layOut(ICraftingCategoryExtension<R> extension, RecipeHolder<?> holder,
            ICraftingGridHelper grid) {
        // The unchecked cast is needed to call setRecipe with the extension's own recipe type. The
        // layout builder and focus arguments are null because only the grid helper is used.
        extension.setRecipe((RecipeHolder<R>) holder, null, grid, null);
    }

    /** Lays out one recipe, draws it, and checks every slot sits inside the category. */
    @SuppressWarnings("unchecked")
    private static <T> List<Slot> layOut(IRecipeCategory<?> category, Object recipe) {
        // The cast lets the same helper feed any category its own recipe type.
        IRecipeCategory<T> typed = (IRecipeCategory<T>) category;
        List<Slot> slots = new ArrayList<>();
        // Each call from the category creates a Slot and appends it, so list order is the order in
        // which the category adds slots.
        typed.setRecipe((role, x, y) -> {
            Slot slot = new Slot(role, x, y);
            slots.add(slot);
            return slot;
        }, (T) recipe, null);
        // Drawing with a blank GuiGraphics at 0,0 checks that draw() runs for each recipe without
        // throwing.
        typed.draw((T) recipe, null, new GuiGraphics(), 0, 0);
        for (Slot slot : slots) {
            // A slot is 16 pixels square. For example, x = 60 in a 76-wide category passes because
            // 60 + 16 = 76, while x = 61 fails.
            assertTrue(slot.x >= 0 && slot.y >= 0 && slot.x + 16 <= typed.getWidth() && slot.y + 16 <= typed.getHeight(),
                    "Slot outside " + typed.getRecipeType().getUid() + " at " + slot.x + "," + slot.y);
            // A slot counts as filled if it holds items or fluids.
            assertFalse(slot.items.isEmpty() && slot.fluids.isEmpty(), "Empty slot in " + typed.getRecipeType().getUid());
        }
        return slots;
    }

    private static IRecipeCategory<?> category(List<IRecipeCategory<?>> categories, Object uid) {
        // Throws if no registered category has this uid.
        return categories.stream().filter(category -> category.getRecipeType().getUid().equals(uid)).findFirst().orElseThrow();
    }

    /**
     * Draws nothing, whatever position it is given.
     */
    private static final IDrawable BLANK = (graphics, x, y) -> { };

    /**
     * Only these three methods are overridden. Each returns the same BLANK drawable, so layouts do
     * not depend on textures.
     */
    private static final IGuiHelper GUI = new IGuiHelper() {
        @Override
        public IDrawable createBlankDrawable(int width, int height) {
            return BLANK;
        }

        @Override
        public IDrawable createDrawableItemStack(ItemStack stack) {
            return BLANK;
        }

        @Override
        public IDrawable getRecipeArrow() {
            return BLANK;
        }
    };

    /** A recorded slot: what JEI would show in it. */
    private static final class Slot implements IRecipeSlotBuilder {
        /**
         * The role the category gave the slot, checked as CATALYST or OUTPUT above.
         */
        private final RecipeIngredientRole role;
        private final int x;
        private final int y;
        /**
         * Explicit stacks and expanded ingredients both end up here, in the order they were added.
         */
        private final List<ItemStack> items = new ArrayList<>();
        private final List<FluidStack> fluids = new ArrayList<>();
        /**
         * Stays 0 unless the category sets a fluid renderer.
         */
        private long fluidCapacity;

        Slot(RecipeIngredientRole role, int x, int y) {
            this.role = role;
            this.x = x;
            this.y = y;
        }

        @Override
        public IRecipeSlotBuilder addItemStack(ItemStack stack) {
            items.add(stack);
            return this;
        }

        @Override
        public IRecipeSlotBuilder addIngredients(Ingredient ingredient) {
            // An Ingredient is expanded into all of its matching stacks. Bone Meal and Urea
            // therefore count as two items.
            items.addAll(List.of(ingredient.getItems()));
            return this;
        }

        @Override
        public <T> IRecipeSlotBuilder addIngredients(IIngredientType<T> type, List<T> ingredients) {
            // Only fluid ingredients are expected through this overload. Any other type fails the
            // test.
            assertEquals(NeoForgeTypes.FLUID_STACK, type);
            ingredients.forEach(ingredient -> fluids.add((FluidStack) ingredient));
            return this;
        }

        @Override
        public IRecipeSlotBuilder setFluidRenderer(long capacity, boolean showCapacity, int width, int height) {
            // Only the capacity is kept. The display flag and the size are ignored.
            fluidCapacity = capacity;
            return this;
        }
    }
}
