/*
 * Runs a custom iron golem whose behaviour comes from a server-side state machine and a heightmap
 * A* pathfinder rather than vanilla goals, plus a listener that swaps new vanilla golems for it.
 * Each server tick refreshes village data, runs the handler for the current state, checks for
 * being stuck, then moves along the current path by setting velocity directly. Path, waypoint
 * index, failed-search cells and state are written to synced entity data so client-side getters
 * can decode them. HeightmapScanner caches a 64×64 height grid that HeightmapPathfinder searches
 * inside calculatePath, and GolemGridAnalyzer rebuilds a 7×7×7 surface grid each tick.
 */
package com.fenriza.villagelifemod12111mod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/**
 * With registerGoals empty, the golem steers itself through setDeltaMovement calls in followPath,
 * the close-range chase and the stuck hop, so all navigation state lives in the fields below and
 * is reset through the enter*State methods.
 */
public class CustomIronGolem extends IronGolem {
    
    private static final boolean DEBUG_MODE = false;
    
    /**
     * Current path as "x,y,z;x,y,z" text, capped at 500 waypoints by syncPathToClient; an empty
     * string means no path, and getCurrentPath turns it back into waypoints on the client.
     */
    private static final EntityDataAccessor<String> PATH_DATA = 
        SynchedEntityData.defineId(CustomIronGolem.class, EntityDataSerializers.STRING);
    /**
     * Index of the waypoint being walked to, written each time followPath advances, so the client
     * can tell which part of the synced path is already done.
     */
    private static final EntityDataAccessor<Integer> WAYPOINT_INDEX = 
        SynchedEntityData.defineId(CustomIronGolem.class, EntityDataSerializers.INT);
    /**
     * Same text format as PATH_DATA but holding the cells looked at by the last failed search;
     * cleared on a successful search and in enterIdleState.
     */
    private static final EntityDataAccessor<String> FAILED_PATH_DATA = 
        SynchedEntityData.defineId(CustomIronGolem.class, EntityDataSerializers.STRING);
    /**
     * Holds GolemState.ordinal(), so reordering the enum changes what clients read. It is written
     * only every SYNC_INTERVAL ticks, so clients may see a state up to five ticks old.
     */
    private static final EntityDataAccessor<Integer> STATE_SYNC = 
        SynchedEntityData.defineId(CustomIronGolem.class, EntityDataSerializers.INT);
    
    /**
     * Counts server ticks since the last state sync; reaching 5 triggers syncStateToClient and a
     * reset.
     */
    private int syncThrottleCounter = 0;
    private static final int SYNC_INTERVAL = 5;
    
    /**
     * The pathfinder reads the scanner's grid, so both must share the one scanner instance the
     * constructor creates.
     */
    private HeightmapScanner heightmapScanner;
    private HeightmapPathfinder heightmapPathfinder;
    private GolemGridAnalyzer gridAnalyzer;
    /**
     * Target block for the next calculatePath; only its x and z reach the search, so a y of 0 from
     * pickRandomDestination does not matter. Null stops calculatePath from searching.
     */
    private BlockPos destination = null;
    /**
     * Non-null means the golem is walking a route that followPath consumes each tick; most
     * handlers treat null as the signal that a new path may be computed.
     */
    private List<HeightmapPathfinder.Waypoint> currentPath = null;
    private int currentWaypointIndex = 0;
    /**
     * Cells explored by the last failed search, kept for display; getFailedPath on the server
     * hides them once FAILED_PATH_DISPLAY_TIME (5000 ms of wall-clock time) has passed since
     * failedPathTimestamp.
     */
    private List<HeightmapPathfinder.Waypoint> lastFailedPath = null;
    private long failedPathTimestamp = 0;
    private static final long FAILED_PATH_DISPLAY_TIME = 5000;
    
    public enum GolemState { IDLE, DEFEND, ATTACK, RETURNING }
    
    private GolemState currentState = GolemState.IDLE;
    /**
     * Target in ATTACK; handleAttack drops to IDLE as soon as it is null, dead or removed.
     */
    private LivingEntity attackTarget = null;
    /**
     * Set by handleDefend to the closest distress attacker each tick and cleared on leaving
     * DEFEND.
     */
    private LivingEntity currentTarget = null;
    private static final double ATTACK_RANGE = 3.5D;
    
    /**
     * Distress being answered, supplied from outside through respondToDistress; DEFEND falls back
     * to IDLE whenever it is null.
     */
    private VillagerDistressManager.DistressInfo currentDistress = null;
    
    /**
     * Set in hurtServer by a hostile that landed damage and consumed at the start of the next
     * server tick, which switches to ATTACK on it.
     */
    private LivingEntity lastAttacker = null;
    /**
     * Wall-clock millis of the last recorded hostile hit; with DAMAGE_MEMORY_TIME (5000 ms) it
     * keeps the golem from heading home or answering distress while under attack.
     */
    private long lastDamagedTime = 0;
    private static final long DAMAGE_MEMORY_TIME = 5000;
    
    /**
     * calculatePath runs synchronously and clears this before returning, so it is true only during
     * that call and guards against a re-entrant search.
     */
    private boolean isCalculatingPath = false;
    /**
     * Ticks before another search may start: 20 after a failed search, 10 after a path is used up.
     */
    private int pathfindingCooldown = 0;
    private static final int PATHFINDING_COOLDOWN = 20;
    
    /**
     * Server ticks since creation; drives the village refresh on tick 1 and every 100 ticks, and a
     * path retry every 40 ticks during close-range chase.
     */
    private int tickCounter = 0;
    /**
     * Set to 5 after a jump and counted down only inside followPath and the close-range chase
     * code, so it holds its value while neither runs.
     */
    private int jumpCooldown = 0;
    /**
     * Ticks left before the next attack, counted down at the start of each tick: one hit a second.
     */
    private int attackCooldown = 0;
    private static final int ATTACK_COOLDOWN = 20;
    /**
     * Ticks spent on the current waypoint; past MAX_WAYPOINT_TIME (60 ticks, three seconds at the
     * normal 20 ticks a second) followPath abandons the path. lastWaypointIndex detects a change
     * of waypoint so the timer restarts.
     */
    private int waypointTimer = 0;
    private int lastWaypointIndex = -1;
    private static final int MAX_WAYPOINT_TIME = 60;
    
    /**
     * Position at the start of the current stuck-check window. Every STUCK_CHECK_INTERVAL ticks a
     * horizontal move below MIN_MOVEMENT counts as stuck; e.g. covering 1.2 blocks in 60 ticks
     * drops the path and hops.
     */
    private double lastCheckX = 0;
    private double lastCheckZ = 0;
    private int stuckCheckTimer = 0;
    private static final int STUCK_CHECK_INTERVAL = 60;
    private static final double MIN_MOVEMENT = 1.5;
    
    /**
     * Ticks spent idle; at IDLE_BEFORE_RETURN (200) handleIdle picks a fresh roaming target
     * whatever it was doing before.
     */
    private int idleTimer = 0;
    private static final int IDLE_BEFORE_RETURN = 200;
    /**
     * Point the golem is wandering to while idle; cleared on arrival within 3 blocks or when a
     * retried search to it fails.
     */
    private BlockPos roamingDestination = null;
    
    /**
     * Last village found by VillageUtil; kept when a later lookup finds none, and null until one
     * is found, in which case boundary checks report the golem as inside.
     */
    private BlockPos villageCenter = null;
    private int villageRadius = 0;
    
    /**
     * Failed searches in a row; its reset rules and what happens at MAX_PATH_FAILURES differ per
     * state handler.
     */
    private int consecutivePathFailures = 0;
    private static final int MAX_PATH_FAILURES = 5;
    
    /**
     * Wall-clock millis when chasing started or the golem was last within attack range; 0 means no
     * chase clock is running. MAX_CHASE_TIME is 15000 ms.
     */
    private long targetAcquiredTime = 0;
    private static final long MAX_CHASE_TIME = 15000;
    
    /**
     * Targets more than 4 blocks above or below the golem are ignored when choosing and dropped
     * when chasing.
     */
    private static final double MAX_VERTICAL_DIFFERENCE = 4.0;
    
    /**
     * One of these is picked uniformly on the server when the golem has no custom name.
     */
    private static final String[] GOLEM_NAMES = {
        "Anvil", "Aegis", "Barricade", "Bastion", "Boulder", "Bolt", "Bronze", "Bulwark",
        "Cinder", "Citadel", "Clank", "Copper", "Forge", "Furnace", "Garrison", "Granite",
        "Gravel", "Hinge", "Ingot", "Ironhide", "Ironwood", "Keeper", "Marrow", "Mossback",
        "Ore", "Palisade", "Pegasus", "Piston", "Plank", "Ram", "Redoubt", "Rivet",
        "Rusty", "Sentinel", "Slate", "Smith", "Steady", "Stonewall", "Templar", "Titan",
        "Torque", "Vanguard", "Warden", "Weld"
    };
    
    /**
     * Creates a 64-wide scanner, a pathfinder over it and a grid analyzer, all bound to the level
     * passed in, then names the golem if it is unnamed.
     */
    public CustomIronGolem(EntityType<? extends IronGolem> type, Level worldIn) {
        super(type, worldIn);
        this.heightmapScanner = new HeightmapScanner(worldIn, 64);
        this.heightmapPathfinder = new HeightmapPathfinder(heightmapScanner);
        this.gridAnalyzer = new GolemGridAnalyzer(worldIn);
        assignRandomNameIfUnnamed();
    }
    
    /**
     * Builds on the vanilla golem attributes, raising max health to 1000 and follow range to 32.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return IronGolem.createAttributes()
                .add(Attributes.MAX_HEALTH, 1000.0D)
                .add(Attributes.FOLLOW_RANGE, 32.0D);
    }
    
    /**
     * Skipped on the client so that the random name is chosen by the server alone.
     */
    private void assignRandomNameIfUnnamed() {
        if (this.level().isClientSide()) {
            return;
        }
        if (this.hasCustomName()) {
            return;
        }
        int nameIndex = this.getRandom().nextInt(GOLEM_NAMES.length);
        String assignedName = GOLEM_NAMES[nameIndex];
        this.setCustomName(Component.literal(assignedName));
        this.setCustomNameVisible(true);
    }
    
    private void debugLog(String message) {
    }
    
    /**
     * Registers the four synced values with their defaults; each must be defined here before
     * getEntityData().get or set can use it.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(PATH_DATA, "");
        builder.define(WAYPOINT_INDEX, 0);
        builder.define(FAILED_PATH_DATA, "");
        builder.define(STATE_SYNC, 0);
    }
    
    @Override
    protected void registerGoals() {
    }
    
    /**
     * Records the attacker only when damage actually landed, on the server, and the source entity
     * is a living Enemy that is still alive; players and other non-Enemy attackers are not
     * remembered.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean damaged = super.hurtServer(level, source, amount);
        
        if (damaged && !this.level().isClientSide()) {
            if (source.getEntity() instanceof LivingEntity attacker) {
                if (attacker instanceof Enemy && attacker.isAlive() && !attacker.isRemoved() && attacker.getHealth() > 0) {
                    lastAttacker = attacker;
                    lastDamagedTime = System.currentTimeMillis();
                }
            }
        }
        
        return damaged;
    }
    
    /**
     * Uses wall-clock milliseconds rather than ticks; while lastDamagedTime is still 0 it returns
     * false.
     */
    private boolean wasRecentlyDamaged() {
        return (System.currentTimeMillis() - lastDamagedTime) < DAMAGE_MEMORY_TIME;
    }
    
