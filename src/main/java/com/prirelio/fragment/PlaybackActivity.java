/*
 * Shows the camera's album and the phone's album as two tabs, with a bottom switch between photos
 * and videos. On creation it reads the saved camera info and asks the camera for mode 2. When the
 * camera reports that mode, loadAllFiles sends the first job to a background work thread. That
 * thread scans the phone album, then gets the camera's file list either by parsing an HTML listing
 * or through the CameraRequest list callback. device_SetFiles picks the photo or video list, sorts
 * it and marks files already on the phone. MyMainHandler then passes the result to the fragments
 * on the UI thread. The static file lists are shared state: the work thread fills them and the
 * main handler reads them.
 */
package com.prirelio.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.huihao.upc700w.R;
import com.prirelio.network.CameraRequest;
import com.prirelio.obj.CameraFile;
import com.prirelio.upc700w.MyApplication;
import com.prirelio.upc700w.PreviewActivity;
import com.prirelio.util.LocalFilesBrower;
import com.prirelio.widget.MyLoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Of the CameraRequest callbacks, only four act: setting the mode (success or failure) and getting
 * the file list (success or failure). The rest return without doing anything.
 */
public class PlaybackActivity extends FragmentActivity implements CameraRequest.OnCameraRequestListener{
    private static final String TAG = "[PlaybackActivity]:";
	/*---------------------Debug Control---------------------*/
    private static boolean isDebugLog;

	/*---------------------Working Area---------------------*/
    private static final int WORK_GET_ALL_FILES = 0x00010001;
    private static final int WORK_CHANGE_MODE = 0x00010002;
    private static final int WORK_GET_LOCAL_FILES = 0x00010003;
    private static final int WORK_GET_DEVICE_FILES = 0x00010004;
    private static final int WORK_ENTER_FROM_LOGIN = 0x00010005;
	
	/*---------------------Main Area------------------------*/
    private static final int MAIN_RELOAD_LOCAL_TABLE = 0x00010001;
    /**
     * The MAIN_ codes reuse the WORK_ values without clashing, because MAIN_ codes are only sent
     * to mainHandler and WORK_ codes only to workHandler, and each switch sees only its own
     * handler's messages.
     */
    private static final int MAIN_RELOAD_DEVICE_TABLE = 0x00010002;
    private static final int MAIN_ALERT_THUMB_DOWNLOAD = 0x00010003;
    private static final int MAIN_ERROR_0 = 0x00010004;

    private static final String TYPE_PHOTO = "PHOTO";
    private static final String TYPE_MOVIE = "MOVIE";
    /**
     * Download bases: a file name is appended directly to one of these to form the URL the file is
     * fetched from.
     */
    private static final String DOWNLOAD_PHOTO_PATH_PHOTO = "http://192.168.1.254/DCIM/PHOTO/";
    private static final String DOWNLOAD_PHOTO_PATH_100MEDIA = "http://192.168.1.254/DCIM/100MEDIA/";
    private static final String DOWNLOAD_VIDEO_PATH_MOVIE = "http://192.168.1.254/DCIM/MOVIE/";
    private static final String DOWNLOAD_VIDEO_PATH_100MEDIA = "http://192.168.1.254/DCIM/100MEDIA/";
    /**
     * Delete bases: the file name is appended after the trailing backslash to form a file's delete
     * request.
     */
    private static final String DELETE_PHOTO_PATH_PHOTO = "http://192.168.1.254/?custom=1&cmd=4003&str=A:\\DCIM\\PHOTO\\";
    private static final String DELETE_PHOTO_PATH_100MEDIA = "http://192.168.1.254/?custom=1&cmd=4003&str=A:\\DCIM\\100MEDIA\\";
    private static final String DELETE_VIDEO_PATH_MOVIE = "http://192.168.1.254/?custom=1&cmd=4003&str=A:\\DCIM\\MOVIE\\";
    private static final String DELETE_VIDEO_PATH_100MEDIA = "http://192.168.1.254/?custom=1&cmd=4003&str=A:\\DCIM\\100MEDIA\\";
	/**
	 * Appended to a download URL to build the path set with setFilePath. A file without it has its
	 * full download URL as that path instead.
	 */
	private static final String THUMB_END = "?custom=1&cmd=4001";
	
	private MyLoadingDialog dlgLoading;
	/**
	 * Static, so the click and page listeners can reach them. onDestroy sets them to null, which
	 * is why every sender checks them for null first.
	 */
	private static MyMainHandler mainHandler;
	private static MyWorkHandler workHandler;
	private HandlerThread wThread;
    private CameraRequest cameraRequest;
    private LocalFilesBrower localFilesBrower;

