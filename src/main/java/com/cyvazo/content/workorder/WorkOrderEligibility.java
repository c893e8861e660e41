package com.cyvazo.content.workorder;

import com.cyvazo.content.item.BatteryCellItem;
import com.cyvazo.content.material.MaterialCatalog;
import com.cyvazo.content.recipe.AlloyFurnaceRecipe;
import com.cyvazo.content.recipe.BatteryAssemblyRecipe;
import com.cyvazo.content.recipe.CalibrationRecipe;
import com.cyvazo.content.recipe.CrusherRecipe;
import com.cyvazo.content.recipe.FurnaceRecipe;
import com.cyvazo.content.recipe.MetalPressRecipe;
import com.cyvazo.content.registry.ModRecipes;
import com.cyvazo.rpg.workorder.WorkFilter;
import com.cyvazo.rpg.workorder.WorkObjectiveType;
import com.cyvazo.rpg.workorder.WorkPart;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * Lists which recipes, materials and items a stage-filtered work part accepts, read from the
 * loaded recipes.
 */
public final class WorkOrderEligibility {
    private WorkOrderEligibility() {
    }

    /** Stage of a furnace recipe's material, never below 0. */
    public static int smeltStage(FurnaceRecipe recipe) {
        // A negative stage from materialStage counts as 0, so a minimum of 0 accepts every furnace
        // recipe.
        return Math.max(0, MaterialCatalog.materialStage(material(recipe)));
    }

    /** Objective types whose stage-filtered parts list their accepted entries. */
    private static final Set<WorkObjectiveType> LISTED = EnumSet.of(WorkObjectiveType.CRUSH,
            WorkObjectiveType.SMELT, WorkObjectiveType.ASSEMBLE, WorkObjectiveType.ALLOY,
            WorkObjectiveType.PRESS, WorkObjectiveType.CALIBRATE);

    public static boolean lists(WorkPart part) {
        WorkObjectiveType type = WorkObjectiveType.byId(part.type());
        // Only parts that use the stage filter and have a listed objective type qualify.
        return WorkFilter.STAGE.id().equals(part.filter()) && type != null && LISTED.contains(type);
    }

    /** Display names of the entries a part accepts; empty for unknown or unlisted types. */
    public static List<Component> names(RecipeManager recipes, WorkPart part) {
        // The null case covers unknown type ids, which would otherwise throw in the switch.
        return switch (WorkObjectiveType.byId(part.type())) {
            // SMELT and PRESS list material family names. The other types list item names.
            case SMELT -> materials(recipes, part).stream()
                    .<Component>map(id -> Component.literal(MaterialCatalog.materialFamily(id).displayName()))
                    .toList();
            case ASSEMBLE -> cells(recipes, part).stream().map(Item::getDescription).toList();
            case ALLOY -> alloys(recipes, part).stream().map(Item::getDescription).toList();
            case PRESS -> pressMaterials(recipes, part).stream()
                    .<Component>map(id -> Component.literal(MaterialCatalog.materialFamily(id).displayName()))
                    .toList();
            case CALIBRATE -> calibrations(recipes, part).stream().map(Item::getDescription).toList();
            case CRUSH -> items(recipes, part).stream().map(Item::getDescription).toList();
            case null, default -> List.of();
        };
    }

    /**
     * Calibration outputs whose recipe stage is at or above the part's minimum, sorted by name.
     * Duplicate outputs collapse to one row.
     */
    public static List<Item> calibrations(RecipeManager recipes, WorkPart part) {
        // The linked set drops duplicate outputs. The final order comes from the sort, not from
        // recipe order.
        Set<Item> items = new LinkedHashSet<>();
        for (RecipeHolder<CalibrationRecipe> holder : recipes.getAllRecipesFor(ModRecipes.CALIBRATION_TYPE.get())) {
            if (holder.value().minimumStage() >= part.minimum()) {
                items.add(holder.value().result().stack().getItem());
            }
        }
        // Sorted by the resolved display name, so the order follows the current language.
        return items.stream().sorted(Comparator.comparing(item -> item.getDescription().getString())).toList();
    }

