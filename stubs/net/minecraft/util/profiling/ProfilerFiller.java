// Stand-in for Minecraft's net.minecraft.util.profiling.ProfilerFiller (the game is not available here).
package net.minecraft.util.profiling;

/** Times sections of work; nothing is timed here. */
public interface ProfilerFiller {
    /** The profiler the stand-in hands out: it records nothing. */
    ProfilerFiller EMPTY = new ProfilerFiller() {
    };
}
