package com.talrivel.utils;

/**
 * 服务器地址：主机由系统属性 talrivel.host 设定
 */
public class Address {
	/** 服务器主机 */
	public static final String HOST = System.getProperty("talrivel.host", "http://127.0.0.1:8080");
	/** 图片地址前缀 */
	public static final String IMAGE_NET = HOST;
	/** 登录 */
	public static final String LOGIN = HOST + "/app/login";
	/** 意见反馈 */
	public static final String OPINION_FEEDBACK = HOST + "/app/feedback";
	/** 图文加声音课时的播放页 */
	public static final String ATLAS_PLAY = HOST + "/app/atlas";
	/** 课程分享链接，后接课程id */
	public static final String COURSE_SHARE = HOST + "/course/share/";
	/** 网站开关：分享、讨论区 */
	public static final String WEBSITE_VERIFY_LIST = HOST + "/app/website/verify";
	/** 课程详情 */
	public static final String COURSE_DETAILS = HOST + "/app/course/details";
	/** 验证课时能否播放 */
	public static final String VERIFICATION_PLAY = HOST + "/app/course/verify";
	/** 视频服务类型 */
	public static final String GET_PLAYVIDEO_TYPE = HOST + "/app/video/type";
	/** 收藏课程 */
	public static final String ADD_COURSE_COLLECT = HOST + "/app/collect/add";
	/** 取消收藏 */
	public static final String CANCEL_COLLECT = HOST + "/app/collect/cancel";
	/** 删除收藏（只写在日志里） */
	public static final String DELETE_COURSE_COLLECT = HOST + "/app/collect/delete";
	/** 上传学习记录 */
	public static final String ADD_PERSON_STUDY_RECORED = HOST + "/app/study/record";
	/** 课程讨论区 */
	public static final String COURSE_DISCUSS_LIST = HOST + "/app/course/discuss";
	/** 今日正在直播的课程 */
	public static final String LIVE_COURSE_LIST_UNDERWAY = HOST + "/app/live/underway";
	/** 今日即将开始的直播 */
	public static final String LIVE_COURSE_LIST_SOON = HOST + "/app/live/soon";
	/** 往期直播 */
	public static final String LIVE_COURSE_LIST_END = HOST + "/app/live/end";
	/** 公开课正在直播的课程 */
	public static final String LIVE_COURSE_LIST_FREE_UNDERWAY = HOST + "/app/live/free/underway";
	/** 公开课即将开始的直播 */
	public static final String LIVE_COURSE_LIST_FREE_SOON = HOST + "/app/live/free/soon";
}
