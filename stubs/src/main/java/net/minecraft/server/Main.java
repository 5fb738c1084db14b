// Stand-in server: does what NeoForge, Minecraft and JEI do for a mod, and no more. It finds the
// mods on the class path (META-INF/neoforge.mods.toml), constructs their @Mod classes, registers
// their @EventBusSubscriber classes, posts the loader's and the server's events, runs commands
// and starts @JeiPlugin classes, then reads console lines.
// Usage: Main [--gameDir DIR] [--gametest]
package net.minecraft.server;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeMap;
import net.minecraft.world.item.crafting.SmithingRecipeInput;
import net.minecraft.world.item.crafting.SmithingTransformRecipe;
import net.minecraft.world.item.crafting.SmithingTrimRecipe;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.flag.FeatureFlagSet;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Unlike Minecraft's own server entry point, this class runs a console-driven imitation of a
 * modded server. `start` loads mods, configs, game tests, recipes, commands and JEI plugins in a
 * fixed order. After that, `console` turns each input line into a posted event or a command. With
 * `--gametest`, `main` runs every registered test, stops the server and exits with 1 if any test
 * failed.
 */
public final class Main {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private final Path gameDir;
    private final PrintStream out;
    private final Map<ModContainer, IEventBus> mods = new LinkedHashMap<>();
    private final List<RegisterGameTestsEvent.RegisteredTest> gameTests = new ArrayList<>();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final JeiRuntime jei = new JeiRuntime();
    private MinecraftServer server;
    private ServerPlayer player;
    private int permissionLevel = 2;
    private boolean stopped;

