// Stand-in for Minecraft's Item: a registered item with its stack size, name and tooltip lines.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;

public class Item {
    private final int maxStackSize;
    private final List<String> description;

    /** description: extra tooltip lines under the name, as the item's components would add. */
    public Item(int maxStackSize, String... description) {
        this.maxStackSize = maxStackSize;
        this.description = List.of(description);
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    /** The English name derived from the registry id: baked_potato gives Baked Potato. */
    public Component getName() {
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        StringBuilder sb = new StringBuilder();
        for (String word : id.getPath().split("_")) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return Component.literal(sb.toString());
    }

    List<Component> getTooltipLines(TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(getName());
        description.forEach(d -> lines.add(Component.literal(d)));
        if (flag.isAdvanced()) lines.add(Component.literal(BuiltInRegistries.ITEM.getKey(this).toString()));
        return lines;
    }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "unregistered item" : id.toString();
    }

    public interface TooltipContext {
        static TooltipContext of(Level level) {
            return new TooltipContext() {};
        }
    }
}
