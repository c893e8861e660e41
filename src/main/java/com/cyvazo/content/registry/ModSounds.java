package com.cyvazo.content.registry;

import com.cyvazo.CyvaZo;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's own sounds; each id names its entry in the resource pack's sounds list. */
public final class ModSounds {
    private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, CyvaZo.MODID);

    /** The Identifier reveals a part; its pitch rises with the rolled rarity. */
    public static final DeferredHolder<SoundEvent, SoundEvent> IDENTIFIER_IDENTIFY = sound("identifier_identify");
    /** The Affix Sorter routes an item; a pass plays higher than a reject. */
    public static final DeferredHolder<SoundEvent, SoundEvent> AFFIX_SORTER_SORT = sound("affix_sorter_sort");

    private ModSounds() {
    }

    private static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(CyvaZo.id(name)));
    }

    public static void register(IEventBus modEventBus) {
        SOUNDS.register(modEventBus);
    }
}
