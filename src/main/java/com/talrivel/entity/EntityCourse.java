package com.talrivel.entity;

import java.io.Serializable;

/**
 * 课程，也用于直播课程（free 为 1 表示直播已结束）
 */
public class EntityCourse implements Serializable {

	private int id;
	private String name;
	private String teacherName;
	private String logo;
	private String time;
	private String startTime;
	private String isok;
	private int free;
	private int buyNumber;
	private int watchPeopleNumber;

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
}
