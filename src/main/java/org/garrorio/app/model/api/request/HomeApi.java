/*
 * Builds GET requests for the home feed, keyword search, the special listings and their
 * categories, and the pick list, each against AppUtils.apiBaseUrl. Every method follows one
 * pattern: it writes the endpoint into the static url, replaces the static params with a fresh
 * TreeMap of text values, then hands both, with the caller's DataLoadListener, to the
 * RequestManager singleton. Results therefore come back through the listener rather than a return
 * value, and the calls need no order between them.
 */
package org.garrorio.app.model.api.request;

import java.util.TreeMap;

import org.garrorio.app.model.common.AppUtils;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;
import org.garrorio.app.model.load.volley.toolbox.RequestManager;

public class HomeApi {
    /**
     * Shared by every method and reassigned at the start of each call, so it only ever holds the
     * endpoint of the most recent request.
     */
    private static String url;
    /**
     * Always replaced by a new map, never cleared, so keys from one request cannot carry over into
     * the next; TreeMap keeps the keys in sorted order.
     */
    private static TreeMap<String, String> params;

    /**
     * 获取首页列表
     * @param page
     * @param listener
     */
    public static void getHome(int page,DataLoadListener listener){
        url = AppUtils.apiBaseUrl+"/common/home";
        params = new TreeMap<String, String>();
        // The page number goes over the wire as text, so page 2 is sent as "2".
        params.put("page",String.valueOf(page));
        RequestManager.getInstance().get(url, params, listener);
    }
    public static void search(String keyword, int page,DataLoadListener listener){
        url = AppUtils.apiBaseUrl+"/search/search";
        params = new TreeMap<String, String>();
        // The keyword is stored exactly as given, with no trimming or empty check.
        params.put("keyword", keyword);
        params.put("page", String.valueOf(page));
        RequestManager.getInstance().get(url, params, listener);
    }

    /**
     * The four filter strings go into the map exactly as passed, with no check or default, so a
     * null filter is stored as a null value.
     */
    public static void getSpecialList(String approveSort,String typeIds, String startPrice,  String endPrice,  int page, DataLoadListener listener){
        url = AppUtils.apiBaseUrl+"/account/special/specialList";
        params = new TreeMap<String, String>();
        params.put("approveSort", approveSort);
        params.put("typeIds", typeIds);
        params.put("startPrice", startPrice);
        params.put("endPrice", endPrice);
        params.put("page", String.valueOf(page));
        RequestManager.getInstance().get(url, params, listener);
    }

    public static void getSpecialCategories(String parentId, DataLoadListener listener){
        url = AppUtils.apiBaseUrl+"/account/special/categorys";
        params = new TreeMap<String, String>();
        // The parent id is sent under the key parent_id rather than the parameter's own name.
        params.put("parent_id", parentId);
        RequestManager.getInstance().get(url, params, listener);
    }

    public static void getSpecialSearchList(int page, DataLoadListener listener){
        url = AppUtils.apiBaseUrl+"/search/special/special_list";
        params = new TreeMap<String, String>();
        params.put("page", String.valueOf(page));
        RequestManager.getInstance().get(url, params, listener);
    }


    public static void getPickList(int page, DataLoadListener listener){
        url = AppUtils.apiBaseUrl+"/product/product/pickList";
        params = new TreeMap<String, String>();
        params.put("page", String.valueOf(page));
        RequestManager.getInstance().get(url, params, listener);
    }

}
