// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.Property (the game is not available here).
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

/** A named block-state property with a fixed list of values. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;

    protected Property(String name, Class<T> type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return type;
    }

    public abstract List<T> getPossibleValues();

    /** The saved name of a value. */
    public abstract String getName(T value);

    public Optional<T> getValue(String valueName) {
        return getPossibleValues().stream().filter(value -> getName(value).equals(valueName)).findFirst();
    }

    @Override
    public String toString() {
        return name;
    }
}
