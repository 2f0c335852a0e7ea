package com.fenriza.villagelifemod12111mod;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * Manages the distress signal system for villagers under attack.
 * Handles tracking attackers (checking if they're actively chasing), 
 * assigning golems, and providing data to CustomIronGolem's AI.
 */
public class VillagerDistressManager {
    /**
     * Created lazily by getInstance and shared by the event listeners that register() attaches.
     */
    private static VillagerDistressManager instance;
    
    // ===== CONFIGURATION CONSTANTS =====
    public static final double DISTRESS_RADIUS = 8.0;           // Initial search radius for golems
    public static final long DISTRESS_TIMEOUT_MS = 10000;       // Signal expires after 10 seconds
    public static final long FOLLOW_DURATION_MS = 60000;        // Follow villager for 1 minute
    
    // CHASE DETECTION CONSTANTS
    public static final double CHASE_DETECTION_RADIUS = 10.0;   // Radius to start chase detection timer
    public static final long CHASE_TIME_THRESHOLD_MS = 1500;    // 1.5 seconds of sustained chasing required
    public static final int CHASE_CHECK_INTERVAL = 10;          // Check every 10 ticks (0.5 seconds)
    
    // Storage for active distress signals
    private final Map<Villager, DistressInfo> activeDistress = new ConcurrentHashMap<>();
    /**
     * This is the reverse of DistressInfo.assignedGolem, so each golem serves at most one
     * villager. assignGolemToDistress and the removal paths update both sides together.
     */
    private final Map<CustomIronGolem, Villager> golemAssignments = new ConcurrentHashMap<>();
    /**
     * This holds the villagers each golem has given up on. findGolemWithinRadius consults it.
     */
    private final Map<CustomIronGolem, Set<Villager>> giveUpTracker = new ConcurrentHashMap<>();
    
    // For periodic cleanup and chase detection
    private int tickCounter = 0;
    
    // Track mobs that are actively chasing villagers and since when
    private final Map<String, Long> chaseStartTimes = new ConcurrentHashMap<>(); // "mobId:villagerId" -> startTime
    
    /**
     * Per-villager signal state. The attackers list is guarded by synchronizing on the list
     * itself.
     */
    public static class DistressInfo {
        public Villager villager;
        
        // Active attackers (mobs currently targeting this villager)
        public List<LivingEntity> attackers = new ArrayList<>();
        
        // Assigned golem
        public CustomIronGolem assignedGolem = null;
        
        // Timestamp of last damage received
        public long lastDamageTime = 0;
        
        // Timestamp when distress signal started
        public long distressStartTime = 0;
        
        // Flag to track if villager died
        public boolean villagerDied = false;
        
        public DistressInfo(Villager villager) {
            this.villager = villager;
            this.distressStartTime = System.currentTimeMillis();
        }
        
        public void addAttacker(LivingEntity attacker) {
            synchronized (attackers) {
                // Move the attacker to the end of the list (most recent)
                attackers.remove(attacker);
                attackers.add(attacker);
            }
            this.lastDamageTime = System.currentTimeMillis();
        }
        
        /**
         * Gets attackers in reverse order (latest first) for processing priority
         */
        public List<LivingEntity> getAttackersReversed() {
            List<LivingEntity> reversed;
            synchronized (attackers) {
                // A copy is taken under the lock so iteration and reversal happen outside it.
                // addAttacker and cleanupAttackers lock the same list.
                reversed = new ArrayList<>(attackers);
            }
            Collections.reverse(reversed);
            return reversed;
        }
        
        /**
         * Removes attackers that are dead or no longer targeting the villager.
         */
        public void cleanupAttackers() {
            synchronized (attackers) {
                attackers.removeIf(attacker -> {
                    if (attacker == null || !attacker.isAlive()) return true;
                    if (villager == null || !villager.isAlive()) return true;
                    
                    if (attacker instanceof Mob mob) {
                        LivingEntity target = mob.getTarget();
                        // A Mob that stopped targeting the villager stays listed while within 16
                        // blocks. A non-Mob attacker is removed only when it or the villager dies.
                        if (target == null || target != villager) {
                            if (attacker.distanceTo(villager) > 16.0) {
                                return true;
                            }
                        }
                    }
                    return false;
                });
            }
        }
        
        /**
         * Returns attackers that are actively chasing.
         */
        public List<LivingEntity> getActiveAttackers() {
            List<LivingEntity> active = new ArrayList<>();
            List<LivingEntity> snapshot;
            synchronized (attackers) {
                snapshot = new ArrayList<>(attackers);
            }
            
            for (LivingEntity attacker : snapshot) {
                if (attacker == null || !attacker.isAlive()) continue;
                
                if (attacker instanceof Mob mob) {
                    LivingEntity target = mob.getTarget();
                    // Only Mob attackers can count as active, either by targeting the villager or
                    // by standing within 3 blocks of it.
                    if (target == villager || attacker.distanceTo(villager) < 3.0) {
                        active.add(attacker);
                    }
                }
            }
            return active;
        }
        
        /**
         * Calculates dynamic search radius that expands over time to alert more golems when villager is in danger.
         */
        public double getCurrentSearchRadius(double baseRadius, double maxRadius) {
            long currentTime = System.currentTimeMillis();
            long elapsedTime = currentTime - distressStartTime;
            double elapsedSeconds = elapsedTime / 1000.0;
            // The radius grows by one block per second and stops at maxRadius. For example, base 8
            // and max 32 give 13 after 5 s and reach 32 after 24 s.
            double expandedRadius = baseRadius + elapsedSeconds;
            return Math.min(expandedRadius, maxRadius);
        }
        
        /**
         * Checks if the villager is still in danger.
         */
        public boolean isStillInDanger() {
            // This has side effects. It latches villagerDied and prunes the attacker list before
            // deciding.
            if (villagerDied || villager == null || !villager.isAlive()) {
                villagerDied = true;
                return false;
            }
            cleanupAttackers();
            
            List<LivingEntity> snapshot;
            synchronized (attackers) {
                snapshot = new ArrayList<>(attackers);
            }
            
            // Check if any attacker is still targeting the villager
            for (LivingEntity attacker : snapshot) {
                if (attacker instanceof Mob mob) {
                    if (mob.getTarget() == villager) {
                        // Attacker is actively targeting - still in danger
                        return true;
                    }
                }
            }
            
            // If not being targeted, check if villager is running away
            double moveThreshold = 0.1; // Minimum movement to consider "running away"
            // Only horizontal speed counts, in blocks per tick. For example, a movement of (0.08,
            // 0.06) gives exactly 0.1, which is not above the threshold.
            double villagerMoveSpeed = Math.sqrt(villager.getDeltaMovement().x * villager.getDeltaMovement().x + 
                                                villager.getDeltaMovement().z * villager.getDeltaMovement().z);
            
            if (villagerMoveSpeed > moveThreshold && System.currentTimeMillis() - lastDamageTime < DISTRESS_TIMEOUT_MS) {
                // Villager is moving and recently damaged - likely escaping
                return true;
            }
            
            // Recently damaged and an attacker is still close by
            if (System.currentTimeMillis() - lastDamageTime < DISTRESS_TIMEOUT_MS) {
                for (LivingEntity attacker : snapshot) {
                    if (attacker.distanceTo(villager) < 16.0) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
    
    public static VillagerDistressManager getInstance() {
        if (instance == null) {
            instance = new VillagerDistressManager();
        }
        return instance;
    }
    
    /**
     * Register all event listeners
     */
    public static void register() {
        VillagerDistressManager mgr = getInstance();
        LivingHurtEvent.BUS.addListener(mgr::onLivingHurt);
        TickEvent.ServerTickEvent.Post.BUS.addListener(mgr::onServerTick);
    }
    
    /**
     * Detect when villagers take damage.
     * Only triggers distress if the attacker is an Enemy - passive mobs don't trigger signals.
     */
    private void onLivingHurt(LivingHurtEvent event) {
        // Check if villager distress is enabled in config
        if (!VillageLifeConfig.enableVillagerDistress) return;
        
        if (!(event.getEntity() instanceof Villager villager)) return;
        // The source entity is the one responsible for the damage, so a projectile counts as its
        // shooter. Damage with no living cause is ignored.
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)) return;
        // Only Enemy attackers raise a signal, so damage from other mobs never does.
        if (!(attacker instanceof Enemy)) return;
        
        // Register/Update distress
        registerDistress(villager, attacker);
    }
    
    /**
     * Periodically checks for hostile mobs chasing villagers.
     * CALLED EVERY SERVER TICK! 
     */
    private void onServerTick(TickEvent.ServerTickEvent.Post event) {
        // Check if villager distress is enabled in config
        if (!VillageLifeConfig.enableVillagerDistress) return;
        
        tickCounter++;
        // Everything below runs only on ticks divisible by 10. The % 20 and % 100 checks therefore
        // fire every 20 and every 100 ticks, which is 1 s and 5 s at 20 ticks per second.
        if (tickCounter % CHASE_CHECK_INTERVAL != 0) return;
        
        MinecraftServer server = event.server();
        if (server == null) return;

        // 1. Check for new chases
        for (ServerLevel worldServer : server.getAllLevels()) {
            checkForChasers(worldServer);
        }
        
        // 2. Manage existing signals
        if (tickCounter % 20 == 0) {
            performPeriodicMaintenance();
        }
        
        // 3. Cleanup chase tracking history
        if (tickCounter % 100 == 0) { // Every 5 seconds
            cleanupChaseTracking();
        }
    }
    
    /**
     * Periodic maintenance task.
     */
    private void performPeriodicMaintenance() {
        // ConcurrentHashMap iterators are weakly consistent, so it.remove is allowed while
        // registerDistress adds entries.
        Iterator<Map.Entry<Villager, DistressInfo>> it = activeDistress.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Villager, DistressInfo> entry = it.next();
            Villager villager = entry.getKey();
            DistressInfo info = entry.getValue();
            
            // A dead villager's signal is kept while its golem is still responding. The
            // cleanupAttackers call below then empties the attacker list, because every attacker
            // fails the villager-alive check, so the entry survives only until the golem leaves
            // its distress response.
            if (!villager.isAlive()) {
                info.villagerDied = true;
                // Drop the signal unless a golem is still responding to it
                if (info.assignedGolem == null || !info.assignedGolem.isInDistressResponse()) {
                    if (info.assignedGolem != null) {
                        golemAssignments.remove(info.assignedGolem);
                    }
                    clearGiveUpTracking(villager);
                    it.remove();
                    continue;
                }
            }
            
            info.cleanupAttackers();
            
            // Handle assigned golem
            if (info.assignedGolem != null) {
                if (!info.assignedGolem.isAlive()) {
                    golemAssignments.remove(info.assignedGolem);
                    info.assignedGolem = null;
                } else if (!info.assignedGolem.isInDistressResponse()) {
                    golemAssignments.remove(info.assignedGolem);
                    info.assignedGolem = null;
                }
            }
            
            List<LivingEntity> activeAttackers = info.getActiveAttackers();
            // With no active attackers the signal is dropped, unless a golem is still responding
            // to it.
            if (activeAttackers.isEmpty()) {
                if (info.assignedGolem != null && info.assignedGolem.isInDistressResponse()) {
                    continue;
                }
                if (info.assignedGolem != null) {
                    golemAssignments.remove(info.assignedGolem);
                }
                clearGiveUpTracking(villager);
                it.remove();
                continue;
            }
            
            // Try to find a golem if one isn't assigned
            if (info.assignedGolem == null) {
                Level world = villager.level();
                VillageUtil.VillageInfo village = VillageUtil.getNearestVillage(world, villager.blockPosition(), 32);
                // The village radius caps the growing search, and 32 is used when no village lies
                // within 32 blocks.
                double maxRadius = (village != null) ? village.radius : 32.0;
                double currentRadius = info.getCurrentSearchRadius(DISTRESS_RADIUS, maxRadius);
                
                CustomIronGolem golem = findGolemWithinRadius(villager, currentRadius);
                if (golem != null) {
                    assignGolemToDistress(golem, info);
                }
            }
        }
    }
    
    private CustomIronGolem findGolemWithinRadius(Villager villager, double radius) {
        Level world = villager.level();
        AABB searchBox = villager.getBoundingBox().inflate(radius);
        List<CustomIronGolem> golems = world.getEntitiesOfClass(CustomIronGolem.class, searchBox);
        
        CustomIronGolem closest = null;
        double closestDist = Double.MAX_VALUE;
        
        for (CustomIronGolem golem : golems) {
            if (golemAssignments.containsKey(golem)) continue;
            if (golem.isInDistressResponse()) continue;
            
            if (giveUpTracker.containsKey(golem)) {
                if (giveUpTracker.get(golem).contains(villager)) continue;
            }
            
            double dist = golem.distanceTo(villager);
            // inflate makes a box, and its corners lie farther than radius from the villager. The
            // distance check limits matches to a sphere.
            if (dist <= radius && dist < closestDist) {
                closestDist = dist;
                closest = golem;
            }
        }
        return closest;
    }
    
    /**
     * Scans for hostile entities chasing villagers using a 1.5-second timer.
     */
    private void checkForChasers(Level world) {
        long currentTime = System.currentTimeMillis();
        
        // Iterate over all villagers in the level
        // Note: This can be expensive in loaded chunks. 
        Iterable<Entity> allEntities = (world instanceof ServerLevel serverLevel) ? serverLevel.getAllEntities() : Collections.emptyList();
        
        for (Entity entity : allEntities) {
            if (entity instanceof Villager villager) {
                if (!villager.isAlive()) continue;
                
                // Scan for nearby hostile mobs within CHASE_DETECTION_RADIUS
                AABB searchBox = villager.getBoundingBox().inflate(CHASE_DETECTION_RADIUS);
                List<Mob> hostiles = world.getEntitiesOfClass(Mob.class, searchBox);
                
                for (Mob mob : hostiles) {
                    if (!(mob instanceof Enemy)) continue;
                    
                    // Check if mob is specifically targeting this villager
                    LivingEntity target = mob.getTarget();
                    if (target == villager) {
                        // Check distance again precisely
                        double distance = mob.distanceTo(villager);
                        if (distance <= CHASE_DETECTION_RADIUS) {
                             // The key pairs entity ids, so one mob chasing two villagers is timed
                             // separately for each.
                             String chaseKey = mob.getId() + ":" + villager.getId();
                             
                             if (!chaseStartTimes.containsKey(chaseKey)) {
                                 // Start tracking chase using CURRENT TIME
                                 chaseStartTimes.put(chaseKey, currentTime);
                             } else {
                                 // Check duration (1.5 seconds = 1500ms)
                                 long chaseStart = chaseStartTimes.get(chaseKey);
                                 long chaseDuration = currentTime - chaseStart;
                                 
                                 // Sightings are taken every 10 ticks, so confirmation lands on
                                 // the first check at or after 1500 ms. At 20 ticks per second
                                 // that is the fourth sighting: 0, 500, 1000, 1500 ms. The time is
                                 // wall-clock, so a lagging server confirms after fewer checks.
                                 if (chaseDuration >= CHASE_TIME_THRESHOLD_MS) {
                                     // ACTIVE CHASE CONFIRMED!
                                     
                                     // Check if we already have distress info for this villager/mob combo
                                     DistressInfo existingInfo = activeDistress.get(villager);
                                     // Skipping a mob that is already listed keeps addAttacker
                                     // from refreshing lastDamageTime on every check. That time
                                     // must reflect real damage for the 10 s windows in
                                     // isStillInDanger.
                                     if (existingInfo != null && existingInfo.attackers.contains(mob)) {
                                         // Already being handled
                                         continue;
                                     }
                                     
                                     // Trigger Distress
                                     registerDistress(villager, mob);
                                 }
                             }
                        }
                    } else {
                        // A dropped target ends the chase, so a later one is timed from scratch.
                        chaseStartTimes.remove(mob.getId() + ":" + villager.getId());
                    }
                }
            }
        }
    }
    
    /**
     * Removes stale entries from chaseStartTimes map.
     */
    private void cleanupChaseTracking() {
        Iterator<Map.Entry<String, Long>> it = chaseStartTimes.entrySet().iterator();
        long currentTime = System.currentTimeMillis();
        
        while (it.hasNext()) {
            Map.Entry<String, Long> entry = it.next();
            // Remove chases that started more than 30 seconds ago
            if (currentTime - entry.getValue() > 30000) {
                it.remove();
            }
        }
    }
    
    public void registerDistress(Villager villager, LivingEntity attacker) {
        DistressInfo info = activeDistress.get(villager);
        if (info == null) {
            info = new DistressInfo(villager);
            activeDistress.put(villager, info);
        }
        
        info.addAttacker(attacker);
        
        // If no golem assigned, try to find one
        if (info.assignedGolem == null) {
            CustomIronGolem golem = findClosestAvailableGolem(villager);
            if (golem != null) {
                assignGolemToDistress(golem, info);
            }
        }
    }
    
    private CustomIronGolem findClosestAvailableGolem(Villager villager) {
        Level world = villager.level();
        VillageUtil.VillageInfo village = VillageUtil.getNearestVillage(world, villager.blockPosition(), 32);
        int maxRadius = (village != null) ? village.radius : 32;
        maxRadius = Math.max(maxRadius, (int)DISTRESS_RADIUS);
        
        // The box grows one block per step from 8 up to the village radius, or 32 when there is no
        // village. The first step that holds an eligible golem wins. Because maxRadius is raised
        // to at least 8, the loop always runs at least once.
        for (int currentRadius = (int)DISTRESS_RADIUS; currentRadius <= maxRadius; currentRadius++) {
            AABB searchBox = villager.getBoundingBox().inflate(currentRadius);
            List<CustomIronGolem> golems = world.getEntitiesOfClass(CustomIronGolem.class, searchBox);
            
            CustomIronGolem closest = null;
            double closestDist = Double.MAX_VALUE;
            
            // Unlike findGolemWithinRadius, golems that gave up on this villager are not skipped
            // here.
            for (CustomIronGolem golem : golems) {
                if (golemAssignments.containsKey(golem)) continue;
                if (golem.isInDistressResponse()) continue;
                
                double dist = golem.distanceTo(villager);
                if (dist <= currentRadius && dist < closestDist) {
                    closestDist = dist;
                    closest = golem;
                }
            }
            
            if (closest != null) return closest;
        }
        return null;
    }
    
    private void assignGolemToDistress(CustomIronGolem golem, DistressInfo info) {
        info.assignedGolem = golem;
        golemAssignments.put(golem, info.villager);
        // The golem is told of the signal only after both maps record it.
        golem.respondToDistress(info);
    }
    
    public void clearGolemAssignment(CustomIronGolem golem) {
        Villager villager = golemAssignments.remove(golem);
        if (villager != null) {
            DistressInfo info = activeDistress.get(villager);
            if (info != null) {
                info.assignedGolem = null;
                // Recording the give-up makes findGolemWithinRadius skip this golem for this
                // villager until the signal is dropped.
                giveUpTracker.putIfAbsent(golem, new HashSet<>());
                giveUpTracker.get(golem).add(villager);
                
                // The villager's whole give-up history is cleared only when it is no longer in
                // danger. Otherwise the signal stays unassigned and open to other golems.
                if (!info.isStillInDanger()) {
                    activeDistress.remove(villager);
                    clearGiveUpTracking(villager);
                }
            }
        }
    }
    
    private void clearGiveUpTracking(Villager villager) {
        // Removes the villager from every golem's set, then drops sets left empty, so
        // giveUpTracker never holds empty sets.
        for (Set<Villager> villagers : giveUpTracker.values()) {
            villagers.remove(villager);
        }
        giveUpTracker.entrySet().removeIf(entry -> entry.getValue().isEmpty());
    }
    
    public DistressInfo getDistressInfo(Villager villager) {
        return activeDistress.get(villager);
    }
    
    public boolean isGolemAssigned(CustomIronGolem golem) {
        return golemAssignments.containsKey(golem);
    }
    
    public void cleanup() {
        Iterator<Map.Entry<Villager, DistressInfo>> it = activeDistress.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Villager, DistressInfo> entry = it.next();
            Villager villager = entry.getKey();
            DistressInfo info = entry.getValue();
            
            // Only entries without an assigned golem are removed here. A signal still served by a
            // golem is kept.
            if (!villager.isAlive() && info.assignedGolem == null) {
                clearGiveUpTracking(villager);
                it.remove();
                continue;
            }
            
            if (!info.isStillInDanger() && info.assignedGolem == null) {
                clearGiveUpTracking(villager);
                it.remove();
            }
        }
    }
    
    public Collection<DistressInfo> getActiveDistressSignals() {
        // Returns a copy, so callers can iterate while signals are added or removed.
        return new ArrayList<>(activeDistress.values());
    }
    
    public DistressInfo findUrgentUnassignedDistress(CustomIronGolem golem) {
        DistressInfo mostUrgent = null;
        double closestDist = Double.MAX_VALUE;
        
        for (DistressInfo info : activeDistress.values()) {
            if (info.assignedGolem != null) continue;
            if (info.villager == null || !info.villager.isAlive()) continue;
            if (info.getActiveAttackers().isEmpty()) continue;
            
            double dist = golem.distanceTo(info.villager);
            // Urgent signals are answered within 32 blocks
            if (dist < 32.0 && dist < closestDist) {
                closestDist = dist;
                mostUrgent = info;
            }
        }
        return mostUrgent;
    }
    
    public void reassignGolemToDistress(CustomIronGolem golem, DistressInfo info) {
        // This releases any earlier assignment first, which also records a give-up for the
        // previous villager. Unlike assignGolemToDistress, respondToDistress is not called here.
        clearGolemAssignment(golem);
        info.assignedGolem = golem;
        golemAssignments.put(golem, info.villager);
    }
}
