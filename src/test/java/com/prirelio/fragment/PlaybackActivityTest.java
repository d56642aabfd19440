/*
 * Drives PlaybackActivity, an album with a camera tab (DeviceFragment) and a phone tab
 * (LocalFragment) in a ViewPager. It runs against a CameraStandIn whose card is filled by cardFile
 * and a phone album folder filled by phoneFile. Each test sets up files, opens the activity, then
 * polls fragment state with waitFor, because listing, downloads and deletes finish on background
 * threads. click and idle run the main looper so posted results apply. Assertions check list
 * order, download progress, camera mode, the requests the camera saw, and the files left on card
 * and phone.
 */
package com.prirelio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.huihao.upc700w.R;
import com.prirelio.CameraTestBase;
import com.prirelio.obj.CameraFile;
import com.prirelio.upc700w.PreviewActivity;
import com.prirelio.util.LocalFilesBrower;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import camera.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class PlaybackActivityTest extends CameraTestBase {
    private ActivityController<PlaybackActivity> controller;
    private PlaybackActivity album;

    /**
     * setup() takes the activity through create, start and resume, so its fragments exist on
     * return. album is reassigned, so helpers called after a second open() see the newest
     * activity.
     */
    private void open() {
        controller = Robolectric.buildActivity(PlaybackActivity.class).setup();
        album = controller.get();
    }

    /**
     * The live threads are copied into a HashSet so they can be filtered. The result is the
     * threads named MyAlbumWorkThread.
     */
    private static Set<Thread> workThreads() {
        Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
        threads.removeIf(thread -> !thread.getName().equals("MyAlbumWorkThread"));
        return threads;
    }

    /**
     * Returns the first attached fragment of the given type. If none matches, throws
     * AssertionError naming the type.
     */
    private <T> T fragment(Class<T> type) {
        for (Object fragment : album.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment))
                return type.cast(fragment);
        throw new AssertionError(type);
    }

    private DeviceFragment device() {
        return fragment(DeviceFragment.class);
    }

    private LocalFragment phone() {
        return fragment(LocalFragment.class);
    }

    /**
     * Keeps list order, so assertions on the result also check how the app sorted its files.
     */
    private static List<String> names(List<CameraFile> files) {
        List<String> names = new ArrayList<>();
        for (CameraFile file : files)
            names.add(file.getFileName());
        return names;
    }

    private File phoneFolder() {
        return new LocalFilesBrower(RuntimeEnvironment.getApplication()).getAlbumFolder("UPC-700W");
    }

    /**
     * mkdirs comes first because the album folder may not exist yet in a fresh run. Each file is
     * 10 zero bytes.
     */
    private void phoneFile(String name) throws Exception {
        phoneFolder().mkdirs();
        Files.write(new File(phoneFolder(), name).toPath(), new byte[10]);
    }

    /**
     * Clicks a grid cell by position, with no view and an id equal to the position, through the
     * grid's item click listener. The tests use this to select files.
     */
    private void tapFile(AlbumFragment fragment, int position) {
        ((GridView) fragment.getView().findViewById(R.id.grid_album)).performItemClick(null, position, position);
    }

    @Test
    public void openListsTheCameraPhotosNewestFirst() throws Exception {
        // Only the two PHOTO files are expected in the camera tab. The MOVIE video and the
        // 100MEDIA photo stay out of it.
        startCamera("UPC-700W");
        cardFile("PHOTO", "2026_0101_A.JPG", 100);
        cardFile("PHOTO", "2026_0102.JPG", 100);
        cardFile("MOVIE", "2026_0103.MP4", 100);
        cardFile("100MEDIA", "IMG_0001.JPG", 100);
        // A phone file of the same name marks that camera file as already downloaded, so its
        // progress reads 100 while the other reads 0.
        phoneFile("2026_0101_A.JPG");
        open();
        waitFor(() -> device().files.size() == 2);

        // Opening the album put the camera in mode 2.
        assertEquals(2, camera.getMode());
        assertEquals(List.of("2026_0102.JPG", "2026_0101_A.JPG"), names(device().files));
        assertEquals(100, device().files.get(1).getDownloadProgress());
        assertEquals(0, device().files.get(0).getDownloadProgress());
        // The file with no phone copy is fetched with the cmd=4001 query. The copied one is
        // fetched by its bare path: the space after its name in the match means no query string
        // followed it.
        waitFor(() -> camera.getRequests().stream().anyMatch(r -> r.contains("/DCIM/PHOTO/2026_0102.JPG?custom=1&cmd=4001")));
        waitFor(() -> camera.getRequests().stream().anyMatch(r -> r.contains("/DCIM/PHOTO/2026_0101_A.JPG ")));
    }

    /** Opens the album on a camera with two photos and a video, the phone holding a copy of one. */
    private void openWithFiles() throws Exception {
        // Two photos and a video on the card. The phone holds a copy of P1.JPG and OLD.MP4, which
        // exists only on the phone.
        startCamera("UPC-700W");
        cardFile("PHOTO", "P1.JPG", 2000);
        cardFile("PHOTO", "P2.JPG", 3000);
        cardFile("MOVIE", "M1.MP4", 4000);
        phoneFile("P1.JPG");
        phoneFile("OLD.MP4");
        open();
        // Waits for both tabs: two camera photos, and a phone list with at least one entry.
        waitFor(() -> device().files.size() == 2 && !phone().files.isEmpty());
    }

    private void click(int id) {
        // idle runs whatever the click posted to the main looper before the caller asserts.
        album.findViewById(id).performClick();
        idle();
    }

    /**
     * Shows the phone album once its scan lists name. The scan fills the list the tab shows
     * already, and then asks for the reload that resets the selection: that comes right after.
     */
    private void showPhoneTab(String name) throws InterruptedException {
        ((ViewPager) album.findViewById(R.id.id_vp)).setCurrentItem(1);
        waitFor(() -> names(phone().files).contains(name));
        // The sleep gives the background scan time to post its reload request, so the idle below
        // runs it. Otherwise the selection reset could land after a test has selected files.
        Thread.sleep(200);
        idle();
    }

    /** Starts a download of the newest camera file, the main looper left alone. */
    private void startDownload() {
        tapFile(device(), 0);
        album.findViewById(R.id.bt_download).performClick();
        // The flag is set while handling the click itself, with no looper pass, so a test can act
        // mid-download.
        assertTrue(device().isDownLoading);
    }

    @Test
    public void phoneCopiesAreMarkedInALargePhoneAlbum() throws Exception {
        startCamera("UPC-700W");
        cardFile("PHOTO", "P1.JPG", 100);
        // 3000 unrelated phone files plus the copy. Marking must still find P1.JPG and set its
        // progress to 100.
        for (int i = 0; i < 3000; i++)
            phoneFile(String.format("IMG_%04d.JPG", i));
        phoneFile("P1.JPG");
        open();
        waitFor(() -> device().files.size() == 1);
        assertEquals(100, device().files.get(0).getDownloadProgress());
    }

    @Test
    public void fileListFailureEndsTheLoadingAndSays() throws Exception {
        startCamera("UPC-700W");
        // The camera rejects the file-list command, so the first listing fails and the failure
        // shows as a toast with the callback's name.
        camera.refuse(CameraStandIn.CMD_GET_FILE_LIST);
        open();
        waitFor(() -> "camDidGetFileListFail".equals(ShadowToast.getTextOfLatestToast()));
        idle();
        // After the failure the tab shows the empty-album text, formatted with the camera album's
        // name.
        String noFiles = album.getString(R.string.L_no_files, album.getString(R.string.device_album));
        TextView state = (TextView) device().getView().findViewById(R.id.txt_album_state);
        assertEquals(noFiles, state.getText().toString());

        // Newer cameras: the folder listing fails.
        ShadowToast.reset();
        // The toast was reset above, so the wait sees only the second failure. With Camera Version
        // 3.0 stored, the album lists 100MEDIA instead. Deleting that folder makes that listing
        // fail, and the same empty text is expected.
        shareData().edit().putFloat("Camera Version", 3.0f).commit();
        assertTrue(new File(tmp.getRoot(), "card/DCIM/100MEDIA").delete());
        // A second activity is built; album, device() and the state view now refer to it.
        open();
        waitFor(() -> "camDidGetFileListFail".equals(ShadowToast.getTextOfLatestToast()));
        idle();
        state = (TextView) device().getView().findViewById(R.id.txt_album_state);
        assertEquals(noFiles, state.getText().toString());
    }

    @Test
    public void newerCamerasListTheHtmlFolderWithSmallPhotosAsTheirOwnPreview() throws Exception {
        // The version is stored before the activity opens, so the first listing already uses the
        // 100MEDIA folder.
        shareData().edit().putFloat("Camera Version", 3.0f).commit();
        startCamera("UPC-700W");
        // The two photos differ only in size, 150 KiB against 300 KiB. Size alone decides which
        // path form each gets: the small one its plain path, the large one the cmd=4001 query.
        cardFile("100MEDIA", "SMALL.JPG", 150 * 1024);
        cardFile("100MEDIA", "BIG.JPG", 300 * 1024);
        cardFile("100MEDIA", "CLIP.MP4", 1000);
        // A PHOTO file is not listed on this version.
        cardFile("PHOTO", "P1.JPG", 1000);
        open();
        waitFor(() -> device().files.size() == 2);

        assertEquals(List.of("SMALL.JPG", "BIG.JPG"), names(device().files));
        assertEquals("http://192.168.1.254/DCIM/100MEDIA/SMALL.JPG", device().files.get(0).getFilePath());
        assertEquals("http://192.168.1.254/DCIM/100MEDIA/BIG.JPG?custom=1&cmd=4001", device().files.get(1).getFilePath());
        // deviceVideoList is a static field on PlaybackActivity, so it holds what the latest
        // listing put there. The MP4 lands there, not in the photo list.
        assertEquals(List.of("CLIP.MP4"), names(PlaybackActivity.deviceVideoList));
    }

    @Test
    public void typeSwitchChangesBothTabsAndWaitsForADownload() throws Exception {
        openWithFiles();
        // The first switch turns both tabs to videos, so the camera tab shows only M1.MP4.
        click(R.id.img_type_switch);
        waitFor(() -> names(device().files).equals(List.of("M1.MP4")));

        // The phone tab in video mode lists OLD.MP4. The second switch goes back to photos, where
        // the phone holds only P1.JPG.
        showPhoneTab("OLD.MP4");
        click(R.id.img_type_switch);
        waitFor(() -> names(phone().files).equals(List.of("P1.JPG")));

        ((ViewPager) album.findViewById(R.id.id_vp)).setCurrentItem(0);
        // Back on the camera tab in photo mode, both photos are listed again.
        waitFor(() -> names(device().files).equals(List.of("P2.JPG", "P1.JPG")));
        startDownload();
        // A switch during a download shows a dialog with the L_Download_Thumb message. It leaves
        // the type alone, so after the download the list still holds the photos.
        click(R.id.img_type_switch);
        assertEquals(album.getString(R.string.L_Download_Thumb),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        waitFor(() -> !device().isDownLoading);
        assertEquals(List.of("P2.JPG", "P1.JPG"), names(device().files));
    }

    @Test
    public void phoneTabListsTheDownloadedFiles() throws Exception {
        openWithFiles();
        startDownload();
        waitFor(() -> !device().isDownLoading);
        // The downloaded P2.JPG now sits beside the existing P1.JPG. Sorting drops the phone
        // list's own order, and OLD.MP4 stays out because the tab is in photo mode.
        showPhoneTab("P2.JPG");
        assertEquals(List.of("P1.JPG", "P2.JPG"), names(phone().files).stream().sorted().toList());
    }

    @Test
    public void downloadCopiesTheSelectedFilesIntoThePhoneAlbum() throws Exception {
        startCamera("UPC-700W");
        // Distinct sizes, so each phone copy's length shows which card file it came from.
        cardFile("PHOTO", "P1.JPG", 50000);
        cardFile("PHOTO", "P2.JPG", 70000);
        open();
        waitFor(() -> device().files.size() == 2);
        // Both files are selected before the download starts.
        tapFile(device(), 0);
        tapFile(device(), 1);
        album.findViewById(R.id.bt_download).performClick();
        assertTrue(device().isDownLoading);
        waitFor(() -> !device().isDownLoading);

        assertEquals(70000, new File(phoneFolder(), "P2.JPG").length());
        assertEquals(50000, new File(phoneFolder(), "P1.JPG").length());
        // Both entries reach progress 100 once copied.
        assertEquals(100, device().files.get(0).getDownloadProgress());
        assertEquals(100, device().files.get(1).getDownloadProgress());
    }

    @Test
    public void deleteRemovesTheSelectedCameraFiles() throws Exception {
        openWithFiles();
        // Position 0 is P2.JPG, the first entry of the camera list.
        tapFile(device(), 0);
        click(R.id.bt_delete);
        waitFor(() -> device().files.size() == 1);
        assertEquals(List.of("P1.JPG"), names(device().files));
        // The delete reached the card: the file is gone from the card folder, not just from the
        // list.
        assertFalse(new File(tmp.getRoot(), "card/DCIM/PHOTO/P2.JPG").exists());

        // Select all then delete removes the remaining photo, leaving the PHOTO folder empty.
        click(R.id.bt_all);
        click(R.id.bt_delete);
        waitFor(() -> device().files.isEmpty());
        assertEquals(0, new File(tmp.getRoot(), "card/DCIM/PHOTO").list().length);
    }

    @Test
    public void selectAllTogglesEveryFileOnEachTab() throws Exception {
        openWithFiles();
        // Select all toggles: the first click selects both camera photos, the second clears them.
        click(R.id.bt_all);
        assertEquals(2, device().selected.size());
        click(R.id.bt_all);
        assertEquals(0, device().selected.size());

        // P3.JPG is added after opening, so the phone tab shows it only after a rescan.
        phoneFile("P3.JPG");
        showPhoneTab("P3.JPG");
        // Select all acts only on the shown tab. Both phone photos, P1.JPG and P3.JPG, are
        // selected, and the camera selection stays at 0.
        click(R.id.bt_all);
        assertEquals(2, phone().selected.size());
        assertEquals(0, device().selected.size());
    }

    @Test
    public void deleteRemovesTheSelectedPhoneFiles() throws Exception {
        openWithFiles();
        phoneFile("P3.JPG");
        showPhoneTab("P3.JPG");
        // Looked up by name because the phone list's order is not fixed here.
        int position = names(phone().files).indexOf("P3.JPG");
        tapFile(phone(), position);
        click(R.id.bt_delete);
        // A phone delete applies on the main looper: after click's idle, with no waitFor, the list
        // is down to P1.JPG.
        assertEquals(List.of("P1.JPG"), names(phone().files));
        assertFalse(new File(phoneFolder(), "P3.JPG").exists());
    }

    @Test
    public void backSetsTheStoredModeAgainUnlessADownloadRuns() throws Exception {
        openWithFiles();
        startDownload();
        // Back during a download does nothing. After the download ends, the camera is still in
        // mode 2 and the activity is still open.
        album.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        album.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitFor(() -> !device().isDownLoading);
        assertEquals(2, camera.getMode());
        assertFalse(album.isFinishing());

        // With no download running, the screen's back button sets the camera to mode 1 and opens
        // PreviewActivity.
        click(R.id.back_button);
        waitFor(() -> album.isFinishing());
        assertEquals(1, camera.getMode());
        assertEquals(PreviewActivity.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closingTheAlbumEndsItsWorkThread() throws Exception {
        // Work threads left by earlier tests in the same JVM are in this snapshot and get removed,
        // so only threads this open started remain.
        Set<Thread> before = workThreads();
        openWithFiles();
        Set<Thread> threads = workThreads();
        threads.removeAll(before);
        // Opening started exactly one work thread.
        assertEquals(1, threads.size());
        // Destroying the activity must end that thread within the 5 second join.
        controller.pause().stop().destroy();
        Thread thread = threads.iterator().next();
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void enteredFromLoginOpensThePhoneAlbumWithoutTheCamera() throws Exception {
        // With isEnterFromLogin stored, the album opens on the phone tab.
        shareData().edit().putBoolean("isEnterFromLogin", true).commit();
        startCamera("UPC-700W");
        phoneFile("P1.JPG");
        open();
        waitFor(() -> names(phone().files).equals(List.of("P1.JPG")));
        assertEquals(1, ((ViewPager) album.findViewById(R.id.id_vp)).getCurrentItem());

        ((ViewPager) album.findViewById(R.id.id_vp)).setCurrentItem(0);
        // Moving to the camera tab shows the disconnect dialog. The camera received no request at
        // all.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(album.getString(R.string.disconnect),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(camera.getRequests().isEmpty());
    }

    @Test
    public void fileGoneFromTheCardIsNeitherDownloadedNorDeleted() throws Exception {
        openWithFiles();
        // P2.JPG is removed from the card after the listing, so the app still lists it.
        assertTrue(new File(tmp.getRoot(), "card/DCIM/PHOTO/P2.JPG").delete());
        startDownload();
        waitFor(() -> !device().isDownLoading);
        // The download of the missing file fails. Its progress stays 0, and the phone folder holds
        // only what it held before.
        assertEquals(0, device().files.get(0).getDownloadProgress());
        assertEquals(List.of("OLD.MP4", "P1.JPG"), List.of(phoneFolder().list()).stream().sorted().toList());

        tapFile(device(), 0);
        click(R.id.bt_delete);
        // Waits for the cmd=4003 request the delete sends, then sleeps and idles so the result is
        // applied before checking.
        waitFor(() -> camera.getRequests().stream().anyMatch(r -> r.contains("cmd=4003")));
        Thread.sleep(200);
        idle();
        // The failed delete leaves P2.JPG in the camera list.
        assertEquals(List.of("P2.JPG", "P1.JPG"), names(device().files));
    }
}