    /**
     * AI runs only on the server; the grid analyzer and the vanilla tick run on both sides. Order
     * matters: cooldowns count down first, the boundary check may switch to RETURNING, a fresh
     * attacker then overrides any state with ATTACK, the handler runs, and followPath comes last
     * so a path found this tick is walked at once.
     */
    @Override
    public void tick() {
        if (!this.level().isClientSide()) {
            tickCounter++;
            syncThrottleCounter++;
            
            // Village data is loaded on the first tick rather than in the constructor, then
            // refreshed every 100 ticks.
            if (tickCounter == 1) {
                updateVillageInfo();
            }
            
            if (tickCounter % 100 == 0) {
                updateVillageInfo();
            }
            
            if (pathfindingCooldown > 0) {
                pathfindingCooldown--;
            }
            if (attackCooldown > 0) {
                attackCooldown--;
            }
            
            // The boundary check is skipped while fighting, already returning, or within 5 s of a
            // hostile hit, so a fight can draw the golem outside the village and it heads home
            // only afterwards.
            boolean inCombat = (currentState == GolemState.ATTACK || currentState == GolemState.DEFEND);
            
            if (!inCombat && currentState != GolemState.RETURNING && !wasRecentlyDamaged()) {
                boolean outside = isOutsideVillageBoundary();
                if (outside) {
                    enterReturningState();
                }
            }
            
            // Runs after the boundary check, so a hostile hit pulls the golem out of RETURNING,
            // DEFEND or IDLE into ATTACK on the next server tick.
            if (lastAttacker != null && lastAttacker.isAlive() && !lastAttacker.isRemoved()) {
                currentState = GolemState.ATTACK;
                attackTarget = lastAttacker;
                targetAcquiredTime = System.currentTimeMillis();
                currentPath = null;
                destination = null;
                idleTimer = 0;
                consecutivePathFailures = 0;
                lastAttacker = null;
            }
            
            switch (currentState) {
                case IDLE:
                    handleIdle();
                    break;
                case DEFEND:
                    handleDefend();
                    break;
                case ATTACK:
                    handleAttack();
                    break;
                case RETURNING:
                    handleReturning();
                    break;
            }
            
            // While idle or without a path the stuck window keeps restarting at the current
            // position, so the first check of a new path measures from where that path began.
            if (currentPath != null && currentState != GolemState.IDLE) {
                handleStuckDetection();
            } else {
                lastCheckX = this.getX();
                lastCheckZ = this.getZ();
                stuckCheckTimer = 0;
            }
            
            if (currentPath != null && !currentPath.isEmpty()) {
                followPath();
            }
            
            // Only the state is throttled here; path data and the waypoint index are written when
            // they change.
            if (syncThrottleCounter >= SYNC_INTERVAL) {
                syncStateToClient();
                syncThrottleCounter = 0;
            }
        }
        
        // Runs on both sides before the vanilla tick applies movement, so the grid reflects the
        // position at the start of this tick.
        gridAnalyzer.updateGrid(this);
        super.tick();
    }
    
    /**
     * Searches up to 128 blocks from the golem; when nothing is found the previous center and
     * radius stay in use.
     */
    private void updateVillageInfo() {
        VillageUtil.VillageInfo village = VillageUtil.getNearestVillage(this.level(), this.blockPosition(), 128);
        if (village != null) {
            villageCenter = village.center;
            villageRadius = village.radius;
        } else {
            debugLog("Golem " + this.getId() + " - No village found within 128 blocks!");
        }
    }
    
    /**
     * Horizontal distance only, with a 10-block margin beyond the radius; e.g. radius 40 and 51
     * blocks from the center is outside, 50 is not. While no village is known it reports inside,
     * so the golem never enters RETURNING.
     */
    private boolean isOutsideVillageBoundary() {
        if (villageCenter == null) {
            updateVillageInfo();
            if (villageCenter == null) {
                return false;
            }
        }
        
        double dist = Math.sqrt(
            Math.pow(this.getX() - villageCenter.getX(), 2) + 
            Math.pow(this.getZ() - villageCenter.getZ(), 2)
        );
        
        return dist > (villageRadius + 10);
    }
    
    /**
     * Returns the center when the golem is beyond the radius, otherwise a random point in a square
     * of side radius around the center; with still no village known it returns the golem's own
     * block.
     */
    private BlockPos findPointInsideVillage() {
        if (villageCenter == null) {
            updateVillageInfo();
            if (villageCenter == null) {
                return this.blockPosition();
            }
        }
        
        double distToCenter = Math.sqrt(
            Math.pow(this.getX() - villageCenter.getX(), 2) + 
            Math.pow(this.getZ() - villageCenter.getZ(), 2)
        );
        
        if (distToCenter > villageRadius) {
            return villageCenter;
        }
        
        // For radius 40, nextInt(40) - 20 gives offsets from -20 to 19 on each axis.
        int offsetX = this.getRandom().nextInt(villageRadius) - villageRadius / 2;
        int offsetZ = this.getRandom().nextInt(villageRadius) - villageRadius / 2;
        return villageCenter.offset(offsetX, 0, offsetZ);
    }
    
    /**
     * Leaves RETURNING as soon as the golem is back within radius + 10. Since it is farther out
     * than that here, the destination is the village center. The center can lie beyond the 64-block
     * scan, so after 5 failed searches every later plan heads for a point 10–20 blocks toward it.
     */
    private void handleReturning() {
        if (!isOutsideVillageBoundary()) {
            consecutivePathFailures = 0;
            enterIdleState();
            return;
        }
        
        // Kept across ticks; enterReturningState clears it, so it is chosen once per entry until
        // the failure fallback starts replacing it.
        if (destination == null) {
            destination = findPointInsideVillage();
        }
        
        if (currentPath == null && !isCalculatingPath && pathfindingCooldown == 0) {
            if (consecutivePathFailures >= MAX_PATH_FAILURES) {
                destination = pickRandomDestination();
            }
            calculatePath();
            if (currentPath == null) {
                consecutivePathFailures++;
            } else if (consecutivePathFailures < MAX_PATH_FAILURES) {
                consecutivePathFailures = 0;
            }
        }
    }
    
    /**
     * A nearby hostile wins over distress, and distress wins over roaming; either drops a roaming
     * path. While a path exists nothing below runs, so arrival at a roaming point is only checked
     * once the path has been used up.
     */
    private void handleIdle() {
        // Increments on every idle tick, including ticks spent walking a roaming path, so a long
        // walk can pass 200 and trigger a new target as soon as the path is used up.
        idleTimer++;
        
        LivingEntity nearbyHostile = findNearbyHostile();
        if (nearbyHostile != null) {
            // Same switch to ATTACK as the one in tick, except that consecutivePathFailures keeps
            // its value.
            currentState = GolemState.ATTACK;
            attackTarget = nearbyHostile;
            targetAcquiredTime = System.currentTimeMillis();
            currentPath = null;
            destination = null;
            idleTimer = 0;
            return;
        }
        
        if (currentDistress != null && isDefendNeeded()) {
            enterDefendState();
            idleTimer = 0;
            return;
        }
        
        if (currentPath != null) return;
        
        // At 200 ticks a new roaming target replaces any old one; if its search fails the target
        // is kept, and the branch below retries it once the timer passes 60 again.
        if (idleTimer >= IDLE_BEFORE_RETURN) {
            roamingDestination = pickRandomDestination();
            if (roamingDestination != null) {
                destination = roamingDestination;
                if (!isCalculatingPath && pathfindingCooldown == 0) {
                    calculatePath();
                }
            }
            idleTimer = 0;
        } else if (idleTimer > 60) {
            // Between 61 and 199 ticks: retry a pending target once the cooldown allows and forget
            // it if that search fails; with no target, each tick has a 5% chance to pick one,
            // about once every 20 ticks.
            if (roamingDestination != null && !isCalculatingPath && pathfindingCooldown == 0) {
                destination = roamingDestination;
                calculatePath();
                if (currentPath == null) {
                    roamingDestination = null;
                    destination = null;
                }
            } else if (roamingDestination == null && this.getRandom().nextInt(100) < 5) {
                roamingDestination = pickRandomDestination();
                if (roamingDestination != null) {
                    destination = roamingDestination;
                    if (!isCalculatingPath && pathfindingCooldown == 0) {
                        calculatePath();
                    }
                }
            }
        }
        
        // Arrival is tested against the block center with a 3-block horizontal radius. Setting
        // idleTimer to 40 lets the next roam start about 21 ticks later instead of 61.
        if (roamingDestination != null) {
            double dist = Math.sqrt(
                Math.pow(this.getX() - (roamingDestination.getX() + 0.5), 2) + 
                Math.pow(this.getZ() - (roamingDestination.getZ() + 0.5), 2)
            );
            if (dist < 3.0) {
                roamingDestination = null;
                destination = null;
                idleTimer = 40;
            }
        }
    }
    
    /**
     * Checks run from giving up to engaging: lost target, height gap, chase timeout, then a
     * hand-off to DEFEND when a distress has live attackers and no hostile has hit the golem in
     * the last 5 s.
     */
    private void handleAttack() {
        if (attackTarget == null || !attackTarget.isAlive() || attackTarget.isRemoved() || attackTarget.getHealth() <= 0) {
            enterIdleState();
            return;
        }
        
        // E.g. a target 4.5 blocks below the golem is given up at once and the golem goes idle.
        double verticalDiff = Math.abs(attackTarget.getY() - this.getY());
        if (verticalDiff > MAX_VERTICAL_DIFFERENCE) {
            attackTarget = null;
            enterIdleState();
            return;
        }
        
        // The clock restarts whenever the target is within attack range, so this fires after 15 s
        // of chasing without getting that close.
        if (targetAcquiredTime > 0 && System.currentTimeMillis() - targetAcquiredTime > MAX_CHASE_TIME) {
            attackTarget = null;
            targetAcquiredTime = 0;
            enterIdleState();
            return;
        }
        
        if (!wasRecentlyDamaged() && currentDistress != null && isDefendNeeded()) {
            currentState = GolemState.DEFEND;
            attackTarget = null;
            targetAcquiredTime = 0;
            currentPath = null;
            destination = null;
            consecutivePathFailures = 0;
            return;
        }
        
        double dist = this.distanceTo(attackTarget);
        
        // attackEntityAsMob is called on every tick the target stays within 3.5 blocks, and any
        // path is dropped; it hits once the attack cooldown has run out.
        if (dist < ATTACK_RANGE) {
            faceTarget(attackTarget);
            this.attackEntityAsMob(attackTarget);
            currentPath = null;
            destination = null;
            consecutivePathFailures = 0;
            targetAcquiredTime = System.currentTimeMillis();
        } else if (dist < 8.0D && currentPath == null) {
            // Between 3.5 and 8 blocks with no path the golem walks straight at the target at 0.2
            // blocks a tick without the pathfinder; within half a block horizontally it does not
            // steer at all.
            double dx = attackTarget.getX() - this.getX();
            double dz = attackTarget.getZ() - this.getZ();
            double distXZ = Math.sqrt(dx * dx + dz * dz);
            if (distXZ > 0.5D) {
                double speed = 0.2D;
                Vec3 mv = this.getDeltaMovement();
                this.setDeltaMovement(dx / distXZ * speed, mv.y, dz / distXZ * speed);
                
                // atan2 gives the angle from +X; subtracting 90° converts to Minecraft yaw, where
                // 0 faces +Z: a target straight along +Z gives atan2 = 90° and yaw 0, one along +X
                // gives yaw -90.
                float targetYaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0f;
                // Wrapping into the range -180 to 180 makes the golem turn the short way: from
                // 170° to -170° the raw difference -340 becomes +20.
                float yawDiff = targetYaw - this.getYRot();
                while (yawDiff > 180.0f) yawDiff -= 360.0f;
                while (yawDiff < -180.0f) yawDiff += 360.0f;
                
                // Turning is capped at 15° a tick, so the +20 above becomes +15 and the rest is
                // turned on the next tick.
                float maxTurn = 15.0f;
                if (Math.abs(yawDiff) > maxTurn) {
                    yawDiff = Math.signum(yawDiff) * maxTurn;
                }
                this.setYRot(this.getYRot() + yawDiff);
                this.setYBodyRot(this.getYRot());
                this.setYHeadRot(this.getYRot());
                
                double heightDiff = attackTarget.getY() - this.getY();
                // Jumps when the target is between 0.3 and 1.5 blocks higher or the golem bumps
                // into something, with vertical speed 0.5 and a 5-tick wait before the next jump.
                if (this.onGround() && jumpCooldown == 0 && (heightDiff > 0.3 && heightDiff <= 1.5 || this.horizontalCollision)) {
                    Vec3 jv = this.getDeltaMovement();
                    this.setDeltaMovement(jv.x, 0.5, jv.z);
                    jumpCooldown = 5;
                }
                if (jumpCooldown > 0) jumpCooldown--;
            }
            // Every 40 ticks a real path is also tried; once one exists this branch no longer runs
            // and followPath takes over.
            if (tickCounter % 40 == 0 && !isCalculatingPath && pathfindingCooldown == 0) {
                destination = attackTarget.blockPosition();
                calculatePath();
            }
        } else {
            // Reached at 8 blocks or more, or closer when a path already exists; destination
            // follows the target, but a new search runs only once the current path is gone, so an
            // existing path is walked until used up or dropped.
            destination = attackTarget.blockPosition();
            if (currentPath == null && !isCalculatingPath && pathfindingCooldown == 0) {
                calculatePath();
                // Failures count only real attempts, which the 20-tick cooldown spaces out, so
                // five failures take at least 80 ticks before the golem gives up and goes idle.
                if (currentPath == null) {
                    consecutivePathFailures++;
                    if (consecutivePathFailures >= MAX_PATH_FAILURES) {
                        attackTarget = null;
                        targetAcquiredTime = 0;
                        consecutivePathFailures = 0;
                        enterIdleState();
                    }
                } else {
                    consecutivePathFailures = 0;
                }
            }
        }
    }
    
