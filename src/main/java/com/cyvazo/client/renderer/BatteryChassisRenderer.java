/*
 * Draws a battery chassis block entity each frame from its visual state, in a north-authored local
 * frame turned to the block's facing. The slot count is first laid out on a near-square grid;
 * installed cells and side plates are then drawn as baked standalone models through the block
 * model renderer. The remaining details are hand-built quads in a frame scaled to sixteenths of a
 * block: sockets, wiring, straps, charge windows, meter LEDs, flow lamps and the dye band. The
 * static model maps are filled once in the static block, and registerModels must register them
 * during model registration so that render finds baked models under the same keys. A wooden
 * chassis takes a crate branch with no sockets, plates, straps, meter or band, only bar wiring and
 * one lamp.
 */
package com.cyvazo.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.cyvazo.CyvaZo;
import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.blockentity.BatteryChassisBlockEntity;
import com.cyvazo.content.blockentity.BatteryChassisVisualState;
import com.cyvazo.content.energy.BatteryCellMaterial;
import com.cyvazo.content.energy.BatteryChassisMaterial;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Vector3f;

/**
 * Renders the battery chassis: the standalone model of each installed cell, the side plates, slot
 * sockets, cell wiring and straps, glowing charge windows, the corner-post meter LEDs, the flow lamps
 * and the dyed band. The wooden chassis renders as a crate with bar wiring and a single flow lamp.
 */
public class BatteryChassisRenderer implements BlockEntityRenderer<BatteryChassisBlockEntity> {

    /** Cell model per material key, built from the enum. */
    private static final Map<String, ModelResourceLocation> CELL_MODELS = new HashMap<>();

    /** Plate model per {@code face + placement + "_" + metal} key. */
    private static final Map<String, ModelResourceLocation> PLATE_MODELS = new HashMap<>();

    /** Glow sprite per material key that has a charge window. */
    private static final Map<String, ResourceLocation> CELL_GLOWS = new HashMap<>();

    /**
     * Metal names combined with the faces and styles below into plate model keys; a chassis whose
     * materialId is not in this list finds no plate model, and renderPlate then draws nothing for
     * that side.
     */
    private static final String[] PLATE_METALS = {
            "iron", "copper", "gold", "steel", "sparksteel", "arclite", "nullite", "aethergold", "naquadah"};

    /**
     * Shared by the meter LEDs and the flow lamps, which tint it through vertex color and draw it
     * full-bright.
     */
    private static final ResourceLocation LED = CyvaZo.id("block/battery_chassis/fx/led");
    /**
     * Drawn under every rack slot, empty or not.
     */
    private static final ResourceLocation SOCKET = CyvaZo.id("block/battery_chassis/socket");
    /**
     * Also serves as the wire sprite for the crate branch of render, so crate wiring and bars
     * share one texture.
     */
    private static final ResourceLocation CRATE_BAR = CyvaZo.id("block/battery_chassis/crate/bar");
    /**
     * Drawn full-bright inside CRATE_LAMP_BOX whenever the crate's flow is not idle.
     */
    private static final ResourceLocation CRATE_LAMP = CyvaZo.id("block/battery_chassis/crate/lamp_on");
    /**
     * renderBand samples only a thin horizontal strip of this sprite, not the whole texture.
     */
    private static final ResourceLocation DYED_BAND = CyvaZo.id("block/battery_chassis/band_dyed");

    /** Rack slot footprint: x0, x1, z0, z1 inside the frame, in 1/16 block. */
    private static final float[] RACK_INTERIOR = {2f, 14f, 2f, 14f};
    /** Crate slot footprint: x0, x1, z0, z1, in 1/16 block. */
    private static final float[] CRATE_INTERIOR = {2f, 14f, 2f, 14f};

    /** Top of the plinth the sockets sit on. */
    private static final float PLINTH_TOP = 2f;
    /**
     * Sockets span PLINTH_TOP to this height, a quarter-pixel slab, and rack cells stand on top of
     * it.
     */
    private static final float SOCKET_TOP = 2.25f;
    /**
     * Crate cells stand directly on this floor height, since the crate branch draws no sockets.
     */
    private static final float CRATE_FLOOR = 1f;
    /**
     * Applied only to the vertical axis of crate cells; it also scales every height measured on a
     * cell, such as its top and the charge windows, so wires and windows stay aligned with the
     * shrunken model.
     */
    private static final float CRATE_CELL_SCALE = 0.85f;

    /** Native cell model dimensions: 6-pixel footprint, 3-pixel radius, 10-pixel height. */
    private static final float CELL_WIDTH = 6f;
    /**
     * Radius of an unscaled cell; renderWindows scales it by the slot's diameter to push the
     * windows onto the cell's outer face.
     */
    private static final float CELL_R = CELL_WIDTH / 2f;
    /**
     * Top of an ordinary cell model; cellTop falls back to it for any kind it does not single out.
     */
    private static final float CELL_HEIGHT = 10f;
    /**
     * Lower model tops for the special kinds; cellTop uses them so the wire starts at the actual
     * top of a shorter model.
     */
    private static final float POTATO_TOP = 7.5f;
    private static final float COIN_TOP = 9f;
    private static final float ANODE_TOP = 8f;
    /**
     * Upper bound on the slot diameter from layout, so a cell is never drawn wider than its native
     * model.
     */
    private static final float CELL_MAX_DIAMETER = CELL_WIDTH;
    /**
     * Share of the grid pitch a cell may fill; the rest is left as a gap between neighbouring
     * cells.
     */
    private static final float CELL_PITCH_SHARE = 0.78f;
    /** Half width of a charge window, in native cell pixels. */
    private static final float WINDOW_HALF = 0.75f;
    /** Vertical span of a charge window, in native cell pixels. */
    private static final float WINDOW_Y0 = 2.5f;
    /**
     * Top of a fully charged window; renderWindows grows the window from WINDOW_Y0 toward here in
     * proportion to the charge.
     */
    private static final float WINDOW_Y1 = 7f;
    /**
     * Straps stop this far inside each side of the frame, spanning x from 0.5 to 15.5.
     */
    private static final float RAIL_OUT = 0.5f;
    /**
     * Strap height band; a rack cell whose top is below STRAP_Y0 gets a wire up to it, while a
     * cell reaching it gets none.
     */
    private static final float STRAP_Y0 = 12.25f;
    private static final float STRAP_Y1 = 12.75f;
    /**
     * Half the strap's depth along z around a row's center line.
     */
    private static final float STRAP_HALF = 0.3f;
    /**
     * Half the thickness of every wire; renderCrateWire also uses it as the offset below which no
     * horizontal run is drawn.
     */
    private static final float WIRE_HALF = 0.2f;

