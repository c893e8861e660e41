// Part of the stand-in host: the game tests that the stand-in game cannot honestly run.
package net.neoforged.fml.loading;

import java.util.Map;

/**
 * Game tests skipped by name ({@code Class.method}), each with its reason. Only what no stand-in
 * here can give (another mod's content, the real world generator) belongs here.
 */
final class SkippedGameTests {
    static final Map<String, String> SKIPPED = Map.of(
            "ModpackTagGameTests.foreignSteelSatisfiesSteelRecipes",
            "needs another mod's steel in c:ingots/steel, and no other mod is loaded here");

    private SkippedGameTests() {
    }
}
