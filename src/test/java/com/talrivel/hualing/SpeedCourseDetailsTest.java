/*
 * Robolectric tests of SpeedCourseDetailsActivity, each opening a course by id with an optional
 * signed-in user id and then driving playback, lesson navigation and the menu. Before every test
 * the active network is reported as connected wifi; wifi(false) switches it to mobile to check the
 * refusal path. Results are read from views, from the drawables' source resource ids, from the
 * latest toast, dialog and popup, from intents the activity starts, and from the records that
 * Courses keeps on the server side. tapAndPlay waits for the lesson check, then fires the surface
 * callbacks, then waits again, and it is needed wherever a video lesson has to start.
 */
package com.talrivel.hualing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talrivel.AppHost;
import com.talrivel.server.CourseServer;
import com.talrivel.server.Courses;
import com.talrivel.utils.Address;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import java.util.ArrayList;
import java.util.List;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The course details with the CC player. */
@RunWith(RobolectricTestRunner.class)
public class SpeedCourseDetailsTest {
	private SpeedCourseDetailsActivity activity;
	/**
	 * Kept so that tests can take the activity through pause, resume, stop and destroy.
	 */
	private ActivityController<SpeedCourseDetailsActivity> controller;

	@BeforeClass
	public static void server() {
		AppHost.startServer();
	}

	@Before
	public void onWifi() {
		// Each test starts on wifi, because the activity refuses to play on other network types.
		wifi(true);
	}

