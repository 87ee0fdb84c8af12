/*
 * Starts the LocalApi server, launches the named activity and gives the server's answers about two
 * seconds to arrive. It then draws the window, and any showing dialog over it, into a bitmap,
 * prints the visible texts and writes the picture as a PNG under target. The server is stopped in
 * finally, even when the launch or the drawing throws.
 */
package info.selvatia.android.kaomoji;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import info.selvatia.android.net.LocalApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: {@code mvn -B test -Dtest=Start [-Dstart.activity=UpgradeActivity]} launches an
 * activity (MainActivity unless named) with the API stub server running, saves a PNG of the screen
 * as target/start-NAME.png and prints the texts of the visible views. Not a test (surefire's name
 * patterns skip it unless asked for).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		LocalApi.start();
		try {
			// A bare class name gets the package prefix; for example UpgradeActivity becomes
			// info.selvatia.android.kaomoji.UpgradeActivity. A name containing a dot is used as
			// given.
			String name = System.getProperty("start.activity", "MainActivity");
			if (!name.contains(".")) {
				name = "info.selvatia.android.kaomoji." + name;
			}
			// asSubclass throws ClassCastException if the named class is not an Activity.
			Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
			// Lets the server's answers reach the screen.
			for (int i = 0; i < 20; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
			}
			shadowOf(Looper.getMainLooper()).idle();

			View decor = activity.getWindow().getDecorView();
			// Sized to the laid-out decor view; createBitmap throws if either side is zero.
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			decor.draw(canvas);
			System.out.println("== " + activity.getClass().getSimpleName());
			printTexts(decor);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				// A dialog is drawn dimmed over the screen, centred.
				View dialogDecor = dialog.getWindow().getDecorView();
				// Alpha 128 of 255 darkens the screen to about half before the dialog is drawn.
				canvas.drawColor(Color.argb(128, 0, 0, 0));
				canvas.save();
				// Centring offset: for example a 1080-pixel-wide decor and a 900-pixel dialog give
				// (1080 - 900) / 2 = 90 pixels from the left.
				canvas.translate((decor.getWidth() - dialogDecor.getWidth()) / 2f,
						(decor.getHeight() - dialogDecor.getHeight()) / 2f);
				dialogDecor.draw(canvas);
				// Undoes the translate from save(), so the canvas origin is back at the screen
				// corner.
				canvas.restore();
				System.out.println("== dialog");
				printTexts(dialogDecor);
			}
			File png = new File("target", "start-" + activity.getClass().getSimpleName() + ".png");
			// Creates target if it is missing, so that the FileOutputStream can open the file.
			png.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== screen saved as " + png.getAbsolutePath());
		} finally {
			LocalApi.stop();
		}
	}

	/**
	 * Depth first, in child order. A view that is not shown is skipped along with its whole
	 * subtree, and empty texts are not printed.
	 */
	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() > 0) {
				System.out.println(text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
