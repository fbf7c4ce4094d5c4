/*
 * Gson model for a product's detail tab: a comment summary from comments and a list of plain
 * strings from introduces.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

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

    public void setCommentInfo(ProductCommentInfo commentInfo) {
        this.commentInfo = commentInfo;
    }

    public void setInfoList(List<String> infoList) {
        this.infoList = infoList;
    }
}
