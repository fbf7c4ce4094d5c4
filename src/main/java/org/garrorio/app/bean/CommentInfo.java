/*
 * Gson model for one product review, holding the reviewer, the first comment and an optional
 * follow-up. Fields whose keys are missing from the JSON stay null.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommentInfo implements Serializable {
    /**
     * These filter codes (0 all, 1 follow-up, 2 with images) are not read anywhere in this class.
     */
    public static final int TYPE_ADD = 1;
    public static final int TYPE_ALL = 0;
    public static final int TYPE_IMAGE = 2;
    private static final long serialVersionUID = 1;
    /**
     * Uses the same type as the main comment, read from the addInfo key.
     */
    @SerializedName("addInfo")
    private CommentMessageInfo commentAddInfo;
    @SerializedName("commentInfo")
    private CommentMessageInfo commentInfo;
    @SerializedName("userInfo")
    private UserInfo userInfo;

    public CommentMessageInfo getCommentAddInfo() {
        return this.commentAddInfo;
    }

    public CommentMessageInfo getCommentInfo() {
        return this.commentInfo;
    }

    public UserInfo getUserInfo() {
        return this.userInfo;
    }

    public void setCommentAddInfo(CommentMessageInfo commentAddInfo) {
        this.commentAddInfo = commentAddInfo;
    }

    public void setCommentInfo(CommentMessageInfo commentInfo) {
        this.commentInfo = commentInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