    /**
     * Failure materials of metal press recipes whose material stage is at or above the part's
     * minimum, sorted by family name.
     */
    public static List<String> pressMaterials(RecipeManager recipes, WorkPart part) {
        Set<String> materials = new LinkedHashSet<>();
        for (RecipeHolder<MetalPressRecipe> holder : recipes.getAllRecipesFor(ModRecipes.METAL_PRESS_TYPE.get())) {
            String material = holder.value().failureMaterial();
            // Recipes without a failure material are skipped. The material stage is not clamped
            // here, unlike smeltStage.
            if (!material.isEmpty() && MaterialCatalog.materialStage(material) >= part.minimum()) {
                materials.add(material);
            }
        }
        return materials.stream()
                .sorted(Comparator.comparing(id -> MaterialCatalog.materialFamily(id).displayName()))
                .toList();
    }

    /**
     * Alloy furnace outputs whose minimum component stage is at or above the part's minimum,
     * sorted by name. Duplicate outputs collapse to one row.
     */
    public static List<Item> alloys(RecipeManager recipes, WorkPart part) {
        Set<Item> items = new LinkedHashSet<>();
        for (RecipeHolder<AlloyFurnaceRecipe> holder : recipes.getAllRecipesFor(ModRecipes.ALLOY_FURNACE_TYPE.get())) {
            if (holder.value().minimumComponentStage() >= part.minimum()) {
                items.add(holder.value().outputStack().getItem());
            }
        }
        return items.stream().sorted(Comparator.comparing(item -> item.getDescription().getString())).toList();
    }

    /**
     * Battery cells from assembly recipes whose cell material stage is at or above the part's
     * minimum, sorted by name. Duplicate outputs collapse to one row.
     */
    public static List<Item> cells(RecipeManager recipes, WorkPart part) {
        Set<Item> items = new LinkedHashSet<>();
        for (RecipeHolder<BatteryAssemblyRecipe> holder : recipes.getAllRecipesFor(ModRecipes.BATTERY_ASSEMBLY_TYPE.get())) {
            ItemStack result = holder.value().outputStack();
            // Outputs that are not BatteryCellItem are never listed.
            if (result.getItem() instanceof BatteryCellItem cell
                    && cell.material().stage() >= part.minimum()) {
                items.add(result.getItem());
            }
        }
        return items.stream().sorted(Comparator.comparing(item -> item.getDescription().getString())).toList();
    }

    /** Crusher inputs whose recipe processing level is at or above the part's minimum, sorted by name. */
    public static List<Item> items(RecipeManager recipes, WorkPart part) {
        Set<Item> items = new LinkedHashSet<>();
        for (RecipeHolder<CrusherRecipe> holder : recipes.getAllRecipesFor(ModRecipes.CRUSHER_TYPE.get())) {
            // Compares the recipe's processing level, not a material stage, against the part's
            // minimum.
            if (holder.value().requiredProcessingLevel() >= part.minimum()) {
                // Every item the ingredient matches is listed, so a multi-item ingredient adds
                // several rows.
                for (ItemStack stack : holder.value().ingredient().getItems()) {
                    items.add(stack.getItem());
                }
            }
        }
        return items.stream().sorted(Comparator.comparing(item -> item.getDescription().getString())).toList();
    }

    /** Furnace recipe materials whose smelt stage is at or above the part's minimum, sorted by family name. */
    public static List<String> materials(RecipeManager recipes, WorkPart part) {
        Set<String> materials = new LinkedHashSet<>();
        for (RecipeHolder<FurnaceRecipe> holder : recipes.getAllRecipesFor(ModRecipes.FURNACE_TYPE.get())) {
            if (smeltStage(holder.value()) >= part.minimum()) {
                materials.add(material(holder.value()));
            }
        }
        return materials.stream()
                .sorted(Comparator.comparing(id -> MaterialCatalog.materialFamily(id).displayName()))
                .toList();
    }

    /** A furnace recipe's failure material, or its malformed material when that is empty. */
    public static String material(FurnaceRecipe recipe) {
        // Falls back to the malformed material only when the failure material is empty.
        return recipe.failureMaterial().isEmpty() ? recipe.malformedMaterial() : recipe.failureMaterial();
    }

}
