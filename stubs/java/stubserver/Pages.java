package stubserver;

/*
 * Stand-in for the app's backend, which can't be had (see StubServer): the files and web pages it
 * hands out, built from the store. URL scheme (all on this server):
 *   /files/img/NAME.png                  placeholder image (solid colour picked from NAME)
 *   /relfile/images/mapIco/NAME.png      map marker icons
 *   /files/res/ID.txt|pdf|docx|png       the file of resource ID (txt in GB2312)
 *   /files/apk/NAME.apk                  update package (a stand-in zip)
 *   /files/video/NAME.mp4                video placeholder
 *   /files/upload/NAME                   uploaded avatars and photos
 *   /page/news|act|venue|course|res/ID.html, /page/act/ID/declare.html, /page/about.html,
 *   /page/agreement.html, /volunteer/signView.shtml   HTML pages
 *   /resinfo/res_list/TYPE.shtml (and any other /resinfo/ path)   resource portal, JS bridge MyJSPhone
 */

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer.Out;
import stubserver.StubServer.Req;

class Pages {
    static final String CSS = "body{font-family:sans-serif;margin:0;padding:12px;color:#333;line-height:1.6}"
            + "h1{font-size:20px;margin:8px 0}img{max-width:100%}.meta{color:#999;font-size:13px}"
            + ".tabs a{display:inline-block;margin:4px 8px 4px 0;color:#01aefd;text-decoration:none}"
            + ".tabs a.on{font-weight:bold;color:#ff6633}.card{display:inline-block;width:46%;margin:1%;"
            + "vertical-align:top;color:#333;text-decoration:none}.card span{display:block}";
    static final Map<String, byte[]> IMAGES = new HashMap<>();

    static Out serve(Req r) {
        String p = r.path;
        Matcher m;
        if ((m = Pattern.compile("^/files/img/([\\w.-]+)\\.(png|jpg)$").matcher(p)).matches()) {
            return image(m.group(1), 320, 240);
        } else if ((m = Pattern.compile("^/relfile/images/mapIco/([\\w.-]+)\\.png$").matcher(p)).matches()) {
            return image("ico-" + m.group(1), 48, 48);
        } else if ((m = Pattern.compile("^/files/res/(\\d+)\\.\\w+$").matcher(p)).matches()) {
            JSONObject res = Api.byId("resources", Integer.parseInt(m.group(1)));
            return res == null || res.getString("fileKind") == null || !p.endsWith("." + res.getString("fileKind"))
                    ? null : resourceFile(res);
        } else if ((m = Pattern.compile("^/files/apk/([\\w.-]+)\\.apk$").matcher(p)).matches()) {
            return new Out("application/vnd.android.package-archive", StubServer.apk(m.group(1)));
        } else if (p.matches("^/files/video/[\\w.-]+\\.mp4$")) {
            return new Out("video/mp4", StubServer.video());
        } else if (p.startsWith("/files/upload/")) {
            return Api.uploads.get(p.substring("/files/upload/".length()));
        } else if ((m = Pattern.compile("^/page/(news|act|venue|course|res)/(\\d+)(/declare)?\\.html$").matcher(p)).matches()) {
            return objectPage(r, m.group(1), Integer.parseInt(m.group(2)), m.group(3) != null);
        } else if (p.equals("/page/about.html") || p.equals("/page/agreement.html")) {
            JSONObject doc = Api.db.getJSONObject("pages").getJSONObject(p.contains("about") ? "about" : "agreement");
            return StubServer.html(page(doc.getString("title"), paras(doc.getString("content"))));
        } else if (p.equals("/volunteer/signView.shtml")) {
            return volunteerPage();
        } else if ((m = Pattern.compile("^/resinfo/res_list/(-?\\d+)\\.shtml$").matcher(p)).matches()) {
            return portal(r, Integer.parseInt(m.group(1)));
        } else if (p.startsWith("/resinfo/")) {
            return portal(r, -1);
        }
        return null;
    }

    static Out image(String name, int w, int h) {
        String key = name + "@" + w;
        if (!IMAGES.containsKey(key)) IMAGES.put(key, StubServer.png(name, w, h));
        return new Out("image/png", IMAGES.get(key));
    }

