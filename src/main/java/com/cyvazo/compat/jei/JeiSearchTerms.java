/*
 * Builds the map from each JEI search phrase to the item stacks listed under it. all() fills one
 * insertion-ordered map of term to item set in a fixed order: stage tiers first, then affix forge
 * and currency items, then phase array parts, then gear accepted by each machine. Each item set
 * then becomes a list of single-item stacks. Every addition passes through add, which drops items
 * whose registry id is outside the "cyvazo" namespace and ignores repeats. stageTerm and gearTerm
 * are public, so callers can build the same phrase text the map uses as keys.
 */
package com.cyvazo.compat.jei;

import com.cyvazo.content.gear.GearMachineSpec;
import com.cyvazo.content.gear.GearSlotCatalog;
import com.cyvazo.content.gear.GearSlotSpec;
import com.cyvazo.content.item.EnergyConnectorItem;
import com.cyvazo.content.item.FluidConnectorItem;
import com.cyvazo.content.item.ForestryCartItem;
import com.cyvazo.content.item.ItemConnectorItem;
import com.cyvazo.content.item.JewelItem;
import com.cyvazo.content.item.MachineBlockItem;
import com.cyvazo.content.item.OreBlockItem;
import com.cyvazo.content.item.PruningShearsItem;
import com.cyvazo.content.itemfilter.ItemFilterMatcher;
import com.cyvazo.content.material.MaterialCatalog;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.rpg.MachineType;
import com.cyvazo.rpg.unique.UniqueItems;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.OptionalInt;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Builds the JEI search terms, each mapped to the items listed under it. Only items in the
 * "cyvazo" namespace are ever listed.
 */
public final class JeiSearchTerms {
    /**
     * CURRENCY gathers items from two groups: everything added for the affix forge plus the glyph
     * from the phase array group.
     */
    public static final String CURRENCY = "currency";
    public static final String AFFIX_FORGE = "affix forge";
    public static final String PHASE_ARRAY = "phase array";

    /**
     * Gear-term overrides for machine block types; any type not listed falls back to its enum name
     * lowercased with underscores turned into spaces, so ELECTRIC_FURNACE would read "electric
     * furnace" but is shortened to "furnace".
     */
    private static final Map<MachineType, String> MACHINE_NAMES = Map.of(
            MachineType.ELECTRIC_FURNACE, "furnace",
            MachineType.AMMONIA_FUEL_CELL, "fuel cell"
    );
    /**
     * When the last segment of a spec id equals this name, the gear term uses "cart station"
     * instead of the spaced-out id.
     */
    private static final String FORESTRY_CART_STATION_SPEC = "forestry_cart_station";
    private static final String FORESTRY_CART_STATION_NAME = "cart station";

    private JeiSearchTerms() {
    }

    /**
     * The call order fixes key order in the returned LinkedHashMap. A term whose candidates all
     * come from other namespaces never gets a key, because sets are only created once an item
     * passes the namespace check.
     */
    public static Map<String, List<ItemStack>> all() {
        Map<String, Set<Item>> terms = new LinkedHashMap<>();
        addStages(terms);
        addAffixForge(terms);
        addPhaseArray(terms);
        addGear(terms);
        Map<String, List<ItemStack>> stacks = new LinkedHashMap<>();
        terms.forEach((term, items) -> stacks.put(term, items.stream().map(ItemStack::new).toList()));
        return stacks;
    }

    /**
     * For example, stage 3 gives "stage 3"; no range check is applied.
     */
    public static String stageTerm(int stage) {
        return "stage " + stage;
    }

    public static String gearTerm(String machineName) {
        return "gear " + machineName;
    }

    public static String gearTerm(GearMachineSpec spec) {
        return gearTerm(machineName(spec));
    }

    /**
     * Walks every registered item, including other mods' items; those are only filtered out later,
     * in add.
     */
    private static void addStages(Map<String, Set<Item>> terms) {
        for (Item item : BuiltInRegistries.ITEM) {
            OptionalInt stage = stage(new ItemStack(item));
            if (stage.isPresent()) {
                add(terms, stageTerm(stage.getAsInt()), item);
            }
        }
    }

