package testsupport;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import stubserver.MeetServer;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (README): launches a launcher entry of the manifest under Robolectric (the CUG splash, or the
 * activity class that the system property "entry" names), follows the screens it
 * opens until they settle (with the stand-in web server on a free port and the app pointed at it), prints the foreground activity and its texts, and writes target/screen.png.
 * Not part of the test suite (its name matches no test pattern); run it with -Dtest=ProgramStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {
	@Test
	public void start() throws Exception {
		MeetServer server = StandIns.startServer();
		AppDriver driver = new AppDriver();
		String entry = System.getProperty("entry");
		if (entry == null) driver.launcher();
		else driver.launcher(Class.forName(entry));
		Activity shown = driver.settle(3000, 20000);
		System.out.println("== Screens opened: ");
		for (Activity a : driver.stack) System.out.println("   " + a.getClass().getName());
		System.out.println("== Foreground activity: " + shown.getClass().getName());
		System.out.println("== Texts on screen:");
		for (String t : AppDriver.texts(shown)) System.out.println("   " + t);
		File png = new File("target/screen.png");
		AppDriver.screenshot(shown, png);
		System.out.println("== Screenshot: " + png.getAbsolutePath());
		server.stop();
	}
}
