/*
 * Covers account actions: login, logout, registration, password reset and change, SMS codes,
 * profile and avatar, addresses and regions, suggestions, order counts, device token and app
 * update checks, all under AppUtils.apiBaseUrl. Four methods, login, register, resetPassword and
 * changePassword, go through RequestManager.post; every other listener method uses get. Each
 * listener method rewrites the shared static url and params and gets its reply through the
 * DataLoadListener. uploadAvatar alone returns a BaseInfo directly, after sending the images with
 * FileUploader.
 */
package org.garrorio.app.model.api.request;

import java.util.List;
import java.util.TreeMap;

import org.garrorio.app.bean.AddressInfo;
import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.ImageInfo;
import org.garrorio.app.bean.UserInfo;
import org.garrorio.app.model.common.AppUtils;
import org.garrorio.app.model.load.upload.FileUploader;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;
import org.garrorio.app.model.load.volley.toolbox.RequestManager;

/**
 * 处理用户行为请求
 */
public class UserApi {
    /**
     * Reassigned by each listener-based call and read right after, so it keeps only the last
     * endpoint.
     */
    private static String url;
    /**
     * Replaced by a new map on every call, so no key from a previous request remains.
     */
    private static TreeMap<String, String> params;
    public static void login(String phone,String psw, String deviceToken, DataLoadListener listener){
        url = AppUtils.apiBaseUrl + "/account/user/login";
        params = new TreeMap<String, String>();
        params.put("phone",phone);
        params.put("password",psw);
        // The device token travels in the same POST as the credentials.
        params.put("deviceToken", deviceToken);
        RequestManager.getInstance().post(url, params, listener);
    }

    public static void logout(DataLoadListener listener){
        url = AppUtils.apiBaseUrl+"/account/user/logout";
        params = new TreeMap<String, String>();
        RequestManager.getInstance().get(url, params, listener);
    }

    /**
     * 获取用户信息
     * @param user
     * @param listener
     */
    public static void getUserInfo(String user, DataLoadListener listener){
        url = AppUtils.apiBaseUrl + "/account/user/userinfo";
        params = new TreeMap<String, String>();
        // String.valueOf on the user string turns null into the text "null"; the id goes out as
        // to_id.
        params.put("to_id",String.valueOf(user));
        RequestManager.getInstance().get(url, params, listener);
    }

    /**
     * 注册
     * @param username
     * @param password
     * @param code
     * @param phone
     * @param smscode
     * @param deviceToken
     * @param listener
     */
    public static void register(String username, String password,String code,String phone,String smscode,String deviceToken,DataLoadListener listener){
        url = AppUtils.apiBaseUrl + "/account/user/register";
        params = new TreeMap<String, String>();
        params.put("username",username);
        params.put("password",password);
        // The one password argument fills both password and confirm, so the two fields always
        // match.
        params.put("confirm",password);
        params.put("code", code);
        // The phone goes under telephone and the SMS code under sms_code; code is a separate
        // field.
        params.put("telephone",phone);
        params.put("sms_code", smscode);
        params.put("deviceToken", deviceToken);
        RequestManager.getInstance().post(url, params, listener);
    }

    public static void resetPassword(String phone, String psw,String code,DataLoadListener listener){
        url = AppUtils.apiBaseUrl + "/account/user/forget";
        params = new TreeMap<String, String>();
        params.put("telephone",phone);
        params.put("password",psw);
        // As in register, the new password fills both password and confirm.
        params.put("confirm",psw);
        params.put("sms_code", code);
        RequestManager.getInstance().post(url, params, listener);
    }
    public static void changePassword(String password,String newPassword,DataLoadListener listener){
        url = AppUtils.apiBaseUrl + "/account/password/edit";
        params = new TreeMap<String, String>();
        params.put("password",password);
        // The current password goes under password and the new one under n_password.
        params.put("n_password",newPassword);
        RequestManager.getInstance().post(url, params, listener);
    }
    /**
     * 检测APP更新
     */
    public static void checkAppUpdate(String date, DataLoadListener listener){
        url = AppUtils.apiBaseUrl + "/account/version/appUpdate";
        params = new TreeMap<String, String>();
        // The date text is sent unchanged as lastTime.
        params.put("lastTime", date);
        RequestManager.getInstance().get(url, params, listener);
    }
    /**
     * 添加地址
     * @param addressInfo
     * @param listener
     */
    public static void addAddress(AddressInfo addressInfo,DataLoadListener listener){
        url = AppUtils.apiBaseUrl + "/account/address/add";
        params = new TreeMap<String, String>();
        // Name and phone become fullname and shipping_telephone; province, city and county ids map
        // to zone_id, city_id and district_id.
        params.put("fullname",addressInfo.getName());
        params.put("shipping_telephone",addressInfo.getPhone());
        params.put("zone_id",addressInfo.getProvinceId());
        params.put("city_id", addressInfo.getCityId());
        params.put("district_id", addressInfo.getCountyId());
        params.put("address", addressInfo.getAddress());
        // Adding an address is sent with get, not post.
        RequestManager.getInstance().get(url, params, listener);
    }

