package com.prirelio.fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirelio.obj.CameraFile;

import java.io.File;
import java.util.ArrayList;

/** The phone album: the downloaded photos or videos, selectable, and deleted from the phone. */
public class LocalFragment extends AlbumFragment {
    public interface OnDeleteFileListener {
        void localDidDeleteFile(CameraFile file);
    }

    private OnDeleteFileListener deleteFileListener;

    public static LocalFragment newInstance(String title) {
        return withTitle(new LocalFragment(), title);
    }

    public void setOnDeleteFileListener(OnDeleteFileListener listener) {
        deleteFileListener = listener;
    }

    /** clearCache drops the previews kept of files that a download may have replaced. */
    public void setAlbumData(ArrayList<CameraFile> list, boolean clearCache) {
        if (clearCache)
            ImageLoader.getInstance().clearMemoryCache();
        showFiles(list);
    }

    /** Deletes the selected files from the phone, and from the list, one report each. */
    public void doDeleteClick() {
        for (CameraFile file : getSelectedFiles()) {
            if (new File(file.getFileDeletePath()).delete()) {
                files.remove(file);
                if (deleteFileListener != null)
                    deleteFileListener.localDidDeleteFile(file);
            }
        }
        selected.clear();
        redraw();
    }
}
