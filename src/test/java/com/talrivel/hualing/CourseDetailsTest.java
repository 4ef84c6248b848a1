/*
 * Drives the course details screen for the courses the test server knows: 101 plays, 102 is not
 * bought, and 103 cannot be played. Before each test the kept section and discussion fragments are
 * reset and wifi is switched on. open then builds the screen, fires its surfaces and idles. The
 * tests cover the definition grid of the video player, loading when the server fails or answers
 * specially, and the audio chapters. They also check that worker threads end once the screen is
 * destroyed.
 */
package com.talrivel.hualing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivel.AppHost;
import com.talrivel.fragment.CourseDiscussFragment;
import com.talrivel.fragment.CourseSectionFragment;
import com.talrivel.server.CourseServer;
import com.talrivel.utils.Address;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The older course details with the Vitamio-style CC player and the definition grid. */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailsTest {
	private CourseDetailsActivity activity;
	/**
	 * Kept so that a test can drive the lifecycle through to destroy.
	 */
	private ActivityController<CourseDetailsActivity> controller;

	@BeforeClass
	public static void server() {
		AppHost.startServer();
	}

	@Before
	public void freshSingletonsOnWifi() {
		AppHost.resetSingleton(CourseSectionFragment.class, "courseSectionFragment");
		AppHost.resetSingleton(CourseDiscussFragment.class, "courseDiscussFragment");
		SpeedCourseDetailsTest.wifi(true);
	}

	private void open(int courseId) {
		controller = Robolectric.buildActivity(CourseDetailsActivity.class, new Intent().putExtra("courseId", courseId))
				.setup();
		activity = controller.get();
		// the surface appears with the screen
		AppHost.fireSurfaces(activity.getWindow().getDecorView());
		AppHost.idle(800);
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private int definitionColor(int position) {
		GridView grid = (GridView) view(R.id.definition_grid);
		// The item view is built fresh from the adapter, so its colour reflects the adapter's
		// current selection.
		return ((TextView) grid.getAdapter().getView(position, null, grid)).getCurrentTextColor();
	}

	@Test
	public void playingFillsTheDefinitionGridAndATapSwitchesIt() {
		open(101);
		assertEquals("初中数学同步精讲", ((TextView) view(R.id.video_title)).getText());
		assertEquals(View.VISIBLE, view(R.id.live_sharing).getVisibility());
		view(R.id.playVideo).performClick();
		AppHost.idle(800);
		assertEquals("01:35", ((TextView) view(R.id.videoDuration)).getText());
		GridView grid = (GridView) view(R.id.definition_grid);
		assertEquals(2, grid.getAdapter().getCount());
		// The selected definition is drawn orange, 0xFFFFA500, and the others white; after playing
		// starts, the first definition is the selected one.
		assertEquals(0xFFFFA500, definitionColor(0));
		assertEquals(0xFFFFFFFF, definitionColor(1));

		AppHost.idle(2200);
		// Tapping the second definition moves the orange to position 1.
		grid.performItemClick(null, 1, 1);
		AppHost.idle(300);
		grid = (GridView) view(R.id.definition_grid);
		assertEquals(0xFFFFFFFF, definitionColor(0));
		assertEquals(0xFFFFA500, definitionColor(1));
		assertEquals(View.GONE, view(R.id.bufferProgressBar).getVisibility());
		AppHost.idle(1100);
		// A range of 00:02 to 00:05, rather than one value, absorbs timing drift between the
		// switch and this read.
		assertTrue(((TextView) view(R.id.playDuration)).getText().toString().matches("00:0[2-5]"));

		view(R.id.btnPlay).performClick();
		// A tap while playing changes the button's drawable, which is checked by the resource it
		// was created from.
		assertEquals(R.drawable.btn_playee, shadowOf(((ImageView) view(R.id.btnPlay)).getDrawable()).getCreatedFromResId());
	}

	private void resetSingletons() {
		AppHost.resetSingleton(CourseSectionFragment.class, "courseSectionFragment");
		AppHost.resetSingleton(CourseDiscussFragment.class, "courseDiscussFragment");
	}

	@Test
	public void theCourseLoadsWhateverTheSiteSwitchesAnswerAndTapsWithoutItDoNothing() {
		// the details failed to load: the menu's taps do nothing
		CourseServer.failNext("/app/course/details");
		open(101);
		view(R.id.downLoadLayout).performClick();
		view(R.id.shareLayout).performClick();
		view(R.id.live_sharing).performClick();
		assertNull(AppHost.nextStarted(activity));

		resetSingletons();
		// A failed site check still lets the course load, with both tabs present in the pager.
		CourseServer.failNext("/app/website/verify");
		open(101);
		assertEquals("初中数学同步精讲", ((TextView) view(R.id.video_title)).getText());
		assertEquals(2, ((ViewPager) view(R.id.viewPager)).getAdapter().getCount());
		// This tap has no check; it only has to run without error on this path.
		view(R.id.course_introduce_linear).performClick();

		resetSingletons();
		// A canned successful answer to the same check leads to the same loaded course.
		CourseServer.answerNext("/app/website/verify", "{\"success\":true}");
		open(101);
		assertEquals("初中数学同步精讲", ((TextView) view(R.id.video_title)).getText());
	}

	@Test
	public void theAudioAndTimerThreadsEndWithTheScreen() {
		// The media player shadow is told that the lesson audio lasts 3000 ms, which the screen
		// shows as 00:03.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Address.IMAGE_NET + "/audio/lesson.wav"),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Thread counts are taken by name prefix before opening. The test passes only once both
		// counts return to these baselines after destroy.
		long timers = AppHost.threads("Timer-");
		long loops = AppHost.threads("Thread-");
		open(101);
		// Opens the chapters tab so that the section list exists. Its flat position 3 is then
		// tapped twice, 600 ms apart.
		view(R.id.course_zhang_linear).performClick();
		((ExpandableListView) view(R.id.section_listview)).performItemClick(null, 3, 0);
		AppHost.idle(600);
		((ExpandableListView) view(R.id.section_listview)).performItemClick(null, 3, 0);
		AppHost.idle(600);
		view(R.id.surfaceView).performClick();
		// The controller takes the screen through pause, stop and destroy; this is the point by
		// which the threads must end.
		controller.pause().stop().destroy();
		AppHost.runUntil("the threads ended", () -> AppHost.threads("Timer-") == timers && AppHost.threads("Thread-") == loops);
	}

	@Test
	public void chaptersPlayByTypeAndPaidOrBrokenLessonsAreRefused() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Address.IMAGE_NET + "/audio/lesson.wav"),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		open(101);
		view(R.id.course_zhang_linear).performClick();
		((ExpandableListView) view(R.id.section_listview)).performItemClick(null, 3, 0);
		AppHost.idle(600);
		// Position 3 is the first chapter's third lesson, an audio one. The audio layout therefore
		// shows, and the duration reads 00:03 from the 3000 ms set above.
		assertEquals(View.VISIBLE, view(R.id.audioLayout).getVisibility());
		assertEquals("00:03", ((TextView) view(R.id.videoDuration)).getText());
		view(R.id.live_sharing).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);

		// The fragments kept from the first opening are cleared before the second one.
		AppHost.resetSingleton(CourseSectionFragment.class, "courseSectionFragment");
		AppHost.resetSingleton(CourseDiscussFragment.class, "courseDiscussFragment");
		open(102);
		view(R.id.playVideo).performClick();
		AppHost.idle(500);
		// Course 102 is not bought, so both play and download refuse with a toast.
		assertEquals("您还没有购买该课程，请先购买", ShadowToast.getTextOfLatestToast());
		view(R.id.downLoadLayout).performClick();
		assertEquals("请先购买", ShadowToast.getTextOfLatestToast());

		AppHost.resetSingleton(CourseSectionFragment.class, "courseSectionFragment");
		AppHost.resetSingleton(CourseDiscussFragment.class, "courseDiscussFragment");
		open(103);
		view(R.id.playVideo).performClick();
		AppHost.idle(800);
		// Course 103's lesson cannot be played, and this is reported in an alert dialog's message
		// view.
		assertEquals("无法播放此视频，请检查视频状态",
				((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText());
	}
}
