/*
 * Gson model for a shipment: a tracking code, a carrier name, a status number and a list of
 * tracking steps.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LogisticsInfo implements Serializable {
    /**
     * A status value (2) meant for comparison with the status field. Nothing in this class
     * compares it.
     */
    public static final int STATUS_DOING = 2;
    private static final long serialVersionUID = 1;
    /**
     * The code, company and status fields have no annotation, so they map to keys with the same
     * names. The step list comes from list.
     */
    private String code;
    private String company;
    @SerializedName("list")
    private List<LogisticsDetailInfo> infoList;
    private int status;

    public String getCode() {
        return this.code;
    }

    public String getCompany() {
        return this.company;
    }

    public List<LogisticsDetailInfo> getInfoList() {
        return this.infoList;
    }

    public int getStatus() {
        return this.status;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setInfoList(List<LogisticsDetailInfo> infoList) {
        this.infoList = infoList;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
