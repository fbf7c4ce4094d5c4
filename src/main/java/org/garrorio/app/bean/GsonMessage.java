/*
 * Gson model for one page of messages: the current page, the total and that page's items.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GsonMessage implements Serializable {
    private static final long serialVersionUID = 1;
    @SerializedName("current")
    private int current_page;
    /**
     * Gson matches keys by case, so this reads only a capitalised List key and leaves the field
     * null for a lowercase list.
     */
    @SerializedName("List")
    private List<MessageInfo> infoList;
    @SerializedName("total")
    private int total_page;

    public int getCurrent_page() {
        return this.current_page;
    }

    public List<MessageInfo> getInfoList() {
        return this.infoList;
    }

    public int getTotal_page() {
        return this.total_page;
    }

    public void setCurrent_page(int current_page) {
        this.current_page = current_page;
    }

    public void setInfoList(List<MessageInfo> infoList) {
        this.infoList = infoList;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }
}
