package net.veldanor.hustpass.electricity;

/**
 * Told which node of an AssemblyLineView was tapped.
 */
public interface OnNodeClickListener {
    /**
     * node is the index of the tapped node within view.
     */
    void onNodeClick(AssemblyLineView view, int node);
}
