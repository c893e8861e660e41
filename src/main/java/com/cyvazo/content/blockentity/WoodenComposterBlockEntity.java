package com.cyvazo.content.blockentity;

import com.cyvazo.content.menu.WoodenComposterMenu;
import com.cyvazo.content.registry.ModBlockEntities;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.registry.ModTags;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The Wooden Composter: plant matter rots in batches of {@value #UNITS_PER_BATCH} compost units
 * over {@value #BATCH_TICKS} ticks into Composted Biomass. A catalyst turns a batch into Rich
 * Biomass: Bone Meal pays for one batch, Urea for {@value #UREA_BATCHES}. Water buckets keep the
 * heap moist, and a moist heap rots twice as fast. It needs no FE.
 *
 * <p>Slots: compost inputs 0-23, output 24, water buckets 25, empty buckets 26, catalyst 27.
 */
public class WoodenComposterBlockEntity extends BlockEntity implements MenuProvider {
    public static final int INPUT_SLOTS = 24;
    public static final int OUTPUT_SLOT = 24;
    public static final int WATER_SLOT = 25;
    public static final int BUCKET_SLOT = 26;
    public static final int CATALYST_SLOT = 27;
    public static final int SLOT_COUNT = 28;
    public static final int UNITS_PER_BATCH = 8;
    public static final int BATCH_TICKS = 2400;
    /** Batches one Urea pays for. */
    public static final int UREA_BATCHES = 4;
    /** Batches one water bucket keeps the heap moist for. */
    public static final int MOISTURE_PER_BUCKET = 4;

    public static final int DATA_PROGRESS = 0;
    public static final int DATA_PROGRESS_MAX = 1;
    public static final int DATA_COMPOST_UNITS = 2;
    public static final int DATA_MOISTURE = 3;
    public static final int DATA_CATALYST_CHARGES = 4;
    public static final int DATA_STATUS = 5;
    public static final int DATA_COUNT = 6;

    public static final int STATUS_NO_COMPOST = 0;
    public static final int STATUS_WORKING = 1;
    public static final int STATUS_WORKING_MOIST = 2;
    /** A water bucket waits because the empty-bucket slot is full; the heap works on dry. */
    public static final int STATUS_BUCKETS_FULL = 3;
    /** The output holds what this batch can't stack on. */
    public static final int STATUS_OUTPUT_BLOCKED = 4;
    private static final String[] STATUS_NAMES = {"no_compost", "working", "working_moist", "buckets_full", "output_blocked"};

    /** Old saves: 27 inputs, output, water, empty buckets (30), and later a catalyst (31). */
    private static final int LEGACY_INPUTS = 27;

    private final ItemStackHandler inventory = new ItemStackHandler(SLOT_COUNT) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            if (slot < INPUT_SLOTS) {
                return isCompost(stack);
            }
            return switch (slot) {
                case WATER_SLOT -> stack.is(Items.WATER_BUCKET);
                case CATALYST_SLOT -> catalystBatches(stack) > 0;
                // The output and the bucket slot are filled by the composter only.
                default -> false;
            };
        }

        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }
    };
    /** Insertion follows the slots' roles; only biomass and empty buckets come out. */
    private final IItemHandler automation =
            MachineSlotView.of(inventory, slot -> true, slot -> slot == OUTPUT_SLOT || slot == BUCKET_SLOT);
    /** Stacks from an old save that no longer fit; they drop on the next server tick. */
    private final List<ItemStack> pendingDrops = new ArrayList<>();
    private int progress;
    /** Rich batches already paid for by a catalyst taken earlier (Urea's remaining three). */
    private int catalystCharges;
    private int moisture;
    private int status = STATUS_NO_COMPOST;
    private final ContainerData menuData = new MenuDataView(DATA_COUNT, index -> switch (index) {
        case DATA_PROGRESS -> progress;
        case DATA_PROGRESS_MAX -> BATCH_TICKS;
        case DATA_COMPOST_UNITS -> compostUnits();
        case DATA_MOISTURE -> moisture;
        case DATA_CATALYST_CHARGES -> catalystCharges;
        case DATA_STATUS -> status;
        default -> 0;
    });

    public WoodenComposterBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.WOODEN_COMPOSTER.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, WoodenComposterBlockEntity composter) {
        composter.dropPending(level);
        composter.pourWater();
        composter.status = composter.statusCode();
        if (composter.status == STATUS_NO_COMPOST || composter.status == STATUS_OUTPUT_BLOCKED) {
            // The batch waits where it stands; its compost stays in the inputs.
            return;
        }
        composter.progress += composter.moisture > 0 ? 2 : 1;
        if (composter.progress >= BATCH_TICKS) {
            composter.progress = 0;
            composter.finishBatch();
        }
        composter.setChanged();
    }

    /** Plant matter counts one compost unit an item. */
    public static boolean isCompost(ItemStack stack) {
        return stack.is(ModTags.Items.COMPOSTABLES);
    }

    /** Rich batches a catalyst item pays for: Bone Meal one, Urea four, anything else none. */
    public static int catalystBatches(ItemStack stack) {
        if (stack.is(Items.BONE_MEAL)) {
            return 1;
        }
        return stack.is(ModItems.UREA.get()) ? UREA_BATCHES : 0;
    }

    /** The translation key of a status code. */
    public static String statusKey(int status) {
        return "cyvazo.wooden_composter.status." + STATUS_NAMES[Math.clamp(status, 0, STATUS_NAMES.length - 1)];
    }

    private int statusCode() {
        if (compostUnits() < UNITS_PER_BATCH) {
            return STATUS_NO_COMPOST;
        }
        if (batchOutput().isEmpty()) {
            return STATUS_OUTPUT_BLOCKED;
        }
        if (!inventory.getStackInSlot(WATER_SLOT).isEmpty() && moisture == 0) {
            return STATUS_BUCKETS_FULL;
        }
        return moisture > 0 ? STATUS_WORKING_MOIST : STATUS_WORKING;
    }

    private int compostUnits() {
        int units = 0;
        for (int slot = 0; slot < INPUT_SLOTS; slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            if (isCompost(stack)) {
                units += stack.getCount();
            }
        }
        return units;
    }

    private boolean catalystReady() {
        return catalystCharges > 0 || catalystBatches(inventory.getStackInSlot(CATALYST_SLOT)) > 0;
    }

    /**
     * What this batch would make: Rich Biomass while a catalyst is ready and the output takes it,
     * else Composted Biomass if the output takes that; empty when the output takes neither. A
     * catalyst waits rather than be spent on a batch whose Rich Biomass has nowhere to go.
     */
    private ItemStack batchOutput() {
        if (catalystReady() && outputTakes(ModItems.RICH_BIOMASS.get())) {
            return new ItemStack(ModItems.RICH_BIOMASS.get());
        }
        return outputTakes(ModItems.COMPOSTED_BIOMASS.get()) ? new ItemStack(ModItems.COMPOSTED_BIOMASS.get()) : ItemStack.EMPTY;
    }

    private boolean outputTakes(Item item) {
        ItemStack output = inventory.getStackInSlot(OUTPUT_SLOT);
        return output.isEmpty() || output.is(item) && output.getCount() < output.getMaxStackSize();
    }

    private void finishBatch() {
        ItemStack made = batchOutput();
        if (made.isEmpty()) {
            return;
        }
        if (made.is(ModItems.RICH_BIOMASS.get())) {
            if (catalystCharges > 0) {
                catalystCharges--;
            } else {
                // The whole catalyst item is taken now; what it pays beyond this batch is banked.
                ItemStack catalyst = inventory.getStackInSlot(CATALYST_SLOT);
                catalystCharges = catalystBatches(catalyst) - 1;
                inventory.setStackInSlot(CATALYST_SLOT, catalyst.copyWithCount(catalyst.getCount() - 1));
            }
        }
        int needed = UNITS_PER_BATCH;
        for (int slot = 0; slot < INPUT_SLOTS && needed > 0; slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            if (isCompost(stack)) {
                int taken = Math.min(needed, stack.getCount());
                inventory.setStackInSlot(slot, stack.copyWithCount(stack.getCount() - taken));
                needed -= taken;
            }
        }
        ItemStack output = inventory.getStackInSlot(OUTPUT_SLOT);
        inventory.setStackInSlot(OUTPUT_SLOT, output.isEmpty() ? made : output.copyWithCount(output.getCount() + 1));
        if (moisture > 0) {
            moisture--;
        }
    }

    /** A dry heap empties one water bucket into itself, if its bucket can go to the bucket slot. */
    private void pourWater() {
        ItemStack water = inventory.getStackInSlot(WATER_SLOT);
        ItemStack buckets = inventory.getStackInSlot(BUCKET_SLOT);
        boolean bucketFits = buckets.isEmpty() || buckets.is(Items.BUCKET) && buckets.getCount() < buckets.getMaxStackSize();
        if (moisture > 0 || !water.is(Items.WATER_BUCKET) || !bucketFits) {
            return;
        }
        inventory.setStackInSlot(WATER_SLOT, water.copyWithCount(water.getCount() - 1));
        inventory.setStackInSlot(BUCKET_SLOT, buckets.isEmpty() ? new ItemStack(Items.BUCKET) : buckets.copyWithCount(buckets.getCount() + 1));
        moisture = MOISTURE_PER_BUCKET;
    }

    private void dropPending(Level level) {
        for (ItemStack stack : pendingDrops) {
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), stack);
        }
        pendingDrops.clear();
    }

    public ItemStackHandler getInventory() {
        return inventory;
    }

    /** Every face takes compost, water buckets and catalysts, and gives biomass and empty buckets. */
    public IItemHandler getItemHandler(Direction side) {
        return automation;
    }

    public ContainerData getMenuData() {
        return menuData;
    }

    /** Drops everything it holds. */
    public void dropInventory(Level level) {
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(),
                    inventory.getStackInSlot(slot).copy());
        }
        dropPending(level);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.cyvazo.wooden_composter");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new WoodenComposterMenu(containerId, playerInventory, this, menuData);
    }

    @Override
    public void writeClientSideData(AbstractContainerMenu menu, RegistryFriendlyByteBuf buffer) {
        buffer.writeBlockPos(worldPosition);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Inventory", inventory.serializeNBT(registries));
        tag.putInt("Progress", progress);
        tag.putInt("CatalystCharges", catalystCharges);
        tag.putInt("Moisture", moisture);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        ItemStackHandler saved = new ItemStackHandler(SLOT_COUNT);
        saved.deserializeNBT(registries, tag.getCompound("Inventory"));
        if (saved.getSlots() == SLOT_COUNT) {
            for (int slot = 0; slot < SLOT_COUNT; slot++) {
                inventory.setStackInSlot(slot, saved.getStackInSlot(slot));
            }
        } else {
            migrate(saved);
        }
        progress = Math.clamp(tag.getInt("Progress"), 0, BATCH_TICKS);
        catalystCharges = Math.clamp(tag.getInt("CatalystCharges"), 0, UREA_BATCHES - 1);
        moisture = Math.clamp(tag.getInt("Moisture"), 0, MOISTURE_PER_BUCKET);
    }

    /**
     * Moves an old layout (27 inputs, output 27, water 28, buckets 29, catalyst 30 if present) to
     * today's. Inputs past today's 24 merge into the inputs; what can't is dropped next tick.
     */
    private void migrate(ItemStackHandler saved) {
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            inventory.setStackInSlot(slot, ItemStack.EMPTY);
        }
        pendingDrops.clear();
        int oldSlots = saved.getSlots();
        for (int slot = 0; slot < Math.min(INPUT_SLOTS, oldSlots); slot++) {
            inventory.setStackInSlot(slot, saved.getStackInSlot(slot));
        }
        for (int slot = INPUT_SLOTS; slot < Math.min(LEGACY_INPUTS, oldSlots); slot++) {
            ItemStack left = mergeIntoInputs(saved.getStackInSlot(slot).copy());
            if (!left.isEmpty()) {
                pendingDrops.add(left);
            }
        }
        int[] moved = {OUTPUT_SLOT, WATER_SLOT, BUCKET_SLOT, CATALYST_SLOT};
        for (int index = 0; index < moved.length && LEGACY_INPUTS + index < oldSlots; index++) {
            inventory.setStackInSlot(moved[index], saved.getStackInSlot(LEGACY_INPUTS + index));
        }
    }

    /** Merges onto matching inputs, then into empty ones; answers what is left. */
    private ItemStack mergeIntoInputs(ItemStack stack) {
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int slot = 0; slot < INPUT_SLOTS && !stack.isEmpty(); slot++) {
                ItemStack inside = inventory.getStackInSlot(slot);
                boolean fits = pass == 0 ? ItemStack.isSameItemSameComponents(inside, stack) : inside.isEmpty();
                if (fits) {
                    int moved = Math.min(stack.getCount(), stack.getMaxStackSize() - inside.getCount());
                    inventory.setStackInSlot(slot, stack.copyWithCount(inside.getCount() + moved));
                    stack.shrink(moved);
                }
            }
        }
        return stack;
    }
}
