/*
 * Gson and Java serialization model for a contact entry: a name, an icon, a location and an id.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ContactInfo implements Serializable {
    private static final long serialVersionUID = 1;
    private String iconUrl;
    /**
     * Read from the address_id key. The other fields map under their own names.
     */
    @SerializedName("address_id")
    private String id;
    private LocationInfo locationInfo;
    private String name;

    public String getIconUrl() {
        return this.iconUrl;
    }

    public String getId() {
        return this.id;
    }

    public LocationInfo getLocationInfo() {
        return this.locationInfo;
    }

    public String getName() {
        return this.name;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocationInfo(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }

    public void setName(String name) {
        this.name = name;
    }
}
