/*
 * Checks three things about download records. Records written through DataSet survive a reload by
 * init, updates and removals persist across that reload, and TotalData folds the records into one
 * entry per course.
 */
package com.talrivel.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.talrivel.application.DemoApplication;
import com.talrivel.entity.DownloadInfo;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Download records kept through DataSet and grouped by TotalData. */
@RunWith(RobolectricTestRunner.class)
public class DataSetTest {

	static DownloadInfo info(int courseId, int videoId, int status) {
		// The last argument, the index number, equals the video id. The file path is derived from
		// the id too: video 101 gives /tmp/101.pcm.
		return new DownloadInfo(courseId, 10, videoId, "课程" + courseId, "/images/c.png", "第一章", "视频" + videoId,
				"", "cc" + videoId, 0, "0.0M/0.0M", status, new Date(), 1, "/tmp/" + videoId + ".pcm", 0, videoId);
	}

	@Test
	public void recordsAreStoredUpdatedRemovedAndGroupedByCourse() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof DemoApplication);
		DataSet.addDownloadInfo(info(1, 101, 100));
		DataSet.addDownloadInfo(info(1, 102, 100));
		DataSet.addDownloadInfo(info(2, 201, 100));

		// Calling init after the writes reloads the records, so the reads below come from what was
		// stored.
		DataSet.init(app);
		DownloadInfo stored = DataSet.getDownloadInfo("101");
		assertEquals("视频101", stored.getVideoName());
		assertEquals("/tmp/101.pcm", stored.getFilePath());
		assertEquals(101, stored.getIndexNumber());

		stored.setProgress(55);
		stored.setProgressText("2.2M/4.0M");
		stored.setStatus(400);
		DataSet.updateDownloadInfo(stored, "101");
		DataSet.removeDownloadInfo("201");

		DataSet.init(app);
		assertEquals(55, DataSet.getDownloadInfo("101").getProgress());
		assertEquals(400, DataSet.getDownloadInfo("101").getStatus());
		assertEquals("2.2M/4.0M", DataSet.getDownloadInfo("101").getProgressText());
		assertFalse(DataSet.hasDownloadInfo("201"));
		// Three records were added and 201 was removed, leaving two.
		assertEquals(2, DataSet.getDownloadInfos().size());

		DataSet.addDownloadInfo(info(2, 202, 100));
		// With 202 added, course 2 has two records again but still yields a single entry. Entries
		// come in course order, so course 1 comes first.
		List<DownloadInfo> courses = new TotalData().selectValueRaw();
		assertEquals(2, courses.size());
		assertEquals("课程1", courses.get(0).getCourseName());
		assertEquals(2, courses.get(1).getCourseId());
	}
}