    /**
     * Checks run in a fixed precedence, and the first match wins: a unique-item definition, then
     * the stage read by ItemFilterMatcher from the stack, then fixed or material-based stages by
     * item class. An item matching none of these gets no stage term.
     */
    private static OptionalInt stage(ItemStack stack) {
        if (UniqueItems.definition(stack) != null) {
            return OptionalInt.of(UniqueItems.slotStage(stack));
        }
        OptionalInt classified = ItemFilterMatcher.componentStage(stack);
        if (classified.isPresent()) {
            return classified;
        }

        Item item = stack.getItem();
        if (item instanceof JewelItem) {
            return OptionalInt.of(3);
        }
        if (item instanceof ForestryCartItem) {
            return OptionalInt.of(2);
        }
        if (item instanceof OreBlockItem ore) {
            // A negative material stage means the ore has no stage term; zero is kept, unlike for
            // connectors.
            int stage = MaterialCatalog.materialStage(ore.definition().materialId());
            return stage < 0 ? OptionalInt.empty() : OptionalInt.of(stage);
        }
        if (item instanceof PruningShearsItem shears) {
            return OptionalInt.of(shears.material().stage());
        }
        if (item instanceof EnergyConnectorItem connector) {
            return connectorStage(connector.tier().stage());
        }
        if (item instanceof FluidConnectorItem fluidConnector) {
            return connectorStage(fluidConnector.tier().stage());
        }
        if (item instanceof ItemConnectorItem itemConnector) {
            return connectorStage(itemConnector.tier().stage());
        }
        return OptionalInt.empty();
    }

    /**
     * Connector tiers at zero or below give no stage, so a tier reporting stage 0 is left out
     * while a tier reporting 2 lands under "stage 2".
     */
    private static OptionalInt connectorStage(int stage) {
        return stage > 0 ? OptionalInt.of(stage) : OptionalInt.empty();
    }

    /**
     * Each recipe's catalyst and all of its optional modifiers are added, followed by three fixed
     * forge items; addForgeItem files every one of them under both the affix forge and currency
     * terms.
     */
    private static void addAffixForge(Map<String, Set<Item>> terms) {
        for (AffixForgeJeiRecipe recipe : AffixForgeJeiRecipe.recipes()) {
            addForgeItem(terms, recipe.catalyst());
            recipe.optionalModifiers().forEach(modifier -> addForgeItem(terms, modifier));
        }
        addForgeItem(terms, new ItemStack(ModItems.AFFIX_LENS_ARRAY.get()));
        addForgeItem(terms, new ItemStack(ModItems.AFFIX_MODIFIER_SOCKET.get()));
        addForgeItem(terms, new ItemStack(ModItems.AFFIX_RESONANCE_MATRIX.get()));
    }

    private static void addForgeItem(Map<String, Set<Item>> terms, ItemStack stack) {
        add(terms, AFFIX_FORGE, stack.getItem());
        add(terms, CURRENCY, stack.getItem());
    }

    private static void addPhaseArray(Map<String, Set<Item>> terms) {
        // Of these four items, only the glyph is also listed under currency.
        add(terms, PHASE_ARRAY, ModItems.EXOTIC_AFFIX_FORGE.get());
        add(terms, PHASE_ARRAY, ModItems.PHASE_EMITTER.get());
        add(terms, PHASE_ARRAY, ModItems.PHASE_COIL.get());
        add(terms, PHASE_ARRAY, ModItems.GLYPH.get());
        add(terms, CURRENCY, ModItems.GLYPH.get());
    }

    /**
     * Each spec yields one term made from its machine name, holding the valid stacks of every
     * slot. Two specs that resolve to the same name share one item set.
     */
    private static void addGear(Map<String, Set<Item>> terms) {
        for (GearMachineSpec spec : GearSlotCatalog.all()) {
            String term = gearTerm(spec);
            for (GearSlotSpec slot : spec.slots()) {
                slot.validStacks().forEach(stack -> add(terms, term, stack.getItem()));
            }
            // When the display item is a machine block, every registered jewel is also added to
            // that machine's term.
            if (takesJewels(spec)) {
                ModItems.JEWELS.values().forEach(jewel -> add(terms, term, jewel.get()));
            }
        }
    }

    private static boolean takesJewels(GearMachineSpec spec) {
        return spec.displayStack().getItem() instanceof MachineBlockItem;
    }

    /**
     * Machine blocks are named from their MachineType; any other spec uses the last path segment
     * of its id. For example, a path "a/b_c" gives "b_c" and then "b c". With no slash,
     * lastIndexOf returns -1, so the whole path is used.
     */
    private static String machineName(GearMachineSpec spec) {
        if (spec.displayStack().getItem() instanceof MachineBlockItem machine) {
            MachineType type = machine.machineType();
            return MACHINE_NAMES.getOrDefault(type, words(type.name()));
        }
        String path = spec.id().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.equals(FORESTRY_CART_STATION_SPEC) ? FORESTRY_CART_STATION_NAME : words(name);
    }

    private static String words(String id) {
        // Locale.ROOT keeps the lowercasing the same whatever the default locale is.
        return id.toLowerCase(Locale.ROOT).replace('_', ' ');
    }

    // Only this mod's own items are listed under its search terms.
    private static void add(Map<String, Set<Item>> terms, String term, Item item) {
        // computeIfAbsent creates a term's set on its first accepted item; the LinkedHashSet then
        // ignores duplicates and keeps each item's first position.
        if ("cyvazo".equals(BuiltInRegistries.ITEM.getKey(item).getNamespace())) {
            terms.computeIfAbsent(term, unused -> new LinkedHashSet<>()).add(item);
        }
    }
}
