package cn.com.quarelor.oa.models;

import java.util.ArrayList;

/**
 * A node of the OA contacts tree: a department (with children) or a person (a leaf, with the
 * person's position as sub name). level and position follow the rows shown in TreeViewAdapter.
 */
public class TreeElement {

    private long id;
    private String caption;
    private String subName;
    private boolean hasChild;
    private boolean leaf;
    private boolean expanded;
    private int level;
    private int position;
    private ArrayList<TreeElement> childList = new ArrayList<TreeElement>();

    public TreeElement(long id, String caption, boolean hasChild, boolean leaf) {
        this.id = id;
        this.caption = caption;
        this.hasChild = hasChild;
        this.leaf = leaf;
    }

    public void addChild(TreeElement child) {
        childList.add(child);
    }

    public ArrayList<TreeElement> getChildList() {
        return childList;
    }

    /**
     * The indent for this node's level, three spaces a level.
     */
    public String getSpaceList() {
        StringBuilder space = new StringBuilder();
        for (int i = 0; i < level; i++) {
            space.append("   ");
        }
        return space.toString();
    }

    public long getId() {
        return id;
    }

    public String getCaption() {
        return caption;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public boolean isHasChild() {
        return hasChild;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
