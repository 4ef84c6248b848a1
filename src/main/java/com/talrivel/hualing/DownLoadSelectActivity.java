/*
 * Lets the user choose which video lessons of a course to download. It flattens the course's
 * chapters into four parallel lists: lessons, chapters, course-wide indexes and checked flags.
 * These stay aligned by position. Taps toggle a flag and redraw the list. The download button
 * writes one waiting record per checked lesson to the database, then starts the download service
 * with the first chosen id, and then opens the downloads screen. If nothing is checked, it shows a
 * prompt and stays on this screen.
 */
package com.talrivel.hualing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bokecc.sdk.mobile.download.Downloader;
import com.talrivel.application.BaseActivity;
import com.talrivel.database.DataSet;
import com.talrivel.entity.DownloadInfo;
import com.talrivel.entity.EntityCourse;
import com.talrivel.entity.PublicEntity;
import com.talrivel.service.DownloadService;
import com.talrivel.utils.ConstantUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 选择要下载的视频课时 */
public class DownLoadSelectActivity extends BaseActivity {
	private LinearLayout back_layout;
	private TextView title_text, download_btn;
	private ListView download_listview;
	private EntityCourse course;
	/** 视频课时、所属章节、在课程中的序号和是否勾选，下标一一对应 */
	private List<EntityCourse> lessons = new ArrayList<EntityCourse>(), chapters = new ArrayList<EntityCourse>();
	/**
	 * Each entry is the lesson's one-based position among all lessons of the course.
	 */
	private List<Integer> indexes = new ArrayList<Integer>();
	/**
	 * Every lesson starts unchecked, and the list grows in step with lessons.
	 */
	private List<Boolean> booleans = new ArrayList<Boolean>();
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_download_select);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("选择下载");
		download_btn = (TextView) findViewById(R.id.download_btn);
		download_listview = (ListView) findViewById(R.id.download_listview);
		PublicEntity publicEntity = (PublicEntity) getIntent().getSerializableExtra("publicEntity");
		course = publicEntity.getEntity().getCourse();
		// The index counts every lesson, not just video ones. With chapters holding [VIDEO, DOC]
		// and [VIDEO], lessons gets two entries and indexes gets [1, 3].
		int index = 0;
		for (EntityCourse chapter : publicEntity.getEntity().getCourseKpoints()) {
			for (EntityCourse lesson : chapter.getChildKpoints()) {
				index++;
				// Calling equals on the literal keeps a lesson with a null file type from
				// throwing. Such a lesson is simply skipped.
				if ("VIDEO".equals(lesson.getFileType())) {
					lessons.add(lesson);
					chapters.add(chapter);
					indexes.add(index);
					booleans.add(false);
				}
			}
		}
		// Each row combines the chapter and lesson names at the same position, for example
		// "Chapter 1-Lesson 2".
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return lessons.size();
			}

			@Override
			public Object getItem(int position) {
				return lessons.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.item_download_select, parent, false);
				}
				((TextView) convertView.findViewById(R.id.video_name))
						.setText(chapters.get(position).getName() + "-" + lessons.get(position).getName());
				// The background image of the check mark follows the flag at this position on
				// every bind.
				convertView.findViewById(R.id.imagecheck).setBackgroundResource(
						booleans.get(position) ? R.drawable.collect_button_select : R.drawable.collect_button);
				return convertView;
			}
		};
		download_listview.setAdapter(adapter);
	}

	@Override
	public void addOnClick() {
		back_layout.setOnClickListener(this);
		download_btn.setOnClickListener(this);
		download_listview.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap flips the flag at that position, and the redraw updates its check mark.
		booleans.set(position, !booleans.get(position));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.download_btn:
			// Holds the id of the first checked lesson as a string. It stays null when nothing is
			// checked, which the check below relies on.
			String first = null;
			for (int i = 0; i < lessons.size(); i++) {
				if (booleans.get(i)) {
					EntityCourse lesson = lessons.get(i);
					// 文件名与删除下载时一致：下载目录下的 视频id.pcm
					String filePath = Environment.getExternalStorageDirectory() + "/268VideoDownload/" + lesson.getId()
							+ ".pcm";
					// Each record starts in the downloader's waiting state at zero progress, with
					// definition 0, temp 0 and an empty video image URL. A lesson with id 57 is
					// written to 268VideoDownload/57.pcm on external storage.
					DataSet.addDownloadInfo(new DownloadInfo(course.getId(), chapters.get(i).getId(), lesson.getId(),
							course.getName(), course.getMobileLogo(), chapters.get(i).getName(), lesson.getName(), "",
							lesson.getVideoUrl(), 0, "0.0M/0.0M", Downloader.WAIT, new Date(), 0, filePath, 0, indexes.get(i)));
					if (first == null) {
						first = lesson.getId() + "";
					}
				}
			}
			// No records were written in this case, because records are added only for checked
			// lessons.
			if (first == null) {
				ConstantUtils.showMsg(this, "请选择要下载的视频");
				return;
			}
			// The first chosen id is passed as the "title" extra.
			Intent service = new Intent(this, DownloadService.class);
			service.putExtra("title", first);
			startService(service);
			Intent intent = new Intent(this, DownloadsActivity.class);
			intent.putExtra("boolean", true);
			startActivity(intent);
			// Finishing removes this screen, so going back from the downloads screen does not
			// return here.
			finish();
			break;
		}
	}
}
