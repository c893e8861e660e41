/*
 * Registers two cart entity types on the vanilla entity-type registry through a deferred register.
 * Both use the MISC category and the same 0.98 by 0.7 hitbox, which is the vanilla minecart size.
 * The types exist only after register has been given the mod event bus.
 */
package com.cyvazo.content.registry;

import com.cyvazo.CyvaZo;
import com.cyvazo.content.entity.DerelictCartEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's entity types. */
public final class ModEntityTypes {
    /**
     * Entries are named under the mod's namespace, so "derelict_cart" is stored as
     * "cyvazo:derelict_cart".
     */
    private static final DeferredRegister<EntityType<?>> TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, CyvaZo.MODID);

    /** The Derelict Cart at Abandoned Cart Sidings: a minecart-sized dormant machine. */
    public static final DeferredHolder<EntityType<?>, EntityType<DerelictCartEntity>> DERELICT_CART =
            TYPES.register("derelict_cart", () -> EntityType.Builder
                    .<DerelictCartEntity>of(DerelictCartEntity::new, MobCategory.MISC)
                    .sized(0.98F, 0.7F)
                    .build("derelict_cart"));

    /** The Forestry Cart, placed by its item: a minecart-sized harvester that runs Forestry job chips. */
    public static final DeferredHolder<EntityType<?>, EntityType<com.cyvazo.content.entity.ForestryCartEntity>> FORESTRY_CART =
            TYPES.register("forestry_cart", () -> EntityType.Builder
                    .<com.cyvazo.content.entity.ForestryCartEntity>of(com.cyvazo.content.entity.ForestryCartEntity::new, MobCategory.MISC)
                    .sized(0.98F, 0.7F)
                    .build("forestry_cart"));

    /**
     * Holds only static registrations, so it is never instantiated.
     */
    private ModEntityTypes() {
    }

    public static void register(IEventBus modEventBus) {
        // Until this runs, the cart holders stay unbound.
        TYPES.register(modEventBus);
    }
}
