/*
 * Saves remote images and PDF response bodies into device storage, and checks or requests the
 * storage permission those writes use. downloadImage fetches a bitmap on a background thread and
 * returns it through uiHandler, which calls the stored listener. saveImageToGallery writes a
 * bitmap as a PNG and then posts a toast message through the same handler. savePdf streams a
 * response body on its own thread and calls its listener from that thread. From Android Q on, both
 * writes insert into the MediaStore Downloads collection; before Q they write straight under the
 * shared Download folder.
 */
package app.util2;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.ResponseBody;

import tw.com.zalrirex.shopping.R;

/**
 * Handles downloading and saving images and PDFs to device storage.
 * Image download results are delivered through an internal Handler.
 */
public class MediaDownloader {

    /**
     * For downloadImage the result is the decoded Bitmap, or null on failure. For savePdf the
     * result is always null.
     */
    public interface SaveCallback<T> {
        void onResult(boolean success, T result);
    }

    /**
     * The listener used by downloadImage. Each downloadImage call replaces it before starting its
     * thread. savePdf calls its own listener directly.
     */
    private SaveCallback listener;
    /**
     * The no-argument Handler constructor binds this handler to the Looper of the thread that
     * creates the object, so listener calls run on that thread. Message codes: 0 delivers a
     * bitmap, 1 reports a failure, 2 shows the saved-image toast.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 0: {
                    // The bitmap can be null here, because BitmapFactory.decodeStream returns null
                    // for data it cannot decode. That case still arrives as code 0 with success
                    // true.
                    listener.onResult(true, (Bitmap) message.obj);
                    break;
                }
                case 1: {
                    listener.onResult(false, null);
                    break;
                }
                case 2: {
                    ToastHelper.show(AppUtils.getString(R.string.save_image));
                    break;
                }
            }
        }
    };

    /**
     * Creates the download folder if it is absent. From Q on this is the app-specific Downloads
     * directory; before Q it is the shared /Download folder.
     */
    public void ensureDownloadDir(Context context) {
        File downloadDir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        } else {
            downloadDir = new File(Environment.getExternalStorageDirectory() + "/Download");
        }
        if (!downloadDir.exists()) downloadDir.mkdirs();
    }

    public boolean hasStoragePermission(Context context) {
        // The WRITE_EXTERNAL_STORAGE result is kept only below R. From R on it is replaced by
        // READ_EXTERNAL_STORAGE, and from TIRAMISU on by READ_MEDIA_IMAGES, so exactly one
        // permission decides the answer. This is the same permission requestStoragePermission asks
        // for on each version.
        int permission = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permission = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            permission = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Stores the listener first so the handler can reach it, then downloads on a new thread. The
     * result always comes back through uiHandler, never directly from the worker thread.
     */
    public void downloadImage(final String url, SaveCallback listener) {
        this.listener = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL imageUrl = new URL(url);
                    // The connection is instrumented so Firebase Performance can record the
                    // request.
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(imageUrl.openConnection());
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(input);
                    input.close();
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = bitmap;
                    uiHandler.sendMessage(msg);
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = 1;
                    uiHandler.sendMessage(msg);
                } finally {
                    if (connection != null) connection.disconnect();
                }
            }
        }).start();
    }

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException. The
     * user's answer arrives in that Activity's permission-result callback with the given
     * requestCode.
     */
    public void requestStoragePermission(Context context, int requestCode) {
        String[] permissions = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
            } else {
                permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            }
        }
        androidx.core.app.ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
    }

    /**
     * Writes the bitmap as a PNG at quality 100. From Q on it inserts a Downloads MediaStore row
     * and writes through that row's file descriptor; before Q it writes fileName plus .png into
     * the shared Download folder. The code 2 toast message is posted from finally, so it follows
     * both the normal and the exception path.
     */
    public void saveImageToGallery(Context context, Bitmap bitmap, String fileName) {
        FileOutputStream outputStream = null;
        File imageFile = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                Uri uri = context.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                ParcelFileDescriptor output = context.getContentResolver().openFileDescriptor(uri, "w");
                outputStream = new ParcelFileDescriptor.AutoCloseOutputStream(output);
            } else {
                imageFile = new File(Environment.getExternalStorageDirectory() + "/Download", fileName + ".png");
                outputStream = new FileOutputStream(imageFile);
            }
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                // Before Q the file is not registered in MediaStore. This broadcast asks the media
                // scanner to index the file so galleries can show it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    intent.setData(Uri.fromFile(imageFile));
                    context.sendBroadcast(intent);
                }
                Message msg = new Message();
                msg.what = 2;
                uiHandler.sendMessage(msg);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The listener is called on the worker thread, not through uiHandler. Callers must switch
     * threads before touching views.
     */
    public void savePdf(final Context context, final String fileName, final ResponseBody body, final SaveCallback listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                OutputStream outputStream = null;
                InputStream input = null;
                try {
                    // Copies in 4096-byte chunks so the whole PDF is never held in memory. The
                    // loop ends when read returns -1 at the end of the stream.
                    byte[] readBuffer = new byte[4096];
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                        // The MIME type is looked up from MimeTypeMap for the pdf extension.
                        values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf"));
                        ContentResolver resolver = context.getContentResolver();
                        Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                        outputStream = resolver.openOutputStream(uri);
                    } else {
                        // This path appends .pdf to fileName. The MediaStore path above uses
                        // fileName as the display name as given.
                        File file = new File(Environment.getExternalStorageDirectory() + "/Download/" + fileName + ".pdf");
                        outputStream = new FileOutputStream(file);
                    }
                    input = body.byteStream();
                    while (true) {
                        int read = input.read(readBuffer);
                        if (read == -1) break;
                        outputStream.write(readBuffer, 0, read);
                    }
                    outputStream.flush();
                    input.close();
                    // The streams are closed here before success is reported. The finally block
                    // closes them again for the exception path and ignores any exception that
                    // closing raises.
                    outputStream.close();
                    listener.onResult(true, null);
                } catch (Exception e) {
                    listener.onResult(false, null);
                } finally {
                    try {
                        if (input != null) input.close();
                    } catch (Exception e) {
                    }
                    try {
                        if (outputStream != null) outputStream.close();
                    } catch (Exception e) {
                    }
                }
            }
        }).start();
    }
}
