package com.cyvazo.gametest;

import static com.cyvazo.gametest.MachineTestSupport.check;

import com.cyvazo.CyvaZo;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.registry.ModTags;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Game tests that CyvaZo items work with the shared "c" item tags other mods use.
 */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class ModpackTagGameTests {
    private ModpackTagGameTests() {
    }

    @GameTest(template = "gametest_empty")
    public static void foreignSteelSatisfiesSteelRecipes(GameTestHelper helper) {
        // Steel from another mod in c:ingots/steel must be accepted by the Steel Plate press recipe.
        var foreignSteel = foreignItems(commonTag("ingots/steel"));
        // Needs another mod that supplies steel in the runtime. With none loaded, this fails
        // rather than passing vacuously.
        check(!foreignSteel.isEmpty(), "Expected a non-CyvaZo item in c:ingots/steel; is Mekanism in the dev runtime?");

        var cyvazoSteel = new ItemStack(ModItems.materialItem("steel_ingot").get());
        var steelPlate = helper.getLevel().getRecipeManager()
                .byKey(CyvaZo.id("metal_press/steel_plate"))
                .orElseThrow(() -> new AssertionError("Missing cyvazo:metal_press/steel_plate"));
        // The recipe's first ingredient is the steel input. Both CyvaZo steel and every foreign
        // steel must match it.
        var steelInput = steelPlate.value().getIngredients().getFirst();
        check(steelInput.test(cyvazoSteel), "The Steel Plate press recipe should take CyvaZo steel");
        for (var foreign : foreignSteel) {
            check(steelInput.test(foreign), "The Steel Plate press recipe should take " + foreign.getItem());
        }

        helper.succeed();
    }

    @GameTest(template = "gametest_empty")
    public static void cyvazoPlatesAreAnnealablePlates(GameTestHelper helper) {
        List<String> missing = new ArrayList<>();
        // Every item in cyvazo:materials/form/plate must also be in c:plates. Missing ids are
        // collected, so one failure lists them all.
        for (var entry : BuiltInRegistries.ITEM.getTagOrEmpty(cyvazoTag("materials/form/plate"))) {
            if (!new ItemStack(entry).is(ModTags.Items.PLATES)) {
                missing.add(BuiltInRegistries.ITEM.getKey(entry.value()).toString());
            }
        }

        check(missing.isEmpty(), "CyvaZo plates missing from c:plates: " + missing);
        helper.succeed();
    }

    private static TagKey<Item> commonTag(String path) {
        // Tag in the shared "c" namespace, e.g. "ingots/steel" gives c:ingots/steel.
        return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", path));
    }

    private static TagKey<Item> cyvazoTag(String path) {
        return TagKey.create(Registries.ITEM, CyvaZo.id(path));
    }

    /**
     * Items in the tag that are not from the cyvazo namespace. This is empty when the tag is
     * unbound, since getTagOrEmpty is used.
     */
    private static List<ItemStack> foreignItems(TagKey<Item> tag) {
        List<ItemStack> foreign = new ArrayList<>();
        for (var entry : BuiltInRegistries.ITEM.getTagOrEmpty(tag)) {
            if (!BuiltInRegistries.ITEM.getKey(entry.value()).getNamespace().equals("cyvazo")) {
                foreign.add(new ItemStack(entry));
            }
        }
        return foreign;
    }
}
