/*
 * Covers the downloads screens against the test server and the hosted DownloadService. This
 * includes the two tabs of DownloadsActivity, a task's download, pause and resume, deletion from
 * either tab, the per-course list in DownloadedActivity, the local player and DownloadedFragment.
 * Records are put straight into DataSet through record, and touch gives a record a small file on
 * disk when a test needs that file to exist. The tests treat status 100 as a waiting task, 300 as
 * the state after a pause or failure, and 400 as finished.
 */
package com.talrivel.hualing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivel.AppHost;
import com.talrivel.database.DataSet;
import com.talrivel.entity.DownloadInfo;
import com.talrivel.entity.PublicEntity;
import com.talrivel.fragment.DownloadedFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My downloads, downloaded courses and videos, downloading with DownloadService, the local player. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

	@BeforeClass
	public static void server() {
		AppHost.startServer();
	}

	static DownloadInfo record(int courseId, int videoId, String ccId, int status, int index) {
		// The path matches the one the select screen gives a new download: external storage, then
		// 268VideoDownload, then the video id with .pcm.
		String path = Environment.getExternalStorageDirectory() + "/268VideoDownload/" + videoId + ".pcm";
		DownloadInfo info = new DownloadInfo(courseId, 10, videoId, "课程" + courseId, "/images/course1.png", "第一章",
				"视频" + videoId, "", ccId, 0, "1.5M/1.5M", status, new Date(), 1, path, 0, index);
		// The record is stored before it is returned, so any screen opened afterwards lists it.
		DataSet.addDownloadInfo(info);
		return info;
	}

	static File touch(DownloadInfo info) throws IOException {
		File file = new File(info.getFilePath());
		// Parent directories are created first, because FileOutputStream fails when they are
		// missing.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Writes 100 zero bytes; the tests that use this rely only on the file existing.
			out.write(new byte[100]);
		}
		return file;
	}

	static DownloadsActivity downloads(boolean downloading) {
		DownloadsActivity activity = Robolectric
				.buildActivity(DownloadsActivity.class, new Intent().putExtra("boolean", downloading)).setup().get();
		AppHost.idle(100);
		return activity;
	}

	/** The tab's fragment view: 0 downloading, 1 downloaded courses. */
	static View tab(DownloadsActivity activity, int index) {
		return ((ViewGroup) activity.findViewById(R.id.download_fragmentLayout)).getChildAt(index);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void myDownloadsOpensOnTheAskedTabAndEditsOnlyATabWithRows() {
		DownloadsActivity activity = downloads(false);
		assertEquals(View.GONE, tab(activity, 0).getVisibility());
		assertEquals(View.VISIBLE, tab(activity, 1).getVisibility());
		// With no downloaded courses, the edit tap leaves the label unchanged, so editing starts
		// only on a tab that has rows.
		activity.findViewById(R.id.email_text).performClick();
		assertEquals("编辑", text(activity.getWindow().getDecorView(), R.id.email_text));

		// One waiting record gives the downloading tab a row. The same tap now toggles the label
		// to 完成 and shows the delete bar.
		record(1, 11, "cc-1102", 100, 1);
		activity = downloads(true);
		assertEquals(View.VISIBLE, tab(activity, 0).getVisibility());
		assertEquals(View.GONE, tab(activity, 1).getVisibility());
		activity.findViewById(R.id.email_text).performClick();
		assertEquals("完成", text(activity.getWindow().getDecorView(), R.id.email_text));
		assertEquals(View.VISIBLE, tab(activity, 0).findViewById(R.id.collection_del_null).getVisibility());
		activity.findViewById(R.id.email_text).performClick();
		assertEquals("编辑", text(activity.getWindow().getDecorView(), R.id.email_text));
		assertEquals(View.GONE, tab(activity, 0).findViewById(R.id.collection_del_null).getVisibility());

		// The downloaded-tab button swaps which fragment view is visible.
		activity.findViewById(R.id.download_success).performClick();
		AppHost.idle(100);
		assertEquals(View.GONE, tab(activity, 0).getVisibility());
		assertEquals(View.VISIBLE, tab(activity, 1).getVisibility());

		// recreated, as after a rotation, it keeps one of each tab
		activity = Robolectric.buildActivity(DownloadsActivity.class, new Intent().putExtra("boolean", true)).setup()
				.recreate().get();
		// Two children after recreate means the restored fragments were not added a second time.
		assertEquals(2, ((ViewGroup) activity.findViewById(R.id.download_fragmentLayout)).getChildCount());
		assertEquals(View.VISIBLE, tab(activity, 0).getVisibility());
		activity.findViewById(R.id.download_success).performClick();
		AppHost.idle(100);
		assertEquals(View.GONE, tab(activity, 0).getVisibility());
	}

	@Test
	public void aTappedTaskDownloadsPausesResumesAndThenShowsAsDownloaded() {
		final DownloadInfo info = record(5, 1201, "cc-1201", 100, 1);
		AppHost.hostDownloadService();
		DownloadsActivity activity = downloads(true);
		final ListView list = (ListView) tab(activity, 0).findViewById(R.id.downloading_listview);
		// Tapping a waiting row starts its download.
		shadowOf(list).performItemClick(0);
		// Waits until both the record's progress and the row's text show a percentage from 1 to
		// 99.
		AppHost.runUntil("progress", () -> info.getProgress() > 0
				&& text(list.getChildAt(0), R.id.downloading_progress).matches("[1-9][0-9]?%"));
		// The test server's file for this lesson totals 3.0M.
		assertTrue(text(list.getChildAt(0), R.id.downloading_progressText).endsWith("M/3.0M"));
		// the list learns the current task from the service on its next one-second poll
		AppHost.idle(1100);

		// A second tap on the running row pauses it. The row reads 暂停中 at once, and the stored
		// status becomes 300 shortly after.
		shadowOf(list).performItemClick(0);
		assertEquals("暂停中", text(list.getChildAt(0), R.id.downloading_progress));
		AppHost.idle(300);
		assertEquals(300, DataSet.getDownloadInfo("1201").getStatus());
		long paused = new File(info.getFilePath()).length();
		AppHost.idle(300);
		// The file length staying the same over another 300 ms shows that writing has stopped.
		assertEquals(paused, new File(info.getFilePath()).length());

		// a second task waits while the first resumes, and starts when the first is finished
		DownloadInfo next = record(5, 1102, "cc-1102", 100, 2);
		shadowOf(list).performItemClick(0);
		AppHost.runUntil("finished", () -> DataSet.getDownloadInfo("1201").getStatus() == 400);
		AppHost.idle(100);
		File file = new File(info.getFilePath());
		// 3145728 bytes is 3 × 1024 × 1024, the full 3.0M shown in the row.
		assertEquals(3145728, file.length());
		AppHost.runUntil("the next one finished", () -> DataSet.getDownloadInfo("1102").getStatus() == 400);
		// The queued lesson then runs to its full 1.5M, which is 1572864 bytes.
		assertEquals(1572864, new File(next.getFilePath()).length());
		// With both tasks finished, no downloading rows remain and the empty layout shows.
		assertEquals(View.VISIBLE, tab(activity, 0).findViewById(R.id.null_layout).getVisibility());

		DownloadsActivity again = downloads(false);
		ListView courses = (ListView) tab(again, 1).findViewById(R.id.downloading_listview);
		// The finished lessons now appear under their course on the downloaded tab.
		assertEquals("课程5", text(courses.getChildAt(0), R.id.course_name));
		shadowOf(courses).performItemClick(0);
		Intent opened = AppHost.nextStarted(again);
		assertEquals(DownloadedActivity.class.getName(), opened.getComponent().getClassName());
		DownloadedActivity videos = Robolectric.buildActivity(DownloadedActivity.class, opened).setup().get();
		ListView rows = (ListView) videos.findViewById(R.id.downloaded_listview);
		// A finished row shows the file size alone, 3.0M, rather than a progress pair.
		assertEquals("3.0M", text(rows.getChildAt(0), R.id.downloading_progressText));
		rows.getChildAt(0).findViewById(R.id.start_stop).performClick();
		Intent play = AppHost.nextStarted(videos);
		assertEquals(SpeedMediaPlayActivity.class.getName(), play.getComponent().getClassName());
		// The play button opens the local player with the downloaded file's path.
		assertEquals(file.getPath(), play.getStringExtra("path"));
	}

	@Test
	public void theProgressPollFollowsItsTaskAfterADeleteAndEndsWithTheScreen() {
		record(5, 1102, "cc-1102", 100, 1);
		DownloadInfo second = record(5, 1201, "cc-1201", 100, 2);
		AppHost.hostDownloadService();
		long before = AppHost.threads("Timer-");
		ActivityController<DownloadsActivity> controller = Robolectric
				.buildActivity(DownloadsActivity.class, new Intent().putExtra("boolean", true)).setup();
		DownloadsActivity activity = controller.get();
		// Opening the downloading tab starts exactly one Timer- thread, the progress poll.
		assertEquals(before + 1, AppHost.threads("Timer-"));
		final ListView list = (ListView) tab(activity, 0).findViewById(R.id.downloading_listview);
		// Row 1 holds the second record, so the tap starts 1201 while 1102 stays waiting.
		assertEquals(second, list.getAdapter().getItem(1));
		shadowOf(list).performItemClick(1);
		AppHost.runUntil("progress", () -> second.getProgress() > 0);
		AppHost.idle(1100);

		// the task listed before the downloading one is deleted
		activity.findViewById(R.id.email_text).performClick();
		shadowOf(list).performItemClick(0);
		// Deleting 1102 moves the running task from row 1 up to row 0.
		tab(activity, 0).findViewById(R.id.collection_delete).performClick();
		assertFalse(DataSet.hasDownloadInfo("1102"));
		int progress = second.getProgress();
		// Row 0 must now show 1201's current percentage, so the poll has to follow the task to its
		// new row.
		AppHost.runUntil("more progress", () -> second.getProgress() > progress
				&& text(list.getChildAt(0), R.id.downloading_progress).equals(second.getProgress() + "%"));

		controller.pause().stop().destroy();
		// Destroying the screen must bring the Timer- count back to its baseline.
		AppHost.runUntil("the poll ended", () -> AppHost.threads("Timer-") == before);
	}

	@Test
	public void anUnknownVideoEndsInTheToastAndATickedTaskIsDeletedWithItsFile() throws IOException {
		// cc-none is a video id the test server does not know.
		DownloadInfo info = record(6, 66, "cc-none", 100, 1);
		File file = touch(info);
		AppHost.hostDownloadService();
		DownloadsActivity activity = downloads(true);
		ListView list = (ListView) tab(activity, 0).findViewById(R.id.downloading_listview);
		shadowOf(list).performItemClick(0);
		// The failure arrives asynchronously, so the test waits for any toast before it checks the
		// text.
		AppHost.runUntil("toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("下载失败，请检查帐户信息", ShadowToast.getTextOfLatestToast());
		// A failed task goes to status 300, the same as after a pause.
		assertEquals(300, DataSet.getDownloadInfo("66").getStatus());

		activity.findViewById(R.id.email_text).performClick();
		shadowOf(list).performItemClick(0);
		tab(activity, 0).findViewById(R.id.collection_delete).performClick();
		assertFalse(DataSet.hasDownloadInfo("66"));
		// Deleting a ticked task also removes its file from disk.
		assertFalse(file.exists());
		assertEquals(View.VISIBLE, tab(activity, 0).findViewById(R.id.null_layout).getVisibility());
	}

	static void downloadLesson(PublicEntity details, int row) {
		DownLoadSelectActivity select = Robolectric.buildActivity(DownLoadSelectActivity.class,
				new Intent().putExtra("publicEntity", details)).setup().get();
		// Ticks one row of the select list and presses download. For course 101, row 1 is lesson
		// 1012.
		shadowOf((ListView) select.findViewById(R.id.download_listview)).performItemClick(row);
		select.findViewById(R.id.download_btn).performClick();
	}

	@Test
	public void aLessonDeletedAfterItsDownloadDownloadsAgain() {
		PublicEntity details = AppHost.courseDetails(101);
		AppHost.hostDownloadService();
		downloadLesson(details, 1);
		AppHost.runUntil("finished", () -> DataSet.getDownloadInfo("1012").getStatus() == 400);
		File file = new File(DataSet.getDownloadInfo("1012").getFilePath());

		DownloadedActivity videos = Robolectric
				.buildActivity(DownloadedActivity.class, new Intent().putExtra("courseId", 101)).setup().get();
		videos.findViewById(R.id.email_regist).performClick();
		shadowOf((ListView) videos.findViewById(R.id.downloaded_listview)).performItemClick(0);
		// In edit mode, ticking the only row and pressing delete removes both the record and its
		// file.
		videos.findViewById(R.id.collection_delete).performClick();
		assertFalse(DataSet.hasDownloadInfo("1012"));
		assertFalse(file.exists());

		// The same lesson can be picked again after deletion, and its file is written anew.
		downloadLesson(details, 1);
		AppHost.runUntil("finished again", () -> DataSet.getDownloadInfo("1012").getStatus() == 400);
		assertTrue(file.exists());
	}

	@Test
	public void aCourseListsItsFinishedVideosByLessonAndDeletesTickedOnes() throws IOException {
		// The indexes are given out of order, 3 before 1. Record 703 is still waiting, and 801
		// belongs to another course.
		File later = touch(record(7, 701, "a", 400, 3));
		File first = touch(record(7, 702, "b", 400, 1));
		record(7, 703, "c", 100, 2);
		record(8, 801, "d", 400, 1);
		DownloadedActivity activity = Robolectric
				.buildActivity(DownloadedActivity.class, new Intent().putExtra("courseId", 7)).setup().get();
		ListView rows = (ListView) activity.findViewById(R.id.downloaded_listview);
		// Only course 7's finished videos are listed, sorted by index: 702 (index 1) comes before
		// 701 (index 3). Each name is the chapter name, a dash, and the video name.
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("第一章-视频702", text(rows.getChildAt(0), R.id.video_name));
		assertEquals("第一章-视频701", text(rows.getChildAt(1), R.id.video_name));

		activity.findViewById(R.id.email_regist).performClick();
		shadowOf(rows).performItemClick(0);
		activity.findViewById(R.id.collection_delete).performClick();
		// Deleting row 0 removes 702's file and leaves 701's in place.
		assertFalse(first.exists());
		assertTrue(later.exists());
		assertEquals(1, rows.getAdapter().getCount());

		DownloadsActivity downloads = downloads(false);
		ListView courses = (ListView) tab(downloads, 1).findViewById(R.id.downloading_listview);
		// Courses 7 and 8 each still have a finished video.
		assertEquals(2, courses.getAdapter().getCount());
		downloads.findViewById(R.id.email_text).performClick();
		shadowOf(courses).performItemClick(0);
		tab(downloads, 1).findViewById(R.id.collection_delete).performClick();
		// Deleting a ticked course removes all of its records, including the waiting 703, along
		// with the remaining file. Course 8 is untouched.
		assertFalse(DataSet.hasDownloadInfo("701"));
		assertFalse(DataSet.hasDownloadInfo("703"));
		assertFalse(later.exists());
		assertTrue(DataSet.hasDownloadInfo("801"));
		assertEquals(1, courses.getAdapter().getCount());
	}

	@Test
	public void aTickKeptOverAResumeDeletesNoOtherCourse() {
		record(21, 2101, "h", 400, 1);
		record(22, 2201, "i", 400, 1);
		ActivityController<DownloadsActivity> controller = Robolectric.buildActivity(DownloadsActivity.class).setup();
		DownloadsActivity activity = controller.get();
		ListView courses = (ListView) tab(activity, 1).findViewById(R.id.downloading_listview);
		activity.findViewById(R.id.email_text).performClick();
		// Rows are ordered by course id, 21 then 22, so this ticks row 1, course 22.
		shadowOf(courses).performItemClick(1);
		controller.pause();
		// a lesson of another course finished meanwhile
		record(20, 2001, "j", 400, 1);
		controller.resume();
		AppHost.idle(100);
		// After the resume, course 20 sorts first and shifts 21 and 22 down one row.
		assertEquals("课程20", text(courses.getChildAt(0), R.id.course_name));
		tab(activity, 1).findViewById(R.id.collection_delete).performClick();
		// Course 21 now sits at the ticked row index 1, yet it is kept: the tick stays with its
		// course, not its row.
		assertTrue(DataSet.hasDownloadInfo("2101"));
	}

	@Test
	public void theLocalPlayerPlaysADownloadedFileAndReportsAMissingOne() throws IOException {
		DownloadInfo info = record(9, 901, "e", 400, 1);
		touch(info);
		// The player is given the file path and the record, and the title comes from the record.
		SpeedMediaPlayActivity player = Robolectric.buildActivity(SpeedMediaPlayActivity.class,
				new Intent().putExtra("path", info.getFilePath()).putExtra("data", info)).setup().get();
		AppHost.fireSurfaces(player.getWindow().getDecorView());
		AppHost.idle(2000);
		View screen = player.getWindow().getDecorView();
		assertEquals("视频901", text(screen, R.id.title_text));
		assertEquals("暂停", text(screen, R.id.play_button));
		// While playing, the button reads 暂停 and the time shows 00:01 or 00:02 against the 01:35
		// total.
		assertTrue(text(screen, R.id.play_time).matches("00:0[12]/01:35"));
		screen.findViewById(R.id.play_button).performClick();
		// A tap pauses playback and flips the label to 播放, and no error dialog has appeared.
		assertEquals("播放", text(screen, R.id.play_button));
		assertNull(ShadowDialog.getLatestDialog());

		SpeedMediaPlayActivity missing = Robolectric.buildActivity(SpeedMediaPlayActivity.class,
				new Intent().putExtra("path", "/nowhere/1.pcm").putExtra("data", info)).setup().get();
		AppHost.fireSurfaces(missing.getWindow().getDecorView());
		AppHost.idle(100);
		// A path with no file behind it ends in an alert dialog carrying the playback error
		// message.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("无法播放此视频，请检查视频状态", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
	}

	@Test
	public void theFinishedDownloadsFragmentListsOnlyFinishedVideos() {
		record(3, 31, "f", 400, 1);
		// Status 200 is not finished, so only video 31 is listed.
		record(3, 32, "g", 200, 2);
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DownloadedFragment()).commit();
		AppHost.idle(100);
		ListView rows = (ListView) host.findViewById(R.id.downloaded_listview);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("第一章-视频31", text(rows.getChildAt(0), R.id.video_name));
	}

	@Test
	public void aLongPressDeleteLeavesNoTickOnAnotherVideo() {
		record(4, 41, "f", 400, 1);
		record(4, 42, "g", 400, 2);
		record(4, 43, "h", 400, 3);
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		DownloadedFragment fragment = new DownloadedFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		AppHost.idle(100);
		final ListView rows = (ListView) host.findViewById(R.id.downloaded_listview);
		// setShow(true) is called before the row tap, which ticks video 42 at row 1.
		fragment.setShow(true);
		shadowOf(rows).performItemClick(1);
		// the long-press menu's 删除 on the first row
		RoboMenuItem delete = new RoboMenuItem(0) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(rows.getChildAt(0), 0, 0);
			}
		};
		delete.setGroupId(20000001);
		// Deleting video 41 this way leaves two records.
		fragment.onContextItemSelected(delete);
		assertEquals(2, DataSet.getDownloadInfos().size());
		host.findViewById(R.id.collection_delete).performClick();
		// Pressing delete afterwards removes nothing. So no tick survived the long-press delete,
		// either on 42 or moved onto another row.
		assertEquals(2, DataSet.getDownloadInfos().size());
	}
}
