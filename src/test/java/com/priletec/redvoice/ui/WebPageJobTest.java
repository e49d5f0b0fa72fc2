package com.priletec.redvoice.ui;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.priletec.redvoice.R;
import com.priletec.redvoice.host.AppTestBase;

import org.junit.Test;

public class WebPageJobTest extends AppTestBase {
    @Test
    public void explore() throws Exception {
        login("zhangsan", "123456");
        System.out.println("tap " + app.tap("常用"));
        app.settle(1500);
        System.out.println(app.screen());
        System.out.println("tap " + app.tap("公司公告"));
        app.settle(2000);
        System.out.println(app.screen());
        WebView wv = app.current().findViewById(R.id.web_view);
        System.out.println("URL " + shadowOf(wv).getLastLoadedUrl());
        System.out.println("COOKIE " + android.webkit.CookieManager.getInstance().getCookie("https://www.webapp.example"));
        Object js = shadowOf(wv).getJavascriptInterface("WKWebViewJavascriptBridge");
        js.getClass().getMethod("launchAttendence").invoke(js);
        app.settle(2000);
        System.out.println(app.screen());
    }
}
