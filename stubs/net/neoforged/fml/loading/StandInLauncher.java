// Part of the stand-in host: the launcher that plays the game's part for the mod (the game is not available here).
package net.neoforged.fml.loading;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.AfterBatch;
import net.minecraft.gametest.framework.BeforeBatch;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Boots the mod the way the game does and runs a stand-in server.
 * <ul>
 *   <li>{@code start [--client]}: boot, tick the level a while, print what was registered and loaded;</li>
 *   <li>{@code gametest [filter]}: run the {@code @GameTestHolder} classes' tests (those whose class or
 *   method name contains the filter) and close with {@code N passed, N failed}.</li>
 * </ul>
 */
public final class StandInLauncher {
    private static final int START_TICKS = 100;
    /** Each test gets its own area; areas are this far apart. */
    private static final int AREA_SPACING = 64;
    private static boolean registered;

    /** A booted game: the mod's bus and container, the mod object and the server. */
    public record Game(IEventBus modBus, ModContainer container, Object mod, MinecraftServer server) {
    }

    private StandInLauncher() {
    }

    public static void main(String[] args) throws Exception {
        // As the mod loader does, the game runs in a class loader that applies the mods' mixins.
        if (!(StandInLauncher.class.getClassLoader() instanceof MixinClassLoader)) {
            ClassLoader game = StandInMixinService.start();
            Thread.currentThread().setContextClassLoader(game);
            try {
                game.loadClass(StandInLauncher.class.getName()).getMethod("main", String[].class).invoke(null, (Object) args);
            } catch (java.lang.reflect.InvocationTargetException e) {
                throw e.getCause() instanceof Exception cause ? cause : e;
            }
            return;
        }
        List<String> given = Arrays.stream(args).filter(arg -> !arg.isBlank()).toList();
        String mode = given.isEmpty() ? "start" : given.getFirst();
        boolean client = given.contains("--client") || given.contains("client");
        switch (mode) {
            case "start" -> start(client);
            case "gametest" -> System.exit(gameTests(given.size() > 1 ? given.get(1) : "") == 0 ? 0 : 1);
            default -> {
                System.err.println("Usage: start [--client] | gametest [filter]");
                System.exit(2);
            }
        }
    }

