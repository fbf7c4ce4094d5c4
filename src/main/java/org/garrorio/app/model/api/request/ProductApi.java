/*
 * Sends product and wishlist requests: reviews, detail, description, impressions, the wishlist
 * page and its update, plus evaluation submission with images. The listener methods share static
 * url and params that each call reassigns, and deliver results through DataLoadListener via
 * RequestManager.get. submitEvaluation instead builds a local url and map, uploads the images
 * under file[] with FileUploader and returns the resulting BaseInfo directly.
 */
package org.garrorio.app.model.api.request;

import java.util.List;
import java.util.TreeMap;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.ImageInfo;
import org.garrorio.app.model.common.AppUtils;
import org.garrorio.app.model.load.upload.FileUploader;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;
import org.garrorio.app.model.load.volley.toolbox.RequestManager;

public class ProductApi {
    /**
     * Overwritten by each listener-based call and read immediately after; submitEvaluation uses
     * its own local copy instead.
     */
    private static String url;
    /**
     * Recreated per call, so earlier keys never remain in a later request.
     */
    private static TreeMap<String, String> params;

    /**
     * 提交评价信息
     * @param orderId
     * @param productId
     * @param type
     * @param impress
     * @param rating
     * @param content
     * @param imgs
     * @return
     */
    public static BaseInfo submitEvaluation(String orderId, String productId, int type,String impress, float rating,  String content, List<ImageInfo> imgs){
        // Blocking, on a worker: its own url and params, which other calls cannot replace.
        String url = AppUtils.apiBaseUrl+"/product/product/evaluate";
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("order_id", orderId);
        params.put("product_id", productId);
        // Type and rating become text: a rating of 4.5f is sent as "4.5" and 5f as "5.0".
        params.put("review_type", String.valueOf(type));
        params.put("impress", impress);
        params.put("rating", String.valueOf(rating));
        params.put("content", content);
        // The images go under the repeated field name file[], which differs from the single "file"
        // field used for avatars.
        return FileUploader.upload(url,params,imgs,"file[]");
    }

    /**
     * 获取评价
     * @param type
     * @param productId
     * @param page
     * @param listener
     */
    public static void getReviews(int type, String productId, int page,DataLoadListener listener){
        url = AppUtils.apiBaseUrl+"/product/product/review";
        params = new TreeMap<String, String>();
        // The review type int is sent as decimal text.
        params.put("type", String.valueOf(type));
        // String.valueOf turns a null productId into the text "null" rather than a null value.
        params.put("product_id", String.valueOf(productId));
        // The page number is sent under current, not page as in the other paged calls.
        params.put("current", String.valueOf(page));
        RequestManager.getInstance().get(url, params, listener);
    }

    /**
     * 获取愿望清单列表
     * @param page
     * @param listener
     */
    public static void getWishlist(int page,DataLoadListener listener){
        // Wishlist paging uses the usual page key.
        url = AppUtils.apiBaseUrl+"/account/wishlist/getWishlist";
        params = new TreeMap<String, String>();
        params.put("page", String.valueOf(page));
        RequestManager.getInstance().get(url, params, listener);
    }

    /**
     * 获取产品详情
     * @param id
     * @param listener
     */
    public static void getProductDetail(String id,DataLoadListener listener){
        url = AppUtils.apiBaseUrl+"/product/product/productDetail";
        params = new TreeMap<String, String>();
        // Detail and description send the same product_id key to different endpoints.
        params.put("product_id",id);
        RequestManager.getInstance().get(url, params, listener);
    }

    public static void getProductDescription(String id, DataLoadListener listener){
        url = AppUtils.apiBaseUrl+"/product/product/productDescription";
        params = new TreeMap<String, String>();
        params.put("product_id",id);
        RequestManager.getInstance().get(url, params, listener);
    }

    public static void getImpressList(String id,DataLoadListener listener){
        url = AppUtils.apiBaseUrl+"/product/product/impressList";
        params = new TreeMap<String, String>();
        // As in getReviews, a null id is sent as the text "null".
        params.put("product_id",String.valueOf(id));
        RequestManager.getInstance().get(url, params, listener);
    }

    /**
     * 更新心愿清单
     * @param product_id
     * @param listener
     */
    public static void updateWishlist(String product_id,DataLoadListener listener){
        url = AppUtils.apiBaseUrl+"/account/wishlist/updateWishlist";
        params = new TreeMap<String, String>();
        // Only the product id is sent; no add or remove flag goes with it.
        params.put("product_id",product_id);
        RequestManager.getInstance().get(url, params, listener);
    }
}
