package com.talrivel.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 服务器返回的内容
 */
public class EntityPublic implements Serializable {

	private EntityCourse course;
	private PageEntity page;
	private List<EntityCourse> liveCourseList;
	private List<EntityCourse> courseKpoints;
	private List<EntityCourse> commentList;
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

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
