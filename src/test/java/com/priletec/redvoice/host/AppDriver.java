/*
 * Hosts an Android app inside a Robolectric test the way the system would: start() sets up fake
 * location, camera, gallery and media services and launches the launcher activity, and public
 * calls such as tap, type, back and settle then drive it. Activities live in a stack of
 * controllers with a request-code list kept in step with it. pump() turns the starts, finishes and
 * service starts that Robolectric's shadows record into lifecycle moves on that stack, and hands
 * results back. settle() runs the main looper and pump() over and over, so a test usually acts,
 * settles, then reads screen().
 */
package com.priletec.redvoice.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlevik.http.okhttp.OkHttpClientImpl;
import com.nineoldandroids.animation.ValueAnimator;

import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

/**
 * The app's host under Robolectric: starts the LAUNCHER activity as Android would, keeps the back stack,
 * starts what the app starts, hands results back, and is driven by tapping, typing and going back.
 */
public class AppDriver {
    /**
     * The application that every system service, package query and recorded start is read from.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Back stack, bottom first; the last controller is the shown activity, and every change to it
     * keeps requestCodes the same size and order.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Request code of each stack entry at the same index; -1 means nobody waits for a result, so
     * closing it queues nothing.
     */
    private final List<Integer> requestCodes = new ArrayList<>();
    /**
     * Every activity ever launched, kept after it closes; windows() matches decor views against it
     * to find which activity owns a window.
     */
    private final List<Activity> launched = new ArrayList<>();
    /**
     * Results waiting for their caller, keyed by the activity under a closed one and run when that
     * activity comes back to the top; a later result for the same caller replaces an earlier one.
     */
    private final Map<Activity, Runnable> pending = new HashMap<>();
    /**
     * One controller per service component, so a second start of a running service only gets
     * onStartCommand, not onCreate again.
     */
    private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Surface callbacks already told that their surface exists; weak keys let callbacks of
     * discarded views be dropped.
     */
    private final Set<SurfaceHolder.Callback> surfaces = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * True while on the home screen: the top activity is already stopped, and the next launch or
     * reuse must not stop it again.
     */
    private boolean away;

    /** The device's camera: takes pictures of, and shows preview frames of, the image that {@link #camera} set. */
    @Implements(Camera.class)
    public static class HostCamera extends ShadowCamera {
        /**
         * Set by camera(); static, so shared by every driver in the JVM, and null leaves the calls
         * to plain Robolectric.
         */
        static File image;
        /**
         * The cached preview frame and the image it was made from; the frame is rebuilt only when
         * the image or the preview size changes.
         */
        private static File frameOf;
        private static byte[] frame;

