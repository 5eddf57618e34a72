/*
 * Loads images described by plist dictionaries, or named by a path, and turns them into Drawables,
 * and also sets view backgrounds and reads EXIF data. The dictionary entry point picks its source
 * from the "srcLocation" value. Remote and URL sources are loaded by an AsyncTask on a new thread
 * pool while the calling thread polls a volatile flag until the task finishes. Bundle, local and
 * gallery sources are decoded directly from assets or from file paths. Background changes are
 * posted to the UI thread and chosen by API level and by the exact view class.
 */
package com.beldevio.android.appexe.core.media;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.dd.plist.NSDictionary;
import com.beldevio.android.appexe.UIParts.MobImageView;
import com.beldevio.android.appexe.core.AppExeMain;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.utils.MLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ImageManager {

    private static final ImageManager INSTANCE = new ImageManager();

    /**
     * These selector values are compared by AsyncRetrieveImage.doInBackground to choose between
     * the remote loader and the URL/stream loaders.
     */
    public static int SOURCE_REMOTE = 0;
    public static int SOURCE_DATABASE = 1;

    private ImageManager() {

    }

    public static ImageManager getImageMgr() {
        return INSTANCE;

    }

    /**
     * The image source is chosen by substring tests on srcLocation. "remoteFile" is tested before
     * "url", so a value containing both goes to the remote loader. Bundle, local and gallery
     * sources are tried only when the URL-based branches gave no image. "gallery" must match the
     * whole value, ignoring case, while "bundle" and "local" only need to appear in it.
     */
    private Drawable GetImage_dummy(NSDictionary dict) {

        Bitmap mBitmap;
        Drawable image = null;

        String srcLocation = MobUtils.getString(dict, "srcLocation");

        if (srcLocation == null) {

            return null;

        }

        // image is still null at this point, so the result depends only on which substring
        // srcLocation contains. Either branch blocks until the background load ends.
        if (image == null && (srcLocation.contains("remoteFile"))) {

            image = getImageFromURL(dict, SOURCE_REMOTE);

        } else if (image == null && (srcLocation.contains("url"))) {

            image = getImageFromURL(dict, SOURCE_DATABASE);

        }

        if (image == null && (srcLocation.contains("bundle") || srcLocation.contains("local") || srcLocation.equalsIgnoreCase("gallery"))) {

            try {

                String filename = MobUtils.getString(dict, "filename");
                String fileext = MobUtils.getString(dict, "fileext");
                String file = null;

                // A variable filename is resolved against the current page's data before the
                // extension is applied.
                if (MobUtils.isVariable(filename)) {

                    filename = MobUtils.getVariableFromSourceV3(MobUtils.getCurrentPageLayout().getPageData(), filename, dict, false);

                }

                // The extension is appended only when the name has no dot. For example "logo" with
                // fileext "png" becomes "logo.png", while "logo.jpg" is used as given.
                if (!filename.contains(".")) {

                    file = filename + "." + fileext;

                } else {

                    file = filename;

                }

                if (filename != null || fileext != null) {

                    // Only an exact, case-insensitive "bundle" reads from the app assets. Every
                    // other local or gallery value is decoded as a filesystem path.
                    if (srcLocation.equalsIgnoreCase("bundle")) {
                        image = new BitmapDrawable(AppExeMain.getSelf().getResources(), MobUtils.getBitmapFromAsset(file));

                    } else {

                        mBitmap = BitmapFactory.decodeFile(file);
                        image = new BitmapDrawable(AppExeMain.getSelf().getResources(), mBitmap);

                    }

                }

                // The asset lookup runs again whatever branch was taken above. When it gives null
                // and the dictionary has a "url" naming an existing file, that file's bitmap
                // replaces any image decoded above.
                if (MobUtils.getBitmapFromAsset(file) == null && MobUtils.getString(dict, "url") != null) {

                    File path = new File(MobUtils.getString(dict, "url"));

                    if (path.exists()) {

                        mBitmap = BitmapFactory.decodeFile(path.getAbsolutePath());

                        image = new BitmapDrawable(AppExeMain.getSelf().getResources(), mBitmap);

                    }
                }

            } catch (Exception e) {
            }

        }

        return image;
    }

    /**
     * Public entry for dictionary-described images. It may block the calling thread while a
     * URL-based image loads.
     */
    public Drawable GetImage(NSDictionary dict) {

        return GetImage_dummy(dict);

    }

    /**
     * Opens the named file through MobUtils with the flag false and decodes it as a Drawable,
     * closing the stream in finally. Any exception is logged and null is returned.
     */
    public Drawable GetImage(String imageName) {

        Drawable image = null;

        try {

            InputStream in = MobUtils.getFileInputStream(AppMgr.getAppMgr().getApplicationContext(), imageName, false);
            try {
                image = Drawable.createFromStream(in, "src");
            } finally {
                if (in != null) {
                    in.close();
                }
            }

        } catch (Exception e) {

            MLog.printStackTrace(e);

        }

        return image;
    }

    /**
     * Each call builds its own pool: 60 core threads, 80 maximum, a work queue bounded at 80 and a
     * 20-second keep-alive. It then blocks until the task clears isWaiting and returns the task's
     * image, which is null if loading failed.
     */
    public Drawable getImageFromURL(NSDictionary imageDict, int imagesource) {

        AsyncRetrieveImage retrieveImage = new AsyncRetrieveImage(imageDict);

        retrieveImage.setImageSource(imagesource);

        int corePoolSize = 60;
        int maximumPoolSize = 80;
        int keepAliveTime = 20;

        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);

        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue);

        // executeOnExecutor exists only from API 11. Older versions use the default execute().
        if (Build.VERSION.SDK_INT >= 11) {

            retrieveImage.executeOnExecutor(threadPoolExecutor);

        } else {

            retrieveImage.execute();

        }

        // block until the background task has loaded the image
        while (retrieveImage.isWaiting) {

            // An interrupted sleep is only printed, and polling continues. The method returns only
            // once the task has cleared the flag.
            try {

                Thread.sleep(100);

            } catch (InterruptedException e) {
                e.printStackTrace();

            }
        }

        // The task has already finished here, so shutdown lets the idle pool threads end after
        // their keep-alive.
        threadPoolExecutor.shutdown();

        return retrieveImage.image;
    }

    /**
     * Holds the request dictionary and source selector, and writes its result into image, which
     * getImageFromURL reads after polling. isWaiting is volatile, so its write from the background
     * thread is seen by the polling thread, along with the image assigned before it.
     */
    private class AsyncRetrieveImage extends AsyncTask<NSDictionary, Void, Void> {

        Drawable image;
        NSDictionary mParams;
        int source = 0;
        public volatile boolean isWaiting;

        public AsyncRetrieveImage(NSDictionary imageDict) {

            mParams = imageDict;

        }

        public void setImageSource(int imagesource) {

            source = imagesource;

        }

        @Override
        protected void onPreExecute() {

            // onPreExecute runs on the calling thread inside execute, so the flag is already true
            // when the polling loop starts.
            isWaiting = true;

        }

        @Override
        protected void onPostExecute(final Void unused) {

            isWaiting = false;

        }

        @Override
        protected Void doInBackground(final NSDictionary... arg) {

            // A dictionary without a "filename" key loads nothing. The flag is cleared at once and
            // image stays null.
            if (!mParams.containsKey("filename")) {

                isWaiting = false;

            } else {

                try {

                    if (source == SOURCE_REMOTE) {

                        image = MobUtils.getFileInputStreamFromMongodb(AppMgr.getAppMgr().getApplicationContext(), mParams, false);

                    } else {

                        // For the database source, a srcLocation equal to "url" (ignoring case)
                        // treats filename as an HTTP address. Anything else is read as a stream
                        // through MobUtils with the flag true.
                        if (MobUtils.getString(mParams, "srcLocation").equalsIgnoreCase("url")) {

                            image = drawableFromUrl(MobUtils.getString(mParams, "filename"));

                        } else {

                            InputStream in = MobUtils.getFileInputStream(AppMgr.getAppMgr().getApplicationContext(), mParams, true);
                            try {
                                image = Drawable.createFromStream(in, "src");
                            } finally {
                                if (in != null) {
                                    in.close();
                                }
                            }

                        }

                    }

                } catch (Exception e) {

                    MLog.printStackTrace(e);

                }

                // Cleared after a load or a logged failure, and always after image is assigned, so
                // the waiting thread never reads the field before it is final.
                isWaiting = false;
            }

            return null;
        }
    }

    /**
     * Posts the change to the UI thread. Below API 16 the deprecated setBackgroundDrawable is
     * used. For a MobImageView, matched by exact class, the background goes to its inner
     * mImageView rather than the wrapper.
     */
    public static void setBackgroundDrawable(final View view, final Drawable drawable) {
        AppExeMain.getSelf().runOnUiThread(new Runnable() {
            @SuppressWarnings("deprecation")
            @Override
            public void run() {

                if (Build.VERSION.SDK_INT < 16) {

                    if (view.getClass().equals(MobImageView.class)) {
                        MobImageView mobImageView = (MobImageView) view;
                        mobImageView.mImageView.setBackgroundDrawable(drawable);
                    } else {
                        view.setBackgroundDrawable(drawable);
                    }

                } else {

                    setBackgroundForJellyBean(view, drawable);

                }
            }
        });

    }

    /**
     * A MobImageView is switched to a software layer before its inner image view gets the
     * background. ImageView and every other view get setBackground directly on the view.
     */
    @TargetApi(16)
    private static void setBackgroundForJellyBean(View view, Drawable drawable) {
        if (view.getClass().equals(MobImageView.class)) {
            MobImageView mobImageView = (MobImageView) view;
            mobImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            mobImageView.mImageView.setBackground(drawable);
        } else if (view.getClass().equals(ImageView.class)) {
            view.setBackground(drawable);
        }else {
            view.setBackground(drawable);
        }

    }

    /**
     * Reads the whole stream into memory so it can be decoded twice: once for bounds only, and
     * once at reduced size.
     */
    private Drawable getImageFromDB(InputStream in) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;

        try {

            while ((len = in.read(buffer)) > -1) {

                baos.write(buffer, 0, len);

            }

            baos.flush();

            InputStream is1 = new ByteArrayInputStream(baos.toByteArray());
            // A second stream is needed because the bounds-only decode consumes is1.
            InputStream is2 = new ByteArrayInputStream(baos.toByteArray());

            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(is1, null, o);

            is1.close();

            final int IMG_REQUIRED_SIZE = 85;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;

            while (true) {
                // Halving continues while both halves stay at or above 85. For a 1000x800 image:
                // 500x400 gives scale 2, 250x200 gives 4, 125x100 gives 8; then 62 < 85 stops it,
                // so scale is 8.
                if (width_tmp / 2 < IMG_REQUIRED_SIZE || height_tmp / 2 < IMG_REQUIRED_SIZE) {
                    break;
                }

                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            BitmapFactory.Options io = new BitmapFactory.Options();

            // inSampleSize makes the decoder keep one pixel in every scale along each axis.
            io.inSampleSize = scale;

            return new BitmapDrawable(BitmapFactory.decodeStream(is2, null, io));
        } catch (IOException e) {

            e.printStackTrace();

        }

        return null;
    }

    /**
     * Opens an HTTP connection and decodes the response body, closing the stream and disconnecting
     * in finally blocks. IOExceptions reach the caller, and a body that does not decode gives
     * null.
     */
    public Drawable drawableFromUrl(String url) throws IOException {

        Bitmap x;

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.connect();

            InputStream input = connection.getInputStream();

            try {
                x = BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
        } finally {
            connection.disconnect();
        }

        if (x != null) {

            return new BitmapDrawable(AppExeMain.getSelf().getResources(), x);

        } else {

            return null;

        }

    }

    /**
     * Returns null for a null or empty dictionary. The path is the filename value immediately
     * followed by the fileext value. An IOException from ExifInterface also gives null.
     */
    public ExifInterface getImageExif(NSDictionary dict) {

        ExifInterface ei = null;
        String filename;

        if (dict != null && dict.count() > 0) {

            filename = MobUtils.getString(dict, "filename") + MobUtils.getString(dict, "fileext");

            try {

                ei = new ExifInterface(filename);

            } catch (IOException e) {

            }

            return ei;

        } else {

            return null;

        }
    }

    /**
     * Null input gives null, and a file ExifInterface cannot read also yields null.
     */
    public ExifInterface getImageExif(String filename) {

        ExifInterface ei = null;

        if (filename != null) {

            try {

                ei = new ExifInterface(filename);

            } catch (IOException e) {

            }

            return ei;

        } else {

            return null;

        }

    }

}
