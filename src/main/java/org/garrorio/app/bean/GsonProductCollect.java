/*
 * Gson model for one page of collected products: the current page, the total and the products.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GsonProductCollect implements Serializable {
    private static final long serialVersionUID = 1;
    @SerializedName("current")
    private int current_page;
    /**
     * Read from lowercase productList, unlike GsonProduct, which expects ProductList.
     */
    @SerializedName("productList")
    private List<ProductInfo> infoList;
    @SerializedName("total")
    private int total_page;

    public int getCurrent_page() {
        return this.current_page;
    }

    public List<ProductInfo> getInfoList() {
        return this.infoList;
    }

    public int getTotal_page() {
        return this.total_page;
    }

    public void setCurrent_page(int current_page) {
        this.current_page = current_page;
    }

    public void setInfoList(List<ProductInfo> infoList) {
        this.infoList = infoList;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }
}
