package com.talrivel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.talrivel.entity.PublicEntity;
import com.talrivel.server.CourseServer;
import com.talrivel.service.DownloadService;
import com.talrivel.utils.Address;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

/** The host's part that Robolectric leaves out, shared by the tests and the launcher. */
public class AppHost {
	/**
	 * The service is kept so idle can hand it the intents that startService recorded.
	 */
	private static DownloadService downloadService;

	/** The course server, started once per JVM before Address loads. */
	public static void startServer() {
		try {
			// Address.HOST is a static final read from talrivel.host when Address loads, so the
			// server must be started before that class is first touched.
			CourseServer.start();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A course's details as the course screens get them from COURSE_DETAILS. */
	public static PublicEntity courseDetails(int courseId) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(Address.COURSE_DETAILS).openConnection();
			// Enabling output turns the request into a POST with a form body, like the
			// RequestParams posts in the app.
			connection.setDoOutput(true);
			connection.getOutputStream().write(("courseId=" + courseId).getBytes(StandardCharsets.UTF_8));
			try (InputStream in = connection.getInputStream()) {
				return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), PublicEntity.class);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Builds DownloadService and hands its binder to bindService, as Android would. */
	public static DownloadService hostDownloadService() {
		Application app = RuntimeEnvironment.getApplication();
		// setupService also runs the service's onCreate.
		downloadService = Robolectric.setupService(DownloadService.class);
		// bindService in the app then receives this same binder, so the app and the test share one
		// service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
				downloadService.onBind(null));
		return downloadService;
	}

	/** Calls surfaceCreated on every SurfaceView's callbacks. */
	public static void fireSurfaces(View view) {
		if (view instanceof SurfaceView) {
			ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow
					.extract(view)).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
				callback.surfaceCreated(holder);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				fireSurfaces(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** Lets time pass: the main looper's clock, real time for the network, started services delivered. */
	public static void idle(long millis) {
		// Each 50 ms step advances the main looper clock and also sleeps for real, so HTTP threads
		// get time to answer. For example, idle(100) is two steps.
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent started;
			// Robolectric only records startService calls, so they are delivered here by hand.
			// This happens only after hostDownloadService has run.
			while (downloadService != null
					&& (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				downloadService.onStartCommand(started, 0, 1);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static void runUntil(String what, BooleanSupplier condition) {
		// The condition gets 150 rounds of idle(100), about 15 s of looper and wall time, before
		// the test fails.
		for (int i = 0; i < 150; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			idle(100);
		}
		fail("timed out waiting for " + what);
	}

	/** Clears a lazy static singleton, which would outlive a test. */
	public static void resetSingleton(Class<?> type, String field) {
		try {
			java.lang.reflect.Field instance = type.getDeclaredField(field);
			instance.setAccessible(true);
			// A static field stays set across tests in the same JVM. The field must be static,
			// since set(null, ...) needs no instance.
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The live threads whose names start with the prefix. */
	public static long threads(String prefix) {
		// This counts threads alive at the moment of the call only.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith(prefix)).count();
	}

	/** The next activity that the given one started. */
	public static Intent nextStarted(Activity activity) {
		// Each call uses up one recorded intent. It returns null when none is left.
		return shadowOf(activity).getNextStartedActivity();
	}
}
