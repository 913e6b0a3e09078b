/*
 * Reads values out of JSON reply text by key and binds them to model classes or lists. The
 * org.json JSONObject opens the text and reads one value as a string, boolean or int, while
 * fastjson binds text to a class or to a list of it. requestJSONfindName is the shared step: most
 * helpers call it to cut out a field's text first, and the two-level helpers call it twice to
 * reach a field inside the data object. Lookup failures are printed and come back as null, false
 * or 0, but a fastjson list parse error is not caught.
 */
package com.app.utils;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONTool {
    /**
     * Key names of the JSON fields the app reads. Some constants hold the same text and are
     * interchangeable at lookup: MESSAGE, APP_MESSAGE and ABOUT_MESSAGE are all "message"; TITLE,
     * APP_TITLE and ABOUT_TITLE are "title"; DATE_LIST and COURSE_DATE_LIST are "dateList";
     * VERSION and LINE_VERSION are "version".
     */
    public interface Enum {
        String ACCESS_TOKEN = "access_token";
        String DISPLAY_NAME = "display_name";
        String STATUS = "status";
        String STATUSTEXT = "statusText";
        /**
         * requestJSONfindName and jsonDefaluTranClazz use this key when given a null key, and
         * jsonDefaluTranClazzs and jsonDefaluTranString step into this field before reading
         * theirs.
         */
        String DATA = "data";
        String TOTALPAGE = "totalPage";
        String MESSAGE = "message";
        String MESS_LIST = "messList";
        String VENUE_LIST = "venueList";
        String GRUOP = "gruop";
        String GRUOP_CHILDRENS = "group_childrens";
        String VENUE_TOTAL_PAGE = "venueTotalPage";
        String VENUE_TOTAL_COUNT = "venueTotalCount";
        String COURSE_TOTAL_PAGE = "courseTotalPage";
        String COURSE_TOTAL_COUNT = "courseTotalCount";
        String GOODS_TOTAL_PAGE = "goodsTotalPage";
        String GOODS_TOTAL_COUNT = "goodsTotalCount";
        String CONTENT_TOTAL_PAGE = "contentTotalPage";
        String CONTENT_TOTAL_COUNT = "contentTotalCount";
        String MATCH_LIST = "matchList";
        String MATCH_TOTAL_PAGE = "matchTotalPage";
        String MATCH_TOTAL_COUNT = "matchTotalCount";
        String ACT_TOTAL_PAGE = "actTotalPage";
        String ACT_TOTAL_COUNT = "actTotalCount";
        String PROV_LIST = "provList";
        String CITY_LIST = "cityList";
        String COUNTY_LIST = "countyList";
        String BLOOD_TYPE = "bloodType";
        String CLOTHING_TYPE = "clothingType";
        String MARITAL_TYPE = "maritalStatus";
        String EDULEVEL_TYPE = "eduLevel";
        String FAV_LIST = "favList";
        String VENUE_TYPE_LIST = "venueTypeList";
        String COURSE_TYPE_LIST = "courseTypeList";
        String VENUE_TYPE = "venueType";
        String CATEGORY = "category";
        String SORT_LIST = "sortList";
        String AREA_LIST = "areaList";
        String ITEM_LIST = "itemList";
        String VENUE_COUNT = "venueCount";
        String VENUE_DATA_LIST = "venueDataList";
        String PRO_BELM_TYPE = "probelmType";
        String FAULT_TYPE = "faultType";
        String MALLORDERSTATUS = "mallOrderStatus";
        String ORDERS_TYPE = "ordersType";
        String USER_POINT = "user_point";
        String MALL_ORDER_LIST = "mallOrderList";
        String VENUE_ORDER_LIST = "venueOrderList";
        String INDUSTRY_TYPE = "industryType";
        String COST_TYPE = "costType";
        String CODE_TYPE = "codeType";
        String REFUND_ORDER_TYPE = "refundOrderType";
        String MY_FAVOURITE = "myFavourite";
        String CULTURE_MAP_TYPE = "cultureMapType";
        String FIT_MAP_TYPE = "fitMapType";
        String CULTURE_NEWS_TYPE = "cultureNewsType";
        String SPORTS_NEWS_TYPE = "sportsNewsType";
        String LIFE_FIT_LIST = "lifeFitList";
        String MALL_GOODS_LIST = "mallGoodsList";
        String MALL_ADDRESS_LIST = "mallAddressList";
        String ADDRESS_ID = "address_id";
        String ORDER_CODE = "orderCode";
        String ORDER_ID = "order_id";
        String MALL_MSG = "mallMsg";
        String CONTENT_LIST = "contentList";
        String FIT_GUIDE_LIST = "fitGuideList";
        String REFUND_METHOD = "refundMethod";
        String MOBILE_FORMAT = "mobileFormat";
        String APP_VERSION = "appVersion";
        String UNIT_URL = "unit_url";
        String VIDEO_URL = "video_url";
        String APP_TITLE = "title";
        String APP_MESSAGE = "message";
        String COMM_LIST = "commList";
        String IS_PUB = "isPub";
        String GOODS_LIST = "goodsList";
        String TITLE = "title";
        String VENUE_MSG = "venueMsg";
        String COURSE_LIST = "courseList";
        String COURSE_MSG = "courseMsg";
        String SAFETY_LIST = "safetyList";
        String SAFETY_GUARANTEE = "safetyGuarantee";
        String VENUE_MEM_LIST = "venueMemList";
        String VENUE_ACT_ROOM = "venueActRoom";
        String PERSON_TYPE = "personType";
        String VENUE_EVENT_LIST = "venueEventList";
        String VENUE_INFO_LIST = "venueInfoList";
        String VENUE_ORDER_TYPE = "venueOrderType";
        String VENUE_FREE_MSG = "venueFreeMsg";
        String VENUE_DISCOUNT_MSG = "venueDiscountMsg";
        String MALL_LIST = "mallList";
        String TRAIN_COURSE_LIST = "trainCourseList";

        String NODE_LIST = "nodeList";
        String CHILDREN = "children";
        String SUPPORT_BUT_NO_OPEN_MSG = "supportButNoOpenMsg";
        String PARKFREEMSG = "parkFreeMsg";
        String PARKDISCOUNTMSG = "parkDiscountMsg";
        String MATCH_SIGN_GROUP_EXCEL_NONSUPPORT = "matchSignGroupExcelNonsupport";
        String MATCH_SIGN_ITEM_NONSUPPORT = "matchSignItemNonsupport";
        String MATCHATC_LIST = "matchAtcList";
        String CODE = "code";

        String MATCH_MSG = "matchMsg";
        String MOTOR_TYPE = "motorType";
        String CNT = "cnt";
        String DOWN_LINE_MSG = "downLineMsg";
        String SIGN_LIST = "signList";
        String STATUS_LIST = "statusList";
        String SIGN_COUNT = "signCount";
        String DISCOUNT_FREE_INFO = "discountFreeInfo";
        String FITRES_LIST = "fitresList";
        String FITRES_FAULT_LIST = "fitresFaultList";
        String HINT_MEM_UPDATE_PWD_MSG = "hintMemUpdatePwdMsg";
        String STADIUMFREEMSG = "stadiumFreeMsg";
        String SQUAREFREEMSG = "squareFreeMsg";
        String STADIUMDISCOUNTMSG = "stadiumDiscountMsg";
        String SQUAREDISCOUNTMSG = "squareDiscountMsg";
        String AUDIT_PUB_ACT_TYPE = "auditPubActType";
        String VOLUNTEER_LIST = "volunteerList";
        String PUB_ACT_TYPE = "pubActType";
        String COMMON_USER_LIST = "commonUserList";
        String RES_LIST = "resList";
        String RES_INFO_LIST = "resInfoList";
        String ANS_LIST = "ansList";
        String ACT_CLUB_LIST = "actClubList";
        String ACT_LEADER_LIST = "actLeaderList";
        String VENUE_BENEFIT_LIST = "venueBenefitList";
        String GLOBAL_SEARCH_TYPE = "globalSearchType";
        String QUE_LIST = "queList";
        String SUCCESS = "success";
        String BD_MAP_ICO = "bdMapIco";
        String DEFAULT_CITY = "defaultCity";
        String ACT_COUNT = "actCount";
        String COURSE_COUNT = "courseCount";
        String AUDITSIGNUSERTYPE = "auditSignUserType";
        String SIGNUSERLIST = "signUserList";
        String CEN_LONGITUDE = "cenLongitude";
        String CEN_LATITUDE = "cenLatitude";
        String MGC_LIST = "mgcList";
        String ACT_LIST = "actList";
        String ATTEND_LIST = "attendList";
        String APP_URL = "url";
        String TREND_LIST = "trendList";
        String VENUEREC_LIST = "venueRecList";
        String FIT_TRAIN_LIST = "fitTrainList";

        String DATE_LIST = "dateList";
        String DATA_LIST = "dataList";
        String LEVL_LIST = "levlList";
        String UNIT_LIST = "unitList";
        String FORMAT = "format";
        String RES_TYPE_LIST = "resTypeList";
        String CLASSIFY_LIST = "classifyList";
        String ORDER_INFO = "orderInfo";
        String ACT_TIME_LIST = "actTimeList";
        String RES_INFO_TYPE_LIST ="resInfoTypeList";
        String ACT_MSG = "actMsg";
        String ACT_TYPE_LIST = "actTypeList";
        String LOTTERY_URL = "lotteryUrl";
        String WECHATHOSTV1 = "wechatHostV1";
        String COURSE_CLASSFIY = "courseClassfiy";
        String COURSE_DATE_LIST = "dateList";
        String SEX_TYPE = "sexType";
        String NEAR_BY_SERVICE = "nearByService";
        String NOTE_LIST = "noteList";
        String ABOUT_MESSAGE = "message";
        String ABOUT_SHARE = "aboutShare";
        String ABOUT_TITLE = "title";
        String ABOUT_US ="aboutUs";
        String LINE_VERSION = "version";
        String SUB_ID = "subId";
        String MY_ACT_TYPE = "myActType";
        String MY_VENUE_TYPE = "myVenueType";
        String ACT_INFO_LIST = "actInfoList";
        String ACT_THEME_LIST = "actThemeList";
        String CATE_LIST = "cateList";
        String COLLECT_TYPE = "collectType";
        String COMMENT_COUNT = "commentCount";
        String COMMENT_LIST = "commentList";
        String FEED_BACK_TYPE = "feedBackType";
        String INVITE_LIST = "inviteList";
        String MOBILE = "mobile";
        String TOTAL_COUNT = "totalCount";
        String VERSION = "version";
        String VIDEO = "video";
    }

    /**
     * 查询列表
     *
     * @param requestJson 目标串
     * @return
     */
    public static <T> List<T> jsonTransformClazzs(String requestJson, Class<T> clazz) {
        List<T> list = null;
        // Null text or text shorter than three characters, such as "" or "[]", skips parsing, so
        // callers get null rather than an empty list and must null-check. A fastjson parse error
        // on longer text is not caught here and reaches the caller.
        if (requestJson != null && requestJson.length() >= 3 && !requestJson.equals("[]")) {
            list = JSON.parseArray(requestJson, clazz);
        }
        return list;
    }

    /**
     * Cuts the text of field key out of requestJson and parses it as an array of clazz. A missing
     * field gives null text, which jsonTransformClazzs turns into a null list; for example
     * {"venueList":[{...}]} with VENUE_LIST yields a one-element list.
     */
    public static <T> List<T> requestJSONfindName(String requestJson, String key, Class<T> clazz) {
        return jsonTransformClazzs(requestJSONfindName(requestJson, key), clazz);
    }

    /**
     * JSON包含
     *
     * @param requestJson   需要操作的JSON格式数据
     * @param key           key
     * @param <T>           类
     * @return
     */
    public static <T> List<T> jsonDefaluTranClazzs(String requestJson, String key, Class<T> clazz) {
        List<T> list = null;

        // Two lookups: first the text of the data object, then field key inside it. Example:
        // {"status":0,"data":{"venueList":[{...},{...}]}} with VENUE_LIST gives the two-element
        // array text; if data is missing, the second lookup gets null and also returns null.
        String data = requestJSONfindName(requestJson, Enum.DATA);
        String jsonstr = requestJSONfindName(data, key);

        // The list is parsed only when CommonUtil.isRequestStr accepts the text; otherwise null is
        // returned.
        if (CommonUtil.isRequestStr(jsonstr)) {
            list = jsonTransformClazzs(jsonstr, clazz);
        }
        return list;

    }

    /**
     * JSON包含
     *
     * @param requestJson 需要操作的JSON格式数据
     * @param key           key
     * @param <T>           类
     * @return
     */
    public static <T> T jsonDefaluTranClazz(String requestJson, String key, Class<T> clazz) {
        T model = null;
        // Unlike jsonDefaluTranClazzs, this reads key at the top level rather than inside data,
        // and with a null key it binds the data field itself. Null or empty input returns null
        // before any parsing.
        if (requestJson == null || requestJson.isEmpty()) {
            return null;
        }
        if (key == null) {
            key = Enum.DATA;
        }
        String jsonstr = requestJSONfindName(requestJson, key);
        // A missing field gives null and skips binding; text fastjson cannot bind also ends as
        // null, because requestJSONClazz catches the error.
        if (jsonstr != null) {
            model = requestJSONClazz(jsonstr, clazz);
        }
        return model;
    }

    /**
     *
     * @param requestJson 字符串
     * @param key 查找的key
     * @return
     */
    public static String jsonDefaluTranString(String requestJson, String key) {
        // Same two-level walk as jsonDefaluTranClazzs, but returns the field's raw text. Example:
        // {"data":{"orderCode":"A1"}} with ORDER_CODE gives "A1"; a missing data object or key
        // gives null.
        String data = requestJSONfindName(requestJson, Enum.DATA);
        return requestJSONfindName(data, key);
    }

    /**
     * 解析requestJSONBooleanKey
     *
     * @param requestStr 接受的json字符串
     * @param key        key
     * @return
     */
    public static boolean requestJSONBooleanKey(String requestStr, String key) {
        // Starts false, so null input, unparsable text, a missing key or a value org.json cannot
        // read as a boolean all return false; a null key reads the success field.
        boolean requestValue = false;

        if (requestStr == null) {
            requestValue = false;
        } else {
            JSONObject object;
            try {
                object = new JSONObject(requestStr);
                if (key == null) {
                    key = Enum.SUCCESS;
                }
                requestValue = object.getBoolean(key);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return requestValue;
    }

    /**
     * 解析为对象
     *
     * @param requestStr 接受的json字符串
     * @param ref        类
     * @return
     */
    public static <T> T requestJSONClazz(String requestStr, Class<T> ref) {
        // Any exception from fastjson is printed and swallowed, so a null result means either null
        // input or text that could not be bound to ref.
        T model = null;
        if (requestStr != null) {
            try {
                model = JSON.parseObject(requestStr, ref);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return model;
    }

    /**
     * 解析requestStringKey
     *
     * @param requestStr 接受的json字符串
     * @param key        key
     * @return
     */
    public static String requestJSONStringKey(String requestStr, String key) {
        String requestValue = null;

        if (requestStr == null) {
            requestValue = null;
        } else {
            JSONObject object;
            try {
                object = new JSONObject(requestStr);
                // No default key and no text check first: a missing key makes getString throw,
                // which is caught and leaves null.
                requestValue = object.getString(key);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return requestValue;
    }


    /**
     * 解析条数 status
     *
     * @param requestJson 接受的json字符串
     * @param key         key
     * @return
     */
    public static int requestJSONfindNameCount(String requestJson, String dataName, String key) {
        // Starts at 0, so null input, a missing inner object, a missing key or a non-integer value
        // all return 0.
        int count = 0;
        if (requestJson != null) {
            // With a dataName the lookup first narrows to that inner object. Example:
            // {"data":{"totalPage":5}} with dataName "data" and a null key yields 5; with an empty
            // dataName the whole text is read, and the same input returns 0 because totalPage is
            // not a top-level field.
            if (dataName != null && dataName.length() > 0) {
                requestJson = requestJSONfindName(requestJson, dataName);
            }
            if (key == null) {
                key = Enum.TOTALPAGE;
            }
            // This is a text search, so it only skips parsing when the key name appears nowhere; a
            // key found only in a nested object still reaches getInt, which throws and leaves 0.
            if (requestJson == null || !requestJson.contains(key)) {
                return 0;
            }
            JSONObject object;
            try {
                object = new JSONObject(requestJson);
                count = object.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return count;
    }

    /**
     * 解析status
     *
     * @param
     * @return
     */
    public static boolean isStatus(String requestStr) {
        boolean isSuccess = false;
        if (requestStr != null) {
            // 只有带 status 且为 0 的回复才算成功; 缺 status 或不是 JSON 都算失败
            String status = requestJSONfindName(requestStr, Enum.STATUS);
            // getString renders a numeric status as text, so both {"status":0} and {"status":"0"}
            // pass, while {"status":1} fails.
            if ("0".equals(status)) {
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    /**
     * 解析errorHint 提示data
     *
     * @param
     * @return
     */
    public static String errorHint(String requestStr) {
        // Starts empty, so text rejected by CommonUtil.isRequestStr returns "", while accepted
        // text with no statusText field returns null from requestJSONfindName; callers may get
        // either.
        String msg = "";
        if (CommonUtil.isRequestStr(requestStr)) {
            msg = requestJSONfindName(requestStr, Enum.STATUSTEXT);
        }
        return msg;
    }

    /**
     * 目标JSON 查找值通过enum key 值
     *
     * @param requestJson   传入的数据
     * @param key         Enum
     * @return ps
     */
    public static String requestJSONfindName(String requestJson, String key) {
        String requestStr = null;
        if (requestJson != null && requestJson.length() != 0) {
            JSONObject object;
            try {
                // Parsing runs before the key check, so text that is not a JSON object is caught
                // below and returns null for any key.
                object = new JSONObject(requestJson);
                if (key == null) {
                    key = JSONTool.Enum.DATA;
                }
                // A substring test on the raw text, not a field test. Example: key "data" with
                // {"dataList":[]} passes it, then getString("data") throws and the catch leaves
                // null. A key absent from the text returns null without throwing.
                if (requestJson.contains(key)) {
                    // Android's org.json getString coerces non-string values to text, so a nested
                    // object or array comes back as its JSON, ready for another lookup or for
                    // fastjson.
                    requestStr = object.getString(key);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return requestStr;
    }
}
