/*
 * Checks the app's JSON reading against real server replies: each test sends a request through
 * Server's helpers and reads the body with JSONTool. A login reply is expected to carry a success
 * status with the user under data, or no success status plus a message. A page with no status
 * field must not count as success.
 */
package phone.qyg.com.qyg;

import com.app.utils.JSONTool;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Requests of the code's own URLs reach the stand-in server through Xutils. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from the seeded store and emptied
        // preferences.
        Server.start();
    }

    @Test
    public void loginReturnsTheUser() throws Exception {
        String body = Server.dologin("13800138000", "123456");
        assertTrue(JSONTool.isStatus(body));
        String user = JSONTool.requestJSONStringKey(body, "data");
        assertEquals("13800138000", JSONTool.requestJSONfindName(user, "mobile"));
    }

    @Test
    public void wrongPasswordReturnsItsFailure() throws Exception {
        String body = Server.dologin("13800138000", "wrong1");
        assertFalse(JSONTool.isStatus(body));
        assertTrue(JSONTool.jsonDefaluTranString(body, "message").length() > 0);
    }

    @Test
    public void aReplyWithoutStatusIsNoSuccess() throws Exception {
        // A plain HTML page has no status key, and isStatus must answer false for it rather than
        // fail.
        assertFalse(JSONTool.isStatus(Server.get("http://portal.example/page/about.html", null)));
    }
}
