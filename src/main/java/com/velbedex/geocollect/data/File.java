package com.velbedex.geocollect.data;

/**
 * An entry of a server folder listing: a sub-folder, or a file such as a .mbtiles package.
 */
public class File {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