        /**
         * Encodes the image at its own size and hands it to the jpeg callback only; the shutter
         * and raw callbacks are not called, and the camera argument is null.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            if (image == null) {
                super.takePicture(shutter, raw, jpeg);
                return;
            }
            BufferedImage img = picture(0, 0);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "jpg", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            jpeg.onPictureTaken(out.toByteArray(), null);
        }

        @Implementation
        protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
            super.setOneShotPreviewCallback(callback);
            // The shadow has recorded the callback by now; with no image set, nothing is delivered
            // here.
            if (callback == null || image == null) return;
            Camera.Size size = getParameters().getPreviewSize();
            // On the first call frameOf is null, so image != frameOf is true and frame.length is
            // never read while frame is still null. The length test catches a new preview size:
            // 640x480 needs 640*480*3/2 = 460800 bytes.
            if (image != frameOf || frame.length != size.width * size.height * 3 / 2) {
                // An NV21 frame, made once per image: the picture's luminance, then neutral colour.
                BufferedImage img = picture(size.width, size.height);
                frame = new byte[size.width * size.height * 3 / 2];
                // 128 is the neutral chroma value, so the interleaved VU half after the Y plane
                // leaves the picture grey.
                Arrays.fill(frame, (byte) 128);
                for (int y = 0; y < size.height; y++) {
                    for (int x = 0; x < size.width; x++) {
                        int rgb = img.getRGB(x, y);
                        // Integer luminance with the 0.299/0.587/0.114 weights: pure red (255, 0,
                        // 0) gives 255*299/1000 = 76.
                        frame[y * size.width + x] = (byte) ((((rgb >> 16) & 255) * 299 + ((rgb >> 8) & 255) * 587 + (rgb & 255) * 114) / 1000);
                    }
                }
                frameOf = image;
            }
            // Captured now, so a later rebuild of the static frame does not change what this
            // callback receives.
            byte[] shown = frame;
            // Delayed 100 ms on the main looper, so the frame arrives during a later idle such as
            // settle(), not inside this call.
            new Handler(Looper.getMainLooper()).postDelayed(() -> invokePreviewCallback(shown), 100);
        }

        /** The image, centred on white at the given size (0: its own size). */
        private static BufferedImage picture(int width, int height) {
            try {
                BufferedImage src = ImageIO.read(image);
                int w = width > 0 ? width : src.getWidth(), h = height > 0 ? height : src.getHeight();
                // Fits the image inside w by h and keeps its aspect ratio; the margins stay white.
                // A 400x200 source in 100x100 gives scale 0.25 and a 100x50 picture drawn at (0,
                // 25).
                double scale = Math.min((double) w / src.getWidth(), (double) h / src.getHeight());
                int sw = (int) (src.getWidth() * scale), sh = (int) (src.getHeight() * scale);
                BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = out.createGraphics();
                g.setColor(java.awt.Color.WHITE);
                g.fillRect(0, 0, w, h);
                g.drawImage(src, (w - sw) / 2, (h - sh) / 2, sw, sh, null);
                g.dispose();
                return out;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** The device's gallery (MediaStore): one row per image put in it or saved to it, newest first. */
    public static class Gallery extends ContentProvider {
        /**
         * Files in the order they were added, oldest first; index i has row id i + 1.
         */
        static final List<File> images = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Builds rows for the requested columns only; selection, arguments and sort order are
         * ignored, and rows come out last-added first.
         */
        @Override public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            for (int i = images.size() - 1; i >= 0; i--) {
                File f = images.get(i);
                // Entries inserted but not yet written (length 0) are left out, so a half-saved
                // image is not listed.
                if (f.length() == 0) continue;
                Object[] row = new Object[projection.length];
                for (int k = 0; k < projection.length; k++) {
                    switch (projection[k]) {
                        case MediaStore.MediaColumns.DATA: row[k] = f.getPath(); break;
                        case MediaStore.MediaColumns.DISPLAY_NAME: row[k] = f.getName(); break;
                        // Adds the index to the file time in seconds so that later entries count
                        // as newer even with equal timestamps: two files from second t at indices
                        // 0 and 1 get t and t + 1.
                        case MediaStore.MediaColumns.DATE_ADDED: row[k] = f.lastModified() / 1000 + i; break;
                        case MediaStore.MediaColumns.MIME_TYPE: row[k] = getType(Uri.fromFile(f)); break;
                        case MediaStore.MediaColumns.SIZE: row[k] = f.length(); break;
                        // Matches insert()'s id (the list size after adding) and openFile()'s id -
                        // 1 lookup.
                        case MediaStore.MediaColumns._ID: row[k] = i + 1L; break;
                        default: row[k] = 300;
                    }
                }
                c.addRow(row);
            }
            return c;
        }
        /**
         * Chosen by extension alone: .png in any case is PNG, anything else JPEG.
         */
        @Override public String getType(Uri uri) { return uri.getPath().toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues v) {
            // Without RELATIVE_PATH the file goes under the public Pictures directory; with it,
            // that path names a directory under public external storage.
            String dir = v.containsKey(MediaStore.MediaColumns.RELATIVE_PATH) ? v.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) : Environment.DIRECTORY_PICTURES;
            images.add(new File(Environment.getExternalStoragePublicDirectory(dir), v.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)));
            // The id is the new size, so the third insert returns .../3, which openFile() maps
            // back to index 2.
            return ContentUris.withAppendedId(uri, images.size());
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Creates the parent directories so that writing through the descriptor can create the
            // file.
            File f = images.get((int) ContentUris.parseId(uri) - 1);
            f.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(mode));
        }
        /**
         * Deletes and updates change nothing and report zero rows.
         */
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Starts the activity that the manifest marks MAIN/LAUNCHER. */
    public Activity start() {
        // NineOldAndroids' 10 ms frame is shorter than Robolectric's vsync step, so its endless spinners would never yield.
        ValueAnimator.setFrameDelay(30);
        // The location service and both providers report enabled, so the app's location checks
        // pass.
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Registered under the MediaStore authority, so the app's queries, inserts and opens on
        // MediaStore URIs reach Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // The player knows a recording's length from its WAV data (16 kHz mono 16-bit after a 44-byte header).
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(
                (int) ((new File((String) ReflectionHelpers.getField(ds, "dataSource")).length() - 44) / 32), 0));
        // Registers a back and a front camera with sensor orientations of 90 and 270 degrees, so
        // camera code finds both.
        for (int facing : new int[] {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270;
            ShadowCamera.addCameraInfo(facing, info);
        }
        // Limited to the app's package; the first match is launched with request code -1, since
        // nothing waits for its result.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        launch(main.setClassName(app, found.get(0).activityInfo.name), -1);
        return current();
    }

