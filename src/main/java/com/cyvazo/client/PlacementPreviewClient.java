/*
 * Draws a half-transparent preview of a placement each frame at the after-particles stage.
 * onRenderLevel first decides whether a preview can show at all. It then rebuilds the cached parts
 * only when the tick, held stack, clicked face, sneak state or target block changes, and hands
 * them to render. rebuild and addPart fill shared static buffers: QUADS and shades hold every
 * part's quads back to back, and the PART_* arrays hold each part's position, light, tint and end
 * index, with parts counting the filled slots. render reads those same buffers in order. Nothing
 * is allocated per frame except when the quad lists or shades grow.
 */
package com.cyvazo.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.cyvazo.content.block.CableBlock;
import com.cyvazo.content.block.UniversalConnectorBlock;
import com.cyvazo.content.blockentity.CableBlockEntity;
import com.cyvazo.content.item.CableItem;
import com.cyvazo.content.item.PlacementPreview;
import com.cyvazo.content.item.UniversalConnectorItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.util.FastColor;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.NeoForgeRenderTypes;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * Translucent preview of the block states a placement would create, at the
 * position resolved by the held item's own {@link PlacementPreview} logic.
 *
 * <p>The preview consists of the placed part and any neighbouring cables that
 * would connect to it. Only quads the existing blocks do not already show are
 * drawn, each lit with its part's light and its own face shade, and all of them
 * go through one translucent render type on the particles target.
 */
public final class PlacementPreviewClient {
    /**
     * Alpha given to every preview vertex, so the preview is drawn half transparent.
     */
    private static final float ALPHA = 0.5F;
    /**
     * The same seed is reset before each getQuads call, so the shown and existing states pick the
     * same random model variants and their quads can be matched by identity.
     */
    private static final long MODEL_SEED = 42L;
    private static final Direction[] DIRECTIONS = Direction.values();
    /**
     * One placed part plus at most one neighbouring cable per direction gives 1 + 6 = 7 slots,
     * which sizes every PART_* array.
     */
    private static final int MAX_PARTS = 1 + DIRECTIONS.length;
    private static final RandomSource RANDOM = RandomSource.create();
    /**
     * Part p owns indices from PART_END[p - 1] (or 0 for the first part) up to PART_END[p].
     */
    private static final List<BakedQuad> QUADS = new ArrayList<>();
    /**
     * Scratch list for the existing state's quads, emptied after each comparison.
     */
    private static final List<BakedQuad> EXISTING_QUADS = new ArrayList<>();
    /**
     * BRIGHTNESS and LIGHTS have one entry per quad vertex and are refilled for each quad or part
     * before putBulkData.
     */
    private static final float[] BRIGHTNESS = new float[4];
    private static final int[] LIGHTS = new int[4];
    /**
     * Preallocated mutable positions, filled with set() during a rebuild.
     */
    private static final BlockPos.MutableBlockPos[] PART_POS = new BlockPos.MutableBlockPos[MAX_PARTS];
    private static final int[] PART_END = new int[MAX_PARTS];
    private static final int[] PART_LIGHT = new int[MAX_PARTS];
    private static final float[] PART_RED = new float[MAX_PARTS];
    private static final float[] PART_GREEN = new float[MAX_PARTS];
    private static final float[] PART_BLUE = new float[MAX_PARTS];
    private static final BlockPos.MutableBlockPos TARGET_POS = new BlockPos.MutableBlockPos();

    /** Face shade of each collected quad, indexed like {@link #QUADS}. */
    private static float[] shades = new float[32];
    /**
     * Number of filled part slots; zero means render is skipped.
     */
    private static int parts;

    // Inputs of the last rebuild; the preview is rebuilt whenever any of them changes.
    private static Direction targetFace;
    private static ItemStack targetStack;
    private static boolean targetSneaking;
    /**
     * Tick counts start at 0 and count up, so -1 marks the cache as stale and the next eligible
     * frame rebuilds.
     */
    private static int targetTick = -1;

    static {
        for (int i = 0; i < MAX_PARTS; i++) {
            PART_POS[i] = new BlockPos.MutableBlockPos();
        }
    }

