/*
 * Checks the JEI search-term map from JeiSearchTerms.all against items taken from the registries.
 * Each test builds the map afresh and looks items up under a term through finds, which treats a
 * missing term as no match instead of failing. The tests cover stage terms, currency and
 * machine-name terms, gear terms, and which gear terms list jewels; the jewel test compares
 * against GearSlotCatalog using block entities made outside any level.
 */
package com.cyvazo.gametest;

import com.cyvazo.CyvaZo;
import com.cyvazo.compat.jei.JeiSearchTerms;
import com.cyvazo.content.energy.BatteryCellMaterial;
import com.cyvazo.content.gear.GearMachineSpec;
import com.cyvazo.content.gear.GearSlotCatalog;
import com.cyvazo.content.machine.CrushHeadMaterial;
import com.cyvazo.content.machine.CrusherChassisMaterial;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.rpg.jewel.JewelColour;

import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.EntityBlock;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Game tests for the JEI search terms, checked against the registered items. */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class JeiSearchTermGameTests {
    /**
     * Private so the holder is never instantiated; every test is static.
     */
    private JeiSearchTermGameTests() {
    }

    @GameTest(template = "gametest_empty")
    public static void stageTermsMatchTheItemsStage(GameTestHelper helper) {
        Map<String, List<ItemStack>> terms = JeiSearchTerms.all();
        // The Stage 3 key is built once and reused for three different items.
        String three = JeiSearchTerms.stageTerm(3);

        MachineTestSupport.check(finds(terms, three, ModItems.materialItem("tin_ingot").get()),
                "A Tin Ingot should be Stage 3");
        // Tin Ore is read from the item registry by id rather than through ModItems.
        MachineTestSupport.check(finds(terms, three, BuiltInRegistries.ITEM.get(CyvaZo.id("tin_ore"))),
                "Tin Ore should be Stage 3");
        // The first jewel colour stands in for all jewels.
        MachineTestSupport.check(finds(terms, three, ModItems.jewel(JewelColour.values()[0]).get()),
                "A jewel should be Stage 3");

        MachineTestSupport.check(finds(terms, JeiSearchTerms.stageTerm(1),
                ModItems.crusherChassis(CrusherChassisMaterial.IRON).get()),
                "An Iron Crusher should be Stage 1");

        // Stages stop at 8.
        MachineTestSupport.check(!terms.containsKey(JeiSearchTerms.stageTerm(9)),
                "No item should be above Stage 8");

        // An item is listed under exactly one stage term.
        java.util.Set<Item> seen = new java.util.HashSet<>();
        // Stages 0 to 8 inclusive are walked, and Set.add returns false on a second sighting, so
        // an item under both stage 2 and stage 5 fails at stage 5; a repeat inside one stage list
        // fails too.
        for (int stage = 0; stage <= 8; stage++) {
            for (ItemStack stack : terms.getOrDefault(JeiSearchTerms.stageTerm(stage), List.of())) {
                MachineTestSupport.check(seen.add(stack.getItem()),
                        stack.getItem() + " should have only one stage");
            }
        }
        helper.succeed();
    }

    @GameTest(template = "gametest_empty")
    public static void currencyTermsCoverWhatYouSpend(GameTestHelper helper) {
        Map<String, List<ItemStack>> terms = JeiSearchTerms.all();

        // currency is a literal key, not one built by a JeiSearchTerms method.
        MachineTestSupport.check(finds(terms, "currency", ModItems.CHAOS_CRYSTAL.get()),
                "currency should find the Chaos Crystal");
        // The first registered modifier lens is taken as a sample for all of them.
        MachineTestSupport.check(finds(terms, "currency", ModItems.modifierLenses().getFirst().get()),
                "currency should find modifier lenses");
        MachineTestSupport.check(finds(terms, "currency", ModItems.AFFIX_RESONANCE_MATRIX.get()),
                "currency should find forge upgrades");
        MachineTestSupport.check(finds(terms, "currency", ModItems.GLYPH.get()),
                "currency should find Glyphs");

        // Phase Coils are not currency.
        MachineTestSupport.check(!finds(terms, "currency", ModItems.PHASE_COIL.get()),
                "currency should not find Phase Coils");

        // Machine-specific items are found by their machine's name.
        MachineTestSupport.check(finds(terms, "affix forge", ModItems.STABILIZATION_CRYSTAL.get()),
                "affix forge should find its crystals");
        // Together with the currency check above, this places Phase Coils under their machine and
        // only there.
        MachineTestSupport.check(finds(terms, "phase array", ModItems.PHASE_COIL.get()),
                "phase array should find Phase Coils");
        helper.succeed();
    }

    @GameTest(template = "gametest_empty")
    public static void gearTermsMergeEveryMachineTier(GameTestHelper helper) {
        Map<String, List<ItemStack>> terms = JeiSearchTerms.all();

        // Every Crusher tier shares one gear term.
        String crusher = JeiSearchTerms.gearTerm("crusher");
        // The first Crush Head and Battery Cell materials are samples for their kinds.
        MachineTestSupport.check(finds(terms, crusher,
                ModItems.crushHead(CrushHeadMaterial.values()[0]).get()),
                "gear crusher should find Crush Heads");
        MachineTestSupport.check(finds(terms, crusher,
                ModItems.batteryCell(BatteryCellMaterial.values()[0]).get()),
                "gear crusher should find Battery Cells");

        // Only that these keys exist is checked, not what they list.
        MachineTestSupport.check(terms.containsKey(JeiSearchTerms.gearTerm("furnace")),
                "Every Furnace tier should use gear furnace");
        MachineTestSupport.check(terms.containsKey(JeiSearchTerms.gearTerm("fuel cell")),
                "The Fuel Cell should use the name players see");

        // Gear terms name the machine, not its material tier.
        String tiers = ".*\\b(wooden|iron|copper|bronze|gold|steel|lead|aluminum|titanium|"
                + "tungstensteel|exotic|crude)\\b.*";
        // The tier pattern matches whole words anywhere, so gear iron crusher would fail while
        // gear crusher passes; terms without the gear prefix are skipped by the first half of the
        // condition.
        for (String term : terms.keySet()) {
            MachineTestSupport.check(!term.startsWith("gear ") || !term.matches(tiers),
                    "Gear term should not name a material tier: " + term);
        }

        // JEI matching is a substring check, so a term that contains another lists both.
        List<String> gearTerms = terms.keySet().stream().filter(term -> term.startsWith("gear ")).toList();
        // Each term is also paired with itself, which the equals check excuses; gear cell and gear
        // fuel cell together would fail, since the second contains the first.
        for (String term : gearTerms) {
            for (String other : gearTerms) {
                MachineTestSupport.check(term.equals(other) || !other.contains(term),
                        "JEI would also match " + other + " when searching " + term);
            }
        }
        helper.succeed();
    }

    @GameTest(template = "gametest_empty")
    public static void jewelsListUnderEveryMachineThatHoldsThem(GameTestHelper helper) {
        Map<String, List<ItemStack>> terms = JeiSearchTerms.all();
        Item jewel = ModItems.jewel(JewelColour.values()[0]).get();

        // Jewels are listed under a machine's gear term exactly when the machine holds jewels.
        for (GearMachineSpec spec : GearSlotCatalog.all()) {
            // The term is built from the spec itself, using the same overload the map is keyed by.
            String term = JeiSearchTerms.gearTerm(spec);
            // Comparing two booleans checks both ways: jewels must be listed for a jewel-holding
            // machine and must be absent otherwise.
            MachineTestSupport.check(finds(terms, term, jewel) == holdsJewels(spec),
                    term + " should list jewels only if that machine holds them");
        }
        // Fixed cases pin the expected answer so the loop cannot pass only because holdsJewels and
        // the map agree with each other.
        MachineTestSupport.check(finds(terms, JeiSearchTerms.gearTerm("crusher"), jewel),
                "gear crusher should list jewels");
        MachineTestSupport.check(!finds(terms, JeiSearchTerms.gearTerm("affix forge"), jewel),
                "gear affix forge should not list jewels");
        helper.succeed();
    }

    /** Whether the machine's block entity is a jewel host, read off a freshly made instance. */
    private static boolean holdsJewels(GearMachineSpec spec) {
        // Any failed step gives false: the display item must be a BlockItem whose block makes
        // block entities, and the entity is built at BlockPos.ZERO with the default state, never
        // placed in a level.
        return spec.displayStack().getItem() instanceof BlockItem item
                && item.getBlock() instanceof EntityBlock block
                && block.newBlockEntity(net.minecraft.core.BlockPos.ZERO,
                        item.getBlock().defaultBlockState()) instanceof com.cyvazo.rpg.jewel.JewelHost;
    }

    /**
     * A missing term falls back to an empty list, and stack.is compares only the item type,
     * ignoring count and components.
     */
    private static boolean finds(Map<String, List<ItemStack>> terms, String term, Item item) {
        return terms.getOrDefault(term, List.of()).stream().anyMatch(stack -> stack.is(item));
    }
}
