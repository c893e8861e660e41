// Stand-in for Mojang's com.mojang.blaze3d.vertex.PoseStack (rendering is not available here).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix4f;

/** A stack of transforms; nothing is drawn here, but the matrices are real. */
public final class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(new Matrix4f()));
    }

    public Pose last() {
        return poses.peek();
    }

    public void pushPose() {
        poses.push(new Pose(new Matrix4f(last().pose())));
    }

    public void popPose() {
        poses.pop();
    }

    public void translate(float x, float y, float z) {
        last().pose().translate(x, y, z);
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void mulPose(org.joml.Quaternionf rotation) {
        last().pose().rotate(rotation);
    }

    public void scale(float x, float y, float z) {
        last().pose().scale(x, y, z);
    }

    /** One entry of the stack. */
    public record Pose(Matrix4f pose) {
    }
}
