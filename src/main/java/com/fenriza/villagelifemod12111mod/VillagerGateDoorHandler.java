package com.fenriza.villagelifemod12111mod;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

/**
 * All state is static and shared by every villager and level. Gate positions are keyed by BlockPos
 * alone, with no dimension.
 */
public final class VillagerGateDoorHandler {
    /**
     * A villager id gets the opening goal only once while its entry is present, even if the join
     * event fires again for the same entity. Its entry, like its lastCheckTime, goes when it leaves.
     */
    private static final Map<Integer, Boolean> modifiedVillagers = new HashMap<>();  // Entity ID to prevent duplicates
    /**
     * Value is wall-clock milliseconds of the last villager open or use. An entry also marks the
     * gate as used by villagers since a player last closed it.
     */
    private static final Map<BlockPos, Long> villagerOpenedGates = new HashMap<>();  // Track villager-opened gates with timestamp
    /**
     * Grace period in milliseconds before a villager-opened gate or door may be closed
     * automatically.
     */
    private static final long VILLAGER_GATE_TIMEOUT = 5000; // 5 seconds
    /**
     * Positions a player opened. Cleared only when a player closes the same block.
     */
    private static final Set<BlockPos> playerOpenedGates = new HashSet<>(); // Track player-opened gates
    private static final Map<Integer, Long> lastCheckTime = new HashMap<>();
    /**
     * Per-villager throttle in wall-clock milliseconds, not ticks, so the rate stays the same if
     * the server slows down.
     */
    private static final long CHECK_INTERVAL = 1000; // Check at most once per second

    private VillagerGateDoorHandler() {
    }

    public static void register() {
        // Register events
        PlayerInteractEvent.RightClickBlock.BUS.addListener(VillagerGateDoorHandler::onPlayerInteract);
        EntityJoinLevelEvent.BUS.addListener(VillagerGateDoorHandler::onVillagerSpawn);
        LivingEvent.LivingTickEvent.BUS.addListener(VillagerGateDoorHandler::onVillagerUpdate);
        EntityLeaveLevelEvent.BUS.addListener(VillagerGateDoorHandler::onVillagerLeave);
    }

    /**
     * The block state is read before the click takes effect, so a closed state here means the
     * player is opening it and an open state means closing it. A door is recorded under its lower
     * half, whichever half was clicked.
     */
    private static void onPlayerInteract(PlayerInteractEvent.RightClickBlock event) {
        // Only on server side
        if (event.getLevel().isClientSide()) {
            return;
        }

        // Record gate/door interactions by players
        BlockPos pos = event.getPos();
        BlockState state = event.getLevel().getBlockState(pos);
        pos = lowerHalf(pos, state);

        if (state.getBlock() instanceof FenceGateBlock || state.getBlock() instanceof DoorBlock) {
            boolean isCurrentlyOpen = false;

            if (state.getBlock() instanceof FenceGateBlock) {
                isCurrentlyOpen = state.getValue(FenceGateBlock.OPEN);
            } else if (state.getBlock() instanceof DoorBlock) {
                isCurrentlyOpen = state.getValue(DoorBlock.OPEN);
            }

            // Player is opening the gate/door
            if (!isCurrentlyOpen) {
                // Record that a player opened it
                playerOpenedGates.add(pos.immutable());
            } else {
                // Player is closing it
                playerOpenedGates.remove(pos);
                // A player closing it also drops any villager timer, so the next opening starts
                // with no grace period or villager history.
                villagerOpenedGates.remove(pos);
            }
        }
    }

    private static void onVillagerSpawn(EntityJoinLevelEvent event) {
        // Check if feature is enabled in config
        if (!VillageLifeConfig.enableGateOpening) {
            return;
        }

        // Only on server side
        if (event.getLevel().isClientSide()) {
            return;
        }

        if (!(event.getEntity() instanceof Villager villager)) {
            return;
        }


        // Check if we've already modified this villager
        if (!modifiedVillagers.containsKey(villager.getId())) {
            // Add the door/gate opening goal with priority 3 (higher priority)
            villager.goalSelector.addGoal(3, new EntityAIOpenFenceGate(villager, true));

            // Mark as modified
            modifiedVillagers.put(villager.getId(), true);
        }
    }