    static Out resourceFile(JSONObject res) {
        String kind = res.getString("fileKind"), title = res.getString("title"), text = res.getString("content");
        if ("txt".equals(kind)) {
            return new Out("text/plain;charset=GB2312", StubServer.gb2312(title + "\r\n\r\n"
                    + text.replace("\n", "\r\n") + "\r\n\r\n" + "作者：" + res.getString("author") + "\r\n"));
        } else if ("pdf".equals(kind)) {
            return new Out("application/pdf", StubServer.pdf("Resource " + res.getString("code"),
                    res.getIntValue("filepage")));
        } else if ("docx".equals(kind)) {
            return new Out("application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                    StubServer.docx(title, text));
        }
        return image("res-" + res.getIntValue("id"), 640, 480);
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width,initial-scale=1\"><title>" + Api.esc(title) + "</title><style>" + CSS
                + "</style></head><body><h1>" + Api.esc(title) + "</h1>" + body + "</body></html>";
    }

    static String paras(String text) {
        StringBuilder sb = new StringBuilder();
        for (String p : (text == null ? "" : text).split("\n")) {
            if (!p.trim().isEmpty()) sb.append("<p>").append(Api.esc(p.trim())).append("</p>");
        }
        return sb.toString();
    }

    static String img(Req r, String path) {
        return path == null || path.isEmpty() ? "" : "<p><img src=\"" + Api.esc(path.startsWith("http") ? path
                : r.base + "/" + path) + "\"></p>";
    }

    static String meta(String... parts) {
        StringBuilder sb = new StringBuilder("<p class=\"meta\">");
        for (int i = 0; i + 1 < parts.length; i += 2) {
            if (parts[i + 1] != null && !parts[i + 1].isEmpty()) {
                sb.append(Api.esc(parts[i])).append("：").append(Api.esc(parts[i + 1])).append("<br>");
            }
        }
        return sb.append("</p>").toString();
    }

    static Out objectPage(Req r, String kind, int id, boolean declare) {
        String coll = kind.equals("news") ? "news" : kind.equals("act") ? "activities" : kind.equals("venue")
                ? "venues" : kind.equals("course") ? "courses" : "resources";
        JSONObject o = Api.byId(coll, id);
        if (o == null) return null;
        String title = o.getString("title"), body;
        if (kind.equals("news")) {
            o.put("click_count", o.getIntValue("click_count") + 1);
            body = meta("来源", o.getString("source"), "发布时间", o.getString("createDate"), "阅读",
                    String.valueOf(o.getIntValue("click_count"))) + img(r, o.getString("fixImgUrl")) + paras(o.getString("content"));
        } else if (kind.equals("act") && declare) {
            title = title + " · 活动须知";
            body = meta("报名截止", o.getString("signEnd"), "活动时间", o.getString("start") + " 至 " + o.getString("end"),
                    "名额", "限" + o.getIntValue("quota") + "人") + paras(Api.db.getJSONObject("pages")
                    .getJSONObject("actDeclare").getString("content"));
        } else if (kind.equals("act")) {
            body = img(r, o.getString("fixImgUrl")) + meta("时间", o.getString("start") + " 至 " + o.getString("end"),
                    "地点", o.getString("address"), "主办", o.getString("sponsor"), "主讲/演出", o.getString("speaker"),
                    "电话", o.getString("phone")) + paras(o.getString("content"));
        } else if (kind.equals("venue")) {
            StringBuilder rooms = new StringBuilder();
            for (JSONObject room : Api.objs(o.getJSONArray("rooms"))) {
                rooms.append("<li>").append(Api.esc(room.getString("title"))).append("：")
                        .append(Api.esc(room.getString("content"))).append("</li>");
            }
            body = img(r, o.getString("fixImgUrl")) + meta("地址", o.getString("address"), "开放时间",
                    o.getString("offHours"), "电话", o.getString("phone")) + paras(o.getString("venueDesc"))
                    + (rooms.length() > 0 ? "<h3>可预订场地</h3><ul>" + rooms + "</ul>" : "");
        } else if (kind.equals("course")) {
            body = img(r, o.getString("fixImgUrl")) + meta("主讲", o.getString("lecturer"), "开课时间",
                    o.getString("start")) + paras(o.getString("detailContent"));
        } else {
            body = img(r, o.getString("fixImgUrl")) + meta("作者", o.getString("author"), "发布单位",
                    o.getString("publishUnit"), "发布时间", o.getString("pubTime"), "关键词", o.getString("keywords"))
                    + paras(o.getString("content"));
        }
        return StubServer.html(page(title, body));
    }

    static Out volunteerPage() {
        JSONObject doc = Api.db.getJSONObject("pages").getJSONObject("volunteer");
        int people = 0, teams = 0;
        for (JSONObject v : Api.all("volunteers")) {
            if (v.getIntValue("talent_type") == 0) {
                if (v.getIntValue("type") == 1) teams++;
                else people++;
            }
        }
        return StubServer.html(page(doc.getString("title"), paras(doc.getString("content"))
                + meta("已登记志愿者", people + "人", "志愿服务团队", teams + "个")));
    }

    /** The resource portal: type tabs, a "resource classes" link and subject cards for the app's bridge. */
    static Out portal(Req r, int type) {
        StringBuilder sb = new StringBuilder("<div class=\"tabs\"><a href=\"/resinfo/res_list/-1.shtml\"")
                .append(type == -1 ? " class=\"on\"" : "").append(">全部</a>");
        for (JSONObject t : Api.all("resTypes")) {
            sb.append("<a href=\"/resinfo/res_list/").append(t.getIntValue("id")).append(".shtml\"")
                    .append(t.getIntValue("id") == type ? " class=\"on\"" : "").append(">")
                    .append(Api.esc(t.getString("title"))).append("</a>");
        }
        sb.append("<a href=\"javascript:void(0)\" onclick=\"window.MyJSPhone.resourceClassify()\">资源分类 &raquo;</a></div>");
        int shown = 0;
        for (JSONObject s : Api.all("subjects")) {
            if (type != -1 && s.getIntValue("resType") != type) continue;
            shown++;
            String arg = "{\"subId\":" + s.getIntValue("id") + ",\"title\":\"" + s.getString("title") + "\"}";
            sb.append("<a class=\"card\" href=\"javascript:void(0)\" onclick=\"window.MyJSPhone.testWithParam('")
                    .append(Api.esc(arg)).append("')\">").append(img(r, s.getString("fixImgUrl"))).append("<span>")
                    .append(Api.esc(s.getString("title"))).append("</span><span class=\"meta\">")
                    .append(Api.subjectResources(s.getIntValue("id")).size()).append("个资源</span></a>");
        }
        if (shown == 0) sb.append("<p class=\"meta\">该分类下暂无资源专题</p>");
        return StubServer.html(page("文化资源超市", sb.toString()));
    }
}
