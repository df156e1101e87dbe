package com.obvelin.t3musicplayer;

/**
 * Plain holder for a root folder's display name and path. Both fields are mutable, and neither is
 * checked for null.
 */
public class RootFolder {
    String rootFolderName;
    String rootFolderPath;


    public RootFolder(String rootFolderName, String rootFolderPath) {
        this.rootFolderName = rootFolderName;
        this.rootFolderPath = rootFolderPath;
    }

    public String getRootFolderName() {
        return rootFolderName;
    }

    public void setRootFolderName(String name) {
        rootFolderName = name;
    }

    public String getRootFolderPath() {
        return rootFolderPath;
    }

    public void setRootFolderPath(String rootFolderPath) {
        this.rootFolderPath = rootFolderPath;
    }
}