    /**
     * Works from the distress's attacker list rather than its own scan, picking the closest live
     * attacker within 4 blocks vertically each tick; an empty list or no such attacker releases
     * the distress and returns to IDLE.
     */
    private void handleDefend() {
        if (currentDistress == null) {
            enterIdleState();
            return;
        }
        
        if (wasRecentlyDamaged() && lastAttacker != null && lastAttacker.isAlive()) {
            currentState = GolemState.ATTACK;
            attackTarget = lastAttacker;
            targetAcquiredTime = System.currentTimeMillis();
            lastAttacker = null;
            currentPath = null;
            destination = null;
            consecutivePathFailures = 0;
            return;
        }
        
        // cleanupAttackers is run before getActiveAttackers here and in isDefendNeeded, so both
        // read the list after the same pruning step.
        currentDistress.cleanupAttackers();
        List<LivingEntity> attackers = currentDistress.getActiveAttackers();
        
        if (attackers.isEmpty()) {
            clearDefendState();
            enterIdleState();
            return;
        }
        
        LivingEntity closestAttacker = null;
        double closestDist = Double.MAX_VALUE;
        
        for (LivingEntity attacker : attackers) {
            if (attacker == null || !attacker.isAlive() || attacker.isRemoved()) continue;
            
            double verticalDiff = Math.abs(attacker.getY() - this.getY());
            if (verticalDiff > MAX_VERTICAL_DIFFERENCE) continue;
            
            double dist = this.distanceTo(attacker);
            if (dist < closestDist) {
                closestDist = dist;
                closestAttacker = attacker;
            }
        }
        
        if (closestAttacker == null) {
            clearDefendState();
            enterIdleState();
            return;
        }
        
        currentTarget = closestAttacker;
        
        // Unlike ATTACK, a timed-out chase does not leave DEFEND: it only drops the path and stops
        // the clock, which the far branch restarts, so the golem keeps pursuing.
        if (targetAcquiredTime > 0 && System.currentTimeMillis() - targetAcquiredTime > MAX_CHASE_TIME) {
            targetAcquiredTime = 0;
            currentPath = null;
            destination = null;
            consecutivePathFailures = 0;
            return;
        }
        
        // Melee and close chase mirror handleAttack, applied to the closest attacker.
        if (closestDist < ATTACK_RANGE) {
            faceTarget(closestAttacker);
            this.attackEntityAsMob(closestAttacker);
            currentPath = null;
            destination = null;
            consecutivePathFailures = 0;
            targetAcquiredTime = System.currentTimeMillis();
        } else if (closestDist < 8.0D && currentPath == null) {
            double dx = closestAttacker.getX() - this.getX();
            double dz = closestAttacker.getZ() - this.getZ();
            double distXZ = Math.sqrt(dx * dx + dz * dz);
            if (distXZ > 0.5D) {
                double speed = 0.2D;
                Vec3 mv = this.getDeltaMovement();
                this.setDeltaMovement(dx / distXZ * speed, mv.y, dz / distXZ * speed);
                
                float targetYaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0f;
                float yawDiff = targetYaw - this.getYRot();
                while (yawDiff > 180.0f) yawDiff -= 360.0f;
                while (yawDiff < -180.0f) yawDiff += 360.0f;
                
                float maxTurn = 15.0f;
                if (Math.abs(yawDiff) > maxTurn) {
                    yawDiff = Math.signum(yawDiff) * maxTurn;
                }
                this.setYRot(this.getYRot() + yawDiff);
                this.setYBodyRot(this.getYRot());
                this.setYHeadRot(this.getYRot());
                
                double heightDiff = closestAttacker.getY() - this.getY();
                if (this.onGround() && jumpCooldown == 0 && (heightDiff > 0.3 && heightDiff <= 1.5 || this.horizontalCollision)) {
                    Vec3 jv = this.getDeltaMovement();
                    this.setDeltaMovement(jv.x, 0.5, jv.z);
                    jumpCooldown = 5;
                }
                if (jumpCooldown > 0) jumpCooldown--;
            }
            if (tickCounter % 40 == 0 && !isCalculatingPath && pathfindingCooldown == 0) {
                destination = closestAttacker.blockPosition();
                calculatePath();
            }
        } else {
            destination = closestAttacker.blockPosition();
            // The chase clock starts here, when the golem first has to path toward an attacker,
            // unless it is already running.
            if (targetAcquiredTime == 0) {
                targetAcquiredTime = System.currentTimeMillis();
            }
            if (currentPath == null && !isCalculatingPath && pathfindingCooldown == 0) {
                calculatePath();
                if (currentPath == null) {
                    consecutivePathFailures++;
                    // After five failed searches only the counter and clock reset; the golem stays
                    // in DEFEND and keeps retrying.
                    if (consecutivePathFailures >= MAX_PATH_FAILURES) {
                        consecutivePathFailures = 0;
                        targetAcquiredTime = 0;
                    }
                } else {
                    consecutivePathFailures = 0;
                }
            }
        }
    }
    
    /**
     * Every 60 ticks compares horizontal movement with 1.5 blocks; too little drops the path so
     * the state handler plans again, and a golem on the ground also hops with vertical speed 0.5.
     */
    private void handleStuckDetection() {
        stuckCheckTimer++;
        if (stuckCheckTimer >= STUCK_CHECK_INTERVAL) {
            double dx = this.getX() - lastCheckX;
            double dz = this.getZ() - lastCheckZ;
            double distMoved = Math.sqrt(dx * dx + dz * dz);
            
            // The path is dropped only when findRandomNearbyPoint finds a candidate; the hop
            // happens either way.
            if (distMoved < MIN_MOVEMENT && currentPath != null) {
                BlockPos randomPoint = findRandomNearbyPoint(10);
                if (randomPoint != null) {
                    currentPath = null;
                }
                
                if (this.onGround()) {
                    Vec3 mv = this.getDeltaMovement();
                    this.setDeltaMovement(mv.x, 0.5, mv.z);
                }
            }
            
            lastCheckX = this.getX();
            lastCheckZ = this.getZ();
            stuckCheckTimer = 0;
        }
    }
    
    /**
     * Tries up to 10 random columns in a square around the golem, rejecting those outside the
     * village radius when a village is known, and returns the first one whose MOTION_BLOCKING
     * height is above 0, or null after ten misses.
     */
    private BlockPos findRandomNearbyPoint(int radius) {
        for (int attempt = 0; attempt < 10; attempt++) {
            // nextInt(2r) - r gives offsets from -r to r-1; for radius 10 that is -10 to 9.
            int offsetX = this.getRandom().nextInt(radius * 2) - radius;
            int offsetZ = this.getRandom().nextInt(radius * 2) - radius;
            
            BlockPos testPos = this.blockPosition().offset(offsetX, 0, offsetZ);
            
            if (villageCenter != null) {
                double distToVillage = Math.sqrt(
                    Math.pow(testPos.getX() - villageCenter.getX(), 2) + 
                    Math.pow(testPos.getZ() - villageCenter.getZ(), 2)
                );
                if (distToVillage > villageRadius) {
                    continue;
                }
            }
            
            // The y is the MOTION_BLOCKING heightmap value for that column, the first position
            // above its highest motion-blocking block.
            BlockPos groundCheck = new BlockPos(
                testPos.getX(), 
                this.level().getHeight(Heightmap.Types.MOTION_BLOCKING, testPos.getX(), testPos.getZ()), 
                testPos.getZ()
            );
            
            if (groundCheck.getY() > 0) {
                return groundCheck;
            }
        }
        return null;
    }
    
    /**
     * Looks in a box 10 blocks each way horizontally and 5 vertically, then drops candidates more
     * than 4 blocks above or below and returns the nearest by 3D distance, or null.
     */
    private LivingEntity findNearbyHostile() {
        AABB scanBox = new AABB(
            this.getX() - 10.0D, this.getY() - 5.0D, this.getZ() - 10.0D,
            this.getX() + 10.0D, this.getY() + 5.0D, this.getZ() + 10.0D
        );
        
        List<LivingEntity> hostiles = this.level().getEntitiesOfClass(
            LivingEntity.class, scanBox,
            entity -> entity instanceof Enemy &&
                     entity.isAlive() &&
                     !entity.isRemoved() &&
                     entity.getHealth() > 0 &&
                     !entity.equals(this)
        );
        
        if (hostiles.isEmpty()) return null;
        
        LivingEntity closest = null;
        double closestDist = Double.MAX_VALUE;
        for (LivingEntity hostile : hostiles) {
            double verticalDiff = Math.abs(hostile.getY() - this.getY());
            if (verticalDiff > MAX_VERTICAL_DIFFERENCE) {
                continue;
            }
            
            double dist = this.distanceTo(hostile);
            if (dist < closestDist) {
                closestDist = dist;
                closest = hostile;
            }
        }
        return closest;
    }
    
    /**
     * Prunes the distress's attacker list as a side effect before testing it.
     */
    private boolean isDefendNeeded() {
        if (currentDistress == null) return false;
        currentDistress.cleanupAttackers();
        return !currentDistress.getActiveAttackers().isEmpty();
    }
    