    /**
     * Height of the crate bar that crate wires rise to.
     */
    private static final float CRATE_BAR_Y0 = 9.5f;
    /**
     * z span of the crate bar; renderCrateWire clamps a cell's z into this span to find where its
     * wire meets the bar.
     */
    private static final float CRATE_BAR_Z0 = 7.25f;
    private static final float CRATE_BAR_Z1 = 8.75f;
    /**
     * Lamp box as x0, y0, z0, x1, y1, z1 in pixels, close to the local north face; render grows it
     * by SURFACE on every side except the bottom.
     */
    private static final float[] CRATE_LAMP_BOX = {10.5f, 8f, 0.25f, 12.5f, 9.25f, 1.75f};

    /**
     * Corner post width; LEDs are centered on each post, at x or z of 1 and 15.
     */
    private static final float POST = 2f;
    /**
     * Bottom of the lowest LED; with eight LEDs at LED_PITCH, the top one spans 11.9375 to
     * 12.8125.
     */
    private static final float LED_Y0 = 3.1875f;
    private static final float LED_PITCH = 1.25f;
    private static final float LED_HEIGHT = 0.875f;
    /**
     * LEDs are one pixel wide, LED_HALF on either side of the post center.
     */
    private static final float LED_HALF = 0.5f;
    /**
     * Lamp rectangle, three pixels wide and centered on each side; renderLamps reuses the x span
     * as the z span on the east and west faces.
     */
    private static final float LAMP_X0 = 6.5f;
    private static final float LAMP_X1 = 9.5f;
    private static final float LAMP_Y0 = 14.875f;
    private static final float LAMP_Y1 = 15.625f;
    /**
     * Band height range, half a pixel tall, wrapped around all four outer faces.
     */
    private static final float BAND_Y0 = 14f;
    private static final float BAND_Y1 = 14.5f;
    /**
     * Offset that places overlay quads just outside the faces they decorate instead of in the same
     * plane.
     */
    private static final float SURFACE = 0.02f;

    /**
     * Packed RGB meter colors: the bottom LED uses LED_EMPTY, the second LED_LOW, and all higher
     * ones LED_FULL.
     */
    private static final int LED_EMPTY = 0xFF5A3C;
    private static final int LED_LOW = 0xFFB040;
    private static final int LED_FULL = 0x8CF07A;
    /**
     * Packed RGB lamp colors per flow; an idle flow draws no lamp at all.
     */
    private static final int LAMP_CHARGING = 0x8CF07A;
    private static final int LAMP_DISCHARGING = 0xFFB040;
    private static final int LAMP_BALANCED = 0x2FB3C2;

    /**
     * Taken from the render context once and reused for every baked cell and plate model.
     */
    private final ModelBlockRenderer modelRenderer;

    static {
        // Every cell material gets a model key; only kinds that pass hasWindow also get a glow
        // sprite, so a missing CELL_GLOWS entry is what switches the windows off in render.
        for (BatteryCellMaterial material : BatteryCellMaterial.values()) {
            String kind = material.getSerializedName();
            CELL_MODELS.put(kind, part("cell_" + kind));
            if (hasWindow(kind)) {
                CELL_GLOWS.put(kind, CyvaZo.id("block/battery_chassis/cell/" + kind + "_glow"));
            }
        }
        // Two faces times two styles times nine metals gives 36 keys, e.g. "port" + "_flat" + "_"
        // + "iron" yields port_flat_iron, the same string renderPlate builds from its role, its
        // "_flat_" infix and the metal.
        for (String face : new String[] {"port", "contact"}) {
            for (String style : new String[] {"", "_flat"}) {
                for (String metal : PLATE_METALS) {
                    String kind = face + style + "_" + metal;
                    PLATE_MODELS.put(kind, part(kind));
                }
            }
        }
    }

    /**
     * Nothing is drawn here; the model renderer is only cached for later frames.
     */
    public BatteryChassisRenderer(BlockEntityRendererProvider.Context context) {
        modelRenderer = context.getBlockRenderDispatcher().getModelRenderer();
    }

    /** Registers the standalone cell and plate models so they get baked. */
    public static void registerModels(ModelEvent.RegisterAdditional event) {
        // These are exactly the locations that renderCell and renderPlate later look up in the
        // model manager, so a key added to the maps after registration would not have been baked.
        CELL_MODELS.values().forEach(event::register);
        PLATE_MODELS.values().forEach(event::register);
    }

