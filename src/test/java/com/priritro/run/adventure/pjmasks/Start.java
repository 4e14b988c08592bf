/*
 * A single test with no assertions: it passes when the launch, the drawing and the PNG write all
 * succeed, and its product is the image.
 */
package com.priritro.run.adventure.pjmasks;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: launches Main under Robolectric as Android would, lets it lay out, and writes a
 * screenshot of the window to target/screen.png. Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Main activity=Robolectric.buildActivity(Main.class).setup().get();
		View window=activity.getWindow().getDecorView();
		// Sized from the decor view after setup's layout; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap=Bitmap.createBitmap(window.getWidth(),window.getHeight(),Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// The screenshot system property overrides the path, and its folder must already exist.
		try(FileOutputStream out=new FileOutputStream(System.getProperty("screenshot","target/screen.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG,100,out);
		}
	}
}
