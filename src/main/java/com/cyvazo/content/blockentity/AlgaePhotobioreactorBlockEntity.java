/*
 * Runs an algae photobioreactor as a server-ticked block entity with six item slots, a water tank
 * and a carbon tank. Each tick, serverTick calls tickCulture, which reads the light from the block
 * above and looks up an AlgaeGrowthRecipe for the two tanks' fluids. Without light or a matching
 * recipe the culture dies back; otherwise it grows, and progress advances until harvest can draw
 * the media and store the result. Next, serverTick sets the block's active flag from growing.
 * Every fifth game tick it then pushes a fresh visual state to clients, but only if that state's
 * key has changed. Density, progress and aeration are saved, while growing and lit are worked out
 * again each tick.
 */
package com.cyvazo.content.blockentity;

import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.recipe.AlgaeGrowthRecipe;
import com.cyvazo.content.registry.ModBlockEntities;
import com.cyvazo.content.registry.ModFluids;
import com.cyvazo.content.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.Mth;
import net.minecraft.world.Containers;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The Algae Photobioreactor. Under a light, its culture grows on water and a carbon feed
 * (AlgaeCultureDynamics): density climbs a logistic curve, and harvest progress advances by the
 * density times the aeration's growth. A harvest draws the recipe's water and its carbon scaled by
 * the aeration, and puts the result in the harvest slots. In the dark, or without media, the
 * culture dies back toward the seeding floor while the harvest progress waits.
 *
 * <p>Slots: 0..4 the harvest, 5 Urea (one Urea per harvest adds one more of the result). Saves from
 * before the Urea slot had five slots; they load into six. No machine type: it rolls no traits.
 */
public class AlgaePhotobioreactorBlockEntity extends BlockEntity implements MenuProvider, MachineInfoProvider {
    /** Menu data indices; the density in thousandths. */
    public static final int DATA_PROGRESS = 0;
    public static final int DATA_DENSITY = 1;
    public static final int DATA_AERATION = 2;
    public static final int DATA_WATER = 3;
    public static final int DATA_CARBON = 4;
    public static final int DATA_COUNT = 5;
    /**
     * Both tanks share this capacity, in mB; the visual state divides each tank's fill by its
     * capacity.
     */
    static final int TANK_CAPACITY = 8000;
    static final int SLOT_COUNT = 6;
    /**
     * The harvest slots are indices 0 up to HARVEST_SLOTS minus one. The Urea slot index therefore
     * equals HARVEST_SLOTS, which keeps insertHarvest's loop off it.
     */
    static final int HARVEST_SLOTS = 5;
    static final int UREA_SLOT = 5;
    /**
     * In game ticks: syncVisualState acts only when the game time is a multiple of this, so it
     * sends at most one client update per five ticks.
     */
    private static final int VISUAL_SYNC_INTERVAL = 5;

