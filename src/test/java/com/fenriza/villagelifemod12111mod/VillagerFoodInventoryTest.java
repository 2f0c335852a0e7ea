/*
 * Tests the villagers' food inventory over server ticks. Loose food within one block goes to the
 * nearest villager with room, and a stack that only partly fits shrinks by what was taken. A hurt
 * villager eats one item per check in slot order, while a villager at full health keeps its food.
 * Contents are read through VillagerInventoryCapability, and the first test reloads a villager
 * from saved data to show the items persist. The tests advance 20 ticks per check.
 */
package com.fenriza.villagelifemod12111mod;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Job 13: the villagers' nine-slot food inventory (pickup, eating, persistence). */
class VillagerFoodInventoryTest {

    /**
     * Adds a loose stack at y 64 to the level so the pickup handling can find it on later ticks.
     */
    private static ItemEntity drop(TestWorld w, Item item, int count, double x, double z) {
        ItemEntity e = new ItemEntity(w.level, x, 64, z, new ItemStack(item, count));
        w.level.addFreshEntity(e);
        return e;
    }

    private static String contents(Villager v) {
        SimpleContainer inv = VillagerInventory.VillagerInventoryCapability.getInventory(v);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            // Empty slots are skipped, so an empty inventory reads as the empty string and the
            // filled slots keep their order.
            if (!inv.getItem(i).isEmpty()) out.add(inv.getItem(i).toString());
        }
        return String.join(", ", out);
    }

    @Test
    void hurtVillagerPicksUpFoodEatsOneEachCheckAndKeepsTheRestAcrossRejoin() {
        TestWorld w = new TestWorld();
        Villager v = w.spawn(EntityType.VILLAGER, 0.5, 64, 0.5);
        v.setHealth(10);
        ItemEntity bread = drop(w, Items.BREAD, 1, 1.0, 0.5);
        ItemEntity carrot = drop(w, Items.CARROT, 1, 1.0, 0.5);

        w.tick(20); // first check: nothing to eat yet, both picked up
        assertTrue(bread.isRemoved() && carrot.isRemoved());
        assertEquals(10, v.getHealth());
        w.tick(20); // second check: the bread (first slot) is eaten
        // 10 to 14: the bread heals 4, and the carrot stays in the inventory.
        assertEquals(14, v.getHealth());

        // Saving, discarding and loading a new villager from the tag shows that the inventory is
        // stored with the entity data; the carrot survives the round trip.
        CompoundTag saved = v.saveWithoutId(new CompoundTag());
        v.discard();
        Villager back = EntityType.VILLAGER.create(w.level);
        back.load(saved);
        w.level.addFreshEntity(back);
        assertEquals("1 minecraft:carrot", contents(back));
        back.setHealth(10);
        w.tick(20);
        // The carrot heals 3: 10 to 13.
        assertEquals(13, back.getHealth());
        w.tick(20);
        assertEquals(13, back.getHealth(), "nothing left to eat");
    }

    @Test
    void eachFoodHealsByItsValueInSlotOrderAndAFullVillagerKeepsItsFood() {
        TestWorld w = new TestWorld();
        Villager hungry = w.spawn(EntityType.VILLAGER, 0.5, 64, 0.5);
        Villager full = w.spawn(EntityType.VILLAGER, 20.5, 64, 0.5);
        // Only hungry is hurt; full stays at full health, the case in which its food must not be
        // eaten.
        hungry.setHealth(1);
        drop(w, Items.BAKED_POTATO, 1, 0.5, 0.5);
        drop(w, Items.POTATO, 1, 0.5, 0.5);
        drop(w, Items.BEETROOT, 1, 0.5, 0.5);
        drop(w, Items.BREAD, 1, 20.5, 0.5);
        // The first check only picks up the three items lying under hungry.
        w.tick(20);
        List<Float> health = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            w.tick(20);
            health.add(hungry.getHealth());
        }
        // Health after each of the next four checks: 1 rises to 6, then 8, then 10, and stops once
        // the three items are used.
        assertEquals(List.of(6f, 8f, 10f, 10f), health);
        assertEquals("1 minecraft:bread", contents(full));
        assertEquals(20, full.getHealth());
    }

    @Test
    void foodGoesToTheNearestVillagerWithRoomWithinOneBlockAndAPartFitShrinks() {
        TestWorld w = new TestWorld();
        // walls keep the two villagers' personal-space push from moving them apart
        w.set(-1, 64, 0, Blocks.STONE);
        w.set(2, 64, 0, Blocks.STONE);
        // a and b stand 1.28 apart between the walls; the item distances below are measured along
        // x from 0.36 and 1.64.
        Villager a = w.spawn(EntityType.VILLAGER, 0.36, 64, 0.5);
        Villager b = w.spawn(EntityType.VILLAGER, 1.64, 64, 0.5);

        ItemEntity nearB = drop(w, Items.BEETROOT, 1, 1.2, 0.5); // both in reach, b nearer
        ItemEntity emerald = drop(w, Items.EMERALD, 1, 0.36, 0.5); // not food
        ItemEntity far = drop(w, Items.BREAD, 1, 0.36, 1.7); // 1.2 from a
        w.tick(20);
        assertEquals("", contents(a));
        assertEquals("1 minecraft:beetroot", contents(b));
        assertTrue(nearB.isRemoved());
        assertFalse(emerald.isRemoved() || far.isRemoved());

        // Eight full carrot stacks fill eight of a's nine slots and the 60 bread takes the ninth,
        // which leaves room for only 4 more bread under the stack limit of 64.
        for (int i = 0; i < 8; i++) drop(w, Items.CARROT, 64, 0.36, 0.5);
        drop(w, Items.BREAD, 60, 0.36, 0.5);
        ItemEntity part = drop(w, Items.BREAD, 10, 0.36, 0.5); // only 4 fit
        ItemEntity nearA = drop(w, Items.POTATO, 1, 0.8, 0.5); // a nearer but full
        w.tick(20);
        assertFalse(part.isRemoved());
        // 10 dropped, 4 moved into a, 6 left on the ground.
        assertEquals(6, part.getItem().getCount());
        assertTrue(contents(a).endsWith("64 minecraft:carrot, 64 minecraft:bread"), contents(a));
        // The potato is 0.44 from a and 0.84 from b; a is full, so it goes to b, which is still
        // within one block.
        assertEquals("1 minecraft:beetroot, 1 minecraft:potato", contents(b));
        assertTrue(nearA.isRemoved());
        assertFalse(far.isRemoved());
    }
}
