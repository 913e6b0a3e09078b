/*
 * Wraps the app's HTTP calls to one portal host through the Xutils Get and Post helpers and
 * reports outcomes through small listener interfaces. Most endpoint methods build a String map of
 * parameters and go either through httpRequestDefalut, which reports only transport success or
 * failure, or through appQuitState, which also checks the JSON status with JSONTool and toasts the
 * server's statusText when it fails. Some responses are cached in SharePrefUtil: the user profile
 * under "app_user" and the app constants under "app_info", which httpNoticeServiceHost and
 * AppUpdateUtil read later. fitMapRequest and getFieldMap reshape their responses into list
 * layouts before handing them on.
 */
package phone.qyg.com.qyg.utils;

import com.app.utils.CommonUtil;
import com.app.utils.JSONTool;
import com.app.utils.PromptManager;
import com.app.utils.SharePrefUtil;
import com.app.utils.SystemPrintl;
import com.app.xutils.MyCallBack;
import com.app.xutils.Xutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.FieldInfo;
import phone.qyg.com.qyg.model.FieldPlace;
import phone.qyg.com.qyg.model.FieldPrice;
import phone.qyg.com.qyg.model.FitMap;
import phone.qyg.com.qyg.model.MapTheme;

public class AppHttpRequest {
    /**
     * 到点价格表
     */
    public static final String FIELD_INFO_PLACE = "field_place";
    /**
     * These three keys index the map passed to OnFieldMapListener: the date column list, the list
     * of price rows, and the list of time slots.
     */
    public static final String FIELD_INFO_PRICE = "field_price";
    public static final String FIELD_INFO_TIME = "field_time";

