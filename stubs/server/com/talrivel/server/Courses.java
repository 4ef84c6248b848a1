package com.talrivel.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The course server's answers on courses and users (part of the course server replacement): login,
 * feedback kept in memory, course details with chapters and lessons, comments, and the page of a
 * lesson of pictures and sound.
 */
public class Courses {
	/** Feedback received, as "content|contact". */
	public static final List<String> FEEDBACK = new CopyOnWriteArrayList<>();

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
