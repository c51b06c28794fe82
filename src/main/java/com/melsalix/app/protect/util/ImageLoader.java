/*
 * Loads app icons into ImageViews on a pool of five worker threads and caches them in BitmapCache
 * by package name. displayIcon records which app each view is now bound to, then either shows a
 * cached bitmap at once or clears the view and queues a LoadTask. LoadTask loads and caches the
 * icon and posts a DisplayTask to the handler. Both tasks drop the request once the view's binding
 * has moved to another app, so a reused view doesn't get an old icon.
 */
package com.melsalix.app.protect.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.melsalix.app.protect.model.AppInfo;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    private static ExecutorService executor = Executors.newFixedThreadPool(5);
    private static ImageLoader instance;
    public static int columnWidth;
    /**
     * Latest app bound to each view; weak keys let discarded views drop out, and the synchronized
     * wrapper lets worker threads and the handler thread share it.
     */
    private Map<ImageView, AppInfo> pendingViews = Collections.synchronizedMap(new WeakHashMap<ImageView, AppInfo>());
    /**
     * Bound to the looper of the thread that builds the loader, so posted DisplayTasks run on that
     * thread.
     */
    Handler handler = new Handler();
    Context context;

    public ImageLoader(Context context) {
        this.context = context;
        // Static, so each new loader overwrites it with a third of the screen width in pixels.
        columnWidth = context.getResources().getDisplayMetrics().widthPixels/3;
    }

    public static ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    public void displayIcon(AppInfo app, ImageView view) {
        // Recorded before any load starts so the staleness checks compare against this binding.
        pendingViews.put(view, app);
        Bitmap bmp = BitmapCache.get(app.packageName);
        if (bmp != null) {
            view.setImageBitmap(bmp);
        } else {
            // -1 means no placeholder, so a null icon leaves the view cleared.
            submitLoad(app, view, -1);
            view.setImageDrawable(null);
        }
    }

    private void submitLoad(AppInfo app, ImageView view, int loadingResource) {
        ImageRequest request = new ImageRequest(app, view, loadingResource);
        executor.submit(new LoadTask(request));
    }

    protected Bitmap loadIcon(AppInfo app) {
        return app.getIcon(context);
    }

    /**
     * True when the view has since been bound to another app.
     */
    boolean isRequestStale(ImageRequest request) {
        AppInfo app = pendingViews.get(request.view);
        if (app == null || !app.equals(request.app)) {
            return true;
        }
        return false;
    }

    private class ImageRequest {
        public AppInfo app;
        public ImageView view;
        public int placeholderId;

        public ImageRequest(AppInfo app, ImageView view, int placeholderId) {
            this.app = app;
            this.view = view;
            this.placeholderId = placeholderId;
        }
    }

    class LoadTask implements Runnable {
        ImageRequest request;

        LoadTask(ImageRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            try {
                if (isRequestStale(request))
                    return;
                Bitmap bmp = loadIcon(request.app);
                if (bmp != null) {
                    BitmapCache.put(request.app.packageName, bmp);
                }
                // Checked again after the slow load; the bitmap is still cached above, so the next
                // bind of that app hits the cache.
                if (isRequestStale(request))
                    return;
                DisplayTask task = new DisplayTask(bmp, request);
                handler.post(task);
            } catch (Throwable th) {
                // Failures are only logged, and the view keeps the null image set in displayIcon.
                th.printStackTrace();
            }
        }
    }

    class DisplayTask implements Runnable {
        Bitmap bitmap;
        ImageRequest request;

        public DisplayTask(Bitmap bitmap, ImageRequest request) {
            this.bitmap = bitmap;
            this.request = request;
        }

        @Override
        public void run() {
            if (isRequestStale(request))
                return;
            if (bitmap != null) {
                request.view.setImageBitmap(bitmap);
                request.view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else if (request.placeholderId > -1) {
                request.view.setImageResource(request.placeholderId);
                request.view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        }
    }
}
