package cn.pritadex.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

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

import org.apache.http.entity.mime.MultipartEntity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AsyncTaskUtilTest extends AppTest {

    private final List<String> results = new ArrayList<>();
    private String base;

    /** Calls the body's address (a server here answers with the path itself) through GET, POST or multipart. */
    private void call(Activity a, int how, String body) throws Exception {
        ShadowToast.reset();
        String url = base + URLEncoder.encode(body, "UTF-8");
        AsyncTaskUtil.Callback cb = new AsyncTaskUtil.Callback() {
            public void postResult(ResultHelper result) {
                results.add(result.getData().getSuccess());
            }
        };
        if (how == 0) {
            AsyncTaskUtil.doGet(a, url, null, cb);
        } else if (how == 1) {
            AsyncTaskUtil.doPost(a, url, null, cb);
        } else {
            AsyncTaskUtil.doPostWithMultiPart(a, url, new MultipartEntity(), cb);
        }
    }

    @Test
    public void successRefusalAndNonJsonAnswers() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                byte[] b = ex.getRequestURI().getPath().substring(1).getBytes("UTF-8");
                ex.sendResponseHeaders(200, b.length);
                ex.getResponseBody().write(b);
                ex.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        for (int how = 0; how < 3; how++) {
            call(a, how, "{\"status\":1,\"data\":{\"success\":\"好" + how + "\"}}");
            final int n = how + 1;
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return results.size() == n;
                }
            });
            assertEquals("好" + how, results.get(how));
            call(a, how, "{\"status\":0,\"data\":{\"error\":\"出错了\",\"success\":\"好\"}}");
            waitForToast("出错了");
            call(a, how, "{\"status\":0,\"data\":{\"error\":\"\",\"success\":\"已关注\"}}");
            waitForToast("已关注");
            call(a, how, "<html>");
            waitForToast("操作失败");
        }
        assertEquals(3, results.size());
        server.stop(0);
    }
}
