// Stand-in for Mojang's com.mojang.blaze3d.vertex.VertexConsumer (rendering is not available here).
package com.mojang.blaze3d.vertex;

/** Takes vertices to draw; the stand-in's consumers draw nothing. */
public interface VertexConsumer {
    VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z);

    VertexConsumer setColor(int red, int green, int blue, int alpha);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setOverlay(int overlay);

    VertexConsumer setLight(int light);

    VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z);

    /** Takes a baked quad's four vertices with their brightness and light; nothing is drawn here. */
    default void putBulkData(PoseStack.Pose pose, net.minecraft.client.renderer.block.model.BakedQuad quad, float[] brightness,
            float red, float green, float blue, float alpha, int[] lights, int overlay, boolean readExistingColor) {
    }
}
