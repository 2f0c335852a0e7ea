// Stand-in for Forge's ModConfig: one spec bound to its TOML file in the config folder.
package net.minecraftforge.fml.config;

import java.nio.file.Path;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModContainer;

public class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER;

        public String extension() {
            return name().toLowerCase();
        }
    }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final ModContainer container;
    private final String fileName;
    private CommentedFileConfig configData;

    public ModConfig(Type type, ForgeConfigSpec spec, ModContainer container) {
        this.type = type;
        this.spec = spec;
        this.container = container;
        this.fileName = container.getModId() + "-" + type.extension() + ".toml";
    }

    public Type getType() {
        return type;
    }

    public ForgeConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return container.getModId();
    }

    public Path getFullPath() {
        return configData == null ? null : configData.getNioPath();
    }

    /** Opens (or re-reads) the file, corrects missing or invalid entries and saves it. */
    public void load(Path configDir) {
        // Every type, SERVER included, is read from the one config folder here, while Forge keeps
        // SERVER files in each world's serverconfig folder and loads them when a server starts.
        if (configData == null) {
            configData = CommentedFileConfig.builder(configDir.resolve(fileName), TomlFormat.instance())
                    .sync().preserveInsertionOrder().build();
        }
        configData.load();
        spec.acceptConfig(configData);
    }
}
