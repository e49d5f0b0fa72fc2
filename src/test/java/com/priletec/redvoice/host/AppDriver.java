package com.priletec.redvoice.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dorlevik.http.okhttp.OkHttpClientImpl;
import com.nineoldandroids.animation.ValueAnimator;

import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's host under Robolectric: starts the LAUNCHER activity as Android would, keeps the back stack,
 * starts what the app starts, hands results back, and is driven by tapping, typing and going back.
 */
public class AppDriver {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> requests = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final List<Activity> launched = new ArrayList<>();
    private final Map<Activity, Runnable> pending = new HashMap<>();

    /** Starts the activity that the manifest marks MAIN/LAUNCHER. */
    public Activity start() {
        // NineOldAndroids' 10 ms frame is shorter than Robolectric's vsync step, so its endless spinners would never yield.
        ValueAnimator.setFrameDelay(30);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        launch(main.setClassName(app, found.get(0).activityInfo.name), null, -1);
        return current();
    }

    /** Finishes every activity, top first. */
    public void finishAll() {
        while (!stack.isEmpty()) destroy(stack.size() - 1);
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper and lets background work (HTTP, timers) finish, for about the given time or until the app's HTTP calls are answered. */
    public AppDriver settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pump();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end || (httpCalls() > 0 && System.currentTimeMillis() < end + 20000));
        shadowOf(Looper.getMainLooper()).idle();
        pump();
        return this;
    }

    /** The app's HTTP calls still running (on a loaded machine an answer may take longer than a settle). */
    private static int httpCalls() {
        OkHttpClient client = ReflectionHelpers.getField(OkHttpClientImpl.getInstance(), "mOkHttpClient");
        return client.dispatcher().runningCallsCount();
    }

    /** Starts what was started and closes what finished. */
    private void pump() {
        for (boolean again = true; again; ) {
            again = false;
            Activity top = current();
            if (top != null) {
                ShadowActivity.IntentForResult r = shadowOf(top).getNextStartedActivityForResult();
                if (r != null) {
                    shadowOf(app).getNextStartedActivity();
                    launch(r.intent, r.requestCode >= 0 ? top : null, r.requestCode);
                    again = true;
                    continue;
                }
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                launch(next, null, -1);
                again = true;
                continue;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).get();
                if (a.isFinishing() || a.isDestroyed()) {
                    close(i);
                    again = true;
                    break;
                }
            }
        }
    }

    private void launch(Intent intent, Activity caller, int requestCode) {
        ComponentName cn = intent.getComponent();
        if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
            System.out.println("(outside the app: " + intent + ")");
            return;
        }
        Class<? extends Activity> cls;
        int launchMode;
        try {
            cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
            launchMode = app.getPackageManager().getActivityInfo(cn, 0).launchMode;
        } catch (Exception e) {
            throw new IllegalStateException("not startable: " + cn, e);
        }
        boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        for (int i = stack.size() - 1; i >= 0; i--) {
            boolean same = stack.get(i).get().getClass() == cls;
            if (clearTask || (same && ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                    || launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                    || ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && i == stack.size() - 1)))) {
                if (same && !clearTask) {
                    // CLEAR_TOP on a standard activity (no SINGLE_TOP flag) finishes it too and starts it anew.
                    boolean anew = launchMode == ActivityInfo.LAUNCH_MULTIPLE && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0;
                    while (stack.size() > i + (anew ? 0 : 1)) destroy(stack.size() - 1);
                    if (anew) break;
                    stack.get(i).newIntent(intent).resume();
                    return;
                }
            }
        }
        if (clearTask) while (!stack.isEmpty()) destroy(stack.size() - 1);
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        launched.add(current());
        requests.add(caller == null ? null : intent);
        requestCodes.add(requestCode);
    }

    private void destroy(int i) {
        ActivityController<? extends Activity> c = stack.remove(i);
        requests.remove(i);
        requestCodes.remove(i);
        try {
            c.pause().stop().destroy();
        } catch (RuntimeException ignored) {
            // already gone
        }
    }

    private void close(int i) {
        Activity gone = stack.get(i).get();
        Intent request = requests.get(i);
        destroy(i);
        if (i > 0) {
            // A result waits for its caller to come back, even when the finished activity was not on top.
            ActivityController<? extends Activity> below = stack.get(i - 1);
            int code = shadowOf(gone).getResultCode();
            Intent data = shadowOf(gone).getResultIntent();
            if (request != null) pending.put(below.get(), () -> shadowOf(below.get()).receiveResult(request, code, data));
            if (i == stack.size()) {
                Runnable result = pending.remove(below.get());
                if (result != null) result.run();
                below.restart().resume();
            }
        }
    }

    /** Taps the topmost shown view whose id name or text is the given one. */
    public boolean tap(String what) {
        View v = find(what);
        if (v == null) return false;
        if (!v.performClick()) {
            for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
                if (p.getParent() instanceof AdapterView) {
                    // A list row: the list hears the tap as an item click.
                    AdapterView<?> list = (AdapterView<?>) p.getParent();
                    int position = list.getPositionForView(p);
                    list.performItemClick(p, position, list.getItemIdAtPosition(position));
                    break;
                }
                if (((View) p.getParent()).isClickable()) {
                    ((View) p.getParent()).performClick();
                    break;
                }
            }
        }
        return true;
    }

    public boolean longTap(String what) {
        View v = find(what);
        return v != null && v.performLongClick();
    }

    public boolean type(String what, String text) {
        View v = find(what);
        if (!(v instanceof EditText)) return false;
        ((EditText) v).setText(text);
        return true;
    }

    public void back() {
        Activity top = current();
        if (top != null) top.onBackPressed();
    }

    /** The topmost view on screen with that id name or text; else one scrolled out of sight, scrolled into view. */
    public View find(String what) {
        List<View> roots = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        Collections.reverse(roots);
        for (boolean onScreen : new boolean[] {true, false}) {
            for (View root : roots) {
                View v = find(root, what, onScreen);
                if (v != null) {
                    if (!onScreen) v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
                    return v;
                }
            }
        }
        return null;
    }

    private View find(View v, String what, boolean onScreen) {
        if (!v.isShown() || (onScreen && !v.getGlobalVisibleRect(new Rect()))) return null;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View f = find(g.getChildAt(i), what, onScreen);
                if (f != null) return f;
            }
        }
        if (what.equals(idName(v))) return v;
        if (v instanceof TextView && what.equals(String.valueOf(((TextView) v).getText()))) return v;
        return null;
    }

    /** Opens the side drawer of the current screen, as the edge swipe does. */
    public boolean openDrawer() {
        View root = current() == null ? null : current().getWindow().getDecorView();
        DrawerLayout drawer = root == null ? null : drawer(root);
        if (drawer != null) drawer.openDrawer(GravityCompat.START);
        return drawer != null;
    }

    private static DrawerLayout drawer(View v) {
        if (v instanceof DrawerLayout) return (DrawerLayout) v;
        if (!(v instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            DrawerLayout d = drawer(((ViewGroup) v).getChildAt(i));
            if (d != null) return d;
        }
        return null;
    }

    /** The shown windows, bottom first, less those of the activities under the current one. */
    private List<View> windows() {
        List<View> out = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            Activity owner = null;
            for (Activity a : launched) {
                if (a.getWindow().peekDecorView() == root) owner = a;
            }
            for (Context c = root.getContext(); owner == null && c instanceof ContextWrapper; c = ((ContextWrapper) c).getBaseContext()) {
                if (c instanceof Activity) owner = (Activity) c;
            }
            if (root.isShown() && (owner == null || owner == current())) out.add(root);
        }
        return out;
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID || v.getId() >>> 24 != 0x7f) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The current activity and the texts on every shown window, top window last. */
    public String screen() {
        StringBuilder sb = new StringBuilder("== " + (current() == null ? "(no activity)" : current().getClass().getSimpleName()) + "\n");
        for (View root : windows()) {
            if (root.isShown()) texts(root, sb);
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) sb.append("toast: ").append(toast).append('\n');
        ShadowToast.reset();
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String s = t.getText().toString();
            if (s.isEmpty() && t.getHint() != null) s = "(" + t.getHint() + ")";
            String id = idName(v);
            if (!s.isEmpty() || id != null) sb.append(id == null ? "" : "[" + id + "] ").append(s.replace('\n', ' ')).append('\n');
        } else if (v.isClickable() && idName(v) != null) {
            sb.append("[").append(idName(v)).append("]\n");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), sb);
        }
    }

    /** Draws the topmost window to a PNG file. */
    public void png(String path) throws Exception {
        List<View> roots = windows();
        View root = roots.get(roots.size() - 1);
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
