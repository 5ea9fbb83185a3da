/*
 * Creates StandIns on the application, builds MainActivity and drains the main looper. If the
 * launcher has already finished because its install check sent it elsewhere, the test carries on
 * with the activity it started. That screen's decor view is then walked by print and drawn into a
 * bitmap.
 */
package com.ixtetor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandIns;

/**
 * The app's start under Robolectric, the Android host: boots MainApp and the launcher with the
 * stand-ins attached, runs the main looper, prints the texts on the screen and saves a picture
 * of it as target/screen.png. It asserts nothing; the README names the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		StandIns standIns = new StandIns(RuntimeEnvironment.getApplication());
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Posted work runs only when the looper is idled, so startup messages settle here before
		// isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		if (activity.isFinishing()) {
			activity = InstallTest.next(activity);
		}
		View screen = activity.getWindow().getDecorView();
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		print(screen);
		// Native graphics mode is what makes this drawing produce real pixels.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File file = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + file.getAbsolutePath());
		standIns.stop();
	}

	static void print(View view) {
		// Button and EditText are TextView subclasses, so they print too, and an empty field shows
		// its hint in parentheses; visibility is checked on this view only, not on its parents.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			TextView text = (TextView) view;
			System.out.println("  " + text.getClass().getSimpleName() + ": " + text.getText()
					+ (text.getText().length() == 0 && text.getHint() != null ? "(" + text.getHint() + ")" : ""));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
