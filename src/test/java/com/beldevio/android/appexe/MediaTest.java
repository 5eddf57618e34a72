package com.beldevio.android.appexe;

import static com.beldevio.android.appexe.AppRun.data;
import static com.beldevio.android.appexe.AppRun.dict;
import static com.beldevio.android.appexe.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beldevio.android.appexe.UIParts.MobAudioBox;
import com.beldevio.android.appexe.UIParts.MobCamera;
import com.beldevio.android.appexe.UIParts.MobImageView;
import com.beldevio.android.appexe.UIParts.MobVideoBox;
import com.beldevio.android.appexe.core.AppExeMain;
import com.beldevio.android.appexe.core.MobUtils;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Media parts and actions on the page of src/test/apps/media, with its clips beep.mp3 (one silent
 * MP3 frame) and clip.mp4 (an MP4 header): each event and branch appends a letter to the label "out". MediaPlayer and MediaRecorder are Robolectric's; the host tells the
 * players a clip's length (duration), and the camera, gallery, file picker and scanner apps answer
 * with an activity result.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /** The length in ms the host reports for every clip. */
    private static int duration = 2000;
    private final List<MediaPlayer> players = new ArrayList<>();
    private AppExeMain main;

    @Before
    public void start() throws Exception {
        duration = 2000;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(duration, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        main = AppRun.start("media");
        // the permission request of the start stays unanswered
        while (shadowOf(main).getNextStartedActivityForResult() != null)
            ;
    }

    /** Runs {method, params} as a tap runs actions; its success appends "s", its error "e". */
    private static void run(String method, NSDictionary params) {
        AppRun.run(dict("method", method, "params", params,
                "actions", dict("success", new NSArray(append("s")), "error", new NSArray(append("e")))));
    }

    private static NSDictionary append(String letter) {
        return dict("method", "appendString", "params", dict("name", "out", "value", letter));
    }

    private static NSDictionary beep() {
        return dict("file", dict("filename", "beep", "fileext", "mp3", "srcLocation", "bundle"));
    }

    /** The request the app started in another app, answered with the result code and data. */
    private Intent answer(int resultCode, Intent data) {
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("no app was started", request);
        shadowOf(main).receiveResult(request.intent, resultCode, data);
        return request.intent;
    }

    /** Lets the main looper run until the label "out" reads the text (a worker thread answers). */
    private static void await(String expected) throws Exception {
        AppRun.waitFor(4000, () -> expected.equals(text("out")));
        assertEquals(expected, text("out"));
    }

    @Test
    public void audioBoxPlaysPausesAndRecords() throws Exception {
        MobAudioBox snd = (MobAudioBox) MobUtils.findView("snd", null);
        TextView timer = snd.findViewById(R.id.sboxtimer);
        SeekBar seekBar = snd.findViewById(R.id.sboxseekbar);
        assertEquals("Beep", ((TextView) snd.findViewById(R.id.sboxfilename)).getText().toString());
        assertEquals("beep.mp3", data("snd"));

        snd.findViewById(R.id.sboxbtnPlay).performClick();
        AppRun.idle(1000);
        assertEquals("-S", text("out"));
        assertEquals(duration, seekBar.getMax());
        assertEquals(1000, seekBar.getProgress());
        assertEquals("00:01", timer.getText().toString());
        snd.findViewById(R.id.sboxbtnPlay).performClick();
        AppRun.idle(2000);
        assertEquals("-SP", text("out"));
        // the user taps the seek bar at three quarters: 500 ms are left to play
        float x = seekBar.getWidth() * 0.75f;
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
        snd.findViewById(R.id.sboxbtnPlay).performClick();
        AppRun.idle(400);
        assertEquals("-SPS", text("out"));
        AppRun.idle(200);
        assertEquals("-SPSF", text("out"));
        // stopPlay runs the pause actions and rewinds
        snd.findViewById(R.id.sboxbtnPlay).performClick();
        AppRun.idle(500);
        run("stopPlay", dict("name", "snd"));
        AppRun.idle(1000);
        assertEquals("-SPSFSsP", text("out"));
        assertEquals(0, seekBar.getProgress());
        assertEquals("0:00", timer.getText().toString());

        // record under the generated name (no file name given), then play the recording back
        MobAudioBox rec = (MobAudioBox) MobUtils.findView("rec", null);
        rec.findViewById(R.id.sboxbtnRecord).performClick();
        Field f = MobAudioBox.class.getDeclaredField("mAudioRecorder");
        f.setAccessible(true);
        MediaRecorder recorder = (MediaRecorder) f.get(rec);
        assertEquals(org.robolectric.shadows.ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        // the clock passes a second, so a name made anew differs
        for (long s = System.currentTimeMillis() / 1000; System.currentTimeMillis() / 1000 == s; ) Thread.sleep(20);
        AppRun.idle(2000);
        assertEquals("0:02", ((TextView) rec.findViewById(R.id.sboxtimer)).getText().toString());
        // the phone's recorder writes the file it was told to
        File recorded = new File(shadowOf(recorder).getOutputPath());
        Files.write(recorded.toPath(), new byte[] {1, 2, 3});
        rec.findViewById(R.id.sboxbtnRecord).performClick();
        AppRun.idle(100);
        assertEquals("-SPSFSsPRr", text("out"));
        assertTrue(data("rec").matches("rec_\\d+\\.mp3"));
        assertEquals(recorded.getName(), data("rec"));
        rec.findViewById(R.id.sboxbtnPlay).performClick();
        AppRun.idle(2500);
        assertEquals("-SPSFSsPRrSF", text("out"));
    }

    @Test
    public void videoBoxPlaysWithItsButtonAndSeekBar() throws Exception {
        MobVideoBox vid = (MobVideoBox) MobUtils.findView("vid", null);
        assertEquals("clip.mp4", data("vid"));
        vid.findViewById(255).performClick();
        AppRun.idle(100);
        assertEquals("-S", text("out"));
        // the phone's player reports the video's size once it knows it
        vid.onVideoSizeChanged(players.get(players.size() - 1), 320, 240);
        AppRun.idle(1000);
        SeekBar seekBar = (SeekBar) ((android.view.ViewGroup) vid.findViewById(255).getParent()).getChildAt(1);
        assertEquals(duration, seekBar.getMax());
        assertEquals(1000, seekBar.getProgress());
        vid.findViewById(255).performClick();
        AppRun.idle(100);
        assertEquals("-SP", text("out"));
        vid.findViewById(255).performClick();
        AppRun.idle(1500);
        assertEquals("-SPSF", text("out"));
    }

    @Test
    public void soundEffectRunsItsBranchOncePlayed() throws Exception {
        run("playSoundEffect", beep());
        AppRun.idle(1000);
        assertEquals("-", text("out"));
        AppRun.idle(1500);
        assertEquals("-s", text("out"));
        // a clip that is not there, and one longer than 10 s
        run("playSoundEffect", dict("file", dict("filename", "nothere", "srcLocation", "bundle")));
        assertEquals("-se", text("out"));
        duration = 12000;
        run("playSoundEffect", beep());
        AppRun.idle(100);
        assertEquals("-see", text("out"));

        // playAudio plays the clip; pauseAudio pauses it when it plays
        duration = 2000;
        run("playAudio", beep());
        AppRun.idle(500);
        run("pauseAudio", new NSDictionary());
        run("pauseAudio", new NSDictionary());
        assertEquals("-seesse", text("out"));
    }

    @Test
    public void cameraShowsThePictureItTookUnderItsFileName() throws Exception {
        run("setMainValue", dict("name", "cam", "value", "shot"));
        MobCamera cam = (MobCamera) MobUtils.findView("cam", null);
        cam.performClick();
        Bitmap picture = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        Intent request = answer(Activity.RESULT_OK, new Intent().putExtra("data", picture));
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
        AppRun.idle(100);
        String path = data("cam");
        assertTrue(path, path.endsWith("/shot.jpg") && new File(path).length() > 0);
        assertEquals(path, cam.getLastTakenPictureDict().objectForKey("filename").toString());
        assertTrue(((android.widget.ImageView) cam.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        // a second camera part, without a font, shows the warning in its place
        assertTrue(text("cam2").startsWith("Warning: You can only use ONE Camera"));
    }

    @Test
    public void pickedImageAndPdf() throws Exception {
        Uri picked = Uri.parse("content://media/external/images/media/7");

        run("pickImage", dict("name", "img", "filename", "pic.png"));
        Intent request = answer(Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(Intent.ACTION_PICK, request.getAction());
        AppRun.idle(100);
        assertEquals("-s", text("out"));
        assertEquals("pic.png", data("img"));
        MobImageView img = (MobImageView) MobUtils.findView("img", null);
        Bitmap shown = ((BitmapDrawable) img.mImageView.getBackground()).getBitmap();
        assertTrue(shadowOf(shown).getDescription().startsWith("Bitmap for " + picked));
        run("pickImage", dict("name", "img", "filename", "pic.png"));
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("-se", text("out"));

        // a PDF goes to the comm server's upload command (CommTest has the server); none answers here
        byte[] pdf = "%PDF-1.4 tiny".getBytes(StandardCharsets.US_ASCII);
        Uri file = Uri.parse("content://com.android.providers.downloads.documents/document/9");
        shadowOf(main.getContentResolver()).registerInputStream(file, new ByteArrayInputStream(pdf));
        run("pickFile", new NSDictionary());
        assertEquals("application/pdf", answer(Activity.RESULT_OK, new Intent().setData(file)).getType());
        await("-see");
        // the user cancels the picker
        run("pickFile", new NSDictionary());
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("-seee", text("out"));
    }

    @Test
    public void scanPutsTheTextIntoThePartAndScansAgain() throws Exception {
        // without a scanner app the scan fails
        run("scanQR", dict("name", "code"));
        assertEquals("-e", text("out"));

        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "CaptureActivity";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
        run("scanQR", dict("name", "code", "multiScan", "true"));
        answer(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "ABC-123").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        assertEquals("ABC-123", text("code"));
        assertEquals("-es", text("out"));
        // multiScan started the scanner again; cancelling it runs the failure branch and ends the scans
        answer(Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals("-ese", text("out"));

        run("scanQR", dict("name", "code"));
        answer(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "XYZ").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        assertEquals("XYZ", text("code"));
        assertEquals("-eses", text("out"));
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }
}
