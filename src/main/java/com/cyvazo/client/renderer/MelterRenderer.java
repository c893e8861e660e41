/*
 * Draws the melter block entity's moving and state-driven parts each frame: material-specific
 * roll, fin, pump and servo models, an optional battery cell, the input items, a heat bar, charge
 * LEDs, two tank columns and a molten pool. Each render call first advances the block's shared
 * Animation record from its synced visual state by the elapsed game time, then turns the pose to
 * the block's facing and draws. Parts are looked up by material name in static maps that
 * registerModels hands to model registration, so they can be fetched as baked models later. Molten
 * parts get extra block light from the heat glow.
 */
package com.cyvazo.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.cyvazo.CyvaZo;
import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.blockentity.MelterBlockEntity;
import com.cyvazo.content.blockentity.MelterVisualState;
import com.cyvazo.content.energy.HeatCoreMaterial;
import com.cyvazo.content.machine.CrushHeadMaterial;
import com.cyvazo.content.machine.FluidPumpMaterial;
import com.cyvazo.content.machine.ServoMaterial;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Vector3f;

public class MelterRenderer implements BlockEntityRenderer<MelterBlockEntity> {
	/**
	 * Keyed by each material's serialized name plus "unique"; any other name returns null, and
	 * renderPart then draws nothing.
	 */
	private static final Map<String, ModelResourceLocation> ROLL_MODELS = new HashMap<>();
	private static final Map<String, ModelResourceLocation> FIN_MODELS = new HashMap<>();
	private static final Map<String, ModelResourceLocation> PUMP_MODELS = new HashMap<>();
	private static final Map<String, ModelResourceLocation> SERVO_MODELS = new HashMap<>();

	private static final ResourceLocation LED = CyvaZo.id("block/crusher/fx/led");
	private static final ResourceLocation GLOW = CyvaZo.id("textures/block/furnace/fx/glow.png");

	/**
	 * Positions below are in block pixels (1/16 block); PART_CENTRE is the pivot at the middle of
	 * a 16-pixel part model.
	 */
	private static final float PART_CENTRE = 8.0F;
	private static final float ROLL_Y = 13.75F;
	private static final float[] ROLL_ZS = { 6.0F, 8.5F };
	/**
	 * Roll speed in turns per tick is TURNS_PER_MELT / cycleTicks, clamped: a 60-tick cycle gives
	 * 0.05, a 600-tick cycle's 0.005 is raised to 0.008333334 (one turn per 120 ticks), and cycles
	 * under 30 ticks are capped at 0.1.
	 */
	private static final float TURNS_PER_MELT = 3.0F;
	private static final float MIN_TURNS_PER_TICK = 0.008333334F;
	private static final float MAX_TURNS_PER_TICK = 0.1F;

	private static final float[] FEED_XS = { 7.0F, 9.0F };
	private static final float FEED_Y = 14.85F;
	private static final float FEED_Z = 7.25F;
	private static final float FEED_SIZE = 3.0F;

	private static final float[] CHAMBER = { 5.5F, 4.5F, 2.0F, 10.5F, 9.0F, 8.5F };
	private static final float POOL_X0 = 6.5F;
	private static final float POOL_X1 = 9.5F;
	private static final float POOL_Z0 = 3.5F;
	private static final float POOL_Z1 = 7.25F;
	private static final float POOL_Y0 = 4.75F;
	private static final float POOL_Y1 = 6.25F;
	/**
	 * The pool never shows below 12% of its depth once melting starts: level = 4.75 + 1.5 * (0.12
	 * + 0.88 * progress), so progress 0.5 gives 5.59.
	 */
	private static final float POOL_MIN = 0.12F;

	private static final float[] MELT_XS = { 7.25F, 8.75F };
	private static final float MELT_Z = 5.25F;
	private static final float MELT_SIZE = 2.25F;

	private static final float BAR_X0 = 5.5F;
	private static final float BAR_X1 = 10.5F;
	private static final float BAR_Y0 = 2.5F;
	private static final float BAR_Y1 = 3.5F;
	private static final float BAR_Z = 1.75F;

