package com.cyvazo.content.item;

import com.cyvazo.content.menu.MinersCompanionMenu;
import com.cyvazo.content.minerscompanion.MinersCompanionRecoveryRecipes;
import com.cyvazo.content.minerscompanion.MinersCompanionState;
import com.cyvazo.content.recipe.MinersCompanionRecoveryRecipe;
import com.cyvazo.content.registry.ModDataComponents;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

/**
 * The Miner's Companion: carried in its owner's inventory, it takes the rock the owner mines,
 * chews it on its battery cell's charge and recovers metal by the recovery recipes its head and
 * filter stages reach. Using it opens its menu, where the cell, head, filter and rock filter go.
 */
public class MinersCompanionItem extends Item {
    /** FE one chewed rock costs the cell. */
    public static final int ENERGY_PER_ROCK = 50;

    public MinersCompanionItem(Item.Properties properties) {
        super(properties);
    }

    public static MinersCompanionState state(ItemStack companion) {
        return companion.getOrDefault(ModDataComponents.MINERS_COMPANION.get(), MinersCompanionState.EMPTY);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack companion = player.getItemInHand(hand);
        if (!level.isClientSide()) {
            player.openMenu(new MenuProvider() {
                @Override
                public Component getDisplayName() {
                    return companion.getHoverName();
                }

                @Override
                public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player owner) {
                    return new MinersCompanionMenu(containerId, inventory, hand);
                }
            }, buffer -> buffer.writeEnum(hand));
        }
        return InteractionResultHolder.success(companion);
    }

    /**
     * A block the owner broke drops its items: each companion in the owner's inventory swaps the
     * rock it takes for the metal it recovers, so the metal drops where the rock would have.
     */
    public static void onBlockDrops(BlockDropsEvent event) {
        if (!(event.getBreaker() instanceof Player owner)) {
            return;
        }
        for (ItemStack companion : owner.getInventory().items) {
            if (!(companion.getItem() instanceof MinersCompanionItem)) {
                continue;
            }
            for (ListIterator<ItemEntity> drops = event.getDrops().listIterator(); drops.hasNext(); ) {
                ItemEntity drop = drops.next();
                List<ItemStack> recovered = chew(event.getLevel(), companion, drop.getItem());
                if (drop.getItem().isEmpty()) {
                    drops.remove();
                }
                recovered.forEach(metal -> drops.add(new ItemEntity(event.getLevel(), drop.getX(), drop.getY(),
                        drop.getZ(), metal)));
            }
        }
    }

    /**
     * Chews as much of the rock as the cell's charge pays for, one recovery for each rock, picked
     * from the recipes the companion's stages reach. The rock shrinks by what was chewed; rock the
     * rock filter refuses or no recipe knows is left whole.
     */
    public static List<ItemStack> chew(Level level, ItemStack companion, ItemStack rock) {
        MinersCompanionState state = state(companion);
        List<RecipeHolder<MinersCompanionRecoveryRecipe>> recipes = state.takes(rock)
                ? MinersCompanionRecoveryRecipes.eligibleRecipes(level, rock, state.filterStage(), state.headStage())
                : List.of();
        ItemStack cell = state.batteryCell().copy();
        int capacity = BatteryCellItem.energyCapacity(cell);
        List<ItemStack> recovered = new ArrayList<>();
        while (!recipes.isEmpty() && !rock.isEmpty() && BatteryCellItem.energyStored(cell, capacity) >= ENERGY_PER_ROCK) {
            BatteryCellItem.setEnergy(cell, BatteryCellItem.energyStored(cell, capacity) - ENERGY_PER_ROCK, capacity);
            rock.shrink(1);
            recovered.add(recipes.get(level.getRandom().nextInt(recipes.size())).value().result().copy());
        }
        if (!recovered.isEmpty()) {
            companion.set(ModDataComponents.MINERS_COMPANION.get(), state.withBatteryCell(cell));
        }
        return recovered;
    }
}
