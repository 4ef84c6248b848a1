/*
 * Shows one course's detail page: a player area on top and a ViewPager of recommendation, chapter
 * and, when the site allows it, discussion fragments, with collect, download, share and feedback
 * actions. initView fetches the site switches first and requests course details after a failed or
 * non-empty switch response, so the fragments and pager are built only once the switch state is
 * known. Playing a lesson asks the server to verify the kpoint, then branches on file type: video
 * needs a second request for player settings and runs in DWSpeedMediaPlayer on the SurfaceView,
 * audio uses a platform MediaPlayer polled by a thread, and any other type opens a web page.
 * Shared flags such as isPrepared, isFreeze, isPlaying and currentPosition carry playback state
 * across surface loss, pause and resume, and definition changes. One Timer drives both the
 * progress updates and the auto-hide countdown for the controls.
 */
package com.talrivel.hualing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.bokecc.sdk.mobile.exception.ErrorCode;
import com.bokecc.sdk.mobile.play.DWSpeedMediaPlayer;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrivel.adapter.Definition_Adapter;
import com.talrivel.application.BaseActivity;
import com.talrivel.application.DemoApplication;
import com.talrivel.entity.EntityCourse;
import com.talrivel.entity.EntityPublic;
import com.talrivel.entity.PublicEntity;
import com.talrivel.fragment.CourseDiscussFragment;
import com.talrivel.fragment.CourseRecommendFragment;
import com.talrivel.fragment.CourseSectionFragment;
import com.talrivel.utils.Address;
import com.talrivel.utils.ConstantUtils;
import com.talrivel.utils.HttpUtils;
import com.talrivel.utils.NetWorkUtils;
import com.talrivel.utils.ParamsUtil;
import com.talrivel.utils.ScreenUtil;
import com.talrivel.view.CircleImageView;

import io.vov.vitamio.MediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * 课程详情
 * 
 */
