/*
 * Checks the in-app web page opened from the home's company notice. It covers the URL and session
 * cookie the page loads with, how followed links are handled, the script bridge that opens native
 * screens or closes the page, and the page's file input fed from the image picker. openNotice logs
 * in and returns the WebView, and every test starts from it.
 */
package com.priletec.redvoice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.priletec.redvoice.R;
import com.priletec.redvoice.host.AppTestBase;
import com.priletec.redvoice.ui.attend.AttendDakaMainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

public class WebPageJobTest extends AppTestBase {
    private WebView openNotice() {
        login("zhangsan", "123456");
        app.tap("常用");
        app.settle(500);
        app.tap("公司公告");
        app.settle(1500);
        assertEquals(H5WebViewActivity.class, app.current().getClass());
        return app.current().findViewById(R.id.web_view);
    }

    /** Calls the page's bridge as the page's script would, and returns the screen it opened before going back. */
    private Class<?> call(String method) throws Exception {
        // Invokes the bridge method with an empty argument, as the page's script would.
        app.js(method, "");
        // The class is read after 1 s so the opened screen is on top; going back afterwards
        // returns to the page for the next call.
        Class<?> shown = app.settle(1000).current().getClass();
        app.back();
        app.settle(500);
        return shown;
    }

    @Test
    public void pageLoadsWithTheSessionCookieOfTheLogin() throws Exception {
        WebView page = openNotice();
        assertTrue(app.screen().contains("[rs_base_titlebar_content_tv] 公司公告"));
        String url = shadowOf(page).getLastLoadedUrl();
        // The page is served from the test server's own base URL.
        assertTrue(url, url.startsWith(server.baseUrl()) && url.endsWith("/page/notice.html"));
        // The cookie the app set for the page's host opens the page as the logged-in user.
        URLConnection http = new URL(url).openConnection();
        // Sends the cookie that CookieManager holds for this URL over a separate connection; a
        // greeting with the user's name shows the server matched it to the login.
        http.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        try (InputStream in = http.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("欢迎，张三"));
        }
    }

    @Test
    public void linksToOtherSitesOpenOutsideThePageAndItsBridge() {
        WebView page = openNotice();
        String own = server.baseUrl() + "/page/notice.html?from=link";
        // What the WebView does when the page follows a link.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, own));
        assertEquals(own, shadowOf(page).getLastLoadedUrl());
        // A link to another site is also taken over (true), but the last loaded URL stays the own
        // one, so it is never loaded into this WebView or its bridge.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://outside.example/"));
        assertEquals(own, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void bridgeCallsOpenTheirScreensAndExitClosesThePage() throws Exception {
        openNotice();
        assertEquals(AttendDakaMainActivity.class, call("launchAttendence"));
        assertEquals(SoundRecordListActivity.class, call("launchRedVoice"));
        // After both calls and their backs, the page is on top again.
        assertEquals(H5WebViewActivity.class, app.current().getClass());
        app.js("exitCurWindow", "");
        assertEquals(HomeActivity.class, app.settle(500).current().getClass());
    }

    @Test
    public void fileInputGetsTheImagePickedInTheGallery() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Only the first four bytes of the PNG signature are written; the test checks just the
            // URI that comes back.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        app.gallery(photo);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        WebView page = openNotice();
        // A one-element holder lets the callback lambda hand back the picked URIs.
        Uri[][] picked = new Uri[1][];
        // true means the page's chrome client takes the chooser request; the callback fires only
        // after the picker is committed below.
        assertTrue(shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> picked[0] = uris, null));
        app.settle(1500);
        app.tap("rs_image_selector_item_image");
        app.tap("rs_image_selector_commit_btn");
        app.settle(1000);
        assertEquals(H5WebViewActivity.class, app.current().getClass());
        assertEquals(1, picked[0].length);
        // The single photo given to app.gallery comes back as a media content URI.
        assertEquals("content://media/external/images/media/1", picked[0][0].toString());
    }
}
