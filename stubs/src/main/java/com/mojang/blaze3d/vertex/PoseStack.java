package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionfc;

/** Stand-in for Blaze3D's PoseStack: a stack of pose matrices. */
public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(new Matrix4f()));
    }

    public void pushPose() {
        poses.push(new Pose(new Matrix4f(poses.peek().pose())));
    }

    public void popPose() {
        poses.pop();
    }

    public Pose last() {
        return poses.peek();
    }

    /**
     * Only one matrix turns, while the real pose also rotates its normal matrix.
     */
    public void mulPose(Quaternionfc rotation) {
        last().pose().rotate(rotation);
    }

    public record Pose(Matrix4f pose) {
    }
}
