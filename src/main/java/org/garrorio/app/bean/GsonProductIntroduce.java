package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * "comments" maps to a single ProductCommentInfo object, not a list. "introduces" is a list of
 * plain strings.
 */
public class GsonProductIntroduce implements Serializable {
    private static final long serialVersionUID = 1;
    @SerializedName("comments")
    private ProductCommentInfo commentInfo;
    @SerializedName("introduces")
    private List<String> infoList;

    public ProductCommentInfo getCommentInfo() {
        return this.commentInfo;
    }

    public List<String> getInfoList() {
        return this.infoList;
    }

    public void setCommentInfo(ProductCommentInfo commentInfo2) {
        this.commentInfo = commentInfo2;
    }

    public void setInfoList(List<String> infoList2) {
        this.infoList = infoList2;
    }
}
