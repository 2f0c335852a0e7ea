// Stand-in for Minecraft's MerchantOffers: a villager's offers and their network codec.
package net.minecraft.world.item.trading;

import java.util.ArrayList;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class MerchantOffers extends ArrayList<MerchantOffer> {
    public static final StreamCodec<RegistryFriendlyByteBuf, MerchantOffers> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public void encode(RegistryFriendlyByteBuf buf, MerchantOffers offers) {
            // Each offer carries only its costs, result, uses, max uses and xp here; the game's
            // codec also sends the out-of-stock flag, special price, price multiplier and demand.
            buf.writeVarInt(offers.size());
            for (MerchantOffer o : offers) {
                writeCost(buf, o.getItemCostA());
                buf.writeBoolean(o.getItemCostB().isPresent());
                o.getItemCostB().ifPresent(c -> writeCost(buf, c));
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, o.getResult());
                buf.writeInt(o.getUses());
                buf.writeInt(o.getMaxUses());
                buf.writeInt(o.getXp());
            }
        }

        @Override
        public MerchantOffers decode(RegistryFriendlyByteBuf buf) {
            MerchantOffers offers = new MerchantOffers();
            int n = buf.readVarInt();
            for (int i = 0; i < n; i++) {
                ItemCost a = readCost(buf);
                Optional<ItemCost> b = buf.readBoolean() ? Optional.of(readCost(buf)) : Optional.empty();
                ItemStack result = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
                offers.add(new MerchantOffer(a, b, result, buf.readInt(), buf.readInt(), buf.readInt()));
            }
            return offers;
        }

        private void writeCost(RegistryFriendlyByteBuf buf, ItemCost cost) {
            buf.writeUtf(buf.registryAccess().lookupOrThrow(Registries.ITEM).getKey(cost.item()).toString());
            buf.writeVarInt(cost.count());
        }

        private ItemCost readCost(RegistryFriendlyByteBuf buf) {
            Item item = buf.registryAccess().<Item>lookupOrThrow(Registries.ITEM).getValue(Identifier.parse(buf.readUtf()));
            return new ItemCost(item, buf.readVarInt());
        }
    };
}
