package com.syvitro.playxpro.object;

/**
 * A row of the file manager. type: 115 folder, 116 audio, 117 video, anything else a plain file.
 */
public class FileObject {
    private String name;
    private int type;

    public FileObject(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