    /**
     * Every standalone part lives under block/battery_chassis with the "standalone" variant.
     */
    private static ModelResourceLocation part(String kind) {
        return new ModelResourceLocation(CyvaZo.id("block/battery_chassis/" + kind), "standalone");
    }

    /** Potato, coin stack and salt-zinc cells have no charge window. */
    private static boolean hasWindow(String kind) {
        // endsWith matches any kind whose name ends in "potato", not one exact name.
        return !kind.endsWith("potato")
                && !kind.equals(BatteryCellMaterial.BASTION_COIN_STACK.getSerializedName())
                && !kind.equals(BatteryCellMaterial.SHIPWRECK_SALT_ZINC.getSerializedName());
    }

    /** Top of the cell model per material, in native cell pixels. */
    private static float cellTop(String kind) {
        // The checks mirror hasWindow: the three windowless kinds are also the three with a lower
        // top.
        if (kind.endsWith("potato")) {
            return POTATO_TOP;
        }
        if (kind.equals(BatteryCellMaterial.SHIPWRECK_SALT_ZINC.getSerializedName())) {
            return ANODE_TOP;
        }
        return kind.equals(BatteryCellMaterial.BASTION_COIN_STACK.getSerializedName()) ? COIN_TOP : CELL_HEIGHT;
    }

    /**
     * The chassis material's id is the metal part of both the plate and the wire keys.
     */
    private static String metal(BatteryChassisMaterial material) {
        return material.materialId();
    }

    /** Slot centers (x, z) and cell diameter on a near-square grid; a short last row is centered. */
    static float[][] layout(int slots, float[] interior) {
        // Each entry is {x, z, diameter} in pixels; zero or negative slots yield an empty array,
        // so every per-slot loop in render does nothing.
        if (slots <= 0) {
            return new float[0][];
        }
        // Example with 5 slots in the 12x12 interior: columns = ceil(sqrt 5) = 3, rows = ceil(5/3)
        // = 2, pitch = min(12/3, 12/2) = 4, diameter = min(6, 4 * 0.78) = 3.12.
        int columns = Mth.ceil(Math.sqrt(slots));
        int rows = Mth.ceil((float) slots / columns);
        float pitch = Math.min((interior[1] - interior[0]) / columns, (interior[3] - interior[2]) / rows);
        float diameter = Math.min(CELL_MAX_DIAMETER, pitch * CELL_PITCH_SHARE);
        float centerX = (interior[0] + interior[1]) / 2f;
        float centerZ = (interior[2] + interior[3]) / 2f;
        // Continuing the example: row 0 puts x at 12, 8, 4 with z = 6; the short row 1 has
        // rowColumns = 2, so it is centered with x at 10, 6 and z = 10. Columns step toward
        // smaller x.
        float[][] layout = new float[slots][];
        for (int index = 0; index < slots; index++) {
            int row = index / columns;
            int column = index % columns;
            int rowColumns = Math.min(columns, slots - row * columns);
            layout[index] = new float[] {
                    centerX + (((rowColumns - 1) / 2f) - column) * pitch,
                    centerZ + (row - ((rows - 1) / 2f)) * pitch, diameter};
        }
        return layout;
    }

