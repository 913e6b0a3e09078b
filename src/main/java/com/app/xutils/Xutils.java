/*
 * Sends HTTP requests through xUtils3 and hands each String response to a MyCallBack. Every
 * request URL first goes through url(), which may redirect its host according to the qyg.server
 * system property. buildParams then puts the map's entries into the query string for GET or into
 * the body for POST. Uploads use that same POST body, switched to multipart, with each local file
 * added as an extra part.
 */
package com.app.xutils;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 网络请求入口: 基于 xUtils3 的 GET/POST/文件上传, 回调在主线程
 */
public class Xutils {

    /**
     * 设置后(如 http://127.0.0.1:8787)代码里的服务器地址都改发到这里
     */
    public static final String SERVER_PROPERTY = "qyg.server";

    public static void Get(String url, Map<String, String> params, MyCallBack<String> callBack) {
        x.http().get(buildParams(url, params, HttpMethod.GET), callBack);
    }

    public static void GetMap(String url, Map<String, String> params, MyCallBack<String> callBack) {
        // Sends exactly the same request as Get.
        Get(url, params, callBack);
    }

    public static void Post(String url, Map<String, String> params, MyCallBack<String> callBack) {
        x.http().post(buildParams(url, params, HttpMethod.POST), callBack);
    }

    /**
     * multipart 上传: params 为普通字段, 每个本地文件作为一个 "file" 部分
     */
    public static void UpLoadImgs(String url, Map<String, String> params, List<String> localPaths,
                                  MyCallBack<String> callBack) {
        RequestParams requestParams = buildParams(url, params, HttpMethod.POST);
        requestParams.setMultipart(true);
        if (localPaths != null) {
            for (String path : localPaths) {
                if (path != null) {
                    // Every file uses the same part name "file", and null paths are skipped. A
                    // null or empty list sends only the fields.
                    requestParams.addBodyParameter("file", new File(path));
                }
            }
        }
        x.http().post(requestParams, callBack);
    }

    /**
     * 系统属性 qyg.server 设置时, 把主机为 *.example 或 203.0.113.10:8787 的地址的协议和主机换成它,
     * 路径和参数不变; 未设置时原样返回
     */
    public static String url(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        // When the property is unset or empty, every URL comes back unchanged. A null url also
        // comes back as null.
        if (server == null || server.length() == 0 || url == null) {
            return url;
        }
        return url.replaceFirst("^https?://([^/?#:]+\\.example(:\\d+)?|203\\.0\\.113\\.10:8787)(?=[/?#]|$)", server);
    }

    private static RequestParams buildParams(String url, Map<String, String> params, HttpMethod method) {
        RequestParams requestParams = new RequestParams(url(url));
        requestParams.setMethod(method);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null key or a null value are dropped rather than sent.
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                if (method == HttpMethod.GET) {
                    requestParams.addQueryStringParameter(entry.getKey(), entry.getValue());
                } else {
                    requestParams.addBodyParameter(entry.getKey(), entry.getValue());
                }
            }
        }
        return requestParams;
    }
}