    /**
     * 上传头像
     * @param imgs
     * @return
     */
    public static BaseInfo uploadAvatar(List<ImageInfo> imgs) {
        // Blocking, on a worker: its own url and params, which other calls cannot replace.
        String url = AppUtils.apiBaseUrl+"/account/head/upload";
        TreeMap<String, String> params = new TreeMap<String, String>();
        // The map stays empty, so only the images are sent, under the single field name file.
        return FileUploader.upload(url,params,imgs,"file");
    }

    /**
     * 更新个人信息
     * @param userInfo
     * @param listener
     */
    public static void editPersonInfo(UserInfo userInfo,  DataLoadListener listener){
        url = AppUtils.apiBaseUrl + "/account/person/edit";
        params = new TreeMap<String, String>();
        params.put("telephone",userInfo.getUserPhone());
        params.put("nickname",userInfo.getUserName());
        params.put("fullname",userInfo.getRealName());
        // The sex value is sent as the text form of getUserSex().
        params.put("sex", String.valueOf(userInfo.getUserSex()));
        params.put("email",userInfo.getUserEmail());
        params.put("birthday",userInfo.getUserBirthday());
        RequestManager.getInstance().get(url, params, listener);
    }
    public static void getAddressInfo(DataLoadListener listener){
        url = AppUtils.apiBaseUrl + "/account/address/info";
        params = new TreeMap<String, String>();
        // No parameters are added; the request carries none of its own.
        RequestManager.getInstance().get(url, params, listener);
    }
    /**
     * 省市区选择
     * @param id
     * @param type
     * @param listener
     */
    public static void getRegionList(String id, String type, DataLoadListener listener){
        url = AppUtils.apiBaseUrl + "/common/address";
        params = new TreeMap<String, String>();
        // Both id and type are passed through as given, with no check.
        params.put("id", id);
        params.put("type", type);
        RequestManager.getInstance().get(url, params, listener);
    }

    /**
     * 发送短信验证码
     * @param phone
     * @param listener
     */
    public static void sendSmsCode(String phone,DataLoadListener listener){
        url = AppUtils.apiBaseUrl + "/account/user/ajaxSendSmsCode";
        params = new TreeMap<String, String>();
        // sendSmsCode and sendForgetSmsCode both send just telephone, each to its own endpoint.
        params.put("telephone",phone);
        RequestManager.getInstance().get(url, params, listener);
    }

    /**
     * 修改地址信息
     * @param addressInfo
     * @param listener
     */
    public static void editAddress(AddressInfo addressInfo,  DataLoadListener listener){
        url = AppUtils.apiBaseUrl + "/account/address/edit";
        params = new TreeMap<String, String>();
        // Editing sends the same fields as addAddress plus address_id, which picks the record to
        // change.
        params.put("address_id",addressInfo.getId());
        params.put("fullname",addressInfo.getName());
        params.put("shipping_telephone",addressInfo.getPhone());
        params.put("zone_id",addressInfo.getProvinceId());
        params.put("city_id",addressInfo.getCityId());
        params.put("district_id",addressInfo.getCountyId());
        params.put("address",addressInfo.getAddress());
        RequestManager.getInstance().get(url, params, listener);
    }
    public static void getDefaultAddress(DataLoadListener listener){
        url = AppUtils.apiBaseUrl + "/account/address/defaultAddress";
        params = new TreeMap<String, String>();
        // No parameters are added; the request carries none of its own.
        RequestManager.getInstance().get(url, params, listener);
    }
    public static void submitSuggestion(String title, String content, DataLoadListener listener){
        url = AppUtils.apiBaseUrl + "/account/user/suggest";
        params = new TreeMap<String, String>();
        // Title and content are sent as given, with get like the other non-login calls.
        params.put("title",title);
        params.put("content",content);
        RequestManager.getInstance().get(url, params, listener);
    }
    public static void sendForgetSmsCode(String phone, DataLoadListener listener){
        url = AppUtils.apiBaseUrl + "/account/user/forgetSmsCode";
        params = new TreeMap<String, String>();
        params.put("telephone",phone);
        RequestManager.getInstance().get(url, params, listener);
    }

    public static void getOrderNum(DataLoadListener listener){
        url = AppUtils.apiBaseUrl + "/account/person/orderNum";
        params = new TreeMap<String, String>();
        // No parameters are added; the request carries none of its own.
        RequestManager.getInstance().get(url, params, listener);
    }
    public static void updateToken(String token, DataLoadListener listener){
        url = AppUtils.apiBaseUrl + "/account/user/updateToken";
        params = new TreeMap<String, String>();
        // The token uses the same deviceToken key as login and register.
        params.put("deviceToken",token);
        RequestManager.getInstance().get(url, params, listener);
    }

    public static void deleteAddress(String addressId, DataLoadListener listener){
        url = AppUtils.apiBaseUrl + "/account/address/delete";
        params = new TreeMap<String, String>();
        // Delete and set-default both send only address_id, each to its own endpoint.
        params.put("address_id",addressId);
        RequestManager.getInstance().get(url, params, listener);
    }
    public static void setDefaultAddress(String addressId, DataLoadListener listener){
        url = AppUtils.apiBaseUrl + "/account/address/defaults";
        params = new TreeMap<String, String>();
        params.put("address_id",addressId);
        RequestManager.getInstance().get(url, params, listener);
    }

}
