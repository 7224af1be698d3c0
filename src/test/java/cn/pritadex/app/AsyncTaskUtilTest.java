/*
 * Tests AsyncTaskUtil's GET, POST and multipart helpers against a local HttpServer that answers
 * each request with its own decoded path, so a test picks the JSON answer by URL-encoding it into
 * the address. Callbacks add each delivered success value to results. AppTest.waitFor runs the
 * main looper until those values or the expected toasts appear. One test checks that two
 * overlapping loads each close their own progress dialog. The other runs a success, two refusals
 * and a non-JSON answer through each of the three request methods.
 */
package cn.pritadex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import cn.pritadex.app.bean.helper.ResultHelper;
import cn.pritadex.app.utils.AsyncTaskUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.apache.http.entity.mime.MultipartEntity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AsyncTaskUtilTest extends AppTest {

    /**
     * Filled on the main looper by the callbacks; a refusal or an unreadable answer adds nothing,
     * so its size counts successes only.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * Set by start(); call() and the tests build every URL on it, so start() must run first.
     */
    private String base;

    /** Calls the body's address (a server here answers with the path itself) through GET, POST or multipart. */
    private void call(Activity a, int how, String body) throws Exception {
        // Clears the latest toast so that waitForToast matches this call's toast, not an identical
        // one left by an earlier loop pass.
        ShadowToast.reset();
        // Encoding makes the braces and quotes legal in a path; the handler reads the decoded path
        // back, so the body comes back unchanged.
        String url = base + URLEncoder.encode(body, "UTF-8");
        AsyncTaskUtil.Callback cb = new AsyncTaskUtil.Callback() {
            public void postResult(ResultHelper result) {
                results.add(result.getData().getSuccess());
            }
        };
        // 0 selects GET, 1 POST, and any other value multipart with an empty entity.
        if (how == 0) {
            AsyncTaskUtil.doGet(a, url, null, cb);
        } else if (how == 1) {
            AsyncTaskUtil.doPost(a, url, null, cb);
        } else {
            AsyncTaskUtil.doPostWithMultiPart(a, url, new MultipartEntity(), cb);
        }
    }

    /** A server answering each request with its path; a path holding 慢 is answered after the others. */
    private HttpServer start() throws IOException {
        // Port 0 lets the system choose a free port, which start() reads back into base.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                // getPath() returns the decoded path; substring(1) drops the leading slash, so the
                // answer is exactly the encoded body.
                String path = ex.getRequestURI().getPath().substring(1);
                try {
                    // Holding back the answer for 慢 by 500 ms makes it arrive after 快, although 慢
                    // was requested first.
                    Thread.sleep(path.contains("慢") ? 500 : 0);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                // The length is taken in UTF-8 bytes, not characters: each Chinese character here
                // takes 3 bytes.
                byte[] b = path.getBytes("UTF-8");
                ex.sendResponseHeaders(200, b.length);
                ex.getResponseBody().write(b);
                ex.close();
            }
        });
        // Without its own executor the server runs handlers one at a time, and 快 would wait behind
        // the sleeping 慢.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return server;
    }

    /**
     * Two loads with a progress text start back to back, so both dialogs are open at once and
     * close in the reverse order.
     */
    @Test
    public void overlappingLoadsCloseEachTheirDialog() throws Exception {
        HttpServer server = start();
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        AsyncTaskUtil.Callback cb = new AsyncTaskUtil.Callback() {
            public void postResult(ResultHelper result) {
                results.add(result.getData().getSuccess());
            }
        };
        for (String s : new String[] {"慢", "快"}) {
            AsyncTaskUtil.doGet(a, base + URLEncoder.encode("{\"status\":1,\"data\":{\"success\":\"" + s + "\"}}", "UTF-8"),
                    null, cb, "正在加载");
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return results.size() == 2;
            }
        });
        // One more idle lets a dismissal posted after the last callback run before the dialogs are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Each of the two dialogs shown must be closed, not just the one shown last.
            assertFalse(d.isShowing());
        }
        server.stop(0);
    }

    /**
     * For each request method: a success reaches the callback; status 0 toasts the error text, or
     * the success text when the error is empty; an answer that is not JSON toasts the generic
     * failure.
     */
    @Test
    public void successRefusalAndNonJsonAnswers() throws Exception {
        HttpServer server = start();
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        for (int how = 0; how < 3; how++) {
            call(a, how, "{\"status\":1,\"data\":{\"success\":\"好" + how + "\"}}");
            final int n = how + 1;
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return results.size() == n;
                }
            });
            // Indexed by how, since only one success per pass is added; for example the GET pass
            // adds 好0 at index 0.
            assertEquals("好" + how, results.get(how));
            call(a, how, "{\"status\":0,\"data\":{\"error\":\"出错了\",\"success\":\"好\"}}");
            waitForToast("出错了");
            call(a, how, "{\"status\":0,\"data\":{\"error\":\"\",\"success\":\"已关注\"}}");
            waitForToast("已关注");
            call(a, how, "<html>");
            waitForToast("操作失败");
        }
        // Three means that no refusal and no non-JSON answer reached the callback.
        assertEquals(3, results.size());
        server.stop(0);
    }
}
