// Stand-in for the host class net.minecraftforge.fml.loading.StandInLauncher: a plain replacement, not the original (the host's mod loading).
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.google.gson.JsonElement;
import com.mojang.brigadier.tree.CommandNode;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.electronwill.nightconfig.toml.TomlParser;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLConstructModEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.javafmlmod.FMLModContainer;
import net.minecraftforge.fml.loading.moddiscovery.ModInfo;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

/**
 * The host's mod loading, done once per JVM by {@link #load()}: reads META-INF/mods.toml, finds
 * and constructs each mod's @Mod class with its own bus, injects its @Mod.EventBusSubscriber
 * classes (the CLIENT dist is in force), then posts the lifecycle events in the host's order.
 * A mod class that fails to load or a listener that throws is reported (see {@link #problems()})
 * and loading goes on.
 */
public final class StandInLauncher {
    /** The dist in force: the client, which hosts the integrated server. */
    public static final Dist DIST = Dist.CLIENT;

    private static final String MOD_DESC = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER_DESC = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";

    /**
     * The game's registries, in the order their RegisterEvent is posted (blocks, then items, then
     * the rest); a registry only a mod created follows them.
     */
    private static final List<ResourceLocation> GAME_REGISTRIES = List.of(
            new ResourceLocation("minecraft", "block"),
            new ResourceLocation("minecraft", "item"),
            new ResourceLocation("minecraft", "fluid"),
            new ResourceLocation("minecraft", "sound_event"),
            new ResourceLocation("minecraft", "mob_effect"),
            new ResourceLocation("minecraft", "potion"),
            new ResourceLocation("minecraft", "enchantment"),
            new ResourceLocation("minecraft", "entity_type"),
            new ResourceLocation("minecraft", "block_entity_type"),
            new ResourceLocation("minecraft", "particle_type"),
            new ResourceLocation("minecraft", "menu"),
            new ResourceLocation("minecraft", "recipe_type"),
            new ResourceLocation("minecraft", "recipe_serializer"),
            new ResourceLocation("minecraft", "attribute"),
            new ResourceLocation("minecraft", "creative_mode_tab"),
            new ResourceLocation("minecraft", "worldgen/feature"),
            new ResourceLocation("minecraft", "worldgen/structure_type"),
            new ResourceLocation("minecraft", "worldgen/structure_piece"),
            new ResourceLocation("forge", "global_loot_modifier_serializers"));

    /** The game's own content holders: initialised first so vanilla entries are registered before any mod runs. */
    private static final List<String> VANILLA_BOOTSTRAP = List.of(
            "net.minecraft.world.level.block.Blocks",
            "net.minecraft.world.item.Items",
            "net.minecraft.sounds.SoundEvents",
            "net.minecraft.core.particles.ParticleTypes",
            "net.minecraft.world.effect.MobEffects",
            "net.minecraft.world.entity.ai.attributes.Attributes",
            "net.minecraft.world.entity.EntityType",
            "net.minecraft.world.level.block.entity.BlockEntityType",
            "net.minecraft.world.inventory.MenuType",
            "net.minecraft.world.item.crafting.RecipeType",
            "net.minecraft.world.item.crafting.RecipeSerializer",
            "net.minecraft.world.item.CreativeModeTabs");

    private static final List<String> PROBLEMS = new ArrayList<>();
    private static boolean loaded;

    private StandInLauncher() {
    }