    private Main(Path gameDir, PrintStream out) {
        this.gameDir = gameDir;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of("run");
        boolean gameTests = false;
        for (int index = 0; index < args.length; index++) {
            if (args[index].equals("--gameDir") && index + 1 < args.length) gameDir = Path.of(args[++index]);
            else if (args[index].equals("--gametest")) gameTests = true;
            else throw new IllegalArgumentException("Usage: Main [--gameDir DIR] [--gametest]");
        }
        Main main = start(gameDir, System.out);
        if (gameTests) {
            int failures = main.runGameTests();
            main.console("stop");
            System.exit(failures == 0 ? 0 : 1);
        }
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line; !main.stopped && (line = console.readLine()) != null; ) main.console(line);
        if (!main.stopped) main.console("stop");
    }

    /** Starts the mods and the server in the hosts' order. */
    public static Main start(Path gameDir, PrintStream out) throws Exception {
        Main main = new Main(gameDir, out);
        FMLPaths.loadAbsolutePaths(gameDir);
        main.loadMods();
        for (Map.Entry<ModContainer, IEventBus> mod : main.mods.entrySet()) {
            // Each mod gets only these two registry events, and both arrive before the next mod
            // gets any. NeoForge instead fires a `RegisterEvent` for every registry and sends each
            // one to all mods in turn.
            mod.getValue().post(new RegisterEvent(BuiltInRegistries.ITEM));
            mod.getValue().post(new RegisterEvent(BuiltInRegistries.TEST_INSTANCE_TYPE));
            for (ModConfig config : mod.getKey().getConfigs()) {
                main.loadConfig(config);
                mod.getValue().post(new ModConfigEvent.Loading(config));
            }
        }
        main.mods.values().forEach(bus -> bus.post(new FMLCommonSetupEvent()).runEnqueuedWork());
        main.mods.values().forEach(bus -> main.gameTests.addAll(bus.post(new RegisterGameTestsEvent()).getTests()));
        main.server = new MinecraftServer(main.loadRecipes());
        main.player = new ServerPlayer(main.server.overworld(), "Player");
        ServerLifecycleHooks.handleServerAboutToStart(main.server);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(main.dispatcher));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(main.server));
        main.jei.start(out);
        out.println("Server started with " + main.mods.size() + " mod(s).");
        return main;
    }

    /** Finds every mod on the class path, constructs it and registers its subscribers. */
    private void loadMods() throws Exception {
        Set<String> modIds = new LinkedHashSet<>(List.of("minecraft", "neoforge"));
        List<Class<?>> subscribers = new ArrayList<>();
        for (URL toml : java.util.Collections.list(ClassLoader.getSystemResources(MODS_TOML))) {
            CommentedConfig config = new TomlParser().parse(toml);
            List<CommentedConfig> entries = config.getOrElse("mods", List.of());
            entries.forEach(entry -> modIds.add(entry.get("modId")));
            for (String className : annotatedClasses(toml)) {
                Class<?> type = Class.forName(className.replace('/', '.'), true, ClassLoader.getSystemClassLoader());
                if (type.isAnnotationPresent(net.neoforged.fml.common.Mod.class)) constructMod(type);
                if (type.isAnnotationPresent(net.neoforged.fml.common.EventBusSubscriber.class)) subscribers.add(type);
                if (type.isAnnotationPresent(mezz.jei.api.JeiPlugin.class)) jei.types.add(type);
            }
        }
        subscribers.forEach(this::registerSubscriber);
        modIds.addAll(GameData.loadItems(gameDir.resolve("items.txt"), out));
        ModList.setLoadedMods(modIds);
    }

    private void constructMod(Class<?> type) {
        ModContainer container = new ModContainer(type.getAnnotation(net.neoforged.fml.common.Mod.class).value());
        IEventBus bus = BusBuilder.builder().build();
        mods.put(container, bus);
        try {
            // This stub needs a public constructor taking exactly `(IEventBus, ModContainer)`.
            // NeoForge also accepts constructors that take any subset of its allowed parameter
            // types, in any order.
            type.getConstructor(IEventBus.class, ModContainer.class).newInstance(bus, container);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not construct mod " + type.getName(), exception);
        }
    }

    /** Each static @SubscribeEvent method goes on the mod bus or the game bus by its event type. */
    @SuppressWarnings("unchecked")
    private void registerSubscriber(Class<?> type) {
        String modId = type.getAnnotation(net.neoforged.fml.common.EventBusSubscriber.class).modid();
        IEventBus modBus = mods.entrySet().stream().filter(mod -> mod.getKey().getModId().equals(modId))
                .map(Map.Entry::getValue).findFirst().orElseThrow();
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null || !Modifier.isStatic(method.getModifiers())) continue;
            Class<? extends Event> eventType = (Class<? extends Event>) method.getParameterTypes()[0];
            method.setAccessible(true);
            // The annotation's `Dist` filter is ignored, so subscribers meant for one side only
            // are registered anyway. NeoForge skips them on the other side.
            IEventBus bus = IModBusEvent.class.isAssignableFrom(eventType) ? modBus : NeoForge.EVENT_BUS;
            bus.addListener(subscribe.priority(), subscribe.receiveCanceled(), (Class<Event>) eventType, event -> {
                try {
                    method.invoke(null, event);
                } catch (InvocationTargetException exception) {
                    throw exception.getCause() instanceof RuntimeException runtime ? runtime : new IllegalStateException(exception.getCause());
                } catch (IllegalAccessException exception) {
                    throw new IllegalStateException(exception);
                }
            });
        }
    }

    /** Reads class annotations with ASM, so no class is loaded only to be looked at. */
    private static List<String> annotatedClasses(URL toml) throws IOException {
        List<String> found = new ArrayList<>();
        Consumer<InputStream> scan = stream -> {
            try (stream) {
                new ClassReader(stream).accept(new ClassVisitor(Opcodes.ASM9) {
                    private String name;

                    @Override
                    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                        this.name = name;
                    }

                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        if (Set.of("Lnet/neoforged/fml/common/Mod;", "Lnet/neoforged/fml/common/EventBusSubscriber;",
                                "Lmezz/jei/api/JeiPlugin;").contains(descriptor) && !found.contains(name)) found.add(name);
                        return null;
                    }
                }, ClassReader.SKIP_CODE);
            } catch (IOException exception) {
                throw new IllegalStateException(exception);
            }
        };
        if (toml.openConnection() instanceof JarURLConnection jar) {
            try (JarFile file = new JarFile(Path.of(java.net.URI.create(jar.getJarFileURL().toString())).toFile())) {
                for (var entry : java.util.Collections.list(file.entries())) {
                    if (entry.getName().endsWith(".class")) scan.accept(file.getInputStream(entry));
                }
            }
        } else {
            Path root = Path.of(java.net.URI.create(toml.toString())).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) scan.accept(Files.newInputStream(file));
            }
        }
        return found;
    }

    /** Writes the spec's defaults with comments when the file is absent, then loads the file. */
    private void loadConfig(ModConfig config) throws IOException {
        Path file = FMLPaths.CONFIGDIR.get().resolve(config.getFileName());
        if (Files.notExists(file)) {
            Files.createDirectories(file.getParent());
            new TomlWriter().write(config.getSpec().createDefaultConfig(), file, WritingMode.REPLACE);
        }
        config.getSpec().acceptConfig(new TomlParser().parse(file, com.electronwill.nightconfig.core.file.FileNotFoundAction.THROW_ERROR));
    }

    private RecipeManager loadRecipes() {
        List<RecipeHolder<?>> recipes = GameData.loadRecipes(gameDir.resolve("recipes.txt"), out);
        RecipeManager recipeManager = new RecipeManager(RecipeMap.createClient(recipes));
        recipeManager.finalizeRecipeLoading(FeatureFlagSet.of());
        return recipeManager;
    }

    /** Runs every registered game test, prints each result and returns the number of failures. */
    public int runGameTests() {
        int failures = 0;
        for (RegisterGameTestsEvent.RegisteredTest test : gameTests) {
            GameTestHelper helper = new GameTestHelper(server.overworld());
            String failure;
            try {
                GameTestInstance instance = test.factory().apply(test.data());
                // Each test runs once, synchronously, and is judged as soon as `run` returns.
                // Minecraft instead ticks a test in its level until it succeeds, fails or times
                // out.
                instance.run(helper);
                failure = helper.hasSucceeded() ? null : "the test did not succeed";
            } catch (RuntimeException | AssertionError exception) {
                failure = exception.toString();
            }
            if (failure != null) failures++;
            out.println((failure == null ? "PASS " : "FAIL ") + test.id() + (failure == null ? "" : ": " + failure));
        }
        out.println(gameTests.size() - failures + " passed, " + failures + " failed");
        return failures;
    }

    /** Runs one console line: a /command as the player, or a line standing for a player or the server. */
    public void console(String line) throws IOException {
        List<String> words = List.of(line.trim().split("\\s+"));
        try {
            switch (words.getFirst()) {
                case "" -> { }
                case "give" -> {
                    ItemStack stack = stack(words);
                    player.getInventory().add(stack);
                    out.println("Gave " + stack);
                }
                case "drop" -> {
                    ItemEntity entity = new ItemEntity(server.overworld(), stack(words));
                    NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, server.overworld()));
                    out.println("Dropped " + entity.getItem());
                }
                case "pickup" -> {
                    player.getInventory().add(stack(words));
                    NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Post(player));
                    printInventory();
                }
                case "login" -> {
                    NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
                    printInventory();
                }
                case "craft" -> craft(words);
                case "smith" -> {
                    SmithingRecipeInput input = new SmithingRecipeInput(new ItemStack(GameData.item(words.get(1))),
                            new ItemStack(GameData.item(words.get(2))), new ItemStack(GameData.item(words.get(3))));
                    out.println(server.getRecipeManager().getRecipes().stream().map(RecipeHolder::value)
                            .map(recipe -> smithingResult(recipe, input)).filter(result -> !result.isEmpty())
                            .findFirst().map(result -> "Result: " + result).orElse("No smithing recipe matches."));
                }
                case "tab" -> {
                    // Every tab holds every item; the search tab shows what a tab left visible to search.
                    boolean search = words.get(1).equals("search");
                    BuildCreativeModeTabContentsEvent tab = buildTab(search ? "ingredients" : words.get(1), allItemStacks());
                    out.println("Tab " + words.get(1) + ": " + ids(search
                            ? buildTab("search", tab.getSearchEntries()).getSearchEntries() : tab.getParentEntries()));
                }
                case "jei" -> out.println("JEI: " + ids(jei.shown));
                case "op", "deop" -> {
                    permissionLevel = words.getFirst().equals("op") ? 2 : 0;
                    out.println("Permission level " + permissionLevel);
                }
                // Configs are re-read only when this console line is typed. NeoForge watches the
                // config files and posts `Reloading` when one changes on disk.
                case "reload" -> {
                    for (Map.Entry<ModContainer, IEventBus> mod : mods.entrySet()) {
                        for (ModConfig config : mod.getKey().getConfigs()) {
                            loadConfig(config);
                            mod.getValue().post(new ModConfigEvent.Reloading(config));
                        }
                    }
                    if (words.size() > 1 && words.get(1).equals("config")) {
                        out.println("Config reloaded.");
                        return;
                    }
                    server.setRecipeManager(loadRecipes());
                    NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(null));
                    out.println("Reloaded.");
                }
                case "stop" -> {
                    jei.plugins.forEach(IModPlugin::onRuntimeUnavailable);
                    NeoForge.EVENT_BUS.post(new ServerStoppingEvent());
                    ServerLifecycleHooks.handleServerStopped(server);
                    stopped = true;
                    out.println("Server stopped.");
                }
                default -> {
                    if (!line.startsWith("/")) throw new IllegalArgumentException("unknown console line '" + line + "'");
                    CommandSourceStack source = new CommandSourceStack(
                            (message, failure) -> out.println((failure ? "[failure] " : "") + message.getString()),
                            player, server, PermissionSet.ofLevel(permissionLevel));
                    try {
                        dispatcher.execute(line.substring(1).trim(), source);
                    } catch (CommandSyntaxException exception) {
                        out.println("[failure] " + exception.getMessage());
                    }
                }
            }
        } catch (IndexOutOfBoundsException | IllegalArgumentException exception) {
            out.println("Error: " + (exception.getMessage() == null ? "missing arguments" : exception.getMessage()));
        }
    }

    private BuildCreativeModeTabContentsEvent buildTab(String name, List<ItemStack> entries) {
        BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(
                name.equals("search") ? CreativeModeTabs.SEARCH : CreativeModeTabs.key(GameData.id(name)), entries);
        mods.values().forEach(bus -> bus.post(event));
        return event;
    }

    private ItemStack smithingResult(Recipe<?> recipe, SmithingRecipeInput input) {
        if (recipe instanceof SmithingTrimRecipe trim && trim.matches(input, server.overworld())) return trim.assemble(input);
        if (recipe instanceof SmithingTransformRecipe transform && transform.matches(input, server.overworld())) return transform.assemble(input);
        return ItemStack.EMPTY;
    }

    private void craft(List<String> words) {
        int width = Integer.parseInt(words.get(1));
        int height = Integer.parseInt(words.get(2));
        List<String> cells = words.subList(3, words.size());
        if (cells.size() != width * height) throw new IllegalArgumentException("expected " + width * height + " cells");
        CraftingInput input = CraftingInput.of(width, height,
                cells.stream().map(cell -> cell.equals("_") ? ItemStack.EMPTY : new ItemStack(GameData.item(cell))).toList());
        var recipe = server.getRecipeManager().getCraftingRecipeFor(input, server.overworld());
        if (recipe.isEmpty()) {
            out.println("No recipe matches.");
            return;
        }
        NonNullList<ItemStack> remainders = new ResultSlot().getRemainingItems(input, server.overworld());
        out.println("Result: " + recipe.get().assemble(input) + "; remainders: " + ids(remainders));
    }

    private static ItemStack stack(List<String> words) {
        return new ItemStack(GameData.item(words.get(1)), words.size() > 2 ? Integer.parseInt(words.get(2)) : 1);
    }

    private void printInventory() {
        List<String> slots = new ArrayList<>();
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!stack.isEmpty()) slots.add(slot + "=" + stack);
        }
        out.println("Inventory: " + (slots.isEmpty() ? "empty" : String.join(", ", slots)));
    }

    private static List<ItemStack> allItemStacks() {
        List<ItemStack> stacks = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) if (item != Items.AIR) stacks.add(item.getDefaultInstance());
        return stacks;
    }

    private static String ids(Collection<ItemStack> stacks) {
        List<String> ids = stacks.stream().filter(stack -> !stack.isEmpty()).map(stack -> stack.getCount() + " "
                + BuiltInRegistries.ITEM.getKey(stack.getItem())).toList();
        return ids.isEmpty() ? "none" : String.join(", ", ids);
    }

    /** JEI's runtime: the item list it shows, which plugins may change. */
    private static final class JeiRuntime implements IJeiRuntime, IIngredientManager {
        private final List<Class<?>> types = new ArrayList<>();
        private final List<IModPlugin> plugins = new ArrayList<>();
        private final List<ItemStack> shown = new ArrayList<>();

        void start(PrintStream out) {
            shown.addAll(allItemStacks());
            for (Class<?> type : types) {
                try {
                    IModPlugin plugin = (IModPlugin) type.getDeclaredConstructor().newInstance();
                    // This stub calls only `onRuntimeAvailable`. JEI first calls the plugin's
                    // registration methods, for subtypes, categories, recipes and the like, before
                    // the runtime becomes available.
                    plugin.onRuntimeAvailable(this);
                    plugins.add(plugin);
                    out.println("JEI plugin " + plugin.getPluginUid() + " started");
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalStateException("Could not start JEI plugin " + type.getName(), exception);
                }
            }
        }

        @Override
        public IIngredientManager getIngredientManager() {
            return this;
        }

        @Override
        public Collection<ItemStack> getAllItemStacks() {
            return List.copyOf(shown);
        }

        @Override
        public <V> void addIngredientsAtRuntime(IIngredientType<V> type, Collection<V> ingredients) {
            // The ingredient type is ignored and every ingredient is cast to `ItemStack`. A
            // non-item ingredient would throw `ClassCastException` here, where JEI routes the
            // ingredients by their type.
            ingredients.forEach(ingredient -> shown.add((ItemStack) ingredient));
        }

        @Override
        public <V> void removeIngredientsAtRuntime(IIngredientType<V> type, Collection<V> ingredients) {
            // This removes every shown stack with the same item, whatever its count or components.
            // JEI removes only the ingredients that match the given ones.
            ingredients.forEach(ingredient -> shown.removeIf(stack -> stack.getItem() == ((ItemStack) ingredient).getItem()));
        }
    }
}
