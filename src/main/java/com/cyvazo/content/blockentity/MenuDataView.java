package com.cyvazo.content.blockentity;

import java.util.function.IntUnaryOperator;

import net.minecraft.world.inventory.ContainerData;

/**
 * A machine's menu data, read live from the machine each time the menu syncs. The menu never
 * writes back: the client keeps its own copy.
 */
final class MenuDataView implements ContainerData {
    private final int count;
    private final IntUnaryOperator values;

    /**
     * @param count  how many values the menu syncs
     * @param values the value at each index
     */
    MenuDataView(int count, IntUnaryOperator values) {
        this.count = count;
        this.values = values;
    }

    @Override
    public int get(int index) {
        return values.applyAsInt(index);
    }

    @Override
    public void set(int index, int value) {
    }

    @Override
    public int getCount() {
        return count;
    }
}