    /** Loads the mods once; later calls return at once. */
    public static synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = StandInLauncher.class.getClassLoader();
        }
        for (String holder : VANILLA_BOOTSTRAP) {
            try {
                Class.forName(holder, true, loader);
            } catch (ClassNotFoundException absent) {
                // this stand-in has no such holder
            } catch (Throwable t) {
                problem("vanilla bootstrap of " + holder + " failed", t);
            }
        }
        List<ModInfo> infos = new ArrayList<>();
        List<String> annotatedClasses = new ArrayList<>();
        readModsToml(loader, infos, annotatedClasses);

        Map<String, Class<?>> modClasses = new LinkedHashMap<>();
        List<Class<?>> subscriberClasses = new ArrayList<>();
        for (String name : annotatedClasses) {
            try {
                Class<?> type = Class.forName(name, false, loader);
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null) {
                    modClasses.put(mod.value(), type);
                }
                if (type.isAnnotationPresent(Mod.EventBusSubscriber.class)) {
                    subscriberClasses.add(type);
                }
            } catch (Throwable t) {
                problem("class " + name + " could not be loaded", t);
            }
        }

        // Construct each declared mod, then inject its subscribers (as the host does, in mods.toml order).
        List<FMLModContainer> containers = new ArrayList<>();
        for (ModInfo info : infos) {
            FMLModContainer container = new FMLModContainer(info);
            ModList.get().add(container);
            containers.add(container);
            Class<?> modClass = modClasses.get(info.getModId());
            FMLModContainer previous = ModLoadingContext.setActiveContainer(container);
            try {
                if (modClass == null) {
                    // In FML a declared mod without its class is a loading error and the game does
                    // not start normally. Here the gap is only recorded, and the container stays
                    // in ModList with no mod instance.
                    problem("mod " + info.getModId() + " has no @Mod class on the classpath", null);
                } else {
                    try {
                        Class<?> initialised = Class.forName(modClass.getName(), true, loader);
                        container.setMod(initialised.getDeclaredConstructor().newInstance());
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        problem("constructing " + modClass.getName() + " failed", e.getCause());
                    } catch (Throwable t) {
                        problem("constructing " + modClass.getName() + " failed", t);
                    }
                }
                inject(container, subscriberClasses, loader);
            } finally {
                ModLoadingContext.setActiveContainer(previous);
            }
        }

        postEach(containers, FMLConstructModEvent::new);
        postRegisterEvents(containers);
        loadConfigs(containers);
        postEach(containers, FMLCommonSetupEvent::new);
        postEach(containers, FMLClientSetupEvent::new);
        postClientRegistration(containers);
        buildCreativeTabs(containers);
    }

    /**
     * The integrated server, as the client starts it once the mods are loaded (added for the tests'
     * Host kit; main uses it too): loads the mods, then starts a server unless one runs already,
     * which posts RegisterCommandsEvent. Returns the running server.
     */
    public static synchronized MinecraftServer startServer() {
        load();
        MinecraftServer running = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
        if (running != null && running.isRunning()) {
            return running;
        }
        MinecraftServer server = new MinecraftServer();
        server.start();
        return server;
    }

    /** What went wrong while loading (classes that failed, listeners that threw). */
    public static synchronized List<String> problems() {
        return Collections.unmodifiableList(new ArrayList<>(PROBLEMS));
    }

    // ---------------------------------------------------------------------------------------

    private static void readModsToml(ClassLoader loader, List<ModInfo> infos, List<String> annotatedClasses) {
        Enumeration<URL> found;
        try {
            found = loader.getResources("META-INF/mods.toml");
        } catch (IOException e) {
            problem("META-INF/mods.toml could not be searched", e);
            return;
        }
        if (!found.hasMoreElements()) {
            problem("no META-INF/mods.toml on the classpath: no mod is loaded", null);
        }
        while (found.hasMoreElements()) {
            URL url = found.nextElement();
            try (InputStream in = url.openStream(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                UnmodifiableConfig toml = new TomlParser().parse(reader);
                List<UnmodifiableConfig> mods = toml.get("mods");
                if (mods != null) {
                    for (UnmodifiableConfig mod : mods) {
                        // Only modId, displayName and version are read, and a missing displayName
                        // falls back to the id. FML also validates the file, for instance refusing
                        // one without a license field or with a missing required dependency.
                        String id = mod.get("modId");
                        String displayName = mod.getOrElse("displayName", id);
                        String version = mod.getOrElse("version", "0");
                        infos.add(new ModInfo(id, displayName, version));
                    }
                }
                walkModRoot(url, path -> path.endsWith(".class"), (path, bytes) -> addIfAnnotated(path, bytes, annotatedClasses));
            } catch (Throwable t) {
                problem("reading " + url + " failed", t);
            }
        }
    }

    /**
     * Hands each entry of the mod beside a META-INF/mods.toml (its jar, or the folder two levels
     * up, in path order) that {@code wanted} accepts to {@code visitor}, as its '/'-separated path
     * from the root and its bytes. The mod discovery uses it, and so do JEI's and Patchouli's.
     */
    public static void walkModRoot(URL modsToml, Predicate<String> wanted, BiConsumer<String, byte[]> visitor) throws IOException {
        if ("jar".equals(modsToml.getProtocol())) {
            JarURLConnection connection = (JarURLConnection) modsToml.openConnection();
            try (JarFile jar = new JarFile(connection.getJarFileURL().getFile())) {
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    JarEntry entry = entries.nextElement();
                    if (wanted.test(entry.getName())) {
                        try (InputStream in = jar.getInputStream(entry)) {
                            visitor.accept(entry.getName(), in.readAllBytes());
                        }
                    }
                }
            }
            return;
        }
        Path root;
        try {
            root = Paths.get(modsToml.toURI()).getParent().getParent();
        } catch (Exception e) {
            throw new IOException("Unsupported location " + modsToml, e);
        }
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                String relative = root.relativize(file).toString().replace('\\', '/');
                if (wanted.test(relative)) {
                    visitor.accept(relative, Files.readAllBytes(file));
                }
            }
        }
    }

    /** Lists a class whose bytes name @Mod or @Mod.EventBusSubscriber. */
    private static void addIfAnnotated(String path, byte[] bytes, List<String> out) {
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        // This is a plain text search over the class bytes. A class whose constant pool names
        // either descriptor for any reason, not only as its own annotation, is listed too; load
        // keeps it only if getAnnotation then finds the annotation. FML reads the annotations from
        // the parsed class file instead.
        if (text.contains(MOD_DESC) || text.contains(SUBSCRIBER_DESC)) {
            out.add(path.substring(0, path.length() - ".class".length()).replace('/', '.'));
        }
    }

    private static void inject(FMLModContainer container, List<Class<?>> subscriberClasses, ClassLoader loader) {
        for (Class<?> type : subscriberClasses) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            // An empty modid matches whichever container is being built, and subscriber classes
            // from all mods.toml roots are pooled, so such a class is offered to every mod. On the
            // FORGE bus the repeat registration is dropped by EventBus.register, but with Bus.MOD
            // the class lands on each mod's bus. FML only injects the classes found in each mod's
            // own file.
            String modId = subscriber.modid().isEmpty() ? container.getModId() : subscriber.modid();
            if (!modId.equals(container.getModId()) || !List.of(subscriber.value()).contains(DIST)) {
                continue;
            }
            IEventBus bus = subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? container.getEventBus() : MinecraftForge.EVENT_BUS;
            try {
                Class<?> initialised = Class.forName(type.getName(), true, loader);
                bus.register(initialised);
            } catch (Throwable t) {
                problem("subscriber " + type.getName() + " could not be registered", t);
            }
        }
    }

    private static void postEach(List<FMLModContainer> containers, java.util.function.Supplier<? extends Event> factory) {
        for (FMLModContainer container : containers) {
            Event event = factory.get();
            // Mods get the event one after another on the calling thread, and a mod's enqueued
            // work runs straight after its own post, before the next mod sees the event. FML
            // dispatches setup events to mods on worker threads and runs the queued work once all
            // of them are done.
            post(container, event);
            if (event instanceof ParallelDispatchEvent parallel) {
                for (Throwable t : parallel.runEnqueuedWork()) {
                    problem(container.getModId() + ": enqueued work of " + event.getClass().getSimpleName() + " failed", t);
                }
            }
        }
    }

    private static void post(FMLModContainer container, Event event) {
        container.post(event, (listener, t) -> problem(container.getModId() + ": listener " + listener.description()
                + " failed on " + event.getClass().getSimpleName(), t));
    }

    private static void postRegisterEvents(List<FMLModContainer> containers) {
        List<ForgeRegistry<?>> order = new ArrayList<>();
        for (ResourceLocation name : GAME_REGISTRIES) {
            order.add(ForgeRegistry.of(name));
        }
        for (ForgeRegistry<?> registry : ForgeRegistry.all()) {
            if (!order.contains(registry)) {
                order.add(registry);
            }
        }
        for (ForgeRegistry<?> registry : order) {
            ResourceKey<? extends Registry<?>> key = registry.getRegistryKey();
            for (FMLModContainer container : containers) {
                post(container, new RegisterEvent(key));
            }
        }
    }

    private static void loadConfigs(List<FMLModContainer> containers) {
        Path configDir = Paths.get("config");
        for (FMLModContainer container : containers) {
            for (ModConfig config : container.getConfigs()) {
                try {
                    // Every config type, SERVER included, is read once from the config folder
                    // under the working directory. Forge reads SERVER configs per world, from the
                    // save's serverconfig folder, when a server starts.
                    config.getSpec().load(configDir.resolve(config.getFileName()));
                } catch (Throwable t) {
                    problem(container.getModId() + ": config " + config.getFileName() + " could not be loaded", t);
                }
            }
        }
    }

    /** The client's registration events, each handed to the engine that uses what was registered. */
    private static void postClientRegistration(List<FMLModContainer> containers) {
        Minecraft minecraft = Minecraft.m_91087_();
        for (FMLModContainer container : containers) {
            RegisterParticleProvidersEvent particles = new RegisterParticleProvidersEvent();
            post(container, particles);
            particles.getSpriteSets().forEach((type, registration) -> {
                registerSprites(minecraft.particleEngine, type, registration);
                bindParticleTextures(minecraft.particleEngine, type);
            });
        }
        for (FMLModContainer container : containers) {
            EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
            post(container, renderers);
            renderers.getBlockEntityRenderers().forEach((type, provider) -> registerRenderer(minecraft, type, provider));
        }
        for (FMLModContainer container : containers) {
            ModelEvent.RegisterAdditional models = new ModelEvent.RegisterAdditional();
            post(container, models);
            for (ResourceLocation model : models.getModels()) {
                minecraft.m_91304_().bake(model);
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void registerSprites(ParticleEngine engine, ParticleType<?> type,
                                        ParticleEngine.SpriteParticleRegistration<?> registration) {
        engine.register((ParticleType) type, (ParticleEngine.SpriteParticleRegistration) registration);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void registerRenderer(Minecraft minecraft, BlockEntityType<?> type, BlockEntityRendererProvider<?> provider) {
        minecraft.m_167982_().register((BlockEntityType) type, (BlockEntityRendererProvider) provider);
    }

    /** Reads assets/<ns>/particles/<path>.json for a particle type and gives its sprite set those textures. */
    private static void bindParticleTextures(ParticleEngine engine, ParticleType<?> type) {
        ResourceLocation id = ForgeRegistries.PARTICLE_TYPES.getKey(type);
        if (id == null) {
            problem("a particle provider was registered for an unregistered particle type " + type, null);
            return;
        }
        String path = "assets/" + id.m_135827_() + "/particles/" + id.m_135815_() + ".json";
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                problem("missing particle definition " + path + " for " + id, null);
                return;
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            List<ResourceLocation> textures = new ArrayList<>();
            if (json.has("textures")) {
                for (JsonElement texture : json.getAsJsonArray("textures")) {
                    textures.add(new ResourceLocation(texture.getAsString()));
                }
            }
            engine.bindSprites(type, textures);
        } catch (Throwable t) {
            problem("particle definition " + path + " could not be read", t);
        }
    }

    /** Posts one BuildCreativeModeTabContentsEvent per tab to every mod bus; the tab gets what was added. */
    private static void buildCreativeTabs(List<FMLModContainer> containers) {
        // Each tab's contents are built once, at load. In the game Forge posts this event again
        // whenever the creative tabs are rebuilt, for instance when the enabled features or the
        // operator-items setting change.
        ForgeRegistry<CreativeModeTab> tabs = ForgeRegistry.of(Registries.f_279569_);
        for (CreativeModeTab tab : tabs.getValues()) {
            BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(tabs.getResourceKey(tab).orElseThrow());
            for (FMLModContainer container : containers) {
                post(container, event);
            }
            tab.setDisplayItems(event.getEntries());
        }
    }

    private static synchronized void problem(String what, Throwable t) {
        String line = t == null ? what : what + ": " + t;
        PROBLEMS.add(line);
        System.err.println("[StandInLauncher] " + line);
    }

    /** Loads the mods, then prints what each registry holds under arctanias_vault, the listeners per bus and the commands. */
    public static void main(String[] args) {
        load();
        String namespace = "arctanias_vault";
        System.out.println("== Mods");
        for (ModInfo info : ModList.get().getMods()) {
            System.out.println("  " + info);
        }
        System.out.println("== Registries (" + namespace + ")");
        for (ForgeRegistry<?> registry : ForgeRegistry.all()) {
            List<ResourceLocation> ids = new ArrayList<>();
            for (ResourceLocation id : registry.getKeys()) {
                if (id.m_135827_().equals(namespace)) {
                    ids.add(id);
                }
            }
            if (ids.isEmpty()) {
                continue;
            }
            System.out.println("  " + registry.getRegistryName() + ": " + ids.size());
            for (ResourceLocation id : ids) {
                System.out.println("    " + id);
            }
        }
        System.out.println("== Listeners");
        printBus((EventBus) MinecraftForge.EVENT_BUS);
        for (FMLModContainer container : ModList.get().getContainers()) {
            printBus(container.getEventBus());
        }
        System.out.println("== Commands (server start)");
        MinecraftServer server = startServer();
        for (CommandNode<CommandSourceStack> node : server.getCommands().getDispatcher().getRoot().getChildren()) {
            List<String> children = new ArrayList<>();
            for (CommandNode<CommandSourceStack> child : node.getChildren()) {
                children.add(child.getName());
            }
            System.out.println("  /" + node.getName() + (children.isEmpty() ? "" : " " + children));
        }
        server.stop();
        System.out.println("== Problems: " + problems().size());
        for (String line : problems()) {
            System.out.println("  " + line);
        }
    }

    private static void printBus(EventBus bus) {
        List<EventBus.Listener> listeners = bus.listeners();
        System.out.println("  bus " + bus.name() + ": " + listeners.size());
        for (EventBus.Listener listener : listeners) {
            System.out.println("    [" + listener.priority() + (listener.receiveCanceled() ? ", receiveCanceled" : "") + "] "
                    + listener.eventType().getName() + " <- " + listener.description());
        }
    }
}
