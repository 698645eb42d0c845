package com.dalviza.melribex.render.renderGraph;

import com.dalviza.melribex.render.renderGraph.nodes.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered list of nodes; render() draws them in the order they were added.
 */
public class RenderGraph {
    private List<Node> nodes = new ArrayList<Node>(0);

    // Eliminates the nodes, but is not responsible for releasing the node resources.
    // That work is currently accomplished by the engine at large.
    public final boolean clear() {
        nodes.clear();
        return true;
    }

    /**
     * No duplicate check; adding the same node twice makes it draw twice.
     */
    public final void addNode(Node node) {
        nodes.add(node);
    }

    public final int size() {
        return nodes.size();
    }

    public final Node getNode(int index) {
        // Throws IndexOutOfBoundsException outside 0 to size() - 1.
        return nodes.get(index);
    }
}
