/*
 * Manages the app's on-device file storage: it creates media folders, clears caches, writes
 * bitmaps and streams to disk, computes folder sizes, unzips archives and deletes files and folder
 * trees. Its main flow caches downloaded summary images. getFilePathFromDownloadImageURLForSummary
 * maps a download URL to a local path, the response stream is written through a ".temp" file and
 * renamed into place, and a FileInputStream over the saved copy is returned. Later lookups and
 * deletions reuse the same URL-to-path mapping, so they find the same file. Paths built from URL
 * parameters or zip entry names are canonicalized and used only if they stay inside their target
 * folder.
 */
package com.zoho.creator.ui.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.PermissionChecker;

import com.zoho.creator.framework.model.components.form.ZCField;
import com.zoho.creator.framework.model.components.form.ZCFieldType;
import com.zoho.creator.framework.utils.ZOHOCreator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Holds only static helpers and no fields, so every location is recomputed from the Context on
 * each call.
 */
public class StorageUtil {
   

    /**
     * Creates the audio, photo/original, video and file folders under the app's external files
     * directory, each named by a string resource formatted with the app label. It clears the
     * report-images folder under the photo folder and ensures a share_dummy folder in internal
     * files storage. Any exception is printed and the remaining steps are skipped.
     */
    public static void init(Context context) {
        try {


            // If the app label is a literal string rather than a resource, labelRes is 0 and
            // getString throws, so the catch below skips every folder step.
            String applicationName = context.getString(context.getApplicationInfo().labelRes);

            File rootPath = context.getExternalFilesDir(null);

            File audioPath = new File(rootPath, context.getResources().getString(R.string.filelocation_folder_label_audio, applicationName));
            if (!audioPath.exists()) {
                audioPath.mkdirs();
            }

            // mkdirs also creates the photo folder itself on the way to the "original" subfolder.
            File photoPath = new File(rootPath, context.getResources().getString(R.string.filelocation_folder_label_photo, applicationName) + File.separator + "original");
            if (!photoPath.exists()) {
                photoPath.mkdirs();
            }


            File videoPath = new File(rootPath, context.getResources().getString(R.string.filelocation_folder_label_video, applicationName));
            if (!videoPath.exists()) {
                videoPath.mkdirs();
            }


            File filePath = new File(rootPath, context.getResources().getString(R.string.filelocation_folder_label_file, applicationName));
            if (!filePath.exists()) {
                filePath.mkdirs();
            }


            // Cached report images from earlier runs are cleared on every init through
            // ZCBaseUtil.deleteFilesInFolder, and only when the folder already exists.
            File zohoReportImagesFolder = new File(rootPath, context.getResources().getString(R.string.filelocation_folder_label_photo, applicationName) + File.separator + context.getResources().getString(R.string.filelocation_folder_label_zohocreatorimages, applicationName));
            if (zohoReportImagesFolder.exists()) {
                ZCBaseUtil.deleteFilesInFolder(zohoReportImagesFolder);
            }

            // This folder sits in internal files storage, not external storage, so it needs no
            // storage permission.
            File shareDummyPath = new File(context.getFilesDir(), "share_dummy");
            if (!shareDummyPath.exists()) {
                shareDummyPath.mkdirs();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * The internal cache is emptied recursively, but in the external cache only direct entries are
     * deleted. File.delete fails on a non-empty directory, so a subfolder with contents there
     * stays.
     */
    public static void clearCacheDirectory(Context context) {
        clearInternalCacheDirectory(context);
        File externalCachedDir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable, and the method then
        // stops after the internal cache.
        if (externalCachedDir == null) {
            return;
        }
        File[] files = externalCachedDir.listFiles();
        if(files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            files[i].delete();
        }
    }

    /**
     * Only builds a path string and creates nothing on disk.
     */
    public static String getShareImageDummyStorageFolder(Context context, String uniqueName) {
        return context.getExternalCacheDir() + File.separator + "share_dummy" + File.separator + uniqueName;
    }


    /**
     * Plain string concatenation: callers append file names straight onto this value to form full
     * paths.
     */
    public static String getReportSummaryImageDownloadLocation(Context context) {
        return context.getExternalFilesDir(null) + ZCBaseUtil.getPhotoFileRootDownloadLocation(context);
    }

    public static String getInternalStoargePathForPhoto(Context context) {
        return context.getFilesDir() + ZCBaseUtil.getInternalStorageImagePathForReport(context);
    }

    /**
     * Only MEDIA_MOUNTED counts as writable, so storage mounted read-only returns false.
     */
    static boolean isExternalStorageWritable() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }


    /**
     * Overwrites filePath with the bitmap as a JPEG at quality 100, but only while external
     * storage is mounted. Errors are logged, and the stream is closed in finally whether or not
     * compress succeeds.
     */
    public static void writeImageToFile(String filePath, Bitmap compressedImage) {
        FileOutputStream out = null;
        try {
            if (isExternalStorageWritable()) {
                out = new FileOutputStream(filePath, false);

                compressedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } else {
                Log.d("STORAGE", "External storage not writable");
                return;
            }
        } catch (FileNotFoundException e) {
            Log.e("STORAGE", e
                    .getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Copies the stream in 8 KB chunks to filePath plus ".temp", then renames that file onto
     * filePath. Readers that check the target's existence therefore see it only after the copy has
     * run to the end of the stream. InterruptedIOException is rethrown after logging, while other
     * errors are only logged.
     */
    public static void writeImageStreamToFile(String filePath, InputStream stream) throws InterruptedIOException {
        FileOutputStream out = null;
        try {
            if (isExternalStorageWritable()) {
                // Write to a temporary file first, then move it into place
                File tempFile = new File(filePath + ".temp");
                // A leftover .temp file from an earlier copy that did not finish is removed before
                // writing starts.
                if (tempFile.exists()) {
                    tempFile.delete();
                    tempFile = new File(filePath + ".temp");
                }
                out = new FileOutputStream(tempFile, false);

                int bytesRead = 0;
                byte[] buffer = new byte[8192];

                // read returns -1 only at end of stream; a zero-length read writes nothing and the
                // loop continues.
                while ((bytesRead = stream.read(buffer)) != -1) {
                    out.write(buffer, 0, bytesRead);
                }

                tempFile.renameTo(new File(filePath));

            } else {
                Log.d("STORAGE", "External storage not writable");
            }
        } catch (FileNotFoundException e) {
            Log.e("STORAGE", e.getMessage());
        } catch(InterruptedIOException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null path makes the File constructor throw, which is caught and printed like any other
     * failure.
     */
    public static void deleteFile(String filePath) {
        try {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Derives the local path from the connection's URL. When that path is null (an ineligible URL,
     * missing permission, or a rejected parameter), it returns null without opening the response
     * stream. An IOException from getInputStream is printed and also yields null.
     */
    public static InputStream storeSummaryImageFromInputStreamAndGetFileInputStream(Context context, HttpURLConnection urlConnection, String applicationName, boolean isFromAutoSync) throws InterruptedIOException {
        if (urlConnection == null) {
            return null;
        }

        try {
            String filePathToWrite = getFilePathFromDownloadImageURLForSummary(context, urlConnection.getURL(), applicationName, isFromAutoSync);
            if (filePathToWrite != null) {
                return storeSummaryImageFromInputStreamAndGetFileInputStream(context, urlConnection.getInputStream(), filePathToWrite);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Writes the stream to the path, then returns a new FileInputStream over the saved file, which
     * the caller owns and must close. On success the source stream is closed here. It returns null
     * when the file does not exist after writing, for example when external storage was not
     * mounted.
     */
    public static InputStream storeSummaryImageFromInputStreamAndGetFileInputStream(Context context, InputStream stream, String filePathToWrite) throws InterruptedIOException {
        if (filePathToWrite != null) {
            try {
                writeImageStreamToFile(filePathToWrite, stream);

                File file = new File(filePathToWrite);
                if (!file.exists()) {
                    return null;
                }
                InputStream fileInputStream = new FileInputStream(file);
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return fileInputStream;
            }catch(InterruptedIOException e){
                e.printStackTrace();
                throw e;
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Reads a cached copy without any network access by reusing the same URL-to-path mapping used
     * when the image was stored.
     */
    public static InputStream getSummaryImageFileInputStreamIfAvailable(Context context, URL imageURL, String applicationName, boolean isFromAutoSync) {
        String filePath = getFilePathFromDownloadImageURLForSummary(context, imageURL, applicationName, isFromAutoSync);
        return getImageFileInputStreamIfAvailable(filePath);
    }


    /**
     * Returns null for a null path, a missing file, or a file that fails to open.
     */
    public static InputStream getImageFileInputStreamIfAvailable(String filePath) {
        if (filePath != null) {
            try {
                File file = new File(filePath);
                if (file.exists()) {
                    InputStream fileInputStream = new FileInputStream(file);
                    return fileInputStream;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Deletes only the file the URL maps to; a URL that yields no path deletes nothing.
     */
    public static void deleteSummaryImageStoredFromInputStrean(Context context, URL imageURL, String applicationName, boolean isFromAutoSync) {
        try {
            String filePath = getFilePathFromDownloadImageURLForSummary(context, imageURL, applicationName, isFromAutoSync);
            if (filePath != null) {
                deleteFile(filePath);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Only URLs whose path contains "DownloadFileFromMig" or ends in "/downloadfile" are mapped.
     * On API levels below 29, WRITE_EXTERNAL_STORAGE must also be granted. The query is split on a
     * literal "&", and values are taken raw, without URL decoding.
     */
    public static String getFilePathFromDownloadImageURLForSummary(Context context, URL imageURL, String applicationId, boolean isFromAutoSync) {
        if (imageURL == null) {
            return null;
        }
        if ((!imageURL.getPath().contains("DownloadFileFromMig")) && (!imageURL.getPath().endsWith("/downloadfile"))) {
            return null;
        }

        if (Build.VERSION.SDK_INT < 29 && PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            return null;
        }

        String filePath = null;
        String imageSize = null;
        String isAnnotation = null;
        String imageType = null;
        String appLinkName = null;
        String viewLinkName = null;
        String sharedBy = null;

        String query = imageURL.getQuery();
        String[] paramsArray = query.split(Pattern.quote("&"));

        // The path segments give the owner and link names. For
        // "/x/owner/app/report/view/downloadfile", the split gives ["", "x", "owner", "app",
        // "report", "view", "downloadfile"], so sharedBy is "owner", appLinkName is "app" and
        // viewLinkName is "view".
        if (imageURL.getPath().endsWith("/downloadfile")) {
            // The owner and link names are taken from the URL path segments
            String[] urlPathSplit = imageURL.getPath().split("/");
            if (urlPathSplit.length >= 6) {
                sharedBy = urlPathSplit[2];
                appLinkName = urlPathSplit[3];
                viewLinkName = urlPathSplit[5];
            }

            // A parameter counts only when its value is non-empty, and a repeated key keeps its
            // last value. A sharedBy query parameter overrides the one taken from the path,
            // because this loop runs afterwards. Example: "filepath=a/b.jpg" gives "a/b.jpg".
            for (String paramString : paramsArray) {
                if (paramString.startsWith("filepath=") && paramString.length() > ("filepath=").length()) {
                    filePath = paramString.substring(paramString.indexOf("=") + 1);
                }else if (paramString.startsWith("size=") && paramString.length() > ("size=").length()) {
                    imageSize = paramString.substring(paramString.indexOf("=") + 1);
                } else if (paramString.startsWith("sharedBy=") && paramString.length() > ("sharedBy=").length()) {
                    sharedBy = paramString.substring(paramString.indexOf("=") + 1);
                } else if (paramString.startsWith("isannotation=") && paramString.length() > ("isannotation=").length()) {
                    isAnnotation = paramString.substring(paramString.indexOf("=") + 1);
                } else if (paramString.startsWith("imagetype=") && paramString.length() > ("imagetype=").length()) {
                    imageType = paramString.substring(paramString.indexOf("=") + 1);
                }
            }
        } else {
            for (String paramString : paramsArray) {
                // Here filepath must begin with "/", and the value is everything after that first
                // slash: "filepath=/img/p.png" gives "img/p.png".
                if (paramString.startsWith("filepath=/") && paramString.length() > ("filepath=/").length()) {
                    filePath = paramString.substring(paramString.indexOf("/") + 1);
                } else if (paramString.startsWith("size=") && paramString.length() > ("size=").length()) {
                    imageSize = paramString.substring(paramString.indexOf("=") + 1);
                } else if (paramString.startsWith("appLinkName=") && paramString.length() > ("appLinkName=").length()) {
                    appLinkName = paramString.substring(paramString.indexOf("=") + 1);
                } else if (paramString.startsWith("viewLinkName=") && paramString.length() > ("viewLinkName=").length()) {
                    viewLinkName = paramString.substring(paramString.indexOf("=") + 1);
                } else if (paramString.startsWith("sharedBy=") && paramString.length() > ("sharedBy=").length()) {
                    sharedBy = paramString.substring(paramString.indexOf("=") + 1);
                } else if (paramString.startsWith("isannotation=") && paramString.length() > ("isannotation=").length()) {
                    isAnnotation = paramString.substring(paramString.indexOf("=") + 1);
                } else if (paramString.startsWith("imagetype=") && paramString.length() > ("imagetype=").length()) {
                    imageType = paramString.substring(paramString.indexOf("=") + 1);
                }
            }
        }
        // No path is produced when sharedBy, or the app owner of the framework singleton's current
        // view, equals this literal.
        if ("developerzohomynt".equals(sharedBy)) {
            return null;
        }

        if (ZOHOCreator.INSTANCE.getCurrentView() != null && "developerzohomynt".equals(ZOHOCreator.INSTANCE.getCurrentView().getAppOwner())) {
            return null;
        }

        ZOHOCreator.INSTANCE.getCurrentApplication();
        if (filePath == null) {
            return null;
        }
        // Requests for the non-annotated original of an annotated image are not mapped, whether
        // flagged by the file name suffix or by imagetype.
        if ("true".equals(isAnnotation)) {
            if (filePath.endsWith("_nonAnnotatedOrigImg")) {
                return null;
            }
        }

        if ("nonAnnotatedOrigImg".equals(imageType)) {
            return null;
        }

        // A file path of a single character is rejected.
        if (filePath.length() <= 1) {
            return null;
        }

        String finalFilePath;

        int dotIndex = filePath.lastIndexOf(".");


        // The external download folder is the default. The internal photo folder is used when the
        // file is not already in the external folder and either exists internally or the call
        // comes from auto-sync. An existing external copy therefore always takes precedence.
        String imgLocation = StorageUtil.getReportSummaryImageDownloadLocation(context);

        if (!(new File(imgLocation + filePath).exists()) && (new File(StorageUtil.getInternalStoargePathForPhoto(context) + filePath).exists() || isFromAutoSync)) {
            imgLocation = StorageUtil.getInternalStoargePathForPhoto(context);
        }


        // Only the base folder is created here; subfolders named inside filePath are not.
        File photoFolder = new File(imgLocation);
        if (!photoFolder.exists()) {
            photoFolder.mkdirs();
        }

        // A path with no usable extension (no dot, a dot at index 0, or a dot as the last
        // character) is used unchanged. With size "1310", "_1310" is inserted before the
        // extension: "img/p.png" becomes "img/p_1310.png". Any other size keeps the plain name.
        if (dotIndex <= 0 || dotIndex >= filePath.length() - 1) {
            finalFilePath = imgLocation + filePath;
        } else if (imageSize != null && imageSize.equals("1310")) {
            finalFilePath = imgLocation + filePath.substring(0, dotIndex) + "_1310" + filePath.substring(dotIndex);
        } else {
            if (imageSize != null && imageSize.equals("1310")) {
                finalFilePath = imgLocation + filePath.substring(0, dotIndex) + "_1310" + filePath.substring(dotIndex);
            } else {
                finalFilePath = imgLocation + filePath;
            }
        }
        // Rejects paths that climb out of the folder, such as a filepath of "/../x", whose
        // canonical form lies outside imgLocation.
        if (!isPathInsideFolder(imgLocation, finalFilePath)) {
            return null;
        }
        return finalFilePath;
    }

    /**
     * The separator is appended so that a sibling folder sharing a prefix, such as "photos2" next
     * to "photos", fails the check. The folder path itself also fails, because it lacks the
     * trailing separator. An IOException from canonicalization counts as outside.
     */
    private static boolean isPathInsideFolder(String folderPath, String filePath) {
        try {
            String folder = new File(folderPath).getCanonicalPath() + File.separator;
            return new File(filePath).getCanonicalPath().startsWith(folder);
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * Maps a media field's URL to its local path when the URL is on the export or server domain,
     * starts with "/", or is a bare name without "/". The last path segment is the file name.
     * IMAGE gets "_1310" before the last dot ("a/b/photo.jpg" becomes photo_1310.jpg in the photo
     * location), SIGNATURE keeps the name in the photo location, and FILE_UPLOAD goes to the file
     * download location. Every other case returns downloadUrl unchanged.
     */
    public static String getFilePathForMediaField(Context context, ZCField field, String downloadUrl) {
        if (downloadUrl.contains("://" + ZOHOCreator.getCreatorExportServerDomain()) || downloadUrl.contains(ZCBaseUtil.getCreatorServerDomainWithPrefix()) || downloadUrl.startsWith("/") || (!downloadUrl.contains("/"))) {

            // String.split drops trailing empty strings, so "a/b/" yields "b" as the file name.
            String[] split = downloadUrl.split("/");
            String fileName = split[split.length - 1];

            if (field.getType().equals(ZCFieldType.IMAGE)) {
                int dotIndex = fileName.lastIndexOf(".");
                if (dotIndex != -1) {
                    return getReportSummaryImageDownloadLocation(context) + fileName.substring(0, dotIndex) + "_1310" + fileName.substring(dotIndex);
                }

                return getReportSummaryImageDownloadLocation(context) + fileName;
            } else if (field.getType().equals(ZCFieldType.SIGNATURE)) {
                return getReportSummaryImageDownloadLocation(context) + fileName;
            } else if (field.getType().equals(ZCFieldType.FILE_UPLOAD)) {
                return context.getExternalFilesDir(null) + ZCBaseUtil.getFileDownloadLocation(context) + fileName;
            }

        }
        return downloadUrl;
    }


    /**
     * With WRITE_EXTERNAL_STORAGE granted, recursively removes the listed folders in the root of
     * shared storage: a top-level camera folder, plus Photo, Audio, Video, File, camera, Profile
     * and Temp under a folder named by the app label. Failures are printed and reported as a
     * non-fatal analytics event.
     */
    public static void deleteOldFileDirectories(Context context) {
        try {
            if (PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                String applicationName = context.getString(context.getApplicationInfo().labelRes);
                File cameraFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Zoho Creator Camera");
                File photoFile = new File(Environment.getExternalStorageDirectory() + File.separator + applicationName + File.separator + "Photo");
                File audioFile = new File(Environment.getExternalStorageDirectory() + File.separator + applicationName + File.separator + "Audio");
                File videoFile = new File(Environment.getExternalStorageDirectory() + File.separator + applicationName + File.separator + "Video");
                File filesFolder = new File(Environment.getExternalStorageDirectory() + File.separator + applicationName + File.separator + "File");
                File camerax = new File(Environment.getExternalStorageDirectory() + File.separator + applicationName + File.separator + "Zoho Creator Camera");
                File profile = new File(Environment.getExternalStorageDirectory() + File.separator + applicationName + File.separator + "Profile");
                File temp = new File(Environment.getExternalStorageDirectory() + File.separator + applicationName + File.separator + "Temp");
                File photoOriginalFolder = new File(Environment.getExternalStorageDirectory() + File.separator + applicationName + File.separator + "Photo" + File.separator + "original");
                File zohoReportImagesFolder = new File(Environment.getExternalStorageDirectory() + File.separator + applicationName + File.separator + "Photo" + File.separator + "Zoho Creator Photos");

                deleteFileOrDirectoryIfExists(photoFile);
                deleteFileOrDirectoryIfExists(audioFile);
                deleteFileOrDirectoryIfExists(videoFile);
                deleteFileOrDirectoryIfExists(filesFolder);
                deleteFileOrDirectoryIfExists(camerax);
                deleteFileOrDirectoryIfExists(profile);
                deleteFileOrDirectoryIfExists(temp);
                deleteFileOrDirectoryIfExists(cameraFile);
                // These two folders lie inside Photo, which was already removed above, so these
                // calls usually stop at the existence check.
                deleteFileOrDirectoryIfExists(photoOriginalFolder);
                deleteFileOrDirectoryIfExists(zohoReportImagesFolder);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ZOHOCreator.INSTANCE.getMobileInterface().addJAnalyticsNonFatelException("Delete Old Directories", e);
        }
    }

    /**
     * Deletes depth-first, children before parents, because File.delete fails on a non-empty
     * directory. A null or missing file is a no-op. If listFiles returns null, the children are
     * skipped and the final delete then fails when the folder still has contents. Delete results
     * are not checked.
     */
    public static void deleteFileOrDirectoryIfExists(File file) {
        if (file == null) {
            return;
        }
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    deleteFileOrDirectoryIfExists(files[i]);
                }
            }
        }
        file.delete();
    }

    /**
     * Sums file lengths in bytes recursively; directory entries add nothing themselves, and a
     * missing directory gives 0.
     */
    public static long getSizeOfDir(File dir) {
        long size = 0;
        if (dir.exists()) {
            File[] list = dir.listFiles();
            for (int i = 0; i < list.length; i++) {
                if (list[i].isDirectory()) {
                    size = size + getSizeOfDir(list[i]);
                } else {
                    size = size + list[i].length();
                }
            }
        }
        return size;
    }

    /**
     * Uses decimal megabytes and truncates toward zero: 2,500,000 bytes gives 2.5, which becomes
     * 2.
     */
    public static long getSizeOfDirInMB(File dir) {
        return (long) (getSizeOfDir(dir) / (1000 * 1000F));
    }

    /**
     * A null argument is ignored; otherwise the whole tree is removed through
     * deleteFileOrDirectoryIfExists.
     */
    public static void deleteMediaCacheFilesFromInternalStorage(File zohoCreatorExternalTempFile) {
        if(zohoCreatorExternalTempFile != null){
            deleteFileOrDirectoryIfExists(zohoCreatorExternalTempFile);
        }
    }

    /**
     * Decodes through ZCBaseUtil.scaleAndDecodeBitmapStream and returns null when the file cannot
     * be opened. Only FileNotFoundException is caught, so other runtime errors propagate after the
     * finally block closes the stream.
     */
    public static Bitmap downloadBitmapFromFile(File file, boolean forAnnotation) {
        InputStream in = null;
        Bitmap downloadingBitmap = null;
        try {
            in = new FileInputStream(file);
            downloadingBitmap = ZCBaseUtil.scaleAndDecodeBitmapStream(in, forAnnotation);
        } catch (FileNotFoundException e) {
            Log.e("STORAGE", e
                    .getMessage());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                Log.e("", e
                        .getMessage());
            }
        }
        return downloadingBitmap;
    }

    /**
     * A null file makes exists() throw, which is caught and printed.
     */
    public static void deleteFile(File file) {
        try{
            if (file.exists()) {
                file.delete();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Removes each entry recursively but keeps the cache directory itself.
     */
    private static void clearInternalCacheDirectory(Context context) {
        File internalCacheDir = context.getCacheDir();

        if(internalCacheDir == null || (!internalCacheDir.exists())) {
            return;
        }
        File[] files = internalCacheDir.listFiles();
        if(files == null) {
            return;
        }

        for (int index = 0; index < files.length; index++) {
            File file = files[index];
            deleteFileOrDirectoryIfExists(file);
        }
    }

    /**
     * Opening failures are logged and the method returns before reading anything. During
     * extraction, existing files are overwritten, and the first error stops the loop, leaving the
     * files written so far in place.
     */
    public static void unzip(File zipFile, File toFolder) {
        InputStream is;
        ZipInputStream zis;
        try{
            if (!toFolder.isDirectory()) {
                toFolder.mkdirs();
            }

            is = new FileInputStream(zipFile);
            zis = new ZipInputStream(is);
        }
        catch(Exception e){
            Log.e("Storage", "Unable to unzip file", e);
            return;
        }
        try{
            try{
                String filename;
                ZipEntry ze;
                byte[] buffer = new byte[12 * 1024];
                int count;
                // The trailing separator makes the containment check below reject names like
                // "../x", and sibling folders that only share the prefix.
                String targetFolderPath = toFolder.getCanonicalPath() + File.separator;

                while ((ze = zis.getNextEntry()) != null) {
                    filename = ze.getName();

                    // Need to create directories if not exists, or
                    // it will generate an Exception...
                    String fullFilePath = toFolder.getAbsolutePath() + File.separator + filename;
                    // Skip entries that would be written outside the target folder
                    if (!new File(fullFilePath).getCanonicalPath().startsWith(targetFolderPath)) {
                        continue;
                    }
                    // Directory entries only create the folder; no bytes are copied for them.
                    if (ze.isDirectory()) {
                        File fmd = new File(fullFilePath);
                        if (!fmd.isDirectory()) {
                            fmd.mkdirs();
                        }
                        continue;
                    }

                    // Parent folders are created because an archive may list a file before, or
                    // without, its directory entry.
                    File localFile = new File(fullFilePath);
                    File parentFolder = localFile.getParentFile();
                    if (!parentFolder.exists()) {
                        parentFolder.mkdirs();
                    }

                    FileOutputStream fout = new FileOutputStream(fullFilePath, false);
                    try {
                        // ZipInputStream.read returns -1 at the end of the current entry, so this
                        // loop copies exactly one entry's bytes.
                        while ((count = zis.read(buffer)) >= 0) {
                            fout.write(buffer, 0, count);
                        }
                        // closeEntry moves past any unread data so that the next getNextEntry
                        // starts at the following entry.
                        zis.closeEntry();
                    } finally {
                        fout.close();
                    }
                }
            }
            finally{
                // Closing the ZipInputStream also closes the FileInputStream it wraps.
                zis.close();
            }
        }
        catch(Exception e){
            Log.e("Storage", "Unable to unzip file", e);
        }


    }

}
