// Stand-in for NeoForge's net.neoforged.neoforge.fluids.FluidType (the loader is not available here).
package net.neoforged.neoforge.fluids;

import net.minecraft.network.chat.Component;

/** A fluid's shared properties; only its name and light are needed here. */
public class FluidType {
    private final String descriptionId;
    private final int lightLevel;

    public FluidType(String descriptionId) {
        this(descriptionId, 0);
    }

    public FluidType(String descriptionId, int lightLevel) {
        this.descriptionId = descriptionId;
        this.lightLevel = lightLevel;
    }

    /** The light the fluid gives, 0 to 15. */
    public int getLightLevel() {
        return lightLevel;
    }

    public Component getDescription() {
        return Component.translatable(descriptionId);
    }
}