    private static void start(boolean client) throws Exception {
        Game game = boot(client);
        for (int i = 0; i < START_TICKS; i++) {
            game.server().tickServer();
        }
        String modId = game.container().getModId();
        System.out.println("Booted " + game.mod().getClass().getName() + " (" + modId + ") on the "
                + (client ? "client" : "dedicated server") + " side; the server ran " + game.server().getTickCount() + " ticks.");
        for (Registry<?> registry : registries()) {
            List<String> ids = registry.keySet().stream().filter(id -> id.getNamespace().equals(modId)).map(Object::toString).sorted().toList();
            System.out.println("Registered in " + registry.key().location() + ": " + ids.size() + (ids.isEmpty() ? "" : " " + ids));
        }
        for (ModConfig config : game.container().getConfigs()) {
            System.out.println("Config " + config.getFileName() + " (" + config.getType() + "): "
                    + (config.getSpec().isLoaded() ? "loaded with defaults" : "not loaded on this side"));
        }
        System.out.println("Recipes loaded: " + game.server().getRecipeManager().getRecipes().size());
        System.out.println("Recipes by serializer: " + game.server().getRecipeManager().getRecipes().stream()
                .collect(java.util.stream.Collectors.groupingBy(holder -> String.valueOf(BuiltInRegistries.RECIPE_SERIALIZER
                        .getKey(holder.value().getSerializer())), java.util.TreeMap::new, java.util.stream.Collectors.counting())));
        List<String> listeners = NeoForge.listenedEvents().stream()
                .map(type -> type.getName().substring(type.getPackageName().length() + 1).replace('$', '.')).sorted().toList();
        System.out.println("Game-bus listeners: " + listeners.size() + (listeners.isEmpty() ? "" : " " + listeners));
        List<String> mixins = StandInMixinService.applied();
        System.out.println("Mixins applied: " + mixins.size() + (mixins.isEmpty() ? "" : " " + mixins));
        StandInDataLoader.STRUCTURE_DATA.forEach((kind, ids) -> System.out.println("Loaded " + kind + ": " + ids.size() + (ids.isEmpty() ? "" : " " + ids)));
        System.out.println("Features and biome modifiers loaded: configured " + StandInFeatures.configuredFeatures().keySet()
                + ", placed " + StandInFeatures.placedFeatures().keySet() + ", biome modifiers " + StandInFeatures.biomeModifiers().keySet());
        if (client) {
            List<String> screens = MenuScreens.screens().keySet().stream().map(type -> String.valueOf(BuiltInRegistries.MENU.getKey(type))).sorted().toList();
            System.out.println("Menu screens: " + screens.size() + (screens.isEmpty() ? "" : " " + screens));
            List<String> renderers = BlockEntityRenderers.providers().keySet().stream()
                    .map(type -> String.valueOf(BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type))).sorted().toList();
            System.out.println("Block-entity renderers: " + renderers.size() + (renderers.isEmpty() ? "" : " " + renderers));
            ModelManager models = Minecraft.getInstance().getModelManager();
            System.out.println("Models baked: " + models.getModels().size() + ", " + models.changedByMods() + " of them wrapped or replaced by the mod's baking hooks");
            System.out.println("JEI aliases registered: " + jeiAliases());
        }
        List<String> sorter = net.neoforged.fml.InterModComms.getMessages("inventorysorter")
                .map(message -> message.method() + " " + message.messageSupplier().get()).toList();
        System.out.println("IMC messages to inventorysorter: " + sorter.size() + (sorter.isEmpty() ? "" : " " + sorter));
    }

    /**
     * JEI's part on the client: runs each {@code @JeiPlugin}'s alias registration and tells how many
     * aliases (one per ingredient and term) it gave, under how many terms.
     */
    private static String jeiAliases() throws Exception {
        List<String> aliases = new ArrayList<>();
        mezz.jei.api.registration.IIngredientAliasRegistration registration = new mezz.jei.api.registration.IIngredientAliasRegistration() {
            @Override
            public <I> void addAliases(mezz.jei.api.ingredients.IIngredientType<I> type, java.util.Collection<I> ingredients, String alias) {
                ingredients.forEach(ingredient -> aliases.add(alias));
            }
        };
        for (Class<?> type : classes()) {
            if (type.isAnnotationPresent(mezz.jei.api.JeiPlugin.class)) {
                ((mezz.jei.api.IModPlugin) type.getConstructor().newInstance()).registerIngredientAliases(registration);
            }
        }
        return aliases.size() + " under " + aliases.stream().distinct().count() + " terms";
    }

    /** Every registry, blocks, fluids and items first, as the game registers them. */
    private static List<Registry<?>> registries() {
        List<Registry<?>> ordered = new ArrayList<>(List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.FLUID, BuiltInRegistries.ITEM));
        Registry.all().stream().filter(registry -> !ordered.contains(registry)).forEach(ordered::add);
        return ordered;
    }

    /**
     * Boots the game with the mod on the classpath: vanilla content, the mod's constructor, the
     * registration, config and setup events (and the client's on the client side), and a server.
     */
    public static Game boot(boolean client) throws Exception {
        FMLEnvironment.dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        NeoForge.newGameBus();
        // Vanilla content registers first, as the game's bootstrap does; NeoForge's registries exist by then.
        Stream.of(Blocks.AIR, Items.AIR, Fluids.EMPTY, NeoForgeRegistries.CONDITION_SERIALIZERS).count();
        // Vanilla crafting: the grid's recipe type and the shaped and shapeless serializers.
        Stream.of(net.minecraft.world.item.crafting.RecipeType.CRAFTING, net.minecraft.world.item.crafting.RecipeSerializer.SHAPED_RECIPE).count();
        // The game's loot functions that block loot tables use.
        Stream.of(net.minecraft.world.level.storage.loot.functions.LootItemFunctions.COPY_COMPONENTS).count();
        Class<?> modClass = classes().stream().filter(type -> type.isAnnotationPresent(Mod.class)).findFirst()
                .orElseThrow(() -> new IllegalStateException("No @Mod class on the classpath"));
        String modId = modClass.getAnnotation(Mod.class).value();
        // Refined Storage's stand-in plays that mod (its crafting grid, where the mod's mixin applies).
        // The host also plays Inventory Sorter's receiving end: it reads the IMC messages sent to it.
        ModList.of(Set.of("minecraft", "neoforge", "refinedstorage", modId, "inventorysorter"));
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer container = new ModContainer(modId, modBus);
        Object mod = construct(modClass, modBus, container);
        // Registries are global to the JVM, so a second boot (tests boot more than once) keeps the first registration.
        if (!registered) {
            for (Registry<?> registry : registries()) {
                modBus.post(new RegisterEvent(registry.key(), registry));
            }
            modBus.post(new net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent());
            registered = true;
        }
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        for (ModConfig config : container.getConfigs()) {
            // A client config is loaded on the client alone, as in the game.
            if (config.getType() != ModConfig.Type.CLIENT || client) {
                config.getSpec().acceptConfig(java.util.Map.of());
                modBus.post(new ModConfigEvent.Loading(config));
            }
        }
        modBus.post(new FMLCommonSetupEvent());
        if (client) {
            modBus.post(new FMLClientSetupEvent());
            // The client's screens and renderers, then its resource load bakes the models.
            modBus.post(new RegisterMenuScreensEvent());
            modBus.post(new EntityRenderersEvent.RegisterRenderers());
            Minecraft.getInstance().getModelManager().reload(modBus);
        }
        modBus.post(new net.neoforged.fml.event.lifecycle.InterModEnqueueEvent());
        MinecraftServer server = new MinecraftServer();
        // The server loads its data packs (recipes, loot tables) as it starts.
        StandInDataLoader.load(server);
        return new Game(modBus, container, mod, server);
    }

    /** Calls the mod's constructor, handing it the bus, container and side it asks for. */
    private static Object construct(Class<?> modClass, IEventBus bus, ModContainer container) throws Exception {
        Constructor<?> constructor = modClass.getConstructors()[0];
        Object[] args = Arrays.stream(constructor.getParameterTypes()).map(type -> type == IEventBus.class ? bus
                : type == ModContainer.class ? container : type == Dist.class ? FMLEnvironment.dist : null).toArray();
        return constructor.newInstance(args);
    }

    /** Every class in the classpath's directories (the mod's and the host's own classes). */
    private static List<Class<?>> classes() throws IOException {
        List<Class<?>> found = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
            Path root = Path.of(entry);
            if (!Files.isDirectory(root)) {
                continue;
            }
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(p -> p.toString().endsWith(".class")).sorted().toList()) {
                    String name = root.relativize(file).toString().replace(java.io.File.separatorChar, '.').replaceAll("\\.class$", "");
                    try {
                        found.add(Class.forName(name, false, StandInLauncher.class.getClassLoader()));
                    } catch (ClassNotFoundException | LinkageError e) {
                        // A class that can't be loaded here (an optional integration) holds no mod or test.
                    }
                }
            }
        }
        return found;
    }

    /** Runs the game tests and answers how many failed. */
    static int gameTests(String filter) throws Exception {
        Game game = boot(false);
        String modId = game.container().getModId();
        List<Method> tests = new ArrayList<>();
        List<Method> hooks = new ArrayList<>();
        for (Class<?> holder : classes()) {
            GameTestHolder annotation = holder.getAnnotation(GameTestHolder.class);
            if (annotation == null || !annotation.value().equals(modId)) {
                continue;
            }
            for (Method method : holder.getDeclaredMethods()) {
                if (!Modifier.isStatic(method.getModifiers())) {
                    continue;
                }
                if (method.isAnnotationPresent(GameTest.class) && (holder.getSimpleName().contains(filter) || method.getName().contains(filter))) {
                    tests.add(method);
                } else if (method.isAnnotationPresent(BeforeBatch.class) || method.isAnnotationPresent(AfterBatch.class)) {
                    hooks.add(method);
                }
            }
        }
        tests.sort(Comparator.comparing((Method m) -> m.getAnnotation(GameTest.class).batch())
                .thenComparing(m -> m.getDeclaringClass().getName()).thenComparing(Method::getName));
        int passed = 0;
        int failed = 0;
        int skipped = 0;
        String batch = null;
        ServerLevel level = game.server().overworld();
        int area = 0;
        for (Method test : tests) {
            String name = test.getDeclaringClass().getSimpleName() + "." + test.getName();
            if (SkippedGameTests.SKIPPED.containsKey(name)) {
                System.out.println("SKIPPED " + name + ": " + SkippedGameTests.SKIPPED.get(name));
                skipped++;
                continue;
            }
            GameTest spec = test.getAnnotation(GameTest.class);
            if (!spec.batch().equals(batch)) {
                runHooks(hooks, AfterBatch.class, batch, level);
                batch = spec.batch();
                runHooks(hooks, BeforeBatch.class, batch, level);
            }
            GameTestHelper helper = new GameTestHelper(level, new BlockPos(area++ * AREA_SPACING, 0, 0));
            String error = run(test, spec, helper, game.server());
            if (error == null) {
                passed++;
            } else {
                failed++;
                System.out.println("FAILED " + name + ": " + error);
            }
        }
        runHooks(hooks, AfterBatch.class, batch, level);
        System.out.println(passed + " passed, " + failed + " failed" + (skipped > 0 ? ", " + skipped + " skipped" : ""));
        return failed;
    }

    /** Runs one test until it succeeds, fails or times out; answers null or why it failed. */
    private static String run(Method test, GameTest spec, GameTestHelper helper, MinecraftServer server) {
        try {
            test.invoke(null, helper);
        } catch (java.lang.reflect.InvocationTargetException e) {
            helper.failWith(e.getCause());
        } catch (ReflectiveOperationException e) {
            helper.failWith(e);
        }
        while (!helper.isDone() && helper.getTick() < spec.timeoutTicks()) {
            server.tickServer();
            helper.tick();
        }
        if (helper.succeeded()) {
            return null;
        }
        Throwable failure = helper.failure();
        if (helper.isDone() || failure != null) {
            return failure == null ? "failed" : failure.getClass().getSimpleName() + ": " + failure.getMessage();
        }
        return "did not succeed within " + spec.timeoutTicks() + " ticks";
    }

    private static void runHooks(List<Method> hooks, Class<? extends java.lang.annotation.Annotation> kind, String batch, ServerLevel level)
            throws ReflectiveOperationException {
        for (Method hook : hooks) {
            java.lang.annotation.Annotation annotation = hook.getAnnotation(kind);
            String hookBatch = annotation instanceof BeforeBatch before ? before.batch() : annotation instanceof AfterBatch after ? after.batch() : null;
            if (batch != null && batch.equals(hookBatch)) {
                hook.invoke(null, level);
            }
        }
    }
}
