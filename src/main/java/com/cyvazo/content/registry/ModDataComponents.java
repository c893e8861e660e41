package com.cyvazo.content.registry;

import com.cyvazo.CyvaZo;
import com.cyvazo.content.calibration.CalibrationState;
import com.cyvazo.content.item.TankContents;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.jewel.MachineJewels;
import com.cyvazo.rpg.progression.SoulTransfer;
import com.cyvazo.rpg.workorder.MachineWorkOrders;
import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.Unit;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's item data components. Every one is saved with the stack and synced, so a stack keeps
 * its data through drops, saves and the network alike.
 */
public final class ModDataComponents {
    private static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, CyvaZo.MODID);

    /** The rolled traits of a machine, part, cell or jewel; absent while a crafted item is unidentified. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<MachineTraits>> MACHINE_TRAITS =
            register("machine_traits", MachineTraits.CODEC, MachineTraits.STREAM_CODEC);
    /**
     * Marks a crafted or looted item whose traits are not revealed yet; identifying it removes the
     * mark (rolling traits first if it has none).
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Unit>> UNIDENTIFIED =
            register("unidentified", Unit.CODEC, Unit.STREAM_CODEC);
    /** Marks a hydrogen-quenched (annealed) plate, circuit or gear. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Unit>> ANNEALED =
            register("annealed", Unit.CODEC, Unit.STREAM_CODEC);
    /** The FE a battery cell holds; the energy lives on the stack itself. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> ENERGY =
            register("energy", Codec.INT, ByteBufCodecs.VAR_INT);
    /** Marks a Mirrored copy, which no refinement may touch again. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Unit>> MIRRORED =
            register("mirrored", Unit.CODEC, Unit.STREAM_CODEC);
    /** Marks an item whose rolled value was recycled away (reactor and recycler residue). */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Unit>> RECYCLING_STRIPPED =
            register("recycling_stripped", Unit.CODEC, Unit.STREAM_CODEC);
    /** The work orders a machine carries, kept on its dropped block item. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<MachineWorkOrders>> WORK_ORDERS =
            register("work_orders", MachineWorkOrders.CODEC, MachineWorkOrders.STREAM_CODEC);
    /** The jewels socketed into a machine, kept on its dropped block item. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<MachineJewels>> JEWELS =
            register("jewels", MachineJewels.CODEC, MachineJewels.STREAM_CODEC);
    /** Phase-array strain, always positive while present. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> STRAIN =
            register("strain", Codec.INT, ByteBufCodecs.VAR_INT);

    /** A Glyph's tier, kept within the Phase Array's glyph range. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> GLYPH_TIER =
            register("glyph_tier", Codec.INT, ByteBufCodecs.VAR_INT);
    /** The loose and compressed fluid a tank item carries from its block. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<TankContents>> TANK_CONTENTS =
            register("tank_contents", TankContents.CODEC, TankContents.STREAM_CODEC);
    /** The work order a job chip carries; a blank chip has none. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<com.cyvazo.rpg.workorder.WorkOrder>>
            WORK_ORDER = register("work_order", com.cyvazo.rpg.workorder.WorkOrder.CODEC,
                    com.cyvazo.rpg.workorder.WorkOrder.STREAM_CODEC);
    /** A loaded chip's progress, carried on the chip when it leaves a drive bay. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<com.cyvazo.rpg.workorder.WorkOrderProgress>>
            WORK_ORDER_PROGRESS = register("work_order_progress", com.cyvazo.rpg.workorder.WorkOrderProgress.CODEC,
                    com.cyvazo.rpg.workorder.WorkOrderProgress.STREAM_CODEC);
    /** The finished job a Completed Job Chip pays out. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<com.cyvazo.rpg.workorder.FulfilledWorkOrder>>
            FULFILLED_WORK_ORDER = register("fulfilled_work_order", com.cyvazo.rpg.workorder.FulfilledWorkOrder.CODEC,
                    com.cyvazo.rpg.workorder.FulfilledWorkOrder.STREAM_CODEC);

    /** The soul a Soul Transfer holds: family, progression and the release stage it needs. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<SoulTransfer.Charge>> SOUL_CHARGE =
            register("soul_charge", SoulTransfer.Charge.CODEC, SoulTransfer.Charge.STREAM_CODEC);
    /** The calibration an item was made from; its stability sets a Soul Transfer's success chance. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CalibrationState>> SOURCE_CALIBRATION =
            register("source_calibration", CalibrationState.CODEC, CalibrationState.STREAM_CODEC);
    /** The calibration a cut jewel or calibrated part carries; a jewel's stability pins its potential. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CalibrationState>> CALIBRATION_STATE =
            register("calibration_state", CalibrationState.CODEC, CalibrationState.STREAM_CODEC);

    /** An Affix Sorter's rule program, on a Rule Card or on a broken sorter's block item. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<com.cyvazo.content.affixsorter.SorterRules>>
            SORTER_RULES = register("sorter_rules", com.cyvazo.content.affixsorter.SorterRules.CODEC,
                    com.cyvazo.content.affixsorter.SorterRules.STREAM_CODEC);

    /** A Modular Tool's parts (head, rod, battery cell), kept whole with their traits. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<com.cyvazo.content.tool.FieldToolAssembly>>
            FIELD_TOOL_ASSEMBLY = register("field_tool_assembly", com.cyvazo.content.tool.FieldToolAssembly.CODEC,
                    com.cyvazo.content.tool.FieldToolAssembly.STREAM_CODEC);

    /** A cavitation rotor's hidden resonance band (55..90); absent on a smooth rotor. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> CAVITATION_ROTOR_RESONANCE =
            register("cavitation_rotor_resonance", Codec.INT, ByteBufCodecs.VAR_INT);
    /** A cavitation rotor's whole wear points; absent on a fresh rotor. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> CAVITATION_ROTOR_WEAR =
            register("cavitation_rotor_wear", Codec.INT, ByteBufCodecs.VAR_INT);

    /** The gear ids a Potential Reactor burnt lately, oldest first, kept on its dropped block item. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<java.util.List<String>>> REACTOR_BURN_HISTORY =
            register("reactor_burn_history", Codec.STRING.listOf(), ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()));

    /** What a Miner's Companion carries: its battery cell, head, filter and rock filter. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<com.cyvazo.content.minerscompanion.MinersCompanionState>>
            MINERS_COMPANION = register("miners_companion", com.cyvazo.content.minerscompanion.MinersCompanionState.CODEC,
                    com.cyvazo.content.minerscompanion.MinersCompanionState.STREAM_CODEC);

    /** An Advanced Item Filter's samples and stage switch; a filter without it matches nothing. */
    public static final DeferredHolder<DataComponentType<?>,
            DataComponentType<com.cyvazo.content.itemfilter.AdvancedItemFilterSettings>> ADVANCED_ITEM_FILTER =
            register("advanced_item_filter", com.cyvazo.content.itemfilter.AdvancedItemFilterSettings.CODEC,
                    com.cyvazo.content.itemfilter.AdvancedItemFilterSettings.STREAM_CODEC);

    private ModDataComponents() {
    }

    private static <T> DeferredHolder<DataComponentType<?>, DataComponentType<T>> register(String name, Codec<T> codec,
            StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
        return COMPONENTS.register(name,
                () -> DataComponentType.<T>builder().persistent(codec).networkSynchronized(streamCodec).build());
    }

    public static void register(IEventBus modEventBus) {
        COMPONENTS.register(modEventBus);
    }
}
