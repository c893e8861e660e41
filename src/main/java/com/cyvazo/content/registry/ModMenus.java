/*
 * Declares the mod's menu types in a single deferred register, one holder per screen. Each type
 * comes from IMenuTypeExtension.create, which wraps a menu constructor taking a window id, the
 * player's inventory and a buffer, so the constructor named here is the one the client side calls
 * to build its copy of the menu. The holders are bound only after register has attached the
 * register to the mod event bus and the menu registry event has run.
 */
package com.cyvazo.content.registry;

import com.cyvazo.CyvaZo;
import com.cyvazo.content.menu.DormantMachineMenu;
import com.cyvazo.content.menu.PhaseCradleMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's menu types. Each client side is built from the extra data the server writes when it
 * opens the menu.
 */
public final class ModMenus {
    /**
     * Must stay above the holders: static fields initialise in text order, and a holder declared
     * earlier would call register on a null field.
     */
    private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, CyvaZo.MODID);

    /**
     * The factory from IMenuTypeExtension.create hands the constructor the buffer the server
     * filled when opening the menu, so the constructor has to read the same fields in the same
     * order the server wrote them.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<com.cyvazo.content.menu.DispatchTerminalMenu>> DISPATCH_TERMINAL =
            MENUS.register("dispatch_terminal", () -> IMenuTypeExtension.create(com.cyvazo.content.menu.DispatchTerminalMenu::new));
    /**
     * The string, not the field name, becomes the menu's registry path; it must be unique within
     * MENUS, since a repeated path is rejected when registered.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<DormantMachineMenu>> DORMANT_MACHINE =
            MENUS.register("dormant_machine", () -> IMenuTypeExtension.create(DormantMachineMenu::new));
    /** The Phase Array's Cradle, under the Exotic Affix Forge's id. */
    public static final DeferredHolder<MenuType<?>, MenuType<PhaseCradleMenu>> EXOTIC_AFFIX_FORGE =
            MENUS.register("exotic_affix_forge", () -> IMenuTypeExtension.create(PhaseCradleMenu::new));

    /**
     * From here on each menu class is named in full instead of imported; the method reference
     * still binds to a constructor of the factory's shape, and the build fails if a class has
     * none.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<com.cyvazo.content.menu.IdentifierMenu>> IDENTIFIER =
            MENUS.register("identifier", () -> IMenuTypeExtension.create(com.cyvazo.content.menu.IdentifierMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<com.cyvazo.content.menu.AffixSorterMenu>> AFFIX_SORTER =
            MENUS.register("affix_sorter", () -> IMenuTypeExtension.create(com.cyvazo.content.menu.AffixSorterMenu::new));

    /**
     * The holder's second type argument is the concrete MenuType, so get returns a MenuType of
     * BatteryAssemblerMenu without a cast, while the first argument ties the holder to the menu
     * registry.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<com.cyvazo.content.menu.BatteryAssemblerMenu>> BATTERY_ASSEMBLER =
            MENUS.register("battery_assembler", () -> IMenuTypeExtension.create(com.cyvazo.content.menu.BatteryAssemblerMenu::new));
    /**
     * The lambda runs only when the registry event fires, so at class load just the holder exists
     * and the MenuType object is created later.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<com.cyvazo.content.menu.MelterMenu>> MELTER =
            MENUS.register("melter", () -> IMenuTypeExtension.create(com.cyvazo.content.menu.MelterMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<com.cyvazo.content.menu.SolidFuelBurnerMenu>> SOLID_FUEL_BURNER =
            MENUS.register("solid_fuel_burner", () -> IMenuTypeExtension.create(com.cyvazo.content.menu.SolidFuelBurnerMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<com.cyvazo.content.menu.CrusherMenu>> CRUSHER =
            MENUS.register("crusher", () -> IMenuTypeExtension.create(com.cyvazo.content.menu.CrusherMenu::new));
    /**
     * The path furnace lies in the mod's namespace, so it does not collide with the vanilla
     * furnace menu, which is registered under the minecraft namespace.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<com.cyvazo.content.menu.FurnaceMenu>> FURNACE =
            MENUS.register("furnace", () -> IMenuTypeExtension.create(com.cyvazo.content.menu.FurnaceMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<com.cyvazo.content.menu.AlloyFurnaceMenu>> ALLOY_FURNACE =
            MENUS.register("alloy_furnace", () -> IMenuTypeExtension.create(com.cyvazo.content.menu.AlloyFurnaceMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<com.cyvazo.content.menu.MetalPressMenu>> METAL_PRESS =
            MENUS.register("metal_press", () -> IMenuTypeExtension.create(com.cyvazo.content.menu.MetalPressMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<com.cyvazo.content.menu.BatteryChassisMenu>> BATTERY_CHASSIS =
            MENUS.register("battery_chassis", () -> IMenuTypeExtension.create(com.cyvazo.content.menu.BatteryChassisMenu::new));

    /**
     * The menu path is component_recycler, while the matching recipe type in ModRecipes is
     * component_recycling; the two registries keep separate names.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<com.cyvazo.content.menu.ComponentRecyclerMenu>> COMPONENT_RECYCLER =
            MENUS.register("component_recycler", () -> IMenuTypeExtension.create(com.cyvazo.content.menu.ComponentRecyclerMenu::new));

    /**
     * GAS_CHEMISTRY is one menu type, whereas ModRecipes keeps three gas recipe types; nothing in
     * this class ties a menu to a recipe type.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<com.cyvazo.content.menu.GasChemistryMenu>> GAS_CHEMISTRY =
            MENUS.register("gas_chemistry", () -> IMenuTypeExtension.create(com.cyvazo.content.menu.GasChemistryMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<com.cyvazo.content.menu.BioGeneratorMenu>> BIO_GENERATOR =
            MENUS.register("bio_generator", () -> IMenuTypeExtension.create(com.cyvazo.content.menu.BioGeneratorMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<com.cyvazo.content.menu.AmmoniaSynthesizerMenu>> AMMONIA_SYNTHESIZER =
            MENUS.register("ammonia_synthesizer", () -> IMenuTypeExtension.create(com.cyvazo.content.menu.AmmoniaSynthesizerMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<com.cyvazo.content.menu.AmmoniaFuelCellMenu>> AMMONIA_FUEL_CELL =
            MENUS.register("ammonia_fuel_cell", () -> IMenuTypeExtension.create(com.cyvazo.content.menu.AmmoniaFuelCellMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<com.cyvazo.content.menu.AlgaePhotobioreactorMenu>> ALGAE_PHOTOBIOREACTOR =
            MENUS.register("algae_photobioreactor", () -> IMenuTypeExtension.create(com.cyvazo.content.menu.AlgaePhotobioreactorMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<com.cyvazo.content.menu.CorrosionCellMenu>> CORROSION_CELL =
            MENUS.register("corrosion_cell", () -> IMenuTypeExtension.create(com.cyvazo.content.menu.CorrosionCellMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<com.cyvazo.content.menu.ResonanceCalibratorMenu>> RESONANCE_CALIBRATOR =
            MENUS.register("resonance_calibrator", () -> IMenuTypeExtension.create(com.cyvazo.content.menu.ResonanceCalibratorMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<com.cyvazo.content.menu.VacuumCollapseGeneratorMenu>>
            VACUUM_COLLAPSE_GENERATOR = MENUS.register("vacuum_collapse_generator",
                    () -> IMenuTypeExtension.create(com.cyvazo.content.menu.VacuumCollapseGeneratorMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<com.cyvazo.content.menu.ToolBenchMenu>> TOOL_BENCH =
            MENUS.register("tool_bench", () -> IMenuTypeExtension.create(com.cyvazo.content.menu.ToolBenchMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<com.cyvazo.content.menu.WoodenComposterMenu>> WOODEN_COMPOSTER =
            MENUS.register("wooden_composter", () -> IMenuTypeExtension.create(com.cyvazo.content.menu.WoodenComposterMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<com.cyvazo.content.menu.CavitationGeneratorMenu>>
            CAVITATION_GENERATOR = MENUS.register("cavitation_generator",
                    () -> IMenuTypeExtension.create(com.cyvazo.content.menu.CavitationGeneratorMenu::new));

    /**
     * Distinct from the exotic_affix_forge path, which opens PhaseCradleMenu; both ids contain
     * affix_forge, yet each opens a different menu class.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<com.cyvazo.content.menu.AffixForgeMenu>> AFFIX_FORGE =
            MENUS.register("affix_forge", () -> IMenuTypeExtension.create(com.cyvazo.content.menu.AffixForgeMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<com.cyvazo.content.menu.SolarArrayControllerMenu>>
            SOLAR_ARRAY_CONTROLLER = MENUS.register("solar_array_controller",
                    () -> IMenuTypeExtension.create(com.cyvazo.content.menu.SolarArrayControllerMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<com.cyvazo.content.menu.PotentialReactorMenu>>
            POTENTIAL_REACTOR = MENUS.register("potential_reactor",
                    () -> IMenuTypeExtension.create(com.cyvazo.content.menu.PotentialReactorMenu::new));

    /** The Miner's Companion's panel, opened from the item in hand. */
    public static final DeferredHolder<MenuType<?>, MenuType<com.cyvazo.content.menu.MinersCompanionMenu>> MINERS_COMPANION =
            MENUS.register("miners_companion", () -> IMenuTypeExtension.create(com.cyvazo.content.menu.MinersCompanionMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<com.cyvazo.content.menu.ForestryCartMenu>> FORESTRY_CART =
            MENUS.register("forestry_cart", () -> IMenuTypeExtension.create(com.cyvazo.content.menu.ForestryCartMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<com.cyvazo.content.menu.AdvancedItemFilterMenu>>
            ADVANCED_ITEM_FILTER = MENUS.register("advanced_item_filter",
                    () -> IMenuTypeExtension.create(com.cyvazo.content.menu.AdvancedItemFilterMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<com.cyvazo.content.menu.UniversalConnectorMenu>>
            UNIVERSAL_CONNECTOR = MENUS.register("universal_connector",
                    () -> IMenuTypeExtension.create(com.cyvazo.content.menu.UniversalConnectorMenu::new));
    /**
     * MENUS is private, so any new menu type has to be declared as another holder in this class
     * for it to be queued before the subscription.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<com.cyvazo.content.menu.CompressorTankMenu>>
            COMPRESSOR_TANK = MENUS.register("compressor_tank",
                    () -> IMenuTypeExtension.create(com.cyvazo.content.menu.CompressorTankMenu::new));

    /**
     * Only static holders live here, so the class is never instantiated.
     */
    private ModMenus() {
    }

    /**
     * Calling this first initialises the class, which queues every holder above before MENUS
     * subscribes; it has to run during mod construction, before the menu registry event.
     */
    public static void register(IEventBus modEventBus) {
        // A deferred register accepts only one event bus; calling register a second time throws
        // rather than registering the menus twice.
        MENUS.register(modEventBus);
    }
}
