package com.cyvazo.content.item;

import com.cyvazo.content.energy.CavitationRotorMaterial;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.rpg.MachinePartType;
import com.cyvazo.rpg.MachineType;
import com.cyvazo.rpg.ModifierSet;

import net.minecraft.world.item.ItemStack;

/**
 * A Cavitation Generator rotor. It wears as it runs; the whole wear points live on the stack so a
 * worn rotor stays worn when it is taken out, and the machine keeps the fraction of the next point.
 */
public class CavitationPartItem extends MachinePartItem {
    private final CavitationRotorMaterial material;

    public CavitationPartItem(CavitationRotorMaterial material, Properties properties) {
        super(MachinePartType.CAVITATION_ROTOR, MachineType.CAVITATION_GENERATOR, ModifierSet.empty(),
                material.stage(), properties.stacksTo(1));
        this.material = material;
    }

    public CavitationRotorMaterial material() {
        return material;
    }

    /** Whole wear points on a rotor; 0 for a fresh rotor or any other stack. */
    public static int rotorWear(ItemStack stack) {
        Integer wear = stack.get(ModDataComponents.CAVITATION_ROTOR_WEAR.get());
        return wear == null ? 0 : wear;
    }

    /** Sets a rotor's wear; a fresh rotor carries no wear component at all. */
    public static void setRotorWear(ItemStack stack, int wear) {
        if (wear <= 0) {
            stack.remove(ModDataComponents.CAVITATION_ROTOR_WEAR.get());
        } else {
            stack.set(ModDataComponents.CAVITATION_ROTOR_WEAR.get(), wear);
        }
    }
}
