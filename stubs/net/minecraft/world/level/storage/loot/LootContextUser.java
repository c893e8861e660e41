// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootContextUser (the game is not available here).
package net.minecraft.world.level.storage.loot;

import java.util.Set;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

/** A loot part that may read context parameters; it names them so tables can be checked. */
public interface LootContextUser {
    default Set<LootContextParam<?>> getReferencedContextParams() {
        return Set.of();
    }
}
