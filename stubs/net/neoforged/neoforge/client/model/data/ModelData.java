// Stand-in for NeoForge's net.neoforged.neoforge.client.model.data.ModelData (the loader is not available here).
package net.neoforged.neoforge.client.model.data;

/** Extra per-block data a model may draw from; the stand-in's models read none. */
public final class ModelData {
    public static final ModelData EMPTY = new ModelData();

    private ModelData() {
    }
}
