/*
 * Drives profile-photo capture. It checks and requests camera or storage permissions, launches the
 * camera or the gallery picker for a result, and starts a square crop on a chosen file. photoFile
 * is the shared state: openCamera and refreshPhotoFile set it through createPhotoFile, and
 * getPhotoFile exposes it. The constructor's context must be an Activity, because intents, crops
 * and permission requests are started through it by casting. The fixed request codes are 0 and 1
 * for permissions, 2 for the camera, 3 for picking, plus the crop library's own code, which lets
 * the Activity route each result callback.
 */
package app.util2;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;

import tw.com.zalrirex.shopping.R;

import com.soundcloud.android.crop.Crop;

/**
 * Manages the camera/gallery/crop flow for picking and cropping photos.
 * Holds the temporary photo file used across the capture -> crop lifecycle.
 */
public class PhotoPicker {

    private Context context;
    /**
     * Taken from the crop library's request code so the crop result can be recognised in
     * onActivityResult.
     */
    private int cropRequestCode = Crop.REQUEST_CROP;
    private File photoFile;

    public PhotoPicker(Context context) {
        this.context = context;
    }

    private boolean hasPermission(String permission) {
        return androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Uses the path from AppUtils.getDefaultProfilePath when external storage is mounted, and
     * otherwise profile.img in the app cache directory. It only builds the File object and does
     * not create anything on disk.
     */
    private File createPhotoFile(Context context) {
        File file;
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            String path = AppUtils.getDefaultProfilePath(context);
            file = new File(path);
        } else {
            file = new File(context.getCacheDir(), "profile.img");
        }
        return file;
    }


