package com.prirelio.network;

import android.content.Context;
import android.os.Handler;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The camera's HTTP commands, "?custom=1&cmd=N" with "&par=V" for a value. Requests run one at a
 * time on a worker thread, in the order they were asked. The camera answers each with a small XML
 * document; its Status is 0 (or above) on success and negative on failure. Every answer reaches
 * the listener on the main looper, so the callbacks may touch views.
 */
public class CameraRequest {
    public static final String CAMERA_URL = "http://192.168.1.254/";

    public static final int CMD_SET_MODE = 3001;
    public static final int CMD_GET_SETTINGS = 3014;
    public static final int CMD_GET_FILE_LIST = 3015;
    public static final int CMD_GET_SD_FREE_SPACE = 3017;
    public static final int CMD_GET_MODEL_ID = 3035;

    public static final int CONNECT_TIMEOUT = 5000;
    public static final int READ_TIMEOUT = 15000;

    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    private final Handler mainHandler;
    private OnCameraRequestListener listener;

    public interface OnCameraRequestListener {
        void camDidSetModeSucc(int mode);
        void camDidSetModeFail();
        void camDidSetTimeSucc();
        void camDidSetTimeFail();
        void camDidSetDateSucc();
        void camDidSetDateFail();
        void camDidSnapshotSucc(int snapshot);
        void camDidSnapshotFail(int snapshot);
        void camDidRecordSucc(int record, int errCode);
        void camDidRecordFail(int record, int errCode);
        void camDidGetModeSucc(int mode);
        void camDidGetModeFail();
        void camDidGetIDSucc(String ID);
        void camDidGetIDFail();
        void camDidGetModelIDSucc(String modelID);
        void camDidGetModelIDFail();
        void camDidSendCmdSucc(int src, int cmd);
        void camDidSendCmdFail(int src, int cmd);
        void camDidGetFileListSucc(ArrayList<HashMap<String, String>> fileList);
        void camDidGetFileListFail();
        void camDidGetBatteryStatusSucc(int batteryStatus);
        void camDidGetBatteryStatusFail();
        void camDidGetSDFreeSpaceSucc(int freeSpace);
        void camDidGetSDFreeSpaceFail();
        void camDidGetSettingsSucc(HashMap<String, Integer> settings);
        void camDidGetSettingsFail(HashMap<String, Integer> settings);
    }

    /** What to do with a reply on the main looper; a null reply is a failure. */
    private interface ReplyHandler {
        void handle(Reply reply);
    }

    public CameraRequest(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    public void setOnCameraRequestListener(OnCameraRequestListener listener) {
        this.listener = listener;
    }

    public void setCameraMode(final int mode) {
        request(CMD_SET_MODE, String.valueOf(mode), reply -> {
            if (reply != null)
                listener.camDidSetModeSucc(mode);
            else
                listener.camDidSetModeFail();
        });
    }

    /** The card's free space, in KB as the camera reports it. */
    public void getSDFreeSpace() {
        request(CMD_GET_SD_FREE_SPACE, null, reply -> {
            Integer freeSpace = reply == null ? null : parseInt(reply.values.get("Value"));
            if (freeSpace != null)
                listener.camDidGetSDFreeSpaceSucc(freeSpace);
            else
                listener.camDidGetSDFreeSpaceFail();
        });
    }

    public void getModelID() {
        request(CMD_GET_MODEL_ID, null, reply -> {
            if (reply != null && reply.values.get("Value") != null)
                listener.camDidGetModelIDSucc(reply.values.get("Value"));
            else
                listener.camDidGetModelIDFail();
        });
    }

    /** Every setting's current value, keyed by its command number. */
    public void getCameraSettings() {
        request(CMD_GET_SETTINGS, null, reply -> {
            HashMap<String, Integer> settings = new HashMap<>();
            boolean complete = reply != null;
            if (reply != null) {
                for (HashMap<String, String> item : reply.items) {
                    Integer value = parseInt(item.get("Value"));
                    if (item.get("Cmd") == null || value == null)
                        complete = false;
                    else
                        settings.put(item.get("Cmd"), value);
                }
            }
            if (complete)
                listener.camDidGetSettingsSucc(settings);
            else
                listener.camDidGetSettingsFail(settings);
        });
    }

    /** The card's files, each a map with the keys Name, Path, Size, Time and TimeCode. */
    public void getCameraFileList() {
        request(CMD_GET_FILE_LIST, null, reply -> {
            if (reply != null)
                listener.camDidGetFileListSucc(reply.items);
            else
                listener.camDidGetFileListFail();
        });
    }

    /** Sends command cmd with par (none when null); src comes back with the answer. */
    public void sendCmd(final int src, String cmd, String par) {
        final int nCmd = Integer.parseInt(cmd);
        request(nCmd, par, reply -> {
            if (reply != null)
                listener.camDidSendCmdSucc(src, nCmd);
            else
                listener.camDidSendCmdFail(src, nCmd);
        });
    }

    /** A plain GET on the calling thread: the body, or null on any failure. */
    public String setHttpRequest(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;

            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; )
                body.write(buffer, 0, n);
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    /** True when a command's XML reply says it succeeded. */
    public static boolean isSuccess(String xml) {
        return Reply.parse(xml) != null;
    }

    private void request(final int cmd, final String par, final ReplyHandler handler) {
        final String url = CAMERA_URL + "?custom=1&cmd=" + cmd + (par == null ? "" : "&par=" + par);
        worker.execute(() -> {
            final Reply reply = Reply.parse(setHttpRequest(url));
            mainHandler.post(() -> {
                if (listener != null)
                    handler.handle(reply);
            });
        });
    }

    private static Integer parseInt(String text) {
        try {
            return Integer.valueOf(text.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * One reply: the top level's leaf elements (Cmd, Status, Value) in values, and each File or
     * Setting element as a map of its own leaf elements in items.
     */
    private static class Reply {
        final HashMap<String, String> values = new HashMap<>();
        final ArrayList<HashMap<String, String>> items = new ArrayList<>();

        /** Null when there is no reply, it is not XML, or its Status is missing or negative. */
        static Reply parse(String xml) {
            if (xml == null)
                return null;
            Reply reply = new Reply();
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new StringReader(xml));
                HashMap<String, String> item = null;
                String tag = null;
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG) {
                        tag = parser.getName();
                        if (tag.equals("File") || tag.equals("Setting")) {
                            item = new HashMap<>();
                            reply.items.add(item);
                        }
                    } else if (event == XmlPullParser.END_TAG) {
                        if (parser.getName().equals("File") || parser.getName().equals("Setting"))
                            item = null;
                        tag = null;
                    } else if (event == XmlPullParser.TEXT && tag != null) {
                        HashMap<String, String> target = item != null ? item : reply.values;
                        if (!target.containsKey(tag))
                            target.put(tag, parser.getText());
                    }
                }
            } catch (Exception e) {
                return null;
            }
            Integer status = parseInt(reply.values.get("Status"));
            return status != null && status >= 0 ? reply : null;
        }
    }
}
