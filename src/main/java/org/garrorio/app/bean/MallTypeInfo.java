/*
 * Gson model for one mall category and its products. It holds text, two image URLs, a type code
 * and an id, plus a click flag kept outside the mapped JSON keys. Missing keys leave the strings
 * and the list null and the type at 0.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MallTypeInfo implements Serializable {
    /**
     * The type field is compared against these codes (1 special, 2 choice, 3 normal). An absent
     * type key leaves 0, which matches none of them.
     */
    public static final int TYPE_CHOICE = 2;
    public static final int TYPE_NORMAL = 3;
    public static final int TYPE_SPECIAL = 1;
    private static final long serialVersionUID = 1;
    @SerializedName("content")
    private String content;
    /**
     * The left_image key fills the large image and icon_image fills the small one. The getters
     * keep the field names as spelled.
     */
    @SerializedName("left_image")
    private String imageBiglUrl;
    @SerializedName("icon_image")
    private String imageSmallUrl;
    @SerializedName("products")
    private List<ProductInfo> infoList;
    /**
     * No annotation, so Gson sets it only from a key named isClick. Otherwise it stays false until
     * setClick changes it.
     */
    private boolean isClick;
    @SerializedName("title")
    private String title;
    @SerializedName("type")
    private int type;
    /**
     * The id is kept as a string even when the server sends digits.
     */
    @SerializedName("category_id")
    private String typeId;

    public String getContent() {
        return this.content;
    }

    public String getImageBiglUrl() {
        return this.imageBiglUrl;
    }

    public String getImageSmallUrl() {
        return this.imageSmallUrl;
    }

    public List<ProductInfo> getInfoList() {
        return this.infoList;
    }

    public String getTitle() {
        return this.title;
    }

    public int getType() {
        return this.type;
    }

    public String getTypeId() {
        return this.typeId;
    }

    public boolean isClick() {
        return this.isClick;
    }

    public void setClick(boolean isClick) {
        this.isClick = isClick;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImageBiglUrl(String imageBiglUrl) {
        this.imageBiglUrl = imageBiglUrl;
    }

    public void setImageSmallUrl(String imageSmallUrl) {
        this.imageSmallUrl = imageSmallUrl;
    }

    public void setInfoList(List<ProductInfo> infoList) {
        this.infoList = infoList;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }
}
