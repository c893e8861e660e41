package com.cyvazo.content.item;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

/** The item of one of the mod's own ores; its definition names the material it is the ore of. */
public class OreBlockItem extends BlockItem {
    private final Definition definition;

    public OreBlockItem(Block block, Definition definition, Properties properties) {
        super(block, properties);
        this.definition = definition;
    }

    public Definition definition() {
        return definition;
    }

    /** An ore of the mod's own, by the catalogued material it yields ({@code "tin"} for Tin Ore). */
    public record Definition(String materialId) {
        /** The ore's block and item id, e.g. {@code tin_ore}. */
        public String blockId() {
            return materialId + "_ore";
        }
    }
}
