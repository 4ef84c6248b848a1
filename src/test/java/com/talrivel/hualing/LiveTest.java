/*
 * Robolectric tests drive MainActivity's start screen against a course server, which is started
 * once for the class, and check the live tabs, their paged lists and the details screen that a row
 * opens. download_fragmentLayout holds three tab views; today and free each hold two XListViews,
 * while the past tab holds its one list directly. The helpers read rows through the adapter that
 * XListView wraps in a HeaderViewListAdapter, so counts leave out the header and footer, and they
 * bind rows by calling getView themselves. Each server fault is queued with CourseServer.failNext
 * before the action that should meet it.
 */
package com.talrivel.hualing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.talrivel.AppHost;
import com.talrivel.fragment.LiveListFragment;
import com.talrivel.server.CourseServer;
import com.talrivel.view.XListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start screen's live tabs and lists, and live details. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {
	/**
	 * Set by start(), or directly in the recreate test; each test builds its own activity.
	 */
	private MainActivity main;

	@BeforeClass
	public static void server() {
		AppHost.startServer();
	}

	/**
	 * Runs before every test, so state kept under liveListFragment by an earlier test's activity
	 * does not decide what this test's lists show.
	 */
	@Before
	public void freshSingleton() {
		AppHost.resetSingleton(LiveListFragment.class, "liveListFragment");
	}

	private void start() {
		// setup() takes the activity through create, start and resume; the 1500 ms idle that
		// follows gives the first pages time to arrive before any test counts rows.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppHost.idle(1500);
	}

	/** The view of a tab's fragment: 0 today, 1 free, 2 past. */
	private View tab(int index) {
		// Valid indexes are 0 to 2, since the recreate test proves the container has exactly three
		// children.
		return ((ViewGroup) main.findViewById(R.id.download_fragmentLayout)).getChildAt(index);
	}

	/** A list of the today or free tab: 0 live now, 1 starting soon. */
	private XListView list(int tab, int index) {
		// Only the today and free tabs have this container; the past tab is searched for
		// broadcast_live_listView directly.
		ViewGroup lists = (ViewGroup) tab(tab).findViewById(R.id.live_today_fragmentLayout);
		return (XListView) lists.getChildAt(index).findViewById(R.id.broadcast_live_listView);
	}

	private static int rows(XListView list) {
		// A null adapter means no data has been bound yet, and it counts as zero rows rather than
		// failing.
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** A row as the list's adapter binds it. */
	private static View row(XListView list, int index) {
		// Passing null as the convert view inflates and binds a fresh row on each call, detached
		// from the list, so its texts come straight from the adapter.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(index, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static View footer(XListView list) {
		ListAdapter adapter = list.getAdapter();
		// HeaderViewListAdapter puts footers after the data rows, so the last position is the
		// footer; its first child carries the visibility and click that the tests check.
		return ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0);
	}

	private static void pullDown(XListView list) {
		long now = SystemClock.uptimeMillis();
		// All three events share one timestamp and drag 190 px downward from y=10 to y=200, which
		// the refresh assertions below rely on being taken as a pull.
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 200, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 200, 0));
	}

	@Test
	public void theStartScreenShowsTodayAndSwitchesTabs() {
		start();
		assertEquals(View.VISIBLE, tab(0).getVisibility());
		assertEquals(View.GONE, tab(1).getVisibility());
		assertEquals(View.GONE, tab(2).getVisibility());
		// The to_live control switches the screen to the past tab (index 2) and swaps which
		// indicator image is shown.
		main.findViewById(R.id.to_live_linear).performClick();
		AppHost.idle(100);
		assertEquals(View.GONE, tab(0).getVisibility());
		assertEquals(View.GONE, tab(1).getVisibility());
		assertEquals(View.VISIBLE, tab(2).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.to_live_image).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.live_today_image).getVisibility());

		// performClick reaches the free tab's control even while that tab is hidden, and it swaps
		// the free tab's two lists.
		tab(1).findViewById(R.id.soon_start_linear).performClick();
		AppHost.idle(100);
		ViewGroup freeLists = (ViewGroup) tab(1).findViewById(R.id.live_today_fragmentLayout);
		assertEquals(View.GONE, freeLists.getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, freeLists.getChildAt(1).getVisibility());
	}

	@Test
	public void aLiveListLoadsPagesToTheLastAndRefreshesFromTheFirst() {
		start();
		XListView today = list(0, 0);
		assertEquals(2, rows(today));
		assertEquals("高考数学冲刺直播", text(row(today, 0), R.id.name));
		assertEquals("正在直播", text(row(today, 0), R.id.class_begins_text));
		// a page that failed is asked for again on the next pull
		CourseServer.failNext("/app/live/underway");
		footer(today).performClick();
		AppHost.idle(500);
		assertEquals(2, rows(today));
		footer(today).performClick();
		AppHost.idle(500);
		assertEquals(4, rows(today));
		// After 4 rows the server has no further page, so the footer hides.
		assertEquals(View.GONE, footer(today).getVisibility());

		// A pull reloads from the first page, dropping back to 2 rows and bringing the footer
		// back.
		pullDown(today);
		AppHost.idle(500);
		assertEquals(2, rows(today));
		assertEquals(View.VISIBLE, footer(today).getVisibility());

		XListView free = list(1, 0);
		assertEquals(2, rows(free));
		assertEquals("化学方程式公开课", text(row(free, 0), R.id.name));
		// The free list's footer is hidden from the start, because its 2 rows come on a single
		// page.
		assertEquals(View.GONE, footer(free).getVisibility());
	}

	@Test
	public void soonAndEndedRowsShowTheirState() {
		start();
		XListView soon = list(0, 1);
		View first = row(soon, 0);
		assertEquals("生物细胞公开课", text(first, R.id.name));
		assertEquals("即将开始", text(first, R.id.ordered_text));
		assertEquals(View.GONE, first.findViewById(R.id.class_begins_text).getVisibility());
		// The second page starts at row 2, the first bookable course.
		footer(soon).performClick();
		AppHost.idle(500);
		View later = row(soon, 2);
		assertEquals("历史人物公开课", text(later, R.id.name));
		assertEquals(View.VISIBLE, later.findViewById(R.id.ordered_text).getVisibility());
		assertEquals("立即预约", text(later, R.id.ordered_text));
		assertEquals("17人预约", text(later, R.id.class_begins_text));
		// the soon-starting row's view, reused for a bookable course
		View reused = ((HeaderViewListAdapter) soon.getAdapter()).getWrappedAdapter().getView(2, first, soon);
		assertEquals("立即预约", text(reused, R.id.ordered_text));
		assertEquals(View.VISIBLE, reused.findViewById(R.id.class_begins_text).getVisibility());

		XListView ended = (XListView) tab(2).findViewById(R.id.broadcast_live_listView);
		View past = row(ended, 0);
		assertEquals("往期物理复习", text(past, R.id.name));
		assertEquals("已经结束", text(past, R.id.class_begins_text));
		// Accepts only a yyyy-MM-dd HH:mm shaped string, for example 2024-05-01 19:30.
		assertTrue(text(past, R.id.time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
	}

	@Test
	public void aRecreatedStartScreenKeepsOneOfEachList() {
		// recreate() destroys and rebuilds the activity; the counts below catch fragments that get
		// added a second time.
		main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
		AppHost.idle(1500);
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.main_fragmentLayout)).getChildCount());
		assertEquals(3, ((ViewGroup) main.findViewById(R.id.download_fragmentLayout)).getChildCount());
		for (int tab = 0; tab < 2; tab++) {
			assertEquals(2, ((ViewGroup) tab(tab).findViewById(R.id.live_today_fragmentLayout)).getChildCount());
		}
		main.findViewById(R.id.to_live_linear).performClick();
		AppHost.idle(100);
		assertEquals(View.GONE, tab(0).getVisibility());
		assertEquals(View.VISIBLE, tab(2).getVisibility());
		assertEquals(2, rows(list(0, 0)));
	}

	@Test
	public void anErrorShowsTheEmptyViewAndATapLoadsAgain() {
		// Queued before start() so that the very first load of the past list fails.
		CourseServer.failNext("/app/live/end");
		start();
		View past = tab(2);
		XListView ended = (XListView) past.findViewById(R.id.broadcast_live_listView);
		assertEquals(View.VISIBLE, past.findViewById(R.id.empty_view).getVisibility());
		assertEquals(0, rows(ended));
		// Tapping the empty view loads again, and this time the server answers normally.
		past.findViewById(R.id.empty_view).performClick();
		AppHost.idle(500);
		assertEquals(2, rows(ended));
		assertEquals(View.GONE, past.findViewById(R.id.empty_view).getVisibility());
	}

	@Test
	public void aTappedRowOpensItsLiveDetails() {
		start();
		XListView today = list(0, 0);
		// The list position counts the header before the data rows, so data row 1 sits at position
		// 2.
		today.performItemClick(row(today, 1), 2, 2);
		Intent opened = AppHost.nextStarted(main);
		assertEquals(LiveDetailsActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(204, opened.getIntExtra("courseId", 0));
		LiveDetailsActivity details = Robolectric.buildActivity(LiveDetailsActivity.class, opened).setup().get();
		AppHost.idle(500);
		assertEquals("化学方程式公开课", ((TextView) details.findViewById(R.id.name)).getText().toString());
		assertEquals("赵雪", ((TextView) details.findViewById(R.id.teacher)).getText().toString());
	}
}