    /**
     * Same yaw conversion as the chase code but allows 20° a tick, so the golem squares up faster
     * during melee.
     */
    private void faceTarget(LivingEntity target) {
        double dx = target.getX() - this.getX();
        double dz = target.getZ() - this.getZ();
        float targetYaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0f;
        float yawDiff = targetYaw - this.getYRot();
        while (yawDiff > 180.0f) yawDiff -= 360.0f;
        while (yawDiff < -180.0f) yawDiff += 360.0f;
        
        float maxTurn = 20.0f;
        if (Math.abs(yawDiff) > maxTurn) {
            yawDiff = Math.signum(yawDiff) * maxTurn;
        }
        this.setYRot(this.getYRot() + yawDiff);
        this.setYBodyRot(this.getYRot());
        this.setYHeadRot(this.getYRot());
    }
    
    /**
     * Finds the village lazily when none is known and returns null if there is none. Candidates
     * fix only x and z; y is 0 or the center's y, and the search ignores it.
     */
    private BlockPos pickRandomDestination() {
        if (villageCenter == null) {
            VillageUtil.VillageInfo village = VillageUtil.getNearestVillage(this.level(), this.blockPosition(), 128);
            if (village == null) return null;
            villageCenter = village.center;
            villageRadius = village.radius;
        }
        
        double distToCenter = Math.sqrt(
            Math.pow(this.getX() - villageCenter.getX(), 2) + 
            Math.pow(this.getZ() - villageCenter.getZ(), 2)
        );
        
        for (int attempt = 0; attempt < 10; attempt++) {
            BlockPos candidate;
            
            // Beyond half the radius from the center it steps toward the center instead of jumping
            // across; e.g. radius 40 and 50 blocks out, the candidate lies 10 to 20 blocks toward
            // the center with up to 5 blocks of jitter on each axis.
            if (distToCenter > villageRadius * 0.5) {
                double dirX = villageCenter.getX() - this.getX();
                double dirZ = villageCenter.getZ() - this.getZ();
                double len = Math.sqrt(dirX * dirX + dirZ * dirZ);
                if (len > 0) {
                    dirX /= len;
                    dirZ /= len;
                }
                
                double dist = 10 + this.getRandom().nextDouble() * 10;
                int targetX = (int)(this.getX() + dirX * dist + (this.getRandom().nextDouble() - 0.5) * 10);
                int targetZ = (int)(this.getZ() + dirZ * dist + (this.getRandom().nextDouble() - 0.5) * 10);
                candidate = new BlockPos(targetX, 0, targetZ);
            } else {
                int offsetX = this.getRandom().nextInt(villageRadius * 2) - villageRadius;
                int offsetZ = this.getRandom().nextInt(villageRadius * 2) - villageRadius;
                candidate = villageCenter.offset(offsetX, 0, offsetZ);
            }
            
            double distFromCurrent = Math.sqrt(
                Math.pow(candidate.getX() - this.getX(), 2) + 
                Math.pow(candidate.getZ() - this.getZ(), 2)
            );
            
            // Jitter can pull a step-toward-center candidate under 8 blocks (a 10-block step with
            // -5 on its axis lands 5 away), hence the ten tries; the fallback after them skips
            // this check.
            if (distFromCurrent >= 8) {
                return candidate;
            }
        }
        
        int offsetX = this.getRandom().nextInt(villageRadius * 2) - villageRadius;
        int offsetZ = this.getRandom().nextInt(villageRadius * 2) - villageRadius;
        return villageCenter.offset(offsetX, 0, offsetZ);
    }
    
    /**
     * Full reset used whenever a state ends: drops targets, releases any distress through
     * clearDefendState, forgets paths and timers, and blanks the synced path strings so clients
     * stop showing them.
     */
    private void enterIdleState() {
        currentState = GolemState.IDLE;
        attackTarget = null;
        currentTarget = null;
        clearDefendState();
        destination = null;
        currentPath = null;
        roamingDestination = null;
        idleTimer = 0;
        consecutivePathFailures = 0;
        targetAcquiredTime = 0;
        
        this.getEntityData().set(PATH_DATA, "");
        this.getEntityData().set(FAILED_PATH_DATA, "");
        currentWaypointIndex = 0;
    }
    
    /**
     * Keeps currentDistress, the failure counter and the chase clock, so DEFEND starts with
     * whatever they held.
     */
    private void enterDefendState() {
        currentState = GolemState.DEFEND;
        attackTarget = null;
        destination = null;
        currentPath = null;
        idleTimer = 0;
    }
    
    /**
     * Forgets the distress by nulling the field directly, without the clearGolemAssignment call
     * that clearDefendState makes.
     */
    private void enterReturningState() {
        currentState = GolemState.RETURNING;
        attackTarget = null;
        currentTarget = null;
        currentDistress = null;
        currentPath = null;
        destination = null;
        idleTimer = 0;
    }
    
    /**
     * The manager is asked to drop this golem's assignment only when a distress is actually held.
     */
    private void clearDefendState() {
        if (currentDistress != null) {
            VillagerDistressManager.getInstance().clearGolemAssignment(this);
            currentDistress = null;
        }
        currentTarget = null;
    }
    
    /**
     * Runs the whole search synchronously on the server tick. The terrain is rescanned when the
     * cache is stale, then the pathfinder gets a 5000-node budget. Success installs the path and
     * resets the per-path counters; failure keeps the explored cells for display and blocks
     * another search for 20 ticks.
     */
    private void calculatePath() {
        if (destination == null || isCalculatingPath) return;
        isCalculatingPath = true;
        
        BlockPos golemPos = this.blockPosition();
        
        if (!heightmapScanner.isCacheValid(golemPos)) {
            boolean scanSuccess = heightmapScanner.scanTerrain(golemPos);
            if (!scanSuccess) {
                isCalculatingPath = false;
                pathfindingCooldown = PATHFINDING_COOLDOWN;
                return;
            }
        }
        
        // Both ends must fall inside the 64-wide scan: with the scan centered at x=100, local x is
        // world x - 100 + 32, so a goal at x=140 maps to 72 and the search returns null at once.
        List<HeightmapPathfinder.Waypoint> path = heightmapPathfinder.findPath(
            golemPos.getX(), golemPos.getZ(),
            destination.getX(), destination.getZ(),
            5000
        );
        
        // The path starts at index 0, which is the footprint center of the start cell next to the
        // golem.
        if (path != null && !path.isEmpty()) {
            currentPath = path;
            currentWaypointIndex = 0;
            waypointTimer = 0;
            lastWaypointIndex = -1;
            lastFailedPath = null;
            failedPathTimestamp = 0;
            
            syncPathToClient();
            this.getEntityData().set(FAILED_PATH_DATA, "");
        } else {
            // On failure the synced path is blanked but WAYPOINT_INDEX keeps its last value.
            currentPath = null;
            currentWaypointIndex = 0;
            this.getEntityData().set(PATH_DATA, "");
            
            // getCheckedGrids returns a copy, so later searches do not change the stored failed
            // path.
            List<HeightmapPathfinder.CheckedGrid> checkedGrids = heightmapPathfinder.getCheckedGrids();
            if (checkedGrids != null) {
                lastFailedPath = convertCheckedGridsToWaypoints(checkedGrids);
            }
            failedPathTimestamp = System.currentTimeMillis();
            syncFailedPathToClient();
            pathfindingCooldown = PATHFINDING_COOLDOWN;
        }
        
        isCalculatingPath = false;
    }
    
    /**
     * Reorders CheckedGrid's (x, z, y) fields into Waypoint's (x, y, z) so failed cells can use
     * the path serializer.
     */
    private List<HeightmapPathfinder.Waypoint> convertCheckedGridsToWaypoints(List<HeightmapPathfinder.CheckedGrid> grids) {
        List<HeightmapPathfinder.Waypoint> waypoints = new ArrayList<>();
        for (HeightmapPathfinder.CheckedGrid grid : grids) {
            waypoints.add(new HeightmapPathfinder.Waypoint(grid.worldX, grid.worldY, grid.worldZ));
        }
        return waypoints;
    }
    
    /**
     * Walks one waypoint at a time by setting horizontal velocity toward it. A used-up path clears
     * itself with a 10-tick cooldown; a waypoint not reached within 60 ticks also drops the path
     * and aims destination at a random nearby point, which the state handler may replace.
     */
    private void followPath() {
        if (currentPath == null || currentPath.isEmpty()) return;
        
        if (currentWaypointIndex >= currentPath.size()) {
            currentPath = null;
            currentWaypointIndex = 0;
            pathfindingCooldown = 10;
            this.getEntityData().set(PATH_DATA, "");
            return;
        }
        
        HeightmapPathfinder.Waypoint targetWP = currentPath.get(currentWaypointIndex);
        
        if (lastWaypointIndex != currentWaypointIndex) {
            lastWaypointIndex = currentWaypointIndex;
            waypointTimer = 0;
        }
        waypointTimer++;
        
        if (waypointTimer > MAX_WAYPOINT_TIME) {
            BlockPos randomPoint = findRandomNearbyPoint(10);
            if (randomPoint != null) {
                destination = randomPoint;
            }
            currentPath = null;
            currentWaypointIndex = 0;
            waypointTimer = 0;
            this.getEntityData().set(PATH_DATA, "");
            return;
        }
        
        double dx = targetWP.x - this.getX();
        double dz = targetWP.z - this.getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        
        double heightDiff = targetWP.y - this.getY();
        
        // A waypoint counts as reached within 0.6 blocks horizontally, widened to 1.0 when it lies
        // more than 0.3 blocks above or below the golem's feet.
        double reachDist = Math.abs(heightDiff) > 0.3 ? 1.0 : 0.6;
        
        if (dist < reachDist) {
            currentWaypointIndex++;
            waypointTimer = 0;
            syncWaypointIndexToClient();
            return;
        }
        
        if (dist > 0.1D) {
            double speed;
            // Moves at 0.12 blocks a tick when within 1.5 blocks of a waypoint more than half a
            // block higher, and 0.22 in the usual case.
            if (heightDiff > 0.5 && dist < 1.5) {
                speed = 0.12D;
            } else if (dist < 0.5) {
                speed = 0.15D;
            } else {
                speed = 0.22D;
            }
            
            Vec3 mv = this.getDeltaMovement();
            this.setDeltaMovement(dx / dist * speed, mv.y, dz / dist * speed);
            
            float targetYaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0f;
            float yawDiff = targetYaw - this.getYRot();
            while (yawDiff > 180.0f) yawDiff -= 360.0f;
            while (yawDiff < -180.0f) yawDiff += 360.0f;
            
            float maxTurn = 15.0f;
            if (Math.abs(yawDiff) > maxTurn) {
                yawDiff = Math.signum(yawDiff) * maxTurn;
            }
            this.setYRot(this.getYRot() + yawDiff);
            this.setYBodyRot(this.getYRot());
            this.setYHeadRot(this.getYRot());
        }
        
        // Jumps when the waypoint is 0.3 to 1.2 blocks higher or the golem bumps into something;
        // the 5-tick cooldown stops a second jump while it is still on the ground next tick.
        if (this.onGround() && jumpCooldown == 0) {
            boolean needsJump = false;
            
            if (heightDiff > 0.3 && heightDiff <= 1.2) {
                needsJump = true;
            }
            
            if (this.horizontalCollision) {
                needsJump = true;
            }
            
            if (needsJump) {
                Vec3 jv = this.getDeltaMovement();
                this.setDeltaMovement(jv.x, 0.5, jv.z);
                jumpCooldown = 5;
            }
        }
        if (jumpCooldown > 0) jumpCooldown--;
    }
    
