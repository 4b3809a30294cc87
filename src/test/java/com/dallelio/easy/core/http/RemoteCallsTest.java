/*
 * Checks, through the app's HTTP helpers against a stub server, that requests carry the app user
 * id and the account token, and that error answers surface as an HttpException or a null result.
 * It also checks that an uploaded image round-trips byte for byte, and that unreadable answers
 * reach async callbacks as failures. Each test starts from a reset StubServer and reads back what
 * the stub received through lastRequest and its route modules.
 */
package com.dallelio.easy.core.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.dallelio.account.model.Account;
import com.dallelio.account.service.AccountManager;
import com.dallelio.easy.core.OssImageDownloader;
import com.dallelio.easy.core.Waits;
import com.dallelio.easy.core.tools.OSSClientUtils;
import com.dallelio.easy.core.tools.OSSUploader;
import com.dallelio.easy.core.utils.SystemUtils;
import com.google.common.io.ByteStreams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Map;

import okhttp3.Credentials;
import stub.server.OssRoutes;
import stub.server.StubServer;

/**
 * The rules every remote job rests on, through the client DallelioApplication builds.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteCallsTest {

    /**
     * The stub that the app's requests reach; it is reset before each test so lastRequest and
     * module state reflect only the current test.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start().reset();
    }

    @Test
    public void requestsCarryTheAppUserIdAndTheStoredAccountsToken() {
        // This first call is made before this test stores an account, so the query must name the
        // app user id and no Authorization header may be sent.
        assertNotNull(HttpUtils.get(OSSClientUtils.ossStsTokenUrl, Map.class));
        StubServer.Request anonymous = server.lastRequest("/api/v1.0/oss/sts_token");
        assertEquals(SystemUtils.getAppUserId(RuntimeEnvironment.getApplication()), anonymous.query("app_user_id"));
        assertNull(anonymous.header("Authorization"));

        Account account = new Account();
        account.userName = "13800138000";
        account.authToken = "a1f21ceeaab95adb242958711c60b9f0";
        AccountManager.getInstance().setAccount(account);
        HttpUtils.get(OSSClientUtils.ossStsTokenUrl, Map.class);
        // With an account stored, the header must be OkHttp's Basic form, with the fixed user name
        // DALLELIO_AUTH_TOKEN and the account's token as the password.
        assertEquals(Credentials.basic("DALLELIO_AUTH_TOKEN", account.authToken),
                server.lastRequest("/api/v1.0/oss/sts_token").header("Authorization"));
    }

    @Test
    public void anErrorAnswerReachesTheCallerWithItsCodeAndMessage() {
        try {
            // HttpExecutor throws on a 404 and carries the status as both the http code and the
            // code; HttpUtils.get on the same URL returns null instead of throwing.
            new HttpExecutor<Map>().get().url("https://api.app.example/api/v1.0/no-such-thing").responseClass(Map.class).execute();
            fail();
        } catch (HttpException e) {
            assertEquals(404, e.getHttpCode());
            assertEquals(404, e.getCode());
            assertNotNull(e.getMessage());
        }
        assertNull(HttpUtils.get("https://api.app.example/api/v1.0/no-such-thing", Map.class));
    }

    @Test
    public void anUploadedImageComesBackByteForByte() throws Exception {
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4, 5};
        String url = new OSSUploader.Builder("dallelio-user").setData(image)
                .setObjectType(OSSUploader.ObjectType.PNG).build().execute();
        assertNotNull(url);
        String key = url.substring(url.indexOf('/', url.indexOf("//") + 2) + 1).replaceAll("!.*$", "");
        assertArrayEquals(image, server.module(OssRoutes.class).get("dallelio-user", key).data);
        // Reads the picture back through the app's own downloader, using the URL the uploader
        // returned.
        InputStream in = new OssImageDownloader(RuntimeEnvironment.getApplication()).getStream(url, null);
        assertArrayEquals(image, ByteStreams.toByteArray(in));
    }

    @Test
    public void anAnswerThatCannotBeReadReachesTheCallbackAsAFailure() {
        // /gateway answers 502 with HTML and /empty answers 503 with no body. Every other path,
        // here /broken, gets a 200 whose plain "{}" body claims gzip encoding, so it can't be
        // decoded.
        server.host("api.app.example", r -> r.path.equals("/gateway") ? StubServer.Reply.text(502, "text/html", "<html>Bad Gateway</html>")
                : r.path.equals("/empty") ? new StubServer.Reply(503, null, new byte[0])
                : StubServer.Reply.text(200, "application/json", "{}").header("Content-Encoding", "gzip"));
        for (String path : new String[]{"/gateway", "/empty", "/broken"}) {
            // A one-slot array lets the anonymous callback hand its exception back to the test.
            Exception[] failure = new Exception[1];
            HttpUtils.asyncGet("https://api.app.example" + path, Map.class, new ResponseCallback<Map>() {
                @Override
                public void onFailure(Exception e) {
                    failure[0] = e;
                }

                @Override
                public void onSuccess(Map result) {
                    fail();
                }
            });
            // The callback fires from OkHttp's thread; Waits keeps idling the main looper until it
            // has run.
            Waits.await(() -> failure[0] != null);
            // An HttpException must carry the status the stub sent; any other failure, which is
            // the /broken case, must have come from a 200 answer.
            assertEquals(server.lastRequest(path).status(), failure[0] instanceof HttpException ? ((HttpException) failure[0]).getHttpCode() : 200);
        }
    }
}
