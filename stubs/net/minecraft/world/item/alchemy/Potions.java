// Stand-in for Minecraft's net.minecraft.world.item.alchemy.Potions (the game is not available here).
package net.minecraft.world.item.alchemy;

import java.util.Optional;
import net.minecraft.core.Holder;

/** The vanilla potions that the mod names. */
public final class Potions {
    public static final Holder<Potion> WATER = Holder.direct(new Potion("water"));

    private Potions() {
    }

    /** The potion with that name, for decoding saved contents. */
    static Optional<Holder<Potion>> byName(String name) {
        return WATER.value().name().equals(name) ? Optional.of(WATER) : Optional.empty();
    }
}
