/*
 * Shows the camera's settings as a pinned-section list and sends each change back through
 * CameraRequest. Start-up is a chain of callbacks: onCreate asks for SD free space, its success
 * callback asks for the model ID, and that callback builds the rows and requests the current
 * values, which camDidGetSettingsSucc writes into the list. Each row lives at one index across six
 * parallel lists: label, command code, option labels, option URLs, current value and status text.
 * A tap picks a handler by the row's code: a confirm dialog, a time wheel, a text dialog or an
 * inline radio panel. Each handler sends the command with a source code from -1 to -4, and the
 * CameraRequest callbacks post Handler messages that update the screen. Leaving the screen first
 * sets the camera mode, and PreviewActivity opens only when that succeeds.
 */
package com.prirelio.upc700w;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huihao.upc700w.R;
import com.prirelio.network.CameraRequest;
import com.prirelio.wheel.StrericWheelAdapter;
import com.prirelio.wheel.WheelView;
import com.prirelio.widget.MyLoadingDialog;
import com.prirelio.widget.PinnedSectionListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingsActivity extends Activity implements View.OnClickListener, CameraRequest.OnCameraRequestListener {
    /**
     * Set in onCreate and cleared in onDestroy. It serves as the Toast context in dialogs and as
     * the CameraRequest owner and listener.
     */
    public static SettingsActivity _instance;

    /**
     * Set to the option URL of the last radio selection in pickerRadioItems.
     */
    public String ItemStr;

    /**
     * what-codes handled by createMessageHandler. Posting to the Handler lets callbacks change
     * views later or after a delay.
     */
    private static final int MSG_SHOW_WAIT_N = 1;
    private static final int MSG_SHOW_RESTART = 2;
    private static final int MSG_SHOW_CMD_SELECTION = 3;

    private static final int MSG_SET_CMD_FAIL = 7;
    private static final int MSG_GET_SETTINGS_SUCC = 8;
    private static final int MSG_BACK_TO_SETTINGS = 9;

    private static final int MSG_SET_CMD_SUCCESS = 20;

    private static final int MSG_LOADING_SHOW_Y = 21;
    private static final int MSG_LOADING_SHOW_N = 22;

    /**
     * listCmdStr and listCmdPos are indexed by list row, like the four lists below. Every
     * row-adding method appends to all four in step, so index i refers to the same row in each.
     */
    private ArrayList<String> listCmdStr = new ArrayList<String>();
    private ArrayList<String> listCmdPos = new ArrayList<String>();
    /**
     * Option labels for each row. A first entry of "title" marks a section header, which the
     * adapter pins and click handling ignores.
     */
    private ArrayList<List<String>> listCmdPar = null;
    private ArrayList<List<String>> listCmdUrl = null;
    /**
     * Current value for each row, either the option index or a number of seconds or minutes. 0xff
     * means no value, and getItemsStatus fills every slot with it.
     */
    private ArrayList<Integer> listCmdRetValue = null;
    /**
     * Status text shown on the right of each row, or "error" in getView when the entry is null.
     */
    private ArrayList<String> listCmdRetString = null;

    private RelativeLayout layoutTopBar;
    private LinearLayout layoutItemPar;
    private PinnedSectionListView listViewSettings;
    private PinnedAdapter aptViewSettings;

    public int itemChildPos = 0; // Store the value of the selected sub item of settings.

    private Handler mHandler_Connect = null;

    public int firstradiobutton = 0;

    private String G_strDevName = null;
    private float G_fDevVersion = 0;
    /**
     * 1 when the model ID equals the one string checked in camDidGetModelIDSucc, otherwise 0. It
     * drops the first 1002 option and shifts that command's values by one.
     */
    private int G_dev = 0;
    private String strSettingName = null;
    /**
     * Mode read from preferences (default 1) and sent by doBack. A matching camDidSetModeSucc is
     * what opens the preview.
     */
    private int G_nDevMode = -1;
    /**
     * Free space after two divisions by 1024 in camDidGetSDFreeSpaceSucc, shown with one decimal
     * and a "G" on the 3017 row.
     */
    private float G_fSDFreeSpace = 0;

    /**
     * Row being edited. The dialog callbacks, the radio panel and MSG_BACK_TO_SETTINGS read it
     * after the tap that set it.
     */
    private int nCurCmdPos = 0;

    /**
     * View type ids returned by PinnedAdapter.getItemViewType. getViewTypeCount returns 2, so they
     * must stay 0 and 1.
     */
    public final static int ITEM = 0;
    public final static int SECTION = 1;

    // Click listener for the items of the settings list.
    private AdapterView.OnItemClickListener handlerItemClick = new AdapterView.OnItemClickListener() {
        // Ignores taps while busy, while the panel is open (the tap closes it), on headers, on
        // disabled rows and on row 19. It then records the row and chooses an editor from its
        // command code.
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // A visible txtProgressBar works as the busy flag: the back key and the top-bar back
            // button check it too.
            if(txtProgressBar != null && txtProgressBar.getVisibility() == View.VISIBLE) {
                return;
            }

            // A tap anywhere on the list closes the open option panel and goes no further, so the
            // panel behaves like a popup.
            if(layoutItemPar.getVisibility() == View.VISIBLE) {
                layoutItemPar.setVisibility(View.GONE);
                return;
            }

            if(listCmdPar.get(position).get(0).equals("title")) {
                return;
            }

            PinnedAdapter.ViewHolder viewHolder = (PinnedAdapter.ViewHolder) view.getTag();
            // isCanSelected comes from the last getView call for this view, which greys out rows
            // that depend on 9012 or 9006.
            if(!viewHolder.isCanSelected) {
                return;
            }

            // In the row order built by initSettingsCmdItems, index 19 is the version row. getView
            // also hides its arrow.
            if(position == 19){
                return;
            }

            nCurCmdPos = position;

            // 3017 (free space) is display only and opens nothing. 3010 and 3011 ask for
            // confirmation. The 9xxx codes open wheels. Every code without its own branch falls
            // through to the radio panel.
            if (Integer.parseInt(listCmdPos.get(nCurCmdPos)) == 9010) {
                system_setCamName(G_strDevName);
            } else if (Integer.parseInt(listCmdPos.get(nCurCmdPos)) == 3017) {
            } else if (Integer.parseInt(listCmdPos.get(nCurCmdPos)) == 3011) {
                system_setCmd(nCurCmdPos);
            } else if (Integer.parseInt(listCmdPos.get(nCurCmdPos)) == 3010) {
                system_setCmd(nCurCmdPos);
            } else if (Integer.parseInt(listCmdPos.get(nCurCmdPos)) == 9008) {
                wheel_set9008(nCurCmdPos);
            } else if (Integer.parseInt(listCmdPos.get(nCurCmdPos)) == 9002) {
                wheel_set9002(nCurCmdPos);
            } else if (Integer.parseInt(listCmdPos.get(nCurCmdPos)) == 9004) {
                wheel_set9004(nCurCmdPos);
            } else if (Integer.parseInt(listCmdPos.get(nCurCmdPos)) >= 9013 && Integer.parseInt(listCmdPos.get(nCurCmdPos)) <= 9016) {
                wheel_set901x(nCurCmdPos);
            } else if (Integer.parseInt(listCmdPos.get(nCurCmdPos)) == 3003) {
                // The WiFi-name dialog is prefilled with the SSID the phone is connected to, or
                // with the "No Camera Connected" text.
                systemSetWiFiName(systemGetWiFiName());
            } else if (Integer.parseInt(listCmdPos.get(nCurCmdPos)) == 3004) {
                // The password dialog starts empty, and checkWiFiPasswordInput then requires 8 to
                // 12 letters or digits.
                systemSetWiFiPassword("");
            } else {
                // Builds the panel later, through MSG_SHOW_CMD_SELECTION on the Handler.
                handleShowCmdParameters();
            }
            // Redraws rows so that selection state and greyed rows reflect the latest values.
            aptViewSettings.notifyDataSetChanged();
        }
    };

    /**
     * Handles a pick in the radio panel built by setSelectionView. Button ids are option indexes,
     * so checkedId indexes listCmdPar and listCmdUrl directly.
     */
    private RadioGroup.OnCheckedChangeListener pickerRadioItems = new RadioGroup.OnCheckedChangeListener(){
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if(txtProgressBar != null && txtProgressBar.getVisibility() == View.VISIBLE) {
                return;
            }

            // setSelectionView gives the extra bottom button the id equal to the option count.
            // Picking it closes the panel without sending anything.
            if(checkedId == listCmdPar.get(nCurCmdPos).size()) {
                layoutItemPar.removeAllViews();
                layoutItemPar.setVisibility(View.GONE);
                return;
            }
            if(checkedId < 0 && checkedId >= listCmdPar.get(nCurCmdPos).size()) {
                return;
            }
            // RadioGroup.addView reports a button that is added already checked through this
            // listener. So when the stored value is preselected, the first callback after
            // setSelectionView is that preselection, not a tap, and this flag swallows it.
            // setSelectionView sets the flag to 0 only when a button is preselected.
            if(firstradiobutton == 0){
                firstradiobutton = 1;
            } else {
                // For these two codes, option 0 only closes the panel through
                // MSG_BACK_TO_SETTINGS, and nothing is sent.
                if (Integer.parseInt(listCmdPos.get(nCurCmdPos)) == 3010 ||
                        Integer.parseInt(listCmdPos.get(nCurCmdPos)) == 3011) {
                    if (checkedId == 0) {
                        sendMessage(MSG_BACK_TO_SETTINGS);
                        return;
                    }
                }

                // Send a radio-box-selected command to the camera (the selected radio box tag).
                ItemStr = listCmdUrl.get(nCurCmdPos).get(checkedId);
                // Stored before the shifts below, so that MSG_BACK_TO_SETTINGS saves the list
                // index and its label, not the camera's number.
                itemChildPos = checkedId;

                // The camera numbers the 2003 options shifted by one.
                if (Integer.parseInt(listCmdPos.get(nCurCmdPos)) == 2003) {
                    // List index 0 is sent as 1, 1 as 2, 2 as 3 and 3 as 0. camDidGetSettingsSucc
                    // reverses this mapping.
                    checkedId = (checkedId == 3 ? 0 : (checkedId + 1));
                }
                // Without its first option, the 1002 list index i is the camera's i + 1.
                if (G_dev == 1 && Integer.parseInt(listCmdPos.get(nCurCmdPos)) == 1002) {
                    checkedId++;
                }

                // The loading dialog stays up until camDidSendCmdSucc or camDidSendCmdFail posts
                // MSG_LOADING_SHOW_N 500 ms later.
                mHandler_Connect.sendEmptyMessage(MSG_LOADING_SHOW_Y);
                // Source -2 marks a selection from the option panel. camDidSendCmdSucc answers it
                // with MSG_BACK_TO_SETTINGS after 1000 ms, which copies itemChildPos and its label
                // into this row. camDidSendCmdFail only closes the panel and keeps the row.
                cameraRequest.sendCmd(-2, listCmdPos.get(nCurCmdPos), String.valueOf(checkedId));
            }
        }
    };

    /**
     * Wheel labels such as "7 Minute". The label index equals the number, so a wheel's current
     * item is the value itself.
     */
    private String[] houContent = null;
    private String[] minContent = null;
    private String[] secContent = null;

    private Button btnCancelWiFi;
    private ImageView imgBack2Preview;

    private WheelView wheelMin, wheelSec, wheelHou;
    private RelativeLayout layoutBottomBar;

    /**
     * Totals picked in the wheel dialogs: seconds for 9008, 9002 and 9004, and minutes for 9013 to
     * 9016.
     */
    private int nPickSec = 0;
    private int nPickMin = 0;

    /**
     * Created in initSettingsMiddleView and shown or dismissed only through MSG_LOADING_SHOW_Y and
     * MSG_LOADING_SHOW_N.
     */
    private MyLoadingDialog dlgLoading = null;
    /**
     * Shows the success text after a -1 or -3 command. While it is visible, taps, keys and the
     * back button are ignored.
     */
    private TextView txtProgressBar;

    /**
     * Shared by every request in the activity. It is built in initCameraRequest with _instance as
     * the listener, so _instance must be set first.
     */
    private CameraRequest cameraRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, or Android throws an exception.
        // That is why the window setup comes first.
        super.onCreate(savedInstanceState);
        //全屏设置，隐藏窗口所有装饰
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //定义全屏参数
        int flag=WindowManager.LayoutParams.FLAG_FULLSCREEN;
        //设置Flag标识
        getWindow().setFlags(flag, flag);
        setContentView(R.layout.activity_setting);
        _instance = this;

        // Reads values saved under the "Share Data" preferences. Name and version are shown in
        // rows, mode is used by doBack, and free space seeds the 3017 row.
        SharedPreferences sharedDev = getSharedPreferences("Share Data", MODE_PRIVATE);
        G_strDevName = sharedDev.getString("Camera Name", "error");
        G_fDevVersion = sharedDev.getFloat("Camera Version", 0f);
        G_nDevMode = sharedDev.getInt("Camera Mode", 1);
        G_fSDFreeSpace = sharedDev.getFloat("SD Free Space", 0f);

        // Starts the chain free space, model ID, row build and settings fetch. The rows exist only
        // after camDidGetModelIDSucc has run.
        initCameraRequest();

        // Settings camera notive information.
        initSettingsMiddleView();

        // Settings top-bar of Activity SettingsActivity.
        initSettingsTopBar();

        // Settings bottom-bar of Activity SettingsActivity.
        initSettingsBottomBar();

        // Settings ListView in SettingsActivity.
        initSettingsListView();

        // Handle message.
        createMessageHandler();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        Log.e("ncyc", "setting - onDestroy");

        super.onDestroy();

        // Drops pending delayed messages, such as the 500 and 1000 ms ones from the command
        // callbacks, so they do not touch views after destruction.
        if(mHandler_Connect != null) {
            mHandler_Connect.removeCallbacksAndMessages(null);
        }

        if(listCmdStr != null) {
            listCmdStr.clear();
            listCmdStr = null;
        }

        if(listCmdPos != null) {
            listCmdPos.clear();
            listCmdPos = null;
        }

        if(listCmdPar != null) {
            listCmdPar.clear();
            listCmdPar = null;
        }

        if(listCmdUrl != null) {
            listCmdUrl.clear();
            listCmdUrl = null;
        }

        // Cleared last so that code holding the static reference sees null once the activity is
        // gone.
        _instance = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context-menu selections are passed to the options-menu handling of Activity.
        // onCreateContextMenu adds no items.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While busy, every key, Back included, is consumed and does nothing.
        if(txtProgressBar != null && txtProgressBar.getVisibility() == View.VISIBLE) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back does not finish the activity directly. doBack either closes the panel or asks
            // the camera for the saved mode, and camDidSetModeSucc does the leaving.
            doBack();

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void system_setCmd(int nCmdPos) {
        // Yes/no dialog titled with the row label. On OK it sends the row's code with parameter
        // "1" and source -1, so success refreshes all values and shows the success text.
        new AlertDialog.Builder(SettingsActivity.this)
                .setTitle(listCmdStr.get(nCmdPos))
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads nCurCmdPos when OK is pressed. This matches nCmdPos because no
                        // other tap can change the row while the dialog is open.
                        cameraRequest.sendCmd(-1, listCmdPos.get(nCurCmdPos), "1");
                    }
                }).show();
    }

    /**
     * Posting the message lets setSelectionView run from the Handler instead of inside the click
     * callback.
     */
    public void handleShowCmdParameters() {
        sendMessage(MSG_SHOW_CMD_SELECTION);
    }

    /**
     * Returns the current WiFi SSID, or "No Cameras Connected" when WiFi is missing, disconnected
     * or reports no SSID. systemGetWiFiName does the same with a slightly different fallback text.
     */
    public String getWiFiName() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if(wifi != null) {
            if(!wifi.isConnected()) {
                return "No Cameras Connected";
            } else {
                WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifiManager.getConnectionInfo();
                if(info != null && info.getSSID() != null) {
                    String sssid = info.getSSID();
                    // WifiInfo.getSSID wraps UTF-8 names in double quotes, and the substring
                    // removes the first and last characters. Example: "\"CAM01\"" becomes "CAM01".
                    sssid = sssid.substring(1, sssid.length() - 1);
                    return sssid;
                } else {
                    return "No Cameras Connected";
                }
            }
        } else {
            return "No Cameras Connected";
        }
    }

    private void initSettingsListView() {
        aptViewSettings = new PinnedAdapter(this);
        listViewSettings = findViewById(R.id.listView);
        listViewSettings.setAdapter(aptViewSettings);
        listViewSettings.setOnItemClickListener(handlerItemClick);
        listViewSettings.setShadowVisible(false);
        // Registered for a context menu, although onCreateContextMenu adds no items.
        registerForContextMenu(listViewSettings);
    }

    /**
     * Adapter over the parallel lists. Header rows ("title") are a separate view type that
     * PinnedSectionListView keeps pinned at the top while scrolling.
     */
    public class PinnedAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
        private LayoutInflater inflater;

        public PinnedAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemViewType(int position) {
            // A row is a section header exactly when its first option label is "title". The click
            // handler and getView apply the same test.
            return listCmdPar.get(position).get(0).equals("title") ? SECTION : ITEM;
        }

        public class ViewHolder {
            TextView txtCmdName;
            TextView txtCmdStatus;
            ImageView imgArrowRight;
            boolean isCanSelected;
            int type;
        }

        /**
         * Holder of the view built most recently. The click handler reads each row's holder
         * through view.getTag instead.
         */
        public ViewHolder holder;

        @Override
        public int getCount() {
            if (listCmdStr != null)
                return listCmdStr.size();
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself. Row data is read from the activity's lists by index.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == SECTION;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView and its ViewHolder tag when one is given. It then styles the row
            // as a header or as an item, decides whether the item can be selected, and fills in
            // the status text.
            holder = null;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_setting_list, null);
                convertView.setTag(holder);

                holder.txtCmdName = convertView.findViewById(R.id.txt_cmd_name);
                holder.txtCmdStatus = convertView.findViewById(R.id.txt_cmd_status);
                holder.imgArrowRight = convertView.findViewById(R.id.img_arrow_r);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Row lists are cleared and set to null in onDestroy. In that state the inflated view
            // is returned unfilled.
            if (listCmdStr == null) {
                return convertView;
            }

            // Header style: grey background, centred grey text at size 20, and no status or arrow.
            if(listCmdPar.get(position).get(0).equals("title")) {
                convertView.setBackgroundColor(0xfff0f0f0);
                holder.txtCmdName.setText(listCmdStr.get(position));
                holder.txtCmdName.setTextColor(0xff8c8c8c);
                holder.txtCmdName.setTextSize(20);
                holder.txtCmdName.setGravity(Gravity.CENTER);
                holder.txtCmdStatus.setVisibility(View.INVISIBLE);
                holder.imgArrowRight.setVisibility(View.INVISIBLE);
                holder.type = SECTION;
            } else {
                // Rows start selectable, and the rules below may disable them when the 9012 or
                // 9006 rows are in the list.
                holder.isCanSelected = true;
                if(position == 19){
                    holder.imgArrowRight.setVisibility(View.GONE);
                }

                // Items 9002/9003 or 9004 are disabled depending on the value of 9012.
                int audio_pos = listCmdPos.indexOf("9012");
                if(audio_pos != -1) {
                    if(listCmdRetValue.get(audio_pos) == 1) {
                        if(position == listCmdPos.indexOf("9002") || position == listCmdPos.indexOf("9003")) {
                            holder.isCanSelected = false;
                        }
                    } else if(listCmdRetValue.get(audio_pos) == 0) {
                        if(position == listCmdPos.indexOf("9004")) {
                            holder.isCanSelected = false;
                        }
                    }
                }

                // When 9006 holds 0, every row whose position lies between the 9013 and 9016 rows,
                // both included, is disabled.
                audio_pos = listCmdPos.indexOf("9006");
                if(audio_pos != -1) {
                    if(listCmdRetValue.get(audio_pos) == 0) {
                        if(position >= listCmdPos.indexOf("9013") && position <= listCmdPos.indexOf("9016")) {
                            holder.isCanSelected = false;
                        }
                    }
                }

                if(holder.isCanSelected) {
                    holder.txtCmdName.setTextColor(0xff000000);
                    holder.txtCmdStatus.setTextColor(0xff000000);

                    // Selectable rows show the arrow, except row 19, the version row, which has
                    // nothing to open.
                    holder.imgArrowRight.setVisibility(position == 19 ? View.GONE : View.VISIBLE);
                } else {
                    holder.txtCmdName.setTextColor(0xff888888);
                    holder.txtCmdStatus.setTextColor(0xff888888);

                    holder.imgArrowRight.setVisibility(View.GONE);
                }

                // The free-space row keeps its space but hides the arrow, because tapping it does
                // nothing.
                int freePos = listCmdPos.indexOf("3017");
                if(freePos != -1 && position == freePos) {
                    holder.imgArrowRight.setVisibility(View.INVISIBLE);
                }

                holder.txtCmdStatus.setVisibility(View.VISIBLE);

                holder.txtCmdName.setText(listCmdStr.get(position));
                holder.txtCmdName.setTextSize(17);
                holder.txtCmdStatus.setTextSize(17);
                holder.type = ITEM;

                // listCmdRetString is created in getItemsStatus. Before that, and for null
                // entries, the status reads "error".
                if(listCmdRetString != null && listCmdRetString.get(position) != null) {
                    holder.txtCmdStatus.setText(listCmdRetString.get(position));
                } else {
                    holder.txtCmdStatus.setText("error");
                }
            }

            return convertView;
        }
    }

    /**
     * Every UI change from the CameraRequest callbacks passes through this Handler. It is created
     * last in onCreate, and sendMessage drops messages posted before it exists.
     */
    public void createMessageHandler() {
        mHandler_Connect = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) { 	 // Message event decorder.
                    // Ends a command round: hides the success text, which releases the busy guard,
                    // and closes the option panel.
                    case MSG_SHOW_WAIT_N: {
                        txtProgressBar.setVisibility(View.INVISIBLE);
                        layoutItemPar.setVisibility(View.GONE);
                    }
                    break;
                    case MSG_SHOW_RESTART: {
                        Toast.makeText(_instance, getString(R.string.restart_exe), Toast.LENGTH_SHORT).show();
                    }
                    break;
                    case MSG_SHOW_CMD_SELECTION: {
                        setSelectionView();
                    }
                    break;
                    // A failed command changes nothing here. The follow-up MSG_SHOW_WAIT_N and
                    // MSG_LOADING_SHOW_N only reset the screen.
                    case MSG_SET_CMD_FAIL: {
                    }
                    break;
                    case MSG_GET_SETTINGS_SUCC: {
                        aptViewSettings.notifyDataSetChanged();
                    }
                    break;
                    case MSG_BACK_TO_SETTINGS: {
                        txtProgressBar.setVisibility(View.INVISIBLE);
                        layoutItemPar.setVisibility(View.GONE);
                        // Copies the radio pick into the row: value itemChildPos and label
                        // listCmdPar[row][itemChildPos]. No new settings request is made.
                        listCmdRetValue.set(nCurCmdPos, itemChildPos);
                        listCmdRetString.set(nCurCmdPos, listCmdPar.get(nCurCmdPos).get(itemChildPos));
                        aptViewSettings.notifyDataSetChanged();
                    }
                    break;
                    case MSG_SET_CMD_SUCCESS: {
                        // Re-reads every value from the camera after a -1 or -3 command, and shows
                        // the success text, which blocks input until MSG_SHOW_WAIT_N.
                        getItemsStatus();
                        txtProgressBar.setVisibility(View.VISIBLE);
                        txtProgressBar.setText(getString(R.string.success));
                    }
                    break;
                    case MSG_LOADING_SHOW_Y: {
                        dlgLoading.show();
                    }
                    break;
                    case MSG_LOADING_SHOW_N: {
                        dlgLoading.dismiss();
                    }
                    break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Both overloads drop the message if createMessageHandler has not run yet.
     */
    public void sendMessage(int code) {
        Message m = new Message();
        m.what = code;
        if (mHandler_Connect != null)
            mHandler_Connect.sendMessage(m);
    }

    /**
     * Same as the one-argument form, and also puts the int in Message.arg1.
     */
    public void sendMessage(int what, int obj) {
        Message m = new Message();
        m.what = what;
        m.arg1 = obj;
        if (mHandler_Connect != null)
            mHandler_Connect.sendMessage(m);
    }

    /**
     * Rebuilds the inline panel for nCurCmdPos: one radio button per option label, with the stored
     * value checked, and for most codes a final button that closes the panel.
     */
    private void setSelectionView() {
        layoutItemPar.removeAllViews();
        layoutItemPar.setVisibility(View.VISIBLE);
        firstradiobutton = listCmdRetValue.get(nCurCmdPos) < listCmdPar.get(nCurCmdPos).size() ? 0 : 1;

        Context mContext = getApplicationContext();

        RadioGroup m_RadioGroup = new RadioGroup(this);
        m_RadioGroup.setOnCheckedChangeListener(pickerRadioItems);

        int pos = listCmdPar.get(nCurCmdPos).size();
        for (int i = 0; i < pos; i++) {
            // The id equals the option index. pickerRadioItems relies on this to look up
            // listCmdUrl and to send the index.
            RadioButton radioButton = (RadioButton)LayoutInflater.from(mContext).inflate(R.layout.radiobutton_xml, null);
            radioButton.setText(listCmdPar.get(nCurCmdPos).get(i));
            radioButton.setId(i);
            radioButton.setPadding(2, 2, 40, 2);
            radioButton.setBackgroundResource(R.drawable.setting_item_mid);
            // A stored value of 0xff matches no button, so nothing is preselected, and
            // firstradiobutton was set to 1 so that the first real tap is sent.
            if(i == listCmdRetValue.get(nCurCmdPos)) {
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }
            m_RadioGroup.addView(radioButton);
        }

        // The closing button gets id pos, one past the last option, and pickerRadioItems treats
        // that id as close.
        if (Integer.parseInt(listCmdPos.get(nCurCmdPos)) != 3010 &&
                Integer.parseInt(listCmdPos.get(nCurCmdPos)) != 3011) {
            RadioButton radioButton = (RadioButton) LayoutInflater.from(mContext).inflate(R.layout.radiobutton_down_xml, null);
            radioButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            radioButton.setId(pos);
            radioButton.setPadding(2, 2, 2, 2);
            radioButton.setBackgroundResource(R.drawable.setting_item_down);
            radioButton.setChecked(false);
            m_RadioGroup.addView(radioButton);
        }

        layoutItemPar.addView(m_RadioGroup);
    }

    /**
     * Builds the rows in display order. The order fixes each row's index, so adding or moving a
     * row moves index 19 and changes which row the hard-coded checks skip.
     */
    private void initSettingsCmdItems() {
        if(listCmdStr != null) {
            listCmdStr.clear();
        }

        // Option and URL lists are replaced with new ones, so they start empty before the row
        // methods append to them.
        listCmdPar = new ArrayList<List<String>>();
        listCmdUrl = new ArrayList<List<String>>();

        setSettingsMovie();
        setSettingsCmd2002();
        setSettingsCmd2003();
        setSettingsCmd2004();
        setSettingsCmd2007();
        setSettingsCmd2008();

        setSettingsPhoto();
        setSettingsCmd1002();
        setSettingsCmd1005();
        setSettingsCmd1007();
        setSettingsCmd2005();

        setSettingsSystem();
        setSettingsCmd3025();
        setSettingsCmd3011();
        setSettingsCmd3007();

        setSettingsWiFi();
        setSettingsCmd3003();
        setSettingsCmd3004();

        setSettingsOthers();
        setSettingsVersion();

        // Runs last, so that there is a value slot for every row just added.
        getItemsStatus();
    }

    /**
     * Appends 0xff and "" for every row in listCmdStr, then asks the camera for its settings.
     * camDidGetSettingsSucc writes into those slots with set(i, ...).
     */
    public void getItemsStatus() {
        if(listCmdRetValue == null) {
            listCmdRetValue = new ArrayList<Integer>();
        }

        if(listCmdRetString == null) {
            listCmdRetString = new ArrayList<String>();
        }

        for(int i = 0; i < listCmdStr.size(); i++) {
            listCmdRetValue.add(0xff);
            listCmdRetString.add("");
        }

        // The reply arrives in camDidGetSettingsSucc or camDidGetSettingsFail.
        cameraRequest.getCameraSettings();
    }

    /**
     * Section header row: option label "title" and an empty URL. The code strings "0" to "4" are
     * matched in camDidGetSettingsSucc to blank the status.
     */
    private void setSettingsMovie() {
        List<String> lParameter = new ArrayList<String>();
        List<String> lUrl = new ArrayList<String>();

        lParameter.add("title");
        lUrl.add("");

        listCmdStr.add(getString(R.string.L_setting_title_0));
        listCmdPos.add("0");
        listCmdPar.add(lParameter);
        listCmdUrl.add(lUrl);
    }

    private void setSettingsPhoto() {
        List<String> lParameter = new ArrayList<String>();
        List<String> lUrl = new ArrayList<String>();

        lParameter.add("title");
        lUrl.add("");

        listCmdStr.add(getString(R.string.L_setting_title_1));
        listCmdPos.add("1");
        listCmdPar.add(lParameter);
        listCmdUrl.add(lUrl);
    }

    private void setSettingsSystem() {
        List<String> lParameter = new ArrayList<String>();
        List<String> lUrl = new ArrayList<String>();

        lParameter.add("title");
        lUrl.add("");

        listCmdStr.add(getString(R.string.L_setting_title_2));
        listCmdPos.add("2");
        listCmdPar.add(lParameter);
        listCmdUrl.add(lUrl);
    }

    private void setSettingsWiFi() {
        List<String> lParameter = new ArrayList<String>();
        List<String> lUrl = new ArrayList<String>();

        lParameter.add("title");
        lUrl.add("");

        listCmdStr.add(getString(R.string.L_setting_title_3));
        listCmdPos.add("3");
        listCmdPar.add(lParameter);
        listCmdUrl.add(lUrl);
    }

    private void setSettingsOthers() {
        List<String> lParameter = new ArrayList<String>();
        List<String> lUrl = new ArrayList<String>();

        lParameter.add("title");
        lUrl.add("");

        listCmdStr.add(getString(R.string.L_setting_title_4));
        listCmdPos.add("4");
        listCmdPar.add(lParameter);
        listCmdUrl.add(lUrl);
    }

    /**
     * Version row with code "5". Its single option is "" rather than "title", so it is an ordinary
     * row and its status shows G_fDevVersion.
     */
    private void setSettingsVersion() {
        List<String> lParameter = new ArrayList<String>();
        List<String> lUrl = new ArrayList<String>();

        lParameter.add("");
        lUrl.add("");

        listCmdStr.add(getString(R.string.L_setting_version));
        listCmdPos.add("5");
        listCmdPar.add(lParameter);
        listCmdUrl.add(lUrl);
    }

    /**
     * Like the other option rows, it appends a label, a code string, option labels and per-option
     * URLs with par equal to the index. Here 8 options are built.
     */
    private void setSettingsCmd1002() {
        String[] arr = new String[8];
        arr[0] = getString(R.string.L_setting_1002_1);
        arr[1] = getString(R.string.L_setting_1002_2);
        arr[2] = getString(R.string.L_setting_1002_3);
        arr[3] = getString(R.string.L_setting_1002_4);
        arr[4] = getString(R.string.L_setting_1002_6);
        arr[5] = getString(R.string.L_setting_1002_7);
        arr[6] = getString(R.string.L_setting_1002_8);
        arr[7] = getString(R.string.L_setting_1002_9);
        List<String> lParameter = new ArrayList<String>();
        List<String> lUrl = new ArrayList<String>();
        for(int i = 0; i < arr.length; i++){
            lParameter.add(arr[i]);
        }
        for(int i = 0; i < arr.length; i++){
            lUrl.add("http://192.168.1.254/?custom=1&cmd=1002&par="+String.valueOf(i));
        }
        // With G_dev 1 the first option is removed, so list index i stands for camera value i + 1.
        // pickerRadioItems and camDidGetSettingsSucc both adjust for this.
        if(G_dev == 1){
            lParameter.remove(0);
            lUrl.remove(0);
        }
        listCmdStr.add(getString(R.string.L_setting_1002_0));
        listCmdPos.add("1002");
        listCmdPar.add(lParameter);
        listCmdUrl.add(lUrl);
    }

    private void setSettingsCmd1005() {
        String[] arr = new String[3];
        arr[0] = getString(R.string.L_setting_1005_1);
        arr[1] = getString(R.string.L_setting_1005_2);
        arr[2] = getString(R.string.L_setting_1005_3);
        List<String> lParameter = new ArrayList<String>();
        List<String> lUrl = new ArrayList<String>();
        for(int i = 0; i < arr.length; i++){
            lParameter.add(arr[i]);
        }
        for(int i = 0; i < arr.length; i++){
            lUrl.add("http://192.168.1.254/?custom=1&cmd=1005&par="+String.valueOf(i));
        }
        listCmdStr.add(getString(R.string.L_setting_1005_0));
        listCmdPos.add("1005");
        listCmdPar.add(lParameter);
        listCmdUrl.add(lUrl);
    }

    private void setSettingsCmd1007() {
        String[] arr = new String[5];
        arr[0] = getString(R.string.L_setting_1007_1);
        arr[1] = getString(R.string.L_setting_1007_2);
        arr[2] = getString(R.string.L_setting_1007_3);
        arr[3] = getString(R.string.L_setting_1007_4);
        arr[4] = getString(R.string.L_setting_1007_5);
        List<String> lParameter = new ArrayList<String>();
        List<String> lUrl = new ArrayList<String>();
        for(int i = 0; i < arr.length; i++){
            lParameter.add(arr[i]);
        }
        for(int i = 0; i < arr.length; i++){
            lUrl.add("http://192.168.1.254/?custom=1&cmd=1007&par="+String.valueOf(i));
        }
        listCmdStr.add(getString(R.string.L_setting_1007_0));
        listCmdPos.add("1007");
        listCmdPar.add(lParameter);
        listCmdUrl.add(lUrl);
    }

    private void setSettingsCmd1012() {
        String[] arr = new String[4];
        arr[0] = getString(R.string.L_setting_1012_1);
        arr[1] = getString(R.string.L_setting_1012_2);
        arr[2] = getString(R.string.L_setting_1012_3);
        arr[3] = getString(R.string.L_setting_1012_4);
        List<String> lParameter = new ArrayList<String>();
        List<String> lUrl = new ArrayList<String>();
        for(int i = 0; i < arr.length; i++){
            lParameter.add(arr[i]);
        }
        for(int i = 0; i < arr.length; i++){
            lUrl.add("http://192.168.1.254/?custom=1&cmd=1012&par="+String.valueOf(i));
        }
        listCmdStr.add(getString(R.string.L_setting_1012_0));
        listCmdPos.add("1012");
        listCmdPar.add(lParameter);
        listCmdUrl.add(lUrl);
    }

    private void setSettingsCmd2002() {
        String[] arr = new String[5];
        arr[0] = getString(R.string.L_setting_2002_1);
        arr[1] = getString(R.string.L_setting_2002_2);
        arr[2] = getString(R.string.L_setting_2002_3);
        arr[3] = getString(R.string.L_setting_2002_4);
        arr[4] = getString(R.string.L_setting_2002_5);
        List<String> lParameter = new ArrayList<String>();
        List<String> lUrl = new ArrayList<String>();
        for(int i = 0; i < arr.length; i++){
            lParameter.add(arr[i]);
        }
        for(int i = 0; i < arr.length; i++){
            lUrl.add("http://192.168.1.254/?custom=1&cmd=2002&par="+String.valueOf(i));
        }
        listCmdStr.add(getString(R.string.L_setting_2002_0));
        listCmdPos.add("2002");
        listCmdPar.add(lParameter);
        listCmdUrl.add(lUrl);
    }

    private void setSettingsCmd2003() {
        String[] arr = new String[4];
        arr[0] = getString(R.string.L_setting_2003_1);
        arr[1] = getString(R.string.L_setting_2003_2);
        arr[2] = getString(R.string.L_setting_2003_3);
        arr[3] = getString(R.string.L_setting_2003_4);
        List<String> lParameter = new ArrayList<String>();
        List<String> lUrl = new ArrayList<String>();
        for(int i = 0; i < arr.length; i++){
            lParameter.add(arr[i]);
        }
        for(int i = 0; i < arr.length; i++){
            lUrl.add("http://192.168.1.254/?custom=1&cmd=2003&par="+String.valueOf(i));
        }
        listCmdStr.add(getString(R.string.L_setting_2003_0));
        listCmdPos.add("2003");
        listCmdPar.add(lParameter);
        listCmdUrl.add(lUrl);
    }

    private void setSettingsCmd2004() {
        String[] arr = new String[2];
        arr[0] = getString(R.string.L_setting_off);
        arr[1] = getString(R.string.L_setting_on);
        List<String> lParameter = new ArrayList<String>();
        List<String> lUrl = new ArrayList<String>();
        for(int i = 0; i < arr.length; i++){
            lParameter.add(arr[i]);
        }
        for(int i = 0; i < arr.length; i++){
            lUrl.add("http://192.168.1.254/?custom=1&cmd=2004&par="+String.valueOf(i));
        }
        listCmdStr.add(getString(R.string.L_setting_2004_0));
        listCmdPos.add("2004");
        listCmdPar.add(lParameter);
        listCmdUrl.add(lUrl);
    }

    private void setSettingsCmd2005() {
        String[] arr = new String[13];
        arr[0] = getString(R.string.L_setting_2005_1);
        arr[1] = getString(R.string.L_setting_2005_2);
        arr[2] = getString(R.string.L_setting_2005_3);
        arr[3] = getString(R.string.L_setting_2005_4);
        arr[4] = getString(R.string.L_setting_2005_5);
        arr[5] = getString(R.string.L_setting_2005_6);
        arr[6] = getString(R.string.L_setting_2005_7);
        arr[7] = getString(R.string.L_setting_2005_8);
        arr[8] = getString(R.string.L_setting_2005_9);
        arr[9] = getString(R.string.L_setting_2005_a);
        arr[10] = getString(R.string.L_setting_2005_b);
        arr[11] = getString(R.string.L_setting_2005_c);
        arr[12] = getString(R.string.L_setting_2005_d);
        List<String> lParameter = new ArrayList<String>();
        List<String> lUrl = new ArrayList<String>();
        for(int i = 0; i < arr.length; i++){
            lParameter.add(arr[i]);
        }
        for(int i = 0; i < arr.length; i++){
            lUrl.add("http://192.168.1.254/?custom=1&cmd=2005&par="+String.valueOf(i));
        }
        listCmdStr.add(getString(R.string.L_setting_2005_0));
        listCmdPos.add("2005");
        listCmdPar.add(lParameter);
        listCmdUrl.add(lUrl);
    }

    private void setSettingsCmd2007() {
        String[] arr2 = new String[2];
        arr2[0] = getString(R.string.L_setting_off);
        arr2[1] = getString(R.string.L_setting_on);
        List<String> lParameter2 = new ArrayList<String>();
        List<String> lUrl2 = new ArrayList<String>();
        for(int i = 0; i < arr2.length; i++){
            lParameter2.add(arr2[i]);
        }
        for(int i = 0; i < arr2.length; i++){
            lUrl2.add("http://192.168.1.254/?custom=1&cmd=2007&par="+String.valueOf(i));
        }
        listCmdStr.add(getString(R.string.L_setting_2007_0));
        listCmdPos.add("2007");
        listCmdPar.add(lParameter2);
        listCmdUrl.add(lUrl2);
    }

    private void setSettingsCmd2008() {
        String[] arr2 = new String[2];
        arr2[0] = getString(R.string.L_setting_off);
        arr2[1] = getString(R.string.L_setting_on);
        List<String> lParameter2 = new ArrayList<String>();
        List<String> lUrl2 = new ArrayList<String>();
        for(int i = 0; i < arr2.length; i++){
            lParameter2.add(arr2[i]);
        }
        for(int i = 0; i < arr2.length; i++){
            lUrl2.add("http://192.168.1.254/?custom=1&cmd=2008&par="+String.valueOf(i));
        }
        listCmdStr.add(getString(R.string.L_setting_2008_0));
        listCmdPos.add("2008");
        listCmdPar.add(lParameter2);
        listCmdUrl.add(lUrl2);
    }

    private void setSettingsCmd2019() {
        String[] arr = new String[6];
        arr[0] = getString(R.string.L_setting_2019_1);
        arr[1] = getString(R.string.L_setting_2019_2);
        arr[2] = getString(R.string.L_setting_2019_3);
        arr[3] = getString(R.string.L_setting_2019_4);
        arr[4] = getString(R.string.L_setting_2019_5);
        arr[5] = getString(R.string.L_setting_2019_6);
        List<String> lParameter = new ArrayList<String>();
        List<String> lUrl = new ArrayList<String>();
        for(int i = 0; i < arr.length; i++){
            lParameter.add(arr[i]);
        }
        for(int i = 0; i < arr.length; i++){
            lUrl.add("http://192.168.1.254/?custom=1&cmd=2019&par="+String.valueOf(i));
        }
        listCmdStr.add(getString(R.string.L_setting_2019_0));
        listCmdPos.add("2019");
        listCmdPar.add(lParameter);
        listCmdUrl.add(lUrl);
    }

    private void setSettingsCmd2021() {
        String[] arr = new String[2];
        arr[0] = getString(R.string.L_setting_off);
        arr[1] = getString(R.string.L_setting_on);
        List<String> lParameter = new ArrayList<String>();
        List<String> lUrl = new ArrayList<String>();
        for(int i = 0; i < arr.length; i++){
            lParameter.add(arr[i]);
        }
        for(int i = 0; i < arr.length; i++){
            lUrl.add("http://192.168.1.254/?custom=1&cmd=2021&par="+String.valueOf(i));
        }
        listCmdStr.add(getString(R.string.L_setting_2021_0));
        listCmdPos.add("2021");
        listCmdPar.add(lParameter);
        listCmdUrl.add(lUrl);
    }

    /**
     * Text-entry row. Its one empty option is never shown, because the click handler opens the
     * WiFi-name dialog for 3003.
     */
    private void setSettingsCmd3003() {
        List<String> lParameter = new ArrayList<String>();
        List<String> lUrl = new ArrayList<String>();
        lParameter.add("");
        lUrl.add("http://192.168.1.254/?custom=1&cmd=3003&par=");
        listCmdStr.add(getString(R.string.L_setting_3003_0));
        listCmdPos.add("3003");
        listCmdPar.add(lParameter);
        listCmdUrl.add(lUrl);
    }

    private void setSettingsCmd3004() {
        List<String> lParameter = new ArrayList<String>();
        List<String> lUrl = new ArrayList<String>();
        lParameter.add("");
        lUrl.add("http://192.168.1.254/?custom=1&cmd=3004&par=");
        listCmdStr.add(getString(R.string.L_setting_3004_0));
        listCmdPos.add("3004");
        listCmdPar.add(lParameter);
        listCmdUrl.add(lUrl);
    }

    private void setSettingsCmd3007() {
        String[] arr = new String[5];
        arr[0] = getString(R.string.L_setting_3007_1);
        arr[1] = getString(R.string.L_setting_3007_2);
        arr[2] = getString(R.string.L_setting_3007_3);
        arr[3] = getString(R.string.L_setting_3007_4);
        arr[4] = getString(R.string.L_setting_3007_5);
        List<String> lParameter = new ArrayList<String>();
        List<String> lUrl = new ArrayList<String>();
        for(int i = 0; i < arr.length; i++){
            lParameter.add(arr[i]);
        }
        for(int i = 0; i < arr.length; i++){
            lUrl.add("http://192.168.1.254/?custom=1&cmd=3007&par="+String.valueOf(i));
        }
        listCmdStr.add(getString(R.string.L_setting_3007_0));
        listCmdPos.add("3007");
        listCmdPar.add(lParameter);
        listCmdUrl.add(lUrl);
    }

    /**
     * Both options have empty labels and the same URL with an empty par. The row is handled by
     * system_setCmd, not the radio panel.
     */
    private void setSettingsCmd3010() {
        String[] arr = new String[2];
        arr[0] = "";
        arr[1] = "";
        List<String> lParameter = new ArrayList<String>();
        List<String> lUrl = new ArrayList<String>();
        for(int i = 0; i < arr.length; i++){
            lParameter.add(arr[i]);
        }
        for(int i = 0; i < arr.length; i++){
            lUrl.add("http://192.168.1.254/?custom=1&cmd=3010&par=");
        }
        listCmdStr.add(getString(R.string.L_setting_3010_0));
        listCmdPos.add("3010");
        listCmdPar.add(lParameter);
        listCmdUrl.add(lUrl);
    }

    private void setSettingsCmd3011() {
        String[] arr = new String[2];
        arr[0] = "";
        arr[1] = "";
        List<String> lParameter = new ArrayList<String>();
        List<String> lUrl = new ArrayList<String>();
        for(int i = 0; i < arr.length; i++){
            lParameter.add(arr[i]);
        }
        for(int i = 0; i < arr.length; i++){
            lUrl.add("http://192.168.1.254/?custom=1&cmd=3011&par=");
        }
        listCmdStr.add(getString(R.string.L_setting_3011_0));
        listCmdPos.add("3011");
        listCmdPar.add(lParameter);
        listCmdUrl.add(lUrl);
    }

    private void setSettingsCmd3025() {
        String[] arr = new String[2];
        arr[0] = getString(R.string.L_setting_3025_1);
        arr[1] = getString(R.string.L_setting_3025_2);
        List<String> lParameter = new ArrayList<String>();
        List<String> lUrl = new ArrayList<String>();
        for(int i = 0; i < arr.length; i++){
            lParameter.add(arr[i]);
        }
        for(int i = 0; i < arr.length; i++){
            lUrl.add("http://192.168.1.254/?custom=1&cmd=3025&par="+String.valueOf(i));
        }
        listCmdStr.add(getString(R.string.L_setting_3025_0));
        listCmdPos.add("3025");
        listCmdPar.add(lParameter);
        listCmdUrl.add(lUrl);
    }

    private void setSettingsCmd3026() {
        String[] arr = new String[4];
        arr[0] = getString(R.string.L_setting_3026_1);
        arr[1] = getString(R.string.L_setting_3026_2);
        arr[2] = getString(R.string.L_setting_3026_3);
        arr[3] = getString(R.string.L_setting_3026_4);
        List<String> lParameter = new ArrayList<String>();
        List<String> lUrl = new ArrayList<String>();
        for(int i = 0; i < arr.length; i++){
            lParameter.add(arr[i]);
        }
        for(int i = 0; i < arr.length; i++){
            lUrl.add("http://192.168.1.254/?custom=1&cmd=2021&par="+String.valueOf(i));
        }
        listCmdStr.add(getString(R.string.L_setting_3026_0));
        listCmdPos.add("3026");
        listCmdPar.add(lParameter);
        listCmdUrl.add(lUrl);
    }

    /**
     * Single-URL row whose status is the free-space text filled in camDidGetSettingsSucc.
     */
    private void setSettingsCmd3017() {
        List<String> lParameter = new ArrayList<String>();
        List<String> lUrl = new ArrayList<String>();
        lParameter.add("");
        lUrl.add("http://192.168.1.254/?custom=1&cmd=3017");
        listCmdStr.add(getString(R.string.L_setting_3017_0));
        listCmdPos.add("3017");
        listCmdPar.add(lParameter);
        listCmdUrl.add(lUrl);
    }

    // 初始化分钟和秒
    private void wheel_initMMSS(int nMinIsFormated) {
        int i;

        // Argument 0 limits the minute wheel to 0 to 3 minutes, as 9008 uses it. Any other value
        // gives 0 to 59. Seconds are always 0 to 59.
        if(nMinIsFormated == 0) {
            minContent  = new String[4];
            for (i = 0; i < minContent.length; i++) {
                minContent[i] = String.valueOf(i);
                minContent[i] += " Minute";
            }
        } else {
            minContent  = new String[60];
            for (i = 0; i < minContent.length; i++) {
                minContent[i] = String.valueOf(i);
                minContent[i] += " Minute";
            }
        }

        secContent  = new String[60];
        for (i = 0; i < secContent.length; i++) {
            secContent[i] = String.valueOf(i);
            secContent[i] += " Second";
        }
    }

    // 初始化小时、分钟和秒
    private void wheel_initHHMMSS() {
        int i;

        // Labels for a 24-hour wheel plus minutes and seconds, used by wheel_set9004.
        houContent  = new String[24];
        for (i = 0; i < houContent.length; i++) {
            houContent[i] = String.valueOf(i);
            houContent[i] += " Hour";
        }

        minContent  = new String[60];
        for (i = 0; i < minContent.length; i++) {
            minContent[i] = String.valueOf(i);
            minContent[i] += " Minute";
        }

        secContent  = new String[60];
        for (i = 0; i < secContent.length; i++) {
            secContent[i] = String.valueOf(i);
            secContent[i] += " Second";
        }
    }

    // 初始化小时和分钟
    private void wheel_initHHMM() {
        int i;

        // Labels for hours and minutes, used by wheel_set901x.
        houContent  = new String[24];
        for (i = 0; i < houContent.length; i++) {
            houContent[i] = String.valueOf(i);
            houContent[i] += " Hour";
        }

        minContent  = new String[60];
        for (i = 0; i < minContent.length; i++) {
            minContent[i] = String.valueOf(i);
            minContent[i] += " Minute";
        }
    }

    /**
     * Minute and second picker for 9008. The picked total is limited to between 5 and 180 seconds
     * and sent with source -1.
     */
    private void wheel_set9008(int arg) {
        // 03:11
        wheel_initMMSS(0);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.layout_wheel_mmss, null);

        wheelMin = view.findViewById(R.id.minutewheel);
        wheelSec = view.findViewById(R.id.secondwheel);

        wheelMin.setAdapter(new StrericWheelAdapter(minContent));
        wheelSec.setAdapter(new StrericWheelAdapter(secContent));

        wheelMin.setCurrentItem(0);
        wheelSec.setCurrentItem(0);

        wheelMin.setCyclic(true);
        wheelSec.setCyclic(true);

        wheelMin.setInterpolator(new AnticipateOvershootInterpolator());
        wheelSec.setInterpolator(new AnticipateOvershootInterpolator());

        // Opens at the stored seconds, for example 95 gives wheels 1 and 35. A caller passes -1 to
        // start at zero.
        if(arg != -1) {
            int total = listCmdRetValue.get(arg);
            wheelMin.setCurrentItem(total / 60);
            wheelSec.setCurrentItem(total % 60);
        }

        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setView(view);
        dlg.setTitle(listCmdStr.get(nCurCmdPos));
        dlg.setPositiveButton(getString(R.string.label_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Example: 2 min 30 s gives 150. 0:03 is raised to 5, and 3:59 (239) is lowered to
                // 180.
                nPickSec = wheelMin.getCurrentItem() * 60 + wheelSec.getCurrentItem();
                if(nPickSec < 5) {
                    nPickSec = 5;
                } else if(nPickSec > 180) {
                    nPickSec = 180;
                }

                cameraRequest.sendCmd(-1, listCmdPos.get(nCurCmdPos), String.valueOf(nPickSec));
                dialog.cancel();
            }
        });

        dlg.setNegativeButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dlg.show();
    }

    /**
     * Minute and second picker for 9002, with minutes 0 to 59. The lower limit depends on the
     * value stored in row 0.
     */
    private void wheel_set9002(int arg) {
        // 03:11
        wheel_initMMSS(1);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.layout_wheel_mmss, null);

        wheelMin = view.findViewById(R.id.minutewheel);
        wheelSec = view.findViewById(R.id.secondwheel);

        wheelMin.setAdapter(new StrericWheelAdapter(minContent));
        wheelSec.setAdapter(new StrericWheelAdapter(secContent));

        wheelMin.setCurrentItem(0);
        wheelSec.setCurrentItem(0);

        wheelMin.setCyclic(true);
        wheelSec.setCyclic(true);

        wheelMin.setInterpolator(new AnticipateOvershootInterpolator());
        wheelSec.setInterpolator(new AnticipateOvershootInterpolator());

        if(arg != -1) {
            int total = listCmdRetValue.get(arg);
            wheelMin.setCurrentItem(total / 60);
            wheelSec.setCurrentItem(total % 60);
        }

        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setView(view);
        dlg.setTitle(listCmdStr.get(nCurCmdPos));
        dlg.setPositiveButton(getString(R.string.label_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                nPickSec = wheelMin.getCurrentItem() * 60 + wheelSec.getCurrentItem();

                // When row 0 holds 0 the minimum is 5 s, otherwise 10 s. There is no upper limit,
                // so 59:59 sends 3599.
                if(listCmdRetValue.get(0) == 0 && nPickSec < 5){
                    nPickSec = 5;
                } else if(listCmdRetValue.get(0) != 0 && nPickSec < 10){
                    nPickSec = 10;
                }

                cameraRequest.sendCmd(-1, listCmdPos.get(nCurCmdPos), String.valueOf(nPickSec));
                dialog.cancel();
            }
        });

        dlg.setNegativeButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dlg.show();
    }

    /**
     * Hour, minute and second picker for 9004. It sends the total seconds, at least 5.
     */
    private void wheel_set9004(int arg) {
        // 02:35:11
        wheel_initHHMMSS();
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.layout_wheel_hhmmss, null);

        wheelHou = view.findViewById(R.id.hourwheel);
        wheelMin = view.findViewById(R.id.minutewheel);
        wheelSec = view.findViewById(R.id.secondwheel);

        wheelHou.setAdapter(new StrericWheelAdapter(houContent));
        wheelMin.setAdapter(new StrericWheelAdapter(minContent));
        wheelSec.setAdapter(new StrericWheelAdapter(secContent));

        wheelHou.setCurrentItem(0);
        wheelMin.setCurrentItem(0);
        wheelSec.setCurrentItem(0);

        wheelHou.setCyclic(true);
        wheelMin.setCyclic(true);
        wheelSec.setCyclic(true);

        wheelHou.setInterpolator(new AnticipateOvershootInterpolator());
        wheelMin.setInterpolator(new AnticipateOvershootInterpolator());
        wheelSec.setInterpolator(new AnticipateOvershootInterpolator());

        if(arg != -1) {
            int total = listCmdRetValue.get(arg);
            // Splits the stored seconds. Example: 3723 gives 1 h, 3723 % 3600 / 60 = 2 min and
            // 3723 % 60 = 3 s.
            wheelHou.setCurrentItem(total / 3600);
            wheelMin.setCurrentItem(total % 3600 / 60);
            wheelSec.setCurrentItem(total % 60);
        }

        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setView(view);
        dlg.setTitle(listCmdStr.get(nCurCmdPos));
        dlg.setPositiveButton(getString(R.string.label_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Example: 1 h 2 min 3 s gives 3600 + 120 + 3 = 3723. A zero total is raised to 5.
                nPickSec = wheelHou.getCurrentItem() * 3600 + wheelMin.getCurrentItem() * 60 + wheelSec.getCurrentItem();

                if(nPickSec < 5) {
                    nPickSec = 5;
                }

                cameraRequest.sendCmd(-1, listCmdPos.get(nCurCmdPos), String.valueOf(nPickSec));
                dialog.cancel();
            }
        });

        dlg.setNegativeButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dlg.show();
    }

    // Items 9013-9016
    private void wheel_set901x(int arg) {
        // 02:35
        wheel_initHHMM();
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.layout_wheel_hhmm, null);

        wheelHou = view.findViewById(R.id.hourwheel);
        wheelMin = view.findViewById(R.id.minutewheel);

        wheelHou.setAdapter(new StrericWheelAdapter(houContent));
        wheelMin.setAdapter(new StrericWheelAdapter(minContent));

        wheelHou.setCurrentItem(0);
        wheelMin.setCurrentItem(0);

        wheelHou.setCyclic(true);
        wheelMin.setCyclic(true);

        wheelHou.setInterpolator(new AnticipateOvershootInterpolator());
        wheelMin.setInterpolator(new AnticipateOvershootInterpolator());

        if(arg != -1) {
            int total = listCmdRetValue.get(arg);
            // The stored value counts minutes, so 150 shows 2 h 30 min. camDidGetSettingsSucc
            // formats it the same way.
            wheelHou.setCurrentItem(total / 60);
            wheelMin.setCurrentItem(total % 60);
        }

        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setView(view);
        dlg.setTitle(listCmdStr.get(nCurCmdPos));
        dlg.setPositiveButton(getString(R.string.label_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Minutes sent without limits. Example: 23 h 59 min gives 1439.
                nPickMin = wheelHou.getCurrentItem() * 60 + wheelMin.getCurrentItem();

                cameraRequest.sendCmd(-1, listCmdPos.get(nCurCmdPos), String.valueOf(nPickMin));
                dialog.cancel();
            }
        });

        dlg.setNegativeButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dlg.show();
    }

    /**
     * Text dialog prefilled with the current name. A valid entry is kept in strSettingName and
     * sent with source -3, and camDidSendCmdSucc saves it when the code is 9010.
     */
    private void system_setCamName(String strCamName) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.input_dialog_layout, null);
        final EditText inputText = view.findViewById(R.id.dialog_edit);
        final TextView txtHint = view.findViewById(R.id.dialog_text);

        inputText.setFocusable(true);
        inputText.setText(strCamName);
        txtHint.setText(R.string.input_hint);

        new AlertDialog.Builder(this).setTitle(listCmdStr.get(nCurCmdPos))
                .setIcon(R.drawable.dialog_logo)
                .setView(view)
                .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String input = inputText.getText().toString();

                        // Invalid input shows a failure toast and sends nothing. In both cases the
                        // keyboard is hidden and the dialog closes.
                        if(checkInput(input)) {
                            strSettingName = input;
                            cameraRequest.sendCmd(-3, listCmdPos.get(nCurCmdPos), strSettingName);
                        } else {
                            Toast.makeText(_instance, R.string.failure, Toast.LENGTH_SHORT).show();
                        }

                        hideSoftKeyboard();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        hideSoftKeyboard();
                    }
                }).show();
    }

    /**
     * Accepts 0 to 12 ASCII letters or digits, so an empty string passes. Spaces, punctuation and
     * accented letters fail the pattern.
     */
    private boolean checkInput(String strName) {
        Pattern pattern = Pattern.compile("^[A-Za-z0-9]{0,12}$");
        Matcher matcher = pattern.matcher(strName);

        if(!matcher.matches()) {
            return false;
        }

        if(strName.length() > 12) {
            return false;
        }

        return true;
    }

    /**
     * Uses the decor view's window token and does nothing when the window has no decor view or
     * token yet.
     */
    private void hideSoftKeyboard() {
        View view = getWindow().peekDecorView();
        if (view != null && view.getWindowToken() != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        // This listener is not set on any view in this class. It only returns early for disabled
        // views.
        if(!v.isEnabled()) {
            return;
        }
    }

    /**
     * The listener is registered before the first request so that the free-space reply reaches
     * this activity.
     */
    private void initCameraRequest() {
        cameraRequest = new CameraRequest(_instance);
        cameraRequest.setOnCameraRequestListener(_instance);
        cameraRequest.getSDFreeSpace();
    }

    @Override
    public void camDidSetModeSucc(int nMode) {
        // Only a reply for the mode saved in preferences opens the preview. Other modes, and
        // camDidSetModeFail, leave the settings screen open.
        if(nMode == G_nDevMode) {
            Intent intentPreview = new Intent(this, PreviewActivity.class);
            startActivity(intentPreview);
            finish();
        }
    }

    @Override
    public void camDidSetModeFail() {

    }

    @Override
    public void camDidSetTimeSucc() {

    }

    @Override
    public void camDidSetTimeFail() {

    }

    @Override
    public void camDidSetDateSucc() {

    }

    @Override
    public void camDidSetDateFail() {

    }

    @Override
    public void camDidSnapshotSucc(int nResolution) {

    }

    @Override
    public void camDidSnapshotFail(int nResolution) {

    }

    @Override
    public void camDidRecordSucc(int nMode, int nMinute) {

    }

    @Override
    public void camDidRecordFail(int nMode, int nMinute) {

    }

    @Override
    public void camDidGetModeSucc(int nMode) {

    }

    @Override
    public void camDidGetModeFail() {

    }

    @Override
    public void camDidGetIDSucc(String strCamID) {

    }

    @Override
    public void camDidGetIDFail() {

    }

    @Override
    public void camDidGetModelIDSucc(String strCamModelID) {
        // A null or different model ID gives G_dev 0 and the full option lists.
        if(strCamModelID != null && strCamModelID.equals("Campark")) {
            G_dev = 1;
        } else {
            G_dev = 0;
        }

        // The rows are built here, after G_dev is known, because setSettingsCmd1002 depends on it.
        initSettingsCmdItems();
    }

    @Override
    public void camDidGetModelIDFail() {

    }

    @Override
    public void camDidSendCmdSucc(int nSrc, int nPar) {
        // -1 comes from confirm and wheel dialogs: the full refresh and success text, hidden after
        // 1 s. 3010 also re-reads the free space.
        if(nSrc == -1) {
            if(nPar == 3010) {
                cameraRequest.getSDFreeSpace();
            }

            sendMessage(MSG_SET_CMD_SUCCESS);
            // Uses mHandler_Connect directly, so it assumes createMessageHandler has already run,
            // unlike sendMessage.
            mHandler_Connect.sendEmptyMessageDelayed(MSG_SHOW_WAIT_N, 1000);
        } else if(nSrc == -2) {
            mHandler_Connect.sendEmptyMessageDelayed(MSG_LOADING_SHOW_N, 500);
            mHandler_Connect.sendEmptyMessageDelayed(MSG_BACK_TO_SETTINGS, 1000);
        } else if(nSrc == -3) {
            sendMessage(MSG_SET_CMD_SUCCESS);
            mHandler_Connect.sendEmptyMessageDelayed(MSG_SHOW_WAIT_N, 500);
            // -3 comes from the text dialogs: success text hidden after 500 ms, then a restart
            // toast at 1000 ms.
            mHandler_Connect.sendEmptyMessageDelayed(MSG_SHOW_RESTART, 1000);

            if(nPar == 9010) {
                G_strDevName = strSettingName;

                SharedPreferences sharedSSID = getSharedPreferences("Share Data", MODE_PRIVATE);
                // Saves the new name under "Camera Name", the key onCreate reads, so the 9010 row
                // shows it on the next start.
                sharedSSID.edit().putString("Camera Name", G_strDevName).commit();
            }
        } else if(nSrc == -4) {
            if(nPar == 9018) {
                Toast.makeText(this, "Off WiFi Succ", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void camDidSendCmdFail(int nSrc, int nPar) {
        // Only sources -1 and -2 react to a failure. Both end by resetting the screen after 1 s,
        // and -2 also closes the loading dialog.
        if(nSrc == -1) {
            sendMessage(MSG_SET_CMD_FAIL);
            mHandler_Connect.sendEmptyMessageDelayed(MSG_SHOW_WAIT_N, 1000);
        } else if(nSrc == -2) {
            sendMessage(MSG_SET_CMD_FAIL);
            mHandler_Connect.sendEmptyMessageDelayed(MSG_LOADING_SHOW_N, 500);
            mHandler_Connect.sendEmptyMessageDelayed(MSG_SHOW_WAIT_N, 1000);
        }
    }

    @Override
    public void camDidGetFileListSucc(ArrayList<HashMap<String, String>> listFiles) {

    }

    @Override
    public void camDidGetFileListFail() {

    }

    @Override
    public void camDidGetBatteryStatusSucc(int nLevel) {

    }

    @Override
    public void camDidGetBatteryStatusFail() {

    }

    @Override
    public void camDidGetSDFreeSpaceFail() {

    }

    @Override
    public void camDidGetSettingsSucc(HashMap<String, Integer> outputMap) {
        // Fills value and status for each row. Headers, 3010 and 3011 get 0xff and empty text,
        // 9010 and the version row use local values, and other rows use outputMap keyed by the
        // code string.
        for(int i = 0; i < listCmdStr.size(); i++) {
            String keyString = listCmdPos.get(i);
            int pos = Integer.parseInt(keyString);

            // The name comes from G_strDevName, which holds the stored preference or the last name
            // sent successfully.
            if(pos == 9010) {
                listCmdRetValue.set(i, 0xff);
                listCmdRetString.set(i, G_strDevName);
            } else if(pos == 3017) {
                listCmdRetValue.set(i, 0xff);
                // Example: G_fSDFreeSpace 29.7 formats as "29.7G", and 0.04 as "0.0G".
                DecimalFormat df = new DecimalFormat("##0.0");
                String sizeString = df.format(G_fSDFreeSpace);
                sizeString += "G";
                listCmdRetString.set(i, sizeString);
            } else if(pos == 3010) {
                listCmdRetValue.set(i, 0xff);
                listCmdRetString.set(i, "");
            } else if(pos == 3011) {
                listCmdRetValue.set(i, 0xff);
                listCmdRetString.set(i, "");
            } else if(pos == 0) {
                listCmdRetValue.set(i, 0xff);
                listCmdRetString.set(i, "");
            } else if(pos == 1) {
                listCmdRetValue.set(i, 0xff);
                listCmdRetString.set(i, "");
            } else if(pos == 2) {
                listCmdRetValue.set(i, 0xff);
                listCmdRetString.set(i, "");
            } else if(pos == 3) {
                listCmdRetValue.set(i, 0xff);
                listCmdRetString.set(i, "");
            } else if(pos == 4) {
                listCmdRetValue.set(i, 0xff);
                listCmdRetString.set(i, "");
            } else if(pos == 5) {
                listCmdRetValue.set(i, 0xff);
                listCmdRetString.set(i, String.valueOf(G_fDevVersion));
            } else {
                // A code missing from outputMap returns at once. Later rows keep their previous
                // entries, and notifyDataSetChanged below is skipped.
                if(outputMap.get(keyString) == null) {
                    return;
                }

                int value = outputMap.get(keyString);
                // This reverses the 1002 shift in pickerRadioItems, so the camera's 0 blanks the
                // row.
                if(G_dev == 1 && pos == 1002 && value != 0xff) {
                    value--;
                }

                // Negative values and 0xff count as unset and blank the row. Any other value is
                // taken as an option index or a time.
                if(value >= 0 && value != 0xff) {
                    // The camera's 0 shows as list index 3 and its v as index v - 1, the reverse
                    // of the shift in pickerRadioItems. Example: camera 2 gives index 1.
                    if(pos == 2003) {
                        value = value == 0 ? 3 : (value - 1);
                        listCmdRetValue.set(i, value);
                        listCmdRetString.set(i, listCmdPar.get(i).get(value));
                    }

                    listCmdRetValue.set(i, value);

                    if(pos == 9008) {
                        // Seconds shown as MM:SS. Example: 95 gives "01:35".
                        listCmdRetString.set(i, String.format("%02d:%02d", value /60, value % 60));
                    } else if(pos == 9002) {
                        listCmdRetString.set(i, String.format("%02d:%02d", value /60, value % 60));
                    } else if(pos == 9004) {
                        // Example: 3723 gives "01:02:03".
                        listCmdRetString.set(i, String.format("%02d:%02d:%02d", value /3600, value % 3600 / 60, value % 60));
                    } else if(pos == 9013 || pos == 9014 || pos == 9015 || pos == 9016) {
                        listCmdRetString.set(i, String.format("%02d:%02d", value / 60, value % 60));
                    } else {
                        // Uses the value as an index into the row's option labels.
                        listCmdRetString.set(i, listCmdPar.get(i).get(value));
                    }
                } else {
                    listCmdRetValue.set(i, 0xff);
                    listCmdRetString.set(i, "");
                }
            }
        }

        aptViewSettings.notifyDataSetChanged();
    }

    @Override
    public void camDidGetSettingsFail(HashMap<String, Integer> outputMap) {
        // The toast shows the method name. doBack then requests the saved mode, which leads back
        // to the preview if the camera accepts it.
        camRequestError("camDidGetSettingsFail");

        doBack();
    }

    @Override
    public void camDidGetSDFreeSpaceSucc(int nFreeSpace) {
        // Example: 31457280 / 1024 / 1024 = 30.0.
        G_fSDFreeSpace = nFreeSpace / 1024f;
        G_fSDFreeSpace /= 1024f;
        aptViewSettings.notifyDataSetChanged();

        // The next step of the start-up chain. Its reply builds the rows in camDidGetModelIDSucc.
        cameraRequest.getModelID();
    }

    private void camRequestError(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void initSettingsBottomBar() {
        layoutBottomBar = findViewById(R.id.layout_setting_bottom_bar);

        btnCancelWiFi = findViewById(R.id.btn_wifi_off);
        btnCancelWiFi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends 9018 with source -4 and finishes right away, without waiting for the reply
                // or setting the camera mode as doBack does.
                cameraRequest.sendCmd(-4, "9018", null);

                finish();
            }
        });
    }

    private void initSettingsTopBar() { // Init. widgets of the top bar.
        layoutTopBar = findViewById(R.id.layout_setting_top_bar);

        imgBack2Preview = findViewById(R.id.return_button);
        imgBack2Preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guards as the back key: nothing while busy, and an open panel is closed
                // instead of leaving.
                if(txtProgressBar != null && txtProgressBar.getVisibility() == View.VISIBLE) {
                    return;
                }

                if(layoutItemPar.getVisibility() == View.VISIBLE) {
                    layoutItemPar.setVisibility(View.GONE);
                } else {
                    doBack();
                }
            }
        });
    }

    /**
     * Closes the radio panel if it is open. Otherwise it requests the saved camera mode, and the
     * activity is left only in camDidSetModeSucc.
     */
    private void doBack() {
        if(layoutItemPar.getVisibility() == View.VISIBLE) {
            layoutItemPar.setVisibility(View.GONE);
            return;
        }

        cameraRequest.setCameraMode(G_nDevMode);
    }

    private void initSettingsMiddleView() {
        // Looks up the loading dialog, the busy text and the panel container that the click and
        // message handlers use.
        dlgLoading = MyLoadingDialog.createDialog(this);
        txtProgressBar = findViewById(R.id.loading);
        layoutItemPar = findViewById(R.id.layout_item_paramers);
    }

    /**
     * SSID of the connected WiFi with its quotes removed, or "No Camera Connected". The 3003
     * dialog is prefilled with it.
     */
    private String systemGetWiFiName() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if(wifi != null) {
            if(!wifi.isConnected()) {
                return "No Camera Connected";
            } else {
                WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifiManager.getConnectionInfo();
                if(info != null && info.getSSID() != null) {
                    String sssid = info.getSSID();
                    sssid = sssid.substring(1, sssid.length() - 1);
                    return sssid;
                } else {
                    return "No Camera Connected";
                }
            }
        } else {
            return "No Camera Connected";
        }
    }

    /**
     * Text dialog for the 3003 row. Valid input is sent with source -3, and invalid input only
     * shows a failure toast.
     */
    private void systemSetWiFiName(String wifiName) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.input_dialog_layout, null);
        final EditText inputText = view.findViewById(R.id.dialog_edit);
        final TextView txtHint = view.findViewById(R.id.dialog_text);

        inputText.setFocusable(true);
        inputText.setText(wifiName);
        txtHint.setText(R.string.input_hint);

        new AlertDialog.Builder(this).setTitle(listCmdStr.get(nCurCmdPos))
                .setIcon(R.drawable.dialog_logo)
                .setView(view)
                .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String input = inputText.getText().toString();
                        // Validated by checkWiFiNameInput, so it must be 0 to 7 letters or digits.
                        if(checkWiFiNameInput(input)) {
                            cameraRequest.sendCmd(-3, listCmdPos.get(nCurCmdPos), input);
                        } else {
                            Toast.makeText(_instance, R.string.failure, Toast.LENGTH_SHORT).show();
                        }

                        hideSoftKeyboard();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        hideSoftKeyboard();
                    }
                }).show();
    }

    /**
     * Same dialog flow as the name dialog, validated by checkWiFiPasswordInput.
     */
    private void systemSetWiFiPassword(String wifiPassword) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.input_dialog_layout, null);
        final EditText inputText = view.findViewById(R.id.dialog_edit);
        final TextView txtHint = view.findViewById(R.id.dialog_text);

        inputText.setFocusable(true);
        inputText.setText(wifiPassword);
        txtHint.setText(R.string.input_hint);

        new AlertDialog.Builder(this).setTitle(listCmdStr.get(nCurCmdPos))
                .setIcon(R.drawable.dialog_logo)
                .setView(view)
                .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String input = inputText.getText().toString();
                        if(checkWiFiPasswordInput(input)) {
                            cameraRequest.sendCmd(-3, listCmdPos.get(nCurCmdPos), input);
                        } else {
                            Toast.makeText(_instance, R.string.failure, Toast.LENGTH_SHORT).show();
                        }

                        hideSoftKeyboard();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        hideSoftKeyboard();
                    }
                }).show();
    }

    /**
     * Accepts 0 to 7 letters or digits. The pattern allows 8, but the length check rejects 8 and
     * above, and an empty string passes.
     */
    private boolean checkWiFiNameInput(String strName) {
        Pattern pattern = Pattern.compile("^[A-Za-z0-9]{0,8}$");
        Matcher matcher = pattern.matcher(strName);

        if(!matcher.matches()) {
            return false;
        }

        if(strName.length() >= 8) {
            return false;
        }

        return true;
    }

    /**
     * Accepts 8 to 12 ASCII letters or digits. Example: "abc12345" passes, "abc1234" is too short
     * and "abc-12345" contains a symbol.
     */
    private boolean checkWiFiPasswordInput(String strName) {
        Pattern pattern = Pattern.compile("^[A-Za-z0-9]{8,12}$");
        Matcher matcher = pattern.matcher(strName);

        if(!matcher.matches()) {
            return false;
        }

        if(strName.length() < 8) {
            return false;
        }

        return true;
    }
}