    /**
     * Server only, since the level is cast to ServerLevel. Does nothing while the attack cooldown
     * runs. On a kill, whichever target field pointed at the victim is cleared.
     */
    public boolean attackEntityAsMob(LivingEntity target) {
        if (attackCooldown > 0) return false;
        attackCooldown = ATTACK_COOLDOWN;
        boolean success = this.doHurtTarget((ServerLevel) this.level(), target);
        
        if (success && (!target.isAlive() || target.getHealth() <= 0)) {
            if (currentTarget == target) {
                currentTarget = null;
            }
            if (attackTarget == target) {
                attackTarget = null;
            }
        }
        
        return success;
    }
    
    /**
     * Stores the distress even when the golem stays in its current state. IDLE switches to DEFEND
     * when the distress has live attackers, ATTACK only if no hostile has hit the golem in the
     * last 5 s; in DEFEND or RETURNING the new info simply replaces the old.
     */
    public void respondToDistress(VillagerDistressManager.DistressInfo distressInfo) {
        this.currentDistress = distressInfo;
        if (this.currentState == GolemState.IDLE && isDefendNeeded()) {
            enterDefendState();
        } else if (this.currentState == GolemState.ATTACK && !wasRecentlyDamaged() && isDefendNeeded()) {
            enterDefendState();
        }
    }
    
    /**
     * Paths longer than 500 waypoints are synced as their first 500 through a subList view that
     * serializePath reads straight away.
     */
    private void syncPathToClient() {
        if (currentPath != null && !currentPath.isEmpty() && currentPath.size() <= 500) {
            this.getEntityData().set(PATH_DATA, serializePath(currentPath));
        } else if (currentPath != null && currentPath.size() > 500) {
            List<HeightmapPathfinder.Waypoint> truncated = currentPath.subList(0, 500);
            this.getEntityData().set(PATH_DATA, serializePath(truncated));
        }
    }
    
    private void syncWaypointIndexToClient() {
        this.getEntityData().set(WAYPOINT_INDEX, currentWaypointIndex);
    }
    
    private void syncFailedPathToClient() {
        if (lastFailedPath != null && !lastFailedPath.isEmpty()) {
            this.getEntityData().set(FAILED_PATH_DATA, serializePath(lastFailedPath));
        } else {
            this.getEntityData().set(FAILED_PATH_DATA, "");
        }
    }
    
    private void syncStateToClient() {
        this.getEntityData().set(STATE_SYNC, currentState.ordinal());
    }
    
