/*
 * Static helpers tied to the application context from AppUtils: colour lookup and dp-to-pixel
 * conversion, plus decimal arithmetic and price text for money values. The arithmetic builds each
 * BigDecimal from Double.toString, so the short decimal form of a double is used instead of its
 * binary expansion.
 */
package org.garrorio.app.model.util;

import android.support.v4.content.ContextCompat;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.garrorio.app.model.common.AppUtils;

/**
 * 界面与数值工具类: 颜色, 尺寸换算, 精确计算, 价格格式
 */
public class ColorUtil {

    /**
     * 颜色资源转为颜色值
     */
    public static int getColor(int colorRes) {
        return ContextCompat.getColor(AppUtils.getContext(), colorRes);
    }

    /**
     * dp转px(四舍五入)
     */
    public static int dpToPx(float dp) {
        // Adding 0.5 before truncation rounds to nearest for positive values: 10 dp at density
        // 2.75 gives 27.5 + 0.5, truncated to 28.
        return (int) (dp * AppUtils.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 精确加法, 如 0.1 + 0.2 = 0.3
     */
    public static double add(double first, double second) {
        return new BigDecimal(Double.toString(first)).add(new BigDecimal(Double.toString(second))).doubleValue();
    }

    /**
     * 精确乘法: 单价 × 数量, 如 19.9 × 3 = 59.7
     */
    public static double multiply(double price, int number) {
        // new BigDecimal(int) is exact, so only the price needs the string route.
        return new BigDecimal(Double.toString(price)).multiply(new BigDecimal(number)).doubleValue();
    }

    /**
     * 保留两位小数(四舍五入), 如 59.7 为 "59.70"
     */
    public static String format(double number) {
        // HALF_UP applies to the decimal string, so 2.675 becomes "2.68" even though its binary
        // double lies just below 2.675.
        return new BigDecimal(Double.toString(number)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 价格文字, 如 59.7 为 "¥59.70"
     */
    public static String formatPrice(double price) {
        return "¥" + format(price);
    }
}
