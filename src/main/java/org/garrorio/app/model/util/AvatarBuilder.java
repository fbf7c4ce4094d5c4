/*
 * Draws a fixed 120-pixel square group avatar. buildAvatar gathers up to four member images from
 * Universal Image Loader's memory or disk cache through findCached. It then tiles them over a
 * light grey background, or, when none are found, paints a blue square with the centred letter.
 * roundCorners is a separate step that clips any bitmap, such as that avatar, to rounded corners.
 * Nothing is downloaded, so a member whose image is not cached yet is left out.
 */
package org.garrorio.app.model.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 群组头像生成
 */
public class AvatarBuilder {

    /** 头像边长(px) */
    private static final int SIZE = 120;

    /** 最多拼接的成员头像数 */
    private static final int MAX_MEMBERS = 4;

    /**
     * 由成员头像拼成群组头像(最多4张, 取已缓存的图片, 不在界面线程上下载);
     * 没有可用的成员头像时, 用群名首字生成文字头像
     *
     * @param urls   成员头像url, 以","分隔
     * @param letter 群名首字
     */
    public static Bitmap buildAvatar(String urls, String letter) {
        List<Bitmap> pictures = new ArrayList<>();
        // When the loader is not initialised, no lookup happens at all and the result is the
        // letter avatar.
        if (urls != null && ImageLoader.getInstance().isInited()) {
            // Empty pieces from doubled or trailing commas arrive as "" and are rejected by
            // findCached.
            for (String url : urls.split(",")) {
                Bitmap picture = findCached(url.trim());
                if (picture != null) {
                    pictures.add(picture);
                }
                // Checked after each URL, so no more than four images are collected even when more
                // URLs follow.
                if (pictures.size() == MAX_MEMBERS) {
                    break;
                }
            }
        }

        Bitmap avatar = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(avatar);
        // The grey shows through any gap, such as the empty fourth cell when three images are
        // found.
        canvas.drawColor(Color.rgb(0xDD, 0xDD, 0xDD));
        if (pictures.isEmpty()) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(SIZE / 2f);
            paint.setTextAlign(Paint.Align.CENTER);
            // Paints over the grey, so a letter avatar gets a solid blue background.
            canvas.drawColor(Color.rgb(0x4A, 0x90, 0xE2));
            // With a null letter, the plain blue square is returned.
            if (letter != null) {
                // 文字竖直居中: 基线 = 中心 - (ascent + descent) / 2
                canvas.drawText(letter, SIZE / 2f, SIZE / 2f - (paint.ascent() + paint.descent()) / 2f, paint);
            }
            return avatar;
        }
        // 1张铺满, 2张左右各半, 3-4张为2x2
        int columns = pictures.size() == 1 ? 1 : 2;
        int rows = pictures.size() <= 2 ? 1 : 2;
        // Integer division, and both divisors (1 or 2) split 120 evenly. With three images,
        // columns and rows are both 2, so every cell is 60x60.
        int cellWidth = SIZE / columns;
        int cellHeight = SIZE / rows;
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (int i = 0; i < pictures.size(); i++) {
            // For i = 2 with two columns, left = 0 and top = 60, so the third image starts the
            // second row.
            int left = (i % columns) * cellWidth;
            int top = (i / columns) * cellHeight;
            // A null source rect scales the whole image into the cell and stretches it if the
            // aspect differs. FILTER_BITMAP_FLAG smooths that scaling.
            canvas.drawBitmap(pictures.get(i), null, new Rect(left, top, left + cellWidth, top + cellHeight), paint);
        }
        return avatar;
    }

    /**
     * 圆角处理
     *
     * @param radius 圆角半径(px)
     */
    public static Bitmap roundCorners(Bitmap bitmap, int radius) {
        // The result is a new ARGB_8888 bitmap of the same size, and the input is left as is.
        // Pixels outside the rounded rect stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The rect starts at 0,0 with the bitmap's own size, so the shader maps source pixels one
        // to one. CLAMP matters only outside the bitmap's bounds.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return output;
    }

    /**
     * 先查内存缓存, 再查磁盘缓存
     */
    private static Bitmap findCached(String url) {
        if (url.length() == 0) {
            return null;
        }
        // The memory cache may hold several sizes of the same URI; the first match is used.
        List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache());
        if (!cached.isEmpty()) {
            return cached.get(0);
        }
        File file = ImageLoader.getInstance().getDiskCache().get(url);
        // The disk file is decoded at full size on the calling thread. A file that fails to decode
        // gives null, and that member is skipped.
        return file != null && file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }
}