    private final ItemStackHandler inventory = new ItemStackHandler(SLOT_COUNT) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Only the Urea slot is filtered; the harvest slots accept any item, and insertItem
            // merges a harvest only into an empty slot or a matching stack.
            return slot != UREA_SLOT || stack.is(ModItems.UREA.get());
        }

        @Override
        protected void onContentsChanged(int slot) {
            // A slot change only marks the block entity for saving; clients learn of it later
            // through syncVisualState.
            setChanged();
        }
    };
    /**
     * Only water passes this validator, and MediaHandler.fill uses the same check to choose which
     * tank a fluid goes to.
     */
    private final FluidTank waterTank = new FluidTank(TANK_CAPACITY, stack -> stack.is(Fluids.WATER)) {
        @Override
        protected void onContentsChanged() {
            setChanged();
        }
    };
    /**
     * Accepts either carbon fluid, but a FluidTank holds one fluid at a time, so the other one is
     * refused until the tank empties.
     */
    private final FluidTank carbonTank = new FluidTank(TANK_CAPACITY,
            stack -> stack.is(ModFluids.CARBON_MONOXIDE_SOURCE.get()) || stack.is(ModFluids.CARBON_EXHAUST_SOURCE.get())) {
        @Override
        protected void onContentsChanged() {
            setChanged();
        }
    };
    private final IFluidHandler fluidHandler = new MediaHandler();
    /** Takes harvest out of slots 0..4 and Urea into slot 5. */
    private final IItemHandler itemHandler =
            MachineSlotView.of(inventory, slot -> slot == UREA_SLOT, slot -> slot < HARVEST_SLOTS);

    /**
     * The culture starts at the seeding floor, and loadAdditional clamps saved densities to 0..1.
     */
    private double density = AlgaeCultureDynamics.SEED_DENSITY;
    /**
     * Fractional ticks, capped at the recipe's processingTicks; the menu and the info readout
     * truncate it to an int.
     */
    private double progress;
    private int aeration = AlgaeCultureDynamics.RATED_AERATION;
    /**
     * Neither flag is saved: tickCulture sets both at the start of every tick.
     */
    private boolean growing;
    private boolean lit;
    private AlgaeVisualState visualState = AlgaeVisualState.IDLE;
    /**
     * Null until the first due check, so that check always sends an update.
     */
    private AlgaeVisualState.Key lastSyncedVisual;
    private final AlgaeVisualState.Animation animation = new AlgaeVisualState.Animation();

    /**
     * Menu data carries only ints, so a density of 0.4567 is sent as round(456.7) = 457
     * thousandths.
     */
    private final ContainerData menuData = new MenuDataView(DATA_COUNT, index -> switch (index) {
        case DATA_PROGRESS -> (int) progress;
        case DATA_DENSITY -> (int) Math.round(density * 1000.0D);
        case DATA_AERATION -> aeration;
        case DATA_WATER -> waterTank.getFluidAmount();
        case DATA_CARBON -> carbonTank.getFluidAmount();
        default -> 0;
    });

    public AlgaePhotobioreactorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ALGAE_PHOTOBIOREACTOR.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, AlgaePhotobioreactorBlockEntity reactor) {
        // The culture ticks first, so the active flag and the visual state reflect this tick's
        // growing and lit.
        reactor.tickCulture(level, pos);
        BaseMachineBlock.setActive(level, pos, state, reactor.growing);
        reactor.syncVisualState(level);
    }

    private void tickCulture(Level level, BlockPos pos) {
        // There is no sky or lighting here to read: the light is a light-giving block right above.
        lit = level.getBlockState(pos.above()).getLightEmission() > 0;
        // The recipe is matched against both tanks' fluids every tick; if none matches, the
        // culture is treated as starved.
        AlgaeGrowthRecipe recipe = AlgaeGrowthRecipes.find(level, waterTank.getFluid(), carbonTank.getFluid()).orElse(null);
        growing = lit && recipe != null;
        if (!growing) {
            // Dark or starved: the culture dies back, the harvest progress waits.
            density = AlgaeCultureDynamics.dieBack(density);
            setChanged();
            return;
        }
        // Density is updated before progress, so this tick's progress uses the new density.
        density = AlgaeCultureDynamics.grow(density, aeration, recipe.processingTicks());
        // The cap holds progress at full while a harvest cannot happen. With processingTicks 200,
        // progress 199.5 plus a gain of 1.2 stops at 200.
        progress = Math.min(recipe.processingTicks(),
                progress + AlgaeCultureDynamics.progressPerTick(density, aeration));
        // Progress resets only when harvest succeeds; a failed harvest is retried every tick while
        // progress stays full.
        if (progress >= recipe.processingTicks() && harvest(recipe)) {
            progress = 0.0D;
        }
        setChanged();
    }

    /** Draws the media and stores the harvest; false (and nothing spent) if either is short. */
    private boolean harvest(AlgaeGrowthRecipe recipe) {
        int water = recipe.water().amount();
        int carbon = AlgaeCultureDynamics.carbonAmount(recipe.carbon().amount(), aeration);
        // Both media are checked before anything is taken, so a short tank leaves the tanks, the
        // Urea and the slots as they were.
        if (waterTank.getFluidAmount() < water || carbonTank.getFluidAmount() < carbon) {
            return false;
        }
        ItemStack result = recipe.resultStack();
        boolean urea = inventory.getStackInSlot(UREA_SLOT).is(ModItems.UREA.get());
        // With Urea present the result gains one item, so a result of 3 becomes 4; one Urea is
        // then used up.
        if (urea) {
            result.grow(1);
        }
        // The insert is simulated first. If any of the result would be left over, nothing is
        // inserted or spent, and the harvest fails.
        if (!insertHarvest(result, true).isEmpty()) {
            return false;
        }
        // The real insert repeats the successful simulation; only after it are the Urea and both
        // media taken.
        insertHarvest(result, false);
        if (urea) {
            inventory.extractItem(UREA_SLOT, 1, false);
        }
        waterTank.drain(water, IFluidHandler.FluidAction.EXECUTE);
        carbonTank.drain(carbon, IFluidHandler.FluidAction.EXECUTE);
        return true;
    }

    private ItemStack insertHarvest(ItemStack stack, boolean simulate) {
        // Works on a copy so the caller's stack is left alone, and stops as soon as nothing is
        // left over.
        ItemStack left = stack.copy();
        for (int slot = 0; slot < HARVEST_SLOTS && !left.isEmpty(); slot++) {
            // insertItem returns whatever did not fit, which carries on to the next slot; when
            // simulating, no slot changes.
            left = inventory.insertItem(slot, left, simulate);
        }
        return left;
    }

    // ---- the tests' and renderer's view ----

    public ItemStackHandler getInventory() {
        return inventory;
    }

    /** Harvest comes out and Urea goes in, on every face. */
    public IItemHandler getItemHandler(Direction side) {
        return itemHandler;
    }

    /** Water and the carbon feed go in on every face; nothing is drained back out. */
    public IFluidHandler getFluidHandler(Direction side) {
        return fluidHandler;
    }

    public FluidStack getCarbonFluid() {
        return carbonTank.getFluid();
    }

    public double cultureDensity() {
        return density;
    }

    public int aeration() {
        return aeration;
    }

    public void setAeration(int aeration) {
        // Clamped by the same AlgaeCultureDynamics.clampAeration call that loadAdditional uses on
        // saved values.
        this.aeration = AlgaeCultureDynamics.clampAeration(aeration);
        setChanged();
    }

    // ---- visual state ----

    public AlgaeVisualState visualState() {
        return visualState;
    }

    public AlgaeVisualState.Animation animation() {
        return animation;
    }

    public AlgaeVisualState currentVisualState() {
        // Only slot 0's fill feeds the visual state's harvest fraction; the other harvest slots
        // are not shown.
        ItemStack harvest = inventory.getStackInSlot(0);
        // Tank levels are sent as fractions of capacity, so 2000 of 8000 mB becomes 0.25. An empty
        // carbon tank reports Fluids.EMPTY rather than a fluid.
        return new AlgaeVisualState((float) density, aeration, growing, lit,
                waterTank.getFluidAmount() / (float) waterTank.getCapacity(),
                carbonTank.getFluidAmount() / (float) carbonTank.getCapacity(),
                carbonTank.isEmpty() ? Fluids.EMPTY : carbonTank.getFluid().getFluid(),
                harvest.isEmpty() ? 0.0F : harvest.getCount() / (float) harvest.getMaxStackSize());
    }

    private void syncVisualState(Level level) {
        // Keyed to the game time, so every reactor checks on the same ticks, and changes between
        // checks wait for the next one.
        if (level.getGameTime() % VISUAL_SYNC_INTERVAL != 0) {
            return;
        }
        AlgaeVisualState.Key key = currentVisualState().key();
        // An update is sent only when the key differs from the last one sent, so a reactor whose
        // visuals hold steady sends nothing.
        if (!key.equals(lastSyncedVisual)) {
            lastSyncedVisual = key;
            // sendBlockUpdated has the server send getUpdatePacket, whose tag comes from
            // getUpdateTag.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive only the visual state, never the inventory, the tanks or the culture
        // numbers.
        return currentVisualState().save();
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        visualState = AlgaeVisualState.load(tag);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet,
            HolderLookup.Provider registries) {
        // Data packets go through the same load as the initial update tag.
        handleUpdateTag(packet.getTag(), registries);
    }

    // ---- info, saving ----

    @Override
    public MachineInfoSnapshot machineInfo() {
        // Without a level the readout shows 0 total ticks; otherwise it repeats the recipe lookup
        // that tickCulture makes.
        int ticks = level == null ? 0 : AlgaeGrowthRecipes.find(level, waterTank.getFluid(), carbonTank.getFluid())
                .map(AlgaeGrowthRecipe::processingTicks).orElse(0);
        // ready means only that both tanks hold some fluid; it does not check whether a recipe
        // matches or the light is on.
        boolean ready = !waterTank.isEmpty() && !carbonTank.isEmpty();
        return MachineInfoSnapshot.builder("algae_photobioreactor")
                .state(MachineInfoSnapshot.workState(ready, growing, !ready), MachineInfoSnapshot.BlockedReason.NONE)
                .progress((int) progress, ticks)
                .build();
    }

    public ContainerData getMenuData() {
        return menuData;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.cyvazo.algae_photobioreactor");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new com.cyvazo.content.menu.AlgaePhotobioreactorMenu(containerId, playerInventory, this, menuData);
    }

    @Override
    public void writeClientSideData(AbstractContainerMenu menu, RegistryFriendlyByteBuf buffer) {
        // The client-side menu reads this position to find the block entity.
        buffer.writeBlockPos(worldPosition);
    }

    /** Drops the harvest and the Urea; the culture and its media are lost. */
    public void dropInventory(Level level) {
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            if (!stack.isEmpty()) {
                Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(),
                        stack.copy());
                // Each slot is emptied after its copy drops, so a second call drops nothing.
                inventory.setStackInSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Inventory", inventory.serializeNBT(registries));
        tag.put("Water", waterTank.writeToNBT(registries, new CompoundTag()));
        tag.put("Carbon", carbonTank.writeToNBT(registries, new CompoundTag()));
        tag.putDouble("Density", density);
        tag.putDouble("Progress", progress);
        tag.putInt("Aeration", aeration);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A save from before the Urea slot says Size 5; its slots keep their indices in six.
        CompoundTag items = tag.getCompound("Inventory").copy();
        items.putInt("Size", SLOT_COUNT);
        inventory.deserializeNBT(registries, items);
        waterTank.readFromNBT(registries, tag.getCompound("Water"));
        carbonTank.readFromNBT(registries, tag.getCompound("Carbon"));
        // A saved density outside 0..1 is clamped into range; a save without Density starts at the
        // seeding floor.
        density = tag.contains("Density") ? Mth.clamp(tag.getDouble("Density"), 0.0D, 1.0D)
                : AlgaeCultureDynamics.SEED_DENSITY;
        // Negative saved progress loads as 0, and a missing key reads as 0.0.
        progress = Math.max(0.0D, tag.getDouble("Progress"));
        // A missing Aeration falls back to the rated value, and a saved one is clamped.
        aeration = tag.contains("Aeration") ? AlgaeCultureDynamics.clampAeration(tag.getInt("Aeration"))
                : AlgaeCultureDynamics.RATED_AERATION;
    }

    /** Water and carbon feed go to their own tanks. */
    private final class MediaHandler implements IFluidHandler {
        private FluidTank tank(int index) {
            // Index 0 is the water tank; every other index, including ones out of range, maps to
            // the carbon tank.
            return index == 0 ? waterTank : carbonTank;
        }

        @Override
        public int getTanks() {
            return 2;
        }

        @Override
        public FluidStack getFluidInTank(int index) {
            return tank(index).getFluid();
        }

        @Override
        public int getTankCapacity(int index) {
            return tank(index).getCapacity();
        }

        @Override
        public boolean isFluidValid(int index, FluidStack stack) {
            return tank(index).isFluidValid(stack);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            // Water goes to the water tank; any other fluid is offered to the carbon tank, whose
            // validator and current fluid decide how much, if any, it takes.
            if (waterTank.isFluidValid(resource)) {
                return waterTank.fill(resource, action);
            }
            return carbonTank.fill(resource, action);
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            // Both drain methods return empty, so no connected handler can pull either medium back
            // out.
            return FluidStack.EMPTY;
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            return FluidStack.EMPTY;
        }
    }
}