	/**
	 * Shared between threads: the work thread clears and refills these lists, and MyMainHandler
	 * hands them to the fragments on the UI thread.
	 */
	static ArrayList<CameraFile> localPhotoList = new ArrayList<>();
	static ArrayList<CameraFile> localVideoList = new ArrayList<>();
    /**
     * localFileList and deviceFileList are assigned one of the photo or video lists, not a copy.
     * Sorting or removing through them changes the cached list itself.
     */
    static ArrayList<CameraFile> localFileList;
	static ArrayList<CameraFile> deviceFileList = null;
	static ArrayList<CameraFile> devicePhotoList = new ArrayList<>();
	static ArrayList<CameraFile> deviceVideoList = new ArrayList<>();

    private ImageView imgTypeSwitch;
    /**
     * True while the camera tab (page 0) is selected. It routes the top-bar buttons and the type
     * switch to deviceFragment or localFragment.
     */
    private boolean isDeviceImages = true;
	private String G_strDevName = null;
	/**
	 * Read from preferences, default 0. Above 2 the camera list comes from parsing the HTML
	 * directory page; at 2 or below it comes from the CameraRequest list callback.
	 */
	private float G_fDevVersion = 0;
	/**
	 * Read from preferences with default 1. btnBack2Preview finishes directly only when this is
	 * -1; otherwise it asks the camera for this mode before leaving.
	 */
	private int G_nDevMode = -1;
	/**
	 * When true, no CameraRequest is created, the phone tab opens first and selecting the camera
	 * tab only shows a warning.
	 */
	private boolean G_isEnterFromLogin = false;
	/**
	 * False means photos are listed, true means videos; toggled by the bottom switch.
	 */
	private boolean isVideoFiles = false;
	/**
	 * Written by both fragments' scroll listeners. The type switch is refused while it is false.
	 */
	private boolean isScrollingStop = true;
    /**
     * Set once a camera listing has been fetched. From then on device requests reuse
     * devicePhotoList and deviceVideoList instead of querying the camera again.
     */
    private boolean isGetCamFiles = false;
	/**
	 * Set by a download click and passed with the next local reload. MyMainHandler then resets it,
	 * so it applies to one reload only.
	 */
	private static boolean isLocalCacheClear = false;

	/*---------------------Define fragment Tabs ---------------------*/
    private ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;

    private ViewPagerIndicator mIndicator;
    private List<String> mDatas;
    /**
     * Index 0 is the camera fragment and index 1 the phone fragment, matching the order of mDatas
     * and the pager positions used in onPageChange.
     */
    private List<Fragment> mTabContents = new ArrayList<Fragment>();
    private DeviceFragment deviceFragment;
    private DeviceFragment devicePhoto;
    private DeviceFragment deviceVideo;
    private LocalFragment localFragment;
    private ImageView imgDelete;
    private ImageView imgDownload;
    private ImageView imgSelectAll;
    private ImageView imgBack2Preview;
	
