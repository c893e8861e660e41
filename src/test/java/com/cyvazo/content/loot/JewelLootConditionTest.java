/*
 * Checks that the drive-jewel entry of the cyvazo:test/jewels loot table rolls only while
 * CyvaZoConfig.JEWEL_LOOT_ENABLED and the Drive colour switch are both on. A test:jewel item is
 * registered before booting and loading data, and rolled adds up the stack counts from
 * ChallengeLoot.roll. Between rolls the config values are flipped and then restored.
 */
package com.cyvazo.content.loot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cyvazo.CyvaZoConfig;
import com.cyvazo.rpg.jewel.JewelColour;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.neoforged.fml.loading.StandInDataLoader;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

/**
 * The test table's drive-jewel entry rolls only while the global jewel-loot switch and the Drive
 * switch are both on; its count comes from the order tier.
 */
class JewelLootConditionTest {
    @Test
    void jewelEntryFollowsGlobalAndColourSwitches() throws Exception {
        ResourceLocation jewel = ResourceLocation.fromNamespaceAndPath("test", "jewel");
        // Registers the jewel item only when it is absent, so a second run in the same process
        // does not register it twice.
        if (!BuiltInRegistries.ITEM.containsKey(jewel)) {
            Registry.register(BuiltInRegistries.ITEM, jewel, new Item(new Item.Properties()));
        }
        MinecraftServer server = StandInLauncher.boot(false).server();
        StandInDataLoader.load(server);
        assertEquals(3, rolled(server), "both switches on: tier 3 rolls three");
        // Data is not reloaded after the switches change, so these checks pass only if the
        // switches are read when the table rolls.
        CyvaZoConfig.JEWEL_LOOT_COLOURS.get(JewelColour.DRIVE).set(false);
        assertEquals(0, rolled(server), "Drive off");
        CyvaZoConfig.JEWEL_LOOT_COLOURS.get(JewelColour.DRIVE).set(true);
        CyvaZoConfig.JEWEL_LOOT_ENABLED.set(false);
        assertEquals(0, rolled(server), "global off");
        // Config values are static and outlive this test, so the global switch is turned back on
        // at the end.
        CyvaZoConfig.JEWEL_LOOT_ENABLED.set(true);
    }

    private static int rolled(MinecraftServer server) {
        ResourceKey<net.minecraft.world.level.storage.loot.LootTable> table =
                ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.fromNamespaceAndPath("cyvazo", "test/jewels"));
        // The first ChallengeContext value is the order tier; at tier 3 the entry gives three
        // items, which is the sum checked above.
        return ChallengeLoot.roll(server.overworld(), BlockPos.ZERO, table, new ChallengeContext(3, "crusher", 0))
                .stream().mapToInt(stack -> stack.getCount()).sum();
    }
}
