/*
 * Gson model for a user's account summary: a balance, a level, order counts by stage and two other
 * counts. Numeric fields default to 0 and the string to null when their keys are absent.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ExtraInfo implements Serializable {
    private static final long serialVersionUID = 1;
    /**
     * Unannotated, so these are read from the keys applyNumber and inviteNumber.
     */
    private int applyNumber;
    private int inviteNumber;
    /**
     * Parsed from v_price into a float, so a decimal amount may not be held exactly.
     */
    @SerializedName("v_price")
    private float leftMoney;
    /**
     * Kept as the raw string from the member key. No parsing or ranking happens here.
     */
    @SerializedName("member")
    private String userLevel;
    /**
     * Each of these four order counters comes from its own wait key and stays 0 if that key is
     * missing.
     */
    @SerializedName("waitComment")
    private int waitCommentCount;
    @SerializedName("waitPay")
    private int waitPayCount;
    @SerializedName("waitReceive")
    private int waitReceiveCount;
    @SerializedName("waitSend")
    private int waitSendCount;

    public int getApplyNumber() {
        return this.applyNumber;
    }

    public int getInviteNumber() {
        return this.inviteNumber;
    }

    public float getLeftMoney() {
        return this.leftMoney;
    }

    public String getUserLevel() {
        return this.userLevel;
    }

    public int getWaitCommentCount() {
        return this.waitCommentCount;
    }

    public int getWaitPayCount() {
        return this.waitPayCount;
    }

    public int getWaitReceiveCount() {
        return this.waitReceiveCount;
    }

    public int getWaitSendCount() {
        return this.waitSendCount;
    }

    public void setApplyNumber(int applyNumber) {
        this.applyNumber = applyNumber;
    }

    public void setInviteNumber(int inviteNumber) {
        this.inviteNumber = inviteNumber;
    }

    public void setLeftMoney(float leftMoney) {
        this.leftMoney = leftMoney;
    }

    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }

    public void setWaitCommentCount(int waitCommentCount) {
        this.waitCommentCount = waitCommentCount;
    }

    public void setWaitPayCount(int waitPayCount) {
        this.waitPayCount = waitPayCount;
    }

    public void setWaitReceiveCount(int waitReceiveCount) {
        this.waitReceiveCount = waitReceiveCount;
    }

    public void setWaitSendCount(int waitSendCount) {
        this.waitSendCount = waitSendCount;
    }
}
