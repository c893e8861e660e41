// Stand-in for Minecraft's net.minecraft.gametest.framework.GameTestHelper (the game is not available here).
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * What a game test sees: its own area of a level (positions are relative to the area's origin),
 * its tick count, and ways to schedule checks and to succeed or fail.
 */
public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private final List<Runnable> everyTick = new ArrayList<>();
    private final List<Scheduled> scheduled = new ArrayList<>();
    private final List<GameTestSequence> sequences = new ArrayList<>();
    private long tick;
    private boolean succeeded;
    private Throwable failure;
    private GameTestAssertException lastWait;

    private record Scheduled(long tick, Runnable action) {
    }

    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public long getTick() {
        return tick;
    }

    public BlockPos absolutePos(BlockPos relative) {
        return origin.offset(relative.getX(), relative.getY(), relative.getZ());
    }

    /** A test-relative point in world coordinates. */
    public net.minecraft.world.phys.Vec3 absoluteVec(net.minecraft.world.phys.Vec3 relative) {
        return new net.minecraft.world.phys.Vec3(relative.x + origin.getX(), relative.y + origin.getY(), relative.z + origin.getZ());
    }

    public void setBlock(BlockPos relative, BlockState state) {
        level.setBlock(absolutePos(relative), state, Block.UPDATE_ALL);
    }

    public void setBlock(BlockPos relative, Block block) {
        setBlock(relative, block.defaultBlockState());
    }

    public BlockState getBlockState(BlockPos relative) {
        return level.getBlockState(absolutePos(relative));
    }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> T getBlockEntity(BlockPos relative) {
        BlockEntity entity = level.getBlockEntity(absolutePos(relative));
        if (entity == null) {
            throw new GameTestAssertException("Missing block entity at " + relative);
        }
        return (T) entity;
    }

    /** Fails unless a dropped stack of the item lies within {@code range} blocks of the block. */
    public void assertItemEntityPresent(net.minecraft.world.item.Item item, BlockPos relative, double range) {
        net.minecraft.world.phys.AABB area = new net.minecraft.world.phys.AABB(absolutePos(relative)).inflate(range);
        boolean found = level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, area,
                entity -> entity.getItem().is(item)).size() > 0;
        if (!found) {
            throw new GameTestAssertException("Expected a dropped " + item + " near " + relative);
        }
    }

    /** Fails if a dropped stack of the item lies within {@code range} blocks of the block. */
    public void assertItemEntityNotPresent(net.minecraft.world.item.Item item, BlockPos relative, double range) {
        net.minecraft.world.phys.AABB area = new net.minecraft.world.phys.AABB(absolutePos(relative)).inflate(range);
        if (!level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, area,
                entity -> entity.getItem().is(item)).isEmpty()) {
            throw new GameTestAssertException("Expected no dropped " + item + " near " + relative);
        }
    }

    /** A player standing in the test area, in the given game mode. */
    public Player makeMockPlayer(GameType mode) {
        Player player = new ServerPlayer(level);
        player.setGameMode(mode);
        return player;
    }

    public void succeed() {
        if (failure == null) {
            succeeded = true;
        }
    }

    public void fail(String message) {
        throw new GameTestAssertException(message);
    }

    /** Succeeds on the first tick the assertion passes. */
    public void succeedWhen(Runnable assertion) {
        startSequence().thenWaitUntil(assertion).thenSucceed();
    }

    public void onEachTick(Runnable action) {
        everyTick.add(action);
    }

    public void runAtTickTime(long atTick, Runnable action) {
        scheduled.add(new Scheduled(atTick, action));
    }

    public void runAfterDelay(long delay, Runnable action) {
        runAtTickTime(tick + delay, action);
    }

    public GameTestSequence startSequence() {
        GameTestSequence sequence = new GameTestSequence(this);
        sequences.add(sequence);
        return sequence;
    }

    void lastWaitFailure(GameTestAssertException e) {
        lastWait = e;
    }

    public boolean isDone() {
        return succeeded || failure != null;
    }

    public boolean succeeded() {
        return succeeded && failure == null;
    }

    /** Why the test failed, or why it had not passed yet at its timeout. */
    public Throwable failure() {
        return failure != null ? failure : lastWait;
    }

    /** Records an error thrown by the test itself or by a step: the test has failed. */
    public void failWith(Throwable error) {
        if (failure == null && !succeeded) {
            failure = error;
        }
    }

    /** Advances the test by one tick after the level has ticked. */
    public void tick() {
        tick++;
        try {
            List.copyOf(everyTick).forEach(Runnable::run);
            for (Scheduled entry : List.copyOf(scheduled)) {
                if (entry.tick() <= tick) {
                    scheduled.remove(entry);
                    entry.action().run();
                }
            }
            List.copyOf(sequences).forEach(sequence -> sequence.tick(tick));
        } catch (Throwable e) {
            failWith(e);
        }
    }
}
