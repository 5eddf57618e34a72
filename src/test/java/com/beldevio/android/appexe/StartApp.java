package com.beldevio.android.appexe;

import com.beldevio.android.appexe.core.AppExeMain;

import commserver.CommServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): launches AppExeMain on the app definition in src/main/assets,
 * with the comm-server stand-in on 127.0.0.1:8080 for the run, prints the texts on screen and the
 * terminals the stand-in has registered, and writes target/screen.png. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        CommServer server = new CommServer(null, new File("target/commserver")).start();
        try {
            AppExeMain main = AppRun.start();
            System.out.println("Texts on screen: " + AppRun.texts(main));
            System.out.println("Terminals on the comm server: " + server.rows("SELECT ak, projectid, title FROM comm.terminals"));
            AppRun.screenshot(main, "target/screen.png");
            System.out.println("Screenshot: target/screen.png");
        } finally {
            server.stop();
        }
    }
}
