package com.LorlaTro;

import android.graphics.Bitmap;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the game as Android does, lets it run, writes the last frame to target/screen.png and
 * prints the screen that is up. Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-mdpi")
public class Launch {
	@Test
	public void start() throws Exception {
		GameHost host = new GameHost();
		host.run(4000);
		Bitmap frame = host.display.frame();
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen up: " + CGV.flagUiNow + ", surface " + CGV.wDesk + "x" + CGV.hDesk
				+ ", frame written to target/screen.png");
		host.activity.onBackPressed();
		host.stop();
	}
}
