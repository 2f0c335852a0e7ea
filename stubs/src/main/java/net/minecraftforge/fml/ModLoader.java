// Stand-in for Forge's mod loader: reads mods.toml, constructs the @Mod class and fires the mod-bus lifecycle.
package net.minecraftforge.fml;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.eventbus.api.bus.EventBus;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader {
    private static Path configDir;
    private static final Map<ModConfig, Long> loadedStamps = new HashMap<>();

    private ModLoader() {}

    /** Loads the mod whose META-INF/mods.toml is on the class path, with its config under gameDir/config. */
    public static ModContainer load(Dist dist, Path gameDir) throws Exception {
        FMLEnvironment.dist = dist;
        configDir = gameDir.resolve("config");
        Files.createDirectories(configDir);

        URL toml = ModLoader.class.getClassLoader().getResource("META-INF/mods.toml");
        if (toml == null) throw new IllegalStateException("No META-INF/mods.toml on the class path");
        Config modsToml = new TomlParser().parse(toml);
        List<Config> mods = modsToml.get("mods");
        // Only the first entry under mods is loaded, while Forge loads every mod the file lists.
        Config modInfo = mods.get(0);
        String modId = modInfo.get("modId");
        Path root = Paths.get(toml.toURI()).getParent().getParent();

        ModContainer container = new ModContainer(modId);
        ModList.get().add(container);
        BusGroup group = container.getModBusGroup();
        List<Class<?>> classes = modClasses(root);

        ModLoadingContext.get().active = container;
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) {
                c.getConstructor(FMLJavaModLoadingContext.class).newInstance(new FMLJavaModLoadingContext(container));
            }
        }
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            // A subscriber that leaves modid empty is skipped here, while Forge gives it the id of
            // the mod that contains it.
            if (sub != null && sub.modid().equals(modId) && List.of(sub.value()).contains(dist)) {
                registerSubscriber(c, sub.bus(), group);
            }
        }

        group.post(new RegisterEvent());
        Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new HashMap<>();
        group.post(new EntityAttributeCreationEvent(attributes));
        attributes.forEach(DefaultAttributes::put);
        for (ModConfig config : container.getConfigs()) {
            read(config);
            group.post(new ModConfigEvent.Loading(config));
        }
        group.post(new FMLCommonSetupEvent());
        if (dist.isClient()) {
            EntityRenderersEvent.RegisterRenderers.BUS.post(new EntityRenderersEvent.RegisterRenderers());
            FMLClientSetupEvent clientSetup = new FMLClientSetupEvent();
            group.post(clientSetup);
            clientSetup.runQueuedWork();
        }
        return container;
    }

    /** Re-reads every config file changed since it was last read, and posts ModConfigEvent.Reloading for it. */
    public static void reloadChangedConfigs() throws Exception {
        // Changes are found only when this is called, by comparing modification times, while Forge
        // watches the config folder and reloads on its own.
        for (ModContainer container : ModList.get().containers()) {
            for (ModConfig config : container.getConfigs()) {
                long stamp = Files.getLastModifiedTime(config.getFullPath()).toMillis();
                if (!Long.valueOf(stamp).equals(loadedStamps.get(config))) {
                    read(config);
                    container.getModBusGroup().post(new ModConfigEvent.Reloading(config));
                }
            }
        }
    }

    /** Reads the config's file and remembers when it was last changed. */
    private static void read(ModConfig config) throws Exception {
        config.load(configDir);
        loadedStamps.put(config, Files.getLastModifiedTime(config.getFullPath()).toMillis());
    }

    private static List<Class<?>> modClasses(Path root) throws Exception {
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                String rel = root.relativize(p).toString().replace('\\', '/');
                if (!rel.endsWith(".class") || rel.startsWith("net/minecraft") || rel.startsWith("com/mojang")) continue;
                String name = rel.substring(0, rel.length() - 6).replace('/', '.');
                try {
                    classes.add(Class.forName(name, false, ModLoader.class.getClassLoader()));
                } catch (LinkageError | ClassNotFoundException ignored) {
                    // a class that can't be loaded on this side is not a subscriber
                }
            }
        }
        return classes;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void registerSubscriber(Class<?> c, Mod.EventBusSubscriber.Bus bus, BusGroup group) throws Exception {
        for (Method m : c.getDeclaredMethods()) {
            if (!m.isAnnotationPresent(SubscribeEvent.class) || !Modifier.isStatic(m.getModifiers())) continue;
            m.setAccessible(true);
            Class<?> type = m.getParameterTypes()[0];
            EventBus target = bus == Mod.EventBusSubscriber.Bus.MOD ? group.bus(type) : (EventBus) type.getField("BUS").get(null);
            target.addListener(event -> {
                try {
                    m.invoke(null, event);
                } catch (ReflectiveOperationException ex) {
                    throw new RuntimeException(ex);
                }
            });
        }
    }
}
