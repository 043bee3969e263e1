// Stand-in for the Cosmic platform: a node of a tree (of a bill's fields), found by id in depth.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
    private final String parentid;
    private final String id;
    private final String text;
    private final List<TreeNode> children = new ArrayList<>();

    public TreeNode(String parentid, String id, String text) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
    }

    public String getParentid() {
        return parentid;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public void addChild(TreeNode child) {
        children.add(child);
    }

    public TreeNode getTreeNode(String id) {
        if (this.id.equals(id)) {
            return this;
        }
        for (TreeNode child : children) {
            TreeNode node = child.getTreeNode(id);
            if (node != null) {
                return node;
            }
        }
        return null;
    }
}