    /**
     * 获取个人信息
     */
    public static void getUserInfo(final OnAppHttpListener onAppHttpListener) {

        // Calls Xutils directly instead of httpRequestDefalut, so this request passes no parameter
        // map and has no onFinished cleanup.
        Xutils.Get("http://portal.example//mobi/user/getusermsg", null,
                new MyCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        if (onAppHttpListener != null) {

                            // The listener is told before "app_user" is rewritten below, so a
                            // listener that reads the cached user at once still sees the previous
                            // value.
                            onAppHttpListener.onAppHttpState(true, result);
                        }

                        if (!JSONTool.isStatus(result)) {
                            // A failed status clears the cached user only when the body contains
                            // "code"; any other failed body leaves the old cache in place.
                            if (result.contains("code")) {

                                SharePrefUtil.saveString("app_user", "");
                            }

                        } else {

                            // On success only the "data" member of the response is cached, and
                            // httpNoticeServiceHost later reads access_token from it.
                            SharePrefUtil.saveString("app_user", JSONTool.requestJSONStringKey(result, "data"));
                        }

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        if (onAppHttpListener != null) {
                            onAppHttpListener.onAppHttpState(false, null);
                        }
                    }
                });

    }

    /**
     * 获取评论列表
     */
    public static void getDiscussList(int id, int type, int page, final OnAppHttpListener onAppHttpListener) {
        Map<String, String> kMap = new HashMap<>();
        kMap.put("type", String.valueOf(type));
        kMap.put("pageNo", String.valueOf(page));
        kMap.put("objectId", String.valueOf(id));
        // Forwards httpRequestDefalut's result unchanged, so isState means only that the request
        // completed, not that the JSON status was OK.
        AppHttpRequest.httpRequestDefalut("/mobi/comment/getcommentlist",
                kMap, new OnAppHttpListener() {
                    @Override
                    public void onAppHttpState(boolean isState, String result) {

                        if (onAppHttpListener != null) {
                            onAppHttpListener.onAppHttpState(isState, result);
                        }
                    }
                });
    }

    /**
     * 获取 APP 必要的请求数据
     */
    public static void httpAppInfo(final OnAppHttpListener onAppHttpListener) {

        AppHttpRequest.httpRequestDefalut("/relfile/json/constants.json", null,
                new OnAppHttpListener() {
                    @Override
                    public void onAppHttpState(boolean isState, String result) {

                        // The constants are cached only when both the transport and the JSON
                        // status succeed; a failure keeps whatever "app_info" held before.
                        if (isState && JSONTool.isStatus(result)) {

                            SharePrefUtil.saveString("app_info", result);
                        }

                        if (onAppHttpListener != null) {
                            onAppHttpListener.onAppHttpState(isState, result);
                        }

                    }
                });
    }

    /**
     * 收藏内容
     */
    public static void collection(int object_id, int isCollection, String type, String title,
                                  final OnAppHttpListener onAppHttpListener) {


        HashMap<String, String> mapKeys = new HashMap<>();
        mapKeys.put("objectId", String.valueOf(object_id));
        // Any non-zero isCollection is sent as 1, for example 5 becomes "1", so the server only
        // ever sees 0 or 1.
        mapKeys.put("operateType", String.valueOf(isCollection == 0 ? 0 : 1));
        mapKeys.put("type", type);
        mapKeys.put("title", title);


        // Goes through appQuitState, so a failed status already shows a toast before this listener
        // runs with false.
        appQuitState("/mobi/favour/collectioncontent", mapKeys, new OnAppHttpListener() {
            @Override
            public void onAppHttpState(boolean isState, String result) {

                if (onAppHttpListener != null) {
                    onAppHttpListener.onAppHttpState(isState, result);
                }

            }
        });

    }

    /**
     * 记录课程观看进度
     */
    public static void addCourseRecord(int id,String courseid,final OnAppHttpListener onAppHttpListener){
        HashMap<String, String> mapKeys = new HashMap<>();

        mapKeys.put("id", String.valueOf(id));
        mapKeys.put("courseId", courseid);
        // The timeline value is a fixed constant here, not taken from the arguments.
        mapKeys.put("timeline", "1000");

        appQuitState("/mobi/course/addcourserecord", mapKeys, new OnAppHttpListener() {
            @Override
            public void onAppHttpState(boolean isState, String result) {

                if (onAppHttpListener != null) {
                    onAppHttpListener.onAppHttpState(isState, result);
                }

            }
        });

    }

    /**
     * 封装的默认网络请求
     */
    public static void httpRequestDefalut(String url, Map<String, String> mapKey, final OnAppHttpListener onAppHttpListener) {

        SystemPrintl.systemPrintl("-----url>"+url);
        // The given path is appended after a trailing slash, so paths such as "/mobi/..." end up
        // with two slashes in the request URL.
        Xutils.Get("http://portal.example/" + url, mapKey,
                new MyCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {

                        super.onSuccess(result);
                        if (onAppHttpListener != null) {
                            onAppHttpListener.onAppHttpState(true, result);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        if (onAppHttpListener != null) {
                            onAppHttpListener.onAppHttpState(false, null);
                        }
                    }

                    @Override
                    public void onFinished() {
                        super.onFinished();

                        // The caller's map is cleared when the request finishes, after success or
                        // error, so a caller must not reuse the map after passing it here.
                        if(mapKey!=null&&!mapKey.isEmpty()){
                            mapKey.clear();
                        }
                    }
                });
    }

    /**
     * 封装的默认网络请求
     */
    public static void httpPostRequestDefalut(String url, Map<String, String> mapKey, final OnAppHttpListener onAppHttpListener) {

        SystemPrintl.systemPrintl("-----url>"+url);
        // Same flow as httpRequestDefalut but sent as a POST, including clearing the caller's map
        // once the request finishes.
        Xutils.Post("http://portal.example/" + url, mapKey,
                new MyCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {

                        super.onSuccess(result);
                        if (onAppHttpListener != null) {
                            onAppHttpListener.onAppHttpState(true, result);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        if (onAppHttpListener != null) {
                            onAppHttpListener.onAppHttpState(false, null);
                        }
                    }

                    @Override
                    public void onFinished() {
                        super.onFinished();

                        if(mapKey!=null&&!mapKey.isEmpty()){
                            mapKey.clear();
                        }
                    }
                });
    }

    /**
     * 消息提醒请求
     */
    public static void httpNoticeServiceHost(final OnAppInfoListener onAppInfoListener) {
        Map<String, String> mapkeys = new HashMap<>();
        String info = SharePrefUtil.getString("app_user", null);
        // The token is added only when CommonUtil.isRequestStr accepts the cached user JSON;
        // otherwise the request goes out with an empty parameter map.
        if (CommonUtil.isRequestStr(info)) {

            String token = JSONTool.requestJSONfindName(info, "access_token");
            mapkeys.put("token", token);
        }

        Xutils.Get("http://portal.example//mobi/mess/getnewmesslist", mapkeys,
                new MyCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);


                        SystemPrintl.systemPrintl("我在这里Ap\u0070_info---->>>"+result);
                        if(onAppInfoListener!=null){

                            if(JSONTool.isStatus(result)){

                                int cnt = JSONTool.requestJSONfindNameCount(result, "data", "cnt");
                                // hasNew is true only when the status is OK and data.cnt is
                                // positive; for example cnt 3 gives true and cnt 0 gives false,
                                // and the raw body is passed along either way.
                                onAppInfoListener.onAppInfo(cnt > 0, result);
                            }else{

                                onAppInfoListener.onAppInfo(false, result);
                            }


                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);

                        if(onAppInfoListener!=null){
                            // On a transport error the listener gets false and an empty string
                            // rather than null.
                            onAppInfoListener.onAppInfo(false,"");
                        }

                    }
                });

    }


    /**
     * 状态请求
     */
    public static void appQuitState(String url, Map<String, String> mapKey, final OnAppHttpListener onAppHttpListener) {

        httpRequestDefalut(url, mapKey, new OnAppHttpListener() {
            @Override
            public void onAppHttpState(boolean isState, String result) {

                // isState here reflects httpRequestDefalut, so it is false only when the request
                // itself failed.
                if (isState) {

                    if (JSONTool.isStatus(result)) {

                        if (onAppHttpListener != null) {
                            onAppHttpListener.onAppHttpState(true, result);
                        }

                    } else {

                        // A completed request with a failed JSON status shows the server's
                        // statusText and passes false together with the body, so callers can still
                        // inspect it.
                        PromptManager.showToast(JSONTool.requestJSONfindName(result, "statusText"));
                        if (onAppHttpListener != null) {
                            onAppHttpListener.onAppHttpState(false, result);
                        }
                    }

                } else {
                    // A transport failure shows the generic service_error text and passes false
                    // with a null result.
                    PromptManager.showToast(R.string.service_error);
                    if (onAppHttpListener != null) {
                        onAppHttpListener.onAppHttpState(false, null);
                    }
                }
            }
        });


    }

    /**
     * 状态请求
     */
    public static void appQuitStatePost(String url, Map<String, String> mapKey, final OnAppHttpListener onAppHttpListener) {

        Xutils.Post("http://portal.example/" + url, mapKey, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);


                // Unlike appQuitState, the JSON status is checked directly in onSuccess, with no
                // separate transport flag.
                if (JSONTool.isStatus(result)) {

                    if (onAppHttpListener != null) {
                        onAppHttpListener.onAppHttpState(true, result);
                    }

                } else {

                    PromptManager.showToast(JSONTool.requestJSONfindName(result, "statusText"));
                    if (onAppHttpListener != null) {
                        onAppHttpListener.onAppHttpState(false, result);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);

                // On a transport error only the toast is shown; the listener receives no call from
                // this branch.
                PromptManager.showToast(R.string.service_error);
            }

            @Override
            public void onFinished() {
                super.onFinished();

                if(mapKey!=null&&!mapKey.isEmpty()){
                    mapKey.clear();
                }
            }
        });
    }

    /**
     * 发现地图请求
     */
    public static void fitMapRequest(final OnFitmapRequestResult onFitmapRequestResult) {

        AppHttpRequest.httpRequestDefalut("/relfile/json/fitmap.json", null, new OnAppHttpListener() {
            @Override
            public void onAppHttpState(boolean isState, String result) {

                // The list is created before the state check, so the listener always gets a list,
                // and gets an empty one when the request fails or yields no FitMap entries.
                List<MapTheme> themes = new ArrayList<>();

                if (isState) {


                    List<FitMap> fitMaps = JSONTool.jsonDefaluTranClazzs(result, "nearByService", FitMap.class);
                    if (CommonUtil.isRequestList(fitMaps)) {
                        int j = fitMaps.size();
                        for (int i = 0; i < j; i++) {
                            FitMap itemFitmap = fitMaps.get(i);
                            MapTheme theme = new MapTheme(itemFitmap.id, itemFitmap.title, itemFitmap.type, itemFitmap.color, itemFitmap.imgUrl);
                            // Each section starts with four entries, the header theme and three
                            // blank themes of the same type, so the header fills a whole group of
                            // four.
                            themes.add(theme);

                            themes.add(new MapTheme(0, "", itemFitmap.type));
                            themes.add(new MapTheme(0, "", itemFitmap.type));
                            themes.add(new MapTheme(0, "", itemFitmap.type));

                            int itemContentSize = itemFitmap.content.size();
                            // Blanks are inserted before the content so that blanks plus content
                            // form a multiple of four; for example, 6 items give 6 % 4 = 2 and k =
                            // 2 blanks, making 8 entries, while 8 items need no blanks.
                            int divide = itemContentSize % 4;
                            if (divide != 0) {
                                int k = 4 - divide;
                                for (int z = 0; z < k; z++) {

                                    themes.add(new MapTheme());
                                }
                            }
                            themes.addAll(itemFitmap.content);
                        }


                    }


                }

                if (onFitmapRequestResult != null) {
                    onFitmapRequestResult.onFitmapResult(themes);
                }

            }
        });


    }

    /**
     * 获取业务内容
     */
    public static void getFieldMap(int roomId, int venueId, final OnFieldMapListener onFieldMapListener) {

        // A new map is built on each call and handed to the listener once filled.
        final Map<String,Object> infoMap = new HashMap<>();
        String url = "/mobi/venueinfo/getordermsg";
        Map<String,String> mapKey = new HashMap<>();
        mapKey.put("roomId",String.valueOf(roomId));
        mapKey.put("venueId",String.valueOf(venueId));

        Xutils.Get("http://portal.example/" + url, mapKey, new MyCallBack<String>() {


            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);


                FieldInfo fieldInfo = JSONTool.jsonDefaluTranClazz(result, null, FieldInfo.class);
                if (fieldInfo != null) {
                    List<FieldPrice> timeList = fieldInfo.subTimeArray;
                    List<FieldPlace> places = fieldInfo.dateArray;
                    // When the date list is accepted, a blank placeholder is put at index 0, which
                    // shifts every real date one position to the right.
                    if (CommonUtil.isRequestList(places)) {
                        FieldPlace place = new FieldPlace();
                        place.week = " ";
                        place.sub_date ="";
                        place.date = "";
                        places.add(0, place);
                    }
                    infoMap.put(FIELD_INFO_PLACE, places);
                    infoMap.put(FIELD_INFO_TIME, timeList);

                    List<List<FieldPrice>> blockList = fieldInfo.dateSubtimeArray;

                    List<List<FieldPrice>> models = new ArrayList<>();
                    // Row i gets time slot i placed at index 0 and marked with type 1. The loop
                    // stops when time slots run out, so 3 blocks with 2 slots produce 2 rows.
                    int j = blockList.size();
                    for (int i = 0; i < j; i++) {
                        List<FieldPrice> prices = blockList.get(i);
                        if(timeList.size()<=i){
                            break;
                        }


                        FieldPrice price = timeList.get(i);
                        // The same FieldPrice objects stay in the FIELD_INFO_TIME list, so the
                        // type change is visible through both lists.
                        price.type = 1;
                        prices.add(0, price);
                        models.add(prices);
                    }

                    infoMap.put(FIELD_INFO_PRICE, models);


                    if(onFieldMapListener!=null){
                        onFieldMapListener.onFieldState(true, infoMap);
                    }

                } else {

                    // A null parse result is reported as false with a null map, the same as a
                    // transport error.
                    if(onFieldMapListener!=null){
                        onFieldMapListener.onFieldState(false, null);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);


                if(onFieldMapListener!=null){
                    onFieldMapListener.onFieldState(false, null);
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        });


    }

    /**
     * When isState is true, infoMap holds values under FIELD_INFO_PLACE, FIELD_INFO_TIME and
     * FIELD_INFO_PRICE; when it is false the map is null.
     */
    public interface OnFieldMapListener {

        void onFieldState(boolean isState, Map<String,Object> infoMap);
    }

    public interface OnFitmapRequestResult {

        void onFitmapResult(List<MapTheme> themes);

    }

    /**
     * hasNew is true only for an OK status with a positive count.
     */
    public interface OnAppInfoListener {

        void onAppInfo(boolean hasNew, String result);
    }

    /**
     * isState means transport success for httpRequestDefalut and transport plus JSON status
     * success for appQuitState; result is null after a transport error.
     */
    public interface OnAppHttpListener {

        void onAppHttpState(boolean isState, String result);
    }
}
