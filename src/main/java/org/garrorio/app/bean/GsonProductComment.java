/*
 * Gson model for one page of product reviews. Besides the usual page fields and review list, it
 * carries impression tags and three counts. The page fields and the two lists use mapped keys,
 * while the counts are read under their field names.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GsonProductComment implements Serializable {
    private static final long serialVersionUID = 1;
    /**
     * Unannotated, like imageNumber and totalNumber, so each count is read from a key with its
     * exact field name and stays 0 if that key is absent.
     */
    private int addNumber;
    @SerializedName("current")
    private int current_page;
    private int imageNumber;
    /**
     * Both lists stay null when their keys are missing, so callers must check before iterating.
     */
    @SerializedName("impressList")
    private List<CommentImpressInfo> impressList;
    /**
     * Each element is one CommentInfo, holding a reviewer, a comment and an optional follow-up.
     */
    @SerializedName("commentList")
    private List<CommentInfo> infoList;
    private int totalNumber;
    @SerializedName("total")
    private int total_page;

    public int getAddNumber() {
        return this.addNumber;
    }

    public int getCurrent_page() {
        return this.current_page;
    }

    public int getImageNumber() {
        return this.imageNumber;
    }

    public List<CommentImpressInfo> getImpressList() {
        return this.impressList;
    }

    public List<CommentInfo> getInfoList() {
        return this.infoList;
    }

    public int getTotalNumber() {
        return this.totalNumber;
    }

    public int getTotal_page() {
        return this.total_page;
    }

    public void setAddNumber(int addNumber) {
        this.addNumber = addNumber;
    }

    public void setCurrent_page(int current_page) {
        this.current_page = current_page;
    }

    public void setImageNumber(int imageNumber) {
        this.imageNumber = imageNumber;
    }

    public void setImpressList(List<CommentImpressInfo> impressList) {
        this.impressList = impressList;
    }

    public void setInfoList(List<CommentInfo> infoList) {
        this.infoList = infoList;
    }

    public void setTotalNumber(int totalNumber) {
        this.totalNumber = totalNumber;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }
}