    @Override
    public void render(
            BatteryChassisBlockEntity blockEntity,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay
    ) {
        // No level means no animation clock, so nothing is drawn.
        if (blockEntity.getLevel() == null) {
            return;
        }
        BatteryChassisVisualState state = blockEntity.visualState();
        BatteryChassisMaterial material = blockEntity.block().material();
        // Wooden chassis switch every later step to the crate branch.
        boolean crate = material == BatteryChassisMaterial.WOODEN;
        // Animation time used only by the meter blink and the lamp pulse.
        float time = AnimationClock.ticks(blockEntity.getLevel(), partialTick);
        Direction facing = blockEntity.getBlockState().getValue(BaseMachineBlock.FACING);
        // Rack wires and straps take a per-metal wire sprite, while the crate reuses the bar
        // sprite.
        TextureAtlasSprite wire = sprite(crate
                ? CRATE_BAR : CyvaZo.id("block/battery_chassis/wire/" + metal(material)));

        // Matched by the single popPose at the end; the per-model pushes inside renderCell and
        // renderPlate nest within it.
        poseStack.pushPose();
        // Turn the north-authored local frame to the block's facing.
        poseStack.translate(0.5f, 0f, 0.5f);
        // A north-facing block gets 0 degrees, so local coordinates apply unchanged; an
        // east-facing one gets 180 - 270 = -90.
        poseStack.mulPose(Axis.YP.rotationDegrees(180f - facing.toYRot()));
        poseStack.translate(-0.5f, 0f, -0.5f);
        // Both the baked models and the hand-built quads go into this one cutout block-sheet
        // buffer.
        VertexConsumer cutout = bufferSource.getBuffer(Sheets.cutoutBlockSheet());
        float[][] layout = layout(state.slots(), crate ? CRATE_INTERIOR : RACK_INTERIOR);
        float cellBase = crate ? CRATE_FLOOR : SOCKET_TOP;
        float cellScale = crate ? CRATE_CELL_SCALE : 1f;
        // Read by slot index for every layout entry, so the list must hold at least state.slots()
        // entries.
        List<BatteryChassisVisualState.Cell> cells = state.cells();

        // 1. Installed cell models and side plates.
        for (int slot = 0; slot < layout.length; slot++) {
            BatteryChassisVisualState.Cell cell = cells.get(slot);
            if (!cell.empty()) {
                renderCell(poseStack, cutout, cell.kind(), layout[slot],
                        cellBase, cellScale, packedLight, packedOverlay);
            }
        }
        // Plate state is stored per world side, while the plate is drawn at the local side;
        // horizontal local sides are turned to world sides by the facing, and up and down are the
        // same in both frames.
        if (!crate) {
            for (Direction side : Direction.values()) {
                BatteryChassisVisualState.Plate plate = state.plate(
                        side.getAxis().isVertical() ? side : toWorld(side, facing));
                if (plate != BatteryChassisVisualState.Plate.NONE) {
                    renderPlate(poseStack, cutout, plate, metal(material),
                            side, packedLight, packedOverlay);
                }
            }
        }

        // Must come after the models, which are positioned in block units; from here on every
        // coordinate is in pixels from 0 to 16.
        poseStack.scale(1f / 16f, 1f / 16f, 1f / 16f);
        // Captured once after the scale and shared by all quads below.
        PoseStack.Pose pose = poseStack.last();

        // 2. Slot sockets, cell wiring and charge windows.
        for (int slot = 0; slot < layout.length; slot++) {
            BatteryChassisVisualState.Cell cell = cells.get(slot);
            float[] center = layout[slot];
            if (!crate) {
                // The socket is half a pixel wider than the cell, e.g. a diameter of 6 gives a
                // half width of 3.25.
                float socketHalf = center[2] / 2f + 0.25f;
                cube(cutout, pose, sprite(SOCKET),
                        16f, center[0] - socketHalf, PLINTH_TOP, center[1] - socketHalf,
                        center[0] + socketHalf, SOCKET_TOP, center[1] + socketHalf,
                        0xFFFFFF, packedLight, packedOverlay);
            }
            if (cell.empty()) {
                continue;
            }
            // Top in pixels. A standard rack cell gives 2.25 + 10 = 12.25, equal to STRAP_Y0, so
            // it gets no wire; a potato gives 2.25 + 7.5 = 9.75 and a wire up to 12.25.
            float top = cellBase + cellTop(cell.kind()) * cellScale;
            if (crate) {
                renderCrateWire(cutout, pose, wire, center, top, packedLight, packedOverlay);
            } else if (top < STRAP_Y0) {
                // wire from the cell top up to the strap
                cube(cutout, pose, wire, 16f, center[0] - WIRE_HALF, top, center[1] - WIRE_HALF,
                        center[0] + WIRE_HALF, STRAP_Y0, center[1] + WIRE_HALF, 0xFFFFFF, packedLight, packedOverlay);
            }
            // Windowless kinds have no glow entry, and an empty charge is skipped so no sliver is
            // drawn at zero.
            ResourceLocation glow = CELL_GLOWS.get(cell.kind());
            if (glow != null && cell.charge() > 0f) {
                renderWindows(cutout, pose, sprite(glow), center, cellBase,
                        cellScale, cell.charge(), packedOverlay);
            }
        }

        // The crate has no meter, so this lamp alone shows that energy is flowing.
        if (crate && state.flow() != BatteryChassisVisualState.Flow.IDLE) {
            cube(cutout, pose, sprite(CRATE_LAMP),
                    16f, CRATE_LAMP_BOX[0] - SURFACE, CRATE_LAMP_BOX[1], CRATE_LAMP_BOX[2] - SURFACE,
                    CRATE_LAMP_BOX[3] + SURFACE, CRATE_LAMP_BOX[4] + SURFACE, CRATE_LAMP_BOX[5] + SURFACE,
                    0xFFFFFF, LightTexture.FULL_BRIGHT, packedOverlay);
        }
        if (!crate) {
            renderStraps(cutout, pose, wire, layout, cells, packedLight, packedOverlay);
            renderMeter(cutout, pose, state, time, packedOverlay);
            renderLamps(cutout, pose, state.flow(), time, packedOverlay);
            // The band is tinted by the color's diffuse value and lit by the block's own light.
            if (blockEntity.color() != null) {
                renderBand(cutout, pose, blockEntity.color().getTextureDiffuseColor(),
                        packedLight, packedOverlay);
            }
        }
        poseStack.popPose();
    }

    /** The local side turned clockwise by the facing's steps from north, giving the world side. */
    private static Direction toWorld(Direction localSide, Direction facing) {
        // Example: facing east is one clockwise step, so local north maps to world east; facing
        // south is two steps, so local east maps to world west.
        Direction side = localSide;
        for (int turns = 0; turns < clockwiseSteps(facing); turns++) {
            side = side.getClockWise();
        }
        return side;
    }

    /** Quarter turns clockwise from north to reach {@code direction} on the horizontal plane. */
    private static int clockwiseSteps(Direction direction) {
        // With 2D data values south 0, west 1, north 2, east 3, floorMod keeps the result in 0 to
        // 3, e.g. west gives floorMod(1 - 2, 4) = 3.
        return Math.floorMod(direction.get2DDataValue() - Direction.NORTH.get2DDataValue(), 4);
    }

