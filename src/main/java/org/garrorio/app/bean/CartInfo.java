/*
 * Gson and Java serialization model for one cart group: a category plus its product list, with two
 * flags for selection and edit mode.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CartInfo implements Serializable {
    private static final long serialVersionUID = 1;
    @SerializedName("productList")
    private List<ProductInfo> infoList;
    /**
     * These two flags have no annotation, so Gson fills them only from keys named exactly isCheck
     * and isEdit. Otherwise they stay false until a setter changes them.
     */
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

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    public void setInfoList(List<ProductInfo> infoList) {
        this.infoList = infoList;
    }

    public void setTypeInfo(MallTypeInfo typeInfo) {
        this.typeInfo = typeInfo;
    }
}
