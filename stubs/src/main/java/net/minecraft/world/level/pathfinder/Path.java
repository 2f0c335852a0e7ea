// Stand-in for Minecraft's Path: block positions to walk through, and the next one to reach.
package net.minecraft.world.level.pathfinder;

import java.util.List;

import net.minecraft.core.BlockPos;

public class Path {
    private final List<BlockPos> nodes;
    private int nextNodeIndex;

    public Path(List<BlockPos> nodes) {
        this.nodes = List.copyOf(nodes);
    }

    public int getNodeCount() {
        return nodes.size();
    }

    public int getNextNodeIndex() {
        return nextNodeIndex;
    }

    public BlockPos getNodePos(int index) {
        return nodes.get(index);
    }

    public void advance() {
        nextNodeIndex++;
    }

    public boolean isDone() {
        return nextNodeIndex >= nodes.size();
    }

    /**
     * The last node here; the game stores a separate target, which may differ.
     */
    public BlockPos getTarget() {
        return nodes.get(nodes.size() - 1);
    }
}
