// Stand-in for Minecraft's ItemStack: an item and a count, with its NBT codec and network codecs.
package net.minecraft.world.item;

import java.util.List;
import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.entity.player.Player;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    /** {id, count} through the item registry; an empty stack is refused. */
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            if (stack.isEmpty()) return DataResult.error("Item must not be minecraft:air");
            // Writes no components field, which Minecraft's codec also carries.
            return itemRegistry(ops).flatMap(items -> DataResult.success(ops.createMap(Map.of(
                    "id", ops.createString(items.getKey(stack.getItem()).toString()),
                    "count", ops.createInt(stack.getCount())))));
        }

        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            return itemRegistry(ops).flatMap(items -> ops.get(input, "id").flatMap(ops::getStringValue).flatMap(id -> {
                Item item = items.getValue(Identifier.parse(id));
                if (item == null || item == Items.AIR) return DataResult.error("Unknown item: " + id);
                int count = ops.get(input, "count").flatMap(ops::getNumberValue).result().map(Number::intValue).orElse(1);
                return DataResult.success(new ItemStack(item, count));
            }));
        }

        private <T> DataResult<Registry<Item>> itemRegistry(DynamicOps<T> ops) {
            return ops instanceof RegistryOps<T> r
                    ? DataResult.success(r.lookupProvider().lookupOrThrow(Registries.ITEM))
                    : DataResult.error("Can't access registry " + Registries.ITEM);
        }
    };

    /** Count, then (when not empty) the item's id. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = new StreamCodec<>() {
        @Override
        public void encode(RegistryFriendlyByteBuf buf, ItemStack stack) {
            if (stack.isEmpty()) {
                buf.writeVarInt(0);
            } else {
                buf.writeVarInt(stack.getCount());
                // Writes the item id as a string and no component patch, where Minecraft writes
                // the registry's numeric id followed by the stack's component changes.
                buf.writeUtf(buf.registryAccess().lookupOrThrow(Registries.ITEM).getKey(stack.getItem()).toString());
            }
        }

        @Override
        public ItemStack decode(RegistryFriendlyByteBuf buf) {
            int count = buf.readVarInt();
            if (count <= 0) return EMPTY;
            Item item = buf.registryAccess().lookupOrThrow(Registries.ITEM).getValue(Identifier.parse(buf.readUtf()));
            return new ItemStack(item, count);
        }
    };

    private final Item item;
    private int count;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.item == b.item;
    }

    /**
     * Compares only the item; Minecraft also requires equal data components, which this stub does
     * not have.
     */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.item == b.item;
    }

    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int n) {
        count += n;
    }

    public void shrink(int n) {
        count -= n;
    }

    /**
     * Reads the item's default; Minecraft reads the stack's max-stack-size component, which can
     * differ.
     */
    public int getMaxStackSize() {
        return item.getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count);
    }

    public ItemStack copyWithCount(int n) {
        return isEmpty() ? EMPTY : new ItemStack(item, n);
    }

    /** Takes up to n items off this stack into a new one. */
    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    /**
     * Ignores any custom name, which Minecraft's hover name uses first.
     */
    public Component getHoverName() {
        return item.getName();
    }

    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        return isEmpty() ? List.of() : item.getTooltipLines(flag);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
