package start;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.normeria.yth.renew.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import standin.appserver.AppServer;

/**
 * The start (README): the stand-in servers, then the launcher screen in Robolectric; prints the texts on screen and
 * writes target/start/login.png. Run by the Maven profile "start", not by the normal test run (its name is no test's).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartLoginScreen {

	@Test
	public void start() throws Exception {
		AppServer appServer = testsupport.AppServerSupport.start();
		System.out.println("app server stand-in: http://127.0.0.1:" + AppServer.DEFAULT_PORT
				+ (appServer == null ? " (already served by another process)" : ""));

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View screen = login.getWindow().getDecorView();
		System.out.println("on screen (" + login.getClass().getSimpleName() + "):");
		printTexts(screen);

		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/start/login.png");
		png.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen image: " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: text.getHint() == null ? "" : "(" + text.getHint() + ")";
			if (!shown.isEmpty()) {
				System.out.println("  " + (view instanceof EditText ? "[field] " : view.isClickable() ? "[button] " : "") + shown);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