    /**
     * Produces "x,y,z" entries joined by ";" using Java's default double text, which
     * Double.parseDouble reads back, with at most 1500 entries; e.g. two waypoints give
     * "101.0,64.0,201.0;102.0,64.0,202.0".
     */
    private String serializePath(List<HeightmapPathfinder.Waypoint> path) {
        if (path == null || path.isEmpty()) return "";
        
        int maxWaypoints = Math.min(path.size(), 1500);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < maxWaypoints; i++) {
            HeightmapPathfinder.Waypoint wp = path.get(i);
            if (sb.length() > 0) sb.append(";");
            sb.append(wp.x).append(",").append(wp.y).append(",").append(wp.z);
        }
        return sb.toString();
    }
    
    /**
     * On the client the synced ordinal wins; an out-of-range value falls back to the local field.
     */
    public GolemState getState() {
        if (this.level().isClientSide()) {
            int stateOrdinal = this.getEntityData().get(STATE_SYNC);
            if (stateOrdinal >= 0 && stateOrdinal < GolemState.values().length) {
                return GolemState.values()[stateOrdinal];
            }
        }
        return currentState;
    }
    
    /**
     * On the client a new list is decoded from the synced text on every call, and null is returned
     * when no path is synced.
     */
    public List<HeightmapPathfinder.Waypoint> getCurrentPath() {
        if (this.level().isClientSide()) {
            String pathData = this.getEntityData().get(PATH_DATA);
            return deserializePath(pathData);
        }
        return currentPath;
    }
    
    public int getCurrentWaypointIndex() {
        if (this.level().isClientSide()) {
            return this.getEntityData().get(WAYPOINT_INDEX);
        }
        return currentWaypointIndex;
    }
    
    /**
     * The server hides a failed path 5 s after the failed search; the client shows the synced text
     * until a later success or enterIdleState blanks it.
     */
    public List<HeightmapPathfinder.Waypoint> getFailedPath() {
        if (this.level().isClientSide()) {
            String failedData = this.getEntityData().get(FAILED_PATH_DATA);
            return deserializePath(failedData);
        }
        
        if (System.currentTimeMillis() - failedPathTimestamp > FAILED_PATH_DISPLAY_TIME) {
            return null;
        }
        return lastFailedPath;
    }
    
    /**
     * Entries without exactly three comma-separated parts or with unparseable numbers are skipped;
     * input that yields nothing returns null rather than an empty list.
     */
    private List<HeightmapPathfinder.Waypoint> deserializePath(String data) {
        if (data == null || data.isEmpty()) return null;
        
        List<HeightmapPathfinder.Waypoint> path = new ArrayList<>();
        String[] waypoints = data.split(";");
        
        for (String wp : waypoints) {
            String[] coords = wp.split(",");
            if (coords.length == 3) {
                try {
                    double x = Double.parseDouble(coords[0]);
                    double y = Double.parseDouble(coords[1]);
                    double z = Double.parseDouble(coords[2]);
                    path.add(new HeightmapPathfinder.Waypoint(x, y, z));
                } catch (NumberFormatException e) {
                }
            }
        }
        
        return path.isEmpty() ? null : path;
    }
    
    public HeightmapScanner getHeightmapScanner() {
        return heightmapScanner;
    }
    
    public GolemGridAnalyzer getGridAnalyzer() {
        return gridAnalyzer;
    }
    
    /**
     * Cells examined by the pathfinder's latest search, as a copy.
     */
    public List<HeightmapPathfinder.CheckedGrid> getCheckedGrids() {
        return heightmapPathfinder != null ? heightmapPathfinder.getCheckedGrids() : null;
    }
    
    /**
     * True only while in DEFEND with a distress still held.
     */
    public boolean isInDistressResponse() {
        return currentState == GolemState.DEFEND && currentDistress != null;
    }
    
    
    /**
     * Samples the terrain in a size×size square centered on a block and stores, per column, a
     * walkable surface height relative to the center's y. The pathfinder reads this grid through
     * local indices, so world and local conversions always use the center of the last scan.
     */
    public static class HeightmapScanner {
        
        /**
         * Package-visible because HeightmapPathfinder reads blocks from it directly during its
         * corridor checks.
         */
        Level world;
        private int centerX;
        private int centerY;
        private int centerZ;
        private int size;
        // Heights relative to centerY; -999 marks columns with no walkable surface
        private float[][] heightmap;
        /**
         * Cache key: time and center of the last scan; MIN_VALUE in lastScanCenterX marks that no
         * scan has run yet.
         */
        private long lastScanTime;
        private int lastScanCenterX = Integer.MIN_VALUE;
        private int lastScanCenterZ = Integer.MIN_VALUE;
        private int lastScanCenterY = Integer.MIN_VALUE;
        /**
         * A scan stays usable for 2000 ms while the golem stays within 8 blocks horizontally and 3
         * vertically of the scan center.
         */
        private static final int CACHE_MOVEMENT_THRESHOLD = 8;
        private static final long CACHE_TIME_MS = 2000;
        /**
         * Per-column candidate list, cleared at the start of each column so one list serves a
         * whole scan.
         */
        private List<WalkableSurface> walkableSurfacesPool = new ArrayList<>(8);
        
        public HeightmapScanner(Level world, int scanSize) {
            this.world = world;
            this.size = scanSize;
            this.heightmap = new float[size][size];
            this.lastScanTime = 0;
        }
        
        /**
         * E.g. after a scan at (100, 64, 100), a golem at (107, 65, 95) within two seconds reuses
         * it; at x=108 the 8-block limit fails and calculatePath rescans.
         */
        public boolean isCacheValid(BlockPos golemPos) {
            if (lastScanCenterX == Integer.MIN_VALUE) {
                return false;
            }
            
            long elapsed = System.currentTimeMillis() - lastScanTime;
            if (elapsed > CACHE_TIME_MS) {
                return false;
            }
            
            int dx = Math.abs(golemPos.getX() - lastScanCenterX);
            int dz = Math.abs(golemPos.getZ() - lastScanCenterZ);
            int dy = Math.abs(golemPos.getY() - lastScanCenterY);
            return dx < CACHE_MOVEMENT_THRESHOLD && dz < CACHE_MOVEMENT_THRESHOLD && dy < 3;
        }
        
        /**
         * Fills every column with findExactGroundHeight relative to the new center, then records
         * the cache key. For size 64 the square spans center-32 to center+31 on each axis: 4096
         * columns, each probing 21 heights plus clearance checks.
         */
        public boolean scanTerrain(BlockPos golemPos) {
            centerX = golemPos.getX();
            centerY = golemPos.getY();
            centerZ = golemPos.getZ();
            
            int halfSize = size / 2;
            for (int localX = 0; localX < size; localX++) {
                for (int localZ = 0; localZ < size; localZ++) {
                    int worldX = centerX - halfSize + localX;
                    int worldZ = centerZ - halfSize + localZ;
                    
                    double exactHeight = findExactGroundHeight(worldX, worldZ);
                    if (exactHeight != -999.0) {
                        heightmap[localX][localZ] = (float) (exactHeight - centerY);
                    } else {
                        heightmap[localX][localZ] = -999.0f;
                    }
                }
            }
            
            lastScanCenterX = centerX;
            lastScanCenterY = centerY;
            lastScanCenterZ = centerZ;
            lastScanTime = System.currentTimeMillis();
            return true;
        }
        
        /**
         * World coordinates outside the last scan give the same -999 as a column with no walkable
         * surface, so the pathfinder treats the edge of the scan like a wall.
         */
        public float getHeightAt(int worldX, int worldZ) {
            int halfSize = size / 2;
            int localX = worldX - centerX + halfSize;
            int localZ = worldZ - centerZ + halfSize;
            if (localX >= 0 && localX < size && localZ >= 0 && localZ < size) {
                return heightmap[localX][localZ];
            }
            return -999.0f;
        }
        
        public float getHeightAtLocal(int localX, int localZ) {
            if (localX >= 0 && localX < size && localZ >= 0 && localZ < size) {
                return heightmap[localX][localZ];
            }
            return -999.0f;
        }
        
        /**
         * Uses the same half-open range as the local conversions: center-32 inclusive to center+32
         * exclusive for size 64.
         */
        public boolean isInBounds(int worldX, int worldZ) {
            int halfSize = size / 2;
            return worldX >= centerX - halfSize && worldX < centerX + halfSize &&
                   worldZ >= centerZ - halfSize && worldZ < centerZ + halfSize;
        }
        
        /**
         * E.g. with center x=100 and size 64, world 68 maps to 0, 100 to 32 and 131 to 63; the
         * local-to-world methods undo this.
         */
        public int worldToLocalX(int worldX) {
            return worldX - centerX + size / 2;
        }
        
        public int worldToLocalZ(int worldZ) {
            return worldZ - centerZ + size / 2;
        }
        
        public int localToWorldX(int localX) {
            return localX + centerX - size / 2;
        }
        
        public int localToWorldZ(int localZ) {
            return localZ + centerZ - size / 2;
        }
        
        public int getCenterX() {
            return centerX;
        }
        
        public int getCenterY() {
            return centerY;
        }
        
        public int getCenterZ() {
            return centerZ;
        }
        
        public int getSize() {
            return size;
        }
        
        // Finds the walkable surface in this column closest to the scan center height, or -999 if none
        private double findExactGroundHeight(int x, int z) {
            walkableSurfacesPool.clear();
            
            // Only 10 blocks above and below the scan center are examined, so a column whose
            // ground lies farther from the golem's height has no surface.
            for (int y = centerY + 10; y >= centerY - 10; y--) {
                BlockPos pos = new BlockPos(x, y, z);
                BlockState blockState = world.getBlockState(pos);
                
                // A partial collision shape lowers the surface: a bottom slab at y=63 with shape
                // top 0.5 gives 63.5 instead of 64.
                if (blockState.isSolid() && !blockState.canBeReplaced()) {
                    double surfaceHeight = y + 1.0;
                    if (!blockState.getCollisionShape(world, pos).isEmpty()) {
                        double maxY = blockState.getCollisionShape(world, pos).max(Direction.Axis.Y);
                        if (maxY < 1.0) {
                            surfaceHeight = pos.getY() + maxY;
                        }
                    }
                    
                    // Headroom over three blocks starting at the surface block: the first may hold
                    // a shape under one block tall, such as the slab itself or a carpet, and the
                    // two above must have no collision unless they are bush blocks. E.g. ground at
                    // y=63 needs 65 and 66 clear, so a block at 66 rejects it.
                    boolean hasAirClearance = true;
                    for (int offset = 0; offset <= 2; offset++) {
                        int checkY = (int) Math.floor(surfaceHeight) + offset;
                        BlockPos checkPos = new BlockPos(x, checkY, z);
                        BlockState state = world.getBlockState(checkPos);
                        if (!(state.getBlock() instanceof BushBlock) &&
                            !state.getCollisionShape(world, checkPos).isEmpty()) {
                            double boxHeight = state.getCollisionShape(world, checkPos).max(Direction.Axis.Y)
                                    - state.getCollisionShape(world, checkPos).min(Direction.Axis.Y);
                            if (offset != 0 || boxHeight >= 1.0) {
                                hasAirClearance = false;
                                break;
                            }
                        }
                    }
                    
                    if (hasAirClearance) {
                        walkableSurfacesPool.add(new WalkableSurface(x, surfaceHeight, z));
                    }
                }
            }
            
            if (walkableSurfacesPool.isEmpty()) {
                return -999.0;
            }
            
            // Ties keep the higher surface, because the loop above runs downward and only a
            // strictly smaller distance replaces the pick; e.g. surfaces at 64 and 71 around
            // center 64 give 64.
            WalkableSurface closest = null;
            double closestDist = Double.MAX_VALUE;
            for (int i = 0; i < walkableSurfacesPool.size(); i++) {
                WalkableSurface surface = walkableSurfacesPool.get(i);
                double dist = Math.abs(surface.y - centerY);
                if (dist < closestDist) {
                    closestDist = dist;
                    closest = surface;
                }
            }
            return closest.y;
        }
        
        /**
         * Only y is read when choosing; x and z are stored alongside it.
         */
        private static class WalkableSurface {
            int x;
            double y;
            int z;
            
            WalkableSurface(int x, double y, int z) {
                this.x = x;
                this.y = y;
                this.z = z;
            }
        }
    }
    
    
    /**
     * A* over the scanner's grid where each node stands for the 2×2 footprint whose minimum corner
     * is the node cell, moving in 8 directions. Every step must pass a footprint and headroom
     * check, and its cost grows with height change and nearby walls. The waypoints returned are
     * world positions at footprint centers.
     */
    public static class HeightmapPathfinder {
        
        private HeightmapScanner scanner;
        private List<Waypoint> lastPartialPath = null;
        /**
         * Cells looked at during the latest search, marked valid or not; cleared at the start of
         * findPath and capped at 500 entries, with later cells left unrecorded.
         */
        private List<CheckedGrid> checkedGrids = new ArrayList<>();
        private static final int MAX_CHECKED_GRIDS = 500;
        /**
         * (dx, dz) pairs clockwise from -Z: north, north-east, east and so on round to north-west.
         */
        private static final int[][] DIRECTIONS = {
            {0, -1}, {1, -1}, {1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}
        };
        
        // Packs local grid coordinates into a single key
        private static long packCoords(int x, int z) {
            // Additive operators bind tighter than shifts and shifts tighter than |, so this is
            // ((x + 32768) << 16) | (z + 32768); for local coordinates near the grid the z part
            // stays within 16 bits, keeping keys distinct.
            return x + 32768 << 16 | z + 32768;
        }
        
        /**
         * Record of one examined cell for display; worldY is the scan center's y plus the cell
         * height, so -999 cells report a very low y.
         */
        public static class CheckedGrid {
            public int worldX;
            public int worldZ;
            public double worldY;
            public boolean valid;
            
            public CheckedGrid(int worldX, int worldZ, double worldY, boolean valid) {
                this.worldX = worldX;
                this.worldZ = worldZ;
                this.worldY = worldY;
                this.valid = valid;
            }
        }
        
        public List<CheckedGrid> getCheckedGrids() {
            return new ArrayList<>(checkedGrids);
        }
        
        /**
         * Appends and drops the oldest entry past 500, unlike the size check findPath makes before
         * its own appends.
         */
        private void addCheckedGrid(CheckedGrid grid) {
            checkedGrids.add(grid);
            if (checkedGrids.size() > MAX_CHECKED_GRIDS) {
                checkedGrids.remove(0);
            }
        }
        
        /**
         * World-space point the golem walks to; y is the surface height its feet should reach.
         */
        public static class Waypoint {
            public double x;
            public double y;
            public double z;
            
            public Waypoint(double x, double y, double z) {
                this.x = x;
                this.y = y;
                this.z = z;
            }
            
            public double distanceTo(Waypoint other) {
                double dx = this.x - other.x;
                double dy = this.y - other.y;
                double dz = this.z - other.z;
                return Math.sqrt(dx * dx + dy * dy + dz * dz);
            }
        }
        
        public HeightmapPathfinder(HeightmapScanner scanner) {
            this.scanner = scanner;
        }
        
        public List<Waypoint> getLastPartialPath() {
            return lastPartialPath;
        }
        
        // A* search over the scanned heightmap
        public List<Waypoint> findPath(int startWorldX, int startWorldZ, int goalWorldX, int goalWorldZ, int maxNodes) {
            // Clearing first means getCheckedGrids describes only this search, whether it succeeds
            // or fails.
            checkedGrids.clear();
            
            int startX = scanner.worldToLocalX(startWorldX);
            int startZ = scanner.worldToLocalZ(startWorldZ);
            int goalX = scanner.worldToLocalX(goalWorldX);
            int goalZ = scanner.worldToLocalZ(goalWorldZ);
            
            // Both ends must lie inside the scanned square; otherwise no search runs and null is
            // returned.
            if (startX < 0 || startX >= scanner.getSize() || startZ < 0 || startZ >= scanner.getSize() ||
                goalX < 0 || goalX >= scanner.getSize() || goalZ < 0 || goalZ >= scanner.getSize()) {
                return null;
            }
            
            PriorityQueue<Node> openSet = new PriorityQueue<>();
            Map<Long, Node> allNodes = new HashMap<>();
            Set<Long> closedSet = new HashSet<>();
            
            float startHeight = scanner.getHeightAtLocal(startX, startZ);
            Node startNode = new Node(startX, startZ, startHeight, null, 0.0, heuristic(startX, startZ, goalX, goalZ));
            long startKey = packCoords(startX, startZ);
            openSet.add(startNode);
            allNodes.put(startKey, startNode);
            
            int worldStartX = scanner.localToWorldX(startX);
            int worldStartZ = scanner.localToWorldZ(startZ);
            double worldStartY = scanner.getCenterY() + startHeight;
            checkedGrids.add(new CheckedGrid(worldStartX, worldStartZ, worldStartY, true));
            
            int nodesExplored = 0;
            while (!openSet.isEmpty() && nodesExplored < maxNodes) {
                Node current = openSet.poll();
                nodesExplored++;
                
                int dx = Math.abs(current.x - goalX);
                int dz = Math.abs(current.z - goalZ);
                // The goal test accepts any node within 2 cells on both axes, so a path ends near
                // the goal rather than on it; e.g. goal local (40, 40) is met at (38, 42).
                if (dx <= 2 && dz <= 2) {
                    return reconstructPath(current);
                }
                
                long currentKey = packCoords(current.x, current.z);
                closedSet.add(currentKey);
                
                for (int dir = 0; dir < 8; dir++) {
                    int[] delta = DIRECTIONS[dir];
                    int nx = current.x + delta[0];
                    int nz = current.z + delta[1];
                    long neighborKey = packCoords(nx, nz);
                    
                    // Cells already expanded are skipped; a cell seen from several neighbours may
                    // be logged in checkedGrids more than once.
                    if (closedSet.contains(neighborKey)) continue;
                    
                    float neighborHeight = scanner.getHeightAtLocal(nx, nz);
                    int worldX = scanner.localToWorldX(nx);
                    int worldZ = scanner.localToWorldZ(nz);
                    double worldY = scanner.getCenterY() + neighborHeight;
                    
                    // A column with no walkable surface, or one outside the scan, is never
                    // entered.
                    if (neighborHeight <= -999.0f) {
                        if (checkedGrids.size() < MAX_CHECKED_GRIDS) {
                            checkedGrids.add(new CheckedGrid(worldX, worldZ, worldY, false));
                        }
                        continue;
                    }
                    
                    // The whole 2×2 footprint at the neighbour must be standable and reachable
                    // from the current footprint; see isCorridorValid.
                    if (!isCorridorValid(current.x, current.z, current.height, delta[0], delta[1], neighborHeight)) {
                        if (checkedGrids.size() < MAX_CHECKED_GRIDS) {
                            checkedGrids.add(new CheckedGrid(worldX, worldZ, worldY, false));
                        }
                        continue;
                    }
                    
                    if (checkedGrids.size() < MAX_CHECKED_GRIDS) {
                        checkedGrids.add(new CheckedGrid(worldX, worldZ, worldY, true));
                    }
                    
                    // Straight steps cost 1 and diagonal ones √2, about 1.414, before penalties.
                    double moveCost = Math.sqrt(delta[0] * delta[0] + delta[1] * delta[1]);
                    double heightDiff = Math.abs(neighborHeight - current.height);
                    // Every block of height change costs 2, climbing more than 0.3 adds 3, and a
                    // drop over 0.5 adds a tiered charge. E.g. a 1-block climb costs 1 + 2 + 3 =
                    // 6, a 4-block drop 1 + 8 + (5 + 2 × 2) = 18, and a 7-block drop 1 + 14 + (10
                    // + 2 × 5) = 35, before wall penalties.
                    double heightPenalty = heightDiff * 2.0;
                    if (neighborHeight > current.height + 0.3) {
                        heightPenalty += 3.0;
                    }
                    if (neighborHeight < current.height - 0.5) {
                        double dropDistance = current.height - neighborHeight;
                        if (dropDistance <= 2.0) {
                            heightPenalty += 2.0;
                        } else if (dropDistance <= 5.0) {
                            heightPenalty += 5.0 + (dropDistance - 2.0) * 2.0;
                        } else {
                            heightPenalty += 10.0 + (dropDistance - 5.0) * 5.0;
                        }
                    }
                    
                    // Added on top so routes keep away from scan edges, empty columns and tall
                    // walls.
                    double wallPenalty = calculateWallProximityPenalty(nx, nz, neighborHeight);
                    double tentativeG = current.g + moveCost + heightPenalty + wallPenalty;
                    
                    // A cheaper route to a node already in the queue removes and re-adds it, since
                    // PriorityQueue does not reorder an entry whose f changes in place.
                    Node neighborNode = allNodes.get(neighborKey);
                    if (neighborNode == null) {
                        neighborNode = new Node(nx, nz, neighborHeight, current, tentativeG, heuristic(nx, nz, goalX, goalZ));
                        allNodes.put(neighborKey, neighborNode);
                        openSet.add(neighborNode);
                    } else if (tentativeG < neighborNode.g) {
                        openSet.remove(neighborNode);
                        neighborNode.g = tentativeG;
                        neighborNode.f = tentativeG + neighborNode.h;
                        neighborNode.parent = current;
                        openSet.add(neighborNode);
                    }
                }
            }
            
            // Null when the open set empties or maxNodes nodes (5000 from calculatePath) have been
            // expanded without reaching the goal area.
            return null;
        }
        
        // Checks that the 2x2 footprint at the target cell can be stepped onto from the current cell
        private boolean isCorridorValid(int x, int z, float currentHeight, int dx, int dz, float targetHeight) {
            if (targetHeight <= -999.0f) {
                return false;
            }
            
            int targetX = x + dx;
            int targetZ = z + dz;
            
            // The current height is the highest of the four cells in the current footprint,
            // skipping -999 cells.
            float currentMaxHeight = currentHeight;
            for (int xOff = 0; xOff <= 1; xOff++) {
                for (int zOff = 0; zOff <= 1; zOff++) {
                    float h = scanner.getHeightAtLocal(x + xOff, z + zOff);
                    if (h > -999.0f && h > currentMaxHeight) {
                        currentMaxHeight = h;
                    }
                }
            }
            int currentFloor = (int) Math.floor(currentMaxHeight);
            
            float targetMaxHeight = -1000.0f;
            boolean hasPartialBlockUp = false;
            
            // Every target footprint cell must be scanned, rise at most 1.1 above the current
            // maximum and drop at most 10; e.g. from a maximum of 0, cells at 1.0 pass and 1.5
            // fail.
            for (int xOff = 0; xOff <= 1; xOff++) {
                for (int zOff = 0; zOff <= 1; zOff++) {
                    float gridHeight = scanner.getHeightAtLocal(targetX + xOff, targetZ + zOff);
                    if (gridHeight <= -999.0f) {
                        return false;
                    }
                    if (gridHeight > targetMaxHeight) {
                        targetMaxHeight = gridHeight;
                    }
                    
                    float heightDiff = gridHeight - currentMaxHeight;
                    if (heightDiff > 1.1f || heightDiff < -10.0f) {
                        return false;
                    }
                    
                    int targetFloor = (int) Math.floor(gridHeight);
                    float fractionalHeight = gridHeight - targetFloor;
                    if (targetFloor == currentFloor && fractionalHeight > 0.1f && fractionalHeight < 0.95f) {
                        hasPartialBlockUp = true;
                    }
                    if (heightDiff > 0.1f && heightDiff < 0.95f) {
                        hasPartialBlockUp = true;
                    }
                    
                    int worldX = scanner.localToWorldX(targetX + xOff);
                    int worldZ = scanner.localToWorldZ(targetZ + zOff);
                    // Headroom is checked on the live world starting at the block at the cell's
                    // floored height: that block may have a shape under one block tall, the next
                    // two must have no collision; e.g. center y 64 and cell height 0.5 check
                    // blocks 64, 65 and 66.
                    int worldY = scanner.getCenterY() + (int) Math.floor(gridHeight);
                    
                    for (int yOffset = 0; yOffset <= 2; yOffset++) {
                        BlockPos checkPos = new BlockPos(worldX, worldY + yOffset, worldZ);
                        BlockState state = scanner.world.getBlockState(checkPos);
                        if (!state.getCollisionShape(scanner.world, checkPos).isEmpty()) {
                            double boxHeight = state.getCollisionShape(scanner.world, checkPos).max(Direction.Axis.Y)
                                    - state.getCollisionShape(scanner.world, checkPos).min(Direction.Axis.Y);
                            if (yOffset != 0 || boxHeight >= 1.0) {
                                return false;
                            }
                        }
                    }
                }
            }
            
            return true;
        }
        
        /**
         * Sums a charge over the 8 neighbours of a cell: 5 for one unscanned or outside the grid,
         * 8 for one at least 2 blocks higher, 3 for one 1.5 to 2 blocks higher; the most is 64
         * when every neighbour is a tall wall.
         */
        private double calculateWallProximityPenalty(int x, int z, float nodeHeight) {
            double penalty = 0.0;
            for (int[] dir : DIRECTIONS) {
                int checkX = x + dir[0];
                int checkZ = z + dir[1];
                float adjacentHeight = scanner.getHeightAtLocal(checkX, checkZ);
                if (adjacentHeight <= -999.0f) {
                    penalty += 5.0;
                } else {
                    float heightDiff = adjacentHeight - nodeHeight;
                    if (heightDiff >= 2.0f) {
                        penalty += 8.0;
                    } else if (heightDiff >= 1.5f) {
                        penalty += 3.0;
                    }
                }
            }
            return penalty;
        }
        
        /**
         * Follows parent links from the goal back to the start, then reverses, so index 0 is the
         * start footprint.
         */
        private List<Waypoint> reconstructPath(Node goalNode) {
            List<Waypoint> path = new ArrayList<>();
            for (Node current = goalNode; current != null; current = current.parent) {
                int worldX = scanner.localToWorldX(current.x);
                int worldZ = scanner.localToWorldZ(current.z);
                
                float maxHeight = current.height;
                for (int xOff = 0; xOff <= 1; xOff++) {
                    for (int zOff = 0; zOff <= 1; zOff++) {
                        float h = scanner.getHeightAtLocal(current.x + xOff, current.z + zOff);
                        if (h > -999.0f && h > maxHeight) {
                            maxHeight = h;
                        }
                    }
                }
                
                // The waypoint's y uses the highest footprint cell, so the golem aims for the top
                // of any partial step inside the footprint.
                double worldY = scanner.getCenterY() + maxHeight;
                // Waypoint sits at the center of the 2x2 footprint
                path.add(new Waypoint(worldX + 1.0, worldY, worldZ + 1.0));
            }
            Collections.reverse(path);
            return path;
        }
        
        /**
         * Manhattan distance in cells, ignoring height; a diagonal step costs √2 but lowers this
         * value by 2.
         */
        private double heuristic(int x1, int z1, int x2, int z2) {
            return Math.abs(x1 - x2) + Math.abs(z1 - z2);
        }
        
        /**
         * Ordered by f alone; g, h and f are updated in place by findPath when a cheaper route
         * appears.
         */
        private static class Node implements Comparable<Node> {
            int x;
            int z;
            float height;
            Node parent;
            double g;
            double h;
            double f;
            
            Node(int x, int z, float height, Node parent, double g, double h) {
                this.x = x;
                this.z = z;
                this.height = height;
                this.parent = parent;
                this.g = g;
                this.h = h;
                this.f = g + h;
            }
            
            @Override
            public int compareTo(Node other) {
                return Double.compare(this.f, other.f);
            }
        }
    }
    
    
    /**
     * Keeps a 7×7×7 array of BlockData around the golem, indexed [x][z][y] with the golem's column
     * at 3,3 and its ground at layer 3. updateGrid fills, per column, only the one layer matching
     * that column's ground height; every other cell keeps its reset values.
     */
    public static class GolemGridAnalyzer {
        
        private static final int GRID_WIDTH = 7;
        private static final int GRID_DEPTH = 7;
        private static final int GRID_HEIGHT = 7;
        private static final int CENTER = 3;
        private static final int BELOW = 3;
        private static final int ABOVE = 3;
        
        /**
         * Allocated once; updateGrid rewrites the same objects each tick, so BlockData references
         * handed out by the getters change under their holders.
         */
        private BlockData[][][] grid;
        
        /**
         * Block coordinates of the golem at the latest updateGrid; y is truncated, x and z
         * floored.
         */
        private int centerX, centerY, centerZ;
        
        private Level world;
        
        public static class BlockData {
            public int blockX;
            public int blockY;
            public int blockZ;
            public int gridHeight;
            /**
             * Surface height of this column minus the golem's ground height, before rounding into
             * gridHeight.
             */
            public float heightFromCenter;
            /**
             * Height difference plus the obstacle height of the block above the surface;
             * getWalkableSurfaces keeps values from -1 to 1, so a column one block up with a slab
             * above it scores 1.5 and is left out.
             */
            public float passabilityValue;
            public boolean isPassable;
            public boolean isLava;
            public boolean isSurface;
            
            @Override
            public String toString() {
                return String.format("Block[%d,%d,%d] height=%d passable=%.2f lava=%s surface=%s", 
                    blockX, blockY, blockZ, gridHeight, passabilityValue, isLava, isSurface);
            }
        }
        
        public GolemGridAnalyzer(Level world) {
            this.world = world;
            this.grid = new BlockData[GRID_WIDTH][GRID_DEPTH][GRID_HEIGHT];
            
            initializeGrid();
        }
        
        private void initializeGrid() {
            for (int x = 0; x < GRID_WIDTH; x++) {
                for (int z = 0; z < GRID_DEPTH; z++) {
                    for (int y = 0; y < GRID_HEIGHT; y++) {
                        grid[x][z][y] = new BlockData();
                    }
                }
            }
        }
        
        /**
         * Finds the golem's ground first, then for each of the 49 columns finds the ground
         * searching down from that level and stores it in the layer given by the rounded height
         * difference, when that lies within three blocks.
         */
        public void updateGrid(CustomIronGolem golem) {
            centerX = (int) Math.floor(golem.getX());
            // Truncating golem.getY() gives the block the golem stands in, from which the golem's
            // own downward search starts.
            centerY = (int) golem.getY();
            centerZ = (int) Math.floor(golem.getZ());
            

            float golemGroundLevel = findGroundLevel(centerX, centerZ, centerY);
            
            // Every cell is reset first, so a column whose ground is out of range leaves nothing
            // marked.
            for (int x = 0; x < GRID_WIDTH; x++) {
                for (int z = 0; z < GRID_DEPTH; z++) {
                    for (int y = 0; y < GRID_HEIGHT; y++) {
                        BlockData data = grid[x][z][y];
                        data.isSurface = false;
                        data.blockX = 0;
                        data.blockY = 0;
                        data.blockZ = 0;
                        data.passabilityValue = 0;
                        data.heightFromCenter = 0;
                        data.isPassable = false;
                        data.isLava = false;
                    }
                }
            }
            

            for (int dx = -CENTER; dx <= CENTER; dx++) {
                for (int dz = -CENTER; dz <= CENTER; dz++) {
                    int blockX = centerX + dx;
                    int blockZ = centerZ + dz;
                    
                    float groundLevel;
                    float terrainHeightDiff;
                    
                    // The golem's column reuses the height found above, so its difference is
                    // exactly 0 and it lands in layer 3.
                    if (dx == 0 && dz == 0) {

                        groundLevel = golemGroundLevel;
                        terrainHeightDiff = 0;
                    } else {

                        // Searching down from the golem's own ground level means a neighbouring
                        // column reads at most about one block higher, since blocks above that
                        // start height are not examined.
                        groundLevel = findGroundLevel(blockX, blockZ, (int) golemGroundLevel);
                        terrainHeightDiff = groundLevel - golemGroundLevel;
                    }
                    

                    // Math.round rounds halves up: a surface half a block below gives round(-0.5)
                    // = 0, and half a block above gives 1.
                    int surfaceDy = Math.round(terrainHeightDiff);
                    
                    if (surfaceDy >= -BELOW && surfaceDy <= ABOVE) {
                        int gridY = surfaceDy + BELOW;
                        int gridX = dx + CENTER;
                        int gridZ = dz + CENTER;
                        
                        BlockData surfaceData = grid[gridX][gridZ][gridY];
                        surfaceData.blockX = blockX;
                        surfaceData.blockY = (int) groundLevel;
                        surfaceData.blockZ = blockZ;
                        surfaceData.gridHeight = surfaceDy;
                        surfaceData.heightFromCenter = terrainHeightDiff;
                        surfaceData.isSurface = true;
                        surfaceData.isPassable = false;
                        surfaceData.isLava = false;
                        
                        // (int) of the ground level plus one: ground 64.0 checks y=65, while a
                        // slab top at 63.5 checks y=64.
                        BlockPos obstaclePos = new BlockPos(blockX, (int) groundLevel + 1, blockZ);
                        BlockState obstacleState = world.getBlockState(obstaclePos);
                        float obstacleHeight = getObstacleHeight(obstacleState, world, obstaclePos);
                        surfaceData.passabilityValue = terrainHeightDiff + obstacleHeight;
                    }
                }
            }
        }
        
        /**
         * Walks down from startY to 0 and returns the first solid block's top, y plus its shape
         * height, skipping bushes, replaceable blocks and air; returns 0 when nothing is found.
         */
        private float findGroundLevel(int x, int z, int startY) {

            for (int y = startY; y >= 0; y--) {
                BlockPos pos = new BlockPos(x, y, z);
                BlockState state = world.getBlockState(pos);
                Block block = state.getBlock();
                
                if (block instanceof BushBlock ||
                    state.canBeReplaced() ||
                    isAir(block)) {
                    continue;
                }
                
                if (state.isSolid()) {
                    return (float) (y + state.getShape(world, pos).max(Direction.Axis.Y));
                }
            }
            
            return 0.0f;
        }
        
        /**
         * Scores the block above a surface: 0 for air, bushes and replaceable blocks, 3 for lava,
         * 2 for a block whose class name contains "door", otherwise the top of its shape.
         */
        private float getObstacleHeight(BlockState state, Level world, BlockPos pos) {
            Block block = state.getBlock();
            
            if (block instanceof BushBlock ||
                isAir(block) ||
                state.canBeReplaced()) {
                return 0.0f;
            }
            
            if (isLava(block)) {
                return 3.0f;
            }
            
            float actualHeight = (float) state.getShape(world, pos).max(Direction.Axis.Y);
            // Matches on the lower-cased simple class name, so every block class with "door"
            // anywhere in that name scores 2.
            String blockName = block.getClass().getSimpleName().toLowerCase();
            
            if (blockName.contains("door")) {
                return 2.0f;
            }
            
            return actualHeight;
        }
        
        /**
         * Scans a column from y=255 down to 0 for the highest solid, non-replaceable, non-bush
         * block, returning 0 when there is none.
         */
        private int findTerrainHeight(int x, int z) {
            for (int y = 255; y >= 0; y--) {
                BlockPos pos = new BlockPos(x, y, z);
                BlockState state = world.getBlockState(pos);
                Block block = state.getBlock();
                
                if (!(block instanceof BushBlock) && 
                    !state.canBeReplaced() && 
                    !isAir(block) &&
                    state.isSolid()) {
                    return y;
                }
            }
            return 0;
        }
        
        private boolean isAir(Block block) {
            return block == Blocks.AIR;
        }
        
        private boolean isLava(Block block) {
            return block == Blocks.LAVA;
        }
        
        public BlockData getGridBlock(int gridX, int gridZ, int gridY) {
            if (isValidGridPosition(gridX, gridZ, gridY)) {
                return grid[gridX][gridZ][gridY];
            }
            return null;
        }
        
        /**
         * Offsets are relative to the golem's cell with dy 0 as the ground layer, so (0, 0, 0)
         * maps to [3][3][3]; offsets beyond ±3 give null.
         */
        public BlockData getBlockAtOffset(int dx, int dz, int dy) {
            return getGridBlock(CENTER + dx, CENTER + dz, BELOW + dy);
        }
        
        public boolean isPositionPassable(int dx, int dz, int dy) {
            BlockData data = getBlockAtOffset(dx, dz, dy);
            return data != null && data.isPassable;
        }
        
        public List<BlockData> getPassablePositions() {
            List<BlockData> passable = new ArrayList<>();
            for (int x = 0; x < GRID_WIDTH; x++) {
                for (int z = 0; z < GRID_DEPTH; z++) {
                    for (int y = 0; y < GRID_HEIGHT; y++) {
                        BlockData data = grid[x][z][y];
                        if (data.isPassable) {
                            passable.add(data);
                        }
                    }
                }
            }
            return passable;
        }
        
        /**
         * Collects the 3×3 columns around the golem whose ground layer and the layer above are
         * both marked passable, returning the ground cell's block position.
         */
        public List<BlockPos> getReachableGroundPositions() {
            List<BlockPos> reachable = new ArrayList<>();
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockData feetData = getBlockAtOffset(dx, dz, 0);
                    BlockData headData = getBlockAtOffset(dx, dz, 1);
                    if (feetData != null && headData != null && feetData.isPassable && headData.isPassable) {
                        reachable.add(new BlockPos(feetData.blockX, feetData.blockY, feetData.blockZ));
                    }
                }
            }
            return reachable;
        }
        
        /**
         * Keeps surface cells whose passability score lies from -1 to 1 inclusive.
         */
        public List<BlockData> getWalkableSurfaces() {
            List<BlockData> walkable = new ArrayList<>();
            for (int gridX = 0; gridX < GRID_WIDTH; gridX++) {
                for (int gridZ = 0; gridZ < GRID_DEPTH; gridZ++) {
                    for (int gridY = 0; gridY < GRID_HEIGHT; gridY++) {
                        BlockData data = grid[gridX][gridZ][gridY];
                        if (data.isSurface && data.passabilityValue >= -1.0f && data.passabilityValue <= 1.0f) {
                            walkable.add(data);
                        }
                    }
                }
            }
            return walkable;
        }
        
        public boolean isValidGridPosition(int gridX, int gridZ, int gridY) {
            return gridX >= 0 && gridX < GRID_WIDTH &&
                   gridZ >= 0 && gridZ < GRID_DEPTH &&
                   gridY >= 0 && gridY < GRID_HEIGHT;
        }
        
        public Level getWorld() {
            return world;
        }
        
        public int getCenterX() {
            return centerX;
        }
        
        public int getCenterY() {
            return centerY;
        }
        
        public int getCenterZ() {
            return centerZ;
        }
    }
    
    
    /**
     * Listens for entities joining a level so that vanilla iron golems appearing on the server are
     * met by a CustomIronGolem, as long as the nearby village holds fewer custom golems than its
     * cap. The listener returns true after a replacement spawns, when the cap is full, or when
     * there is no room to spawn, and false otherwise.
     */
    public static final class GolemSpawnReplacer {
        
        /**
         * Counts vanilla golems seen by the listener, including ones later skipped.
         */
        private static int spawnAttempts = 0;
        private static long lastLogTime = 0;
        
        private GolemSpawnReplacer() {
        }
        
        /**
         * Each call adds another listener to the bus.
         */
        public static void register() {
            EntityJoinLevelEvent.BUS.addListener((EntityJoinLevelEvent event) -> {
                // Nothing happens while the config flag is off or on the client.
                if (!VillageLifeConfig.enableCustomGolem) {
                    return false;
                }
                
                if (event.getLevel().isClientSide()) {
                    return false;
                }
                
                // The instanceof test excludes CustomIronGolem, so the golems this listener spawns
                // do not trigger it again.
                if (event.getEntity() instanceof IronGolem vanillaGolem && !(vanillaGolem instanceof CustomIronGolem)) {
                    spawnAttempts++;
                    
                    // Only golems with tickCount 0 are handled; one that has already ticked is
                    // left alone.
                    if (vanillaGolem.tickCount != 0) {
                        return false;
                    }
                    
                    Level world = event.getLevel();
                    BlockPos golemPos = new BlockPos(vanillaGolem.getBlockX(), vanillaGolem.getBlockY(), vanillaGolem.getBlockZ());
                    
                    // The cap is checked only when a village lies within 32 blocks; with none,
                    // replacement goes ahead uncapped.
                    VillageUtil.VillageInfo nearestVillage = VillageUtil.getNearestVillage(world, golemPos, 32);
                    
                    if (nearestVillage != null) {
                        int villageRadius = nearestVillage.radius;
                        BlockPos villageCenter = nearestVillage.center;
                        
                        AABB searchBox = new AABB(
                            villageCenter.getX() - villageRadius, villageCenter.getY() - 10, villageCenter.getZ() - villageRadius,
                            villageCenter.getX() + villageRadius, villageCenter.getY() + 10, villageCenter.getZ() + villageRadius
                        );
                        
                        List<CustomIronGolem> existingGolems = world.getEntitiesOfClass(CustomIronGolem.class, searchBox);
                        
                        int villagerCount = nearestVillage.villagerCount;
                        // One custom golem per 10 villagers, at least one: 25 villagers allow 2, 5
                        // allow 1. Existing golems are counted in a box of the village radius
                        // around its center, 10 blocks up and down.
                        int golemCapacity = Math.max(1, villagerCount / 10);
                        
                        if (existingGolems.size() >= golemCapacity) {
                            return true;
                        }
                    }
                    
                    double spawnX = vanillaGolem.getX();
                    double spawnY = vanillaGolem.getY();
                    double spawnZ = vanillaGolem.getZ();
                    
                    // When the vanilla golem's feet are inside a solid block, the spawn moves up
                    // one block if the three blocks from there upward are not solid; otherwise
                    // nothing spawns.
                    BlockPos feetPos = BlockPos.containing(spawnX, spawnY, spawnZ);
                    if (world.getBlockState(feetPos).isSolid()) {
                        BlockPos adjustedPos = feetPos.above();
                        
                        boolean hasRoom = true;
                        for (int yOffset = 0; yOffset <= 2; yOffset++) {
                            BlockPos checkPos = adjustedPos.above(yOffset);
                            if (world.getBlockState(checkPos).isSolid()) {
                                hasRoom = false;
                                break;
                            }
                        }
                        
                        if (!hasRoom) {
                            return true;
                        }
                        
                        // Only y changes, to the whole block above the solid one.
                        spawnY = adjustedPos.getY();
                    }
                    
                    // Built with the mod's registered type, so the constructor names the new golem
                    // and sets up its own scanner and pathfinder before it is added.
                    CustomIronGolem customGolem = new CustomIronGolem(VillageLifePlusMod12111.CUSTOM_IRON_GOLEM.get(), world);
                    customGolem.setPos(spawnX, spawnY, spawnZ);
                    customGolem.setYRot(vanillaGolem.getYRot());
                    customGolem.setXRot(vanillaGolem.getXRot());
                    
                    world.addFreshEntity(customGolem);
                    
                    return true;
                }
                
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastLogTime > 60000) {
                    lastLogTime = currentTime;
                }
                
                return false;
            });
        }
        
        public static int getSpawnAttempts() {
            return spawnAttempts;
        }
    }
    
    
}
