/*
 * Keeps server-side villagers off pressure plates on each living tick while the
 * avoidPressurePlates flag is on. The tick handler first checks the block at the villager's feet:
 * if it is a plate and the villager is idle, moveToSafeAdjacentBlock moves it to the first of
 * eight neighbouring cells that has ground and room to stand, or else halts it in place. If the
 * feet are clear and the villager is idle, a 5x5 area at foot level is scanned, and the villager
 * is stopped when its horizontal motion points toward any plate found. The listener only runs
 * after register has been called.
 */
package com.fenriza.villagelifemod12111mod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BasePressurePlateBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.WeightedPressurePlateBlock;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.event.entity.living.LivingEvent;

/**
 * Prevents villagers from walking onto danger blocks like pressure plates.
 * When a villager steps on one, they get pushed to a safe walking spot nearby.
 */
public final class AvoidDangerBlocks {

    private AvoidDangerBlocks() {}

    public static void register() {
        // Subscribes to the tick of every living entity; the handler itself filters down to
        // villagers.
        LivingEvent.LivingTickEvent.BUS.addListener(AvoidDangerBlocks::onVillagerUpdate);
    }

    private static void onVillagerUpdate(LivingEvent.LivingTickEvent event) {
        if (!VillageLifeConfig.avoidPressurePlates) return;
        // Only the server side moves villagers, so client copies are skipped.
        if (event.getEntity().level().isClientSide()) return;
        if (!(event.getEntity() instanceof Villager villager)) return;

        Level world = villager.level();

        // A villager with a path in progress counts as having a goal and is left alone, both on
        // plates and near them.
        boolean hasActiveGoal = villager.getNavigation().getPath() != null
                && villager.getNavigation().isInProgress();

        BlockPos feetPos = new BlockPos(
                villager.getBlockX(),
                villager.getBlockY(),
                villager.getBlockZ()
        );

        Block blockAtFeet = world.getBlockState(feetPos).getBlock();

        // Standing on a plate: relocate only when idle, so a villager crossing a plate on its way
        // somewhere keeps walking.
        if (isPressurePlate(blockAtFeet)) {
            if (hasActiveGoal) return;

            moveToSafeAdjacentBlock(villager, feetPos, world);
            return;
        }

        if (!hasActiveGoal) {
            // Scans x and z from -2 to 2 at foot height; the centre cell is already known not to
            // be a plate.
            for (int x = -2; x <= 2; x++) {
                for (int z = -2; z <= 2; z++) {
                    BlockPos checkPos = feetPos.offset(x, 0, z);
                    Block checkBlock = world.getBlockState(checkPos).getBlock();
                    if (isPressurePlate(checkBlock)) {
                        double plateX = checkPos.getX() + 0.5;
                        double plateZ = checkPos.getZ() + 0.5;
                        double dirX = plateX - villager.getX();
                        double dirZ = plateZ - villager.getZ();
                        // Dot product of horizontal velocity with the vector to the plate centre,
                        // positive when heading toward it. Example: velocity x 0.1, z 0 with a
                        // plate centre 1.5 blocks east gives 0.15, so the villager stops; a plate
                        // to the west gives a negative value and is ignored.
                        double dotProduct = (villager.getDeltaMovement().x * dirX) + (villager.getDeltaMovement().z * dirZ);

                        if (dotProduct > 0) {
                            // Only horizontal motion is cleared and vertical speed is kept; the
                            // first plate that triggers ends the scan.
                            villager.setDeltaMovement(0, villager.getDeltaMovement().y, 0);
                            villager.getNavigation().stop();
                            return;
                        }
                    }
                }
            }
        }
    }

    private static boolean isPressurePlate(Block block) {
        return block instanceof BasePressurePlateBlock || block instanceof WeightedPressurePlateBlock;
    }

    private static void moveToSafeAdjacentBlock(Villager villager, BlockPos currentPos, Level world) {
        // Cardinal neighbours come before diagonals, and the first cell in this order that passes
        // every check wins.
        BlockPos[] adjacentBlocks = {
                currentPos.north(),
                currentPos.south(),
                currentPos.east(),
                currentPos.west(),
                currentPos.north().east(),
                currentPos.north().west(),
                currentPos.south().east(),
                currentPos.south().west()
        };

        for (BlockPos checkPos : adjacentBlocks) {
            Block blockAtFeet = world.getBlockState(checkPos).getBlock();

            boolean notPressurePlate = !isPressurePlate(blockAtFeet);
            boolean hasSolidGround = isFullBlock(world, checkPos.below());
            // Both the target cell and the one above must be passable so the villager's body has
            // two blocks of height.
            boolean hasHeadroom = isPassable(world, checkPos) && isPassable(world, checkPos.above());

            if (notPressurePlate && hasSolidGround && hasHeadroom) {
                double centerX = checkPos.getX() + 0.5;
                double centerY = checkPos.getY();
                double centerZ = checkPos.getZ() + 0.5;

                // Places the villager at the centre of the cell at the same Y, then clears all
                // motion and the current path.
                villager.setPos(centerX, centerY, centerZ);
                villager.setDeltaMovement(0, 0, 0);
                villager.getNavigation().stop();
                return;
            }
        }

        // No cell qualified: the villager stays on the plate with horizontal motion cleared and
        // navigation stopped.
        villager.setDeltaMovement(0, villager.getDeltaMovement().y, 0);
        villager.getNavigation().stop();
    }

    private static boolean isFullBlock(Level world, BlockPos pos) {
        VoxelShape shape = world.getBlockState(pos).getCollisionShape(world, pos);
        // Counts as ground when the collision shape is nonempty and starts at the bottom of the
        // cell; a bottom slab (min Y 0) passes, while a top slab (min Y 0.5) and air fail.
        return !shape.isEmpty() && shape.min(Direction.Axis.Y) <= 0;
    }

    private static boolean isPassable(Level world, BlockPos pos) {
        // Passable when the state can be replaced or has an empty collision shape.
        return world.getBlockState(pos).canBeReplaced() || world.getBlockState(pos).getCollisionShape(world, pos).isEmpty();
    }
}