    /** Vertical sides use the flat plate model, tilted up or down; horizontal sides are turned around y. */
    private void renderPlate(
            PoseStack poseStack,
            VertexConsumer consumer,
            BatteryChassisVisualState.Plate plate,
            String metal,
            Direction side,
            int packedLight,
            int packedOverlay
    ) {
        // Connector plates use the port model, every other plate kind the contact model; vertical
        // sides use the flat style.
        boolean vertical = side.getAxis().isVertical();
        String role = plate == BatteryChassisVisualState.Plate.CONNECTOR ? "port" : "contact";
        String key = role + (vertical ? "_flat_" : "_") + metal;
        ModelResourceLocation model = PLATE_MODELS.get(key);
        // An unknown metal yields no key, and the plate is silently skipped.
        if (model == null) {
            return;
        }
        poseStack.pushPose();
        // The rotation is applied around the block center so the plate turns in place.
        poseStack.translate(0.5f, 0.5f, 0.5f);
        if (vertical) {
            // The flat model is tilted up 90 degrees for the top face and down 90 degrees for the
            // bottom face.
            poseStack.mulPose(Axis.XP.rotationDegrees(side == Direction.UP ? 90f : -90f));
        } else {
            // Example: east is one step, so the plate turns -90 degrees around y.
            poseStack.mulPose(Axis.YP.rotationDegrees(-90f * clockwiseSteps(side)));
        }
        poseStack.translate(-0.5f, -0.5f, -0.5f);
        renderModel(poseStack, consumer, model, packedLight, packedOverlay);
        poseStack.popPose();
    }

    private void renderCell(
            PoseStack poseStack,
            VertexConsumer consumer,
            String kind,
            float[] center,
            float cellBase,
            float cellScale,
            int packedLight,
            int packedOverlay
    ) {
        // A kind with no registered model is skipped, leaving only its socket.
        ModelResourceLocation model = CELL_MODELS.get(kind);
        if (model == null) {
            return;
        }
        // Shrinks x and z by diameter over native width, e.g. 3.12 / 6 = 0.52, while y takes
        // cellScale; the shift by -0.5 after scaling puts the model's block-space center on the
        // slot center.
        float scale = center[2] / CELL_WIDTH;
        poseStack.pushPose();
        // Divided by 16 because this runs before the pixel scale, while the pose is still in block
        // units.
        poseStack.translate(center[0] / 16f, cellBase / 16f, center[1] / 16f);
        poseStack.scale(scale, cellScale, scale);
        poseStack.translate(-0.5f, 0f, -0.5f);
        renderModel(poseStack, consumer, model, packedLight, packedOverlay);
        poseStack.popPose();
    }

    private void renderModel(
            PoseStack poseStack,
            VertexConsumer consumer,
            ModelResourceLocation model,
            int packedLight,
            int packedOverlay
    ) {
        // Looked up on every call; the model must have been registered through registerModels.
        BakedModel baked = Minecraft.getInstance().getModelManager().getModel(model);
        // No block state, white tint and empty model data; the render type is cutout, like the
        // buffer it draws into.
        modelRenderer.renderModel(poseStack.last(), consumer, null, baked,
                1f, 1f, 1f, packedLight, packedOverlay, ModelData.EMPTY, RenderType.cutout());
    }

    /** Four glowing windows around the cell, sized in the native frame and filled to the current charge. */
    private static void renderWindows(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            TextureAtlasSprite sprite,
            float[] center,
            float cellBase,
            float cellScale,
            float charge,
            int packedOverlay
    ) {
        // The windows scale with the cell's diameter, and reach adds SURFACE so the quads sit just
        // outside the scaled radius.
        float scale = center[2] / CELL_WIDTH;
        float half = WINDOW_HALF * scale;
        float reach = CELL_R * scale + SURFACE;
        float y0 = cellBase + WINDOW_Y0 * cellScale;
        // Example for a rack cell at half charge: y0 = 2.25 + 2.5 = 4.75 and y1 = 4.75 + 4.5 * 0.5
        // = 7. The clamp keeps a small nonzero charge at least 8% tall and caps charge above 1 at
        // the full window.
        float y1 = y0 + (WINDOW_Y1 - WINDOW_Y0) * cellScale * Mth.clamp(charge, 0.08f, 1f);
        float x = center[0];
        float z = center[1];
        // The whole sprite is stretched over the window at any fill level, not cropped to it.
        float u0 = sprite.getU0();
        float u1 = sprite.getU1();
        float v0 = sprite.getV0();
        float v1 = sprite.getV1();
        // The glow ignores the block's light level.
        int light = LightTexture.FULL_BRIGHT;
        quad(consumer, pose, new Vector3f(0f, 0f, -1f), 0xFFFFFF, light, packedOverlay,
                new float[] {x - half, y0, z - reach, u0, v1}, new float[] {x + half, y0, z - reach, u1, v1},
                new float[] {x + half, y1, z - reach, u1, v0}, new float[] {x - half, y1, z - reach, u0, v0});
        quad(consumer, pose, new Vector3f(0f, 0f, 1f), 0xFFFFFF, light, packedOverlay,
                new float[] {x - half, y0, z + reach, u0, v1}, new float[] {x + half, y0, z + reach, u1, v1},
                new float[] {x + half, y1, z + reach, u1, v0}, new float[] {x - half, y1, z + reach, u0, v0});
        quad(consumer, pose, new Vector3f(-1f, 0f, 0f), 0xFFFFFF, light, packedOverlay,
                new float[] {x - reach, y0, z - half, u0, v1}, new float[] {x - reach, y0, z + half, u1, v1},
                new float[] {x - reach, y1, z + half, u1, v0}, new float[] {x - reach, y1, z - half, u0, v0});
        quad(consumer, pose, new Vector3f(1f, 0f, 0f), 0xFFFFFF, light, packedOverlay,
                new float[] {x + reach, y0, z - half, u0, v1}, new float[] {x + reach, y0, z + half, u1, v1},
                new float[] {x + reach, y1, z + half, u1, v0}, new float[] {x + reach, y1, z - half, u0, v0});
    }

