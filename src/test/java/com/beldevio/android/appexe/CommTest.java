package com.beldevio.android.appexe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.beldevio.android.appexe.UIParts.MobCamera;
import com.beldevio.android.appexe.core.AppExeMain;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.CommServerProtocol.CommMgr;

import commserver.CommServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The comm server jobs on the app definition in src/test/apps/comm (project 7, BaseURL
 * http://127.0.0.1), against the stand-in on 127.0.0.1:8080.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CommTest {
    private static final File FILES = new File("target/commserver");
    private CommServer server;
    private AppExeMain main;

    @Before
    public void setUp() throws Exception {
        // the app fixes the port; another run of these tests may hold it for a while
        for (int i = 0; server == null; i++) {
            try {
                server = new CommServer(null, FILES).start();
            } catch (BindException e) {
                if (i == 600) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
        // the local table memo: (1, Draft) and (2, Mine)
        AppRun.addDatabase("comm-db", d -> {
            d.execSQL("CREATE TABLE memo (id INTEGER PRIMARY KEY, title TEXT)");
            d.execSQL("INSERT INTO memo VALUES (1, 'Draft'), (2, 'Mine')");
        });
        main = AppRun.start("comm");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private String setting(String key) {
        return main.getSharedPreferences("CommSettings", 0).getAll().get(key) + "";
    }

    private List<String> texts() {
        return AppRun.texts(main);
    }

    /** The label "out", where the actions' branches write. */
    private String out() {
        List<String> texts = texts();
        return texts.isEmpty() ? null : texts.get(0);
    }

    private List<Map<String, Object>> rows(String sql, Object... values) throws Exception {
        return server.rows(sql, values);
    }

    /** Runs actions written in OpenStep form, as a tap runs them. */
    private void tap(String actions) throws Exception {
        AppRun.run(actions);
        AppRun.idle(1500);
    }

    /**
     * Runs one action whose success and error branches add "ok" or "failed" to the emptied label
     * "out", so a branch run twice shows twice.
     */
    private void run(String method, String params) throws Exception {
        tap("({method = clearString; params = {name = out;};}, {method = " + method + "; params = {" + params + "}; actions = {"
                + "success = (" + append("ok") + "); error = (" + append("failed") + ");};})");
    }

    private static String append(String value) {
        return "{method = appendString; params = {name = out; value = " + value + ";};}";
    }

    /** The action that shows a value (with its [variables]) in the label "out". */
    private static String show(String value) {
        return "{method = setMainValue; params = {name = out; value = \"" + value + "\";};}";
    }

    /** At start the app registers with the comm server and keeps the access key it gives. */
    @Test
    public void registration() throws Exception {
        assertEquals("[-]", texts().toString());
        List<Map<String, Object>> terminals = rows("SELECT * FROM comm.terminals WHERE projectid = '7'");
        assertEquals(1, terminals.size());
        assertEquals(terminals.get(0).get("ak"), setting("ak"));
        assertEquals("1.2", terminals.get(0).get("version"));
        assertEquals("Comm", terminals.get(0).get("projectname"));

        // a release from 3.1.0 on talks https on the BaseURL's own port, also for an https BaseURL
        main.getSharedPreferences("CommSettings", 0).edit().putString("BaseURL", "https://127.0.0.1")
                .putString("releaseversion", "3.1.0").commit();
        CommMgr.getCommMgr().initialize(main);
        assertEquals("https://127.0.0.1/commapi/comaction/llcomm", CommMgr.getCommMgr().getBaseUrl());
    }

    /** Register, login, logout and generalLogin. */
    @Test
    public void accounts() throws Exception {
        run("Register", "useremail = \"ann@x.org\"; userpassword = secret;");
        assertEquals("ok", out());
        List<Map<String, Object>> users = rows("SELECT * FROM comm.users WHERE useremail = 'ann@x.org'");
        assertEquals("secret", users.get(0).get("userpassword"));
        assertEquals(users.get(0).get("userid") + "", setting("userid"));
        assertEquals(users.get(0).get("rk"), setting("rk"));
        run("Register", "useremail = \"ann@x.org\"; userpassword = other;");
        assertEquals("failed", out());

        run("Login", "useremail = \"ann@x.org\"; userpassword = wrong;");
        assertEquals("failed", out());
        run("Login", "useremail = \"ann@x.org\"; userpassword = secret;");
        assertEquals("ok", out());
        assertEquals(rows("SELECT sk FROM comm.sessions").get(0).get("sk"), setting("sk"));
        assertEquals("true", setting("loginstatus"));

        run("Logout", "");
        assertEquals("ok", out());
        assertEquals(0, rows("SELECT sk FROM comm.sessions").size());
        assertEquals("", setting("sk"));
        assertEquals("false", setting("loginstatus"));

        // generalLogin: the member's record of a remote table becomes the page's data
        server.update("CREATE SCHEMA db_7");
        server.update("CREATE TABLE db_7.member (id INT, email VARCHAR, name VARCHAR)");
        server.update("INSERT INTO db_7.member VALUES (1, 'bob@x.org', 'Bob')");
        run("generalLogin", "servicename = beldevio; table = member; where = \"email = 'nobody@x.org'\";");
        assertEquals("failed", out());
        run("generalLogin", "servicename = beldevio; table = member; where = \"email = 'bob@x.org'\";");
        assertEquals("ok", out());
        tap("(" + show("[name]") + ")");
        assertEquals("Bob", out());
    }

    /** Remote records: insert, select into page data, update, delete. */
    @Test
    public void records() throws Exception {
        run("RemoteInsert", "table = memo; record = {title = First;};");
        assertEquals("ok", out());
        run("RemoteInsert", "table = memo; record = {title = Second; note = \"a \\\"quoted\\\" note\";};");
        assertEquals("[{id=1, title=First, note=null}, {id=2, title=Second, note=a \"quoted\" note}]",
                rows("SELECT * FROM db_7.memo ORDER BY id").toString());

        run("RemoteSelect", "servicename = beldevio; table = memo; where = \"title = 'Second'\";");
        assertEquals("ok", out());
        tap("(" + show("[id] [note]") + ")");
        assertEquals("2 a \"quoted\" note", out());
        run("RemoteSelect", "servicename = beldevio; table = memo; where = \"title = 'Third'\";");
        assertEquals("failed", out());

        run("RemoteUpdate", "servicename = beldevio; table = memo; where = \"id = 1\"; record = {title = Third;};");
        assertEquals("ok", out());
        assertEquals("Third", rows("SELECT title FROM db_7.memo WHERE id = 1").get(0).get("title"));
        // two updates in one tap each run their own branch, though both replies are in before either branch runs
        tap("({method = clearString; params = {name = out;};}, {method = RemoteUpdate; params = {servicename = beldevio; table = memo; "
                + "where = \"id = 1\"; record = {title = Fourth;};}; actions = {success = (" + append("updated") + "); error = ("
                + append("failed") + ");};}, {method = RemoteUpdate; params = {servicename = beldevio; table = memo; "
                + "where = \"no_such_field = 1\"; record = {title = Fifth;};}; actions = {success = (" + append("ok") + "); error = ("
                + append("refused") + ");};})");
        assertEquals("updatedrefused", out());
        assertEquals("Fourth", rows("SELECT title FROM db_7.memo WHERE id = 1").get(0).get("title"));

        run("RemoteDelete", "servicename = beldevio; table = memo; where = \"id = 2\";");
        assertEquals("ok", out());
        assertEquals(1, rows("SELECT * FROM db_7.memo").size());
        run("RemoteDelete", "servicename = beldevio; table = memo; where = \"no_such_field = 1\";");
        assertEquals("failed", out());
    }

    /** SyncronizeDB replaces the local rows that match "where" with the remote ones, or keeps them all. */
    @Test
    public void synchronize() throws Exception {
        run("RemoteInsert", "table = memo; record = {title = \"Draft one\";};");
        run("RemoteInsert", "table = memo; record = {title = \"Draft two\";};");
        // remote row 2 can't take the place of local row 2, which the where leaves
        run("SyncronizeDB", "servicename = beldevio; table = memo; where = \"title LIKE 'Draft%'\";");
        assertEquals("failed", out());
        assertEquals("[1|Draft, 2|Mine]", AppRun.query("SELECT id, title FROM memo ORDER BY id").toString());
        run("SyncronizeDB", "servicename = beldevio; table = memo; where = \"id = 1\";");
        assertEquals("ok", out());
        assertEquals("[1|Draft one, 2|Mine]", AppRun.query("SELECT id, title FROM memo ORDER BY id").toString());
    }

    /** A remote list shows its rows 25 at a time, "Show more ..." adds the rest. */
    @Test
    public void remoteList() throws Exception {
        server.update("CREATE SCHEMA db_7");
        server.update("CREATE TABLE db_7.memo (id INT, title VARCHAR)");
        for (int i = 1; i <= 30; i++) {
            server.update("INSERT INTO db_7.memo VALUES (?, ?)", i, "Memo " + i);
        }
        AppRun.idle(1000); // the list drops a query within a second of the last (of boot, on this clock)
        open("page_list", "bundle");
        List<String> texts = texts();
        assertEquals(26, texts.size());
        assertEquals("Memo 25", texts.get(24));
        assertEquals("Show more ...", texts.get(25));
        AppRun.find(main.getWindow().getDecorView(), "Show more ...").performClick();
        AppRun.idle(1500);
        texts = texts();
        assertEquals(30, texts.size());
        assertEquals("Memo 30", texts.get(29));

        // a new condition counts the records, then shows them; one without records shows none
        tap("({method = changeCondition; params = {remotewhere = \"id > 28\";};})");
        assertEquals("[Memo 29, Memo 30]", texts().toString());
        tap("({method = changeCondition; params = {remotewhere = \"id > 30\";};})");
        assertEquals("[]", texts().toString());
        // a second new condition right after the first shows its rows too
        AppRun.run("({method = changeCondition; params = {remotewhere = \"id > 29\";};})");
        assertTrue(AppRun.waitFor(3000, () -> texts().equals(List.of("Memo 30"))));
        AppRun.run("({method = changeCondition; params = {remotewhere = \"id > 28\";};})");
        assertTrue(AppRun.waitFor(3000, () -> texts().equals(List.of("Memo 29", "Memo 30"))));

        // a remote table shows the first record found
        open("page_table", "bundle");
        assertEquals("[Memo 2]", texts().toString());
    }

    /** CheckVersion, SendTrackingLog, push registration and push messages. */
    @Test
    public void messages() throws Exception {
        run("CheckVersion", "");
        assertEquals("ok", out());
        server.update("INSERT INTO comm.releases VALUES ('7', '1.10')");
        run("CheckVersion", "");
        assertEquals("failed", out());

        run("SendTrackingLog", "");
        assertEquals("ok", out());
        assertEquals(setting("ak"), rows("SELECT ak FROM comm.logs").get(0).get("ak"));

        run("registerUserForPushNotification", "userid = 5; clientid = token5;");
        assertEquals("ok", out());
        run("sendPushMessage", "userid = 5; messagetext = Hello; messageType = text;");
        assertEquals("ok", out());
        assertEquals("[{clientid=token5, messagetext=Hello, apns_projectid=7}]",
                rows("SELECT clientid, messagetext, apns_projectid FROM comm.pushmessages").toString());
        run("sendPushMessage", "userid = 6; messagetext = Hello; messageType = text;");
        assertEquals("failed", out());
    }

    /** A page, its images and its gadget come from the comm server (srcLocation remoteFile or url). */
    @Test
    public void remoteFiles() throws Exception {
        new File(FILES, "pages").mkdirs();
        new File(FILES, "images").mkdirs();
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", new File(FILES, "images/logo.png"));
        String frame = "<key>frame</key><dict><key>x</key><integer>0</integer><key>y</key><integer>%d</integer>"
                + "<key>width</key><integer>100</integer><key>height</key><integer>40</integer></dict>";
        Files.writeString(new File(FILES, "pages/page_r.plist").toPath(), "<plist version=\"1.0\"><dict><key>Children</key><array>"
                + "<dict><key>viewType</key><string>Label</string><key>name</key><string>rl</string><key>text</key><string>Served</string>"
                + "<key>font</key><dict><key>fontSize</key><integer>15</integer></dict>" + String.format(frame, 0) + "</dict>"
                + image("remoteFile", "logo.png") + String.format(frame, 50) + "</dict>"
                + image("url", "http://127.0.0.1:8080/images/logo.png") + String.format(frame, 100) + "</dict>"
                + "<dict><key>viewType</key><string>MobGadget</string><key>name</key><string>gr</string>" + String.format(frame, 150)
                + "<key>file</key><dict><key>filename</key><string>gadget_gr</string><key>srcLocation</key><string>remoteFile</string>"
                + "<key>url</key><string>pages</string></dict></dict></array></dict></plist>");
        Files.writeString(new File(FILES, "pages/gadget_gr.plist").toPath(), "<plist version=\"1.0\"><dict><key>Children</key><array>"
                + "<dict><key>viewType</key><string>Label</string><key>name</key><string>gl</string><key>text</key><string>Gadget</string>" + String.format(frame, 0)
                + "</dict></array></dict></plist>");
        open("page_r", "remoteFile");
        assertEquals("[Served, Gadget]", texts().toString());
        List<ImageView> images = views(ImageView.class);
        assertEquals(2, images.size());
        assertTrue(AppRun.waitFor(5000, () -> images.get(0).getBackground() != null && images.get(1).getBackground() != null));
        for (ImageView image : images) {
            assertEquals(4, ((BitmapDrawable) image.getBackground()).getBitmap().getWidth());
        }
    }

    private static String image(String srcLocation, String filename) {
        return "<dict><key>viewType</key><string>Image</string><key>name</key><string>i" + srcLocation
                + "</string><key>image</key><dict><key>srcLocation</key><string>" + srcLocation
                + "</string><key>filename</key><string>" + filename + "</string></dict>";
    }

    /** A camera picture and a picked PDF are uploaded to the comm server. */
    @Test
    public void uploads() throws Exception {
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        open("page_cam", "bundle");
        views(MobCamera.class).get(0).performClick();
        // the camera app writes the full picture to the output entry and answers with a thumbnail too
        Intent started = shadowOf(main).getNextStartedActivity();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] full = jpeg.toByteArray();
        shadowOf(main.getContentResolver()).registerInputStream(
                (Uri) started.getParcelableExtra(MediaStore.EXTRA_OUTPUT), new ByteArrayInputStream(full));
        Intent picture = new Intent().putExtra("data", Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, picture);
        // until the server's id has replaced the picture's path in the page data
        assertTrue(AppRun.waitFor(5000, () -> !rows("SELECT id FROM comm.files").isEmpty()
                && !String.valueOf(MobUtils.getCurrentPageLayout().getPageData().objectForKey("cam1")).contains("/")));
        Map<String, Object> file = rows("SELECT * FROM comm.files").get(0);
        assertTrue(file.get("name").toString().startsWith("cam1_"));
        assertTrue(Arrays.equals(full, (byte[]) file.get("data"))); // the full picture, not the thumbnail
        assertEquals(file.get("id") + "", MobUtils.getCurrentPageLayout().getPageData().objectForKey("cam1").toString());

        // the picker answers with a content Uri
        Uri pdf = Uri.parse("content://com.android.providers.downloads.documents/document/9");
        shadowOf(main.getContentResolver()).registerInputStream(pdf,
                new ByteArrayInputStream("%PDF-1.4 a document".getBytes(StandardCharsets.UTF_8)));
        run("pickFile", "");
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(pdf));
        assertTrue(AppRun.waitFor(5000, () -> "ok".equals(out())));
        file = rows("SELECT * FROM comm.files WHERE name LIKE 'file_%.pdf'").get(0);
        assertEquals("%PDF-1.4 a document", new String((byte[]) file.get("data"), StandardCharsets.UTF_8));
    }

    private void open(String page, String srcLocation) throws Exception {
        tap("({method = pageTransition; params = {file = {filename = " + page + "; fileext = plist; srcLocation = " + srcLocation
                + "; url = pages;}; transferData = false;};})");
    }

    private <T extends View> List<T> views(Class<T> type) {
        return AppRun.views(main.getWindow().getDecorView(), type);
    }
}
