// Stand-in for NeoForge's net.neoforged.neoforge.client.model.IQuadTransformer (the loader is not available here).
package net.neoforged.neoforge.client.model;

/**
 * Offsets into a baked quad's packed vertex data. Each vertex of the block format is 8 ints:
 * position x, y, z (floats), colour, texture u, v (floats), packed light and packed normal.
 */
public interface IQuadTransformer {
    int STRIDE = 8;
    int POSITION = 0;
    int NORMAL = 7;
}
