// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents (the game is not available here).
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/** The vanilla sounds the mod plays. */
public final class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_CHIME = sound("block.amethyst_block.chime");
    public static final SoundEvent AMETHYST_BLOCK_RESONATE = sound("block.amethyst_block.resonate");
    public static final SoundEvent BEACON_DEACTIVATE = sound("block.beacon.deactivate");
    public static final SoundEvent BEACON_POWER_SELECT = sound("block.beacon.power_select");
    public static final SoundEvent DISPENSER_FAIL = sound("block.dispenser.fail");
    public static final SoundEvent GLASS_BREAK = sound("block.glass.break");
    public static final SoundEvent ITEM_BREAK = sound("entity.item.break");
    public static final SoundEvent RESPAWN_ANCHOR_CHARGE = sound("block.respawn_anchor.charge");
    public static final SoundEvent RESPAWN_ANCHOR_SET_SPAWN = sound("block.respawn_anchor.set_spawn");
    /** Held as a holder, as the game registers it. */
    public static final Holder<SoundEvent> SOUL_ESCAPE = Holder.direct(sound("particle.soul_escape"));

    private SoundEvents() {
    }

    /**
     * Builds a bare event and registers nothing, unlike the game, which puts each of these sounds
     * into its sound event registry.
     */
    private static SoundEvent sound(String name) {
        return new SoundEvent(ResourceLocation.withDefaultNamespace(name));
    }
}
