/*
 * Gson model for a second-level category: a name, an id, a selection flag and the third-level
 * categories beneath it.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MallTypeSecondInfo implements Serializable {
    private static final long serialVersionUID = 1;
    /**
     * Read from three_level. Each element is a leaf category with no list of its own.
     */
    @SerializedName("three_level")
    private List<MallTypeThirdInfo> infoList;
    /**
     * No annotation, so it is false unless the JSON has an isCheck key or setCheck is called. It
     * is separate from the checks on the child entries.
     */
    private boolean isCheck;
    @SerializedName("name")
    private String title;
    @SerializedName("category_id")
    private String typeId;

    public List<MallTypeThirdInfo> getInfoList() {
        return this.infoList;
    }

    public String getTitle() {
        return this.title;
    }

    public String getTypeId() {
        return this.typeId;
    }

    public boolean isCheck() {
        return this.isCheck;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public void setInfoList(List<MallTypeThirdInfo> infoList) {
        this.infoList = infoList;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }
}
