package com.evrabex.wiseconnect;

/**
 * Plain pair of an integer level and a name with no validation; level starts at 0 and name at
 * null.
 */
public class WiseMetadata {
    int level ;
    String name;



    public String getName() {
        return name;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }
}
