/*
 * Opens a single activity inside Robolectric and dumps what it shows, after AppHost starts the
 * course server and hosts the download service. The activity is chosen by the activity system
 * property. The optional courseId, boolean and path properties become intent extras of the same
 * names, parsed to int, boolean and string. Once the surfaces are fired and the looper has idled,
 * the visible non-empty texts are printed depth first. Then come the latest toast and any dialog
 * still showing, and finally the decor view is drawn into target/screen.png.
 */
package com.talrivel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Not a test: starts one screen of the app in its host, Robolectric, with the course server running.
 * mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false -Dactivity=com.talrivel.hualing.DownloadsActivity
 * Optional extras: -DcourseId=N, -Dboolean=true, -Dpath=FILE. Prints the texts on screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	@SuppressWarnings("unchecked")
	public void launch() throws Exception {
		AppHost.startServer();
		AppHost.hostDownloadService();
		// The cast is unchecked, so a class name that is not an Activity fails only later, when
		// Robolectric builds it. Without the property the main screen opens.
		Class<? extends Activity> type = (Class<? extends Activity>) Class
				.forName(System.getProperty("activity", "com.talrivel.hualing.MainActivity"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		if (System.getProperty("courseId") != null) {
			intent.putExtra("courseId", Integer.parseInt(System.getProperty("courseId")));
		}
		if (System.getProperty("boolean") != null) {
			intent.putExtra("boolean", Boolean.parseBoolean(System.getProperty("boolean")));
		}
		if (System.getProperty("path") != null) {
			intent.putExtra("path", System.getProperty("path"));
		}
		// setup drives the activity through create, start and resume, so the decor has a size by
		// the time it is drawn. createBitmap rejects a zero width or height.
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		View decor = activity.getWindow().getDecorView();
		AppHost.fireSurfaces(decor);
		AppHost.idle(3000);

		System.out.println("== " + type.getSimpleName() + " ==");
		print(decor);
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
		}
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			print(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		}
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * A subtree that is not shown is skipped whole. A TextView with text is printed, and only
	 * ViewGroups are descended, so an empty TextView prints nothing.
	 */
	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
