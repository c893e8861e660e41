// Stand-in for Minecraft's net.minecraft.gametest.framework.GameTestSequence (the game is not available here).
package net.minecraft.gametest.framework;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Steps of a test run in order across ticks. A wait step is retried every tick until it passes; an
 * executed step that fails its assertion fails the test.
 */
public final class GameTestSequence {
    private final GameTestHelper helper;
    private final Deque<Step> steps = new ArrayDeque<>();
    private long stepStart;

    GameTestSequence(GameTestHelper helper) {
        this.helper = helper;
        this.stepStart = helper.getTick();
    }

    /** One step; answers true when it is done. */
    @FunctionalInterface
    private interface Step {
        boolean run(long ticksIntoStep);
    }

    public GameTestSequence thenWaitUntil(Runnable assertion) {
        steps.add(ticks -> {
            try {
                assertion.run();
                return true;
            } catch (GameTestAssertException e) {
                helper.lastWaitFailure(e);
                return false;
            }
        });
        return this;
    }

    public GameTestSequence thenExecute(Runnable action) {
        steps.add(ticks -> {
            action.run();
            return true;
        });
        return this;
    }

    public GameTestSequence thenExecuteAfter(int delay, Runnable action) {
        steps.add(ticks -> {
            if (ticks < delay) {
                return false;
            }
            action.run();
            return true;
        });
        return this;
    }

    public GameTestSequence thenExecuteFor(int duration, Runnable action) {
        steps.add(ticks -> {
            if (ticks >= duration) {
                return true;
            }
            action.run();
            return false;
        });
        return this;
    }

    public GameTestSequence thenIdle(int delay) {
        return thenExecuteAfter(delay, () -> {
        });
    }

    public void thenSucceed() {
        steps.add(ticks -> {
            helper.succeed();
            return true;
        });
    }

    /** Runs the steps that are due this tick. */
    void tick(long tick) {
        while (!steps.isEmpty() && !helper.isDone()) {
            if (!steps.peek().run(tick - stepStart)) {
                return;
            }
            steps.poll();
            stepStart = tick;
        }
    }
}
