// Stand-in for Forge's ModContainer: one loaded mod, its bus group, configs and extension points.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.config.ModConfig;

/**
 * Concrete here, where Forge's ModContainer is abstract.
 */
public class ModContainer {
    private final String modId;
    private final BusGroup busGroup;
    /**
     * A list keeps every config added, while Forge keys configs by their type.
     */
    final List<ModConfig> configs = new ArrayList<>();
    private final Map<Class<?>, Supplier<?>> extensionPoints = new HashMap<>();

    public ModContainer(String modId) {
        this.modId = modId;
        this.busGroup = BusGroup.create(modId);
    }

    public String getModId() {
        return modId;
    }

    public BusGroup getModBusGroup() {
        return busGroup;
    }

    public void addConfig(ModConfig config) {
        configs.add(config);
    }

    public List<ModConfig> getConfigs() {
        return configs;
    }

    public <T> void registerExtensionPoint(Class<T> point, Supplier<T> extension) {
        extensionPoints.put(point, extension);
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<T> getCustomExtension(Class<T> point) {
        Supplier<?> s = extensionPoints.get(point);
        return s == null ? Optional.empty() : Optional.of((T) s.get());
    }
}
