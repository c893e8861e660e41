// Stand-in for Minecraft's net.minecraft.world.level.block.state.StateDefinition (the game is not available here).
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

/** Every state of a block: one per combination of its properties' values. */
public final class StateDefinition<O, S> {
    private final Map<String, Property<?>> properties;
    private final List<BlockState> states;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> byValues = new HashMap<>();

    private StateDefinition(Block owner, Map<String, Property<?>> properties) {
        this.properties = properties;
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> property : properties.values()) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> combo : combos) {
                for (Comparable<?> value : property.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> more = new LinkedHashMap<>(combo);
                    more.put(property, value);
                    next.add(more);
                }
            }
            combos = next;
        }
        List<BlockState> all = new ArrayList<>();
        for (Map<Property<?>, Comparable<?>> combo : combos) {
            BlockState state = new BlockState(owner, Map.copyOf(combo), this);
            byValues.put(combo, state);
            all.add(state);
        }
        this.states = List.copyOf(all);
    }

    public List<BlockState> getPossibleStates() {
        return states;
    }

    public BlockState any() {
        return states.getFirst();
    }

    public Collection<Property<?>> getProperties() {
        return properties.values();
    }

    public Property<?> getProperty(String name) {
        return properties.get(name);
    }

    /** The state with the given values. */
    BlockState with(Map<Property<?>, Comparable<?>> values) {
        return byValues.get(new LinkedHashMap<>(values));
    }

    /** Collects a block's properties. */
    public static final class Builder<O, S> {
        private final Block owner;
        /**
         * Properties keep the order they were added in, while Minecraft's StateDefinition sorts
         * them by name, so getProperties and the order of getPossibleStates can differ from the
         * game's.
         */
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(Block owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... added) {
            for (Property<?> property : added) {
                // A second property with the same name silently replaces the first here, where
                // Minecraft's builder throws for a duplicate name.
                properties.put(property.getName(), property);
            }
            return this;
        }

        public StateDefinition<O, S> create() {
            return new StateDefinition<>(owner, properties);
        }
    }
}
