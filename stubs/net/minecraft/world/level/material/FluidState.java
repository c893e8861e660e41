// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState (the game is not available here).
package net.minecraft.world.level.material;

/** The fluid in a block. */
public record FluidState(Fluid fluid) {
    public boolean isEmpty() {
        return fluid == Fluids.EMPTY;
    }
}
