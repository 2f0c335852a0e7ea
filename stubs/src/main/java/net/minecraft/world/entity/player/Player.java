// Stand-in for Minecraft's Player: inventory, open menu, chat messages received, and the clicks a person makes.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    public AbstractContainerMenu containerMenu;
    private final List<Component> messages = new ArrayList<>();

    protected Player(Level level) {
        super(EntityType.PLAYER, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** Drops a stack at the player's feet, as for a result that does not fit the inventory. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        ItemEntity item = new ItemEntity(level(), getX(), getY(), getZ(), stack);
        level().addFreshEntity(item);
        return item;
    }

    public void sendSystemMessage(Component message) {
        messages.add(message);
    }

    public List<Component> getReceivedMessages() {
        return messages;
    }

    /** A right click on a block: the event first, then, unless cancelled, a gate or door toggles. */
    public boolean useBlock(BlockPos pos) {
        if (PlayerInteractEvent.RightClickBlock.BUS.post(new PlayerInteractEvent.RightClickBlock(this, pos))) {
            return false;
        }
        BlockState state = level().getBlockState(pos);
        if (state.getBlock() instanceof FenceGateBlock || state.getBlock() instanceof DoorBlock) {
            boolean open = !state.getValue(FenceGateBlock.OPEN);
            level().setBlock(pos, state.setValue(FenceGateBlock.OPEN, open), 10);
            int event = state.getBlock() instanceof DoorBlock ? (open ? 1006 : 1012) : (open ? 1008 : 1014);
            level().levelEvent(this, event, pos, 0);
            return true;
        }
        return false;
    }

    /** A right click on an entity: answers whether a listener took the interaction. */
    public boolean interactOn(Entity target) {
        return PlayerInteractEvent.EntityInteract.BUS.post(new PlayerInteractEvent.EntityInteract(this, target));
    }
}
