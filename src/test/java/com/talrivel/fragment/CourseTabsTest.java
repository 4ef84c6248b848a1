/*
 * Hosts each course tab fragment in a bare FragmentActivity, with the course details passed as the
 * publicEntity argument, then reads the views and adapters the fragment builds. The section and
 * discussion fragments are reached through getInstence. Their kept instances are therefore reset
 * before each test, and again before a second hosting within the same test.
 */
package com.talrivel.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivel.AppHost;
import com.talrivel.hualing.R;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The course tabs, hosted with a publicEntity argument the way the course screens hand it over. */
@RunWith(RobolectricTestRunner.class)
public class CourseTabsTest {
	/**
	 * The activity last hosted; each call to host replaces it.
	 */
	private FragmentActivity host;

	@BeforeClass
	public static void server() {
		AppHost.startServer();
	}

	@Before
	public void freshSingletons() {
		AppHost.resetSingleton(CourseSectionFragment.class, "courseSectionFragment");
		AppHost.resetSingleton(CourseDiscussFragment.class, "courseDiscussFragment");
	}

	private View host(Fragment fragment, int courseId) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("publicEntity", AppHost.courseDetails(courseId));
		// Arguments are set before the transaction, because a fragment refuses new arguments once
		// it is active.
		fragment.setArguments(bundle);
		host = Robolectric.setupActivity(FragmentActivity.class);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// commit only schedules the transaction, so the fragment has a view only after the main
		// looper runs during the idle.
		AppHost.idle(500);
		return fragment.getView();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void theIntroductionShowsTheCourse() {
		View view = host(new CourseRecommendFragment(), 102);
		assertEquals("高中物理力学专题", text(view, R.id.course_name));
		assertEquals("讲师：陈明", text(view, R.id.teacher));
		assertEquals("￥199.0", text(view, R.id.course_price));
		assertEquals("牛顿运动定律与动量守恒的专题训练。", text(view, R.id.introduction));
	}

	@Test
	public void theChaptersListEveryLessonAndATapAsksToPlayIt() {
		CourseSectionFragment section = CourseSectionFragment.getInstence();
		ExpandableListView list = (ExpandableListView) host(section, 101).findViewById(R.id.section_listview);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		assertEquals(3, adapter.getChildrenCount(0));
		assertEquals("第二章 整式", text(adapter.getGroupView(1, true, null, list), R.id.chapter_name));
		assertEquals("多项式图解", text(adapter.getChildView(1, 1, true, null, list), R.id.lesson_name));

		// Group 0 is expanded over its three lessons, so the flat positions run: 0 is group 0, 1
		// to 3 are its lessons, and 4 is group 1. Position 5 is therefore group 1's first lesson,
		// kpoint 1021.
		list.performItemClick(null, 5, 0);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent play = sent.get(sent.size() - 1);
		assertEquals("playVideo", play.getAction());
		assertEquals(1021, play.getIntExtra("kpointId", 0));
		assertEquals(1, play.getIntExtra("GroupClickposition", -1));
		assertEquals(0, play.getIntExtra("ChildClickposition", -1));
		// The tapped lesson now carries the playing mark.
		assertEquals(View.VISIBLE, adapter.getChildView(1, 0, false, null, list).findViewById(R.id.playing_text).getVisibility());

		// Moving the mark to group 0's second lesson clears it from the lesson tapped before, so
		// only one lesson shows it at a time.
		section.updateList(0, 1);
		assertEquals(View.VISIBLE, adapter.getChildView(0, 1, false, null, list).findViewById(R.id.playing_text).getVisibility());
		assertEquals(View.GONE, adapter.getChildView(1, 0, false, null, list).findViewById(R.id.playing_text).getVisibility());
	}

	@Test
	public void theDiscussionListsTheCommentsOrShowsItIsEmpty() {
		View view = host(CourseDiscussFragment.getInstence(), 101);
		ListView comments = (ListView) view.findViewById(R.id.discuss_listview);
		assertEquals(2, comments.getAdapter().getCount());
		assertEquals("小明", text(comments.getAdapter().getView(0, null, comments), R.id.name));

		AppHost.resetSingleton(CourseDiscussFragment.class, "courseDiscussFragment");
		view = host(CourseDiscussFragment.getInstence(), 102);
		// Course 102 has no comments, so the empty view is shown instead of rows.
		assertEquals(View.VISIBLE, view.findViewById(R.id.empty_view).getVisibility());
	}
}
