/*
 * Exercises the smaller screens reached from the course details against the test server. These are
 * login, picking lessons to download, feedback, the atlas web lesson, the order confirmation and
 * the share dialog. Each test builds its activity directly and fills views with the type helper.
 * It then reads back toasts, stored records, started intents and whether the screen is finishing.
 */
package com.talrivel.hualing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivel.AppHost;
import com.talrivel.database.DataSet;
import com.talrivel.entity.DownloadInfo;
import com.talrivel.entity.PublicEntity;
import com.talrivel.server.Courses;
import com.talrivel.service.DownloadService;
import com.talrivel.utils.Address;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The share dialog and the screens that the course details open. */
@RunWith(RobolectricTestRunner.class)
public class CourseScreensTest {

	@BeforeClass
	public static void server() {
		AppHost.startServer();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void loginStoresTheUserIdOnlyForTheRightPassword() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.account, "student");
		type(login, R.id.password, "wrong");
		login.findViewById(R.id.login_btn).performClick();
		AppHost.idle(500);
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		// A wrong password stores nothing under the userId key and keeps the screen open.
		assertFalse(login.getSharedPreferences("userId", 0).contains("userId"));
		assertFalse(login.isFinishing());

		type(login, R.id.password, "123456");
		login.findViewById(R.id.login_btn).performClick();
		AppHost.idle(500);
		// The right password stores the id the server returns, 7, and finishes the screen.
		assertEquals(7, login.getSharedPreferences("userId", 0).getInt("userId", 0));
		assertTrue(login.isFinishing());
	}

	@Test
	public void tickedVideoLessonsBecomeWaitingDownloads() {
		PublicEntity details = AppHost.courseDetails(101);
		DownLoadSelectActivity select = Robolectric.buildActivity(DownLoadSelectActivity.class,
				new Intent().putExtra("publicEntity", details)).setup().get();
		select.findViewById(R.id.download_btn).performClick();
		// With nothing ticked, the button only shows a toast.
		assertEquals("请选择要下载的视频", ShadowToast.getTextOfLatestToast());

		ListView lessons = (ListView) select.findViewById(R.id.download_listview);
		// Only video lessons are listed. Rows 0 to 2 are lessons 1011, 1012 and 1021, so ticking
		// rows 0 and 2 stores 1011 and 1021 but not 1012.
		assertEquals(3, lessons.getAdapter().getCount());
		shadowOf(lessons).performItemClick(0);
		shadowOf(lessons).performItemClick(2);
		select.findViewById(R.id.download_btn).performClick();
		DownloadInfo first = DataSet.getDownloadInfo("1011"), second = DataSet.getDownloadInfo("1021");
		// New records start with the waiting status 100 and a file named after the lesson id.
		assertEquals(100, first.getStatus());
		assertEquals("cc-1101", first.getVideoUrl());
		assertTrue(first.getFilePath().endsWith("/268VideoDownload/1011.pcm"));
		assertEquals("第二章 整式", second.getParentName());
		// The index counts lessons across chapters. The first chapter's three lessons come first,
		// so the second chapter's first lesson is number 4.
		assertEquals(4, second.getIndexNumber());
		assertFalse(DataSet.hasDownloadInfo("1012"));

		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		// The service is started for the first ticked lesson. The downloads screen then opens on
		// its downloading tab through the boolean extra.
		assertEquals("1011", service.getStringExtra("title"));
		Intent downloads = AppHost.nextStarted(select);
		assertEquals(DownloadsActivity.class.getName(), downloads.getComponent().getClassName());
		assertTrue(downloads.getBooleanExtra("boolean", false));
	}

	@Test
	public void feedbackNeedsContentAndReachesTheServer() {
		OpinionFeedbackActivity feedback = Robolectric.setupActivity(OpinionFeedbackActivity.class);
		feedback.findViewById(R.id.submit_btn).performClick();
		AppHost.idle(500);
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		// Submitting empty content keeps the screen open.
		assertFalse(feedback.isFinishing());

		type(feedback, R.id.content, "希望增加习题");
		type(feedback, R.id.contact, "13800000000");
		feedback.findViewById(R.id.submit_btn).performClick();
		AppHost.idle(500);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		// The server keeps each piece of feedback as the content and the contact joined by a bar.
		assertTrue(Courses.FEEDBACK.contains("希望增加习题|13800000000"));
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void theAtlasLessonLoadsItsPageAndTheOrderShowsThePrice() {
		WebViewCoursePlay atlas = Robolectric.buildActivity(WebViewCoursePlay.class, new Intent()
				.putExtra("userId", 7).putExtra("kpointId", 1022).putExtra("courseName", "初中数学同步精讲")).setup().get();
		assertEquals("初中数学同步精讲", text(atlas, R.id.title_text));
		// The web view loads the atlas address with kpointId placed before userId in the query.
		assertEquals(Address.ATLAS_PLAY + "?kpointId=1022&userId=7",
				shadowOf((WebView) atlas.findViewById(R.id.webView)).getLastLoadedUrl());

		ConfirmOrderActivity order = Robolectric.buildActivity(ConfirmOrderActivity.class,
				new Intent().putExtra("publicEntity", AppHost.courseDetails(102))).setup().get();
		assertEquals("高中物理力学专题", text(order, R.id.course_name));
		assertEquals("￥199.0", text(order, R.id.course_price));
	}

	@Test
	public void theShareDialogHandsTheCourseToOnekeyShare() {
		Activity host = Robolectric.setupActivity(Activity.class);
		ShareDialog dialog = new ShareDialog(host, R.style.custom_dialog);
		dialog.setCancelable(false);
		dialog.show();
		dialog.setEntityCourse(AppHost.courseDetails(101).getEntity().getCourse(), true, false, false);
		View share = ShadowDialog.getLatestDialog().findViewById(R.id.share_btn);
		share.performClick();
		// The share result is reported in a toast. It holds the course title, a space, and the
		// share address followed by the course id 101; the dialog then closes.
		assertEquals("分享：初中数学同步精讲 " + Address.COURSE_SHARE + "101", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
	}
}