    /** One strap across each slot row that holds at least one cell. */
    private static void renderStraps(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            TextureAtlasSprite wire,
            float[][] layout,
            List<BatteryChassisVisualState.Cell> cells,
            int packedLight,
            int packedOverlay
    ) {
        // NaN never equals any value, so the first slot always opens a row; slots of one row are
        // contiguous in layout, so comparing with the previous z is enough to see each row once.
        float lastRow = Float.NaN;
        for (int slot = 0; slot < layout.length; slot++) {
            float row = layout[slot][1];
            if (row != lastRow) {
                lastRow = row;
                if (rowHasCell(layout, cells, row)) {
                    // The strap spans the full frame width whatever the row's cell count, at a
                    // fixed height above the cells.
                    cube(consumer, pose, wire, 16f, RAIL_OUT, STRAP_Y0,
                            row - STRAP_HALF, 16f - RAIL_OUT, STRAP_Y1,
                            row + STRAP_HALF, 0xFFFFFF, packedLight, packedOverlay);
                }
            }
        }
    }

    private static boolean rowHasCell(
            float[][] layout,
            List<BatteryChassisVisualState.Cell> cells,
            float row
    ) {
        for (int slot = 0; slot < layout.length; slot++) {
            // Rows are matched by exact float equality, which holds because every slot of a row
            // gets its z from the same expression.
            if (layout[slot][1] == row && !cells.get(slot).empty()) {
                return true;
            }
        }
        return false;
    }

    /** Wire from the cell top up to the crate bar, plus a run along z to the bar when the cell is off it. */
    private static void renderCrateWire(
            VertexConsumer consumer, PoseStack.Pose pose, TextureAtlasSprite wire,
            float[] center, float top, int packedLight, int packedOverlay) {
        float x = center[0];
        float z = center[1];
        // Clamps z into the bar's span; e.g. a cell at z = 6 meets the bar at 7.25, while one at z
        // = 8 meets it in place.
        float rail = z < CRATE_BAR_Z0 ? CRATE_BAR_Z0 : z > CRATE_BAR_Z1 ? CRATE_BAR_Z1 : z;
        float railY = CRATE_BAR_Y0;
        // Vertical wire from the cell top up to the bar height, at the cell's own position.
        cube(consumer, pose, wire, 16f, x - WIRE_HALF, top, z - WIRE_HALF,
                x + WIRE_HALF, railY, z + WIRE_HALF, 0xFFFFFF, packedLight, packedOverlay);
        // A horizontal run is added only when the cell sits more than a wire half-width off the
        // bar, e.g. 6 to 7.25 for the cell above, lying just under the bar height.
        if (Math.abs(rail - z) > WIRE_HALF) {
            cube(consumer, pose, wire, 16f, x - WIRE_HALF, railY - 2f * WIRE_HALF, Math.min(z, rail),
                    x + WIRE_HALF, railY, Math.max(z, rail), 0xFFFFFF, packedLight, packedOverlay);
        }
    }

    /**
     * Eight LEDs on each corner post; while charging the next segment blinks, while discharging the top
     * lit segment pulses.
     */
    private static void renderMeter(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            BatteryChassisVisualState state,
            float time,
            int packedOverlay
    ) {
        // With stable = 3 while charging, LEDs 0 to 2 stay lit and LED 3 blinks; with stable = 3
        // while discharging, LED 2 pulses instead.
        int stable = state.meterSegments();
        int blinking = -1;
        float brightness = 1f;
        if (state.flow() == BatteryChassisVisualState.Flow.CHARGING && stable < 8) {
            blinking = stable;
            // A hard on/off square wave from the sign of the sine, with a period of about 21
            // ticks.
            brightness = Mth.sin(time * 0.3f) > 0f ? 1f : 0f;
        } else if (state.flow() == BatteryChassisVisualState.Flow.DISCHARGING && stable > 0) {
            blinking = stable - 1;
            // A smooth pulse between 0.45 and 1.0 brightness.
            brightness = 0.45f + 0.55f * (0.5f + 0.5f * Mth.sin(time * 0.25f));
        }
        TextureAtlasSprite sprite = sprite(LED);
        for (int led = 0; led < 8; led++) {
            boolean lit = led < stable || led == blinking;
            float ledBrightness = led == blinking ? brightness : 1f;
            // The off half of a blink draws nothing at all rather than a black LED.
            if (!lit || ledBrightness <= 0.01f) {
                continue;
            }
            // The color is chosen by LED index, not by the charge level, then dimmed by its
            // brightness.
            int color = scale(led == 0 ? LED_EMPTY : led == 1 ? LED_LOW : LED_FULL, ledBrightness);
            float y0 = LED_Y0 + led * LED_PITCH;
            float y1 = y0 + LED_HEIGHT;
            // Posts start at 0 and 14 on each axis; each LED is drawn on the two outer faces of
            // all four posts, up to 64 quads when all eight are lit.
            for (float ox : new float[] {0f, 16f - POST}) {
                for (float oz : new float[] {0f, 16f - POST}) {
                    float cx = ox + POST / 2f;
                    float cz = oz + POST / 2f;
                    float face = oz == 0f ? -SURFACE : 16f + SURFACE;
                    float side = ox == 0f ? -SURFACE : 16f + SURFACE;
                    quad(consumer, pose, new Vector3f(0f, 0f, oz == 0f ? -1f : 1f), color, LightTexture.FULL_BRIGHT, packedOverlay,
                            new float[] {cx - LED_HALF, y0, face, sprite.getU0(), sprite.getV1()},
                            new float[] {cx + LED_HALF, y0, face, sprite.getU1(), sprite.getV1()},
                            new float[] {cx + LED_HALF, y1, face, sprite.getU1(), sprite.getV0()},
                            new float[] {cx - LED_HALF, y1, face, sprite.getU0(), sprite.getV0()});
                    quad(consumer, pose, new Vector3f(ox == 0f ? -1f : 1f, 0f, 0f), color, LightTexture.FULL_BRIGHT, packedOverlay,
                            new float[] {side, y0, cz - LED_HALF, sprite.getU0(), sprite.getV1()},
                            new float[] {side, y0, cz + LED_HALF, sprite.getU1(), sprite.getV1()},
                            new float[] {side, y1, cz + LED_HALF, sprite.getU1(), sprite.getV0()},
                            new float[] {side, y1, cz - LED_HALF, sprite.getU0(), sprite.getV0()});
                }
            }
        }
    }

