package com.cyvazo.content.blockentity;

import com.cyvazo.content.energy.HeatCoreMaterial;
import com.cyvazo.content.machine.AlloyCrucibleMaterial;
import com.cyvazo.content.machine.CrushHeadMaterial;
import com.cyvazo.content.machine.FluidPumpMaterial;
import com.cyvazo.content.machine.ServoMaterial;
import com.cyvazo.content.registry.ModItems;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The names the machine renderers key their part models by: the material of a part, "unique" for
 * a unique part, "" for an empty slot.
 */
public final class PartModelNames {
    public static final Family HEAT_CORE =
            family(HeatCoreMaterial.values(), ModItems::heatCore, HeatCoreMaterial::getSerializedName);
    public static final Family ALLOY_CRUCIBLE = family(AlloyCrucibleMaterial.values(), ModItems::alloyCrucible,
            AlloyCrucibleMaterial::getSerializedName);
    public static final Family CRUSH_HEAD =
            family(CrushHeadMaterial.values(), ModItems::crushHead, CrushHeadMaterial::getSerializedName);
    public static final Family FLUID_PUMP =
            family(FluidPumpMaterial.values(), ModItems::fluidPump, FluidPumpMaterial::getSerializedName);
    public static final Family SERVO = family(ServoMaterial.values(), ModItems::servo, ServoMaterial::getSerializedName);

    private PartModelNames() {
    }

    /** The model name of a part from one of the given kinds: its material's name, else "unique". */
    public static String of(ItemStack stack, Family... families) {
        if (stack.isEmpty()) {
            return "";
        }
        for (Family family : families) {
            String name = family.materialName(stack);
            if (name != null) {
                return name;
            }
        }
        return "unique";
    }

    /** One kind of part, made in several materials. */
    @FunctionalInterface
    public interface Family {
        /** The name of the material the stack is this kind of part in; null if it is none of them. */
        String materialName(ItemStack stack);
    }

    private static <M> Family family(M[] materials, Function<M, ? extends Supplier<? extends Item>> items,
            Function<M, String> names) {
        return stack -> {
            for (M material : materials) {
                if (stack.is(items.apply(material).get())) {
                    return names.apply(material);
                }
            }
            return null;
        };
    }
}
