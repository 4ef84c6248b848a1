/*
 * A serializable bean that the JSON parser fills for several kinds of server item: a course, a
 * live course, a chapter or lesson, or a comment. Each screen reads only the fields its item type
 * carries. A chapter's lessons hang off childKpoints, giving a two-level tree.
 */
package com.talrivel.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 课程，也用于直播课程（free 为 1 表示直播已结束）、章节和课时（childKpoints 为章节的课时）、评论（name 评论人，context 内容）
 */
public class EntityCourse implements Serializable {

	/**
	 * For a lesson, this id is sent as kpointId in the play broadcast and names the downloaded
	 * file.
	 */
	private int id;
	private String name;
	private String teacherName;
	private String logo;
	private String mobileLogo;
	/**
	 * Holds the comment text in the discussion list and the introduction on the course
	 * introduction page.
	 */
	private String context;
	/**
	 * Shown as-is, with no parsing, by the discussion list and the live details page.
	 */
	private String time;
	private String startTime;
	/**
	 * This is a string here, while the reply wrapper has a boolean field with the same name.
	 */
	private String isok;
	private int free;
	private int buyNumber;
	private int watchPeopleNumber;
	/**
	 * The introduction page shows the price only when this is 1 and shows "免费" otherwise.
	 */
	private int isPay;
	/**
	 * This value is concatenated as a double, so 99 is displayed as "￥99.0".
	 */
	private double currentPrice;
	/**
	 * Both the section list and download selection read this list without null checks, so every
	 * chapter they receive must carry a non-null list.
	 */
	private List<EntityCourse> childKpoints;
	/**
	 * Download selection offers a lesson only when this equals "VIDEO" exactly, so it is
	 * case-sensitive. A null value never matches.
	 */
	private String fileType;
	/**
	 * Copied into a download record as the URL to fetch.
	 */
	private String videoUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getMobileLogo() {
		return mobileLogo;
	}

	public void setMobileLogo(String mobileLogo) {
		this.mobileLogo = mobileLogo;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getIsok() {
		return isok;
	}

	public void setIsok(String isok) {
		this.isok = isok;
	}

	public int getFree() {
		return free;
	}

	public void setFree(int free) {
		this.free = free;
	}

	public int getBuyNumber() {
		return buyNumber;
	}

	public void setBuyNumber(int buyNumber) {
		this.buyNumber = buyNumber;
	}

	public int getWatchPeopleNumber() {
		return watchPeopleNumber;
	}

	public void setWatchPeopleNumber(int watchPeopleNumber) {
		this.watchPeopleNumber = watchPeopleNumber;
	}

	public int getIsPay() {
		return isPay;
	}

	public void setIsPay(int isPay) {
		this.isPay = isPay;
	}

	public double getCurrentPrice() {
		return currentPrice;
	}

	public void setCurrentPrice(double currentPrice) {
		this.currentPrice = currentPrice;
	}

	public List<EntityCourse> getChildKpoints() {
		return childKpoints;
	}

	public void setChildKpoints(List<EntityCourse> childKpoints) {
		this.childKpoints = childKpoints;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
}
