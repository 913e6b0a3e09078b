package phone.qyg.com.qyg;

import com.app.utils.JSONTool;
import com.app.xutils.MyCallBack;
import com.app.xutils.Xutils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Requests of the code's own URLs reach the stand-in server through Xutils. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    @Before
    public void setUp() {
        Server.start();
    }

    private String dologin(String phone, String password) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("login_name", phone);
        params.put("password", password);
        final String[] body = new String[1];
        Xutils.Get("https://host.example//mobi/dologin", params, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                body[0] = result;
            }
        });
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return body[0] != null;
            }
        });
        return body[0];
    }

    @Test
    public void loginReturnsTheUser() throws Exception {
        String body = dologin("13800138000", "123456");
        assertTrue(JSONTool.isStatus(body));
        String user = JSONTool.requestJSONStringKey(body, "data");
        assertEquals("13800138000", JSONTool.requestJSONfindName(user, "mobile"));
    }

    @Test
    public void wrongPasswordReturnsItsFailure() throws Exception {
        String body = dologin("13800138000", "wrong1");
        assertFalse(JSONTool.isStatus(body));
        assertTrue(JSONTool.jsonDefaluTranString(body, "message").length() > 0);
    }
}