    /** Finishes every activity, top first. */
    public void finishAll() {
        while (!stack.isEmpty()) destroy(stack.size() - 1);
        // destroy() bypasses close(), so activities finished here hand back no results.
        away = false;
    }

    /** The home key: the shown activity stops, as when the user leaves the app. */
    public void home() {
        // Stops the top only if it is not stopped already, so a second home() does nothing more.
        if (!stack.isEmpty() && !away) stack.get(stack.size() - 1).pause().stop();
        away = true;
    }

    /** A configuration change: the shown activity is destroyed and made again from its saved state. */
    public Activity recreate() {
        // The controller swaps in a new activity, so current() returns the new instance while the
        // stack entry and its request code stay.
        stack.get(stack.size() - 1).recreate();
        return current();
    }

    /** The user opens the app again: its activities close and the launcher starts, with the data it saved. */
    public Activity restart() {
        finishAll();
        // Handles whatever the teardown recorded (starts, service stops) before start() launches
        // the launcher again.
        pump();
        return start();
    }

    /** From now on the camera sees this image. */
    public void camera(File image) {
        // A new image reference also makes the next preview rebuild its frame.
        HostCamera.image = image;
    }

    /** Puts images into the device's gallery. */
    public void gallery(File... images) {
        Gallery.images.addAll(Arrays.asList(images));
    }

    /** Connects the device to that Wi-Fi. */
    public void wifi(String ssid, String mac) {
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        // The SSID is passed as UTF-8 bytes; this info is what the WifiManager then reports as the
        // connection.
        shadowOf(wm).setConnectionInfo(new WifiInfo.Builder().setSsid(ssid.getBytes(StandardCharsets.UTF_8)).setBssid(mac).build());
    }

    /** Calls a method of the JavaScript interface that the shown page added, as the page's script would; the words are its arguments, the last one taking the rest. */
    public Object js(String method, String args) throws Exception {
        // Looks through the shown windows bottom first and uses the first WebView in each; the
        // first method with that name and @JavascriptInterface is called, even when there are
        // overloads.
        for (View root : windows()) {
            WebView web = first(root, WebView.class);
            if (web == null) continue;
            Map<String, Object> bridges = ReflectionHelpers.getField(shadowOf(web), "javascriptInterfaces");
            for (Object bridge : bridges.values()) {
                for (Method m : bridge.getClass().getMethods()) {
                    if (!m.getName().equals(method) || !m.isAnnotationPresent(JavascriptInterface.class)) continue;
                    int n = m.getParameterCount();
                    // The split limit n makes the last parameter take the rest: for (int, String)
                    // and "42 Ann Lee" the values are 42 and "Ann Lee". With too few words the
                    // later parameters stay null.
                    String[] words = n == 0 ? new String[0] : args.split("\\s+", n);
                    Object[] values = new Object[n];
                    for (int i = 0; i < n && i < words.length; i++) {
                        Class<?> t = m.getParameterTypes()[i];
                        // Only int and boolean are converted; a parameter of any other type gets
                        // the word as a String.
                        values[i] = t == int.class ? Integer.valueOf(words[i]) : t == boolean.class ? Boolean.valueOf(words[i]) : words[i];
                    }
                    return m.invoke(bridge, values);
                }
            }
        }
        // Thrown when no shown page exposes such a method.
        throw new NoSuchMethodException(method);
    }