    /** Flow lamp on all four sides, colored by flow and gently pulsing; nothing while idle. */
    private static void renderLamps(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            BatteryChassisVisualState.Flow flow,
            float time,
            int packedOverlay
    ) {
        // -1 cannot clash with a real color, since the colors are positive 24-bit values.
        int color = switch (flow) {
            case CHARGING -> LAMP_CHARGING;
            case DISCHARGING -> LAMP_DISCHARGING;
            case BALANCED -> LAMP_BALANCED;
            case IDLE -> -1;
        };
        if (color < 0) {
            return;
        }
        // A gentle pulse between 80% and 100% brightness.
        color = scale(color, 0.8f + 0.2f * Mth.sin(time * 0.2f));
        TextureAtlasSprite sprite = sprite(LED);
        float u0 = sprite.getU0();
        float u1 = sprite.getU1();
        float v0 = sprite.getV0();
        float v1 = sprite.getV1();
        int light = LightTexture.FULL_BRIGHT;
        float near = -SURFACE;
        float far = 16f + SURFACE;
        // One lamp quad per side: north and south at fixed z, west and east at fixed x, using the
        // same pixel span.
        quad(consumer, pose, new Vector3f(0f, 0f, -1f), color, light, packedOverlay,
                new float[] {LAMP_X0, LAMP_Y0, near, u0, v1}, new float[] {LAMP_X1, LAMP_Y0, near, u1, v1},
                new float[] {LAMP_X1, LAMP_Y1, near, u1, v0}, new float[] {LAMP_X0, LAMP_Y1, near, u0, v0});
        quad(consumer, pose, new Vector3f(0f, 0f, 1f), color, light, packedOverlay,
                new float[] {LAMP_X0, LAMP_Y0, far, u0, v1}, new float[] {LAMP_X1, LAMP_Y0, far, u1, v1},
                new float[] {LAMP_X1, LAMP_Y1, far, u1, v0}, new float[] {LAMP_X0, LAMP_Y1, far, u0, v0});
        quad(consumer, pose, new Vector3f(-1f, 0f, 0f), color, light, packedOverlay,
                new float[] {near, LAMP_Y0, LAMP_X0, u0, v1}, new float[] {near, LAMP_Y0, LAMP_X1, u1, v1},
                new float[] {near, LAMP_Y1, LAMP_X1, u1, v0}, new float[] {near, LAMP_Y1, LAMP_X0, u0, v0});
        quad(consumer, pose, new Vector3f(1f, 0f, 0f), color, light, packedOverlay,
                new float[] {far, LAMP_Y0, LAMP_X0, u0, v1}, new float[] {far, LAMP_Y0, LAMP_X1, u1, v1},
                new float[] {far, LAMP_Y1, LAMP_X1, u1, v0}, new float[] {far, LAMP_Y1, LAMP_X0, u0, v0});
    }

    /** Band around the top of the frame, tinted with the dye color. */
    private static void renderBand(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            int color,
            int packedLight,
            int packedOverlay
    ) {
        // Unlike the glowing parts, the band takes the block's packed light.
        TextureAtlasSprite sprite = sprite(DYED_BAND);
        float u0 = sprite.getU0();
        float u1 = sprite.getU1();
        // Only the strip of the sprite between V fractions 3/32 and 1/8 is sampled across the
        // band's height.
        float v0 = sprite.getV(3f / 32f);
        float v1 = sprite.getV(1f / 8f);
        float near = -SURFACE;
        float far = 16f + SURFACE;
        // Each quad spans the full width plus SURFACE at both ends, so the four faces meet at the
        // corners.
        quad(consumer, pose, new Vector3f(0f, 0f, -1f), color, packedLight, packedOverlay,
                new float[] {near, BAND_Y0, near, u0, v1}, new float[] {far, BAND_Y0, near, u1, v1},
                new float[] {far, BAND_Y1, near, u1, v0}, new float[] {near, BAND_Y1, near, u0, v0});
        quad(consumer, pose, new Vector3f(0f, 0f, 1f), color, packedLight, packedOverlay,
                new float[] {near, BAND_Y0, far, u0, v1}, new float[] {far, BAND_Y0, far, u1, v1},
                new float[] {far, BAND_Y1, far, u1, v0}, new float[] {near, BAND_Y1, far, u0, v0});
        quad(consumer, pose, new Vector3f(-1f, 0f, 0f), color, packedLight, packedOverlay,
                new float[] {near, BAND_Y0, near, u0, v1}, new float[] {near, BAND_Y0, far, u1, v1},
                new float[] {near, BAND_Y1, far, u1, v0}, new float[] {near, BAND_Y1, near, u0, v0});
        quad(consumer, pose, new Vector3f(1f, 0f, 0f), color, packedLight, packedOverlay,
                new float[] {far, BAND_Y0, near, u0, v1}, new float[] {far, BAND_Y0, far, u1, v1},
                new float[] {far, BAND_Y1, far, u1, v0}, new float[] {far, BAND_Y1, near, u0, v0});
    }

