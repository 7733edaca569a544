// Replaces CodeTable of the multi-wheel picker library com.pickerview (served by no registry): one dictionary entry and its children.
package com.pickerview.bean;

import java.util.List;

public class CodeTable {
    private final String code;
    private final String name;
    private final List<CodeTable> children;
    private boolean loadNext;

    public CodeTable(String code, String name, List<CodeTable> children) {
        this.code = code;
        this.name = name;
        this.children = children;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public List<CodeTable> getChildren() {
        return children;
    }

    public boolean hasChild() {
        return children != null && !children.isEmpty();
    }

    /** Whether the picker offers the children as the next wheel. */
    public void setLoadNext(boolean loadNext) {
        this.loadNext = loadNext;
    }

    public boolean isLoadNext() {
        return loadNext;
    }
}
