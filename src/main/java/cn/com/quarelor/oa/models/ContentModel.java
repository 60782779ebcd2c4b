package cn.com.quarelor.oa.models;

import java.io.Serializable;

/**
 * A name with a flag saying whether it has content behind it.
 */
public class ContentModel implements Serializable {

    private String name;
    private boolean hasContent;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isHasContent() {
        return hasContent;
    }

    public void setHasContent(boolean hasContent) {
        this.hasContent = hasContent;
    }

}
