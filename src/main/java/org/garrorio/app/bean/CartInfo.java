package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * isCheck and isEdit have no SerializedName, so Gson reads them by field name and they stay false
 * when absent. serialVersionUID stays 1 across field changes.
 */
public class CartInfo implements Serializable {
    private static final long serialVersionUID = 1;
    @SerializedName("productList")
    private List<ProductInfo> infoList;
    private boolean isCheck;
    private boolean isEdit;
    @SerializedName("typeInfo")
    private MallTypeInfo typeInfo;

    public List<ProductInfo> getInfoList() {
        return this.infoList;
    }

    public MallTypeInfo getTypeInfo() {
        return this.typeInfo;
    }

    public boolean isCheck() {
        return this.isCheck;
    }

    public boolean isEdit() {
        return this.isEdit;
    }

    public void setCheck(boolean isCheck2) {
        this.isCheck = isCheck2;
    }

    public void setEdit(boolean isEdit2) {
        this.isEdit = isEdit2;
    }

    public void setInfoList(List<ProductInfo> infoList2) {
        this.infoList = infoList2;
    }

    public void setTypeInfo(MallTypeInfo typeInfo2) {
        this.typeInfo = typeInfo2;
    }
}
