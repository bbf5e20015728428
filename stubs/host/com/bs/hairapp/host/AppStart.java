/*
 * The start command's run (see README): serves a data folder through StubServer, launches the app
 * from LoadingActivity under Robolectric until MainActivity shows, prints the texts on screen, saves
 * a screenshot and stops the server. Left out of the test run.
 */
package com.bs.hairapp.host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Path;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Path data = Paths.get(System.getProperty("app.data", "stubs/data")).toAbsolutePath().normalize();
        Path png = Paths.get(System.getProperty("app.screenshot", "target/app-start.png"));
        StubServer server = StubServer.startForApp(data);
        try {
            Host.reset();
            Activity main = Host.launch();
            System.out.println("== " + main.getClass().getSimpleName() + " ==");
            System.out.print(Host.screenText(main.getWindow().getDecorView()));
            Host.screenshot(main, png);
            System.out.println("== screenshot: " + png.toAbsolutePath() + " ==");
        } finally {
            server.stop();
        }
    }
}