    /**
     * Builds the permission list for the given type and requests all of it at once, using type as
     * the request code. A type matching neither code sends an empty array. Camera requests also
     * include the storage permission that fits the Android version.
     */
    private void requestPermissions(int type) {
        String[] permissions = {};
        if (type == getCameraPermissionRequest()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions = new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_MEDIA_IMAGES
                };
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                permissions = new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
            } else {
                permissions = new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
            }
        } else if (type == getStoragePermissionRequest()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions = new String[]{
                        Manifest.permission.READ_MEDIA_IMAGES,
                };
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                permissions = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                };
            } else {
                permissions = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
            }
        }
        androidx.core.app.ActivityCompat.requestPermissions((Activity) context, permissions, type);
    }

    /**
     * From Q on, creates the app-specific Pictures directory. Before Q, it creates the
     * Android/data folder for this package and its image subfolder under shared storage.
     */
    public void ensureStorageDirs() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File externalDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (!externalDir.exists()) externalDir.mkdirs();
        } else {
            String appDirPath = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName();
            File appDir = new File(appDirPath);
            if (!appDir.exists()) appDir.mkdirs();
            String imageDirPath = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/image";
            File imageDir = new File(imageDirPath);
            if (!imageDir.exists()) imageDir.mkdirs();
        }
    }


    /**
     * Decodes the default profile image and re-encodes it as a JPEG at quality 80 at the profile
     * image path. Any exception while writing is caught and dropped.
     */
    public void saveCompressedCopy(Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPurgeable = true;
        // Gives the decoder a 12 KB scratch buffer.
        options.inTempStorage = new byte[12 * 1024];
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inInputShareable = true;
        String sourcePath = AppUtils.getDefaultProfilePath(context);
        Bitmap bitmap = BitmapFactory.decodeFile(sourcePath, options);
        try {
            String targetPath = AppUtils.getProfileImagePath(context);
            try (FileOutputStream fos = new FileOutputStream(new File(targetPath))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.flush();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens the URI read-only through the content resolver and decodes from its file descriptor.
     * Null options means a default decode. Returns null if the URI cannot be opened or any step
     * throws.
     */
    public Bitmap decodeBitmap(Context context, Uri uri, BitmapFactory.Options options) {
        try {
            ParcelFileDescriptor parcelDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fd = parcelDescriptor.getFileDescriptor();
            Bitmap bitmap = null;
            if (options != null) {
                bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
            } else {
                bitmap = BitmapFactory.decodeFileDescriptor(fd);
            }
            parcelDescriptor.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    public File getPhotoFile() {
        return photoFile;
    }


    /**
     * Maps an absolute file path to a MediaStore image URI. It first looks for a row whose DATA
     * column equals the path and appends that row's _ID; for example, id 42 gives the images
     * collection URI ending in /42. With no matching row, it inserts a row for the path if the
     * file exists, and returns null if the file does not exist.
     */
    public Uri getMediaUri(Context context, String fileName) {
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.ImageColumns._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{fileName},
                null
        );
        if (cursor != null && cursor.moveToFirst()) {
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
            int id = cursor.getInt(idx);
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else {
            if (cursor != null) cursor.close();
            // This local variable shadows the photoFile field, which is left unchanged here.
            File photoFile = new File(fileName);
            if (photoFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, fileName);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        return null;
    }

    public int getCropRequestCode() {
        return cropRequestCode;
    }


    /**
     * Only camera permission is checked. Without it, the permission request is sent and the camera
     * is not opened in this call, so openCamera has to be called again once permission is granted.
     */
    public void openCamera() {
        ensureStorageDirs();
        if (hasPermission(Manifest.permission.CAMERA)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // resolveActivity returns null when no installed app handles image capture, which
            // leads to the not-found toast.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                photoFile = createPhotoFile(context);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri imgUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", photoFile);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                }
                ((Activity) context).startActivityForResult(intent, getCameraRequestCode());
            } else {
                ToastHelper.show(AppUtils.getString(R.string.not_find_camera));
            }
        } else {
            requestPermissions(getCameraPermissionRequest());
        }
    }


    /**
     * The permission checked depends on the version: READ_MEDIA_IMAGES from TIRAMISU,
     * READ_EXTERNAL_STORAGE from R, and both read and write storage before that. This matches what
     * the storage permission request asks for.
     */
    public void openGallery() {
        ensureStorageDirs();
        boolean hasPermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            hasPermission = hasPermission(Manifest.permission.READ_MEDIA_IMAGES);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            hasPermission = hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            hasPermission = hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (hasPermission) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            ((Activity) context).startActivityForResult(intent, getPickRequestCode());
        } else {
            requestPermissions(getStoragePermissionRequest());
        }
    }


    /**
     * Starts a square crop. From N on, the same FileProvider URI is both source and destination,
     * so the crop overwrites the file itself; before N the output goes to the profile image path
     * instead.
     */
    public void startCrop(File photoFile) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri photoUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", photoFile);
            Crop.of(photoUri, photoUri).asSquare().start((Activity) context);
        } else {
            Crop.of(Uri.fromFile(photoFile), Uri.fromFile(new File(AppUtils.getProfileImagePath(context)))).asSquare().start((Activity) context);
        }
    }


    /**
     * Converts the EXIF orientation tag into degrees. ROTATE_90, ROTATE_180 and ROTATE_270 give
     * 90, 180 and 270; any other value, a missing tag or a read error gives 0.
     */
    public int readExifRotation(String photoPath) {
        try {
            ExifInterface exif = new ExifInterface(photoPath);
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (rotation) {
                case ExifInterface.ORIENTATION_ROTATE_90: {
                    return 90;
                }
                case ExifInterface.ORIENTATION_ROTATE_180: {
                    return 180;
                }
                case ExifInterface.ORIENTATION_ROTATE_270: {
                    return 270;
                }
                default: {
                    return 0;
                }
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Rebuilds the reference through createPhotoFile. It can point to a different place than
     * before if the external storage state has changed since.
     */
    public void refreshPhotoFile() {
        this.photoFile = createPhotoFile(context);
    }

    public int getCameraRequestCode() {
        return 2;
    }

    /**
     * The permission request codes 0 and 1 are distinct from the activity request codes 2 and 3,
     * so each kind of callback can be told apart.
     */
    public int getCameraPermissionRequest() {
        return 0;
    }

    public int getStoragePermissionRequest() {
        return 1;
    }

    public int getPickRequestCode() {
        return 3;
    }
}
