package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 本地图片 (或图片文件夹)
 */
public class ImageInfo implements Serializable {
    private static final long serialVersionUID = 1;
    /**
     * "file://" + path. For a folder: its newest image.
     */
    @SerializedName("uri")
    private String uri;
    /**
     * Folder name; only folders have one.
     */
    @SerializedName("folder")
    private String folder;
    /**
     * Number of images in a folder.
     */
    @SerializedName("number")
    private int number;
    /**
     * Selected in the picker.
     */
    @SerializedName("check")
    private boolean check;

    public String getUri() {
        return uri;
    }

    public String getFolder() {
        return folder;
    }

    public int getNumber() {
        return number;
    }

    public boolean isCheck() {
        return check;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
