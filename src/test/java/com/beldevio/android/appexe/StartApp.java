package com.beldevio.android.appexe;

import com.beldevio.android.appexe.core.AppExeMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): launches AppExeMain on the app definition in src/main/assets,
 * prints the texts on screen and writes target/screen.png. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        AppExeMain main = AppRun.start();
        System.out.println("Texts on screen: " + AppRun.texts(main));
        AppRun.screenshot(main, "target/screen.png");
        System.out.println("Screenshot: target/screen.png");
    }
}
