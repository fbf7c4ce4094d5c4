/*
 * Gson model for the mall home page payload: a banner list and two category lists. Each list is
 * null when its key is absent.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GsonMall implements Serializable {
    private static final long serialVersionUID = 1;
    @SerializedName("carousel")
    private List<MallBannerInfo> bannerList;
    /**
     * Both lists hold MallTypeInfo but come from different keys: category_product here and
     * categorys below.
     */
    @SerializedName("category_product")
    private List<MallTypeInfo> infoList;
    @SerializedName("categorys")
    private List<MallTypeInfo> typeList;

    public List<MallBannerInfo> getBannerList() {
        return this.bannerList;
    }

    public List<MallTypeInfo> getInfoList() {
        return this.infoList;
    }

    public List<MallTypeInfo> getTypeList() {
        return this.typeList;
    }

    public void setBannerList(List<MallBannerInfo> bannerList) {
        this.bannerList = bannerList;
    }

    public void setInfoList(List<MallTypeInfo> infoList) {
        this.infoList = infoList;
    }

    public void setTypeList(List<MallTypeInfo> typeList) {
        this.typeList = typeList;
    }
}
