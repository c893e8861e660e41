/*
 * Counts down a short wait that is bounded to between 1 and 20 ticks and tied to the network
 * version seen when it was started.
 */
package com.cyvazo.content.cable;

/** Waits a few ticks after a stall, unless the network version changes meanwhile. */
public final class StallBackoff {
    public static final int MAX_RETRY_TICKS = 20;

    private int ticksLeft;
    private long networkVersion;

    public void start(long networkVersion, int waitTicks) {
        // Out-of-range waits are clamped: 0 becomes 1 and 50 becomes 20.
        this.ticksLeft = Math.max(1, Math.min(waitTicks, MAX_RETRY_TICKS));
        this.networkVersion = networkVersion;
    }

    public boolean active() {
        return this.ticksLeft > 0;
    }

    /**
     * Each true result uses up one tick, so callers must call this once per tick. A changed
     * version ends the wait at once.
     */
    public boolean waiting(long networkVersion) {
        if (this.ticksLeft <= 0) {
            return false;
        }
        if (networkVersion != this.networkVersion) {
            this.ticksLeft = 0;
            return false;
        }
        this.ticksLeft--;
        return true;
    }

    public void clear() {
        this.ticksLeft = 0;
    }
}
