/*
 * Keeps a list of files and a set of the selected ones, and shows them in a grid whose adapter
 * reads both fields directly. Because of that, every change ends in redraw, which refreshes the
 * grid and the state text. Subclasses fill the list through showFiles or put up a message with
 * showState. A tap toggles a file in the set, doAllClick selects all or none, and getSelectedFiles
 * turns the set back into list order for the subclasses' actions. Scroll state changes go to an
 * optional listener, and preview loading pauses during flings.
 */
package com.prirelio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.huihao.upc700w.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.prirelio.obj.CameraFile;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * What the camera's and the phone's albums share: a grid of files with their previews, where a tap
 * selects or unselects a file, a text over it while loading or empty, and scroll reports.
 */
abstract class AlbumFragment extends Fragment {
    /**
     * Told true when the grid comes to rest, and false when it starts a touch scroll or a fling.
     */
    public interface OnScrollStopListener {
        void didStopScrolling(boolean bFinish);
    }

    static final String ARG_TITLE = "title";

    /**
     * Shared by every cell: previews are cached in memory and on disk. A recycled cell's image is
     * cleared before the new one loads, so it never shows the previous file's preview meanwhile.
     */
    private static final DisplayImageOptions previewOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true).build();

    ArrayList<CameraFile> files = new ArrayList<>();
    /**
     * Matched by equals and hashCode, which CameraFile does not override, so a file counts as
     * selected only as the same object that is in files.
     */
    final HashSet<CameraFile> selected = new HashSet<>();

    private GridView gridAlbum;
    private TextView txtState;
    private String stateText;
    private final AlbumAdapter adapter = new AlbumAdapter();
    private OnScrollStopListener scrollStopListener;

    /**
     * The title stored here is what redraw puts into the empty-album text, so a fragment that may
     * show an empty list needs to be made through this.
     */
    static <T extends AlbumFragment> T withTitle(T fragment, String title) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album, container, false);
        txtState = view.findViewById(R.id.txt_album_state);
        gridAlbum = view.findViewById(R.id.grid_album);
        gridAlbum.setAdapter(adapter);
        gridAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                CameraFile file = files.get(position);
                // HashSet.remove returns false when the file was not selected, so one tap toggles:
                // an unselected file is added and a selected one removed.
                if (!selected.remove(file))
                    selected.add(file);
                redraw();
            }
        });
        // Previews keep loading during a touch scroll but pause during a fling; the inner listener
        // still receives every state change.
        gridAlbum.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true,
                new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        if (scrollStopListener != null)
                            scrollStopListener.didStopScrolling(scrollState == SCROLL_STATE_IDLE);
                    }

                    @Override
                    public void onScroll(AbsListView view, int first, int visible, int total) {
                    }
                }));
        // Shows the state text for whatever list or message was set before the view existed.
        redraw();
        return view;
    }

    public void setOnScrollStopListener(OnScrollStopListener listener) {
        scrollStopListener = listener;
    }

    /** Shows list, with nothing selected. */
    void showFiles(ArrayList<CameraFile> list) {
        // A null list becomes an empty one, so the count and the empty-album text still work.
        files = list != null ? list : new ArrayList<CameraFile>();
        selected.clear();
        stateText = null;
        redraw();
    }

    /** Shows text over the grid until the next list comes. */
    void showState(String text) {
        stateText = text;
        redraw();
    }

    public void scroll2Top() {
        if (gridAlbum != null)
            gridAlbum.setSelection(0);
    }

    /** Selects every file, or none when all are selected already. */
    public void doAllClick() {
        // Equal sizes are taken as all selected. With an empty list, 0 equals 0 and the set is
        // just cleared.
        if (selected.size() == files.size())
            selected.clear();
        else
            selected.addAll(files);
        redraw();
    }

    /** The selected files, in the list's order. */
    ArrayList<CameraFile> getSelectedFiles() {
        ArrayList<CameraFile> list = new ArrayList<>();
        // Walking files rather than the set gives list order and leaves out any selected object
        // that is not in the current list.
        for (CameraFile file : files) {
            if (selected.contains(file))
                list.add(file);
        }
        return list;
    }

    void redraw() {
        // The adapter is told first because it needs no view; the state text is skipped until
        // onCreateView has bound it.
        adapter.notifyDataSetChanged();
        if (txtState == null)
            return;
        String text = stateText;
        // A message from showState wins. Without one, an empty list shows the empty-album text
        // with the fragment's title, and a non-empty list hides the label.
        if (text == null && files.isEmpty())
            text = getString(R.string.L_no_files, getArguments().getString(ARG_TITLE));
        txtState.setText(text);
        txtState.setVisibility(text != null ? View.VISIBLE : View.GONE);
    }

    /** The second line under a file's name. */
    String getInfo(CameraFile file) {
        return file.getFileTime();
    }

    private class AlbumAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A cell is inflated only when the grid offers none to recycle. Every field below is
            // set on each call, so a reused cell carries nothing of its previous file.
            if (convertView == null)
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false);
            CameraFile file = files.get(position);
            boolean isSelected = selected.contains(file);
            convertView.setBackgroundColor(isSelected ? 0xff2b6cb0 : 0x00000000);
            TextView txtName = convertView.findViewById(R.id.txt_file_name);
            TextView txtInfo = convertView.findViewById(R.id.txt_file_info);
            txtName.setText(file.getFileName());
            txtInfo.setText(getInfo(file));
            txtName.setTextColor(isSelected ? 0xffffffff : 0xff1a202c);
            txtInfo.setTextColor(isSelected ? 0xffffffff : 0xff4a5568);
            ImageLoader.getInstance().displayImage(file.getFilePath(),
                    (ImageView) convertView.findViewById(R.id.img_file_preview), previewOptions);
            return convertView;
        }
    }
}