    /**
     * A textured box; each face samples the share of the sprite given by its size over {@code scaleBlocks},
     * capped at the full sprite.
     */
    private static void cube(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            TextureAtlasSprite sprite,
            float scaleBlocks,
            float x0,
            float y0,
            float z0,
            float x1,
            float y1,
            float z1,
            int color,
            int packedLight,
            int packedOverlay
    ) {
        // Every caller passes 16, so a face samples size / 16 of the sprite, e.g. a 0.4-pixel wire
        // samples 2.5% of its width and a 6.5-pixel socket about 41%; faces of 16 or more use the
        // whole sprite.
        float u0 = sprite.getU0();
        float v0 = sprite.getV0();
        float uw = sprite.getU1() - u0;
        float vh = sprite.getV1() - v0;
        float ux = u0 + uw * Math.min(1f, (x1 - x0) / scaleBlocks);
        float uz = u0 + uw * Math.min(1f, (z1 - z0) / scaleBlocks);
        float vy = v0 + vh * Math.min(1f, (y1 - y0) / scaleBlocks);
        float vz = v0 + vh * Math.min(1f, (z1 - z0) / scaleBlocks);
        // The sprite's top edge lies at the box top on the side faces; the top and bottom faces
        // map x to u and z to v.
        quad(consumer, pose, new Vector3f(0f, 0f, -1f), color, packedLight, packedOverlay,
                new float[] {x0, y0, z0, u0, vy}, new float[] {x1, y0, z0, ux, vy},
                new float[] {x1, y1, z0, ux, v0}, new float[] {x0, y1, z0, u0, v0});
        quad(consumer, pose, new Vector3f(0f, 0f, 1f), color, packedLight, packedOverlay,
                new float[] {x0, y0, z1, u0, vy}, new float[] {x1, y0, z1, ux, vy},
                new float[] {x1, y1, z1, ux, v0}, new float[] {x0, y1, z1, u0, v0});
        quad(consumer, pose, new Vector3f(-1f, 0f, 0f), color, packedLight, packedOverlay,
                new float[] {x0, y0, z0, u0, vy}, new float[] {x0, y0, z1, uz, vy},
                new float[] {x0, y1, z1, uz, v0}, new float[] {x0, y1, z0, u0, v0});
        quad(consumer, pose, new Vector3f(1f, 0f, 0f), color, packedLight, packedOverlay,
                new float[] {x1, y0, z0, u0, vy}, new float[] {x1, y0, z1, uz, vy},
                new float[] {x1, y1, z1, uz, v0}, new float[] {x1, y1, z0, u0, v0});
        quad(consumer, pose, new Vector3f(0f, 1f, 0f), color, packedLight, packedOverlay,
                new float[] {x0, y1, z0, u0, v0}, new float[] {x1, y1, z0, ux, v0},
                new float[] {x1, y1, z1, ux, vz}, new float[] {x0, y1, z1, u0, vz});
        quad(consumer, pose, new Vector3f(0f, -1f, 0f), color, packedLight, packedOverlay,
                new float[] {x0, y0, z0, u0, v0}, new float[] {x1, y0, z0, ux, v0},
                new float[] {x1, y0, z1, ux, vz}, new float[] {x0, y0, z1, u0, vz});
    }

    /** A single face; the winding is flipped when needed so the face points along the given normal. */
    private static void quad(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            Vector3f normal,
            int color,
            int packedLight,
            int packedOverlay,
            float[] p0,
            float[] p1,
            float[] p2,
            float[] p3
    ) {
        // The winding is decided by the cross product of the first two edges against the given
        // normal, so callers may list corners in either order; a negative dot product reverses
        // them to p0, p3, p2, p1.
        Vector3f edge1 = new Vector3f(p1[0] - p0[0], p1[1] - p0[1], p1[2] - p0[2]);
        Vector3f edge2 = new Vector3f(p2[0] - p0[0], p2[1] - p0[1], p2[2] - p0[2]);
        boolean flip = edge1.cross(edge2).dot(normal) < 0f;
        float[][] quad = flip ? new float[][] {p0, p3, p2, p1} : new float[][] {p0, p1, p2, p3};
        // Alpha is always written as fully opaque, whatever the upper bits of color hold.
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        for (float[] vertex : quad) {
            // The normal is passed untransformed and transformed through the pose by setNormal.
            consumer.addVertex(pose, vertex[0], vertex[1], vertex[2])
                    .setColor(r, g, b, 0xFF)
                    .setUv(vertex[3], vertex[4])
                    .setOverlay(packedOverlay)
                    .setLight(packedLight)
                    .setNormal(pose, normal.x(), normal.y(), normal.z());
        }
    }

    /**
     * Looked up from the block atlas on every call, including once per slot for the socket sprite.
     */
    private static TextureAtlasSprite sprite(ResourceLocation id) {
        return Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(id);
    }

    /**
     * Multiplies each channel by the factor and rounds, e.g. a channel of 200 at 0.45 becomes 90;
     * callers pass factors up to 1, so channels stay within 0 to 255, and no alpha is kept.
     */
    private static int scale(int color, float factor) {
        int r = Math.round(((color >> 16) & 0xFF) * factor);
        int g = Math.round(((color >> 8) & 0xFF) * factor);
        int b = Math.round((color & 0xFF) * factor);
        return (r << 16) | (g << 8) | b;
    }
}
