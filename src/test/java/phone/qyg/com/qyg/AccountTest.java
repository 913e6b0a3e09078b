/*
 * Drives the account screens end to end under Robolectric, against a stub server started by the
 * Server helper. Each test clicks through real activities and asserts on toasts, opened screens,
 * visible texts and the stub's JSON store. Setup starts the server, launches MainActivity and
 * opens the sixth tab. A shared "my" view points at that tab's fragment. sentUrls swaps the
 * process-wide ProxySelector to log request URLs, so teardown must put the original back. Count
 * helpers read the store, so expected numbers follow the stub data rather than constants.
 */
package phone.qyg.com.qyg;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.app.application.QXApplication;
import com.app.utils.SharePrefUtil;
import com.app.utils.TransformController;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import phone.qyg.com.qyg.activity.ForgetPassActivity;
import phone.qyg.com.qyg.activity.HtmlActivity;
import phone.qyg.com.qyg.activity.LoginActivity;
import phone.qyg.com.qyg.activity.MsgActivity;
import phone.qyg.com.qyg.activity.MsgDetialsActivity;
import phone.qyg.com.qyg.activity.MyActivity;
import phone.qyg.com.qyg.activity.OpinionActivity;
import phone.qyg.com.qyg.activity.ReigsActivity;
import phone.qyg.com.qyg.activity.SettingActivity;
import phone.qyg.com.qyg.activity.ThirdOneActivity;
import phone.qyg.com.qyg.activity.ThirdPartySelectActivity;
import phone.qyg.com.qyg.activity.ThirdTwoActivity;
import phone.qyg.com.qyg.activity.UpdateInfoActivity;
import phone.qyg.com.qyg.activity.UpdatePasswordActivity;
import phone.qyg.com.qyg.model.Third;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Account, "My", settings, messages, feedback and update. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Captured once at class load, before any test installs its own selector, so teardown can
     * restore the JVM default.
     */
    static final ProxySelector SYSTEM_PROXIES = ProxySelector.getDefault();

    MainActivity main;
    View my;

    @Before
    public void startApp() throws Exception {
        Server.start();
        main = Server.startMain();
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(5).performClick();
        my = main.fragments[5].getView();
    }

    @After
    public void stopRecordingUrls() {
        // Without this, the logging selector installed by sentUrls would stay active and keep
        // collecting URLs in later tests.
        ProxySelector.setDefault(SYSTEM_PROXIES);
    }

    @Test
    public void logInFromTheMyTab() throws Exception {
        // Goes through the local checks and a failed login before the good one. Only the good
        // login's requests are recorded.
        Server.click(my, R.id.ll_user);
        LoginActivity login = Server.openNext();
        Server.click(root(login), R.id.qq);
        // The QQ button only toasts; no request is made.
        assertEquals("暂未开通,尽情期待!", ShadowToast.getTextOfLatestToast());
        Server.click(root(login), R.id.login);
        // Both fields are empty, so the screen's own check answers synchronously and the latest
        // toast can be read at once.
        assertEquals(login.getString(R.string.phone_password_no), ShadowToast.getTextOfLatestToast());
        type(login, R.id.phone, "13800138000");
        type(login, R.id.password, "wrong1");
        Server.click(root(login), R.id.login);
        Server.waitForToast("账号或密码错误");
        // A failed login must leave the stored user empty.
        assertEquals("", SharePrefUtil.getString("app_user", ""));

        type(login, R.id.password, "123456");
        // Recording starts here, so the list holds only the successful login's requests.
        List<String> urls = sentUrls();
        Server.click(root(login), R.id.login);
        Server.waitForToast(login.getString(R.string.login_sucess));
        assertTrue(login.isFinishing());
        assertNotInUrls(urls, "123456");
        Server.waitFor(texts(my, "青城文化迷"));
        // The expected number is counted from the store's "ok" signups for user id 1, the account
        // logged in above.
        assertEquals(String.valueOf(signups(1)), text(my, R.id.subscribe_count));
    }

    @Test
    public void registerWithTheSmsCode() throws Exception {
        Server.click(my, R.id.ll_user);
        LoginActivity login = Server.openNext();
        Server.click(root(login), R.id.regis);
        ReigsActivity regis = Server.openNext();
        // The agreement link opens HtmlActivity; its back label and loaded address show which page
        // was opened.
        Server.click(root(regis), R.id.regis_botton);
        HtmlActivity agreement = Server.openNext();
        assertEquals(regis.getString(R.string.info_msg), text(agreement, R.id.back));
        assertTrue(loadedUrl(agreement).endsWith("/page/agreement.html"));

        type(regis, R.id.phone, "13600136000");
        Server.click(root(regis), R.id.verification_code);
        Server.waitForToast("验证码已发送，请注意查收");
        // The real code is read from the stub, so the test never needs to know how codes are
        // generated.
        type(regis, R.id.code, Server.smsCode("13600136000"));
        type(regis, R.id.one_pass, "12345");
        Server.click(root(regis), R.id.submit);
        // "12345" is refused by the screen before any request. The longer "pass1234" then passes
        // the same check.
        assertEquals(regis.getString(R.string.password_number_hint), ShadowToast.getTextOfLatestToast());
        type(regis, R.id.one_pass, "pass1234");
        Server.click(root(regis), R.id.submit);
        Server.waitForToast(regis.getString(R.string.register_success));
        assertTrue(regis.isFinishing());
        assertEquals("pass1234", user("13600136000").getString("password"));
        // ReigsActivity keeps its countdown in a field named "countdown". ForgetPassActivity below
        // uses "countdownSeconds".
        stopCountdown(regis, "countdown");
    }

    @Test
    public void resetAForgottenPassword() throws Exception {
        Server.click(my, R.id.ll_user);
        LoginActivity login = Server.openNext();
        Server.click(root(login), R.id.forget_pas);
        ForgetPassActivity forget = Server.openNext();
        type(forget, R.id.phone, "13900139000");
        Server.click(root(forget), R.id.verification_code);
        Server.waitForToast("验证码已发送，请注意查收");
        // Picks a code guaranteed to be wrong: if the real one happens to be 000000, 111111 is
        // used instead. The server then answers 验证码错误.
        type(forget, R.id.code, Server.smsCode("13900139000").equals("000000") ? "111111" : "000000");
        type(forget, R.id.one_pass, "newpass1");
        type(forget, R.id.two_pass, "newpass2");
        Server.click(root(forget), R.id.submit);
        // The two new passwords differ, so the screen rejects them locally before asking the
        // server.
        assertEquals(forget.getString(R.string.qure_pass_new), ShadowToast.getTextOfLatestToast());
        type(forget, R.id.two_pass, "newpass1");
        Server.click(root(forget), R.id.submit);
        Server.waitForToast("验证码错误");
        type(forget, R.id.code, Server.smsCode("13900139000"));
        // Recording starts only for the last, successful submit.
        List<String> urls = sentUrls();
        Server.click(root(forget), R.id.submit);
        Server.waitForToast(forget.getString(R.string.back_pssword_sucess));
        assertTrue(forget.isFinishing());
        assertNotInUrls(urls, "newpass1");
        assertEquals("newpass1", user("13900139000").getString("password"));
        stopCountdown(forget, "countdownSeconds");
    }

    @Test
    public void bindAThirdPartyAccountToAnExistingOrANewAccount() throws Exception {
        // Launches the selection screen with a Third model directly, skipping any real QQ login.
        // The last argument is the unionid checked in the store later.
        TransformController.transformControllerModel(main, ThirdPartySelectActivity.class,
                new Third(1, "", "QQ用户", "女", "qq-union-1"));
        ThirdPartySelectActivity select = Server.openNext();
        Server.click(root(select), R.id.one);
        ThirdOneActivity one = Server.openNext();
        type(one, R.id.phone, "13900139000");
        type(one, R.id.password, "abc99999");
        Server.click(root(one), R.id.login);
        Server.waitForToast("账号或密码错误");
        type(one, R.id.password, "abc12345");
        // This list keeps recording through both binds, because no new selector is installed until
        // teardown.
        List<String> urls = sentUrls();
        Server.click(root(one), R.id.login);
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Success is awaited through the saved user JSON containing the bound account's
                // nickname, rather than through a toast.
                return SharePrefUtil.getString("app_user", "").contains("草原歌者");
            }
        });
        assertEquals(MainActivity.class, Server.openNext().getClass());
        // The bind adds the unionid to the phone account's "thirds" array in the store.
        assertEquals("qq-union-1", user("13900139000").getJSONArray("thirds").getJSONObject(0).getString("unionid"));
        assertNotInUrls(urls, "abc12345");

        TransformController.transformControllerModel(main, ThirdPartySelectActivity.class,
                new Third(2, "", "微信用户", "女", "wx-union-2"));
        Server.click(root(Server.<Activity>openNext()), R.id.two);
        ThirdTwoActivity two = Server.openNext();
        type(two, R.id.phone, "13500135000");
        Server.click(root(two), R.id.verification_code);
        Server.waitForToast("验证码已发送，请注意查收");
        type(two, R.id.code, Server.smsCode("13500135000"));
        type(two, R.id.one_pass, "pass1234");
        Server.click(root(two), R.id.submit);
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SharePrefUtil.getString("app_user", "").contains("微信用户");
            }
        });
        assertEquals(MainActivity.class, Server.openNext().getClass());
        assertEquals("wx-union-2", user("13500135000").getJSONArray("thirds").getJSONObject(0).getString("unionid"));
        // Checked against the same list, so it covers every request since the first bind's good
        // login.
        assertNotInUrls(urls, "pass1234");
        stopCountdown(two, "countdown");
    }

    @Test
    public void changeThePasswordFromSettings() throws Exception {
        // Server.login signs in without the UI, so only the password screen is exercised.
        logIn();
        Server.click(my, R.id.setting);
        SettingActivity setting = Server.openNext();
        Server.click(root(setting), R.id.update_password);
        UpdatePasswordActivity update = Server.openNext();
        type(update, R.id.old_pass, "654321");
        type(update, R.id.new_pass, "abc999");
        type(update, R.id.qure_pass, "abc999");
        Server.click(root(update), R.id.submit);
        Server.waitForToast("原密码不正确");
        // A wrong old password is reported by the server and keeps the screen open.
        assertFalse(update.isFinishing());
        type(update, R.id.old_pass, "123456");
        Server.click(root(update), R.id.submit);
        Server.waitForToast(update.getString(R.string.update_pssword_sucess));
        assertEquals("abc999", user("13800138000").getString("password"));
    }

    @Test
    public void editTheProfileWithAnAvatar() throws Exception {
        logIn();
        // Writes a 120000-byte dummy file into a cache folder. The system property then points the
        // image selector at that folder, so it has one file to pick.
        File folder = new File(QXApplication.getContext().getCacheDir(), "gallery");
        folder.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(folder, "me.jpg"));
        out.write(new byte[120000]);
        out.close();
        System.setProperty(ImagesSelectorActivity.PROPERTY_FOLDER, folder.getAbsolutePath());

        Server.click(my, R.id.ll_user);
        final UpdateInfoActivity info = Server.openNext();
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "青城文化迷".equals(text(info, R.id.update_one));
            }
        });
        Server.click(root(info), R.id.img);
        // Robolectric records started activities instead of running them. The test therefore
        // builds the selector from the recorded intent and hands its result back to
        // UpdateInfoActivity by hand.
        Intent pick = Shadows.shadowOf(info).getNextStartedActivityForResult().intent;
        Activity selector = Robolectric.buildActivity(
                Class.forName(pick.getComponent().getClassName()).asSubclass(Activity.class), pick).setup().get();
        Shadows.shadowOf(info).receiveResult(pick, Shadows.shadowOf(selector).getResultCode(),
                Shadows.shadowOf(selector).getResultIntent());

        Server.click(root(info), R.id.update_six);
        // Row 0 of the marital-status dialog shows 未婚 and is stored as marital_status 1.
        pickFromLatestDialog(0);
        assertEquals("未婚", text(info, R.id.update_six));
        Server.click(root(info), R.id.female);

        type(info, R.id.update_one, "");
        Server.click(root(info), R.id.submit);
        // An empty nickname is refused locally, with no request.
        assertEquals(info.getString(R.string.nick_empty), ShadowToast.getTextOfLatestToast());
        type(info, R.id.update_one, "新昵称");
        Server.click(root(info), R.id.submit);
        Server.waitForToast(info.getString(R.string.update_info_sucess));
        Server.waitFor(texts(my, "新昵称"));
        JSONObject me = user("13800138000");
        assertEquals("新昵称", me.getString("nick_name"));
        // A stored path under files/upload/ shows the avatar was uploaded along with the profile.
        assertTrue(me.getString("fixImgUrl").startsWith("files/upload/"));
        assertEquals(1, me.getIntValue("marital_status"));
        assertEquals(1, me.getIntValue("sex"));
        // The test does not edit edu_level, yet it must read 5 after the submit.
        assertEquals(5, me.getIntValue("edu_level"));
    }

    @Test
    public void logOutFromSettings() throws Exception {
        logIn();
        Server.click(my, R.id.setting);
        SettingActivity setting = Server.openNext();
        // The quit button is visible only while a user is stored; the check after logging out
        // expects GONE.
        assertEquals(View.VISIBLE, setting.findViewById(R.id.quit_login).getVisibility());
        Server.click(root(setting), R.id.quit_login);
        assertTrue(setting.isFinishing());
        // Logging out clears the stored user immediately, before the "My" tab refreshes.
        assertEquals("", SharePrefUtil.getString("app_user", ""));
        Server.waitFor(texts(my, "登录/注册"));
        Server.click(my, R.id.setting);
        SettingActivity again = Server.openNext();
        assertEquals(View.GONE, again.findViewById(R.id.quit_login).getVisibility());
    }

    @Test
    public void myPageFromHomeShowsTheCountsAndAboutUs() throws Exception {
        Server.click(main.fragments[0].getView(), R.id.user_login);
        MyActivity page = Server.openNext();
        // Before login, the collections row redirects to LoginActivity.
        Server.click(root(page), R.id.collect_rela);
        assertEquals(LoginActivity.class, Server.openNext().getClass());

        logIn();
        Server.click(main.fragments[0].getView(), R.id.user_login);
        final MyActivity mine = Server.openNext();
        Server.waitFor(texts(root(mine), "青城文化迷"));
        assertTrue(Server.visibleTexts(root(mine)).contains("13800138000"));
        // The labels join the fixed text with counts taken from the store: ok signups and
        // enrolments of user 1.
        assertTrue(Server.visibleTexts(root(mine)).contains("我的活动 " + signups(1)));
        assertTrue(Server.visibleTexts(root(mine)).contains("我的课程 " + enrolments(1)));
        Server.click(root(mine), R.id.about_rela);
        HtmlActivity about = Server.openNext();
        assertEquals(about.getString(R.string.my_about), text(about, R.id.back));
        assertTrue(loadedUrl(about).endsWith("/page/about.html"));
    }

    @Test
    public void readAndDeleteMessages() throws Exception {
        logIn();
        Server.click(main.fragments[0].getView(), R.id.msg);
        final MsgActivity msgs = Server.openNext();
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = (RecyclerView) root(msgs).findViewById(R.id.recycler);
                // Waits for the four messages user 1 has in the store, after the list's
                // asynchronous load.
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 4;
            }
        });
        RecyclerView list = (RecyclerView) root(msgs).findViewById(R.id.recycler);
        list.measure(0, 0);
        // Robolectric lays nothing out by itself. Measuring and laying out at 480x2000 makes the
        // RecyclerView create child views that can be clicked.
        list.layout(0, 0, 480, 2000);
        assertEquals(2, unread(1));
        list.getChildAt(0).performClick();
        MsgDetialsActivity detail = Server.openNext();
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Opening a message marks it read on the server, so the unread count falls from 2
                // to 1.
                return unread(1) == 1;
            }
        });
        assertTrue(Server.visibleTexts(root(detail)).contains(
                ((TextView) list.getChildAt(0).findViewById(R.id.item_title)).getText().toString()));

        // A long press opens a confirmation popup; delete_sure in it performs the delete.
        list.getChildAt(1).performLongClick();
        Server.click(latestPopup(), R.id.delete_sure);
        Server.waitForToast(msgs.getString(R.string.delete_title_sucess));
        assertEquals(3, messages(1).size());
        // Deleting all removes only user 1's messages; user 2's single message must remain.
        Server.click(root(msgs), R.id.all_delete);
        Server.click(latestPopup(), R.id.delete_sure);
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return messages(1).isEmpty();
            }
        });
        assertEquals(1, messages(2).size());
        Server.waitFor(texts(root(msgs), msgs.getString(R.string.no_app_msg)));

        // a login that the server no longer knows ends on the empty list too, not on the loading view
        StubServer.reset();
        Server.click(main.fragments[0].getView(), R.id.msg);
        MsgActivity expired = Server.openNext();
        Server.waitFor(texts(root(expired), msgs.getString(R.string.no_app_msg)));
    }

    @Test
    public void newMessagesAreNotifiedWhilePushIsOn() throws Exception {
        Server.click(my, R.id.setting);
        SettingActivity setting = Server.openNext();
        Server.click(root(setting), R.id.app_info);
        // The push switch is off by default; one click turns it on and marks the view selected.
        assertTrue(SharePrefUtil.getBoolean("app_info_switch", false));
        assertTrue(setting.findViewById(R.id.app_info).isSelected());

        Server.click(my, R.id.ll_user);
        LoginActivity login = Server.openNext();
        type(login, R.id.phone, "13800138000");
        type(login, R.id.password, "123456");
        Server.click(root(login), R.id.login);
        final NotificationManager nm = (NotificationManager) QXApplication.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Expects two notifications, the same number as the unread messages asserted for
                // user 1 in readAndDeleteMessages.
                return Shadows.shadowOf(nm).size() == 2;
            }
        });
        android.app.Notification first = Shadows.shadowOf(nm).getAllNotifications().get(0);
        // The notification's PendingIntent keeps the Intent it wraps. Building MsgDetialsActivity
        // from that Intent reproduces a tap on the notification.
        Intent tap = Shadows.shadowOf(first.contentIntent).getSavedIntent();
        MsgDetialsActivity detail = Robolectric.buildActivity(MsgDetialsActivity.class, tap).setup().get();
        String content = text(detail, R.id.msg_content);
        // startsWith is used because the notification text may be only the start of the full
        // content.
        assertTrue(content.startsWith(String.valueOf(Shadows.shadowOf(first).getContentText())));
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Opening the message from the notification marks it read too.
                return unread(1) == 1;
            }
        });
    }

    @Test
    public void settingsSwitchesCacheAndVersion() throws Exception {
        Server.click(my, R.id.setting);
        SettingActivity setting = Server.openNext();
        // When nobody is logged in, the change-password row is hidden.
        assertEquals(View.GONE, setting.findViewById(R.id.update_password).getVisibility());
        assertEquals("当前版本：1.0", text(setting, R.id.app_version));
        Server.click(root(setting), R.id.app_video);
        Server.click(root(setting), R.id.app_update);
        // Clicked twice, so the update switch ends off, while the video switch, clicked once, ends
        // on.
        Server.click(root(setting), R.id.app_update);
        assertTrue(SharePrefUtil.getBoolean("app_video_switch", false));
        assertFalse(SharePrefUtil.getBoolean("app_update_switch", false));
        Server.click(root(setting), R.id.clear_app);
        // After clearing, the cache size reads 0.0.
        assertEquals("0.0", text(setting, R.id.cache_vaule));
        Server.click(root(setting), R.id.back);
        assertTrue(setting.isFinishing());
    }

    @Test
    public void sendFeedback() throws Exception {
        logIn();
        Server.click(my, R.id.opinion_rela);
        OpinionActivity opinion = Server.openNext();
        type(opinion, R.id.title, "建议");
        type(opinion, R.id.content, "希望增加夜场活动");
        type(opinion, R.id.phone, "13800138000");
        Server.click(root(opinion), R.id.submit);
        // Submitting without a feedback type fails locally.
        assertEquals(opinion.getString(R.string.feedback_hint_key), ShadowToast.getTextOfLatestToast());
        Server.click(root(opinion), R.id.feedback_type);
        pickFromLatestDialog(0);
        // Row 0 of the type dialog is 功能建议, stored as type 1.
        assertEquals("功能建议", text(opinion, R.id.feedback_type));
        Server.click(root(opinion), R.id.submit);
        Server.waitForToast(opinion.getString(R.string.thank_opinion));
        JSONObject kept = Server.store().getJSONArray("feedback").getJSONObject(0);
        assertEquals("希望增加夜场活动", kept.getString("content"));
        assertEquals(1, kept.getIntValue("type"));
    }

    @Test
    public void checkForAnUpdateAndDownloadIt() throws Exception {
        // 1.0.9 is older than the server's 1.1, though it has more segments
        Shadows.shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = "1.0.9";
        Server.click(my, R.id.update_rela);
        View popup = latestPopup();
        assertTrue(Server.visibleTexts(popup).contains("发现新版本 1.1"));
        Server.click(popup, R.id.delete_sure);
        final TextView sure = (TextView) popup.findViewById(R.id.delete_sure);
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The confirm button doubles as a progress label during the download, ending at
                // 下载100%.
                return sure.getText().toString().equals("下载100%");
            }
        });
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // After the main looper runs every posted task, no activity has been started once the
        // download completes.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // ---- helpers ----

    /** From now on, the URL of each request the app sends, as a proxy on the way sees and logs it. */
    private static List<String> sentUrls() {
        // A thread-safe list, because the app's network threads add to it while the test thread
        // reads it.
        final List<String> urls = new CopyOnWriteArrayList<>();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                urls.add(uri.toString());
                // Every request still goes straight out; the selector only logs the URL.
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        // The live list is returned, so it keeps growing until teardown restores the default
        // selector.
        return urls;
    }

    private static void assertNotInUrls(List<String> urls, String secret) {
        // An empty list fails the test, so a recording that caught nothing cannot pass vacuously.
        assertFalse(urls.isEmpty());
        for (String url : urls) {
            // The failure message is the offending URL.
            assertFalse(url, url.contains(secret));
        }
    }

    private void logIn() throws Exception {
        Server.login("13800138000", "123456");
    }

    /** Ends the 60 s resend countdown of an SMS screen, so its thread posts nothing into later tests. */
    private static void stopCountdown(final Activity activity, String field) throws Exception {
        Field countdown = activity.getClass().getDeclaredField(field);
        countdown.setAccessible(true);
        // getDeclaredField finds only fields declared on the activity's own class. Setting the
        // field to 0 lets the countdown thread end and restore the button text, which the wait
        // below confirms.
        countdown.setInt(activity, 0);
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "获取验证码".equals(text(activity, R.id.verification_code));
            }
        });
    }

    private static View root(Activity activity) {
        // The decor view is the root of the whole window, so lookups also reach views that
        // fragments add.
        return activity.getWindow().getDecorView();
    }

    /**
     * Sets the text directly without key events; the EditText's text watchers still fire.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Overload for fragment and popup views that have no Activity of their own.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns a condition rather than a result, so Server.waitFor can evaluate it again on later
     * checks.
     */
    private static Callable<Boolean> texts(final View root, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Server.visibleTexts(root).contains(text);
            }
        };
    }

    private static void pickFromLatestDialog(int position) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        RecyclerView list = (RecyclerView) dialog.getWindow().getDecorView().findViewById(R.id.recycler);
        list.measure(0, 0);
        // The same manual layout as in the message list, so the dialog's rows exist before the
        // click.
        list.layout(0, 0, 480, 2000);
        list.getChildAt(position).performClick();
        // Runs the tasks the click posted to the main thread, so the chosen value is shown before
        // the caller asserts.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static String loadedUrl(Activity html) {
        // String.valueOf turns a never-loaded null into "null", so the caller's endsWith check
        // fails instead of throwing.
        return String.valueOf(Shadows.shadowOf((android.webkit.WebView) html.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    private static View latestPopup() {
        // The content view of the most recently shown PopupWindow in the application.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static JSONObject user(String mobile) throws Exception {
        // Linear scan of the store's users for an exact mobile match.
        for (Object o : Server.store().getJSONArray("users")) {
            if (mobile.equals(((JSONObject) o).getString("mobile"))) {
                return (JSONObject) o;
            }
        }
        // Returns null when no user has that mobile, so a caller's getString would throw
        // NullPointerException.
        return null;
    }

    private static JSONArray messages(int userId) throws Exception {
        JSONArray mine = new JSONArray();
        for (Object o : Server.store().getJSONArray("messages")) {
            // getIntValue returns 0 when userId is missing, so such messages match only userId 0.
            if (((JSONObject) o).getIntValue("userId") == userId) {
                mine.add(o);
            }
        }
        return mine;
    }

    private static int unread(int userId) throws Exception {
        int n = 0;
        for (Object o : messages(userId)) {
            // isRead 0 means unread; a message without the field also reads 0 and is counted.
            n += ((JSONObject) o).getIntValue("isRead") == 0 ? 1 : 0;
        }
        return n;
    }

    private static int enrolments(int userId) throws Exception {
        int n = 0;
        for (Object o : Server.store().getJSONArray("enrolments")) {
            // Adds one for each enrolment row of the given user.
            n += ((JSONObject) o).getIntValue("userId") == userId ? 1 : 0;
        }
        return n;
    }

    private static int signups(int userId) throws Exception {
        int n = 0;
        for (Object o : Server.store().getJSONArray("signups")) {
            JSONObject s = (JSONObject) o;
            // Only rows with state "ok" count. For example, three rows for user 1 with one in
            // another state give 2.
            n += s.getIntValue("userId") == userId && "ok".equals(s.getString("state")) ? 1 : 0;
        }
        return n;
    }
}
