/*
 * Shared base for Robolectric tests that talk to a CameraStandIn. startCamera serves the camera on
 * the port given by the http.proxyPort system property, with a card folder inside the per-test
 * temporary folder. After each test, stopCamera closes the camera and destroys the ImageLoader
 * singleton so nothing carries into the next test. waitFor and idle run the main looper, so
 * results that worker threads post get applied. cardFile and shareData set up the card contents
 * and the preferences the app reads.
 */
package com.prirelio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import camera.CameraStandIn;

/** The camera stand-in on the port that surefire's http.proxyPort names, with a fresh card. */
public abstract class CameraTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected CameraStandIn camera;

    protected void startCamera(String modelId) throws IOException {
        camera = new CameraStandIn(Integer.getInteger("http.proxyPort"), tmp.newFolder("card"), modelId);
    }

    @After
    public void stopCamera() throws IOException {
        if (camera != null)
            camera.close();
        ImageLoader.getInstance().destroy();
    }

    /** Runs the main looper, its clock moving on, until condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // Wall-clock limit of 15 seconds. Each pass moves the looper clock on by 50 ms and sleeps
        // 5 ms so background threads can post.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A file of size bytes on the camera's card, in DCIM/folder. */
    protected File cardFile(String folder, String name, int size) throws IOException {
        // Files.write creates no parent folders, so DCIM/folder must already exist on the card.
        File file = new File(tmp.getRoot(), "card/DCIM/" + folder + "/" + name);
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    /**
     * Same preferences file and mode the app uses, so values written here are the ones the screens
     * read.
     */
    protected static SharedPreferences shareData() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Share Data", Context.MODE_PRIVATE);
    }
}