	/**
	 * Read by renderColumn as minX, minZ, maxX, maxZ; the column's height comes from COLUMN_Y0,
	 * COLUMN_Y1 and the fill.
	 */
	private static final float[] COLUMN_IN = { 1.25F, 1.0F, 3.25F, 3.0F };
	private static final float[] COLUMN_OUT = { 12.75F, 1.0F, 14.75F, 3.0F };
	private static final float COLUMN_Y0 = 3.0F;
	/**
	 * Columns are 8 pixels tall, from 3 to 11.
	 */
	private static final float COLUMN_Y1 = COLUMN_Y0 + 8.0F;

	private static final float CELL_X = 2.125F;
	private static final float CELL_Y = 3.9F;
	private static final float CELL_Z = 13.375F;
	private static final float CELL_SCALE = 0.45F;

	/**
	 * Offset along the cell model's length after it is laid on its side, so the point five pixels
	 * up the model lands on the CELL position.
	 */
	private static final float CELL_HALF_LENGTH = 5.0F;
	private static final float METER_X = 3.75F;
	private static final float LED_Y0 = 5.5F;
	private static final float LED_PITCH = 1.0F;
	private static final float LED_HEIGHT = 0.75F;
	private static final float LED_Z0 = 12.75F;
	private static final float LED_Z1 = 14.25F;

	/**
	 * Pulls overlay quads off the model face by a fraction of a pixel so they do not share the
	 * face's depth.
	 */
	private static final float SURFACE = 0.02F;
	/**
	 * Fluid opacity out of 255; the fluid's own tint alpha is masked off in renderFluid.
	 */
	private static final int FLUID_ALPHA = 220;
	private static final int LED_COLOR = 0x8CF07A;

	static {
		// Runs at class load, so every map is complete before registerModels or render reads it.
		for (CrushHeadMaterial material : CrushHeadMaterial.values()) {
			ROLL_MODELS.put(material.getSerializedName(), part("roll_" + material.getSerializedName()));
		}
		ROLL_MODELS.put("unique", part("roll_unique"));

		for (HeatCoreMaterial material : HeatCoreMaterial.values()) {
			FIN_MODELS.put(material.getSerializedName(), part("fins_" + material.getSerializedName()));
		}
		FIN_MODELS.put("unique", part("fins_unique"));

		for (FluidPumpMaterial material : FluidPumpMaterial.values()) {
			PUMP_MODELS.put(material.getSerializedName(), part("pump_" + material.getSerializedName()));
		}
		PUMP_MODELS.put("unique", part("pump_unique"));

		for (ServoMaterial material : ServoMaterial.values()) {
			SERVO_MODELS.put(material.getSerializedName(), part("servo_" + material.getSerializedName()));
		}
		SERVO_MODELS.put("unique", part("servo_unique"));
	}

	private final ModelBlockRenderer modelRenderer;
	private final ItemRenderer itemRenderer;

	public MelterRenderer(BlockEntityRendererProvider.Context context) {
		this.modelRenderer = context.getBlockRenderDispatcher().getModelRenderer();
		this.itemRenderer = context.getItemRenderer();
	}

	/**
	 * Must be wired to ModelEvent.RegisterAdditional so these standalone models are baked and
	 * getModel can resolve them at render time.
	 */
	public static void registerModels(ModelEvent.RegisterAdditional event) {
		ROLL_MODELS.values().forEach(event::register);
		FIN_MODELS.values().forEach(event::register);
		PUMP_MODELS.values().forEach(event::register);
		SERVO_MODELS.values().forEach(event::register);
	}

	private static ModelResourceLocation part(String name) {
		return new ModelResourceLocation(CyvaZo.id("block/melter/" + name), "standalone");
	}

	private static ModelResourceLocation cellModel(String kind) {
		return new ModelResourceLocation(CyvaZo.id("block/battery_chassis/cell_" + kind), "standalone");
	}