    /**
     * Setup order matters. initDatas must build mAdapter before initPlaybackMiddleView sets it on
     * the pager. initHandler must run before initPlaybackMiddleView, which may send
     * WORK_GET_LOCAL_FILES.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        /* Need to call requestWindowFeature() to turn off the
         * title space before calling setContentView() but
         * after calling super.onCreate()
		 */
         requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_playback);

		// Camera info kept in shared preferences
		SharedPreferences shareData = getSharedPreferences("Share Data", Context.MODE_PRIVATE);
		G_strDevName = shareData.getString("Camera Name", "error");
		G_fDevVersion = shareData.getFloat("Camera Version", 0);
		G_nDevMode = shareData.getInt("Camera Mode", 1);
		G_isEnterFromLogin = shareData.getBoolean("isEnterFromLogin", false);
		
		// The tab titles, in the same order as the fragments: camera album first, phone album
		// second.
		mDatas = Arrays.asList(getString(R.string.device_album), getString(R.string.phone_album));

        localFilesBrower = new LocalFilesBrower(MyApplication.getAppContext());
        initCameraRequest();

        /*---------------------Init Handler for Action---------------------*/
        initHandler();

        initDatas();
        
		initPlaybackTopBar();
		initPlaybackBottomBar();
		initPlaybackMiddleView();

		// Clears both the memory and the disk cache of ImageLoader, so no image cached earlier is
		// shown for a path in this session.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}
    
    @Override
    protected void onResume(){
        super.onResume();
    }

	/**
	 * Tears down in this order: pending work messages are dropped, the handler is cleared and the
	 * worker looper quits, then the same is done for the main handler, and any loading dialog is
	 * dismissed.
	 */
	@Override
	protected void onDestroy() {	
		workHandler.removeCallbacksAndMessages(null);
        workHandler = null;
        // Quitting the looper ends wThread. Messages still queued there are discarded rather than
        // run.
        wThread.quit();
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler = null;
        
        if(dlgLoading != null){
        	dlgLoading.dismiss();        	
        }
        dlgLoading = null;   

        super.onDestroy();
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // The back key is consumed: leaving goes through btnBack2Preview alone.
        if(keyCode == KeyEvent.KEYCODE_BACK){      
        	// While deviceFragment reports a download in progress, btnBack2Preview returns at
        	// once, so the back key then does nothing.
        	btnBack2Preview();
        	return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called only from camDidSetModeSucc once the camera reports mode 2. It starts the combined
     * phone-and-camera listing on the work thread and shows the loading view on the camera tab
     * meanwhile.
     */
    private void loadAllFiles(){
        if(workHandler != null)
            workHandler.sendEmptyMessage(WORK_GET_ALL_FILES);

        if(deviceFragment != null)
            deviceFragment.startLoadingView(getString(R.string.L_Getting_FileList));
    }
    
    /**
     * Creates the two tab fragments, wires their callbacks to this activity's state, and builds
     * the pager adapter over mTabContents. The adapter always returns these same two instances.
     */
    private void initDatas()
    {
        deviceFragment = DeviceFragment.newInstance(mDatas.get(0));
        deviceFragment.setRefreshListener(new DeviceFragment.RefreshListListener() {
			@Override
			public void refresh() {
			}
		});

        // Both fragments write the same isScrollingStop flag, so it reflects whichever list
        // reported last.
        deviceFragment.setOnScrollStopListener(new DeviceFragment.OnScrollStopListener() {
            public void didStopScrolling(boolean bFinish) {
                isScrollingStop = bFinish;
            }
        });

        // Keeps deviceFileList in step with the fragment's positions after a delete. Because
        // deviceFileList is the cached photo or video list itself, the removal also persists
        // across later reuse of the cache.
        deviceFragment.setOnCamDeleteFileListener(new DeviceFragment.OnCamDeleteFileListener() {
			@Override
			public void camDidDeleteFileSucc(int position) {
				if(deviceFileList != null)
                    deviceFileList.remove(position);
			}

			@Override
			public void camDidDeleteAllSucc() {
				if(deviceFileList != null)
					deviceFileList.clear();
			}
		});

        deviceFragment.setOnCamDownloadFileListener(new DeviceFragment.OnCamDownloadFileListener() {
            @Override
            public void camDidDownloadFileSucc() {
            }
        });

        localFragment = LocalFragment.newInstance(mDatas.get(1));
        localFragment.setOnScrollStopListener(new LocalFragment.OnScrollStopListener() {
            public void didStopScrolling(boolean bFinish) {
                isScrollingStop = bFinish;
            }
        });

        localFragment.setOnDeleteFileListener(new LocalFragment.OnDeleteFileListener() {
            @Override
            public void localDidDeleteFile(CameraFile file) {
            }
        });

        mTabContents.add(deviceFragment);
        mTabContents.add(localFragment);

        // getCount is the size of mTabContents (two here), and getItem returns the stored
        // fragment, never a new one.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager())
        {

            @Override
            public int getCount()
            {
                return mTabContents.size();
            }

            @Override
            public Fragment getItem(int position)
            {
                return mTabContents.get(position);
            }

        };
    }

    /**
     * Leaving is refused during a download. With mode -1 the activity just finishes. Otherwise a
     * loading dialog is shown and the stored mode is requested; camDidSetModeSucc then opens
     * PreviewActivity and finishes. For example, a stored mode of 1 leads to setCameraMode(1), the
     * callback reports 1, and since that is not 2 the preview opens.
     */
    private void btnBack2Preview(){
        if(deviceFragment.isDownLoading ==true)
        {
            return;
        }
        if(G_nDevMode == -1)
        {
            finish();
        }
        else
        {
            try
            {
                dlgLoading = MyLoadingDialog.createDialog(this);
                dlgLoading.show();
            }
            catch(Exception e1)
            {
                e1.printStackTrace();
            }

            // cameraRequest is null after a login entry, so in that case only the dialog is shown
            // and no mode request is sent.
            if(G_nDevMode != -1 && cameraRequest != null)
                cameraRequest.setCameraMode(G_nDevMode);
        }
    }
	  
	/**
	 * The main handler takes the looper of the calling UI thread. The work handler runs on its own
	 * HandlerThread, so HTTP requests and file scans stay off the UI thread. Each handler
	 * processes its messages one at a time, in the order they were sent.
	 */
	private void initHandler(){
		mainHandler = new MyMainHandler(this);

		wThread = new HandlerThread("MyAlbumWorkThread");
		wThread.start();
		workHandler = new MyWorkHandler(wThread.getLooper(), this);
		
	}

	/**
	 * Holds the activity only through a WeakReference, so a queued message does not keep a
	 * destroyed activity reachable.
	 */
	private	static class MyMainHandler extends Handler {
		private WeakReference<PlaybackActivity> mOwner;

		public MyMainHandler(PlaybackActivity owner){
			mOwner = new WeakReference<PlaybackActivity>(owner);
		}
		
		@Override
		public void handleMessage(Message msg){
			PlaybackActivity theOwner = mOwner.get();
            switch(msg.what){
            case MAIN_RELOAD_LOCAL_TABLE:
                if(theOwner.localFragment != null) {
                    theOwner.localFragment.setAlbumData(localFileList, isLocalCacheClear);
                    theOwner.localFragment.scroll2Top();

                    // Reset after use, so the clear flag from a download click affects only this
                    // one reload.
                    isLocalCacheClear = false;
                }
                break;

            case MAIN_RELOAD_DEVICE_TABLE:
                if(theOwner.deviceFragment != null)
                {
                    theOwner.deviceFragment.setAlbumData(deviceFileList);
                    theOwner.deviceFragment.scroll2Top();
                }
                break;
                
            // Sent by the type switch when it refuses to toggle because a list is still scrolling
            // or a download is running.
            case MAIN_ALERT_THUMB_DOWNLOAD:
            	new AlertDialog.Builder(theOwner)
				.setTitle(theOwner.getString(R.string.L_warning))
				.setMessage(theOwner.getString(R.string.L_Download_Thumb))
				.setPositiveButton(theOwner.getString(R.string.OK),
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which) {
							}
						})
				.show();
                break;
                
            default:
            	break;
            }
		}
	}
	
	/**
	 * Runs every job on wThread. Its cases fill the shared static lists and end by posting a
	 * reload message to mainHandler.
	 */
	private	static class MyWorkHandler extends Handler {

		private WeakReference<PlaybackActivity> mOwner;

		public MyWorkHandler(Looper looper, PlaybackActivity owner){
			super(looper);
			mOwner = new WeakReference<PlaybackActivity>(owner);
		}
		
		@Override
		public void handleMessage(Message msg){
			PlaybackActivity theOwner = mOwner.get();
			switch(msg.what){
                // The camera lists are emptied first, then the phone album is scanned before the
                // camera listing. This order lets device_SetFiles match camera files against fresh
                // local lists.
                case WORK_GET_ALL_FILES:
                    /*---------------------Clear devicePhotoList and deviceVideoList---------------------*/
                    devicePhotoList.clear();
                    deviceVideoList.clear();

                    /*---------------------Get All Files---------------------*/
                    theOwner.local_GetFiles();

                    // For example, version 2.5 parses the HTML page in getCameraFileList, while
                    // version 2.0 asks CameraRequest and waits for camDidGetFileListSucc.
                    if (theOwner.G_fDevVersion > 2)
                        theOwner.device_GetFiles();
                    else
                        theOwner.device_GetFilesNew();
                    break;

                // isScrollingStop is reset to true before a reload, so the type switch is usable
                // again while the new list loads.
                case WORK_GET_DEVICE_FILES:
                    theOwner.isScrollingStop = true;
                    if (theOwner.G_fDevVersion > 2)
                        theOwner.device_GetFiles();
                    else
                        theOwner.device_GetFilesNew();
                    break;

                case WORK_GET_LOCAL_FILES:
                    theOwner.isScrollingStop = true;
                    theOwner.local_GetFiles();
                    break;

                // Sent only when the camera tab is chosen after a login entry. A disconnect
                // warning is shown instead of loading camera files.
                case WORK_ENTER_FROM_LOGIN:
                    new AlertDialog.Builder(theOwner)
                            .setTitle(theOwner.getString(R.string.L_warning))
                            .setMessage(theOwner.getString(R.string.disconnect))
                            .setPositiveButton(theOwner.getString(R.string.OK),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                            .show();
                    break;

                default:
                    break;
            }
		}
	}
	
    /**
     * Fetches the camera's 100MEDIA directory listing as HTML and splits it into devicePhotoList
     * and deviceVideoList. A null response is reported through camDidGetFileListFail and leaves
     * the lists and isGetCamFiles unchanged.
     */
    public void getCameraFileList(String strType){
    	String szUrl = "http://192.168.1.254/DCIM/100MEDIA";
    	String sizeStr;
    	// Called from device_GetFiles on the work thread. The listing arrives as the returned
    	// string, and null is treated as failure.
    	String szRet = cameraRequest.setHttpRequest(szUrl);
    	if(szRet == null) {
    		// The failure handler shows a Toast, so it is posted to the UI thread rather than run
    		// on the work thread.
    		runOnUiThread(new Runnable() {
    			public void run() {
    				camDidGetFileListFail();
    			}
    		});
    		return;
    	}

        // Parse the camera's HTML directory listing row by row
        while (true) {
            // Each pass finds the next row marker. The loop ends when no marker remains or when it
            // sits at index 0 or within the last 8 characters.
            int from = szRet.indexOf("<tr><td>");
            int total = szRet.length();

            if (from <= 0 || (from + 8) >= total)
                break;

            // Cutting the text so that it begins at this row makes the following indexOf calls
            // search within the current row first.
            szRet = szRet.substring(from, total);
            // Plus 3 skips the length of "<b>", so the file name starts right after the tag and
            // ends at "</b>".
            int start = szRet.indexOf("<b>") + 3;
            int end = szRet.indexOf("</b>");
            CameraFile camFile = new CameraFile();

            if (start >= szRet.length() || end >= szRet.length())
                break;

            if (start <= 0 && end <= 0)
                continue;

            /*---------------------Get File Name---------------------*/
            String fileName = szRet.substring(start, end);
            camFile.setFileName(fileName);

            /*---------------------Get File Size---------------------*/
            start = szRet.indexOf("<td align=right> ") + 17;
            szRet = szRet.substring(start, szRet.length());
            end = szRet.indexOf("<td align=right>");
            // sizeStr holds the size cell, which is read below as a number followed by a
            // two-letter unit, e.g. "150KB" gives 150 and "KB".
            sizeStr = szRet.substring(0, end);
            camFile.setFileSize(sizeStr);

            /*---------------------Get File Time---------------------*/
            start = szRet.indexOf("<td align=right>") + 16;
            szRet = szRet.substring(start, szRet.length());
            // After this cut, the current row's own marker is already gone, so the next pass finds
            // the following row.
            end = szRet.indexOf("\n<td align=right>");
            camFile.setFileTime(szRet.substring(0, end));

            // The type is chosen by a case-sensitive substring match on four spellings. A name
            // matching neither branch is parsed but not added to any list.
            if (fileName.contains(".mp4") || fileName.contains(".MP4") || fileName.contains(".mov") || fileName.contains(".MOV")) {
                camFile.setFileDownloadPath(DOWNLOAD_VIDEO_PATH_100MEDIA + camFile.getFileName());
                camFile.setFilePath(DOWNLOAD_VIDEO_PATH_100MEDIA + camFile.getFileName() + THUMB_END);
                camFile.setFileDeletePath(DELETE_VIDEO_PATH_100MEDIA + fileName);

                deviceVideoList.add(camFile);
            }
            else if (fileName.contains(".jpg") || fileName.contains(".JPG")) {
                camFile.setFileDownloadPath(DOWNLOAD_PHOTO_PATH_100MEDIA + camFile.getFileName());

                // Names containing "A.JPG" use the full image URL as their path, with no THUMB_END
                // suffix.
                if (camFile.getFileName().contains("A.JPG"))
                {
                    camFile.setFilePath(DOWNLOAD_PHOTO_PATH_100MEDIA + camFile.getFileName());
                }
                else
                {
                    // The last two characters are taken as the unit. For example, "2.5MB" gives
                    // 2.5 and "MB", so the THUMB_END path is used, while "180KB" gives 180 and
                    // "KB", which is under 200, so the full image URL is used.
                    String szFileSize = sizeStr.substring(0, sizeStr.length() - 2);
                    float fileMAXSize  = Float.valueOf(szFileSize);
                    String szFileEnd  = sizeStr.substring(sizeStr.length()-2, sizeStr.length());

                    if(szFileEnd.equalsIgnoreCase("KB") && fileMAXSize < 200)
                        camFile.setFilePath(DOWNLOAD_PHOTO_PATH_100MEDIA + camFile.getFileName());
                    else
                        camFile.setFilePath(DOWNLOAD_PHOTO_PATH_100MEDIA + camFile.getFileName() + THUMB_END);
                }

                camFile.setFileDeletePath(DELETE_PHOTO_PATH_100MEDIA + fileName);

                devicePhotoList.add(camFile);
            }
        }
		
		// Set only after the whole page is parsed, so a null response leaves the camera to be
		// queried again next time.
		isGetCamFiles = true;

        device_SetFiles();
    }

    /**
     * With a login entry no CameraRequest is made, so no mode request is sent and loadAllFiles is
     * never triggered.
     */
    private void initCameraRequest(){
    	if(G_isEnterFromLogin)
    		return;
    	
        cameraRequest = new CameraRequest(this);
        cameraRequest.setOnCameraRequestListener(this);
        // switch camera to playback mode
        cameraRequest.setCameraMode(2);
    }
	
	/**
	 * This one callback serves both the initial mode request and the one sent by btnBack2Preview.
	 * Mode 2 loads the files; any other mode opens PreviewActivity and finishes this activity.
	 */
	@Override
	public void camDidSetModeSucc(int mode) {
        if (mode != 2) {
            Intent it = new Intent(this, PreviewActivity.class);
            startActivity(it);

            finish();
        }
        else
        {
            loadAllFiles();
        }

		return;
	}

	@Override
	public void camDidSetModeFail() {
		camRequestError("camDidSetModeFail");
		
		return;
	}
	
	/**
	 * Turns each map's Name and Path into CameraFile entries with PHOTO or MOVIE URLs, then hands
	 * the lists to device_SetFiles just as the HTML path does.
	 */
	@Override
	public void camDidGetFileListSucc(ArrayList<HashMap<String, String>> fileList) {

		for(int i = 0; i<fileList.size(); i++)
		{
			HashMap<String, String> map = fileList.get(i);
			
			String szTempName = map.get("Name");
			String szTempPath = map.get("Path");
			String szTempSize = map.get("Size");
			String szTempTime = map.get("Time");
			String szTempTimeCode = map.get("TimeCode");
			
			CameraFile camFile = new CameraFile();

            /* version 2.00 and older: skip files under 100MEDIA */
            if(G_fDevVersion <=2 && szTempPath.contains("\\100MEDIA\\")){
                //doNothing
            }
            else
            {
                // Unlike the HTML path there is no size rule here: only names containing "A.JPG"
                // get the full URL, and every other photo gets the THUMB_END path.
                if(szTempName.contains(".jpg") || szTempName.contains(".JPG")){
                    camFile.setFileName(szTempName);
                    camFile.setFileDownloadPath(DOWNLOAD_PHOTO_PATH_PHOTO + szTempName);
                    if (camFile.getFileName().contains("A.JPG"))
                    {
                        camFile.setFilePath(DOWNLOAD_PHOTO_PATH_PHOTO + szTempName);
                    }
                    else
                    {
                        camFile.setFilePath(DOWNLOAD_PHOTO_PATH_PHOTO + szTempName + THUMB_END);
                    }

                    camFile.setFileDeletePath(DELETE_PHOTO_PATH_PHOTO + szTempName);

                    // Appended to the list that WORK_GET_ALL_FILES emptied before this listing was
                    // requested.
                    devicePhotoList.add(camFile);
                }
                else if(szTempName.contains(".mp4") || szTempName.contains(".MP4") || szTempName.contains(".mov")  || szTempName.contains(".MOV")){
                    camFile.setFileName(szTempName);
                    camFile.setFileDownloadPath(DOWNLOAD_VIDEO_PATH_MOVIE + szTempName);
                    camFile.setFilePath(DOWNLOAD_VIDEO_PATH_MOVIE + szTempName + THUMB_END);
                    camFile.setFileDeletePath(DELETE_VIDEO_PATH_MOVIE + szTempName);

                    deviceVideoList.add(camFile);
                }
            }
		}
		
		isGetCamFiles = true;
        device_SetFiles();
		
		return;
	}

	/**
	 * The device reload is still posted, so the fragment is given whatever deviceFileList
	 * currently holds even when the listing failed.
	 */
	@Override
	public void camDidGetFileListFail() {
		camRequestError("camDidGetFileListFail");
		device_reloadTable();
	}
	
	@Override
	public void camDidSendCmdSucc(int cmd, int errCode) {
		return;
	}
	
	@Override
	public void camDidSendCmdFail(int cmd, int errCode) {
		return;
	}

	@Override
	public void camDidGetIDSucc(String ID) {
		return;
	}

	@Override
	public void camDidGetIDFail() {
	}

	@Override
	public void camDidGetModelIDSucc(String modelID) {
		return;
	}

	@Override
	public void camDidGetModelIDFail() {
	}

	@Override
	public void camDidGetSDFreeSpaceSucc(int freeSpace) {
		return;
	}
	
	@Override
	public void camDidGetSDFreeSpaceFail() {
	}

	@Override
	public void camDidGetBatteryStatusSucc(int batteryStatus) {
		return;
	}

	@Override
	public void camDidGetBatteryStatusFail() {
	}

	@Override
	public void camDidGetModeSucc(int mode) {
		return;
	}

	@Override
	public void camDidGetModeFail() {
	}

	@Override
	public void camDidRecordSucc(int record, int errCode) {
		return;
	}

	@Override
	public void camDidRecordFail(int record, int errCode) {
	}

	@Override
	public void camDidSnapshotSucc(int snapshot) {
		return;
	}

	@Override
	public void camDidSnapshotFail(int snapshot) {
	}

	@Override
	public void camDidGetSettingsSucc(HashMap<String, Integer> settings) {
		return;
	}

	@Override
	public void camDidGetSettingsFail(HashMap<String, Integer> mapData) {
		return;
	}

	/**
	 * Shows the callback name itself, such as "camDidSetModeFail", as the Toast text.
	 */
	private void camRequestError(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Download acts only on the camera tab. Delete and select-all go to whichever tab is selected,
	 * and the back button shares the back key's logic.
	 */
	private void initPlaybackTopBar(){
		imgDownload = findViewById(R.id.bt_download);
		imgDownload.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(isDeviceImages)
				{
					deviceFragment.doDownloadClick();

                    // Marks the next phone-album reload to pass true to setAlbumData.
                    isLocalCacheClear = true;
				}
			}
		});

		imgDelete = findViewById(R.id.bt_delete);
		imgDelete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(isDeviceImages)
					deviceFragment.doDeleteClick();
				else
					localFragment.doDeleteClick();
			}
		});

		imgSelectAll = findViewById(R.id.bt_all);
		imgSelectAll.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(isDeviceImages)
					deviceFragment.doAllClick();
				else
					localFragment.doAllClick();
			}
		});

		imgBack2Preview = findViewById(R.id.back_button);
		imgBack2Preview.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
                btnBack2Preview();
            }
        });
	}
	
	/**
	 * The switch toggles between photos and videos, then reloads the selected tab on the work
	 * thread. For example, tapping it on the camera tab with cached lists makes device_SetFiles
	 * show deviceVideoList without querying the camera.
	 */
	private void initPlaybackBottomBar(){
		imgTypeSwitch = findViewById(R.id.img_type_switch);
		imgTypeSwitch.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// A toggle is refused, with an alert, while a list reports it is still scrolling
				// or deviceFragment is downloading. isVideoFiles is left unchanged in that case.
				if(!isScrollingStop){// still scrolling: warn instead of switching
					if(mainHandler != null)
						mainHandler.sendEmptyMessage(MAIN_ALERT_THUMB_DOWNLOAD);
					
					return;
				}
				
				if(deviceFragment.isDownLoading ==true)
				{
					if(mainHandler != null)
						mainHandler.sendEmptyMessage(MAIN_ALERT_THUMB_DOWNLOAD);
					
					return;
				}
				
				// The flag is flipped before the reload is queued, so the work thread picks the
				// new type.
				isVideoFiles = !isVideoFiles;
				
				ui_updateBottomBar();
				
				if(isDeviceImages)
				{
					if(workHandler != null)
					{
						deviceFragment.startLoadingView(getString(R.string.L_Getting_FileList));
						workHandler.sendEmptyMessage(WORK_GET_DEVICE_FILES);
					}
				}
				else
				{
					if(workHandler != null)
						workHandler.sendEmptyMessage(WORK_GET_LOCAL_FILES);
				}
			}
		});
	}
	
	private void ui_updateBottomBar(){
		if(isVideoFiles)
			imgTypeSwitch.setImageResource(R.drawable.switch_right);
		else
			imgTypeSwitch.setImageResource(R.drawable.switch_left);
	}

	/**
	 * Sets up the pager and the tab indicator. After a login entry it opens on the phone tab and
	 * loads local files; otherwise it opens on the camera tab and waits for the mode callback to
	 * load.
	 */
	private void initPlaybackMiddleView()
	{
		dlgLoading = MyLoadingDialog.createDialog(this);

        mViewPager = findViewById(R.id.id_vp);
        mIndicator = findViewById(R.id.id_indicator);

        mIndicator.setTabItemTitles(mDatas);
        mViewPager.setAdapter(mAdapter);

		// isDeviceImages is set together with the starting page, so the buttons target the tab
		// that is actually shown.
		if(G_isEnterFromLogin)
		{
            isDeviceImages = false;
			mIndicator.setViewPager(mViewPager, 1);

			if(workHandler != null)
				workHandler.sendEmptyMessage(WORK_GET_LOCAL_FILES);
		}
		else
		{
            isDeviceImages = true;
			mIndicator.setViewPager(mViewPager, 0);
		}

        mIndicator.setOnMyPagerChangeListener(new MyPagerChangeListener()
		{
			@Override
			public void onPageChange(int position)
			{
				// Returns before isDeviceImages changes, so after a login entry the camera tab
				// never becomes the target of the buttons.
				if(G_isEnterFromLogin && position == 0)
				{
					if(workHandler != null)
						workHandler.sendEmptyMessage(WORK_ENTER_FROM_LOGIN);

					return;
				}
				
				if(position == 0)
                    isDeviceImages = true;
				else
                    isDeviceImages = false;
				
				if(isDeviceImages)
				{
					if(workHandler != null)
					{
						deviceFragment.startLoadingView(getString(R.string.L_Getting_FileList));
						workHandler.sendEmptyMessage(WORK_GET_DEVICE_FILES);
					}
				}
				else
				{
					if(workHandler != null)
						workHandler.sendEmptyMessage(WORK_GET_LOCAL_FILES);
				}
			}	
		});
	}
	
    /**
     * Asks CameraRequest for the list, which answers through camDidGetFileListSucc, unless a
     * listing has already been fetched.
     */
    private void device_GetFilesNew() {
        if(!isGetCamFiles)
            cameraRequest.getCameraFileList();
        else
            device_SetFiles();
    }
	
    /**
     * Parses the HTML listing synchronously on the calling thread unless a listing has already
     * been fetched. Either branch ends in device_SetFiles.
     */
    private void device_GetFiles(){

        if(!isGetCamFiles)
            getCameraFileList(TYPE_MOVIE);
        else
            device_SetFiles();
    }

	/**
	 * Selects the list for the current type, orders it, syncs each entry's download mark with the
	 * phone album, then posts a device reload.
	 */
	private void device_SetFiles()
	{
        if(!isVideoFiles)
			deviceFileList = devicePhotoList;
		else
            deviceFileList = deviceVideoList;

        // Sorts by CameraFile's natural ordering and then reverses, giving the opposite order. The
        // cached list itself is rearranged.
        Collections.sort(deviceFileList);
        Collections.reverse(deviceFileList);

		// A camera file whose name is in the phone album, ignoring case, is marked 100. For
		// example, "IMG001.JPG" matches a local "img001.jpg".
		if(!isVideoFiles){
			for(int i = 0; i < devicePhotoList.size(); i++)
			{
				if(local_ContainPhotoFile(devicePhotoList.get(i).getFileName()))
				{
					devicePhotoList.get(i).setDownloadProgress(100);
				}
				else
				{
					// Only a stale 100 is cleared. A partial progress value is left as it is.
					if(devicePhotoList.get(i).getDownloadProgress() == 100)
						devicePhotoList.get(i).setDownloadProgress(0);
				}
			}
		}
		else{
			for(int i = 0; i < deviceVideoList.size(); i++)
			{
				if(local_ContainVideoFile(deviceVideoList.get(i).getFileName()))
				{
					deviceVideoList.get(i).setDownloadProgress(100);
				}
				else
				{
					if(deviceVideoList.get(i).getDownloadProgress() == 100)
						deviceVideoList.get(i).setDownloadProgress(0);
				}
			}
		}
		
		device_reloadTable();
	}
	
	private void device_reloadTable(){

		if(mainHandler != null)
			mainHandler.sendEmptyMessage(MAIN_RELOAD_DEVICE_TABLE);
	}

	/**
	 * Rebuilds both phone-album lists from scratch and points localFileList at the type currently
	 * selected, then asks the main handler to show it.
	 */
	private void local_GetFiles()
	{
		localPhotoList.clear();
		localVideoList.clear();
		// The scan runs on the calling thread, the work thread, so the lists are filled before
		// device_SetFiles matches the camera's files against them.
		localFilesBrower.getLocalFiles(LocalFilesBrower.ALBUM_FOLDER, TYPE_MOVIE, localVideoList);
		localFilesBrower.getLocalFiles(LocalFilesBrower.ALBUM_FOLDER, TYPE_PHOTO, localPhotoList);

		// Both types are scanned on every call, so device_SetFiles can check either type later
		// without another scan.
		if (!isVideoFiles)
			localFileList = localPhotoList;
		else
			localFileList = localVideoList;

		local_reloadTable();
	}

	private void local_reloadTable()
	{
		if(mainHandler != null)
			mainHandler.sendEmptyMessage(MAIN_RELOAD_LOCAL_TABLE);
	}
	
	/**
	 * Case-insensitive linear search of the phone photos. It is false for a null or empty list.
	 * device_SetFiles calls it once per camera photo.
	 */
	private boolean local_ContainPhotoFile(String szFileCompare)
	{
		if(localPhotoList == null)
		{
			return false;
		}
		
		int list_size = localPhotoList.size();
		
		if(list_size == 0)
		{
			return false;
		}
		
		// Returns at the first match, so duplicate names in the list do not change the result.
		for(int i = 0; i < list_size; i++)
		{
			CameraFile localFile = localPhotoList.get(i);
			if(localFile.getFileName().equalsIgnoreCase(szFileCompare))
				return true;
		}

		return false;
	}
	
	private boolean local_ContainVideoFile(String szFileCompare)
	{
		if(localVideoList == null)
		{
			return false;
		}
		
		int list_size = localVideoList.size();
		
		if(list_size == 0)
		{
			return false;
		}
		
		for(int i = 0; i < list_size; i++)
		{
			CameraFile localFile = localVideoList.get(i);
			if(localFile.getFileName().equalsIgnoreCase(szFileCompare))
				return true;
		}

		return false;
	}

	private void getPhoto()
	{
	}
	
	private void getVideo()
	{
	}

    @Override
    public void camDidSetDateFail() {

    }

    @Override
    public void camDidSetDateSucc() {

    }

    @Override
    public void camDidSetTimeFail() {

    }

    @Override
    public void camDidSetTimeSucc() {

    }
}
