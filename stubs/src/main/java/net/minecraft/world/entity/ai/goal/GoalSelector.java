// Stand-in for Minecraft's GoalSelector: starts, ticks and stops goals as the game does (without flag conflicts).
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GoalSelector {
    private static final class WrappedGoal {
        final int priority;
        final Goal goal;
        boolean running;

        WrappedGoal(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }

    private final List<WrappedGoal> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
        goals.sort(Comparator.comparingInt(w -> w.priority));
    }

    public void tick() {
        for (WrappedGoal w : goals) {
            // Minecraft also stops goals whose flags are disabled; this stub has no disabled
            // flags, so only canContinueToUse decides.
            if (w.running && !w.goal.canContinueToUse()) {
                w.running = false;
                w.goal.stop();
            }
        }
        for (WrappedGoal w : goals) {
            if (!w.running && w.goal.canUse()) {
                w.running = true;
                w.goal.start();
            }
        }
        tickRunningGoals(true);
    }

    public void tickRunningGoals(boolean tickAll) {
        for (WrappedGoal w : goals) {
            if (w.running && (tickAll || w.goal.requiresUpdateEveryTick())) {
                w.goal.tick();
            }
        }
    }
}
