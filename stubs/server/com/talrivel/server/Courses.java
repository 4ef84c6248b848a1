package com.talrivel.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The course server's answers on courses and users (part of the course server replacement): site
 * switches, login, course details with chapters and lessons, lesson checks, comments, the page of a
 * lesson of pictures and sound, and, kept in memory, feedback, favourites and study records.
 */
public class Courses {
	/** Feedback received, as "content|contact". */
	public static final List<String> FEEDBACK = new CopyOnWriteArrayList<>();
	/** Favourites, as "userId:courseId". */
	public static final Set<String> FAVOURITES = ConcurrentHashMap.newKeySet();
	/** Study records, as "userId:kpointId:watchTime/videoTime". */
	public static final List<String> STUDY_RECORDS = new CopyOnWriteArrayList<>();

	static JSONObject switches() {
		return CourseServer.answer(true, "", CourseServer.DATA.getJSONObject("switches"));
	}

	static JSONObject collect(Map<String, String> params, boolean add) {
		String key = params.get("userId") + ":" + params.get("courseId");
		if (CourseServer.intParam(params, "userId") == 0 || course(CourseServer.intParam(params, "courseId")) == null) {
			return CourseServer.answer(false, "请先登录", null);
		}
		if (add) {
			FAVOURITES.add(key);
			return CourseServer.answer(true, "收藏成功", null);
		}
		FAVOURITES.remove(key);
		return CourseServer.answer(true, "取消收藏成功", null);
	}

	static JSONObject studyRecord(Map<String, String> params) {
		STUDY_RECORDS.add(params.get("userId") + ":" + params.get("kpointId") + ":" + params.get("watchTime") + "/"
				+ params.get("videoTime"));
		return CourseServer.answer(true, "", null);
	}

	/** Whether a lesson may be played: no purchase exists, so a paid course is refused. */
	static JSONObject verify(Map<String, String> params) {
		JSONObject[] found = lesson(CourseServer.intParam(params, "kpointId"));
		if (found == null) {
			return CourseServer.answer(false, "课时不存在", null);
		}
		if (found[0].getIntValue("isPay") == 1) {
			return CourseServer.answer(false, "您还没有购买该课程，请先购买", null);
		}
		JSONObject lesson = found[1], entity = new JSONObject();
		entity.put("kpointId", lesson.get("id"));
		entity.put("fileType", lesson.get("fileType"));
		entity.put("videoUrl", lesson.get("videoUrl"));
		if ("VIDEO".equals(lesson.getString("fileType"))) {
			entity.put("videoType", "CC");
		}
		return CourseServer.answer(true, "", entity);
	}

	/** The video service the lessons are on. */
	static JSONObject playType() {
		JSONObject entity = new JSONObject(), cc = new JSONObject();
		cc.put("videoType", "CC");
		entity.put("CC", cc);
		return CourseServer.answer(true, "", entity);
	}

	static JSONObject login(Map<String, String> params) {
		for (Object item : CourseServer.DATA.getJSONArray("users")) {
			JSONObject user = (JSONObject) item;
			if (user.getString("account").equals(params.get("account"))
					&& user.getString("password").equals(params.get("password"))) {
				JSONObject entity = new JSONObject();
				entity.put("userId", user.getIntValue("id"));
				return CourseServer.answer(true, "登录成功", entity);
			}
		}
		return CourseServer.answer(false, "账号或密码错误", null);
	}

	static JSONObject feedback(Map<String, String> params) {
		String content = params.get("content");
		if (content == null || content.trim().isEmpty()) {
			return CourseServer.answer(false, "请输入反馈内容", null);
		}
		FEEDBACK.add(content + "|" + params.getOrDefault("contact", ""));
		return CourseServer.answer(true, "感谢您的反馈", null);
	}

	static JSONObject course(int id) {
		for (Object item : CourseServer.DATA.getJSONArray("courses")) {
			if (((JSONObject) item).getIntValue("id") == id) {
				return (JSONObject) item;
			}
		}
		return null;
	}

	/** The lesson with this id and the course that holds it, or null. */
	static JSONObject[] lesson(int kpointId) {
		for (Object item : CourseServer.DATA.getJSONArray("courses")) {
			for (Object chapter : ((JSONObject) item).getJSONArray("courseKpoints")) {
				for (Object lesson : ((JSONObject) chapter).getJSONArray("childKpoints")) {
					if (((JSONObject) lesson).getIntValue("id") == kpointId) {
						return new JSONObject[] { (JSONObject) item, (JSONObject) lesson };
					}
				}
			}
		}
		return null;
	}

	static JSONObject details(Map<String, String> params) {
		JSONObject course = course(CourseServer.intParam(params, "courseId"));
		if (course == null) {
			return null;
		}
		JSONObject entity = new JSONObject();
		JSONObject plain = (JSONObject) course.clone();
		plain.remove("courseKpoints");
		entity.put("course", plain);
		JSONArray chapters = course.getJSONArray("courseKpoints");
		entity.put("courseKpoints", chapters);
		entity.put("defaultKpointId", chapters.getJSONObject(0).getJSONArray("childKpoints").getJSONObject(0).get("id"));
		// fav is true while the course is not collected; isok tells whether the course may be used
		// without buying it
		entity.put("fav", !FAVOURITES.contains(params.get("userId") + ":" + course.get("id")));
		entity.put("isok", course.getIntValue("isPay") == 0);
		return CourseServer.answer(true, "", entity);
	}

	/** The comments on a course. */
	static JSONObject comments(Map<String, String> params) {
		int courseId = CourseServer.intParam(params, "courseId");
		JSONArray comments = new JSONArray();
		for (Object item : CourseServer.DATA.getJSONArray("comments")) {
			if (((JSONObject) item).getIntValue("courseId") == courseId) {
				comments.add(item);
			}
		}
		JSONObject entity = new JSONObject();
		entity.put("commentList", comments);
		return CourseServer.answer(true, "", entity);
	}

	/** The page of a lesson of pictures and sound. */
	static String atlas(Map<String, String> params) {
		JSONObject[] found = lesson(CourseServer.intParam(params, "kpointId"));
		if (found == null) {
			return null;
		}
		JSONObject lesson = found[1];
		StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>")
				.append(lesson.getString("name")).append("</h3>");
		for (Object picture : lesson.getJSONArray("pictures")) {
			page.append("<img src=\"").append(picture).append("\" width=\"100%\">");
		}
		page.append("<audio controls src=\"").append(lesson.getString("audio")).append("\"></audio></body></html>");
		return page.toString();
	}
}
