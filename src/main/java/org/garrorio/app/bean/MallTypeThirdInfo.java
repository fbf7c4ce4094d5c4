/*
 * Gson model for a leaf category: a name from the name key, an id from category_id, and a
 * selection flag that has no mapped key and starts false.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MallTypeThirdInfo implements Serializable {
    private static final long serialVersionUID = 1;
    private boolean isCheck;
    @SerializedName("name")
    private String title;
    @SerializedName("category_id")
    private String typeId;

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

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }
}