	@Override
	public void render(MelterBlockEntity blockEntity, float partialTick, PoseStack poseStack,
			MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
		// Without a level there is no game time for the clock and no level to pass to the item
		// renderer.
		if (blockEntity.getLevel() == null) return;

		MelterVisualState state = blockEntity.visualState();
		MelterVisualState.Animation animation = blockEntity.animation();
		// Game time in ticks; animate measures how far it has moved since the last frame.
		float time = AnimationClock.ticks(blockEntity.getLevel(), partialTick);

		animate(animation, state, time);

		// A stable per-block seed for item rendering; each drawn item adds its own offset.
		int seed = (int) blockEntity.getBlockPos().asLong();
		Direction facing = blockEntity.getBlockState().getValue(BaseMachineBlock.FACING);

		// Rotates about the block's vertical centre line: a north facing (Y rotation 180) gives no
		// turn and south (0) gives 180 degrees.
		poseStack.pushPose();
		poseStack.translate(0.5F, 0.0F, 0.5F);
		poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - facing.toYRot()));
		poseStack.translate(-0.5F, 0.0F, -0.5F);

		VertexConsumer cutout = bufferSource.getBuffer(Sheets.cutoutBlockSheet());

		ModelResourceLocation roll = ROLL_MODELS.get(state.crushHead());
		if (roll != null) {
			// animation.angle is a fraction of a turn in [0, 1), so multiplying by 360 gives
			// degrees.
			for (int i = 0; i < ROLL_ZS.length; i++) {
				// Paired rolls turn in opposite directions.
				float direction = i == 0 ? 360.0F : -360.0F;

				renderRoll(poseStack, cutout, roll, ROLL_ZS[i], direction * animation.angle,
						packedLight, packedOverlay);
			}
		}

		renderPart(poseStack, cutout, FIN_MODELS.get(state.heatCore()), packedLight, packedOverlay);
		renderPart(poseStack, cutout, PUMP_MODELS.get(state.pump()), packedLight, packedOverlay);
		renderPart(poseStack, cutout, SERVO_MODELS.get(state.servo()), packedLight, packedOverlay);

		if (!state.cell().isEmpty()) {
			renderCell(poseStack, cutout, state.cell(), packedLight, packedOverlay);
		}

		// The wobble is passed only while working with a positive setpoint; otherwise zero is
		// passed.
		float heat = FurnaceGlow.wobbled(animation.heat,
				state.setpoint() > 0 && state.working() ? state.wobble() : 0, time, 0);

		float glow = FurnaceGlow.strength(heat);
		// Block light is raised to at least 15 times the glow; glow 0.5 gives at least 8.
		int blight = Math.max(LightTexture.block(packedLight), Math.round(15 * glow));
		int meltLight = LightTexture.pack(blight, LightTexture.sky(packedLight));

		// Items are drawn before the 1/16 scale below because renderLying converts pixels to
		// blocks itself.
		renderItems(blockEntity, poseStack, bufferSource, state, animation, meltLight, packedLight, packedOverlay, seed);

		// From here on, coordinates are in pixels for the glow, bar, LED and fluid geometry.
		poseStack.scale(1 / 16F, 1 / 16F, 1 / 16F);
		PoseStack.Pose pose = poseStack.last();

		if (glow > 0) {
			FurnaceGlow.chamberGlow(bufferSource.getBuffer(RenderType.eyes(GLOW)), pose,
					CHAMBER, FurnaceGlow.glow(heat, 0.7F), packedOverlay);
		}

		// Re-fetched because requesting the eyes buffer may have ended the earlier cutout batch.
		cutout = bufferSource.getBuffer(Sheets.cutoutBlockSheet());

		FurnaceGlow.heatBar(cutout, pose, FurnaceGlow.sprite(LED), BAR_X0, BAR_Y0, BAR_X1, BAR_Y1, BAR_Z - SURFACE,
				heat, state.target(), state.setpoint(), state.overheating(), state.maxHeat(),
				LightTexture.FULL_BRIGHT, packedOverlay);

		// A negative charge means there is no charge to show, so the meter stays dark.
		if (state.charge() >= 0.0F) {
			renderCharge(cutout, pose, state.chargeSegments(), packedOverlay);
		}

		// Fluids render as translucent cubes.
		VertexConsumer translucent = bufferSource.getBuffer(Sheets.translucentCullBlockSheet());

		renderColumn(translucent, pose, fluid(state.inputFluid()), animation.inputFill, COLUMN_IN,
				packedLight, packedOverlay);
		renderColumn(translucent, pose, fluid(state.outputFluid()), animation.outputFill, COLUMN_OUT,
				packedLight, packedOverlay);

		Fluid product = fluid(state.product());

		// Same level formula as the melting items in renderItems, so they sink with the surface.
		if (product != Fluids.EMPTY && animation.progress > 0) {
			float level = POOL_Y0 + (POOL_Y1 - POOL_Y0) * (POOL_MIN + (1.0F - POOL_MIN) * animation.progress);

			renderFluid(translucent, pose, product, POOL_X0, POOL_Y0, POOL_Z0, POOL_X1, level, POOL_Z1,
					meltLight, packedOverlay);
		}

		poseStack.popPose();
	}

	/**
	 * The first call (lastTime NaN) snaps every value to the state; later calls ease by delta,
	 * which is clamped to 0 to 10 ticks so a long pause cannot jump the animation.
	 */
	private static void animate(MelterVisualState.Animation animation, MelterVisualState state, float gameTime) {
		boolean first = Double.isNaN(animation.lastTime);
		float delta = first ? 0.0F : Mth.clamp((float) (gameTime - animation.lastTime), 0.0F, 10.0F);
		animation.lastTime = gameTime;

		// Heat closes 8% of the gap per tick: one tick moves it 8%, the 10-tick maximum moves it
		// 80%.
		animation.heat = first ? state.heat() : animation.heat + (state.heat() - animation.heat)
				* Math.min(1.0F, delta * 0.08F);

		animation.inputFill = ease(first, animation.inputFill, state.inputFill(), delta);
		animation.outputFill = ease(first, animation.outputFill, state.outputFill(), delta);

		// A new synced progress overrides the local estimate; between updates progress advances by
		// delta / cycleTicks, e.g. 0.01 per tick for a 100-tick cycle, capped at 1.
		if (state.progress() != animation.syncedProgress) {
			animation.syncedProgress = state.progress();
			animation.progress = state.progress();
		} else if (state.working() && state.cycleTicks() > 0) {
			animation.progress = Math.min(1.0F, animation.progress + delta / state.cycleTicks());
		}

		float target = 0.0F;

		if (state.working() && state.cycleTicks() > 0) {
			target = Mth.clamp(TURNS_PER_MELT / state.cycleTicks(), MIN_TURNS_PER_TICK, MAX_TURNS_PER_TICK);
		}

		// Wind up quickly, wind down slowly.
		float rate = target > animation.speed ? 0.12F : 0.05F;

		// Speed eases toward the target at 12% per tick when rising and 5% when falling; a
		// one-tick step from 0 toward 0.05 gives 0.006.
		animation.speed += (target - animation.speed) * Math.min(1.0F, delta * rate);
		// Modulo 1 keeps the angle a fraction of a turn in [0, 1).
		animation.angle = (animation.angle + animation.speed * delta) % 1.0F;

		// A new stack is made only when the item changes, so the same instance is reused across
		// frames; air becomes the empty stack.
		if (animation.primary.getItem() != state.primary()) {
			animation.primary = state.primary() == Items.AIR ? ItemStack.EMPTY : new ItemStack(state.primary());
		}

		if (animation.secondary.getItem() != state.secondary()) {
			animation.secondary = state.secondary() == Items.AIR ? ItemStack.EMPTY : new ItemStack(state.secondary());
		}
	}

	/**
	 * Snaps on the first frame, otherwise closes 10% of the gap per tick of delta, up to the full
	 * gap.
	 */
	private static float ease(boolean first, float current, float target, float delta) {
		return first ? target : current + (target - current) * Math.min(1.0F, delta * 0.10F);
	}

	/**
	 * Moves to the axle at (ROLL_Y, centreZ), spins about X, then shifts back by the part centre
	 * so the model's middle sits on the axle; X is left unchanged.
	 */
	private void renderRoll(PoseStack poseStack, VertexConsumer consumer, ModelResourceLocation location,
			float centreZ, float angle, int packedLight, int packedOverlay) {
		poseStack.pushPose();
		poseStack.translate(0.0F, ROLL_Y / 16.0F, centreZ / 16.0F);
		poseStack.mulPose(Axis.XP.rotationDegrees(angle));
		poseStack.translate(0.0F, -PART_CENTRE / 16.0F, -PART_CENTRE / 16.0F);

		renderPart(poseStack, consumer, location, packedLight, packedOverlay);
		poseStack.popPose();
	}

	private void renderPart(PoseStack poseStack, VertexConsumer consumer, ModelResourceLocation location,
			int packedLight, int packedOverlay) {
		// Material names with no model map to null here.
		if (location == null) return;

		BakedModel model = Minecraft.getInstance().getModelManager().getModel(location);

		// No block state is passed, and white tint leaves the model's colours unchanged.
		modelRenderer.renderModel(poseStack.last(), consumer, null, model, 1.0F, 1.0F, 1.0F,
				packedLight, packedOverlay, ModelData.EMPTY, RenderType.cutout());
	}

	private void renderCell(PoseStack poseStack, VertexConsumer consumer, String kind,
			int packedLight, int packedOverlay) {
		// Lays the battery chassis cell model on its side, scaled down.
		poseStack.pushPose();
		poseStack.translate(CELL_X / 16.0F, CELL_Y / 16.0F, CELL_Z / 16.0F);
		poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
		poseStack.scale(CELL_SCALE, CELL_SCALE, CELL_SCALE);
		// Applied after the scale, in model space, so model point (8, 5, 8) lands on (CELL_X,
		// CELL_Y, CELL_Z).
		poseStack.translate(-PART_CENTRE / 16.0F, -CELL_HALF_LENGTH / 16.0F, -PART_CENTRE / 16.0F);

		renderPart(poseStack, consumer, cellModel(kind), packedLight, packedOverlay);
		poseStack.popPose();
	}

	/** Draws the input items in the feed hopper and, while melting, shrinking copies in the pool. */
	private void renderItems(MelterBlockEntity blockEntity, PoseStack poseStack,
			MultiBufferSource bufferSource, MelterVisualState state, MelterVisualState.Animation animation,
			int meltLight, int packedLight, int packedOverlay, int seed) {
		ItemStack[] stacks = { animation.primary, animation.secondary };
		// Six bobs per roll turn with a 0.15-pixel amplitude; the two items move in opposite
		// directions.
		float jostle = state.working() ? Mth.sin(animation.angle * Mth.TWO_PI * 6) * 0.15F : 0.0F;
		float melt = Mth.clamp(animation.progress, 0.0F, 1.0F);

		for (int i = 0; i < stacks.length; i++) {
			ItemStack stack = stacks[i];

			if (stack.isEmpty()) continue;

			renderLying(stack, FEED_SIZE, FEED_XS[i], FEED_Y + (i == 0 ? jostle : -jostle), FEED_Z,
					25.0f + i * 130.0f, blockEntity, poseStack, bufferSource, packedLight, packedOverlay, seed + i);

			// Melting copies need both progress and a product id.
			if (melt > 0 && !state.product().isEmpty()) {
				// Shrinks linearly from 2.25 pixels to a quarter of that, 0.5625, at full
				// progress.
				float size = MELT_SIZE * (1.0F - 0.75F * melt);
				float height = POOL_Y0 + (POOL_Y1 - POOL_Y0) * (POOL_MIN + (1.0F - POOL_MIN) * melt);

				// The melting item sits just below the pool surface.
				renderLying(stack, size, MELT_XS[i], height - size * 0.15F, MELT_Z, 70.0f + i * 110.0f,
						blockEntity, poseStack, bufferSource, meltLight, packedOverlay, seed + 2 + i);
			}
		}
	}

	private void renderLying(ItemStack stack, float size, float centreX, float baseY, float centreZ,
			float spin, MelterBlockEntity blockEntity, PoseStack poseStack, MultiBufferSource bufferSource,
			int light, int overlay, int seed) {
		// Block items stand as cubes; everything else lies flat.
		boolean block = stack.getItem() instanceof BlockItem;

		poseStack.pushPose();
		// Block items are lifted by a quarter of their size and flat items by 0.2 pixels above
		// baseY.
		poseStack.translate(centreX / 16.0F, (baseY + (block ? size / 4.0F : 0.2F)) / 16.0F, centreZ / 16.0F);
		poseStack.mulPose(Axis.YP.rotationDegrees(spin));

		// Flat items are tipped 90 degrees about X to lie down after the spin.
		if (!block) {
			poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
		}

		poseStack.scale(size / 16.0F, size / 16.0F, size / 16.0F);

		// The FIXED display context is used, with the caller's light, so molten copies can be lit
		// brighter than the hopper items.
		itemRenderer.renderStatic(stack, ItemDisplayContext.FIXED, light, overlay, poseStack,
				bufferSource, blockEntity.getLevel(), seed);
		poseStack.popPose();
	}

	/** Fills a tank column up to its level; empty columns draw nothing. */
	private static void renderColumn(VertexConsumer consumer, PoseStack.Pose pose, Fluid fluid,
			float fill, float[] column, int packedLight, int packedOverlay) {
		// Fills at or below 0.005 are skipped along with empty fluids.
		if (fluid == Fluids.EMPTY || fill <= 0.005F) return;

		// Fill is clamped to [0, 1]; a fill of 0.5 puts the top at 7 pixels.
		float top = COLUMN_Y0 + (COLUMN_Y1 - COLUMN_Y0) * Mth.clamp(fill, 0.0F, 1.0F);

		renderFluid(consumer, pose, fluid, column[0], COLUMN_Y0, column[1], column[2], top, column[3],
				packedLight, packedOverlay);
	}

	private static void renderFluid(VertexConsumer consumer, PoseStack.Pose pose, Fluid fluid,
			float minX, float minY, float minZ, float maxX, float maxY, float maxZ,
			int packedLight, int packedOverlay) {
		IClientFluidTypeExtensions fluidType = IClientFluidTypeExtensions.of(fluid);
		TextureAtlasSprite sprite = FurnaceGlow.sprite(fluidType.getStillTexture());
		// Only the RGB part of the tint is kept; opacity comes from FLUID_ALPHA.
		int color = fluidType.getTintColor() & 0xFFFFFF;

		FurnaceGlow.cube(consumer, pose, sprite, 16.0F, minX, minY, minZ, maxX, maxY, maxZ, color,
				FLUID_ALPHA, packedLight, packedOverlay);
	}

	private static Fluid fluid(String id) {
		// Empty or unparsable ids give Fluids.EMPTY; an id with no registered fluid gets the fluid
		// registry's default.
		ResourceLocation location = id.isEmpty() ? null : ResourceLocation.tryParse(id);
		return location == null ? Fluids.EMPTY : BuiltInRegistries.FLUID.get(location);
	}

	/** Lights one LED rung per charge segment on the side meter. */
	private static void renderCharge(VertexConsumer consumer, PoseStack.Pose pose, int lit, int packedOverlay) {
		TextureAtlasSprite sprite = FurnaceGlow.sprite(LED);
		// The meter face sits just off X = 3.75 and faces toward negative X.
		float meter = METER_X - 0.02F;
		Vector3f normal = new Vector3f(-1.0F, 0.0F, 0.0F);

		// Rung i spans 5.5 + i to 6.25 + i pixels up; lit comes straight from chargeSegments with
		// no upper bound here.
		for (int i = 0; i < lit; i++) {
			float a = LED_Y0 + i * LED_PITCH;
			float b = a + LED_HEIGHT;

			// Full-bright light keeps the LEDs visible in the dark; corners run bottom-near,
			// bottom-far, top-far, top-near with V1 at the bottom.
			FurnaceGlow.quad(consumer, pose, normal, LED_COLOR, 255, LightTexture.FULL_BRIGHT,
					packedOverlay,
					new float[] { meter, a, LED_Z0, sprite.getU0(), sprite.getV1() },
					new float[] { meter, a, LED_Z1, sprite.getU1(), sprite.getV1() },
					new float[] { meter, b, LED_Z1, sprite.getU1(), sprite.getV0() },
					new float[] { meter, b, LED_Z0, sprite.getU0(), sprite.getV0() });
		}
	}
}