    /** The first view of that type in the tree, depth first. */
    private static <T extends View> T first(View v, Class<T> type) {
        // The view is checked before its children, so an outer match wins over one nested inside
        // it.
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = first(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper and lets background work (HTTP, timers) finish, for about the given time or until the app's HTTP calls are answered. */
    public AppDriver settle(long millis) {
        // Counts real time, not looper time; each round moves the main looper 50 ms ahead and then
        // sleeps 20 ms so background threads can deliver.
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
        // A final idle runs main-looper tasks that are already due, and pump() then acts on what
        // they started or finished.
        shadowOf(Looper.getMainLooper()).idle();
        pump();
        return this;
    }

    /** The app's HTTP calls still running (on a loaded machine an answer may take longer than a settle). */
    private static int httpCalls() {
        // Reads the client held by the app's HTTP singleton; a count above zero extends settle().
        OkHttpClient client = ReflectionHelpers.getField(OkHttpClientImpl.getInstance(), "mOkHttpClient");
        return client.dispatcher().runningCallsCount();
    }

    /** Starts what was started and closes what finished. */
    private void pump() {
        // Repeats until a pass changes nothing, since each launch or close can record new starts,
        // finishes or results.
        for (boolean again = true; again; ) {
            again = false;
            Activity top = current();
            if (top != null) {
                // Starts for a result are checked first so that their request code is kept; the
                // next application-level start is dropped alongside, as it is taken to be the same
                // start.
                ShadowActivity.IntentForResult r = shadowOf(top).getNextStartedActivityForResult();
                if (r != null) {
                    shadowOf(app).getNextStartedActivity();
                    launch(r.intent, r.requestCode);
                    again = true;
                    continue;
                }
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                launch(next, -1);
                again = true;
                continue;
            }
            // Closes one finished activity per pass, top first, then starts over, since close()
            // shifts the indices above it.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).get();
                if (a.isFinishing() || a.isDestroyed()) {
                    close(i);
                    again = true;
                    break;
                }
            }
            // Started services are created or get the intent again; stopped ones are destroyed and
            // forgotten, so a later start creates them anew.
            for (Intent svc; (svc = shadowOf(app).getNextStartedService()) != null; again = true) startService(svc);
            for (Intent svc; (svc = shadowOf(app).getNextStoppedService()) != null; again = true) {
                ServiceController<? extends Service> c = services.remove(svc.getComponent());
                if (c != null) c.destroy();
            }
        }
        // Once the stack is stable, surfaces in the shown windows announce themselves.
        for (View root : windows()) surfaces(root);
    }

    private void startService(Intent intent) {
        ServiceController<? extends Service> c = services.get(intent.getComponent());
        if (c == null) {
            try {
                c = Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("not startable: " + intent, e);
            }
            services.put(intent.getComponent(), c);
        }
        // startCommand gets flags 0 and the number of services held as its start id.
        c.withIntent(intent).startCommand(0, services.size());
    }

    /** A shown SurfaceView's surface reports itself created to the callbacks added to it. */
    private void surfaces(View v) {
        if (v instanceof SurfaceView && v.isShown()) {
            SurfaceHolder holder = ((SurfaceView) v).getHolder();
            // Walks a copy so callbacks that add or remove callbacks do not disturb the loop; one
            // already in surfaces is skipped, so each hears surfaceCreated once.
            for (SurfaceHolder.Callback cb : new ArrayList<>(((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks())) {
                if (surfaces.add(cb)) {
                    cb.surfaceCreated(holder);
                    // Reports RGBA_8888 and the view's current size; a view not laid out yet
                    // reports 0 by 0.
                    cb.surfaceChanged(holder, PixelFormat.RGBA_8888, v.getWidth(), v.getHeight());
                }
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) surfaces(((ViewGroup) v).getChildAt(i));
    }

    private void launch(Intent intent, int requestCode) {
        ComponentName cn = intent.getComponent();
        // Intents with no explicit component, or aimed at another package, are only printed:
        // nothing is pushed and no result comes back.
        if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
            System.out.println("(outside the app: " + intent + ")");
            return;
        }
        Class<? extends Activity> cls;
        int launchMode;
        try {
            cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
            // launchMode comes from the manifest entry; a class that is not an Activity, or not
            // declared, ends in IllegalStateException.
            launchMode = app.getPackageManager().getActivityInfo(cn, 0).launchMode;
        } catch (Exception e) {
            throw new IllegalStateException("not startable: " + cn, e);
        }
        boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        // Looks from the top down for an instance to reuse: same class with CLEAR_TOP, or with a
        // manifest launch mode of singleTask or singleTop anywhere in the stack, or with the
        // SINGLE_TOP flag only when it is on top. With CLEAR_TASK nothing is reused; the whole
        // stack is cleared below.
        for (int i = stack.size() - 1; i >= 0; i--) {
            boolean same = stack.get(i).get().getClass() == cls;
            if (clearTask || (same && ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                    || launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                    || ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && i == stack.size() - 1)))) {
                if (same && !clearTask) {
                    // CLEAR_TOP on a standard activity (no SINGLE_TOP flag) finishes it too and starts it anew.
                    boolean anew = launchMode == ActivityInfo.LAUNCH_MULTIPLE && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0;
                    // Read before anything above is destroyed: the activity is stopped if it sat
                    // under another one or the user was on the home screen.
                    boolean stopped = away || i < stack.size() - 1;
                    while (stack.size() > i + (anew ? 0 : 1)) destroy(stack.size() - 1);
                    if (anew) break;
                    // Brought to the front from behind (or from the home screen), it is restarted before it gets the intent.
                    away = false;
                    if (stopped) stack.get(i).restart();
                    stack.get(i).newIntent(intent).resume();
                    return;
                }
            }
        }
        if (clearTask) while (!stack.isEmpty()) destroy(stack.size() - 1);
        // The shown activity is stopped before the new one is set up, unless the user was on the
        // home screen.
        if (!stack.isEmpty() && !away) stack.get(stack.size() - 1).pause().stop();
        away = false;
        // setup() takes the new activity through create, start, resume and visible.
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        launched.add(current());
        requestCodes.add(requestCode);
    }

    /**
     * Removes the entry and its request code together, keeping the two lists aligned; unlike
     * close(), it queues no result.
     */
    private void destroy(int i) {
        ActivityController<? extends Activity> c = stack.remove(i);
        requestCodes.remove(i);
        try {
            c.pause().stop().destroy();
        } catch (RuntimeException ignored) {
            // already gone
        }
    }

    private void close(int i) {
        // The finished activity and its request code are read before destroy() removes them, for
        // the result.
        Activity gone = stack.get(i).get();
        int requestCode = requestCodes.get(i);
        destroy(i);
        if (i > 0) {
            // A result waits for its caller to come back, even when the finished activity was not on top.
            ActivityController<? extends Activity> below = stack.get(i - 1);
            int code = shadowOf(gone).getResultCode();
            Intent data = shadowOf(gone).getResultIntent();
            // A request code of -1 queues nothing; the runnable calls below.get() when it runs, so
            // it reaches whichever instance is current then.
            if (requestCode >= 0) pending.put(below.get(), () -> shadowOf(below.get()).callOnActivityResult(requestCode, code, data));
            // True only when the closed activity was on top; only then does the one below come
            // forward, get any waiting result first, and then restart and resume.
            if (i == stack.size()) {
                Runnable result = pending.remove(below.get());
                if (result != null) result.run();
                below.restart().resume();
            }
        }
    }

    /** Taps the topmost shown view whose id name or text is the given one. */
    public boolean tap(String what) {
        // Returns true once a view is found, whether or not anything handled the tap.
        View v = find(what);
        if (v == null) return false;
        // A link whose text is the target is clicked itself, not the text view that holds it.
        ClickableSpan link = link(v, what);
        if (link != null) {
            link.onClick(v);
        } else if (!v.performClick()) {
            for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
                if (p.getParent() instanceof AdapterView) {
                    // A list row: the list hears the tap as an item click.
                    AdapterView<?> list = (AdapterView<?>) p.getParent();
                    int position = list.getPositionForView(p);
                    list.performItemClick(p, position, list.getItemIdAtPosition(position));
                    break;
                }
                // The first clickable ancestor takes the tap, and the walk stops there.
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
        // False when nothing is found or no long-click listener used the tap.
        return v != null && v.performLongClick();
    }

    public boolean type(String what, String text) {
        View v = find(what);
        // Returns false and changes nothing when the target is missing or is not an EditText.
        if (!(v instanceof EditText)) return false;
        ((EditText) v).setText(text);
        return true;
    }

    /** Types at the end of a field's text, as a keyboard does. */
    public boolean append(String what, String text) {
        View v = find(what);
        if (!(v instanceof EditText)) return false;
        ((EditText) v).setSelection(((EditText) v).length());
        ((EditText) v).getText().insert(((EditText) v).getSelectionStart(), text);
        return true;
    }

    /** The link inside a text view's text that reads the given text. */
    private static ClickableSpan link(View v, String what) {
        if (!(v instanceof TextView) || !(((TextView) v).getText() instanceof Spanned)) return null;
        Spanned text = (Spanned) ((TextView) v).getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            // Compares the whole link text, so a link reading "Read more" is not matched by
            // "Read".
            if (what.equals(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString())) return span;
        }
        return null;
    }

    public void back() {
        Activity top = current();
        // Only onBackPressed runs here; the stack changes at the next pump(), once it sees the
        // activity finishing.
        if (top != null) top.onBackPressed();
    }

    /**
     * The topmost view on screen with that id name or text (or a link in a text that reads it); else one scrolled
     * out of sight, scrolled into view. ID@TEXT is the view with that id in the list row that shows TEXT.
     */
    public View find(String what) {
        List<View> roots = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        // Reversed so that the topmost window, such as a dialog, is searched first.
        Collections.reverse(roots);
        int at = what.indexOf('@');
        // The first pass takes only views with visible area on screen; the second takes shown
        // views that are clipped or scrolled away.
        for (boolean onScreen : new boolean[] {true, false}) {
            for (View root : roots) {
                View v = find(root, what, onScreen);
                // For ID@TEXT (the @ must come after the first character) the view showing TEXT is
                // found, climbed to its row, the direct child of a list, and that row is searched
                // for ID; "delete@Milk" gives the delete view in the row that shows Milk.
                if (v == null && at > 0 && (v = find(root, what.substring(at + 1), onScreen)) != null) {
                    while (v.getParent() instanceof View && !(v.getParent() instanceof AdapterView || v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
                    v = find(v, what.substring(0, at), onScreen);
                }
                if (v != null) {
                    // An off-screen match is scrolled into view at once, before it is returned.
                    if (!onScreen) v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
                    return v;
                }
            }
        }
        return null;
    }

    private View find(View v, String what, boolean onScreen) {
        // A hidden view hides its whole subtree; in the first pass a view with no visible area is
        // skipped with all its children.
        if (!v.isShown() || (onScreen && !v.getGlobalVisibleRect(new Rect()))) return null;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children go last to first and before the parent, so the child drawn on top and the
            // deepest match win.
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View f = find(g.getChildAt(i), what, onScreen);
                if (f != null) return f;
            }
        }
        if (what.equals(idName(v))) return v;
        // The text must equal the view's whole text, or a link inside it.
        if (v instanceof TextView && (what.equals(String.valueOf(((TextView) v).getText())) || link(v, what) != null)) return v;
        return null;
    }

    /** Opens the side drawer of the current screen, as the edge swipe does. */
    public boolean openDrawer() {
        View root = current() == null ? null : current().getWindow().getDecorView();
        // Only the current activity's decor view is searched; false when there is no activity or
        // no DrawerLayout.
        DrawerLayout drawer = root == null ? null : first(root, DrawerLayout.class);
        // Opens the start-edge drawer without animation, so no settle is needed before it counts
        // as open.
        if (drawer != null) drawer.openDrawer(GravityCompat.START, false);
        return drawer != null;
    }

    /** The shown windows, bottom first, less those of the activities under the current one. */
    private List<View> windows() {
        List<View> out = new ArrayList<>();
        // The owner is the launched activity whose decor view is this root, else the first
        // Activity in the root's context chain, which covers dialogs built on an activity.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            Activity owner = null;
            for (Activity a : launched) {
                if (a.getWindow().peekDecorView() == root) owner = a;
            }
            for (Context c = root.getContext(); owner == null && c instanceof ContextWrapper; c = ((ContextWrapper) c).getBaseContext()) {
                if (c instanceof Activity) owner = (Activity) c;
            }
            // Windows with no owning activity, such as those built on the application context,
            // always pass; those of other activities are left out.
            if (root.isShown() && (owner == null || owner == current())) out.add(root);
        }
        return out;
    }

