// Stand-in for NeoForge's net.neoforged.neoforge.fluids.FluidType (the loader is not available here).
package net.neoforged.neoforge.fluids;

import net.minecraft.network.chat.Component;

/** A fluid's shared properties; only its name is needed here. */
public class FluidType {
    private final String descriptionId;

    public FluidType(String descriptionId) {
        this.descriptionId = descriptionId;
    }

    public Component getDescription() {
        return Component.translatable(descriptionId);
    }
}
