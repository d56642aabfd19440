/*
 * Drives SettingsActivity's list of 20 setting rows against a CameraStandIn. open waits until the
 * rows show the camera's values. tap clicks a row, and option rows open a panel whose first child
 * is a RadioGroup of choices. Tests cover the request order on opening, the labels each model
 * shows, sending a pick and keeping it only when the camera accepts it, the reset dialog, Wi-Fi
 * name and password checks, Wi-Fi off, and going back.
 */
package com.prirelio.upc700w;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.huihao.upc700w.R;
import com.prirelio.CameraTestBase;
import com.prirelio.network.CameraRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import camera.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends CameraTestBase {
    private SettingsActivity settings;
    private ListView list;

    /** Opens the screen and waits for every row to show the camera's value. */
    private void open(String modelId) throws Exception {
        // A test that started the camera itself keeps it; a second open builds a new activity
        // against the same camera.
        if (camera == null)
            startCamera(modelId);
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        list = (ListView) settings.findViewById(R.id.listView);
        // The list must have 20 rows, and both row 1 and the last row must show a value.
        waitFor(() -> list.getAdapter().getCount() == 20 && !status(1).isEmpty() && !status(19).isEmpty());
    }

    private View row(int position) {
        // Each call builds a new row view with no convertView, so it reflects the adapter's
        // current data, not the view on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private String status(int position) {
        return ((TextView) row(position).findViewById(R.id.txt_cmd_status)).getText().toString();
    }

    private void tap(int position) {
        // The row passed is a detached view; the click still reaches the list's item click
        // listener.
        list.performItemClick(row(position), position, position);
        idle();
    }

    private LinearLayout panel() {
        return (LinearLayout) settings.findViewById(R.id.layout_item_paramers);
    }

    private RadioGroup options() {
        return (RadioGroup) panel().getChildAt(0);
    }

    private String label(int id) {
        return settings.getString(id);
    }

    @Test
    public void openShowsEveryRowWithTheCameraValues() throws Exception {
        open("UPC-700W");
        // Free space first, then the model ID, then the settings.
        String requests = String.join("\n", camera.getRequests());
        // (?s) lets .* cross line breaks, so this checks only the order of cmd=3017, cmd=3035 and
        // cmd=3014.
        assertTrue(requests, requests.matches("(?s).*cmd=3017 .*cmd=3035 .*cmd=3014 .*"));

        assertEquals(label(R.string.L_setting_title_0), ((TextView) row(0).findViewById(R.id.txt_cmd_name)).getText());
        assertEquals(label(R.string.L_setting_2002_1), status(1));
        // The camera's 1 is the list's first loop length.
        assertEquals(label(R.string.L_setting_2003_1), status(2));
        assertEquals(label(R.string.L_setting_2008_0), ((TextView) row(5).findViewById(R.id.txt_cmd_name)).getText());
        assertEquals(label(R.string.L_setting_on), status(5));
        assertEquals(label(R.string.L_setting_2005_7), status(10));
        assertEquals(label(R.string.L_setting_3025_1), status(12));
        // The last row shows a number, 0.0 on a fresh camera.
        assertEquals("0.0", status(19));

        tap(7);
        // Row 7 on this model gives the group 8 options plus one more child.
        assertEquals(8 + 1, options().getChildCount());
    }

    @Test
    public void campark1002OffersTheCameraValuesOneToSeven() throws Exception {
        open("Campark");
        tap(7);
        // On this model the group holds 7 options plus one more child.
        assertEquals(7 + 1, options().getChildCount());
        assertEquals(label(R.string.L_setting_1002_2), status(7));

        // Child 6 sends camera value 7, stored under 1002.
        options().getChildAt(6).performClick();
        waitFor(() -> panel().getVisibility() == View.GONE);
        assertEquals(Integer.valueOf(7), camera.getSetting(1002));
        // Reopening reads the stored 7 back and shows it as L_setting_1002_9.
        open("Campark");
        assertEquals(label(R.string.L_setting_1002_9), status(7));
    }

    @Test
    public void firstTapCountsWhenNoOptionIsMarked() throws Exception {
        startCamera("Campark");
        // The camera's 0 is no option of this model's list, so the row shows no value.
        new CameraRequest(RuntimeEnvironment.getApplication()).setHttpRequest(CameraRequest.CAMERA_URL + "?custom=1&cmd=1002&par=0");
        open("Campark");
        assertEquals("", status(7));
        tap(7);
        // The camera's 0 matches no option, so nothing is checked.
        assertEquals(-1, options().getCheckedRadioButtonId());
        // The first click still counts. On this model the camera value is the child index plus
        // one: child 2 sends 3, as child 6 sent 7 above.
        options().getChildAt(2).performClick();
        waitFor(() -> Integer.valueOf(3).equals(camera.getSetting(1002)));
    }

    @Test
    public void pickedOptionIsSentKeptAndShown() throws Exception {
        open("UPC-700W");
        tap(1);
        assertEquals(View.VISIBLE, panel().getVisibility());
        // On this model the child index is the camera value: child 2 sends 2. The label suffix is
        // the value plus one, so it shows L_setting_2002_3.
        options().getChildAt(2).performClick();
        waitFor(() -> panel().getVisibility() == View.GONE);
        assertEquals(Integer.valueOf(2), camera.getSetting(2002));
        assertEquals(label(R.string.L_setting_2002_3), status(1));

        // The list's last 2003 option is the camera's 0.
        tap(2);
        options().getChildAt(3).performClick();
        waitFor(() -> status(2).equals(label(R.string.L_setting_2003_4)));
        assertEquals(Integer.valueOf(0), camera.getSetting(2003));

        // A pick the camera refuses is not kept, and the loading dialog goes.
        camera.refuse(2002);
        tap(1);
        // Child 4 would send 4. The refusal closes the panel and the loading dialog, and the row
        // and camera stay at 2.
        options().getChildAt(4).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> panel().getVisibility() == View.GONE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(label(R.string.L_setting_2002_3), status(1));
        assertEquals(Integer.valueOf(2), camera.getSetting(2002));
    }

    @Test
    public void panelClosesWithoutSending() throws Exception {
        open("UPC-700W");
        int requests = camera.getRequests().size();

        // Three ways close the panel: an option click, the return button, and tapping another row
        // while it is open. The screen stays open throughout.
        tap(3);
        options().getChildAt(2).performClick();
        assertEquals(View.GONE, panel().getVisibility());
        tap(3);
        settings.findViewById(R.id.return_button).performClick();
        assertEquals(View.GONE, panel().getVisibility());
        tap(3);
        tap(1);
        assertEquals(View.GONE, panel().getVisibility());
        assertFalse(settings.isFinishing());

        waitFor(() -> true);
        // The request count matches the count after opening; the full list is the failure message.
        // Setting 2004 is still 0.
        assertEquals(camera.getRequests().toString(), requests, camera.getRequests().size());
        assertEquals(Integer.valueOf(0), camera.getSetting(2004));
    }

    @Test
    public void resetAsksThenSetsTheDefaultsAgain() throws Exception {
        startCamera("UPC-700W");
        // Sets 2002 to 4 through a direct request, so the row starts at L_setting_2002_5.
        new CameraRequest(RuntimeEnvironment.getApplication()).setHttpRequest(CameraRequest.CAMERA_URL + "?custom=1&cmd=2002&par=4");
        open("UPC-700W");
        assertEquals(label(R.string.L_setting_2002_5), status(1));

        // Row 13 asks for confirmation in an AlertDialog, and the positive button starts the
        // reset.
        tap(13);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TextView progress = (TextView) settings.findViewById(R.id.loading);
        waitFor(() -> progress.getVisibility() == View.VISIBLE);
        // The loading text reports success, and the camera's 2002 is back to 0.
        assertEquals(label(R.string.success), progress.getText().toString());
        assertEquals(Integer.valueOf(0), camera.getSetting(2002));
        waitFor(() -> progress.getVisibility() != View.VISIBLE);
        // After the text hides, the row has been reread and shows L_setting_2002_1.
        assertEquals(label(R.string.L_setting_2002_1), status(1));
    }

    private AlertDialog textDialog(int position, String text) {
        // Taps a text row and returns the AlertDialog it opens. Null text keeps the value the
        // dialog was filled with.
        tap(position);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText edit = (EditText) dialog.findViewById(R.id.dialog_edit);
        if (text != null)
            edit.setText(text);
        return dialog;
    }

    @Test
    public void wifiNameStartsWithTheSsidAndOnlyValidNamesGoOut() throws Exception {
        open("UPC-700W");
        ConnectivityManager connectivity = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no Wi-Fi network info, the name dialog is prefilled with No Camera Connected.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        textDialog(16, null);
        assertEquals("No Camera Connected", ((EditText) ShadowAlertDialog.getLatestAlertDialog()
                .findViewById(R.id.dialog_edit)).getText().toString());

        // A connected Wi-Fi network whose SSID is CAM01 prefills the dialog with that SSID.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) settings.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        android.net.wifi.WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("CAM01");
        shadowOf(wifi).setConnectionInfo(info);

        AlertDialog dialog = textDialog(16, null);
        assertEquals("CAM01", ((EditText) dialog.findViewById(R.id.dialog_edit)).getText().toString());

        // Neither CAMERA12 nor CAM-1 is accepted. Each shows the failure toast, and the camera's
        // name stays CAMERA.
        for (String invalid : new String[]{"CAMERA12", "CAM-1"}) {
            textDialog(16, invalid).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
            assertEquals(label(R.string.failure), ShadowToast.getTextOfLatestToast());
        }
        waitFor(() -> true);
        assertEquals("CAMERA", camera.getText(CameraStandIn.CMD_WIFI_NAME));

        // A valid name reaches the camera, and the restart toast follows.
        textDialog(16, "NEWCAM").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        waitFor(() -> label(R.string.restart_exe).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("NEWCAM", camera.getText(CameraStandIn.CMD_WIFI_NAME));
    }

    @Test
    public void wifiPasswordNeedsEightToTwelveLettersOrDigits() throws Exception {
        open("UPC-700W");
        // Seven characters are rejected with the failure toast.
        textDialog(17, "abc1234").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(label(R.string.failure), ShadowToast.getTextOfLatestToast());

        // Eight letters and digits pass and reach the camera.
        textDialog(17, "abcd1234").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        waitFor(() -> "abcd1234".equals(camera.getText(CameraStandIn.CMD_WIFI_PASSWORD)));
    }

    @Test
    public void wifiOffIsSentAndTheScreenCloses() throws Exception {
        open("UPC-700W");
        settings.findViewById(R.id.btn_wifi_off).performClick();
        // The screen finishes at once. The camera turns Wi-Fi off only later, so that is polled.
        assertTrue(settings.isFinishing());
        waitFor(() -> !camera.isWifiOn());
    }

    @Test
    public void backSetsTheStoredModeAgainAndOpensThePreview() throws Exception {
        // Stored Camera Mode 0 is the mode that going back sends to the camera.
        shareData().edit().putInt("Camera Mode", 0).commit();
        open("UPC-700W");
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitFor(() -> settings.isFinishing());
        assertEquals(0, camera.getMode());
        Intent preview = shadowOf(settings).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
    }

    @Test
    public void refusedSettingsReadGoesBack() throws Exception {
        startCamera("UPC-700W");
        camera.refuse(CameraStandIn.CMD_GET_SETTINGS);
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A refused settings read shows the failure toast and closes the screen.
        waitFor(() -> "camDidGetSettingsFail".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> settings.isFinishing());
        // The last request the camera saw is cmd=3001 with par=1; the space after it ends the
        // query string.
        assertTrue(camera.getRequests().get(camera.getRequests().size() - 1).contains("cmd=3001&par=1 "));
    }
}
