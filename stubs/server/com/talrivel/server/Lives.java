package com.talrivel.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The course server's live lists and course details (part of the course server replacement). Live
 * times in the data are minutes relative to now; today's lists hold the lives of the coming day,
 * the free lists the open ones, the ended list those that are over (free=1).
 */
class Lives {
	private static final long MINUTE = 60 * 1000;

	static JSONObject list(String kind, Map<String, String> params) {
		long now = System.currentTimeMillis();
		List<JSONObject> rows = new ArrayList<>();
		for (Object item : CourseServer.DATA.getJSONArray("lives")) {
			JSONObject live = (JSONObject) item;
			long start = now + live.getLongValue("start") * MINUTE, end = now + live.getLongValue("end") * MINUTE;
			boolean underway = start <= now && now < end, soon = start > now;
			boolean today = start < now + 24 * 60 * MINUTE, open = live.getBooleanValue("open");
			boolean wanted;
			switch (kind) {
			case "underway": wanted = underway; break;
			case "soon": wanted = soon && today; break;
			case "free/underway": wanted = underway && open; break;
			case "free/soon": wanted = soon && open; break;
			case "end": wanted = end <= now; break;
			default: return CourseServer.answer(false, "no such list", null);
			}
			if (wanted) {
				rows.add(row(live, start, end, now));
			}
		}
		rows.sort(Comparator.comparing((JSONObject row) -> row.getString("startTime")));
		if (kind.equals("end")) {
			java.util.Collections.reverse(rows);
		}
		int page = Math.max(1, CourseServer.intParam(params, "page.currentPage"));
		JSONObject pageEntity = new JSONObject();
		pageEntity.put("currentPage", page);
		pageEntity.put("totalPageSize", (rows.size() + CourseServer.PAGE_SIZE - 1) / CourseServer.PAGE_SIZE);
		JSONObject entity = new JSONObject();
		entity.put("page", pageEntity);
		int from = Math.min(rows.size(), (page - 1) * CourseServer.PAGE_SIZE);
		entity.put("liveCourseList", new JSONArray(new ArrayList<Object>(
				rows.subList(from, Math.min(rows.size(), from + CourseServer.PAGE_SIZE)))));
		return CourseServer.answer(true, "", entity);
	}

	/** A live course as the lists and the details show it. */
	private static JSONObject row(JSONObject live, long start, long end, long now) {
		JSONObject row = new JSONObject();
		for (String key : new String[] { "id", "name", "teacherName", "logo", "buyNumber", "watchPeopleNumber" }) {
			row.put(key, live.get(key));
		}
		row.put("startTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(start)));
		row.put("time", new SimpleDateFormat("MM-dd HH:mm").format(new Date(start)) + "-"
				+ new SimpleDateFormat("HH:mm").format(new Date(end)));
		row.put("free", end <= now ? 1 : 0);
		if (start > now) {
			row.put("isok", start - now <= 30 * MINUTE ? "即将开始" : "立即预约");
		}
		return row;
	}

	static JSONObject details(Map<String, String> params) {
		int courseId = CourseServer.intParam(params, "courseId");
		long now = System.currentTimeMillis();
		for (Object item : CourseServer.DATA.getJSONArray("lives")) {
			JSONObject live = (JSONObject) item;
			if (live.getIntValue("id") == courseId) {
				JSONObject entity = new JSONObject();
				entity.put("course", row(live, now + live.getLongValue("start") * MINUTE,
						now + live.getLongValue("end") * MINUTE, now));
				return CourseServer.answer(true, "", entity);
			}
		}
		return CourseServer.answer(false, "课程不存在", null);
	}
}
