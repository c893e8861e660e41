/*
 * Checks that each of four config switches gates the recipe that names it in the test data. A
 * Probe recipe, whose codecs always give an empty Probe, is registered as test:probe so the test
 * recipes can be read. Then, for each switch, the test turns it off, reloads data and turns it
 * back on. It expects cyvazo:test/<name> to be missing for that switch only and present for the
 * other three.
 */
package com.cyvazo.content.recipe;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cyvazo.CyvaZoConfig;
import com.mojang.serialization.MapCodec;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.StandInDataLoader;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.common.ModConfigSpec;
import org.junit.jupiter.api.Test;

/** A recipe guarded by a group's load condition loads only while that group's switch is on. */
class RecipeConditionsTest {
    /** An empty recipe of the test data's {@code test:probe} type: it only loads or not. */
    record Probe() implements Recipe<RecipeInput> {
        /**
         * Unit codecs read and write no fields, so any test:probe entry decodes to the same empty
         * Probe.
         */
        static final RecipeSerializer<Probe> SERIALIZER = new RecipeSerializer<>() {
            public MapCodec<Probe> codec() {
                return MapCodec.unit(new Probe());
            }

            public StreamCodec<RegistryFriendlyByteBuf, Probe> streamCodec() {
                return StreamCodec.unit(new Probe());
            }
        };

        /**
         * A Probe never matches and yields nothing; the test only checks whether it loaded.
         */
        public boolean matches(RecipeInput input, Level level) {
            return false;
        }

        public ItemStack assemble(RecipeInput input, HolderLookup.Provider registries) {
            return ItemStack.EMPTY;
        }

        public ItemStack getResultItem(HolderLookup.Provider registries) {
            return ItemStack.EMPTY;
        }

        public boolean canCraftInDimensions(int width, int height) {
            return false;
        }

        public RecipeSerializer<?> getSerializer() {
            return SERIALIZER;
        }

        public RecipeType<?> getType() {
            return null;
        }
    }

    @Test
    void eachSwitchGatesItsRecipes() throws Exception {
        ResourceLocation probe = ResourceLocation.fromNamespaceAndPath("test", "probe");
        // Registers the serializer only when absent, so a second run in the same process does not
        // register it twice.
        if (!BuiltInRegistries.RECIPE_SERIALIZER.containsKey(probe)) {
            Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, probe, Probe.SERIALIZER);
        }
        MinecraftServer server = StandInLauncher.boot(false).server();
        Map<String, ModConfigSpec.BooleanValue> switches = Map.of(
                "vanilla_tool_recipes_enabled", CyvaZoConfig.VANILLA_TOOL_RECIPES_ENABLED,
                "volatile_catalyst_recipes_enabled", CyvaZoConfig.VOLATILE_CATALYST_RECIPES_ENABLED,
                "work_order_recipes_enabled", CyvaZoConfig.WORK_ORDER_RECIPES_ENABLED,
                "dormant_sites_enabled", CyvaZoConfig.DORMANT_SITES_ENABLED);
        for (Map.Entry<String, ModConfigSpec.BooleanValue> off : switches.entrySet()) {
            off.getValue().set(false);
            // Switches are read during loading, so turning this one back on afterwards does not
            // bring its recipe back until the next load.
            StandInDataLoader.load(server);
            off.getValue().set(true);
            for (String name : switches.keySet()) {
                // Expects every recipe present except the one for the switch turned off; for
                // example, with work orders off, test/work_order_recipes_enabled is absent and the
                // other three are present.
                assertEquals(!name.equals(off.getKey()), server.getRecipeManager()
                        .byKey(ResourceLocation.fromNamespaceAndPath("cyvazo", "test/" + name)).isPresent(), name + " with " + off.getKey() + " off");
            }
        }
    }
}
