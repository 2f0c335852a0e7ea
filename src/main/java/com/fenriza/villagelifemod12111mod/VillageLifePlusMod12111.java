/*
 * Bootstraps the mod by registering a common config, deferring the custom iron golem entity type
 * and the menu types onto the mod bus group, and supplying the golem's attributes when the
 * attribute creation event fires. It then hooks up the village behaviour handlers, and registers a
 * renderer only on the client distribution. A nested mod-bus subscriber refreshes cached config
 * values whenever a config event arrives for this mod's spec.
 */
package com.fenriza.villagelifemod12111mod;

import com.mojang.logging.LogUtils;

import net.minecraft.client.renderer.entity.IronGolemRenderer;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

/**
 * VillageLife Plus Mod — Main Entry Point
 */
@Mod(VillageLifePlusMod12111.MODID)
public class VillageLifePlusMod12111 {

    // ── Constants ─────────────────────────────────────────────────────────
    public static final String MODID   = "fenriza";
    /**
     * Used as the prefix in log messages, such as the renderer registration message.
     */
    public static final String NAME    = "examplemaker's VillageLife Plus Mod";
    /**
     * Only reported in the setup log line; it is not checked against anything.
     */
    public static final String VERSION = "1.1.0";
    public static final Logger LOGGER  = LogUtils.getLogger();

    // ── Deferred Registry for Entity Types ─────────────────────────────────
    public static final DeferredRegister<EntityType<?>> ENTITIES =
        DeferredRegister.create(Registries.ENTITY_TYPE, MODID);

    // ── Custom Iron Golem Entity Type Registration ────────────────────────
    public static final RegistryObject<EntityType<CustomIronGolem>> CUSTOM_IRON_GOLEM =
        ENTITIES.register("custom_iron_golem", () ->
            EntityType.Builder.of(CustomIronGolem::new, MobCategory.MISC)
                .sized(0.8f, 2.7f)
                .clientTrackingRange(10)
                .updateInterval(3)
                .build(ResourceKey.create(Registries.ENTITY_TYPE,
                    Identifier.fromNamespaceAndPath(MODID, "custom_iron_golem")))
        );

    // ── Constructor ────────────────────────────────────────────────────────
    public VillageLifePlusMod12111(FMLJavaModLoadingContext context) {
        // Register config
        ModLoadingContext.get().registerConfig(
            ModConfig.Type.COMMON,
            VillageLifeConfig.SPEC
        );

        // Register deferred content
        final BusGroup modBusGroup = context.getModBusGroup();
        // The entity supplier above only runs once this register is attached to the bus, so
        // CUSTOM_IRON_GOLEM.get() must not be called before the registry event has fired.
        ENTITIES.register(modBusGroup);
        // Menu types are deferred on the same bus group, so they are registered in the same phase
        // as the entity type.
        VillagerInventory.MENUS.register(modBusGroup);

        // Register entity attributes
        EntityAttributeCreationEvent.getBus(modBusGroup)
            .addListener(VillageLifePlusMod12111::registerAttributes);

        // Common Setup
        FMLCommonSetupEvent.getBus(modBusGroup).addListener(this::commonSetup);

        // Runs during mod construction, so every handler below is attached before any world or
        // entity exists.
        registerEventHandlers();
    }

    // ── Entity Attributes Registration ─────────────────────────────────────
    private static void registerAttributes(EntityAttributeCreationEvent event) {
        // Forge fires this event after entity types are registered, so get() resolves here; a
        // living entity type that gets no attributes this way cannot be spawned.
        event.put(CUSTOM_IRON_GOLEM.get(), CustomIronGolem.createAttributes().build());
    }

    // ── Event Handler Setup ────────────────────────────────────────────────
    private static void registerEventHandlers() {
        // This guard keeps the client-only renderer code from running on a dedicated server.
        if (FMLEnvironment.dist.isClient()) {
            registerGolemRenderer();
        }

        // Villager event handlers
        VillagerDistressManager.register();
        // Each of these calls attaches its own listeners; their order only fixes the order in
        // which those listeners are registered.
        CustomIronGolem.GolemSpawnReplacer.register();
        VillagerRepopulator.register();
        VillagerGateDoorHandler.register();
        VillagerPersonalSpace.register();
        AvoidDangerBlocks.register();
        VillagerInventory.registerAll();
    }

    // ── Renderer Registration (Client Only) ────────────────────────────────
    private static void registerGolemRenderer() {
        // Client-side only
        EntityRenderersEvent.RegisterRenderers.BUS.addListener(event -> {
            // Reuses the vanilla iron golem renderer, so the custom type has no model or texture
            // of its own.
            event.registerEntityRenderer(CUSTOM_IRON_GOLEM.get(), IronGolemRenderer::new);
            LOGGER.info("[{}] Registered renderer for {}", NAME, CUSTOM_IRON_GOLEM.getId());
        });
    }

    // ── Common Setup ───────────────────────────────────────────────────────
    private void commonSetup(final FMLCommonSetupEvent event) {
        // Setup only logs the name and version and does no other work.
        LOGGER.info("{} v{} loaded!", NAME, VERSION);
    }

    // ── Config Event Handler ───────────────────────────────────────────────
    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class ConfigEvents {
        @SubscribeEvent
        static void onConfigLoad(final ModConfigEvent event) {
            // A ModConfigEvent can arrive for any config this mod registers, so this identity
            // check limits the refresh to this spec.
            if (event.getConfig().getSpec() == VillageLifeConfig.SPEC) {
                VillageLifeConfig.refresh();
            }
        }
    }
}
