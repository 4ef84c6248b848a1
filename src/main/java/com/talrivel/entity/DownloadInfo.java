/*
 * A serializable record of one video download. The full constructor fills every field, and later
 * setters change only the course identity, name and logo, progress, progress text and status.
 * Every other field stays as it was constructed.
 */
package com.talrivel.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 一条下载记录：课程、章节、视频，下载进度与状态（100 等待，200 下载中，300 暂停，400 完成）
 */
public class DownloadInfo implements Serializable {

	private int courseId;
	private int parentId;
	private int videoId;
	private String courseName;
	private String courseImageUrl;
	private String parentName;
	private String videoName;
	private String videoImageUrl;
	private String videoUrl;
	/**
	 * This is an int kept next to progressText, which holds the human-readable form.
	 */
	private int progress;
	/**
	 * Download selection starts a new record at "0.0M/0.0M".
	 */
	private String progressText;
	private int status;
	/**
	 * The constructor stores the given Date and the getter returns that same object, so a caller
	 * that mutates it changes this record.
	 */
	private Date createTime;
	private int definition;
	/**
	 * This is the local file the video is written to. Download selection builds it from the video
	 * id.
	 */
	private String filePath;
	private int temp;
	/**
	 * The one-based position of the lesson across the whole course, counting lessons of every file
	 * type. For example, a course whose first chapter holds a video and then a document, and whose
	 * second chapter holds a video, gives 1 and 3.
	 */
	private int indexNumber;

	/**
	 * Every field is left at its default: zero for ints and null for references.
	 */
	public DownloadInfo() {
	}

	/**
	 * Takes every field in declaration order and stores each one as given, without any checks.
	 */
	public DownloadInfo(int courseId, int parentId, int videoId, String courseName, String courseImageUrl, String parentName,
			String videoName, String videoImageUrl, String videoUrl, int progress, String progressText, int status,
			Date createTime, int definition, String filePath, int temp, int indexNumber) {
		this.courseId = courseId;
		this.parentId = parentId;
		this.videoId = videoId;
		this.courseName = courseName;
		this.courseImageUrl = courseImageUrl;
		this.parentName = parentName;
		this.videoName = videoName;
		this.videoImageUrl = videoImageUrl;
		this.videoUrl = videoUrl;
		this.progress = progress;
		this.progressText = progressText;
		this.status = status;
		this.createTime = createTime;
		this.definition = definition;
		this.filePath = filePath;
		this.temp = temp;
		this.indexNumber = indexNumber;
	}

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public int getParentId() {
		return parentId;
	}

	public int getVideoId() {
		return videoId;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getCourseImageUrl() {
		return courseImageUrl;
	}

	public void setCourseImageUrl(String courseImageUrl) {
		this.courseImageUrl = courseImageUrl;
	}

	public String getParentName() {
		return parentName;
	}

	public String getVideoName() {
		return videoName;
	}

	public String getVideoImageUrl() {
		return videoImageUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getProgressText() {
		return progressText;
	}

	public void setProgressText(String progressText) {
		this.progressText = progressText;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public int getDefinition() {
		return definition;
	}

	public String getFilePath() {
		return filePath;
	}

	public int getTemp() {
		return temp;
	}

	public int getIndexNumber() {
		return indexNumber;
	}
}
