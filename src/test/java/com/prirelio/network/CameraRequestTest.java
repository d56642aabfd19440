/*
 * Checks CameraRequest's callbacks. A listener built with java.lang.reflect.Proxy records each
 * callback's method name plus its Integer arguments in calls. askEverything fires six requests and
 * waits for six callbacks. With no camera started every request fails; with a CameraStandIn
 * refusing two commands, only those two fail.
 */
package com.prirelio.network;

import static org.junit.Assert.assertEquals;

import com.prirelio.CameraTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import camera.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class CameraRequestTest extends CameraTestBase {
    private final List<String> calls = new ArrayList<>();

    /** A CameraRequest whose listener notes each callback with its int arguments. */
    private CameraRequest request() {
        CameraRequest request = new CameraRequest(RuntimeEnvironment.getApplication());
        request.setOnCameraRequestListener((CameraRequest.OnCameraRequestListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{CameraRequest.OnCameraRequestListener.class},
                (proxy, method, args) -> {
                    // args is null for a callback with no parameters, which leaves just the name.
                    // Non-Integer arguments are dropped, so a failed sendCmd records as [-2,
                    // 2002].
                    Object[] ints = args == null ? new Object[0] : Arrays.stream(args).filter(a -> a instanceof Integer).toArray();
                    calls.add(method.getName() + (ints.length == 0 ? "" : Arrays.toString(ints)));
                    // Returning null suits the listener's callbacks, which return nothing.
                    return null;
                }));
        return request;
    }

    private void askEverything(CameraRequest request) {
        request.setCameraMode(2);
        request.getSDFreeSpace();
        request.getModelID();
        request.getCameraSettings();
        request.getCameraFileList();
        request.sendCmd(-2, "2002", "1");
        // calls is kept in arrival order, and the assertions expect it to match the order the
        // requests were made.
        waitFor(() -> calls.size() == 6);
    }

    @Test
    public void noCameraFailsEveryRequest() {
        askEverything(request());
        assertEquals(List.of("camDidSetModeFail", "camDidGetSDFreeSpaceFail", "camDidGetModelIDFail",
                "camDidGetSettingsFail", "camDidGetFileListFail", "camDidSendCmdFail[-2, 2002]"), calls);
    }

    @Test
    public void refusedCommandsFailAndTheOthersSucceed() throws Exception {
        startCamera("UPC-700W");
        // Refuses the set-mode command and command 2002; the other four requests go through.
        camera.refuse(CameraStandIn.CMD_SET_MODE);
        camera.refuse(2002);
        askEverything(request());
        assertEquals("camDidSetModeFail", calls.get(0));
        // The free-space callback carries CARD_CAPACITY / 1024.
        assertEquals("camDidGetSDFreeSpaceSucc[" + (CameraStandIn.CARD_CAPACITY / 1024) + "]", calls.get(1));
        assertEquals(List.of("camDidGetModelIDSucc", "camDidGetSettingsSucc", "camDidGetFileListSucc",
                "camDidSendCmdFail[-2, 2002]"), calls.subList(2, 6));
    }
}
