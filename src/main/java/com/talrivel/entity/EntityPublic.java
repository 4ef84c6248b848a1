/*
 * The payload of a server reply. Each endpoint fills only some of these fields: course details,
 * chapter lists, comment or live-course lists, play data or the logged-in user id. Everything else
 * stays at its default. Readers must know which endpoint produced the object, because unfilled
 * references are null and unfilled numbers are zero.
 */
package com.talrivel.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 服务器返回的内容
 */
public class EntityPublic implements Serializable {

	/**
	 * The detail, introduction, order and download screens all dereference this without a null
	 * check.
	 */
	private EntityCourse course;
	private PageEntity page;
	private List<EntityCourse> liveCourseList;
	/**
	 * The chapters of a course, each with its lessons in childKpoints. The section list expands
	 * one group per element.
	 */
	private List<EntityCourse> courseKpoints;
	/**
	 * The discussion list checks this for null before copying it.
	 */
	private List<EntityCourse> commentList;
	private int defaultKpointId;
	private boolean fav;
	/**
	 * This is a boolean, unlike the string field with the same name in the course bean. Its getter
	 * is named isIsok.
	 */
	private boolean isok;
	private String fileType;
	private String videoType;
	private String videoUrl;
	private int kpointId;
	/**
	 * A nested object of this same type.
	 */
	private EntityPublic CC;
	private String verifyTranspond;
	private String verifyCourseDiscuss;
	/**
	 * After a successful login this is saved to preferences. When a reply does not fill it, it
	 * reads as 0.
	 */
	private int userId;

	public EntityCourse getCourse() {
		return course;
	}

	public void setCourse(EntityCourse course) {
		this.course = course;
	}

	public PageEntity getPage() {
		return page;
	}

	public void setPage(PageEntity page) {
		this.page = page;
	}

	public List<EntityCourse> getLiveCourseList() {
		return liveCourseList;
	}

	public void setLiveCourseList(List<EntityCourse> liveCourseList) {
		this.liveCourseList = liveCourseList;
	}

	public List<EntityCourse> getCourseKpoints() {
		return courseKpoints;
	}

	public void setCourseKpoints(List<EntityCourse> courseKpoints) {
		this.courseKpoints = courseKpoints;
	}

	public List<EntityCourse> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<EntityCourse> commentList) {
		this.commentList = commentList;
	}

	public int getDefaultKpointId() {
		return defaultKpointId;
	}

	public void setDefaultKpointId(int defaultKpointId) {
		this.defaultKpointId = defaultKpointId;
	}

	public boolean isFav() {
		return fav;
	}

	public void setFav(boolean fav) {
		this.fav = fav;
	}

	public boolean isIsok() {
		return isok;
	}

	public void setIsok(boolean isok) {
		this.isok = isok;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getVideoType() {
		return videoType;
	}

	public void setVideoType(String videoType) {
		this.videoType = videoType;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public int getKpointId() {
		return kpointId;
	}

	public void setKpointId(int kpointId) {
		this.kpointId = kpointId;
	}

	public EntityPublic getCC() {
		return CC;
	}

	public void setCC(EntityPublic CC) {
		this.CC = CC;
	}

	public String getVerifyTranspond() {
		return verifyTranspond;
	}

	public void setVerifyTranspond(String verifyTranspond) {
		this.verifyTranspond = verifyTranspond;
	}

	public String getVerifyCourseDiscuss() {
		return verifyCourseDiscuss;
	}

	public void setVerifyCourseDiscuss(String verifyCourseDiscuss) {
		this.verifyCourseDiscuss = verifyCourseDiscuss;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