    private static String idName(View v) {
        // Only ids in the app's own resource package (top byte 0x7f) get a name; framework ids and
        // ids with no resource return null.
        if (v.getId() == View.NO_ID || v.getId() >>> 24 != 0x7f) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The current activity and the texts on every shown window, top window last. */
    public String screen() {
        // The header names the screen: the home screen, no activity, or the top activity's simple
        // class name.
        StringBuilder sb = new StringBuilder("== " + (away ? "(home screen)" : current() == null ? "(no activity)" : current().getClass().getSimpleName()) + "\n");
        // On the home screen no windows are listed, only the notifications.
        for (View root : away ? Collections.<View>emptyList() : windows()) {
            if (root.isShown()) texts(root, sb);
        }
        if (away) sb.append(notifications());
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) sb.append("toast: ").append(toast).append('\n');
        // Reset so each toast shows up in one screen() only.
        ShadowToast.reset();
        return sb.toString();
    }

    /** Taps the newest notification. */
    public boolean openNotification() throws PendingIntent.CanceledException {
        // Newest by its when field; send() fires the content intent as tapping the notification
        // would.
        Optional<Notification> n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream().max(Comparator.comparingLong(x -> x.when));
        if (n.isPresent()) n.get().contentIntent.send();
        return n.isPresent();
    }

    /** The notifications shown, a line each. */
    public String notifications() {
        StringBuilder sb = new StringBuilder();
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            // Title and text come from the extras; a missing one prints as null.
            sb.append("notification: ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" / ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        // Views with no visible area are left out along with all their children.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String s = t.getText().toString();
            // An empty field shows its hint in brackets, such as "(Email)".
            if (s.isEmpty() && t.getHint() != null) s = "(" + t.getHint() + ")";
            String id = idName(v);
            // Newlines become spaces so each view takes one line; a view with neither text nor id
            // name is skipped.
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
        // The topmost shown window of the current screen, such as an open dialog; with none shown,
        // roots.get throws.
        View root = roots.get(roots.size() - 1);
        // createBitmap rejects zero sizes, so a window not laid out yet is drawn 1 by 1.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