public class CourseDetailsActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener,MediaPlayer.OnBufferingUpdateListener,
		 MediaPlayer.OnPreparedListener,MediaPlayer.OnErrorListener,SurfaceHolder.Callback,
		SeekBar.OnSeekBarChangeListener{
	private RelativeLayout  video_title_layout;//播放视频上面的布局
	private ImageView video_back;//播放页面退出
	private TextView video_textText;//课程名称
	private ProgressBar bufferProgressBar;//进度条
	private ImageView btnPlay;//播放暂定按钮
	private ImageView playScreen;//全屏播放按钮
	private ImageView playVideo;//视频播放按钮
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private LinearLayout course_introduce_linear,course_zhang_linear,course_discuss_linear;
	private LinearLayout bottom_menu;//分页
	private TextView course_introduce,course_zhang,course_discuss;
	private ImageView course_introduce_image,course_zhang_image,course_discuss_image; 
	private View one,two;
	
	private SeekBar skbProgress;// 拖动条
	private LinearLayout opinionLayout;
	private TextView playDuration;// 进度时间
	private TextView videoDuration;// 总视频时间

	private LinearLayout shareLayout; //分享

	private RelativeLayout playerBottomLayout; // 视频底部播放控制条
	// 播放控制器
	private RelativeLayout playAllLayout;
	private int screenWidth;
	private ImageView live_sharing;
	private LinearLayout topBackLayout; // 顶部返回上一级按钮
	private LinearLayout bottomBackLayout; // 底部返回上一级按钮
	private LinearLayout collectLayout; // 收藏按钮
	private ImageView collect_image;
	
	private LinearLayout downLoadLayout; // 下载工具条
	private LinearLayout audioLayout;// 音频专门背景布局
	private CircleImageView audioImage;// 音频专用图片
	private RelativeLayout titleLayout; // 标题工具条
	private ProgressDialog progressDialog;
	private ImageView display_image;
	private ImageView courseImage; // 课程的图片
	private List<Fragment> fragments;
    private LinearLayout content_linear;
	private ViewPager viewPager;
	private ImageLoader imageLoader;
	private GridView definition_grid;
	private AsyncHttpClient httpClient;
	private EntityCourse course;
	/**
	 * Set from the discussion switch in getShare. When true, a third discussion page and its tab
	 * exist; when false, the pager has only two pages, so index 2 must not be selected.
	 */
	private Boolean successCourse = false;
	private PublicEntity publicEntity;
	private ImageView layerImage; // 图片遮罩层
	private CourseRecommendFragment  courseRecommendFragment;   //课程推荐
	private CourseSectionFragment  courseSectionFragment;
	private int userId; 
	/**
	 * Seconds left before the player controls hide. A tap on the surface resets it to 10, and each
	 * message 3 from the timer subtracts one.
	 */
	private int vcodenum;             //倒计时
	private int courseId; 
	/**
	 * Holds the instance stored by initView so that getInstence can return it.
	 */
	private static Activity activity;
	private Intent intent;
	/**
	 * True while audio is paused, either by the button or by onPause. The polling thread skips
	 * progress updates while it is set, and onResume restarts audio whenever it is true.
	 */
	private boolean isAudioStop;// 标志音频播放按钮是否停止
	/**
	 * Set by onPause when the video is not yet prepared. onPrepared then skips start(), and
	 * onResume clears the flag.
	 */
	private boolean isFreeze = false;// 标识播放界面是否冻结
	/**
	 * Makes sure the one-second countdown task is scheduled on the timer only once, on the first
	 * surface tap, however many taps follow.
	 */
	private boolean isStart = true;
	/**
	 * Set when the surface is destroyed. surfaceCreated prepares the player again only when this
	 * is true.
	 */
	private boolean isSurfaceDestroy;// 识别surfaceView是否已销毁
	private boolean isLocalPlay;// 识别视频是否为本地播放
	/**
	 * 0 means portrait and 1 means landscape, as set by setScreenOrientation. The back button, the
	 * video back icon and the full-screen icon all branch on this value.
	 */
	private int screenOrientation; // 屏幕方向
	private ShareDialog shareDialog;
	private Timer visible_gone;
	private String voiceUrl;
	/**
	 * The user preference read in initView, which defaults to true. While it is true, playing and
	 * downloading are refused unless the wifi field reports a Wi-Fi connection.
	 */
	private boolean isWifi; //是否仅在wifi下播放
	/**
	 * The most recent result of the network check, refreshed just before each play, download or
	 * broadcast play request.
	 */
	private boolean wifi;

	private Animation animation; // 定义动画
	private android.media.MediaPlayer audioMediaPlayer; // 音频播放器

	/**
	 * True only between onPrepared and the next reset, stop or surface loss. The progress task,
	 * the play button, onPause and the definition click all check it before they touch the video
	 * player.
	 */
	private boolean isPrepared;
	/**
	 * Has three states. null means no pause has been recorded yet. true or false is the playing
	 * state saved by onPause or by a definition click; onPrepared pauses only when it is false,
	 * and onResume restarts only when it is true.
	 */
	private Boolean isPlaying; // 是否处于播放状态
	private boolean ispause = true;

	private int kpointId;
	private String videoUrl;// 播放视频的地址

	/**
	 * The seek target in milliseconds, recomputed by onProgressChanged and applied only when the
	 * user releases the seek bar in onStopTrackingTouch.
	 */
	private int progress;
	private DemoApplication demoApplication;
	private DWSpeedMediaPlayer mediaPlayer;
	/**
	 * A single Timer shared by the video progress task and the control countdown task. onDestroy
	 * cancels it, which stops both.
	 */
	private Timer timer = new Timer();
	private Handler playerHandler;
	private TimerTask timerTask;
	private Definition_Adapter adapter;// 清晰度设置适配器
	/**
	 * Quality labels taken from definitionMap's keys; the index of a grid item is an index into
	 * this array.
	 */
	private String[] definitionArray;// 清晰度数组
	/**
	 * The index into definitionArray that the definition grid adapter marks as selected.
	 */
	private int currentDefinition = 0;// 当前清晰度
	/**
	 * Set by a definition click so that the next surfaceCreated keeps the chosen definition
	 * instead of applying the default code.
	 */
	boolean definitionChangeFlag = false;// 是否需要重设清晰度
	/**
	 * Playback position in milliseconds, saved when the surface is destroyed or the definition
	 * changes. onPrepared seeks back to it when it is greater than 0.
	 */
	private int currentPosition;// activity回到前台后，从currentPosition位置开始播放
	private Map<String, Integer> definitionMap;// 保存清晰度信息和清晰度服务器返回的code
	private boolean isDisplay = false;
	private int currentScreenSizeFlag = 1; // 当前画面尺寸效果标记
	private final String[] speedArray = new String[] { "0.5", "1.0", "1.5",
			"2.0" };// 播放倍速选项
	/**
	 * Index into speedArray. onPrepared parses the entry, so the default of 1 gives a speed of
	 * 1.0.
	 */
	private int currentSpeed = 1;// 当前选中的倍数速度（1表示第二个，即1.0）
	private boolean isVideo; //当前是否播放视频
	private boolean isAudio; //当前是否播放音频
	private boolean isVoice; //是否打开了图集播放
	private boolean isok;//是否已完成付款
	/**
	 * true means the course is not collected yet: the plain collect icon shows and a tap sends the
	 * add request. false shows collect_yes, and a tap sends the cancel request.
	 */
	private boolean fav=true;//是否收藏
	/**
	 * Toggled by display_image in full screen to show or hide content_linear.
	 */
	private boolean istemp=false;//全屏时题目布局是否显示
	/**
	 * True after switching to landscape or after setLayoutVisibility hides the controls. A surface
	 * tap that shows the controls also shows display_image only while this is true.
	 */
	private boolean temp;//是否处于全屏
	/**
	 * Runs on the main thread. Message 3 arrives once a second from the countdown task. For
	 * example, a tap sets the count to 10, and ten ticks later it reaches 0 and the controls hide;
	 * later ticks go negative and have no effect until the next tap resets the count.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				//执行倒计时
				vcodenum = vcodenum - 1;
				if(vcodenum==0){
					playerBottomLayout.setVisibility(View.GONE);
					video_title_layout.setVisibility(View.GONE);
					content_linear.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and ids are prepared before super.onCreate runs, so anything the base class
		// does during its own creation can already find views and use courseId and userId.
		setContentView(R.layout.activity_course_details);
		getIntentMessage();
		demoApplication = (DemoApplication) getApplication();
		super.onCreate(savedInstanceState);
	}

	/**
	 * 接收上页面传递的id
	 */
	private void getIntentMessage() {
		// A missing courseId extra gives 0. A userId of 0 is treated across this class as "not
		// logged in": collecting redirects to login and the collect icon stays plain.
		SharedPreferences userPreferences = getSharedPreferences("userId", Context.MODE_PRIVATE);
		courseId = getIntent().getIntExtra("courseId", 0);
		userId = userPreferences.getInt("userId", 0);
	}
	/**
	 * Returns the instance that initView stored. If none has been stored yet, a new object is
	 * created and cached.
	 */
	public static Activity getInstence(){
		if(activity==null){
			activity =new CourseDetailsActivity();
		}
		return activity;
	}
	/**
	 * Looks up every view, creates the shared HTTP client and the video player, then starts the
	 * request chain with getShare and sizes the player area for portrait.
	 */
	@Override
	public void initView() {
		activity = this;
		progressDialog = new ProgressDialog(this);
		httpClient = new AsyncHttpClient();
		fragments = new ArrayList<Fragment>();
		intent = new Intent();
		SharedPreferences wifi = getSharedPreferences("wifi", MODE_PRIVATE);
		// Defaults to true, so playback and download require Wi-Fi unless the preference was saved
		// as false.
		isWifi = wifi.getBoolean("wifi", true);
		animation = AnimationUtils.loadAnimation(this, R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		// 设置动画效果
		animation.setInterpolator(lin); 
		imageLoader = ImageLoader.getInstance();
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		courseImage = (ImageView) findViewById(R.id.courseImage);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		topBackLayout = (LinearLayout) findViewById(R.id.topBackLayout);
		bottomBackLayout = (LinearLayout) findViewById(R.id.bottomBackLayout);
		collectLayout = (LinearLayout) findViewById(R.id.collectLayout);
		collect_image = (ImageView) findViewById(R.id.collect_image);
		downLoadLayout = (LinearLayout) findViewById(R.id.downLoadLayout);
		opinionLayout = (LinearLayout) findViewById(R.id.opinionLayout);
		shareLayout = (LinearLayout) findViewById(R.id.shareLayout);
		live_sharing=(ImageView) findViewById(R.id.live_sharing);
		playAllLayout = (RelativeLayout) findViewById(R.id.playAllLayout);
		layerImage = (ImageView) findViewById(R.id.layerImage);
		video_title_layout = (RelativeLayout) findViewById(R.id.video_title_layout);
		video_back = (ImageView)findViewById(R.id.video_back);
		video_textText = (TextView)findViewById(R.id.video_title);
		playVideo = (ImageView) findViewById(R.id.playVideo);		
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		playDuration = (TextView) findViewById(R.id.playDuration);
		playerBottomLayout = (RelativeLayout) findViewById(R.id.playerBottomLayout);
		videoDuration =(TextView) findViewById(R.id.videoDuration);
		skbProgress = (SeekBar) findViewById(R.id.skbProgress);
		bufferProgressBar = (ProgressBar) findViewById(R.id.bufferProgressBar);
		btnPlay = (ImageView) findViewById(R.id.btnPlay);
		playScreen = (ImageView) findViewById(R.id.playScreen);
		audioLayout = (LinearLayout) findViewById(R.id.audioLayout);
        audioImage = (CircleImageView) findViewById(R.id.audioImage);
        
        // One player is created per activity. initPlayInfo reuses it for every video by calling
        // reset, and it is released only in onDestroy.
        mediaPlayer = new DWSpeedMediaPlayer(this);
		mediaPlayer.setScreenOnWhilePlaying(true);
		surfaceHolder = surfaceView.getHolder();
		course_introduce = (TextView) findViewById(R.id.course_introduce);
		course_zhang = (TextView) findViewById(R.id.course_zhang);
		course_discuss = (TextView) findViewById(R.id.course_discuss);
		course_introduce_linear = (LinearLayout) findViewById(R.id.course_introduce_linear);
		course_zhang_linear = (LinearLayout) findViewById(R.id.course_zhang_linear);
		course_discuss_linear = (LinearLayout) findViewById(R.id.course_discuss_linear);
		bottom_menu = (LinearLayout) findViewById(R.id.bottom_menu);
		course_introduce_image = (ImageView) findViewById(R.id.course_introduce_image);
		course_zhang_image = (ImageView) findViewById(R.id.course_zhang_image);
		course_discuss_image =(ImageView) findViewById(R.id.course_discuss_image);
		display_image =(ImageView) findViewById(R.id.display_image);
		content_linear =(LinearLayout) findViewById(R.id.content_linear);
		definition_grid =(GridView) findViewById(R.id.definition_grid);
		one=findViewById(R.id.one);
		two=findViewById(R.id.two);
		getShare();
		setPlayViewSize(0);

	}
	  /**
	   * The first request of the page. It decides whether sharing and the discussion tab are
	   * shown, then chains to getCourseDetails.
	   */
	  private void getShare() {
	    	String url = Address.WEBSITE_VERIFY_LIST;
	    	Log.i("lala", url);
	    	httpClient.get(url, new TextHttpResponseHandler() {
	    		@Override
	    		public void onStart() {
	    			super.onStart();
	    			HttpUtils.showProgressDialog(progressDialog);
	    		}

	    		@Override
	    		public void onSuccess(int statusCode, Header[] headers,
	    				String response) {
	    			HttpUtils.exitProgressDialog(progressDialog);
	    			// With an empty body nothing else happens, so the course details are never
	    			// requested on that path.
	    			if (!TextUtils.isEmpty(response)) {
	    				try {
	    					//解析网站的分享和讨论区开关
	    					PublicEntity publicEntity = JSON.parseObject(
	    							response, PublicEntity.class);
	    					boolean success = publicEntity.isSuccess();
	    					EntityPublic entity = publicEntity.getEntity();
	    					// Both switches are read before the success check. A missing entity or
	    					// a null switch throws into the catch block, which still loads the
	    					// course details with the discussion tab in its default state.
	    					String verifyTranspond = entity.getVerifyTranspond();
	    					String verifyCourseDiscuss = entity.getVerifyCourseDiscuss();
	    					if (success) {
	    						Log.i("lala", verifyTranspond);
	    						if(verifyTranspond.equals("ON")){
	    							live_sharing.setVisibility(View.VISIBLE);
	    						}else {
	    							live_sharing.setVisibility(View.GONE);
								}
	    						if(verifyCourseDiscuss.equals("ON")){
	    							successCourse=true;
	    							course_discuss_linear.setVisibility(View.VISIBLE);
		    						two.setVisibility(View.VISIBLE);
	    						}else {
	    							 successCourse=false;
	    							course_discuss_linear.setVisibility(View.GONE);
		    						two.setVisibility(View.GONE);
								}
							} 
	    					// Requested only after successCourse is settled, because initFragments
	    					// uses it to decide whether the discussion page is created.
	    					getCourseDetails(courseId,userId); //获取课程详情

	    				} catch (Exception e) {
	    					getCourseDetails(courseId,userId); //获取课程详情
	    				}
	    			}
	    		}

	    		@Override
	    		public void onFailure(int statusCode, Header[] headers,
	    				String responseString, Throwable throwable) {
	    			HttpUtils.exitProgressDialog(progressDialog);
	    			getCourseDetails(courseId,userId); //获取课程详情
	    		}
	    	});

		}
	/**
	 * 获取课程详情
	 * 
	 * @param courseId
	 */
	private void getCourseDetails(final int courseId, final int userId) {
		// Loads the course, fills the title, collect icon, paid flag and images, then builds the
		// pager. Any parse failure is swallowed, which leaves the pager empty.
		RequestParams params = new RequestParams();
		params.put("courseId", courseId);
		params.put("userId", userId);
		Log.i("lala", Address.COURSE_DETAILS+"?"+params.toString());
		httpClient.post(Address.COURSE_DETAILS, params,
				new TextHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						HttpUtils.showProgressDialog(progressDialog);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						HttpUtils.exitProgressDialog(progressDialog);
						if (!TextUtils.isEmpty(response)) {
							try {
								publicEntity = JSON.parseObject(response, PublicEntity.class);
								String message = publicEntity.getMessage();
								if (publicEntity.isSuccess()) {
									video_textText.setText(publicEntity.getEntity().getCourse().getName());
									fav = publicEntity.getEntity().isFav();
									Log.i("lala", fav+"..");
									// An anonymous user always sees the plain collect icon,
									// whatever fav the server returned.
									if(userId==0){
										collect_image.setBackgroundResource(R.drawable.collect);
									}else {
										if(fav){
											collect_image.setBackgroundResource(R.drawable.collect);
										}else {
											collect_image.setBackgroundResource(R.drawable.collect_yes);
										}
									}
									//判断当前的课程是否已经支付
									isok=publicEntity.getEntity().isIsok();
									course = publicEntity.getEntity().getCourse();
									imageLoader.displayImage(Address.IMAGE_NET
											+ course.getMobileLogo(),
											courseImage, HttpUtils.getDisPlay());
									imageLoader.displayImage(Address.IMAGE_NET
											+ course.getMobileLogo(),
											audioImage, HttpUtils.getDisPlay());									
									// The fragments are created only here, after the details
									// arrive, so the pager holds two pages, or three when
									// discussion is on.
									initFragments();
									// One bundle carrying the whole response is shared as
									// arguments by every fragment.
									Bundle bundle = new Bundle();
									bundle.putSerializable("publicEntity",publicEntity);
									courseRecommendFragment.setArguments(bundle);   //课程推荐
									courseSectionFragment.setArguments(bundle);   //章节
									if(successCourse){
										courseDiscussFragment.setArguments(bundle);   //讨论区
		    						}
								
									// The limit equals the page count, so every fragment stays
									// alive while the user switches tabs.
									viewPager.setOffscreenPageLimit(fragments
				                            .size());	
									viewPager.setAdapter(new CoursePagerAdapater(
											getSupportFragmentManager(),
											fragments));
								}else {
									ConstantUtils.showMsg(CourseDetailsActivity.this,message);
								}
							} catch (Exception e) {
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						HttpUtils.exitProgressDialog(progressDialog);
					}
				});

	}
    private CourseDiscussFragment courseDiscussFragment;
	/**
	 * 初始化fragment
	 */
	private void initFragments() {
		// Adds the pages in tab order: recommendation at 0, chapters at 1 and, only when
		// successCourse is true, discussion at 2. The indices in onClick and onPageSelected depend
		// on this order.
		courseRecommendFragment = new CourseRecommendFragment();   //课程推荐
		fragments.add(courseRecommendFragment);
		
		// Obtained through getInstence rather than a constructor, unlike the recommendation page.
		courseSectionFragment = CourseSectionFragment.getInstence();    //章节 （课件）
		fragments.add(courseSectionFragment);
		if(successCourse){
			courseDiscussFragment = CourseDiscussFragment.getInstence();  //讨论区
			fragments.add(courseDiscussFragment);
			
		}

	}
	@Override
	public void addOnClick() {
		// Every clickable view routes to this activity's onClick, which dispatches on the view id.
		topBackLayout.setOnClickListener(this);
		bottomBackLayout.setOnClickListener(this);
		collectLayout.setOnClickListener(this);
		downLoadLayout.setOnClickListener(this);
		opinionLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		video_back.setOnClickListener(this);
		playVideo.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);
		surfaceView.setOnClickListener(this);
		// Registering the callback here lets surface creation, resizing and destruction attach,
		// re-prepare or stop the video player.
		surfaceHolder.addCallback(this);
		skbProgress.setOnSeekBarChangeListener(this);
		btnPlay.setOnClickListener(this);
		playScreen.setOnClickListener(this);
		course_introduce_linear.setOnClickListener(this);
		course_zhang_linear.setOnClickListener(this);
		course_discuss_linear.setOnClickListener(this);	
		live_sharing.setOnClickListener(this);
		display_image.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base class sees the click first; the switch below handles this page's ids.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.topBackLayout:
			finish();
			break;
		case R.id.video_back:
			// In portrait this leaves the page; in landscape it only returns to portrait.
			if(screenOrientation==0){
				finish();
			}else if(screenOrientation==1){
				// 竖屏
				setScreenOrientation(0);
			}
			break;
		case R.id.playVideo:
			// Does nothing until the course details have loaded. It plays the course's default
			// kpoint after the Wi-Fi check.
			if(publicEntity!=null&&publicEntity.getEntity()!=null){				
				wifi = NetWorkUtils.isWIFI(this);
				if(isWifi){
					if(!wifi){
						ConstantUtils.showMsg(CourseDetailsActivity.this, "请在wifi下观看和下载");
						break;
					}
				}
				kpointId = publicEntity.getEntity().getDefaultKpointId();
				verificationPlayVideo(userId, kpointId);
			}
			break;
		case R.id.btnPlay:
			// Audio toggles on isAudioStop and also starts or clears the cover animation. Video
			// toggles only once prepared, so taps before onPrepared are ignored.
			if(isAudio){
				if (isAudioStop) {
					isAudioStop = false;
					// 音频播放
					audioMediaPlayer.start();
					btnPlay.setImageResource(R.drawable.playonn);
					// 音频动画
					audioImage.startAnimation(animation);
				} else {
					isAudioStop = true;
					// 暂停音频播放
					audioMediaPlayer.pause();
					btnPlay.setImageResource(R.drawable.btn_playee);
					audioImage.clearAnimation();
				}
			}else{
				if(isPrepared){
				if (mediaPlayer.isPlaying()) {
					ispause = false;
					mediaPlayer.pause();
					btnPlay.setImageResource(R.drawable.btn_playee);
				} else {
					mediaPlayer.start();
					ispause = true;
					btnPlay.setImageResource(R.drawable.playonn);
				}
			}
			}
			break;
		case R.id.playScreen: // 全屏
			// 全屏
			if(screenOrientation==0){
				playerBottomLayout.setVisibility(View.GONE);//隐藏播放的地步控制栏
				video_title_layout.setVisibility(View.GONE);//隐藏高清流畅和标清的界面
				content_linear.setVisibility(View.GONE);//隐藏导题
				temp=true;
				setScreenOrientation(1);
			}else if(screenOrientation==1){
				playerBottomLayout.setVisibility(View.GONE);//隐藏播放的地步控制栏
				video_title_layout.setVisibility(View.GONE);//隐藏高清流畅和标清的界面
				content_linear.setVisibility(View.GONE);//隐藏导题
               //竖屏
				setScreenOrientation(0);
				temp=false;
			}
			break;
		case R.id.bottomBackLayout:
			finish();
			break;
		case R.id.collectLayout:
			// 收藏
			if (userId == 0) {
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			} else {
				if (fav == true) {
					// 收藏
					getAddCourseCollect(courseId, userId);
				} else {
					// 取消收藏
					cancelCollect(userId, courseId);
				}
			}
			break;
		case R.id.downLoadLayout: // 下载
			if(publicEntity!=null&&publicEntity.getEntity()!=null){		
				wifi = NetWorkUtils.isWIFI(this);
				if(isWifi){
					if(!wifi){
						ConstantUtils.showMsg(CourseDetailsActivity.this, "请在wifi下观看和下载");
						break;
					}
				}
				// A paid course (isPay 1) opens the download screen only when the server reported
				// it as bought. A free course (isPay 0) opens it directly, and any other value
				// does nothing.
				if (course.getIsPay() == 1) { 
							if ((publicEntity.getEntity()).isIsok()) {   //判断是否已经购买
								Intent downLoad_intent = new Intent(this,
										DownLoadSelectActivity.class);
								downLoad_intent.putExtra("publicEntity",publicEntity);
								startActivity(downLoad_intent);
							} else {
								Toast.makeText(this, "请先购买", Toast.LENGTH_SHORT).show();

							}
				} else if (course.getIsPay() == 0) {
					Intent downLoad_intent = new Intent(this,
							DownLoadSelectActivity.class);
					downLoad_intent.putExtra("publicEntity",publicEntity);
					startActivity(downLoad_intent);
				}
			}
			break;
		case R.id.opinionLayout:
			//意见反馈
			Intent intent = new Intent(this, OpinionFeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.shareLayout:
			// 分享
			if (publicEntity != null && publicEntity.isSuccess()) {
				if (shareDialog == null) {
					shareDialog = new ShareDialog(CourseDetailsActivity.this,R.style.custom_dialog);
					shareDialog.setCancelable(false);
					shareDialog.show();
					shareDialog.setEntityCourse(publicEntity.getEntity().getCourse(),true, false, false);
				} else {
					shareDialog.show();
				}
			}
			break;
		case R.id.surfaceView:
		
			// A tap hides visible controls. When they are hidden, it shows them only if video or
			// audio has started. Each tap restarts the 10-second countdown.
			int visibility = playerBottomLayout.getVisibility();	
			if(visibility==View.VISIBLE){
				playerBottomLayout.setVisibility(View.GONE);//隐藏播放的地步控制栏
				video_title_layout.setVisibility(View.GONE);//隐藏高清流畅和标清的界面
				content_linear.setVisibility(View.GONE);//隐藏导题
			}else if(isVideo||isAudio){
				playerBottomLayout.setVisibility(View.VISIBLE);//显示播放的底部控制栏
				video_title_layout.setVisibility(View.VISIBLE);//显示高清流畅和标清的界面
				if(temp==true){
					display_image.setVisibility(View.VISIBLE);
				}else {
					display_image.setVisibility(View.GONE);
				}
				
			}
			if(visible_gone==null){
				visible_gone=new Timer();
			}
			vcodenum=10;//倒计时10秒
			// The countdown task is scheduled once for the whole activity and ticks every second
			// until the timer is cancelled in onDestroy.
			if(isStart==true){
				isStart=false;
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						handler.obtainMessage(3).sendToTarget();
					}
				}, 0, 1000);
			}
			break;
		case R.id.live_sharing:
			// 分享
			if (publicEntity != null && publicEntity.isSuccess()) {
				if (shareDialog == null) {
					shareDialog = new ShareDialog(CourseDetailsActivity.this,R.style.custom_dialog);
					shareDialog.setCancelable(false);
					shareDialog.show();
					shareDialog.setEntityCourse(publicEntity.getEntity().getCourse(),true, false, false);
				} else {
					shareDialog.show();
				}
			}
			break;
		// Only reachable while display_image is visible, which the surface-tap branch allows only
		// in full screen.
		case R.id.display_image:	//全屏时搜索题目的显隐 
			if(istemp){
				istemp=false;
				content_linear.setVisibility(View.GONE);
			}else {
				 istemp=true;
				content_linear.setVisibility(View.VISIBLE);
			}
			break;
		// The three tab clicks apply the same styling as onPageSelected. They also set it
		// directly, because selecting the page that is already current does not fire
		// onPageSelected.
		case R.id.course_introduce_linear://课程详情
			setBackGroud();
			bottom_menu.setVisibility(View.GONE);
			one.setVisibility(View.GONE);
			if(successCourse){
				one.setVisibility(View.VISIBLE);
			}else {
				one.setVisibility(View.GONE);
			}
			
			course_introduce_image.setBackgroundResource(R.drawable.course_introduction_yes);
			course_introduce_linear.setBackgroundResource(R.color.White);
			course_introduce.setTextColor(getResources().getColor(R.color.color_698AA7));
			viewPager.setCurrentItem(0);
			break;
		case R.id.course_zhang_linear://课程章节
			setBackGroud();
			bottom_menu.setVisibility(View.VISIBLE);
			course_zhang_image.setBackgroundResource(R.drawable.course_chapter_yes);
			course_zhang_linear.setBackgroundResource(R.color.White);
			one.setVisibility(View.GONE);
			two.setVisibility(View.GONE);
			course_zhang.setTextColor(getResources().getColor(R.color.color_698AA7));
			viewPager.setCurrentItem(1);
			break;
		// Page 2 exists only when successCourse is true; otherwise this tab was hidden in
		// getShare.
		case R.id.course_discuss_linear://讨论区
			setBackGroud();
			one.setVisibility(View.VISIBLE);
            two.setVisibility(View.GONE);
			course_discuss_linear.setBackgroundResource(R.color.White);
			course_discuss_image.setBackgroundResource(R.drawable.discussion_area_yes);
			bottom_menu.setVisibility(View.VISIBLE);
			course_discuss.setTextColor(getResources().getColor(R.color.color_698AA7));
			viewPager.setCurrentItem(2);
			break;
		default:
			break;
		}
		
	}
	/**
	 * 恢复三个模块的默认背景和颜色
	 */
	private void setBackGroud() {
		// Resets all three tabs to the unselected look so that the caller can highlight exactly
		// one.
		course_introduce_image.setBackgroundResource(R.drawable.course_introduction);
		course_zhang_image.setBackgroundResource(R.drawable.course_chapter);
		course_discuss_image.setBackgroundResource(R.drawable.discussion_area);
		course_introduce_linear.setBackgroundResource(R.color.color_e7eaef);
		course_zhang_linear.setBackgroundResource(R.color.color_e7eaef);
		course_discuss_linear.setBackgroundResource(R.color.color_e7eaef);
		course_introduce.setTextColor(getResources().getColor(R.color.color_313439));
		course_zhang.setTextColor(getResources().getColor(R.color.color_313439));
		course_discuss.setTextColor(getResources().getColor(R.color.color_313439));
	}
	/**
	 * 取消收藏
	 * 
	 * @param userId
	 * @param courseId
	 */
	private void cancelCollect(int userId, int courseId) {
		// On success it sets fav back to true, shows the plain icon and sends the
		// "CancelCollection" broadcast for other screens.
		String url = Address.CANCEL_COLLECT;
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("courseId", courseId);
		Log.i("lala", Address.DELETE_COURSE_COLLECT+"?"+params);
		httpClient.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				HttpUtils.showProgressDialog(progressDialog);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {

				HttpUtils.exitProgressDialog(progressDialog);
				if (!TextUtils.isEmpty(response)) {
					try {
						PublicEntity publicEntity = JSON.parseObject(response,
								PublicEntity.class);
						String message = publicEntity.getMessage();
						if (publicEntity.isSuccess()) {
							// 取消收藏成功
							ConstantUtils.showMsg(CourseDetailsActivity.this, message);
							fav = true;
							Intent intent = new Intent("CancelCollection");
							sendBroadcast(intent);; //发送广播
							collect_image.setBackgroundResource(R.drawable.collect);
						} else {
							// 取消收藏失败
							ConstantUtils.showMsg(CourseDetailsActivity.this, message);
						}

					} catch (Exception e) {
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				HttpUtils.exitProgressDialog(progressDialog);
			}
		});
	}
	/**
	 * 播放请求是否通过
	 * 
	 * @param userId
	 * @param kpointId
	 */
	private void verificationPlayVideo(final int userId, int kpointId) {
		// Asks the server whether this user may play the kpoint. On success it dispatches on
		// fileType: VIDEO, AUDIO, or any other non-empty type, which opens the web player.
		String url = Address.VERIFICATION_PLAY;
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("kpointId", kpointId);
		Log.i("lala", Address.VERIFICATION_PLAY+"?"+params.toString());
		httpClient.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				HttpUtils.showProgressDialog(progressDialog);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String response) {
				HttpUtils.exitProgressDialog(progressDialog);
				if (!TextUtils.isEmpty(response)) {
					try {
						PublicEntity publicEntity = JSON.parseObject(response, PublicEntity.class);
						String message = publicEntity.getMessage();
						if (publicEntity.isSuccess()) {
							EntityPublic entity = publicEntity.getEntity();
							String fileType = entity.getFileType();
							// An empty fileType ends the flow without any message.
							if(!TextUtils.isEmpty(fileType)){								
								if("VIDEO".equals(fileType)){									
									getPlayVideoType(entity);
								}else if("AUDIO".equals(fileType)){
									playAudioType(entity);
								}else{									
									playAtlasType(userId,entity);
								}
							}

						} else {
							// When the course is already paid, a fixed message is shown. Otherwise
							// the server's message is shown, with both userId branches showing the
							// same text.
							if(isok){	
								ConstantUtils.showMsg(CourseDetailsActivity.this, "该视频无法播放");
							}else {
								// 当前的课程是需要支付的
								if (userId == 0) {
									ConstantUtils.showMsg(CourseDetailsActivity.this,message);
								} else {
									ConstantUtils.showMsg(CourseDetailsActivity.this,message);
								}
							}
						}
					} catch (Exception e) {
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				HttpUtils.exitProgressDialog(progressDialog);
			}
		});
	}
	
	
	/**
	 * A second request, made only for video, fetches the player configuration. Playback continues
	 * only when the verified kpoint's video type is "CC", and the CC part of this response is
	 * passed on. Failures are silent and show no progress dialog.
	 */
	private void getPlayVideoType(final EntityPublic entityPublic) {
		String url = Address.GET_PLAYVIDEO_TYPE;
		httpClient.get(url, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				if (!TextUtils.isEmpty(response)) {
					try {
						PublicEntity publicEntity = JSON.parseObject(response, PublicEntity.class);
						if(publicEntity.isSuccess()){
							EntityPublic entity = publicEntity.getEntity();
							if("CC".equals(entityPublic.getVideoType())){
								EntityPublic ccEntity = entity.getCC();
								playVideoType(entityPublic, ccEntity);
							}
						}
					} catch (Exception e) {
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				
			}
		});
	}
	/**
	 * 播放视频
	 * 
	 * @param entity
	 */

	private void playVideoType(EntityPublic entity,EntityPublic videoEntity) {
		// The UI switches to video mode before the type check, so an empty type leaves the poster
		// hidden with only a message shown.
		isVideo = true;
		isAudio = false;
		videoUrl = entity.getVideoUrl();
		playVideo.setVisibility(View.GONE);
		courseImage.setVisibility(View.GONE);
        layerImage.setVisibility(View.GONE);
        bufferProgressBar.setVisibility(View.VISIBLE);
        playScreen.setVisibility(View.VISIBLE);
        btnPlay.setImageResource(R.drawable.playonn);
        audioLayout.setVisibility(View.GONE);
        audioImage.setVisibility(View.GONE);
		String videoType = entity.getVideoType();
		if (TextUtils.isEmpty(videoType)) {
			ConstantUtils.showMsg(CourseDetailsActivity.this, "视频类型无返回");
		} else if (videoType.equals("CC")) {
			// 播放方式
			initPlayHander();
			initPlayInfo(videoEntity);

		}
	}

	/**
	 * 播放音频
	 * 
	 * @param entity
	 */
	private void playAudioType(EntityPublic entity) {
		// The URL is relative; it is resolved against Address.IMAGE_NET when the player is
		// created.
		voiceUrl = entity.getVideoUrl();
		if (!TextUtils.isEmpty(voiceUrl)) {
			isAudio = true;
			isVideo = false;
			playVideo.setVisibility(View.GONE);
			courseImage.setVisibility(View.GONE);
            layerImage.setVisibility(View.VISIBLE);
            layerImage.setBackgroundResource(R.drawable.audio_bg);
            audioLayout.setVisibility(View.VISIBLE);
            audioImage.setVisibility(View.VISIBLE);
            playScreen.setVisibility(View.GONE);
			// Releasing the old player also ends its polling thread, which loops only while its
			// captured player is still the current one.
			if(audioMediaPlayer!=null){
				audioMediaPlayer.reset();
				audioMediaPlayer.release();
			}
			// The final local copy lets the thread and its UI callbacks detect that
			// audioMediaPlayer has been replaced or cleared.
			final android.media.MediaPlayer player = audioMediaPlayer = android.media.MediaPlayer.create(this,
					Uri.parse(Address.IMAGE_NET + voiceUrl));
			playDuration.setText(ParamsUtil
					.millsecondsToStr(audioMediaPlayer.getCurrentPosition()));
			videoDuration.setText(ParamsUtil
					.millsecondsToStr(audioMediaPlayer.getDuration()));//设置课程播放的总时长
			// 开始播放
			audioMediaPlayer.start();
			audioImage.startAnimation(animation);
			// 每秒刷新一次音频播放进度，直到这个播放器被替换或释放
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (player == audioMediaPlayer) {
						try {
							Thread.sleep(1000L);
							if (!isAudioStop) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Checked again on the UI thread, because the player may
										// have been swapped between posting and running.
										if (player != audioMediaPlayer) {
											return;
										}
										int position = audioMediaPlayer
												.getCurrentPosition();
										int duration = audioMediaPlayer
												.getDuration();
										if (duration > 0) {
											// Reaching the end marks the audio as stopped, so the
											// button shows play and a later tap or onResume starts
											// it again.
											if (position >= duration) {
												isAudioStop = true;
												btnPlay.setImageResource(R.drawable.btn_playee);
												audioImage.clearAnimation();
											}
											// 为了将播放的进度映射到进度条的刻度区间之内
											long pos = skbProgress.getMax()* position / duration;
											playDuration.setText(ParamsUtil.millsecondsToStr(audioMediaPlayer.getCurrentPosition()));
											skbProgress.setProgress((int) pos);
										}
									}
								});
							}
						} catch (InterruptedException e) {
							 e.printStackTrace();
						}
					}
				}
			}).start();

		} else {
			ConstantUtils.showMsg(CourseDetailsActivity.this, "无音频文件");
		}
	}

	/**
	 * 播放图集（跳到另一个页面）
	 * 
	 * @param entity
	 */
	private void playAtlasType(int userId,EntityPublic entity) {
		// Reuses the activity's shared intent field and passes the user, the kpoint and the course
		// name to the web player page.
		isVoice = true;
		intent.setClass(this,WebViewCoursePlay.class);
		intent.putExtra("userId",userId);
		intent.putExtra("kpointId",entity.getKpointId());
		intent.putExtra("courseName", publicEntity.getEntity().getCourse().getName());
		startActivity(intent);
	}
	/**
	 * 提示框信息
	 */
	public   void getAlerDialog() {   
    	 // Offers to buy the course. OK opens the order confirmation screen with the loaded course
    	 // response; cancel only dismisses the dialog.
    	 AlertDialog alertDialog = new AlertDialog.Builder(this).
    	 setTitle("温馨提示！").
    	 setMessage("您未购买该课程,是否购买该课程!").
    	 setIcon(android.R.drawable.ic_dialog_alert).
    	 setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
    		 @Override 
			public void onClick(DialogInterface dialog, int which) {  
    			 try {    				 
    				 Intent pay_intent = new Intent(CourseDetailsActivity.this,ConfirmOrderActivity.class);
    				 pay_intent.putExtra("publicEntity", publicEntity);
    				 startActivity(pay_intent);
				} catch (Exception e) {
				}
    		}   
		}).
    	 setNegativeButton("取消", new DialogInterface.OnClickListener() {    
    		 
    		 @Override  
    		 public void onClick(DialogInterface dialog, int which) { 
    			 dialog.dismiss();   //隐藏对话框
    		 }  
    		 }).create(); 
    	 alertDialog.show();
    }
	
	/**
	 * 收藏当前的课程
	 * 
	 * @param courseId
	 * @param userId
	 */

	private void getAddCourseCollect(int courseId, int userId) {
		// The server message is shown on both outcomes. Only on success does the icon switch to
		// collect_yes, fav become false and the "collection" broadcast go out.
		String url = Address.ADD_COURSE_COLLECT;
		RequestParams params = new RequestParams();
		params.put("courseId", courseId);
		params.put("userId", userId);
		httpClient.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				HttpUtils.showProgressDialog(progressDialog);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {

				HttpUtils.exitProgressDialog(progressDialog);
				if (!TextUtils.isEmpty(response)) {
					try {
						PublicEntity publicEntity = JSON.parseObject(response,
								PublicEntity.class);
						String message = publicEntity.getMessage();
						ConstantUtils.showMsg(CourseDetailsActivity.this, message);
						if (!publicEntity.isSuccess()) {
							return;
						}
						Intent intent = new Intent("collection");
						sendBroadcast(intent);
						fav = false;
						collect_image.setBackgroundResource(R.drawable.collect_yes);
					} catch (Exception e) {
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				HttpUtils.exitProgressDialog(progressDialog);
			}
		});

	}
   /** 初始化播放Handler **/
	private void initPlayHander() {
		// Reads the player's position and duration and moves the seek bar. For example, a max of
		// 100, a position of 45000 and a duration of 90000 give 50. A zero duration is skipped to
		// avoid dividing by zero.
		playerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mediaPlayer != null) {
					int position = (int) mediaPlayer.getCurrentPosition();
					int duration = (int) mediaPlayer.getDuration();
					if (duration > 0) {
						// 计算进度（获取进度条最大刻度*当前播放位置 / 当前视频时长）
						long pos = skbProgress.getMax() * position / duration;
						playDuration.setText(ParamsUtil.millsecondsToStr((int) mediaPlayer.getCurrentPosition()));
						skbProgress.setProgress((int) pos);
					}
				}
			}
		};

		// Runs on the timer thread and only posts a message, so the player and views are touched
		// on the handler's thread. Nothing is posted until onPrepared sets isPrepared.
		timerTask = new TimerTask() {
			@Override
			public void run() {
				if (isPrepared) {
					playerHandler.sendEmptyMessage(0);
				}
			}
		};
	}
	/**
	 * 初始化播放信息
	 * 
	 * @param entity
	 */
	private void initPlayInfo(EntityPublic entity) {
		// Starts the one-second progress ticks. isPrepared is cleared before reset so the ticks
		// stop reading the player until the new prepare completes.
		timer.schedule(timerTask, 0, 1000);
		isPrepared = false;
		mediaPlayer.reset();
		mediaPlayer.setOnErrorListener(this);
		// The player needs the DRM port that the application provides before playback information
		// is set.
		mediaPlayer.setDRMServerPort(demoApplication.getDrmServerPort());
		// 设置播放参数,surface
		try {
			mediaPlayer.setVideoPlayInfo(videoUrl, "YOUR_CC_USER_ID",
					"YOUR_CC_API_KEY", this);//视频播放信息参数设置
			// onPrepared does the start, speed, seek and definition setup once preparation
			// finishes. An exception here is only printed, which leaves the buffer spinner
			// showing.
			mediaPlayer.prepareAsync();// 异步准备，完成后回调onPrepared
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***************************************** SurfaceView handle ***********************************/
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Keeps the surface buffer at the view's size and rebinds the player to the changed
		// holder.
		holder.setFixedSize(width, height);
		mediaPlayer.setDisplay(holder);
	     
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		 // The buffering and prepared listeners are attached every time the surface is created. A
		 // new prepare happens only when a previous surface was destroyed.
		 try {
			 mediaPlayer.setOnBufferingUpdateListener(this);
			 mediaPlayer.setOnPreparedListener(this);
			 mediaPlayer.setDisplay(holder);
			 if (isSurfaceDestroy) {
				if (isLocalPlay) {
					mediaPlayer.setDataSource("");
				} else {
					// Without a pending definition click, the player gets code 20. After a click,
					// the code already set by the grid is kept and the flag is cleared.
					if (!definitionChangeFlag) {
				        mediaPlayer.setDefinition(this, 20);
				       } else {
					      definitionChangeFlag = false;
					}
				}
				// Preparing again leads to onPrepared, which seeks back to the currentPosition
				// saved in surfaceDestroyed.
				mediaPlayer.prepareAsync(); 
			}
		} catch (Exception e) {
			Log.e("videoPlayer", "error", e);
		}
		Log.i("videoPlayer", "surface created");
		
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mediaPlayer != null) {
			// The position is saved only when prepared, because an unprepared player has no
			// meaningful position.
			if (isPrepared) {
				currentPosition = (int) mediaPlayer.getCurrentPosition();
			}
			isPrepared = false;
			isSurfaceDestroy = true;
			mediaPlayer.stop();
			mediaPlayer.reset();
		}
	}
	/**********************************************************************************************/
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// 当进度条改变的时候触发
		// 取得当前进度条的刻度
		if(isAudio){
			// Converts a bar tick to milliseconds. For example, a duration of 200000, a progress
			// of 50 and a max of 100 give 100000. This also runs for the timer's own setProgress
			// calls, so progress always follows the latest value.
			this.progress = audioMediaPlayer.getDuration() * progress/ seekBar.getMax();
		}else {
			this.progress = (int)mediaPlayer.getDuration() * progress / seekBar.getMax();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// 当进度条开始修改的时候触发
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// 设置当前播放的位置
		if(isAudio){
			// Seeks only when the drag ends, using the value from the last onProgressChanged.
			audioMediaPlayer.seekTo(progress);
		}else {
			mediaPlayer.seekTo(progress);
		}
	}
	/**
	 * 设置屏幕的方向
	 * 
	 * @param Orientation
	 *            0:竖屏 1：横屏
	 */
	private void setScreenOrientation(int Orientation) {
		// Stores the value for the back handling before applying it. Values other than 0 and 1
		// only update the field.
		screenOrientation = Orientation;
		if (Orientation == 0) {
			playScreen.setImageResource(R.drawable.iv_media_quanping);
			// 竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setPlayViewSize(0);
		} else if (Orientation == 1) {
			playScreen.setImageResource(R.drawable.iv_media_esc);
			// 表示了无论物体方向如何，都恒定为水平方向
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setPlayViewSize(1);
		}
	}
    /**
	 * 设置播放显示的大小
	 * 
	 * @param type
	 */
	private void setPlayViewSize(int type) {
		// The screen width is measured once and cached. Portrait uses a 2:1 box, for example 1080
		// wide by 540 high; landscape fills the parent.
		ViewGroup.LayoutParams layoutParams = playAllLayout.getLayoutParams();
		if(screenWidth==0){
			screenWidth = ScreenUtil.getInstance(this).getScreenWidth();
			ScreenUtil.getInstance(this).getScreenHeight();//得到屏幕高度
		}
		if (type == 0) {
			// 竖屏
			titleLayout.setVisibility(View.GONE);//隐藏课程的名称
			full(false);
			layoutParams.width = screenWidth;//宽度为屏幕宽度
			layoutParams.height = layoutParams.width / 2;//高度为屏宽的一半
		} else if (type == 1) {
			// 撑满屏幕
			titleLayout.setVisibility(View.GONE);//隐藏课程名称
			full(true);
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		playAllLayout.setLayoutParams(layoutParams);
	}
	/**
	 * 设置全屏属性
	 */
	private void full(boolean enable) {
		// Full screen sets FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS together, and leaving clears
		// both.
		if (enable) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			WindowManager.LayoutParams attr = getWindow().getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attr);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}
	/**
	 * Builds a one-key share from the loaded course: its name as title and text, COURSE_SHARE plus
	 * the course id as the link, and the mobile logo as the image. It needs publicEntity to be
	 * loaded.
	 */
	private void showShare() {
		if (publicEntity.isSuccess()) {
			EntityCourse course = publicEntity.getEntity().getCourse();
			Log.i("lala", Address.IMAGE_NET + course.getMobileLogo());
			ShareSDK.initSDK(this);
			OnekeyShare oks = new OnekeyShare();
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();
			// title标题
			oks.setTitle(course.getName());
			// titleUrl跳转链接
			oks.setTitleUrl(Address.COURSE_SHARE+course.getId());
			// text是分享文本
			oks.setText(course.getName()+"\n"+Address.COURSE_SHARE+course.getId());
			// imagePath是图片路径
			oks.setImagePath(Address.IMAGE_NET + course.getMobileLogo());
			// url分享链接
			oks.setUrl(Address.COURSE_SHARE+course.getId());
			// comment是对这条分享的评论
			oks.setComment(course.getName());
			// site是分享此内容的网站名称
			oks.setSite(course.getName());
			// siteUrl是分享此内容的网站地址
			oks.setSiteUrl(Address.IMAGE_NET + course.getMobileLogo());
			oks.setImageUrl(Address.IMAGE_NET + course.getMobileLogo());

			// 启动分享GUI
			oks.show(this);
		}
	}
	/**
	 * Any paused audio is restarted, whether onPause or the user paused it. For video, a freeze
	 * only clears the flag and starts if prepared; otherwise the state saved in onPause decides.
	 */
	@Override
	protected void onResume() {
		// 音频播放暂停转点击播放
		if (isAudioStop) {
			isAudioStop = false;
			// 音频播放
			audioMediaPlayer.start();
			btnPlay.setImageResource(R.drawable.playonn);
			audioImage.startAnimation(animation);
		}
		// 播放暂停转点击播放
		if (isFreeze) {
			isFreeze = false;
			if (isPrepared) {
				mediaPlayer.start();
			}
		} else if (isPlaying != null) {
			if (isPlaying) {
				if (isPrepared) {
					mediaPlayer.start();
				}
			}
		}

		super.onResume();
        // Registered once, on the first resume, and kept until onDestroy unregisters it.
        if(receiver==null){
		IntentFilter filter =new IntentFilter();
		filter.addAction("playVideo");
		filter.addAction("Collection");
		filter.addAction("cancelCollection");
		receiver= new BroadCastReceiver();
		registerReceiver(receiver, filter);
        }
	}

	@Override
	protected void onPause() {
		// Pauses audio and marks it stopped so that onResume knows to restart it.
		if (audioMediaPlayer != null) {
			if (audioMediaPlayer.isPlaying()) {
				isAudioStop = true;
				// 暂停音频播放
				audioMediaPlayer.pause();
				btnPlay.setImageResource(R.drawable.btn_playee);
				audioImage.clearAnimation();
			}
		}

		// 播放处理
		if (isPrepared) {
			if (mediaPlayer.isPlaying()) {
				isPlaying = true;
				ispause = true;
			} else {
				isPlaying = false;
				ispause = false;
			}
			mediaPlayer.pause();
		} else {
			isFreeze = true;
		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the shared timer stops both the progress and countdown tasks. Clearing
		// audioMediaPlayer ends the audio polling thread.
		super.onDestroy();
		if (timerTask != null) {
			timerTask.cancel();
		}
		timer.cancel();
		if (visible_gone != null) {
			visible_gone.cancel();
		}
		alertHandler.removeCallbacksAndMessages(null);
		alertHandler = null;
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		if (audioMediaPlayer != null) {
			audioMediaPlayer.reset();
			audioMediaPlayer.release();
			audioMediaPlayer = null;
		}
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
	}
	@Override
	public void onPageScrollStateChanged(int state) {

	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}
	/***
	 * 根据选中的页面更新标签样式
	 */
	@Override
	public void onPageSelected(int position) {
		// All tabs are reset first, then the tab matching the new page is highlighted. The page
		// numbers follow the order set in initFragments.
		setBackGroud();	
		switch (position) {
		case 0:
			bottom_menu.setVisibility(View.GONE);
			one.setVisibility(View.GONE);
			if(successCourse){
				one.setVisibility(View.VISIBLE);
			}else {
				one.setVisibility(View.GONE);
			}
			course_introduce_image.setBackgroundResource(R.drawable.course_introduction_yes);
			course_introduce_linear.setBackgroundResource(R.color.White);
			course_introduce.setTextColor(getResources().getColor(R.color.color_698AA7));
			break;
		case 1:
			bottom_menu.setVisibility(View.VISIBLE);
			course_zhang_image.setBackgroundResource(R.drawable.course_chapter_yes);
			course_zhang_linear.setBackgroundResource(R.color.White);
			one.setVisibility(View.GONE);
			two.setVisibility(View.GONE);
			course_zhang.setTextColor(getResources().getColor(R.color.color_698AA7));
			break;
		case 2:
			one.setVisibility(View.VISIBLE);
		    two.setVisibility(View.GONE);
			course_discuss_linear.setBackgroundResource(R.color.White);
			course_discuss_image.setBackgroundResource(R.drawable.discussion_area_yes);
			bottom_menu.setVisibility(View.VISIBLE);
			course_discuss.setTextColor(getResources().getColor(R.color.color_698AA7));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Handles play requests for a kpointId (0 when missing) under the same Wi-Fi rule as the play
	 * button, and collection changes that update fav and the icon.
	 */
	class BroadCastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("playVideo".equals(action)){
				wifi = NetWorkUtils.isWIFI(CourseDetailsActivity.this);
				if(isWifi){
					if(!wifi){
						ConstantUtils.showMsg(CourseDetailsActivity.this, "请在wifi下观看和下载");
						return;
					}
				}
				kpointId = intent.getIntExtra("kpointId", 0);
				verificationPlayVideo(userId, kpointId);
			}else if("Collection".equals(action)){
				fav=false;
				collect_image.setBackgroundResource(R.drawable.collect_yes);
			}else if("cancelCollection".equals(action)){
				fav=true;
				collect_image.setBackgroundResource(R.drawable.collect);
			}
		}
	}
	 /**
	  * Serves the activity's own fragment list by reference, in the order initFragments built it.
	  */
	 class CoursePagerAdapater extends FragmentPagerAdapter {
			private List<Fragment> fragments;

			public CoursePagerAdapater(FragmentManager fm, List<Fragment> fragments) {
				super(fm);
				this.fragments = fragments;
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}

		}
	   private BroadCastReceiver receiver;
		/**
		 * Plays the default kpoint from outside this class. It dereferences publicEntity, so it
		 * must only be called after the course details have loaded.
		 */
		public void playVideo(){
			if(publicEntity.getEntity()!=null){
				kpointId = publicEntity.getEntity().getDefaultKpointId();
				verificationPlayVideo(userId, kpointId);
			}
			
		}
		@Override
		public void onBackPressed() {
			// Mirrors the video back icon: portrait leaves the page and landscape returns to
			// portrait.
			if(screenOrientation==0){
				finish();
			}else if(screenOrientation==1){
				// 竖屏
				setScreenOrientation(0);
			}
		}

/********************************************************************************************/
		/**
		 * 获取清晰度
		 * 
		 */
		
		private void getDefinition() {
			// Builds the quality list from the map the player reported, in the order of its
			// keySet, and marks currentDefinition as selected.
			definitionArray = new String[] {};
			definitionArray = definitionMap.keySet().toArray(definitionArray);
			adapter= new Definition_Adapter(this, definitionArray, currentDefinition);
			definition_grid.setAdapter(adapter);
			definition_grid
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						/**
						 * 点击清晰度事件
						 */
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							try {
								// Saves the position and playing state first, so that onPrepared
								// can seek back and restore play or pause after the switch.
								if (isPrepared) {
									currentPosition = (int) mediaPlayer.getCurrentPosition();
									if (mediaPlayer.isPlaying()) {
										isPlaying = true;
									} else {
										isPlaying = false;
									}
								}
								// Set before the player is reset so that the next surfaceCreated
								// keeps this definition instead of applying the default code.
								definitionChangeFlag = true;
								setLayoutVisibility(View.GONE, false);
								bufferProgressBar.setVisibility(View.VISIBLE);
								surfaceView.setVisibility(View.INVISIBLE);
								surfaceView.setVisibility(View.VISIBLE);
								currentDefinition = position;
								// The label at the clicked index is looked up in definitionMap to
								// get the server's code, which is applied after reset.
								int definitionCode = definitionMap.get(definitionArray[position]);
								mediaPlayer.reset();								
								mediaPlayer.setDefinition(getApplicationContext(), definitionCode);
								adapter.setcurrentDefinition(currentDefinition);
								adapter.notifyDataSetChanged();
							} catch (Exception e) {
								Log.e("player error", e.getMessage() + "");
							}
						}
					});
		}
		

		/**
		 * 设置标题和导题显示与隐藏
		 * 
		 * @param visibility
		 * @param isDisplay
		 */
		private void setLayoutVisibility(int visibility, boolean isDisplay) {
			// Acts only once the video has a duration. Hiding the controls also hides the question
			// panel and marks full-screen state in temp.
			if (mediaPlayer != null && mediaPlayer.getDuration() > 0) {
				this.isDisplay = isDisplay;
				video_title_layout.setVisibility(visibility);
				playerBottomLayout.setVisibility(visibility);
				if(View.GONE==visibility){
					content_linear.setVisibility(View.GONE);
					temp=true;
				}
			}
		}
	
    
		/***************************************************播放视频监听事件**************************************************/

		private Handler alertHandler = new Handler() {
			// Shared by every error dialog. OK restores the poster, the play button and the
			// overlay, and hides the buffer spinner.
			android.content.DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					playVideo.setVisibility(View.VISIBLE);
					courseImage.setVisibility(View.VISIBLE);
	                layerImage.setVisibility(View.VISIBLE);
	                bufferProgressBar.setVisibility(View.GONE);
				}
			};
			AlertDialog.Builder builder;
			@Override
			public void handleMessage(Message msg) {
				String prompStr = "";	
				boolean discontinue = false;
				// Only three SDK error codes produce a dialog; any other code is passed over
				// without a prompt.
				if (ErrorCode.INVALID_REQUEST.Value() == msg.what) {
					prompStr = "无法播放此视频，请检查视频状态";
				} else if (ErrorCode.NETWORK_ERROR.Value() == msg.what) {
					prompStr = "无法播放此视频，请检查网络状态";
				} else if (ErrorCode.PROCESS_FAIL.Value() == msg.what) {
					prompStr = "无法播放此视频，请检查帐户信息";
				} else {
					discontinue = true;
				}
				if (!discontinue) {
					builder = new AlertDialog.Builder(CourseDetailsActivity.this);
					builder.setTitle("提示").setMessage(prompStr).setPositiveButton("OK", onClickListener).setCancelable(false).show();
				}
				super.handleMessage(msg);
			}
		};

		
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Message msg = new Message();
		    msg.what = what;
			if (alertHandler != null) {
				alertHandler.sendMessage(msg);
			}
			return false;
		}


		@Override
		public void onPrepared(MediaPlayer mp) {
		
			// Marks the player ready, so the timer task starts posting progress updates.
			isPrepared = true;
			// 如果isFreeze是true，先不start()，否则在弹出网络dialog的状态下，音乐开始播放了
			if (!isFreeze) {
				// 开始播放
				mediaPlayer.start();
				// Uses speedArray[currentSpeed], which is 1.0 with the default index of 1.
				mediaPlayer.setPlaybackSpeed(Float
						.parseFloat(speedArray[currentSpeed]));
			}
			// 用户预先点击暂停，prepare->start，这时我们pause()
			if (isPlaying == null || isPlaying) {
			} else {
				mediaPlayer.pause();
			}
			if (currentPosition > 0) {
				// 视频中断，重新恢复播放进度
				mediaPlayer.seekTo(currentPosition);
			}
			// Definitions become available only after prepare, so the quality grid is rebuilt on
			// every prepare.
			definitionMap = mediaPlayer.getDefinitions();
			getDefinition();
			bufferProgressBar.setVisibility(View.GONE);
			videoDuration.setText(ParamsUtil.millsecondsToStr((int) mediaPlayer.getDuration()));
		
     	}

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			// The buffering percent is used as the secondary progress without the scaling applied
			// to the primary progress.
			skbProgress.setSecondaryProgress(percent);
			
		}

}
