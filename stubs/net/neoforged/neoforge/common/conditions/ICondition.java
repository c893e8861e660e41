// Stand-in for NeoForge's net.neoforged.neoforge.common.conditions.ICondition (the loader is not available here).
package net.neoforged.neoforge.common.conditions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import java.util.List;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * A load condition on a data file: written under {@link #CONDITIONS_KEY} as a list of
 * {@code {"type": ..., ...}} objects, decoded through the condition-codec registry. A file loads
 * only while every one of its conditions holds.
 */
public interface ICondition {
    /** The JSON key that holds a data file's conditions. */
    String CONDITIONS_KEY = "neoforge:conditions";
    Codec<ICondition> CODEC = NeoForgeRegistries.CONDITION_SERIALIZERS.byNameCodec().dispatch(ICondition::codec, codec -> codec);
    Codec<List<ICondition>> LIST_CODEC = CODEC.listOf();

    boolean test(IContext context);

    MapCodec<? extends ICondition> codec();

    /**
     * Whether a data file's conditions hold; a file without conditions always loads. Conditions
     * that fail to decode (an unknown type) count as not met, as the game skips such files.
     */
    static boolean conditionsMatched(JsonElement file, IContext context) {
        if (!(file instanceof JsonObject object) || !object.has(CONDITIONS_KEY)) {
            return true;
        }
        return LIST_CODEC.parse(JsonOps.INSTANCE, object.get(CONDITIONS_KEY)).result()
                .map(conditions -> conditions.stream().allMatch(condition -> condition.test(context)))
                .orElse(false);
    }

    /** What a condition may consult while data loads; the mod's conditions read only their config. */
    interface IContext {
        IContext EMPTY = new IContext() {
        };
    }
}
