package com.velbedex.geocollect.data;

/**
 * A province, known to the server by its name.
 */
public class Province {
    private final String name;

    public Province(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
