package phone.qyg.com.qyg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.utils.JSONTool;
import com.app.utils.SharePrefUtil;
import com.app.xutils.MyCallBack;
import com.app.xutils.Xutils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Starts the stand-in server, points the app at it, and drives the app's screens as a person would. */
public final class Server {

    private Server() {
    }

    /** Starts the server once, with its store back at the seed, and points the app at it. */
    public static String start() {
        String base = StubServer.start(0);
        StubServer.reset();
        SharePrefUtil.clear();
        System.setProperty(Xutils.SERVER_PROPERTY, base);
        return base;
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Waits until a toast with this text shows. */
    public static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** Waits until the activity's screen shows the text. */
    public static void waitForText(final Activity activity, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibleTexts(activity.getWindow().getDecorView()).contains(text);
            }
        });
    }

    /** Starts MainActivity from the manifest's launcher intent and waits until it has cached app_info. */
    public static MainActivity startMain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !SharePrefUtil.getString("app_info", "").isEmpty();
            }
        });
        return main;
    }

    /** The body that the server answers to a GET of this URL, sent through the app's Xutils. */
    public static String get(String url, Map<String, String> params) throws Exception {
        final String[] body = new String[1];
        Xutils.Get(url, params, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                body[0] = result;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return body[0] != null;
            }
        });
        return body[0];
    }

    /** Logs in as the app's login screen does: the user goes to SP app_user, the cookie stays with xUtils. */
    public static void login(String phone, String password) throws Exception {
        SharePrefUtil.saveString("app_user", JSONTool.requestJSONStringKey(dologin(phone, password), "data"));
    }

    public static String dologin(String phone, String password) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("login_name", phone);
        params.put("password", password);
        return get("https://host.example//mobi/dologin", params);
    }

    /** The stand-in server's store, the JSON that its endpoints read and write. */
    public static JSONObject store() throws Exception {
        return (JSONObject) apiField("db");
    }

    /** The SMS code that the server made for this number, as the phone would receive it. */
    @SuppressWarnings("unchecked")
    public static String smsCode(String mobile) throws Exception {
        return ((Map<String, String[]>) apiField("smsCodes")).get(mobile)[0];
    }

    private static Object apiField(String name) throws Exception {
        Field field = Class.forName("stubserver.Api").getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** Starts the activity that the app asked to start last, from the intent it gave. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openNext() throws Exception {
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity was started");
        }
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Clicks the view with this id under the root; xUtils drops an @Event click within 300 ms of the last, so that clock is reset. */
    public static void click(View root, int id) throws Exception {
        Field lastClickTime = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler")
                .getDeclaredField("lastClickTime");
        lastClickTime.setAccessible(true);
        lastClickTime.setLong(null, 0L);
        View view = root.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + id);
        }
        view.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a person sees under the view. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Sends the app's next requests to a closed port, as with no network; returns the server's address to set back. */
    public static String offline() {
        String base = System.getProperty(Xutils.SERVER_PROPERTY);
        System.setProperty(Xutils.SERVER_PROPERTY, "http://127.0.0.1:1");
        return base;
    }
}