    private PlacementPreviewClient() {
    }

    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        ClientLevel level = minecraft.level;
        InteractionHand hand = player == null ? null : previewHand(player);
        if (hand == null
                || level == null
                || minecraft.options.hideGui
                || minecraft.gameMode == null
                || minecraft.gameMode.getPlayerMode() == GameType.SPECTATOR
                || !(minecraft.hitResult instanceof BlockHitResult hit)
                || hit.getType() != HitResult.Type.BLOCK) {
            // Invalidating here makes the next eligible frame rebuild, even when the same block,
            // stack, face and sneak state come back. Otherwise parts left over from an earlier
            // target could be drawn.
            targetTick = -1;
            return;
        }
        ItemStack stack = player.getItemInHand(hand);
        // The stack is compared by reference, and tickCount changes every tick. So the preview is
        // rebuilt at least once per tick while it is visible, and again whenever another input
        // changes within the tick.
        if (player.tickCount != targetTick
                || stack != targetStack
                || hit.getDirection() != targetFace
                || player.isSecondaryUseActive() != targetSneaking
                || !hit.getBlockPos().equals(TARGET_POS)) {
            targetTick = player.tickCount;
            targetStack = stack;
            targetFace = hit.getDirection();
            targetSneaking = player.isSecondaryUseActive();
            // The hit position is copied into the mutable field so the next frame can compare
            // against it with equals.
            TARGET_POS.set(hit.getBlockPos());
            rebuild(minecraft, level, player, hand, stack, hit);
        }
        if (parts > 0) {
            render(minecraft, event);
        }
    }

    private static InteractionHand previewHand(LocalPlayer player) {
        // The main hand wins whenever it holds a preview source.
        if (player.getMainHandItem().getItem() instanceof PlacementPreview.Source) {
            return InteractionHand.MAIN_HAND;
        }
        // The off hand is previewed only while the main hand is empty.
        if (player.getMainHandItem().isEmpty() && player.getOffhandItem().getItem() instanceof PlacementPreview.Source) {
            return InteractionHand.OFF_HAND;
        }
        return null;
    }

    private static void rebuild(
            Minecraft minecraft, ClientLevel level, LocalPlayer player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        // Clearing first means every early return below leaves an empty preview, so render is not
        // called.
        parts = 0;
        QUADS.clear();
        if (!player.getAbilities().mayBuild || !level.getWorldBorder().isWithinBounds(hit.getBlockPos())) {
            return;
        }
        // No preview is shown when the click would open or use the targeted block instead.
        if (blockUseComesFirst(level, player, hand, stack, hit)) {
            return;
        }
        // The cast holds because previewHand only returns a hand whose item implements
        // PlacementPreview.Source.
        PlacementPreview preview =
                ((PlacementPreview.Source) stack.getItem()).placementPreview(new UseOnContext(player, hand, hit));
        if (preview == null) {
            return;
        }
        BlockPos pos = preview.pos();
        BlockState existing = level.getBlockState(pos);
        BlockState shown = preview.state();
        if (existing.getBlock() instanceof UniversalConnectorBlock && shown.getBlock() instanceof CableBlock) {
            // Cable placed into a connector block shows its connector frames as plain cable arms.
            shown = withConnectorFramesAsArms(shown);
        }
        BlockEntity candidate = level.getBlockEntity(pos);
        // A cable already at the target keeps its own colour; otherwise the stack's BASE_COLOR
        // component is used, which may be absent.
        DyeColor color =
                candidate instanceof CableBlockEntity cable ? cable.color() : stack.get(DataComponents.BASE_COLOR);
        addPart(minecraft, level, pos, existing, shown, color);

        if (shown.getBlock() instanceof CableBlock) {
            // Neighbouring cables that would gain a connection back to a new arm are previewed as well.
            for (Direction side : DIRECTIONS) {
                // Only sides where the shown state has a cable arm that the existing state lacks
                // are checked. For example, if the existing cable has a north arm and the shown
                // one adds east, only east is examined.
                if (!CableBlock.hasCableConnection(shown, side)
                        || CableBlock.hasCableConnection(existing, side)) {
                    continue;
                }
                BlockPos neighborPos = pos.relative(side);
                BlockState neighbor = level.getBlockState(neighborPos);
                // The neighbour must be a cable that is not yet connected back, and it must have a
                // CableBlockEntity so its colour is known.
                if (!(neighbor.getBlock() instanceof CableBlock)
                        || CableBlock.hasCableConnection(neighbor, side.getOpposite())) {
                    continue;
                }
                BlockEntity candidateCable = level.getBlockEntity(neighborPos);
                if (!(candidateCable instanceof CableBlockEntity cable)) {
                    continue;
                }
                // The neighbour is shown with its arm toward the placed part switched on.
                BlockState linked =
                        neighbor.setValue(CableBlock.cableProperty(side.getOpposite()), true);
                addPart(minecraft, level, neighborPos, neighbor, linked, cable.color());
            }
        }
    }

    /** Appends one part, leaving out quads the existing state already shows. */
    private static void addPart(
            Minecraft minecraft,
            ClientLevel level,
            BlockPos pos,
            BlockState existing,
            BlockState shown,
            DyeColor color) {
        // Index where this part's quads begin in QUADS.
        int first = QUADS.size();
        collectQuads(minecraft, shown, QUADS);
        // Quads shared with the existing state of the same block are already visible and are dropped.
        if (existing.getBlock() == shown.getBlock()) {
            collectQuads(minecraft, existing, EXISTING_QUADS);
            // Walking backward keeps removals from shifting indices that have not been checked
            // yet.
            for (int i = QUADS.size() - 1; i >= first; i--) {
                if (containsSame(EXISTING_QUADS, QUADS.get(i))) {
                    QUADS.remove(i);
                }
            }
            EXISTING_QUADS.clear();
        }
        // If every quad is already visible, no part slot is used. A placement identical to the
        // existing state therefore shows nothing.
        if (QUADS.size() == first) {
            return;
        }
        // Grows to at least QUADS.size(), doubling otherwise. For example, 40 quads with a length
        // of 32 gives 64.
        if (shades.length < QUADS.size()) {
            shades = Arrays.copyOf(shades, Math.max(QUADS.size(), shades.length * 2));
        }
        for (int i = first; i < QUADS.size(); i++) {
            BakedQuad quad = QUADS.get(i);
            // shades[i] lines up with QUADS index i, so earlier parts' entries stay valid.
            shades[i] = level.getShade(quad.getDirection(), quad.isShade());
        }
        int tint = CableTintClient.tint(color);
        // Channels from 0 to 255 are scaled to 0.0 to 1.0; for example, 255 becomes 1.0.
        PART_RED[parts] = FastColor.ARGB32.red(tint) / 255.0F;
        PART_GREEN[parts] = FastColor.ARGB32.green(tint) / 255.0F;
        PART_BLUE[parts] = FastColor.ARGB32.blue(tint) / 255.0F;
        // Light at the part's own cell.
        PART_LIGHT[parts] = LevelRenderer.getLightColor(level, pos);
        PART_POS[parts].set(pos);
        // The exclusive end index that render uses to find where this part stops.
        PART_END[parts] = QUADS.size();
        parts++;
    }

    /**
     * Whether clicking the targeted block would use the block instead of placing the held item, in which case no preview is shown.
     */
    private static boolean blockUseComesFirst(
            ClientLevel level, LocalPlayer player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        // Sneaking skips the block's use unless both held items bypass it.
        boolean sneakSkipsBlock = !player.getMainHandItem().doesSneakBypassUse(level, pos, player)
                || !player.getOffhandItem().doesSneakBypassUse(level, pos, player);
        // Sneaking with an item that does not bypass skips the block's use, so the item is placed.
        if (player.isSecondaryUseActive() && sneakSkipsBlock) {
            return false;
        }
        BlockState state = level.getBlockState(pos);
        Block block = state.getBlock();

        // Cables, and connectors aimed at air or a valid connector target, place on a cable. Otherwise only a
        // main-hand click on a side with an installed connector uses the cable.
        if (block instanceof CableBlock) {
            // Block on the clicked side of the cable, where a connector would be attached.
            BlockState adjacent = level.getBlockState(pos.relative(hit.getDirection()));
            boolean targetDefinitelyPlacesOnCable = stack.getItem() instanceof CableItem
                    || (stack.getItem() instanceof UniversalConnectorItem
                            && (adjacent.isAir() || CableBlock.isValidConnectorTarget(adjacent)));
            if (targetDefinitelyPlacesOnCable) {
                return false;
            }
            // Side whose installed connector the hit resolves to, or null when there is none.
            Direction menuSide = CableBlock.resolveInstalledConnectorDirection(state, hit, true);
            return hand == InteractionHand.MAIN_HAND
                    && menuSide != null
                    && level.getBlockEntity(pos) instanceof CableBlockEntity cable
                    && cable.hasAnyConnector(menuSide);
        }

        // For blocks other than cables, an off-hand click is never treated as using the block.
        if (hand != InteractionHand.MAIN_HAND) {
            return false;
        }
        // Connector blocks always count as used. Other blocks count when the state or the block
        // entity supplies a menu.
        return block instanceof UniversalConnectorBlock
                || state.getMenuProvider(level, pos) != null
                || level.getBlockEntity(pos) instanceof MenuProvider;
    }

    /**
     * Turns every connector frame of the cable state into a plain cable arm.
     */
    private static BlockState withConnectorFramesAsArms(BlockState cableState) {
        BlockState shown = cableState;
        for (Direction side : DIRECTIONS) {
            // Each side with a connector loses it and gains a cable arm, so the part shows as
            // plain cable.
            if (CableBlock.hasConnector(cableState, side)) {
                shown = shown.setValue(CableBlock.connectorProperty(side), false)
                        .setValue(CableBlock.cableProperty(side), true);
            }
        }
        return shown;
    }

    /**
     * Collects the face-culled quad list for each direction and then the unculled list, reseeding
     * before every call so the results repeat frame after frame.
     */
    private static void collectQuads(Minecraft minecraft, BlockState state, List<BakedQuad> quads) {
        BakedModel model = minecraft.getBlockRenderer().getBlockModel(state);
        for (Direction direction : DIRECTIONS) {
            RANDOM.setSeed(MODEL_SEED);
            quads.addAll(model.getQuads(state, direction, RANDOM, ModelData.EMPTY, null));
        }
        RANDOM.setSeed(MODEL_SEED);
        quads.addAll(model.getQuads(state, null, RANDOM, ModelData.EMPTY, null));
    }

    /**
     * Compares by reference, so a quad counts as already shown only when the existing model
     * returns the very same object.
     */
    private static boolean containsSame(List<BakedQuad> quads, BakedQuad candidate) {
        for (BakedQuad quad : quads) {
            if (quad == candidate) {
                return true;
            }
        }
        return false;
    }

    private static void render(Minecraft minecraft, RenderLevelStageEvent event) {
        Vec3 camera = event.getCamera().getPosition();
        PoseStack poseStack = event.getPoseStack();
        // Every part goes into this one buffer, which endBatch flushes at the end of the method.
        RenderType renderType = NeoForgeRenderTypes.TRANSLUCENT_ON_PARTICLES_TARGET.get();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        VertexConsumer buffer = buffers.getBuffer(renderType);
        int next = 0;
        for (int part = 0; part < parts; part++) {
            BlockPos pos = PART_POS[part];
            poseStack.pushPose();
            // Offsetting by the camera position places the vertices relative to the camera.
            poseStack.translate(pos.getX() - camera.x, pos.getY() - camera.y, pos.getZ() - camera.z);
            PoseStack.Pose pose = poseStack.last();
            // All four vertices of all of this part's quads share the part's light value.
            Arrays.fill(LIGHTS, PART_LIGHT[part]);
            // This part's quads run from the previous part's end up to its own PART_END.
            for (int i = next; i < PART_END[part]; i++) {
                BakedQuad quad = QUADS.get(i);
                Arrays.fill(BRIGHTNESS, shades[i]);
                // Only tinted quads take the part's colour; the rest keep white (1.0) in every
                // channel.
                boolean tinted = quad.isTinted();
                buffer.putBulkData(
                        pose,
                        quad,
                        BRIGHTNESS,
                        tinted ? PART_RED[part] : 1.0F,
                        tinted ? PART_GREEN[part] : 1.0F,
                        tinted ? PART_BLUE[part] : 1.0F,
                        ALPHA,
                        LIGHTS,
                        OverlayTexture.NO_OVERLAY,
                        false);
            }
            // The next part starts where this one ended.
            next = PART_END[part];
            poseStack.popPose();
        }
        // Flushing this render type now draws the preview within this stage.
        buffers.endBatch(renderType);
    }
}