    private static void onVillagerLeave(EntityLeaveLevelEvent event) {
        if (!event.getLevel().isClientSide() && event.getEntity() instanceof Villager) {
            modifiedVillagers.remove(event.getEntity().getId());
            lastCheckTime.remove(event.getEntity().getId());
        }
    }

    private static void onVillagerUpdate(LivingEvent.LivingTickEvent event) {
        // Check if feature is enabled in config
        if (!VillageLifeConfig.enableSmartGateClosing) {
            return;
        }

        // Only on server side
        if (event.getEntity().level().isClientSide()) {
            return;
        }

        if (!(event.getEntity() instanceof Villager villager)) {
            return;
        }

        Level world = villager.level();

        // Check time for everyone
        int villagerId = villager.getId();
        long currentTime = System.currentTimeMillis();

        // Check at most once per second
        Long lastCheck = lastCheckTime.get(villagerId);
        // Null means this villager has not been checked yet, so the first tick always runs.
        if (lastCheck != null && currentTime - lastCheck < CHECK_INTERVAL) {
            return;
        }
        lastCheckTime.put(villagerId, currentTime);

        // Check if villager is standing in a gate
        BlockPos villagerPos = BlockPos.containing(villager.getX(), villager.getY(), villager.getZ());
        BlockState stateAtFeet = world.getBlockState(villagerPos);

        if (stateAtFeet.getBlock() instanceof FenceGateBlock) {
            boolean isOpen = stateAtFeet.getValue(FenceGateBlock.OPEN);

            if (isOpen && !isVillagerHeadingToGate(villager, villagerPos)) {
                // Villager is standing in an open gate, not walking through it
                // Move them out of the way
                moveVillagerOutOfGate(villager, villagerPos, world);

                // Close the gate after they move out, by the same rules as any open gate (a player
                // near keeps it open)
                handleOpenGate(villager, villagerPos, world);
            }
        }

        // Check nearby areas for open gates/doors
        for (int x = -5; x <= 5; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -5; z <= 5; z++) {
                    BlockPos checkPos = villagerPos.offset(x, y, z);
                    BlockState checkState = world.getBlockState(checkPos);

                    // Handle open fence gates
                    if (checkState.getBlock() instanceof FenceGateBlock) {
                        boolean isOpen = checkState.getValue(FenceGateBlock.OPEN);
                        if (isOpen) {
                            handleOpenGate(villager, checkPos, world);
                        }
                    }

                    // Handle open doors
                    if (checkState.getBlock() instanceof DoorBlock) {
                        boolean isOpen = checkState.getValue(DoorBlock.OPEN);
                        if (isOpen) {
                            handleOpenDoor(villager, checkPos, world);
                        }
                    }
                }
            }
        }
    }

    /**
     * Order matters: a nearby player always wins, then an active villager refreshes the timer,
     * then player-opened gates are left open until a villager has used them, and only then does
     * the grace period apply. An open gate with no timer and no player record closes at once.
     */
    private static void handleOpenGate(Villager villager, BlockPos gatePos, Level world) {
        // Check if any player is nearby
        if (isPlayerNear(gatePos, world)) {
            return; // Player is present, don't close
        }

        // Check if any villager is using it (approaching or standing in front)
        if (isAnyVillagerUsingGate(gatePos, world)) {
            // Refreshing also creates an entry, which makes a player-opened gate eligible for
            // automatic closing once the grace period runs out.
            villagerOpenedGates.put(gatePos, System.currentTimeMillis()); // Refresh timer
            return; // Don't close while villagers are using it
        }

        // Check if a player opened it and no villager has used it since
        if (playerOpenedGates.contains(gatePos) && !villagerOpenedGates.containsKey(gatePos)) {
            return; // Don't automatically close player-opened gates
        }

        // Check timeout for villager-opened gates
        Long lastOpenTime = villagerOpenedGates.get(gatePos);
        if (lastOpenTime != null) {
            long timeSinceOpen = System.currentTimeMillis() - lastOpenTime;
            if (timeSinceOpen < VILLAGER_GATE_TIMEOUT) {
                return; // Still in grace period
            }
            // Timeout expired, close it
            villagerOpenedGates.remove(gatePos);
        }

        // Safe to close - no players, no villagers, timeout expired
        closeGate(world, gatePos);
    }

    private static void handleOpenDoor(Villager villager, BlockPos doorPos, Level world) {
        doorPos = lowerHalf(doorPos, world.getBlockState(doorPos));
        // Check if any player is nearby
        if (isPlayerNear(doorPos, world)) {
            return; // Player is present, don't close
        }

        // Check if any villager is using it
        if (isAnyVillagerUsingGate(doorPos, world)) {
            villagerOpenedGates.put(doorPos, System.currentTimeMillis());
            return;
        }

        // Check if player opened it
        if (playerOpenedGates.contains(doorPos) && !villagerOpenedGates.containsKey(doorPos)) {
            return; // Don't automatically close player-opened doors
        }

        // Check timeout
        Long lastOpenTime = villagerOpenedGates.get(doorPos);
        if (lastOpenTime != null) {
            long timeSinceOpen = System.currentTimeMillis() - lastOpenTime;
            if (timeSinceOpen < VILLAGER_GATE_TIMEOUT) {
                return; // Still in grace period
            }
            villagerOpenedGates.remove(doorPos);
        }

        // Safe to close
        closeDoor(world, doorPos);
    }

    private static BlockPos lowerHalf(BlockPos pos, BlockState state) {
        return state.getBlock() instanceof DoorBlock && state.getValue(DoorBlock.HALF) == DoubleBlockHalf.UPPER ? pos.below() : pos;
    }

    private static boolean isAnyVillagerUsingGate(BlockPos gatePos, Level world) {
        // Check for any villagers within 5 blocks
        AABB searchBox = new AABB(gatePos).inflate(5.0);
        List<Villager> nearbyVillagers = world.getEntitiesOfClass(Villager.class, searchBox);

        for (Villager nearbyVillager : nearbyVillagers) {
            // Check if villager is standing on a pressure plate
            BlockPos villagerFeet = BlockPos.containing(nearbyVillager.getX(), nearbyVillager.getY(), nearbyVillager.getZ());
            BlockState stateAtFeet = world.getBlockState(villagerFeet);
            // Villagers standing on pressure plates are skipped, so they never keep a gate open.
            if (stateAtFeet.getBlock() instanceof PressurePlateBlock) {
                // Villagers standing on pressure plates don't count as blocking
                continue;
            }

            // Check if villager is heading toward this gate
            if (isVillagerHeadingToGate(nearbyVillager, gatePos)) {
                return true;
            }
        }

        return false;
    }

    private static boolean isPlayerNear(BlockPos pos, Level world) {
        // The unit block inflated by 3 gives a 7x7x7 box, so any player within about 3 blocks
        // counts.
        AABB searchBox = new AABB(pos).inflate(3.0);
        List<Player> players = world.getEntitiesOfClass(Player.class, searchBox);
        return !players.isEmpty();
    }

    /**
     * Looks at most five nodes ahead of the next node. distSqr <= 2.0 between block positions
     * accepts the same block, a face neighbour or a diagonal in one plane (1 + 1 = 2), but not a
     * full 3D diagonal (3).
     */
    private static boolean isVillagerHeadingToGate(Villager villager, BlockPos gatePos) {
        // Check if villager is pathfinding and the path goes through or near this gate
        if (villager.getNavigation().getPath() != null && villager.getNavigation().isInProgress()) {
            Path path = villager.getNavigation().getPath();

            // Check the next few nodes in the path
            int pathLength = path.getNodeCount();
            int currentIndex = path.getNextNodeIndex();

            // Look ahead a few nodes
            for (int i = currentIndex; i < Math.min(currentIndex + 5, pathLength); i++) {
                BlockPos pathPoint = path.getNodePos(i);
                if (pathPoint.distSqr(gatePos) <= 2.0) {
                    return true; // Villager's path goes through this gate
                }
            }
        }

        return false;
    }

    private static void moveVillagerOutOfGate(Villager villager, BlockPos gatePos, Level world) {
        // Try to move the villager to an adjacent free position
        BlockPos[] possiblePositions = {
                gatePos.north(),
                gatePos.south(),
                gatePos.east(),
                gatePos.west()
        };

        // Tried in the order north, south, east, west, and the first fit wins. The villager is
        // placed at the block centre with feet at the block's base.
        for (BlockPos movePos : possiblePositions) {
            BlockState checkState = world.getBlockState(movePos);
            BlockState checkBelow = world.getBlockState(movePos.below());
            BlockState checkAbove = world.getBlockState(movePos.above());

            // Check if position is safe (has ground, not a full block, has air above)
            boolean isSafe = isPassable(world, movePos, checkState) &&
                    isFullBlock(checkBelow) &&
                    isPassable(world, movePos.above(), checkAbove);

            if (isSafe) {
                villager.setPos(movePos.getX() + 0.5, movePos.getY(), movePos.getZ() + 0.5);
                villager.setDeltaMovement(0, 0, 0);
                return;
            }
        }

        // If no position found, just stop the villager's movement
        villager.setDeltaMovement(0, villager.getDeltaMovement().y, 0);
    }

    private static boolean isFullBlock(BlockState state) {
        // A block that's solid blocks motion is basically a full block for our purposes
        return state.blocksMotion();
    }

    private static boolean isPassable(Level world, BlockPos pos, BlockState state) {
        // Replaceable blocks or blocks with no collision shape count as free space.
        return state.canBeReplaced() || state.getCollisionShape(world, pos).isEmpty();
    }

    private static void closeGate(Level world, BlockPos gatePos) {
        BlockState gateState = world.getBlockState(gatePos);

        if (!(gateState.getBlock() instanceof FenceGateBlock)) {
            return;
        }

        boolean isOpen = gateState.getValue(FenceGateBlock.OPEN);

        if (isOpen) {
            // Close the gate
            world.setBlock(gatePos, gateState.setValue(FenceGateBlock.OPEN, false), 3);
            world.levelEvent(null, 1014, gatePos, 0); // Gate close sound
            // Clears only the villager timer. The player-opened record for this position is left
            // unchanged.
            villagerOpenedGates.remove(gatePos);
        }
    }

    private static void closeDoor(Level world, BlockPos doorPos) {
        BlockState doorState = world.getBlockState(doorPos);

        if (!(doorState.getBlock() instanceof DoorBlock)) {
            return;
        }

        boolean isOpen = doorState.getValue(DoorBlock.OPEN);

        if (isOpen) {
            // Close the door
            world.setBlock(doorPos, doorState.setValue(DoorBlock.OPEN, false), 3);
            world.levelEvent(null, 1012, doorPos, 0); // Door close sound
            villagerOpenedGates.remove(doorPos);
        }
    }

    // Inner static class for the door/gate opening goal
    public static class EntityAIOpenFenceGate extends Goal {
        /**
         * Only fence gates are opened by this goal. Doors are only closed by the tick handler.
         */
        private final Villager villager;
        private final boolean shouldClose;
        private BlockPos gatePosition;
        private boolean hasPassed;
        private float entityPositionX;
        private float entityPositionZ;

        public EntityAIOpenFenceGate(Villager villager, boolean shouldClose) {
            this.villager = villager;
            this.shouldClose = shouldClose;
        }

        @Override
        public boolean canUse() {
            // Check if villager is alive
            if (!this.villager.isAlive()) {
                return false;
            }

            // Check if villager has a path
            Path path = this.villager.getNavigation().getPath();
            if (path == null || path.isDone()) {
                return false;
            }

            // Look ahead in the path for a closed gate
            int currentIndex = path.getNextNodeIndex();
            int maxCheck = Math.min(currentIndex + 5, path.getNodeCount());

            for (int i = currentIndex; i < maxCheck; i++) {
                BlockPos checkPos = path.getNodePos(i);

                // Check the blocks around the path position
                for (BlockPos nearbyPos : BlockPos.betweenClosed(checkPos.offset(-1, 0, -1), checkPos.offset(1, 1, 1))) {
                    BlockState nearbyState = this.villager.level().getBlockState(nearbyPos);
                    if (nearbyState.getBlock() instanceof FenceGateBlock) {
                        boolean isClosed = !nearbyState.getValue(FenceGateBlock.OPEN);
                        double distance = this.villager.distanceToSqr(nearbyPos.getX() + 0.5, nearbyPos.getY() + 0.5, nearbyPos.getZ() + 0.5);

                        // Squared distance to the gate's centre, so under 4.0 means closer than 2
                        // blocks.
                        if (isClosed && distance < 4.0) { // Within 2 blocks
                            this.gatePosition = nearbyPos.immutable();
                            return true;
                        }
                    }
                }
            }

            return false;
        }

        @Override
        public boolean canContinueToUse() {
            // start() resets hasPassed to false after opening, so the goal keeps running until
            // tick() sees enough movement.
            return !this.hasPassed;
        }

        @Override
        public void start() {
            // Start position for the 2-block movement test in tick().
            this.entityPositionX = (float)this.villager.getX();
            this.entityPositionZ = (float)this.villager.getZ();
            this.openGate();
            this.hasPassed = false;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Makes tick() run on every game tick, so the distance check below is not skipped on
            // alternate ticks.
            return true;
        }

        @Override
        public void tick() {
            float deltaX = (float)this.villager.getX() - this.entityPositionX;
            float deltaZ = (float)this.villager.getZ() - this.entityPositionZ;
            float distanceMoved = deltaX * deltaX + deltaZ * deltaZ;

            // If villager has moved more than 2 blocks, finish the goal
            if (distanceMoved > 4.0F) {
                this.hasPassed = true;
            }
        }

        @Override
        public void stop() {
            // stop() also runs when the goal is interrupted, so the gate may close before the
            // villager has passed. It stays open while a player is within the isPlayerNear box.
            if (this.shouldClose) {
                this.closeGate();
            }
            this.gatePosition = null;
        }

        private void openGate() {
            if (this.gatePosition == null) {
                return;
            }

            Level world = this.villager.level();
            BlockState gateState = world.getBlockState(this.gatePosition);

            if (!(gateState.getBlock() instanceof FenceGateBlock)) {
                return;
            }

            boolean isAlreadyOpen = gateState.getValue(FenceGateBlock.OPEN);

            if (!isAlreadyOpen) {
                // Open the gate
                world.setBlock(this.gatePosition, gateState.setValue(FenceGateBlock.OPEN, true), 3);
                world.levelEvent(null, 1008, this.gatePosition, 0); // Gate open sound

                // Mark as villager-opened
                villagerOpenedGates.put(this.gatePosition, System.currentTimeMillis());
            }
        }

        private void closeGate() {
            if (this.gatePosition == null) {
                return;
            }

            Level world = this.villager.level();
            BlockState gateState = world.getBlockState(this.gatePosition);

            if (!(gateState.getBlock() instanceof FenceGateBlock)) {
                return;
            }

            boolean isOpen = gateState.getValue(FenceGateBlock.OPEN);

            if (isOpen) {
                // Only close if no players are nearby
                if (!isPlayerNear(this.gatePosition, world)) {
                    world.setBlock(this.gatePosition, gateState.setValue(FenceGateBlock.OPEN, false), 3);
                    world.levelEvent(null, 1014, this.gatePosition, 0); // Gate close sound
                    villagerOpenedGates.remove(this.gatePosition);
                }
            }
        }
    }
}
