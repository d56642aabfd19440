/*
 * Adds the camera's actions to the album grid: downloading selected files into the phone album,
 * and deleting them from the camera. Each runs on a thread of its own and posts its results back
 * through a main-looper handler. While a download runs, isDownLoading blocks a second download and
 * any deletion. Download progress is stored in each CameraFile and shown as the cell's second
 * line, redrawn after each change of whole percent. Deletion results go to the activity as
 * positions in the current list, and then a list refresh is requested.
 */
package com.prirelio.fragment;

import android.os.Handler;
import android.os.Looper;

import com.huihao.upc700w.R;
import com.prirelio.network.CameraRequest;
import com.prirelio.obj.CameraFile;
import com.prirelio.util.LocalFilesBrower;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The camera's album: its photos or videos, selectable, downloaded into the phone album or deleted
 * from the camera. The list shown is the one the activity hands in; the activity trims it itself
 * when told of a deletion, so this only redraws.
 */
public class DeviceFragment extends AlbumFragment {
    public interface RefreshListListener {
        void refresh();
    }

    public interface OnCamDeleteFileListener {
        void camDidDeleteFileSucc(int position);
        void camDidDeleteAllSucc();
    }

    public interface OnCamDownloadFileListener {
        void camDidDownloadFileSucc();
    }

    /** True while a download runs. */
    public boolean isDownLoading = false;

    /**
     * Lets the worker threads hand redraws and listener calls back to the main thread, where the
     * views and listeners are used.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RefreshListListener refreshListener;
    private OnCamDeleteFileListener deleteFileListener;
    private OnCamDownloadFileListener downloadFileListener;

    public static DeviceFragment newInstance(String title) {
        return withTitle(new DeviceFragment(), title);
    }

    public void setRefreshListener(RefreshListListener listener) {
        refreshListener = listener;
    }

    public void setOnCamDeleteFileListener(OnCamDeleteFileListener listener) {
        deleteFileListener = listener;
    }

    public void setOnCamDownloadFileListener(OnCamDownloadFileListener listener) {
        downloadFileListener = listener;
    }

    public void startLoadingView(String text) {
        showState(text);
    }

    public void setAlbumData(ArrayList<CameraFile> list) {
        showFiles(list);
    }

    @Override
    String getInfo(CameraFile file) {
        // 100 shows the downloaded text, 1 to 99 a percentage such as "42%", and 0 the file time
        // from the base class.
        int progress = file.getDownloadProgress();
        if (progress == 100)
            return getString(R.string.L_downloaded);
        return progress > 0 ? progress + "%" : super.getInfo(file);
    }

    /**
     * Copies the selected files that are not on the phone yet into the phone album, one after
     * another, showing each one's progress. A file that fails goes back to 0.
     */
    public void doDownloadClick() {
        if (isDownLoading)
            return;
        final ArrayList<CameraFile> downloads = new ArrayList<>();
        // Files already at 100 are skipped, so a file downloaded before is not fetched again.
        for (CameraFile file : getSelectedFiles()) {
            if (file.getDownloadProgress() != 100)
                downloads.add(file);
        }
        // The selection is cleared even when nothing is left to download.
        selected.clear();
        redraw();
        if (downloads.isEmpty())
            return;

        // Set before the thread starts and cleared only on the main thread when the thread ends,
        // so doDeleteClick is refused for the whole download.
        isDownLoading = true;
        final File folder = new LocalFilesBrower(getActivity()).getAlbumFolder(LocalFilesBrower.ALBUM_FOLDER);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isAllDone = true;
                // &= evaluates download every time, so a failed file does not stop the rest; the
                // result stays true only if every file succeeded.
                for (CameraFile file : downloads)
                    isAllDone &= download(file, folder);

                final boolean isSucc = isAllDone;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        isDownLoading = false;
                        redraw();
                        // The listener hears only of a run where every file arrived; a partial run
                        // just redraws.
                        if (isSucc && downloadFileListener != null)
                            downloadFileListener.camDidDownloadFileSucc();
                    }
                });
            }
        }).start();
    }

    /** Runs off the main thread. The file shows in the phone album only once it is whole. */
    private boolean download(CameraFile file, File folder) {
        // Bytes go to a .part file and are renamed only when complete, so a half-written file
        // never carries the album name.
        File part = new File(folder, file.getFileName() + ".part");
        HttpURLConnection conn = null;
        try {
            folder.mkdirs();
            conn = (HttpURLConnection) new URL(file.getFileDownloadPath()).openConnection();
            conn.setConnectTimeout(CameraRequest.CONNECT_TIMEOUT);
            conn.setReadTimeout(CameraRequest.READ_TIMEOUT);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + conn.getResponseCode());
            // -1 when the camera sends no length; then no percentage is shown until the end.
            long total = conn.getContentLength();
            long done = 0;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            byte[] buffer = new byte[16384];
            // For example, 5000 of 20000 bytes gives 25; the last buffer would give 100 but is
            // capped at 99 until the rename succeeds.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                // 100 is kept for the finished file.
                if (total > 0)
                    showProgress(file, (int) Math.min(99, done * 100 / total));
            }
            out.close();
            in.close();
            // renameTo returns false instead of throwing, so its failure is turned into an
            // exception to reach the same cleanup.
            if (!part.renameTo(new File(folder, file.getFileName())))
                throw new IOException("rename " + part);
            showProgress(file, 100);
            return true;
        } catch (Exception e) {
            // Any failure, from connecting to renaming, drops the partial file and resets progress
            // to 0, so the file reads as not downloaded.
            part.delete();
            showProgress(file, 0);
            return false;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    private void showProgress(final CameraFile file, final int progress) {
        // An unchanged value posts nothing, so a long file posts at most one redraw per whole
        // percent, not one per 16 KB buffer.
        if (file.getDownloadProgress() == progress)
            return;
        file.setDownloadProgress(progress);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                redraw();
            }
        });
    }

    /**
     * Deletes the selected files from the camera. Each deletion the camera confirms is reported by
     * its position in the list, or once as all when every file of the list went.
     */
    public void doDeleteClick() {
        final ArrayList<CameraFile> deletes = getSelectedFiles();
        // Nothing happens while a download runs or when nothing is selected.
        if (isDownLoading || deletes.isEmpty())
            return;
        selected.clear();
        final CameraRequest cameraRequest = new CameraRequest(getActivity());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<CameraFile> deleted = new ArrayList<>();
                for (CameraFile file : deletes) {
                    // A file counts as deleted only when the camera's reply parses as XML with a
                    // non-negative Status.
                    if (CameraRequest.isSuccess(cameraRequest.setHttpRequest(file.getFileDeletePath())))
                        deleted.add(file);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showDeleted(deleted);
                    }
                });
            }
        }).start();
    }

    private void showDeleted(ArrayList<CameraFile> deleted) {
        if (deleteFileListener != null) {
            // Equal counts are reported once as all deleted. Otherwise each deleted file is
            // reported by its index in files, in list order, skipping any file no longer there.
            if (deleted.size() == files.size()) {
                deleteFileListener.camDidDeleteAllSucc();
            } else {
                for (CameraFile file : deleted) {
                    int position = files.indexOf(file);
                    if (position != -1)
                        deleteFileListener.camDidDeleteFileSucc(position);
                }
            }
        }
        // Redraws and asks for a refresh even when nothing was deleted.
        redraw();
        if (refreshListener != null)
            refreshListener.refresh();
    }
}
