/*
 * Format checks for user input against precompiled regular expressions. Each method returns false
 * for null instead of throwing.
 */
package org.garrorio.app.model.util;

import java.util.regex.Pattern;

/**
 * 输入校验: 邮箱, 联系电话, 非空
 */
public class EmailValidator {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /** 手机号(11位, 1开头, 第二位3-9) 或 固定电话(区号0开头3-4位, 可带"-", 号码7-8位) */
    private static final Pattern PHONE = Pattern.compile("^(1[3-9]\\d{9}|0\\d{2,3}-?\\d{7,8})$");

    /**
     * 是否为正确的邮箱
     */
    public static boolean isValid(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * 是否为正确的联系电话
     */
    public static boolean isPhoneValid(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * 是否非空
     */
    public static boolean isNotEmpty(String text) {
        // Only null and "" count as empty; a string of spaces passes.
        return text != null && text.length() > 0;
    }
}
