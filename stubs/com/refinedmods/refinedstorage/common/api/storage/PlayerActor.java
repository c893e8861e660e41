// Stand-in for Refined Storage's com.refinedmods.refinedstorage.common.api.storage.PlayerActor (that mod is not available here).
package com.refinedmods.refinedstorage.common.api.storage;

/** A player (or a named source) as the actor of a storage operation. */
public record PlayerActor(String name) implements com.refinedmods.refinedstorage.api.storage.Actor {
    public PlayerActor(net.minecraft.world.entity.player.Player player) {
        this(String.valueOf(player));
    }
}
