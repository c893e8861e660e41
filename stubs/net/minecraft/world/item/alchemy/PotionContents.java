// Stand-in for Minecraft's net.minecraft.world.item.alchemy.PotionContents (the game is not available here).
package net.minecraft.world.item.alchemy;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The potion a bottle holds, saved by the potion's name. */
public record PotionContents(Optional<Holder<Potion>> potion) {
    public static final Codec<PotionContents> CODEC = Codec.STRING.comapFlatMap(
            name -> Potions.byName(name).map(holder -> DataResult.success(new PotionContents(Optional.of(holder))))
                    .orElseGet(() -> DataResult.error(() -> "Unknown potion: " + name)),
            contents -> contents.potion().map(holder -> holder.value().name()).orElse(""));

    public PotionContents(Holder<Potion> potion) {
        this(Optional.of(potion));
    }

    /** Whether the bottle holds exactly that potion. */
    public boolean is(Holder<Potion> other) {
        return potion.isPresent() && potion.get().value() == other.value();
    }

    /** A stack of {@code item} holding the potion. */
    public static ItemStack createItemStack(Item item, Holder<Potion> potion) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.POTION_CONTENTS, new PotionContents(potion));
        return stack;
    }
}
