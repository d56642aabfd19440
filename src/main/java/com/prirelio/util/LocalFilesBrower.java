package com.prirelio.util;

import android.content.Context;
import android.os.Environment;

import com.prirelio.obj.CameraFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The phone album: a folder under the app's own DCIM folder on the phone's external storage, which
 * needs no storage permission. The album's downloads land there.
 * Photos are its .jpg files and videos its .mp4 and .mov files.
 */
public class LocalFilesBrower {
    public static final String ALBUM_FOLDER = "UPC-700W";

    private static final String TYPE_PHOTO = "PHOTO";

    private final Context context;

    public LocalFilesBrower(Context context) {
        this.context = context;
    }

    public File getAlbumFolder(String folder) {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_DCIM), folder);
    }

    /**
     * Adds the album's files of one type ("PHOTO" or "MOVIE") to list. Each is previewed and
     * deleted through its own path, and counts as fully downloaded.
     */
    public void getLocalFiles(String folder, String type, ArrayList<CameraFile> list) {
        File[] files = getAlbumFolder(folder).listFiles();
        if (files == null)
            return;

        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.US);
            boolean isPhoto = name.endsWith(".jpg");
            boolean isVideo = name.endsWith(".mp4") || name.endsWith(".mov");
            if (!file.isFile() || (type.equals(TYPE_PHOTO) ? !isPhoto : !isVideo))
                continue;

            CameraFile localFile = new CameraFile();
            localFile.setFileName(file.getName());
            localFile.setFilePath("file://" + file.getAbsolutePath());
            localFile.setFileDownloadPath(file.getAbsolutePath());
            localFile.setFileDeletePath(file.getAbsolutePath());
            localFile.setFileSize(file.length() / 1024 + "KB");
            localFile.setFileTime(timeFormat.format(new Date(file.lastModified())));
            localFile.setDownloadProgress(100);
            list.add(localFile);
        }
    }
}