	static void wifi(boolean on) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Subtype 0 and isAvailable true; only the type differs between the wifi and mobile cases.
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}

	private void open(int courseId, int userId) {
		// A zero user id leaves the stored preference unchanged, so an id written by an earlier
		// open in the same test stays in place.
		if (userId != 0) {
			// commit() writes synchronously, so the id is stored before the activity is created
			// and reads it.
			RuntimeEnvironment.getApplication().getSharedPreferences("userId", 0).edit().putInt("userId", userId).commit();
		}
		// Each call builds a new activity and replaces both fields; the earlier activity is not
		// referenced again.
		controller = Robolectric.buildActivity(SpeedCourseDetailsActivity.class,
				new Intent().putExtra("courseId", courseId)).setup();
		activity = controller.get();
		AppHost.idle(800);
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** A control tapped, its lesson checked with the server, then the host's surface callbacks. */
	private void tapAndPlay(int id) {
		view(id).performClick();
		AppHost.idle(600);
		// The callbacks are fired over the whole window's decor view, after the first idle lets
		// the lesson check with the server finish.
		AppHost.fireSurfaces(activity.getWindow().getDecorView());
		AppHost.idle(300);
	}

	private int image(int id) {
		// Returns the resource id the drawable was built from, so assertions compare it with
		// R.drawable constants.
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	private int background(int id) {
		return shadowOf(view(id).getBackground()).getCreatedFromResId();
	}

	private ListView popupList() {
		// Reads the latest popup window each time it is called, so after a tap that opens a new
		// popup it returns that popup's list.
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private View lessonRow(int group, int child) {
		ExpandableListView lessons = (ExpandableListView) view(R.id.section_listview);
		// Group is the chapter and child is the lesson; the row is bound fresh with no convert
		// view.
		return lessons.getExpandableListAdapter().getChildView(group, child, false, null, lessons);
	}

	@Test
	public void theDetailsShowTheCourseAndFollowTheSiteSwitches() {
		open(101, 0);
		assertEquals("初中数学同步精讲", text(R.id.video_title));
		assertEquals(View.VISIBLE, view(R.id.course_discuss_linear).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.shareLayout).getVisibility());
		// The chapter control shows the chapter page (pager item 1) and switches its icon to the
		// selected drawable.
		view(R.id.course_zhang_linear).performClick();
		assertEquals(View.VISIBLE, view(R.id.bottom_menu).getVisibility());
		assertEquals(R.drawable.course_chapter_yes, background(R.id.course_zhang_image));
		assertEquals(1, ((android.support.v4.view.ViewPager) view(R.id.viewPager)).getCurrentItem());

		// When the site check fails, the discussion and share entries are hidden, but the course
		// itself still loads.
		CourseServer.failNext("/app/website/verify");
		open(101, 0);
		assertEquals("初中数学同步精讲", text(R.id.video_title));
		assertEquals(View.GONE, view(R.id.course_discuss_linear).getVisibility());
		assertEquals(View.GONE, view(R.id.shareLayout).getVisibility());

		// An answer that holds nothing but success true still lets the title load.
		CourseServer.answerNext("/app/website/verify", "{\"success\":true}");
		open(101, 0);
		assertEquals("初中数学同步精讲", text(R.id.video_title));
	}

	@Test
	public void aFreeCoursePlaysThroughTheCCPlayerWithItsControls() {
		open(101, 0);
		tapAndPlay(R.id.playVideo);
		assertEquals("01:35", text(R.id.videoDuration));
		assertEquals(View.GONE, view(R.id.playVideo).getVisibility());
		assertEquals(R.drawable.media_pause, image(R.id.btnPlay));
		// After 2.2 s of playing, the position must have moved off 00:00.
		AppHost.idle(2200);
		assertNotEquals("00:00", text(R.id.playDuration));

		view(R.id.btnPlay).performClick();
		assertEquals(R.drawable.media_play, image(R.id.btnPlay));
		// The 1100 ms idle lets any tick already under way land before the paused position is
		// sampled, and the position then has to stay fixed for 1.5 s more.
		AppHost.idle(1100);
		String paused = text(R.id.playDuration);
		AppHost.idle(1500);
		assertEquals(paused, text(R.id.playDuration));
		view(R.id.btnPlay).performClick();

		SeekBar seek = (SeekBar) view(R.id.skbProgress);
		seek.setProgress(50);
		// The assertion accepts 00:40 to 00:49, which covers half of the 95 s duration plus the
		// 1.2 s that follow.
		activity.onStopTrackingTouch(seek);
		AppHost.idle(1200);
		assertTrue(text(R.id.playDuration).startsWith("00:4"));

		view(R.id.playScreen).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals(View.VISIBLE, view(R.id.speedPlayBtn).getVisibility());
		view(R.id.speedPlayBtn).performClick();
		// Item 2 of the speed popup is 1.5x, and the activity confirms it in a toast.
		popupList().performItemClick(null, 2, 2);
		assertEquals("1.5倍速播放", ShadowToast.getTextOfLatestToast());

		view(R.id.definitionBtn).performClick();
		ListView definitions = popupList();
		assertEquals(2, definitions.getAdapter().getCount());
		definitions.performItemClick(null, 1, 1);
		AppHost.idle(300);
		assertEquals(View.GONE, view(R.id.bufferProgressBar).getVisibility());
		view(R.id.definitionBtn).performClick();
		TextView chosen = (TextView) popupList().getAdapter().getView(1, null, popupList());
		// The chosen definition is drawn in opaque orange (ARGB FFFFA500) when the popup is opened
		// again.
		assertEquals(0xFFFFA500, chosen.getCurrentTextColor());

		// paused, it stays paused through a definition change
		view(R.id.btnPlay).performClick();
		view(R.id.definitionBtn).performClick();
		popupList().performItemClick(null, 0, 0);
		// Sampling happens only after 1.3 s, so a change of definition must not restart a paused
		// video.
		AppHost.idle(1300);
		String still = text(R.id.playDuration);
		AppHost.idle(1100);
		assertEquals(still, text(R.id.playDuration));
		assertEquals(R.drawable.media_play, image(R.id.btnPlay));
		// and the next lesson still loads
		tapAndPlay(R.id.next_btn);
		assertEquals(View.GONE, view(R.id.bufferProgressBar).getVisibility());
		// Moving on to the next lesson plays it even though the previous lesson was paused.
		assertEquals(R.drawable.media_pause, image(R.id.btnPlay));

		view(R.id.video_back).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertEquals(View.GONE, view(R.id.speedPlayBtn).getVisibility());
	}

	@Test
	public void nextLessonPlaysEachTypeThroughTheChaptersToTheLast() {
		// Registers the audio lesson's source with a 3000 ms duration and no preparation delay,
		// which is why the duration reads 00:03.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Address.IMAGE_NET + "/audio/lesson.wav"),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		open(101, 0);
		tapAndPlay(R.id.playVideo);
		// The first lesson of chapter 0 moves on to lesson 1, and that row gets marked as playing.
		tapAndPlay(R.id.next_btn);
		assertEquals(View.VISIBLE, lessonRow(0, 1).findViewById(R.id.playing_text).getVisibility());
		assertEquals("01:35", text(R.id.videoDuration));

		// an audio lesson does not renew the video surface
		view(R.id.next_btn).performClick();
		AppHost.idle(600);
		assertEquals(View.VISIBLE, view(R.id.audioLayout).getVisibility());
		assertEquals("00:03", text(R.id.videoDuration));

		tapAndPlay(R.id.next_btn);
		assertEquals(View.VISIBLE, lessonRow(1, 0).findViewById(R.id.playing_text).getVisibility());
		assertEquals(View.GONE, view(R.id.audioLayout).getVisibility());

		// The lesson after the last video opens in WebViewCoursePlay, carrying its kpoint id and
		// the course name.
		tapAndPlay(R.id.next_btn);
		Intent atlas = AppHost.nextStarted(activity);
		assertEquals(WebViewCoursePlay.class.getName(), atlas.getComponent().getClassName());
		assertEquals(1022, atlas.getIntExtra("kpointId", 0));
		assertEquals("初中数学同步精讲", atlas.getStringExtra("courseName"));

		view(R.id.next_btn).performClick();
		assertEquals("已经是最后一节课了", ShadowToast.getTextOfLatestToast());

		// a chapter without lessons is passed over
		open(103, 0);
		// The toast is reset so that the assertion can only match a toast raised by course 103.
		ShadowToast.reset();
		view(R.id.next_btn).performClick();
		assertEquals("已经是最后一节课了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPausedAudioStaysPausedAndItsPlayerAndThreadsEndWithItsLessonAndScreen() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Address.IMAGE_NET + "/audio/lesson.wav"),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		List<MediaPlayer> created = new ArrayList<>();
		// Records every MediaPlayer that gets created, so the audio lesson's player is the last
		// one after the tap.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));
		// Thread counts are taken before the activity opens, so that after destroy they can be
		// checked to return to these baselines.
		long timers = AppHost.threads("Timer-");
		long loops = AppHost.threads("Thread-");
		open(101, 0);
		view(R.id.course_zhang_linear).performClick();
		((ExpandableListView) view(R.id.section_listview)).performItemClick(null, 3, 0);
		AppHost.idle(600);
		MediaPlayer audio = created.get(created.size() - 1);
		view(R.id.btnPlay).performClick();
		// A pause and resume of the activity must not restart audio that the user paused.
		controller.pause().resume();
		assertFalse(audio.isPlaying());

		// a video lesson ends the audio player
		((ExpandableListView) view(R.id.section_listview)).performItemClick(null, 1, 0);
		AppHost.idle(600);
		AppHost.fireSurfaces(activity.getWindow().getDecorView());
		AppHost.idle(300);
		// END is the shadow's state after release, so switching to a video lesson has released the
		// audio player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(audio).getState());
		controller.pause().stop().destroy();
		AppHost.runUntil("the threads ended", () -> AppHost.threads("Timer-") == timers && AppHost.threads("Thread-") == loops);
	}

	@Test
	public void aLessonTappedInTheChaptersPlaysAndItsStudyTimeReachesTheServer() {
		// User 7 is signed in, so study time is reported for that user.
		open(101, 7);
		view(R.id.course_zhang_linear).performClick();
		((ExpandableListView) view(R.id.section_listview)).performItemClick(null, 2, 0);
		AppHost.idle(600);
		AppHost.fireSurfaces(activity.getWindow().getDecorView());
		AppHost.idle(300);
		assertEquals("01:35", text(R.id.videoDuration));
		// Study records start with the user id and then the lesson id, here 7 and 1012.
		AppHost.runUntil("a study record", () -> Courses.STUDY_RECORDS.stream().anyMatch(r -> r.startsWith("7:1012:")));
	}

	@Test
	public void aPaidCourseAndWifiOnlyRefuse() {
		open(102, 0);
		view(R.id.playVideo).performClick();
		AppHost.idle(500);
		// Course 102 is paid; the refusal keeps the play button visible and also blocks downloads.
		assertEquals("您还没有购买该课程，请先购买", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, view(R.id.playVideo).getVisibility());
		view(R.id.downLoadLayout).performClick();
		assertEquals("请先购买", ShadowToast.getTextOfLatestToast());

		wifi(false);
		open(101, 0);
		view(R.id.playVideo).performClick();
		// The check is made at once on tap, with no wait, when the network is not wifi.
		assertEquals("请在wifi下观看和下载", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void collectDownloadFeedbackAndShareFromTheMenu() {
		open(101, 0);
		view(R.id.collectLayout).performClick();
		// With no user signed in, collecting sends the user to LoginActivity.
		assertEquals(LoginActivity.class.getName(), AppHost.nextStarted(activity).getComponent().getClassName());

		open(101, 7);
		assertEquals(R.drawable.collect, background(R.id.collect_image));
		view(R.id.collectLayout).performClick();
		AppHost.idle(500);
		// Favourites are keyed as user id and course id, and a second tap removes the entry again.
		assertTrue(Courses.FAVOURITES.contains("7:101"));
		assertEquals(R.drawable.collect_yes, background(R.id.collect_image));
		view(R.id.collectLayout).performClick();
		AppHost.idle(500);
		assertFalse(Courses.FAVOURITES.contains("7:101"));
		assertEquals(R.drawable.collect, background(R.id.collect_image));

		view(R.id.downLoadLayout).performClick();
		Intent select = AppHost.nextStarted(activity);
		assertEquals(DownLoadSelectActivity.class.getName(), select.getComponent().getClassName());
		// The download selector gets the course passed in under publicEntity.
		assertTrue(select.hasExtra("publicEntity"));
		view(R.id.opinionLayout).performClick();
		assertEquals(OpinionFeedbackActivity.class.getName(), AppHost.nextStarted(activity).getComponent().getClassName());
		view(R.id.shareLayout).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
		assertEquals("初中数学同步精讲", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.share_name)).getText());
	}

	@Test
	public void aVideoThePlayerCannotOpenShowsItsError() {
		open(103, 0);
		// Course 103's video cannot be opened by the player, so an error dialog shows with the
		// message below.
		tapAndPlay(R.id.playVideo);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("无法播放此视频，请检查视频状态", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText());
	}
}
