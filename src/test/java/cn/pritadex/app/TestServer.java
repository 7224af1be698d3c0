package cn.pritadex.app;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * Runs the stand-in API server (stubs/server) in its own JVM for the whole test run, and gives
 * test users credit through its test-only call.
 */
public final class TestServer {

    private TestServer() {
    }

    /** Decided by the port, so every test and class loader may call it; a running server is reused. */
    public static synchronized void ensureStarted() {
        if (accepts(80)) {
            return;
        }
        try {
            File log = new File("target/stubs/server.log");
            log.getParentFile().mkdirs();
            String cp = root("apiserver/ApiServer.class") + File.pathSeparator + root("com/alibaba/fastjson/JSON.class");
            // The child runs on this JVM's own java binary; its keystore path is the api.keystore
            // property, or target/stubs/server.p12 when that is unset.
            final Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "-Dapi.keystore=" + System.getProperty("api.keystore", "target/stubs/server.p12"),
                    "-cp", cp, "apiserver.ApiServer").redirectErrorStream(true).redirectOutput(log).start();
            // Stops the child when the test JVM exits; without it the server would outlive the run
            // and keep holding the ports.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                @Override
                public void run() {
                    server.destroy();
                }
            });
            long end = System.currentTimeMillis() + 20000;
            // Both ports are awaited because port 80 alone may open first; the loop gives up after
            // 20 s or as soon as the child process exits.
            while (!accepts(80) || !accepts(443)) {
                if (!server.isAlive() || System.currentTimeMillis() > end) {
                    server.destroy();
                    throw new IllegalStateException("API stand-in did not start, see " + log);
                }
                Thread.sleep(100);
            }
        } catch (Exception e) {
            // Checked exceptions, such as InterruptedException from the sleep or IOException from
            // start, are wrapped so callers need no throws clause.
            throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
        }
    }

    /** Adds credit to a user (and a credit record) through POST /api/test/credit. */
    public static void giveCredit(String userid, int amount) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/api/test/credit").openConnection();
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.write(("userid=" + URLEncoder.encode(userid, "UTF-8") + "&amount=" + amount).getBytes("UTF-8"));
            out.close();
            // For an error HTTP status, getInputStream throws an IOException, which the catch
            // below turns into an IllegalStateException.
            InputStream in = c.getInputStream();
            // The \A delimiter makes next() return the whole body as one token.
            String answer = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
            if (JSON.parseObject(answer).getIntValue("status") != 1) {
                throw new IllegalStateException(answer);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean accepts(int port) {
        try (Socket s = new Socket()) {
            // The 500 ms timeout keeps each poll short; a refused or timed-out connect counts as
            // not listening.
            s.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The class-path entry (directory or jar) holding a resource. */
    private static String root(String resource) throws Exception {
        URL url = TestServer.class.getClassLoader().getResource(resource);
        if ("jar".equals(url.getProtocol())) {
            return new File(((JarURLConnection) url.openConnection()).getJarFileURL().toURI()).getPath();
        }
        String path = new File(url.toURI()).getPath();
        // Strips the resource and its separator, e.g. /x/classes/apiserver/ApiServer.class minus
        // 25 characters and one slash leaves /x/classes.
        return path.substring(0, path.length() - resource.length() - 1);
    }
}
