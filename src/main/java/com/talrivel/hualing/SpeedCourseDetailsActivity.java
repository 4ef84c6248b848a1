/*
 * Shows one course's detail page with an inline player for its lessons and tabs for introduction,
 * chapters and, when the site switch allows it, discussion. initView starts a request chain:
 * getShare reads the site switches, and on failure, on a parse error or after a non-empty reply it
 * asks for the course details, whose reply builds the tab fragments in the ViewPager. The play
 * button, the next button and the "playVideo" broadcast all go through verificationPlayVideo. By
 * the file type in its reply, a lesson goes to the CC video path (getPlayVideoType, playVideoType,
 * initPlayHander, initPlayInfo, then surfaceCreated and onPrepared), to an Android MediaPlayer
 * audio path, or to WebViewCoursePlay for picture-plus-sound lessons. The flags isPrepared,
 * ispause, isFreeze, isPlaying and definitionChangeFlag carry player state across lifecycle
 * callbacks, definition switches and surface recreation. Timers drive the seek bar, the
 * control-bar auto-hide and a study-time upload every 10 seconds.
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
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bokecc.sdk.mobile.exception.ErrorCode;
import com.bokecc.sdk.mobile.live.util.HttpUtil;
import com.bokecc.sdk.mobile.play.DWIjkMediaPlayer;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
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
import com.talrivel.view.PopMenu;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.Header;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**高速课程详情界面*/
public class SpeedCourseDetailsActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnVideoSizeChangedListener, IMediaPlayer.OnErrorListener,
        SurfaceHolder.Callback, SeekBar.OnSeekBarChangeListener, SensorEventListener {
    /**
     * One loopj client carries every request to the course server; only the study-time upload uses
     * okHttpClient instead.
     */
    private AsyncHttpClient httpClient;
    /**
     * courseId is 0 when the starting intent has no extra. A userId of 0 is treated as no
     * signed-in user: collecting then opens LoginActivity, the player gets no custom id and no
     * study time is uploaded.
     */
    private int courseId, userId;
    private RelativeLayout titleLayout;
    private ImageView courseImage, layerImage, playVideo;  //课程图片，遮罩图片，播放按钮
    private ViewPager viewPager;
    private TextView course_introduce, course_zhang, course_discuss, videoDuration, playDuration; //底部课程介绍，章节，讨论按钮文字，整个视频时长，已播放时长
    private LinearLayout bottomBackLayout, topBackLayout, collectLayout, downLoadLayout, opinionLayout, shareLayout,
            audioLayout;
    private DWIjkMediaPlayer mediaPlayer;
    private ShareDialog shareDialog;
    private PublicEntity publicEntity;
    private List<Fragment> fragments;
    private CourseRecommendFragment courseRecommendFragment;
    private CourseSectionFragment courseSectionFragment;    //课程介绍，章节，讨论Fragment
    private CourseDiscussFragment courseDiscussFragment;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private RelativeLayout playAllLayout, playerBottomLayout, video_title_layout;
    private IjkPlayerHander ijkPlayerHander;
    /**
     * isPrepared is true from onPrepared until the next reset or surface loss. ispause, despite
     * its name, is true when the clip should play and false when the user or onPause left it
     * paused. isFreeze records an onPause that came before preparation finished. fav is true when
     * the course is not collected yet, so a tap adds it. isStart lets the auto-hide countdown task
     * be scheduled only once.
     */
    private boolean isLocalPlay, isPrepared, isFreeze = false, isStart = true, fav = true, ispause = true;
    private SeekBar skbProgress;
    /**
     * Seek target in milliseconds, worked out on every seek bar change and applied when the finger
     * lifts.
     */
    private int progress;
    private ImageView btnPlay, nextBtn;
    private Animation animation;
    private Intent intent;
    private Button speedPlayBtn; // 播放速率
    /**
     * Shared by the one-second auto-hide countdown and the one-second video progress task;
     * cancelling it in onDestroy stops both.
     */
    private Timer timer = new Timer();
    private EntityCourse course;
    private ImageLoader imageLoader;
    /**
     * Built on the main thread, so the countdown's messages are handled there. Each surface tap
     * sets vcodenum to 10 and message 3 arrives once a second, so the controls hide about ten
     * seconds after the last tap. vcodenum keeps falling below zero afterwards, so the hide
     * happens once per tap.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    // 倒计时结束后隐藏控制条
                    vcodenum--;
                    if (vcodenum == 0) {
                        playerBottomLayout.setVisibility(View.GONE);
                        video_title_layout.setVisibility(View.GONE);
                        try {
                            // definitionMenu stays null until the first onPrepared builds it, so
                            // the catch covers a countdown that ends before any clip is prepared.
                            speedPlayMenu.dismiss();
                            definitionMenu.dismiss();
                        } catch (Exception e) {
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Paths that the player path prefixes with nothing (video) or with Address.IMAGE_NET (audio).
     */
    private String videoUrl, voiceUrl; // 播放视频链接地址
    /**
     * isVideo and isAudio choose which player the play button and seek bar act on. isAudioStop is
     * true while audio is paused or finished and also stops the progress poll. isAudioFreeze marks
     * a pause made by onPause, so only that pause is undone in onResume. isVoice lets onError
     * swallow one error after the picture-plus-sound screen is opened.
     */
    private boolean isVideo,/*判断是否是视频类型*/isAudio,/*判断是否为音频类型*/isAudioStop, /*音频是否播放*/isAudioFreeze, /*音频是否被onPause暂停*/isVoice/*是否为图文加声音类*/; // 判断是音频还是视频
    private MediaPlayer audioMediaPlayer;
    /**
     * Position in milliseconds kept across surface loss and definition switches; onPrepared seeks
     * back to it when it is above zero, and initPlayInfo sets it to 0 for a new clip.
     */
    private int currentPosition;
    private LinearLayout course_introduce_linear, course_zhang_linear, course_discuss_linear, bottom_menu;
    /**
     * Boxed and null until the first onPause or definition switch, which is why onResume checks
     * for null before reading it.
     */
    private Boolean isPlaying;
    /**
     * Whether the course was bought, from the course details; it only chooses which message a
     * refused play shows.
     */
    private boolean isok;
    private ProgressDialog progressDialog;
    private ImageView course_introduce_image, course_zhang_image, course_discuss_image, collect_image;
    /**
     * kpointId is the lesson being played and is also sent with each study-time upload.
     */
    private int isfree, kpointId;
    /**
     * Maps each definition label to its player code, filled in onPrepared; its key order sets the
     * order of the definition menu.
     */
    private Map<String, Integer> definitionMap;
    private View one, two;
    private TextView video_textText;
    private ImageView video_back;
    /**
     * wifi is the live network check; isWifi is the stored preference. When the preference is on
     * and the device is not on wifi, playing and downloading are refused.
     */
    private boolean wifi, isWifi;
    private BroadCastReceiver receiver;
    private DemoApplication demoApplication;
    /**
     * Set from the discussion switch in getShare before getCourseDetails runs, so initFragments
     * knows whether to add the third page.
     */
    private Boolean successCourse = false;
    private boolean isSurfaceDestroy;
    /**
     * playCoursePosition is the chapter index and playPosition the child index inside it; the next
     * button advances from these, the play button resets both to 0 and the "playVideo" broadcast
     * sets them.
     */
    private int playPosition = 0, playCoursePosition = 0;
    /**
     * Indexes into speedArray and screenSizeArray; 1 means "1.0" speed and "100%" size.
     */
    private int currentSpeedFlag = 1, currentScreenSizeFlag = 1;  // 默认是1.0倍速播放
    private Timer visible_gone;
    private CircleImageView playAudioImage;
    /**
     * Set to the live instance in initView.
     */
    private static Activity activity;
    private final String[] speedArray = {"0.5", "1.0", "1.5", "2.0"};// 播放速度
    private final String[] screenSizeArray = {"满屏", "100%", "75%", "50%"};// 画面尺寸
    private PopMenu speedPlayMenu, definitionMenu;
    /**
     * Last accelerometer reading per axis, cut to whole numbers, compared with the next reading to
     * detect a shake.
     */
    private int mX, mY, mZ;
    private boolean firstInitDefinition = true;
    private SensorManager sensorManager;
    /**
     * Index highlighted each time the definition menu is rebuilt, so a switch survives the next
     * onPrepared.
     */
    private int currentDefinition = 0;
    /**
     * Set while a definition switch is under way so surfaceCreated leaves preparation to
     * setDefinition instead of calling prepareAsync.
     */
    boolean definitionChangeFlag = false;
    private TimerTask timerTask;
    private String[] definitionArray;
    private Button definitionBtn;
    private Boolean temp = true;
    /**
     * Time in whole seconds of the last shake that handed orientation back to the sensor.
     */
    private long lastTimeStamp = 0;
    private ProgressBar bufferProgressBar;
    /**
     * Seconds left before the controls hide; see handler.
     */
    private int vcodenum;
    private ImageView fullImage;
    /**
     * screenWidth is read once and cached; screenOrientation is 0 for the portrait player and 1
     * for full screen and decides what back does.
     */
    private int screenWidth, screenOrientation; //设置播放器大小

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and userId must be in place before initView runs, since it finds views and
        // sets the player's custom id from userId.
        setContentView(R.layout.activity_speed_course_details);
        getIntentMessage();
        HttpUtil.LOG_LEVEL = HttpUtil.HttpLogLevel.DETAIL;
        demoApplication = (DemoApplication) getApplication();
        super.onCreate(savedInstanceState);
    }

    private void getIntentMessage() {
        // getSharedPreferences with mode 0 is private mode; a missing userId reads as 0, the
        // signed-out value.
        courseId = getIntent().getIntExtra("courseId", 0);
        userId = getSharedPreferences("userId", 0).getInt("userId", 0);
    }

    /**
     * Returns the instance initView stored; when none has been stored yet, a new object is made
     * with new and stored in its place.
     */
    public static Activity getInstence() {
        if (activity == null) {
            activity = new SpeedCourseDetailsActivity();
        }
        return activity;
    }

    @Override
    public void initView() {
        okHttpClient = new OkHttpClient();
        activity = this;
        nextBtn = (ImageView) findViewById(R.id.next_btn);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        progressDialog = new ProgressDialog(this);
        httpClient = new AsyncHttpClient();
        fragments = new ArrayList<Fragment>();
        intent = new Intent();
        // Defaults to true, so wifi-only playback holds until the user turns the preference off.
        isWifi = getSharedPreferences("wifi", 0).getBoolean("wifi", true);
        // A linear interpolator keeps the animation at one speed; it runs on the audio cover image
        // while audio plays and is cleared on pause.
        animation = AnimationUtils.loadAnimation(this, R.anim.tip);
        LinearInterpolator lin = new LinearInterpolator();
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
        playAllLayout = (RelativeLayout) findViewById(R.id.playAllLayout);
        layerImage = (ImageView) findViewById(R.id.layerImage);
        video_title_layout = (RelativeLayout) findViewById(R.id.video_title_layout);
        video_back = (ImageView) findViewById(R.id.video_back);
        video_textText = (TextView) findViewById(R.id.video_title);
        playVideo = (ImageView) findViewById(R.id.playVideo);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        playDuration = (TextView) findViewById(R.id.playDuration);
        playerBottomLayout = (RelativeLayout) findViewById(R.id.playerBottomLayout);
        videoDuration = (TextView) findViewById(R.id.videoDuration);
        skbProgress = (SeekBar) findViewById(R.id.skbProgress);
        bufferProgressBar = (ProgressBar) findViewById(R.id.bufferProgressBar);
        btnPlay = (ImageView) findViewById(R.id.btnPlay);
        fullImage = (ImageView) findViewById(R.id.playScreen);
        audioLayout = (LinearLayout) findViewById(R.id.audioLayout);
        playAudioImage = (CircleImageView) findViewById(R.id.audioImage);
        speedPlayBtn = (Button) findViewById(R.id.speedPlayBtn);

        mediaPlayer = new DWIjkMediaPlayer();
        // Only a signed-in user gets a custom id, of the form "android" plus the id.
        if (userId != 0) {
            mediaPlayer.setCustomId("android" + userId);
        }
        // 播放器
        surfaceHolder = surfaceView.getHolder();
        // A 32-bit RGBA surface format for the video output.
        surfaceHolder.setFormat(PixelFormat.RGBA_8888);
       /* **********************课程介绍*******************************/
        course_introduce = (TextView) findViewById(R.id.course_introduce);
        course_zhang = (TextView) findViewById(R.id.course_zhang);
        course_discuss = (TextView) findViewById(R.id.course_discuss);
        //清晰度按钮
        definitionBtn = (Button) findViewById(R.id.definitionBtn);
        definitionBtn.setOnClickListener(this);
        bottom_menu = (LinearLayout) findViewById(R.id.bottom_menu);
        // 底部课程介绍、章节、讨论按钮
        course_introduce_linear = (LinearLayout) findViewById(R.id.course_introduce_linear);
        course_zhang_linear = (LinearLayout) findViewById(R.id.course_zhang_linear);
        course_discuss_linear = (LinearLayout) findViewById(R.id.course_discuss_linear);
        one = findViewById(R.id.one);
        two = findViewById(R.id.two);
        course_introduce_image = (ImageView) findViewById(R.id.course_introduce_image);
        course_zhang_image = (ImageView) findViewById(R.id.course_zhang_image);
        course_discuss_image = (ImageView) findViewById(R.id.course_discuss_image);

        // 初始化速率
        initSpeedPlayMenu();

        // getShare must come first: its reply sets successCourse, which initFragments reads when
        // the course details arrive.
        getShare(); //获取智能选择，是否转发
        setPlayViewSize(0);
        startStudyTimer();
    }

    private void initSpeedPlayMenu() {
        // 加载倍速菜单
        speedPlayMenu = new PopMenu(SpeedCourseDetailsActivity.this, R.drawable.popup, currentSpeedFlag);
        speedPlayMenu.addItems(speedArray);
        speedPlayMenu.setOnItemClickListener(new PopMenu.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                currentSpeedFlag = index;
                String speed = speedArray[index];
                Toast.makeText(getApplicationContext(), speed + "倍速播放", Toast.LENGTH_SHORT).show();
                mediaPlayer.setSpeed(Float.parseFloat(speed));
            }
        });
    }

    /**
     * 获取智能选择转发栏目
     */
    private void getShare() {
        // Reads the share and discussion switches; only the value "ON" shows the share button or
        // adds the discussion tab.
        Log.i("lala", Address.WEBSITE_VERIFY_LIST);
        httpClient.get(Address.WEBSITE_VERIFY_LIST, new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                HttpUtils.showProgressDialog(progressDialog);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                HttpUtils.exitProgressDialog(progressDialog);
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        // A local shadows the field here, so this reply does not replace the
                        // course details later read from publicEntity.
                        PublicEntity publicEntity = JSON.parseObject(responseString, PublicEntity.class);
                        boolean success = publicEntity.isSuccess();
                        EntityPublic entityPublic = publicEntity.getEntity();
                        String Transpond = entityPublic.getVerifyTranspond();
                        String verifyCourseDiscuss = entityPublic.getVerifyCourseDiscuss();
                        if (success) {
                            Log.i("lala", Transpond);
                            // If either switch value is null, equals throws and the catch still
                            // asks for the course details.
                            if (Transpond.equals("ON")) {
                                shareLayout.setVisibility(View.VISIBLE);
                            } else {
                                shareLayout.setVisibility(View.GONE);
                            }
                            if (verifyCourseDiscuss.equals("ON")) {
                                successCourse = true;
                                course_discuss_linear.setVisibility(View.VISIBLE);
                                two.setVisibility(View.VISIBLE);
                            } else {
                                successCourse = false;
                                course_discuss_linear.setVisibility(View.GONE);
                                two.setVisibility(View.GONE);
                            }

                        }
                        // The details request follows whether or not the switches were read; only
                        // an empty body ends the chain with no details.
                        getCourseDetails(courseId, userId);    //获取课程详情
                    } catch (Exception e) {
                        getCourseDetails(courseId, userId);    //获取课程详情
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                HttpUtils.exitProgressDialog(progressDialog);
                getCourseDetails(courseId, userId);    //获取课程详情
            }

        });

    }


    /**
     * 获取课程详情
     */
    private void getCourseDetails(int courseId, int userId) {
        // Posts courseId and userId; the server's isFav and isIsok depend on the user, so a
        // signed-out userId of 0 gets the unbought, uncollected view.
        RequestParams rp = new RequestParams();
        rp.put("courseId", courseId);
        rp.put("userId", userId);
        Log.i("lala", Address.COURSE_DETAILS + "?" + rp.toString());
        httpClient.post(Address.COURSE_DETAILS, rp, new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                HttpUtils.showProgressDialog(progressDialog);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                HttpUtils.exitProgressDialog(progressDialog);
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        // Stored in the field because the play, download, share and next handlers
                        // and the broadcast handler all read the course details from it.
                        publicEntity = JSON.parseObject(responseString, PublicEntity.class);
                        String message = publicEntity.getMessage();
                        if (publicEntity.isSuccess()) {
                            video_textText.setText(publicEntity.getEntity().getCourse().getName());
                            fav = publicEntity.getEntity().isFav(); //用来判断已收藏还是取消收藏
                            // fav true means not collected, so both the signed-out case and fav
                            // true show the empty icon and only fav false shows collect_yes.
                            if (userId == 0) {
                                collect_image.setBackgroundResource(R.drawable.collect);
                            } else if (fav) {
                                collect_image.setBackgroundResource(R.drawable.collect);
                            } else {
                                collect_image.setBackgroundResource(R.drawable.collect_yes);
                            }
                            isok = publicEntity.getEntity().isIsok();/*判断是否购买课程*/
                            course = publicEntity.getEntity().getCourse();
                            imageLoader.displayImage(Address.IMAGE_NET + course.getMobileLogo(), courseImage, HttpUtils.getDisPlay());// 显示课程图片
                            imageLoader.displayImage(Address.IMAGE_NET + course.getMobileLogo(), playAudioImage, HttpUtils.getDisPlay());// 显示音频课程图片

                            // initFragments appends to the shared list, so each successful reply
                            // adds its pages to whatever the list already holds.
                            initFragments();
                            Bundle bundle = new Bundle();
                            // The same bundle goes to every page, so all tabs read the one course
                            // details object.
                            bundle.putSerializable("publicEntity", publicEntity);
                            courseRecommendFragment.setArguments(bundle);
                            courseSectionFragment.setArguments(bundle);
                            if (successCourse) {
                                courseDiscussFragment.setArguments(bundle);
                            }
                            // A limit equal to the page count keeps every page alive, so switching
                            // tabs does not rebuild them.
                            viewPager.setOffscreenPageLimit(fragments.size());
                            viewPager.setAdapter(new CoursePagerAdapater(getSupportFragmentManager(), fragments));
                        } else {
                            // A refused request shows the server's message; parse errors below are
                            // dropped and the page stays empty.
                            ConstantUtils.showMsg(SpeedCourseDetailsActivity.this, message);
                        }

                    } catch (Exception e) {
                        // 数据解析有误
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                HttpUtils.exitProgressDialog(progressDialog);
            }
        });
    }

    /**
     * 初始化Fragments
     */
    private void initFragments() {
        // Page order must match the tabs: 0 is the introduction, 1 the chapters and 2 the
        // discussion, as used by setCurrentItem and onPageSelected.
        fragments.add(courseRecommendFragment = new CourseRecommendFragment());
        fragments.add(courseSectionFragment = new CourseSectionFragment());
        if (successCourse)
            fragments.add(courseDiscussFragment = new CourseDiscussFragment());

    }


    @Override
    public void addOnClick() {
        // Every control routes to onClick; the surface callback added here is what later prepares
        // the player in surfaceCreated.
        topBackLayout.setOnClickListener(this);
        bottomBackLayout.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        downLoadLayout.setOnClickListener(this);
        opinionLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        video_back.setOnClickListener(this);//视频返回按钮监听
        playVideo.setOnClickListener(this);//播放监听
        viewPager.setOnPageChangeListener(this);
        surfaceView.setOnClickListener(this);//点击显示控制条
        surfaceHolder.addCallback(this);
        skbProgress.setOnSeekBarChangeListener(this); // 播放滚动条监听
        btnPlay.setOnClickListener(this); // 开始或暂定
        fullImage.setOnClickListener(this);
        speedPlayBtn.setOnClickListener(this); // 设置播放速率
        course_introduce_linear.setOnClickListener(this);
        course_zhang_linear.setOnClickListener(this);
        course_discuss_linear.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // A fresh intent for the simple screens opened below, separate from the field intent used
        // by playAtlasType.
        final Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.topBackLayout:
            case R.id.bottomBackLayout:
                finish();
                break;
            case R.id.collectLayout:
                // Signed-out users go to login; otherwise fav picks between adding (true) and
                // cancelling (false).
                if (userId == 0) {
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (fav) { //点击收藏
                        getAddCourseCollect(courseId, userId);
                    } else {//取消收藏
                        cancelCollect(userId, courseId);
                    }

                }
                break;
            case R.id.downLoadLayout:
                // Before the details arrive publicEntity is null, and the exception is caught, so
                // a tap then does nothing.
                try {
                    if (publicEntity.getEntity() != null) {
                        wifi = NetWorkUtils.isWIFI(SpeedCourseDetailsActivity.this);
                        if (isWifi && !wifi) {
                            ConstantUtils.showMsg(SpeedCourseDetailsActivity.this, "请在wifi下观看和下载");
                        } else {
                            // getIsPay 1 needs a bought course before the download picker opens, 0
                            // opens it at once, and any other value does nothing.
                            if (course.getIsPay() == 1) {/*判断是否收费*/
                                if (publicEntity.getEntity().isIsok()) {/*课程是否购买*/
                                    Intent downLoad_intent = new Intent(SpeedCourseDetailsActivity.this, DownLoadSelectActivity.class);
                                    downLoad_intent.putExtra("publicEntity", publicEntity);
                                    startActivity(downLoad_intent);
                                } else {
                                    Toast.makeText(SpeedCourseDetailsActivity.this, "请先购买", Toast.LENGTH_SHORT).show();
                                }
                            } else if (course.getIsPay() == 0) {
                                Intent downLoad_intent = new Intent(SpeedCourseDetailsActivity.this, DownLoadSelectActivity.class);
                                downLoad_intent.putExtra("publicEntity", publicEntity);
                                startActivity(downLoad_intent);
                            }
                        }
                    }
                } catch (Exception e) {

                }
                break;
            case R.id.opinionLayout:
                intent.setClass(this, OpinionFeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.shareLayout:
                if (publicEntity.isSuccess()) {
                    // The dialog is made once and reused; the course is handed over after the
                    // first show.
                    if (shareDialog == null) {
                        shareDialog = new ShareDialog(SpeedCourseDetailsActivity.this, R.style.custom_dialog);
                        shareDialog.setCancelable(false);
                        shareDialog.show();
                        shareDialog.setEntityCourse(publicEntity.getEntity().getCourse(), true, false, false);
                    } else {
                        shareDialog.show();
                    }
                }
                break;
            case R.id.playVideo:
                // Starts from the course's default lesson and resets the next-button cursor to the
                // first child of the first chapter.
                if (publicEntity != null && publicEntity.getEntity() != null) {
                    wifi = NetWorkUtils.isWIFI(SpeedCourseDetailsActivity.this);
                    if (isWifi && !wifi) {
                        ConstantUtils.showMsg(SpeedCourseDetailsActivity.this, "请在wifi下观看和下载");
                    } else {
                        playPosition = 0;
                        playCoursePosition = 0;
                        kpointId = publicEntity.getEntity().getDefaultKpointId();
                        verificationPlayVideo(userId, kpointId, courseId);
                    }
                }
                break;
            case R.id.video_back:    //视频返回
                // In full screen back returns to portrait; in portrait it closes the page.
                if (screenOrientation == 0) {
                    finish();
                } else if (screenOrientation == 1) {
                    setScreenOrientation(0);
                }
                break;
            case R.id.btnPlay:  //开始暂停
                // Audio toggles on isAudioStop, which also pauses or resumes the progress poll.
                // Video is only toggled once prepared, and ispause records the choice so
                // onPrepared and onPause keep it.
                if (isAudio) { // 音频
                    if (isAudioStop) {
                        isAudioStop = false;
                        audioMediaPlayer.start();
                        btnPlay.setImageResource(R.drawable.media_pause);
                        playAudioImage.startAnimation(animation);
                    } else {
                        isAudioStop = true;
                        audioMediaPlayer.pause();
                        btnPlay.setImageResource(R.drawable.media_play);
                        playAudioImage.clearAnimation();
                    }
                } else {
                    if (isPrepared) { // 已初始化视频
                        if (mediaPlayer.isPlaying()) {
                            ispause = false;
                            mediaPlayer.pause();
                            btnPlay.setImageResource(R.drawable.media_play);
                        } else {
                            mediaPlayer.start();
                            ispause = true;
                            btnPlay.setImageResource(R.drawable.media_pause);
                        }
                    }
                }
                break;
            case R.id.definitionBtn:    //清晰度选择
                definitionMenu.showAsDropDown(view);
                break;
            case R.id.speedPlayBtn:    //播放倍速
                speedPlayMenu.showAsDropDown(view);
                break;
            case R.id.playScreen:   //全屏播放
                if (screenOrientation == 0) {
                    setScreenOrientation(1);
                } else if (screenOrientation == 1) {
                    setScreenOrientation(0);
                }
                break;
            case R.id.surfaceView:  //surfaceview播放窗口
                // A tap hides visible controls, and shows them again only once a video or audio
                // lesson is loaded.
                int playVieFlag = playerBottomLayout.getVisibility();
                if (playVieFlag == View.VISIBLE) {
                    playerBottomLayout.setVisibility(View.GONE);
                    video_title_layout.setVisibility(View.GONE);
                } else if (isVideo || isAudio) {
                    playerBottomLayout.setVisibility(View.VISIBLE);
                    video_title_layout.setVisibility(View.VISIBLE);
                }
                if (visible_gone == null) {
                    visible_gone = new Timer();
                }
                // Each tap restarts the ten-second countdown; the one-second task is scheduled
                // once and keeps ticking on timer until onDestroy.
                vcodenum = 10;
                if (isStart) {
                    isStart = false;
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.obtainMessage(3).sendToTarget();
                        }
                    }, 0, 1000);
                }

                break;
            case R.id.course_introduce_linear:    //点击课程介绍
                // Every tab resets all three tabs first and then highlights its own; a swipe
                // reaches the same styling through onPageSelected.
                setBackGroud();
                bottom_menu.setVisibility(View.GONE);
                one.setVisibility(View.GONE);
                if (successCourse) {
                    two.setVisibility(View.VISIBLE);
                } else {
                    two.setVisibility(View.GONE);
                }
                course_introduce_image.setBackgroundResource(R.drawable.course_introduction_yes);
                course_introduce_linear.setBackgroundResource(R.color.White);
                course_introduce.setTextColor(getResources().getColor(R.color.color_698AA7));
                viewPager.setCurrentItem(0);
                break;
            case R.id.course_zhang_linear:    //点击课程章节
                setBackGroud();
                bottom_menu.setVisibility(View.VISIBLE);
                course_zhang_image.setBackgroundResource(R.drawable.course_chapter_yes);
                course_zhang_linear.setBackgroundResource(R.color.White);
                one.setVisibility(View.GONE);
                two.setVisibility(View.GONE);
                course_zhang.setTextColor(getResources().getColor(R.color.color_698AA7));
                viewPager.setCurrentItem(1);
                break;
            case R.id.course_discuss_linear:    //点击讨论区
                setBackGroud();
                one.setVisibility(View.VISIBLE);
                two.setVisibility(View.GONE);
                course_discuss_linear.setBackgroundResource(R.color.White);
                course_discuss_image.setBackgroundResource(R.drawable.discussion_area_yes);
                bottom_menu.setVisibility(View.VISIBLE);
                course_discuss.setTextColor(getResources().getColor(R.color.color_698AA7));
                // Page 2 exists only when successCourse is true; otherwise this tab is hidden and
                // cannot be tapped.
                viewPager.setCurrentItem(2);
                break;
            case R.id.next_btn:
                // Advances to the next child in the current chapter, or to the first child of the
                // next chapter that has children.
                List<EntityCourse> courseKpointsList = publicEntity.getEntity().getCourseKpoints();
                // With chapter sizes 3, 0 and 2 and the cursor at chapter 0, child 2: no fourth
                // child exists, chapter 1 is skipped as empty, and child 0 of chapter 2 plays
                // next. Past the last non-empty chapter the toast shows instead.
                List<EntityCourse> childKpointsList = courseKpointsList.get(playCoursePosition).getChildKpoints();
                // True when a child exists after playPosition; for 3 children and playPosition 1,
                // 2 >= 2 holds and child 2 plays.
                if (childKpointsList.size() - 1 >= playPosition + 1) {
                    playPosition += 1;
                    int childId = childKpointsList.get(playPosition).getId();
                    // Moves the highlight in the chapter list before the new lesson is checked
                    // with the server.
                    courseSectionFragment.updateList(playCoursePosition, playPosition);
                    verificationPlayVideo(userId, childId, courseId);
                } else {
                    int nextCoursePosition = playCoursePosition + 1;
                    while (nextCoursePosition < courseKpointsList.size()
                            && courseKpointsList.get(nextCoursePosition).getChildKpoints().isEmpty()) {
                        nextCoursePosition++;
                    }
                    if (courseKpointsList.size() - 1 >= nextCoursePosition) {
                        playPosition = 0;
                        playCoursePosition = nextCoursePosition;
                        int childId = courseKpointsList.get(playCoursePosition).getChildKpoints().get(playPosition).getId();
                        courseSectionFragment.updateList(playCoursePosition, playPosition);
                        verificationPlayVideo(userId, childId, courseId);
                    } else {
                        Toast.makeText(this, "已经是最后一节课了", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    //背景颜色设置
    private void setBackGroud() {
        // Puts all three tabs in their unselected look so only the tab chosen afterwards is
        // highlighted.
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
     */
    private void cancelCollect(int userId, int courseId) {
        // Posts userId and courseId. On success fav becomes true, the "CancelCollection" broadcast
        // goes out and the icon returns to empty; the server's message shows either way.
        RequestParams rp = new RequestParams();
        rp.put("userId", userId);
        rp.put("courseId", courseId);
        Log.i("lala", Address.DELETE_COURSE_COLLECT + "?" + rp);
        httpClient.post(Address.CANCEL_COLLECT, rp, new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                HttpUtils.showProgressDialog(progressDialog);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                HttpUtils.exitProgressDialog(progressDialog);
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        PublicEntity publicEntity = JSON.parseObject(responseString, PublicEntity.class);
                        String message = publicEntity.getMessage();
                        if (publicEntity.isSuccess()) {

                            ConstantUtils.showMsg(SpeedCourseDetailsActivity.this, message);
                            fav = true;
                            Intent intent = new Intent("CancelCollection");
                            sendBroadcast(intent);
                            collect_image.setBackgroundResource(R.drawable.collect);
                        } else {
                            ConstantUtils.showMsg(SpeedCourseDetailsActivity.this, message);
                        }

                    } catch (Exception e) {
                        // 数据解析有误
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                HttpUtils.exitProgressDialog(progressDialog);
            }
        });
    }

    /**
     * 验证播放视频
     */
    private void verificationPlayVideo(final int userId, final int kpointId, int courseId) {
        // Asks the server whether this user may play the lesson. The reply goes into a local that
        // shadows the field, so the course details stay as they were.
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("kpointId", kpointId);
        params.put("courseId", courseId);
        Log.i("lala", Address.VERIFICATION_PLAY + "?" + params.toString());
        httpClient.post(Address.VERIFICATION_PLAY, params, new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                HttpUtils.showProgressDialog(progressDialog);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                HttpUtils.exitProgressDialog(progressDialog);
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        PublicEntity publicEntity = JSON.parseObject(responseString, PublicEntity.class);
                        String message = publicEntity.getMessage();
                        if (publicEntity.isSuccess()) {
                            EntityPublic entity = publicEntity.getEntity();
                            String fileType = entity.getFileType();
                            // "VIDEO" goes to the CC video path, "AUDIO" to the audio player, and
                            // any other non-empty type to the picture-plus-sound screen; an empty
                            // type does nothing.
                            if (!TextUtils.isEmpty(fileType)) {
                                if ("VIDEO".equals(fileType)) {
                                    getPlayVideoType(entity);
                                } else if ("AUDIO".equals(fileType)) { // 点击语音类型
                                    playAudioType(entity);
                                } else { // 图文加声音
                                    playAtlasType(userId, entity);
                                }

                            }
                        } else {    // 验证失败
                            // A bought course that is still refused gets a fixed message;
                            // otherwise the server's own message shows, whether or not the user is
                            // signed in.
                            if (isok) {
                                ConstantUtils.showMsg(SpeedCourseDetailsActivity.this, "该视频无法播放");
                            } else {
                                if (userId == 0) {
                                    ConstantUtils.showMsg(SpeedCourseDetailsActivity.this, message);
                                } else {
                                    ConstantUtils.showMsg(SpeedCourseDetailsActivity.this, message);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // 数据解析有误
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                HttpUtils.exitProgressDialog(progressDialog);
            }
        });
    }

    // 获取播放视频类型
    private void getPlayVideoType(final EntityPublic entity) {
        // Reads the player settings; only a lesson whose videoType is "CC" goes on, with the "CC"
        // part of the reply. Other types, failures and parse errors end here silently.
        httpClient.get(Address.GET_PLAYVIDEO_TYPE, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        PublicEntity publicEntity = JSON.parseObject(responseString, PublicEntity.class);
                        if (publicEntity.isSuccess()) {
                            EntityPublic videoEntity = publicEntity.getEntity();
                            if ("CC".equals(entity.getVideoType())) {// CC视频
                                videoEntity = videoEntity.getCC();
                                playVideoType(entity, videoEntity);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }

    /**
     * 视频类型播放
     */
    private void playVideoType(final EntityPublic entity, final EntityPublic videoEntity) {
        // The flags flip before the player is set up, so the play button and seek bar act on the
        // video player from here on.
        isVideo = true;
        isAudio = false;
        videoUrl = entity.getVideoUrl();
        playVideo.setVisibility(View.GONE);
        courseImage.setVisibility(View.GONE);
        layerImage.setVisibility(View.GONE);
        bufferProgressBar.setVisibility(View.VISIBLE);
        fullImage.setVisibility(View.VISIBLE);
        btnPlay.setImageResource(R.drawable.media_pause);
        audioLayout.setVisibility(View.GONE);
        playAudioImage.setVisibility(View.GONE);
        // An audio lesson stops, and its progress thread ends with its player.
        if (audioMediaPlayer != null) {
            audioMediaPlayer.release();
            audioMediaPlayer = null;
        }

        String videoType = entity.getVideoType();
        if (TextUtils.isEmpty(videoType)) {
            ConstantUtils.showMsg(this, "视频类型无返回");
        } else if (videoType.equals("CC")) {
            // initPlayHander must run before initPlayInfo: a TimerTask can be scheduled only once,
            // and initPlayInfo schedules the fresh task made here.
            initPlayHander();
            initPlayInfo();
        }
    }

    /**
     * 音频播放
     */
    private void playAudioType(EntityPublic entity) {
        // The lesson's path is joined to Address.IMAGE_NET to form the stream address.
        voiceUrl = entity.getVideoUrl();
        if (TextUtils.isEmpty(voiceUrl)) {
            ConstantUtils.showMsg(this, "无音频文件");
        } else {
            isAudio = true;
            isVideo = false;
            playVideo.setVisibility(View.GONE);
            courseImage.setVisibility(View.GONE);
            layerImage.setVisibility(View.VISIBLE);
            layerImage.setBackgroundResource(R.drawable.audio_bg);
            audioLayout.setVisibility(View.VISIBLE);
            playAudioImage.setVisibility(View.VISIBLE);
            fullImage.setVisibility(View.GONE);
            // A video lesson pauses, or stays paused if it is still preparing, and its progress
            // task stops.
            ispause = false;
            if (isPrepared) {
                mediaPlayer.pause();
            }
            if (timerTask != null) {
                timerTask.cancel();
            }
            // The old player is reset and released before it is replaced by the newly created one.
            if (audioMediaPlayer != null) {
                audioMediaPlayer.reset();
                audioMediaPlayer.release();
            }
            // MediaPlayer.create returns a player that is already prepared, so its position and
            // duration can be read and shown at once.
            final MediaPlayer player = audioMediaPlayer = MediaPlayer.create(this, Uri.parse(Address.IMAGE_NET + voiceUrl));
            playDuration.setText(ParamsUtil.millsecondsToStr(audioMediaPlayer.getCurrentPosition()));
            videoDuration.setText(ParamsUtil.millsecondsToStr(audioMediaPlayer.getDuration()));
            audioMediaPlayer.start();
            playAudioImage.startAnimation(animation);
            // Polls once a second to move the audio progress bar until this player is replaced or
            // released. The UI update runs on the main thread, and the poll is skipped while
            // isAudioStop is set.
            new Thread(new Runnable() {
                public void run() {
                    while (player == audioMediaPlayer) {
                        try {
                            Thread.sleep(1000);
                            if (!isAudioStop) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The field may have changed between posting and running
                                        // on the main thread, so the check is repeated before
                                        // touching it.
                                        if (player != audioMediaPlayer) {
                                            return;
                                        }
                                        // 当前位置 更新播放进度
                                        int position = audioMediaPlayer.getCurrentPosition();
                                        // 总长度
                                        int duration = audioMediaPlayer.getDuration();
                                        if (duration > 0) {
                                            // At the end the poll stops and the play icon shows,
                                            // so the next tap on play starts the same player
                                            // again.
                                            if (position >= duration) {
                                                isAudioStop = true;
                                                btnPlay.setImageResource(R.drawable.media_play);
                                                playAudioImage.clearAnimation();
                                            }
                                            // With a bar max of 1000, position 30000 and duration
                                            // 120000, the bar moves to 1000 * 30000 / 120000 =
                                            // 250.
                                            long pos = skbProgress.getMax() * position / duration;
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
        }
    }

    // 图文加声音类型
    private void playAtlasType(int userId, EntityPublic entity) {
        // isVoice makes onError ignore the next player error. The field intent is reused and
        // carries the lesson id from the reply and the course name from the stored details.
        isVoice = true;
        intent.setClass(this, WebViewCoursePlay.class);
        intent.putExtra("userId", userId);
        intent.putExtra("kpointId", entity.getKpointId());
        intent.putExtra("courseName", publicEntity.getEntity().getCourse().getName());
        startActivity(intent);
    }

    /**
     * 是否购买提示
     */
    public void getAlerDialog() {
        // The positive button opens the order screen with the stored course details; the negative
        // one just closes the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("温馨提示！").setMessage("您未购买该课程,是否购买该课程!")
                .setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // 点击"确认"后的操作
                        try {
                            Intent pay_intent = new Intent(SpeedCourseDetailsActivity.this, ConfirmOrderActivity.class);
                            pay_intent.putExtra("publicEntity", publicEntity);
                            startActivity(pay_intent);
                        } catch (Exception e) {
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // 点击"取消"后的操作
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * 加入收藏夹
     */
    private void getAddCourseCollect(int courseId, int userId) {
        // Posts courseId and userId and always shows the server's message. Only a success sends
        // the "collection" broadcast, sets fav to false and shows the filled icon.
        RequestParams rp = new RequestParams();
        rp.put("courseId", courseId);
        rp.put("userId", userId);
        httpClient.post(Address.ADD_COURSE_COLLECT, rp, new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                HttpUtils.showProgressDialog(progressDialog);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                HttpUtils.exitProgressDialog(progressDialog);
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        PublicEntity publicEntity = JSON.parseObject(responseString, PublicEntity.class);
                        String message = publicEntity.getMessage();
                        ConstantUtils.showMsg(SpeedCourseDetailsActivity.this, message);
                        if (!publicEntity.isSuccess()) {
                            return;
                        }
                        Intent intent = new Intent("collection");
                        sendBroadcast(intent);
                        fav = false;
                        collect_image.setBackgroundResource(R.drawable.collect_yes);
                    } catch (Exception e) {
                        // 数据解析有误
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                HttpUtils.exitProgressDialog(progressDialog);
            }
        });
    }

    /**
     * 初始化播放Hander
     */

    private void initPlayHander() {

        // Each clip gets a new handler and a new task; the old task is cancelled so only one posts
        // progress at a time.
        ijkPlayerHander = new IjkPlayerHander();
        if (timerTask != null) {
            timerTask.cancel();
        }
        // Runs on the timer thread and only posts message 0, so the UI update happens on the main
        // thread, and only while the player is prepared.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (isPrepared) {
                    ijkPlayerHander.sendEmptyMessage(0);
                }
            }
        };
    }

    /**
     * 初始化播放信息
     */
    private void initPlayInfo() {
        // isPrepared goes false first so the progress task, the study upload and the definition
        // menu treat the player as not ready until onPrepared.
        isPrepared = false;
        String ccUserId = "YOUR_CC_USER_ID";
        String key = "YOUR_CC_API_KEY";
        // No delay and a one-second period; the task does nothing until isPrepared turns true.
        timer.schedule(timerTask, 0, 1000);
        // stop and reset clear the previous clip before the new play info is set.
        mediaPlayer.stop();
        mediaPlayer.reset();
        currentPosition = 0;
        // A new clip is prepared in surfaceCreated and plays when prepared, whatever the last clip's
        // definition change or pause left.
        definitionChangeFlag = false;
        ispause = true;
        mediaPlayer.setOnErrorListener(this);
        // The DRM server port comes from the application object, which the player needs for
        // protected streams.
        mediaPlayer.setDRMServerPort(demoApplication.getDrmServerPort());
        try {
            Log.i("lala", videoUrl + "///////");
            mediaPlayer.setVideoPlayInfo(videoUrl, ccUserId, key, SpeedCourseDetailsActivity.this);
            // Playback waits for surfaceCreated, which attaches the surface and calls
            // prepareAsync.
            surfaceView.setVisibility(View.INVISIBLE);
            surfaceView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * ************************下面是具体播放内容*************************
     */
    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
        try {
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            if (isLocalPlay) {
                mediaPlayer.setDRMVideoPath(videoUrl, this);
            }
            if (!definitionChangeFlag) {
                mediaPlayer.prepareAsync();
            }
        } catch (Exception e) {
            // 防止播放异常时退出
            Log.e("videoPlayer", "error", e);
        }
        Log.i("videoPlayer", "surface created");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        if (mediaPlayer != null) {
            if (isPrepared) {
                currentPosition = (int) (mediaPlayer.getCurrentPosition());
            }
            isPrepared = false;
            isSurfaceDestroy = true;
            mediaPlayer.reset();
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int width1, int height1) {
        // 拿到视频高宽并重设SurfaceHolder大小
        surfaceHolder.setFixedSize(width, height);
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer arg0, int bufferingProgress) {

    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        if (isVoice) {
            isVoice = false;
        } else {
            Message msg = new Message();
            msg.what = what;
            alertHandler.sendMessage(msg);
        }
        return false;
    }

    /**
     * Only the three ErrorCode values get a dialog; any other code is treated as a system error
     * and shows nothing. OK brings back the play button and cover and hides the spinner.
     */
    private Handler alertHandler = new Handler() {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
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
            super.handleMessage(msg);
            String errorMessage = "";
            boolean isSystemError = false;
            if (ErrorCode.INVALID_REQUEST.Value() == msg.what) {
                errorMessage = "无法播放此视频，请检查视频状态";
            } else if (ErrorCode.NETWORK_ERROR.Value() == msg.what) {
                errorMessage = "无法播放此视频，请检查网络状态";
            } else if (ErrorCode.PROCESS_FAIL.Value() == msg.what) {
                errorMessage = "无法播放此视频，请检查帐户信息";
            } else {
                isSystemError = true;
            }

            if (!isSystemError) {
                builder = new AlertDialog.Builder(SpeedCourseDetailsActivity.this);
                builder.setTitle("提示").setMessage(errorMessage).setPositiveButton("OK", onClickListener).setCancelable(false)
                        .show();
            }
        }
    };

    @Override
    public void onPrepared(IMediaPlayer mediaplayer) {
        // From here the progress task posts, the study upload runs and a definition switch
        // captures the position.
        isPrepared = true;
        // ispause true means playback was wanted, so the clip starts at the chosen speed.
        if (ispause) {
            mediaPlayer.start();
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setSpeed(Float.parseFloat(speedArray[currentSpeedFlag]));
        }
        bufferProgressBar.setVisibility(View.GONE);
        videoDuration.setText(ParamsUtil.millsecondsToStr((int) mediaPlayer.getDuration()));
        // Above zero only after surface loss or a definition switch; initPlayInfo zeroes it for a
        // new clip, which then starts at the beginning.
        if (currentPosition > 0) {
            mediaPlayer.seekTo(currentPosition);
        }
        // The definitions come from the prepared player, so the menu is rebuilt on every
        // onPrepared.
        definitionMap = mediaPlayer.getDefinitions();

        initDefinitionPopMenu();

        // isFreeze is set when onPause arrives before preparation finishes; in that case autoplay
        // is held until onResume clears it. A clip that was paused (ispause false) stays paused.
        if (!isFreeze && ispause) { // 不是暂停状态自动播放
            mediaPlayer.start();
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setSpeed(Float.parseFloat(speedArray[currentSpeedFlag]));
        }
        bufferProgressBar.setVisibility(View.GONE);
        // The buffer takes the video's size, then the view is sized by the current screen-size
        // choice and centred.
        surfaceHolder.setFixedSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        RelativeLayout.LayoutParams params = getScreenSizeParams(currentScreenSizeFlag);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        surfaceView.setLayoutParams(params);
        videoDuration.setText(ParamsUtil.millsecondsToStr((int) mediaPlayer.getDuration()));
    }


    /**
     * The labels are turned into an array once, and a click maps its index back to a code through
     * that same array, so menu order and lookup always agree.
     */
    private void initDefinitionPopMenu() {
        definitionMenu = new PopMenu(SpeedCourseDetailsActivity.this, R.drawable.popup, currentDefinition);
        definitionArray = new String[]{};
        definitionArray = definitionMap.keySet().toArray(definitionArray);
        definitionMenu.addItems(definitionArray);
        definitionMenu.setOnItemClickListener(new PopMenu.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                try {
                    // Position and playing state are saved so the clip resumes at the same point
                    // once prepared again.
                    if (isPrepared) { // 准备播放完成后，获取当前位置
                        currentPosition = (int) mediaPlayer.getCurrentPosition();
                        if (mediaPlayer.isPlaying()) {
                            isPlaying = true;
                        } else {
                            isPlaying = false;
                        }
                    }
                    // Set before the surface is cycled so the surfaceCreated that follows does not
                    // call prepareAsync itself.
                    definitionChangeFlag = true;
                    bufferProgressBar.setVisibility(View.VISIBLE);
                    surfaceView.setVisibility(View.INVISIBLE);
                    surfaceView.setVisibility(View.VISIBLE);
                    currentDefinition = index;
                    // Unboxing throws if the label has no code; the catch logs it and the switch
                    // stops there.
                    int code = definitionMap.get(definitionArray[index]);
                    // 设置切换清晰度回调
                    mediaPlayer.setDefinition(getApplicationContext(), code);
                } catch (Exception e) {
                    Log.e("demo", "" + e);
                }

            }
        });
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        switch (what) {
            // The spinner shows at buffer start only if the clip was playing, and always hides at
            // buffer end.
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (mediaPlayer.isPlaying()) {
                    bufferProgressBar.setVisibility(View.VISIBLE);
                }
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                bufferProgressBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * 获取播放屏幕高宽
     */
    private RelativeLayout.LayoutParams getScreenSizeParams(int flag) {
        // Also stores the flag, so onPrepared and setPlayViewSize reuse this size choice.
        this.currentScreenSizeFlag = flag;
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        int vWidth = mediaPlayer.getVideoWidth();
        int vHeight = mediaPlayer.getVideoHeight();

        // A video of 3840 by 2160 on a 1920 by 1080 display gives ratios 2 and 2, so the video is
        // scaled down to 1920 by 1080.
        if (vWidth > width || vHeight > height) {
            // 如果视频的分辨率超过了屏幕，则按照屏幕的分辨率进行适配
            float wRatio = (float) vWidth / (float) width;
            float hRatio = (float) vHeight / (float) height;

            // 选择大的一个进行缩放
            float ratio = Math.max(wRatio, hRatio);

            width = (int) Math.ceil((float) vWidth / ratio);
            height = (int) Math.ceil((float) vHeight / ratio);
        } else {
            // 如果视频的分辨率小于屏幕，则按照分辨率进行适配，保持和视频分辨率一致
            float wRatio = (float) width / (float) vWidth;
            float hRatio = (float) height / (float) vHeight;

            // 选择小的一个进行缩放
            float ratio = Math.min(wRatio, hRatio);
            width = (int) Math.ceil((float) vWidth * ratio);
            height = (int) Math.ceil((float) vHeight * ratio);
        }

        String screenSizeStr = screenSizeArray[flag];
        // "100%", "75%" and "50%" scale the fitted size; 75% of 1920 by 1080 is 1440 by 810. "满屏"
        // has no percent sign and takes the full display size whatever the video's shape.
        if (screenSizeStr.indexOf("%") > 0) {
            int screenSize = ParamsUtil.getInt(screenSizeStr.substring(0, screenSizeStr.indexOf("%")));
            width = width * screenSize / 100;
            height = height * screenSize / 100;
        } else {
            width = wm.getDefaultDisplay().getWidth();
            height = wm.getDefaultDisplay().getHeight();
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        return params;
    }


    /**
     * 定时更新播放进度
     */

    class IjkPlayerHander extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (mediaPlayer != null) {
                // 当前位置 更新播放进度
                int position = (int) mediaPlayer.getCurrentPosition();
                // 总长度
                int duration = (int) mediaPlayer.getDuration();
                // 换算出当前播放进度
                if (duration > 0) {
                    long pos = skbProgress.getMax() * position / duration;
                    playDuration.setText(ParamsUtil.millsecondsToStr((int) mediaPlayer.getCurrentPosition()));
                    skbProgress.setProgress((int) pos);
                }
            }
        }
    }


    @Override
    protected void onResume() {
        // Audio restarts only when onPause paused it; a pause made with the play button stays.
        if (isAudioStop && isAudioFreeze) {
            isAudioStop = false;
            isAudioFreeze = false;
            audioMediaPlayer.start();
            btnPlay.setImageResource(R.drawable.media_pause);
            playAudioImage.startAnimation(animation);
        }
        // isFreeze means onPause came before preparation; if the clip has since prepared it starts
        // now. Otherwise the clip restarts only if onPause found it playing.
        if (isFreeze) {
            isFreeze = false;
            if (isPrepared) {
                bufferProgressBar.setVisibility(View.VISIBLE);
                mediaPlayer.start();
                btnPlay.setImageResource(R.drawable.media_pause);
            }
        } else {
            if (isPlaying != null && isPlaying && isPrepared) {
                bufferProgressBar.setVisibility(View.VISIBLE);
                mediaPlayer.start();
                btnPlay.setImageResource(R.drawable.media_pause);
            }
        }
        super.onResume();
        // Registered on every resume and removed in onStop, so the shake check only runs while the
        // page is visible.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
        // The receiver is registered once for the page's life and removed in onDestroy.
        if (receiver == null) {
            receiver = new BroadCastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("playVideo");
            filter.addAction("Collection");
            filter.addAction("cancelCollection");
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onPause() {

        // Only audio that is playing is paused and marked with isAudioFreeze, so onResume knows to
        // restart it.
        if (audioMediaPlayer != null && audioMediaPlayer.isPlaying()) {
            isAudioStop = true;
            isAudioFreeze = true;
            audioMediaPlayer.pause();
            btnPlay.setImageResource(R.drawable.media_play);
            playAudioImage.clearAnimation();
        }
        if (isPrepared) {
            if (mediaPlayer.isPlaying()) {
                // ispause mirrors the playing state, so an onPrepared after the surface comes back
                // plays only a clip that was playing.
                isPlaying = true;
                ispause = true;
            } else {
                isPlaying = false;
                ispause = false;
            }
            mediaPlayer.pause();
        } else {
            // The clip is still preparing; isFreeze lets onResume start it.
            isFreeze = true;
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Matches the registration in onResume.
        sensorManager.unregisterListener(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Every timer and task is cancelled first, so no task posts to a released player or a
        // nulled handler.
        if (timerTask != null) {
            timerTask.cancel();
        }
        getTimerTask.cancel();
        timer.cancel();
        studyTimeTask.cancel();
        if (visible_gone != null) {
            visible_gone.cancel();
        }
        // Pending error messages are removed before the handler is dropped.
        alertHandler.removeCallbacksAndMessages(null);
        alertHandler = null;
        if (mediaPlayer != null) {
            // Both players are reset and released and the fields set to null; a null
            // audioMediaPlayer also ends the audio poll loop.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (audioMediaPlayer != null) {
            audioMediaPlayer.reset();
            audioMediaPlayer.release();
            audioMediaPlayer = null;
        }
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }


    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageSelected(int arg0) {
        setBackGroud();
        switch (arg0) {
            case 0:
                bottom_menu.setVisibility(View.GONE);
                one.setVisibility(View.GONE);
                if (successCourse) {
                    two.setVisibility(View.VISIBLE);
                } else {
                    two.setVisibility(View.GONE);
                }

                course_introduce_image.setBackgroundResource(R.drawable.course_introduction_yes);
                course_introduce_linear.setBackgroundResource(R.color.White);
                course_introduce.setTextColor(getResources().getColor(R.color.color_698AA7));
                break;
            case 1:// 课程章节
                bottom_menu.setVisibility(View.VISIBLE);
                course_zhang_image.setBackgroundResource(R.drawable.course_chapter_yes);
                course_zhang_linear.setBackgroundResource(R.color.White);
                one.setVisibility(View.GONE);
                two.setVisibility(View.GONE);
                course_zhang.setTextColor(getResources().getColor(R.color.color_698AA7));
                break;
            case 2:// 讨论区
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
     * Plays the default lesson without the wifi check and without resetting the next-button
     * cursor.
     */
    public void playVideo() {
        if (publicEntity.getEntity() != null) {
            kpointId = publicEntity.getEntity().getDefaultKpointId();
            verificationPlayVideo(userId, kpointId, courseId);
        }
    }

    // 课程页面适配器
    class CoursePagerAdapater extends FragmentPagerAdapter {
        /**
         * Holds the activity's own list, so pages added to it later are counted by getCount.
         */
        private List<Fragment> fragments;

        public CoursePagerAdapater(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int arg0) {
            return fragments.get(arg0);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    @Override
    public void onBackPressed() {
        // The same rule as the video back button: full screen returns to portrait, portrait closes
        // the page.
        if (screenOrientation == 0) {
            finish();
        } else if (screenOrientation == 1) {
            setScreenOrientation(0);
        }
    }

    /**
     * "playVideo" carries kpointId, ChildClickposition and GroupClickposition; the positions
     * become the next-button cursor. "Collection" and "cancelCollection" only update fav and the
     * icon.
     */
    class BroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("playVideo".equals(action)) {
                // The same wifi-only rule as the play button applies to lessons started from the
                // chapter list.
                wifi = NetWorkUtils.isWIFI(SpeedCourseDetailsActivity.this);
                if (isWifi && !wifi) {
                    ConstantUtils.showMsg(SpeedCourseDetailsActivity.this, "请在wifi下观看和下载");
                } else {
                    temp = false;
                    kpointId = intent.getIntExtra("kpointId", 0);
                    playPosition = intent.getIntExtra("ChildClickposition", 0);
                    playCoursePosition = intent.getIntExtra("GroupClickposition", 0);
                    verificationPlayVideo(userId, kpointId, courseId);
                }
            } else if ("Collection".equals(action)) {
                fav = false;
                collect_image.setBackgroundResource(R.drawable.collect_yes);
            } else if ("cancelCollection".equals(action)) {
                fav = true;
                collect_image.setBackgroundResource(R.drawable.collect);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            speedPlayBtn.setVisibility(View.VISIBLE);
            definitionBtn.setVisibility(View.VISIBLE);
            fullImage.setImageResource(R.drawable.iv_media_esc);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setPlayViewSize(1);
        } else {
            speedPlayBtn.setVisibility(View.GONE);
            definitionBtn.setVisibility(View.GONE);
            fullImage.setImageResource(R.drawable.iv_media_quanping);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setPlayViewSize(0);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor == null) {
            return;
        }
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            int x = (int) event.values[0];
            int y = (int) event.values[1];
            int z = (int) event.values[2];

            mCalendar = Calendar.getInstance();
            long stamp = mCalendar.getTimeInMillis() / 1000;
            mCalendar.get(Calendar.SECOND);

            // Changes are measured between readings whole units apart, so small tremors under 1
            // are lost in the cast.
            int px = Math.abs(mX - x);
            int py = Math.abs(mY - y);
            int pz = Math.abs(mZ - z);

            int maxv = getMaxValue(px, py, pz);

            // stamp is in whole seconds, so a difference above 1 means at least two seconds
            // between shakes.
            if (maxv > 2 && (stamp - lastTimeStamp) > 1) {
                lastTimeStamp = stamp;
                Log.d("demo", " sensor isMoveorchanged....");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }

            mX = x;
            mY = y;
            mZ = z;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private Calendar mCalendar;

    /**
     * Returns a strict maximum only: if two values tie for largest, as in (3, 3, 1), the result is
     * 0 and no shake is seen.
     */
    private int getMaxValue(int x, int y, int z) {
        int max = 0;
        if (x > y && x > z) {
            max = x;
        } else if (y > x && y > z) {
            max = y;
        } else if (z > x && z > y) {
            max = z;
        }

        return max;

    }

    @Override
    public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
        if (isAudio) {
            this.progress = audioMediaPlayer.getDuration() * progress / arg0.getMax();
        } else {
            this.progress = (int) (progress * mediaPlayer.getDuration() / arg0.getMax());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar arg0) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar arg0) {
        // Seeks whichever player isAudio selects to the value worked out in onProgressChanged.
        if (isAudio) {
            audioMediaPlayer.seekTo(progress);
        } else {
            mediaPlayer.seekTo(progress);
        }
    }

    private void setScreenOrientation(int flag) {
        // 0 locks portrait and hides speed and definition buttons; 1 locks landscape, shows them
        // and fills the parent. setPlayViewSize(1) then replaces the surface's params with sized,
        // centred ones.
        this.screenOrientation = flag;
        if (flag == 0) { // 竖屏
            speedPlayBtn.setVisibility(View.GONE);
            definitionBtn.setVisibility(View.GONE);
            fullImage.setImageResource(R.drawable.iv_media_quanping);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setPlayViewSize(0);

        } else if (flag == 1) { // 全屏
            speedPlayBtn.setVisibility(View.VISIBLE);
            definitionBtn.setVisibility(View.VISIBLE);
            fullImage.setImageResource(R.drawable.iv_media_esc);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            // 播放窗口
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            surfaceView.setLayoutParams(layoutParams);
            setPlayViewSize(1);
        }
    }

    /* *********************************************视频大小调节************************************************************************************************* */

    /**
     * 显示播放窗口大小 flag:0->竖屏 视频窗口截屏大小 flag:1->横屏 视频窗口全屏大小
     */
    private void setPlayViewSize(int flag) {
        // Portrait makes the player as wide as the screen and half as high: a width of 1080 gives
        // 1080 by 540. Full screen fills the parent and sizes the surface from the current
        // screen-size choice.
        screenOrientation = flag;
        ViewGroup.LayoutParams playAllLayoutParams = playAllLayout.getLayoutParams();
        // The width is read once and cached, so later calls keep the first value even after
        // rotation.
        if (screenWidth == 0) {
            screenWidth = ScreenUtil.getInstance(this).getScreenWidth();
            ScreenUtil.getInstance(this).getScreenHeight();
        }

        if (flag == 0) { // 竖屏
            titleLayout.setVisibility(View.GONE);
            full(false);
            playAllLayoutParams.width = screenWidth;
            playAllLayoutParams.height = playAllLayoutParams.width / 2;
        } else if (flag == 1) { // 全屏
            titleLayout.setVisibility(View.GONE);
            full(true);
            RelativeLayout.LayoutParams params = getScreenSizeParams(currentScreenSizeFlag);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            surfaceView.setLayoutParams(params);
            playAllLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            playAllLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        playAllLayout.setLayoutParams(playAllLayoutParams);
    }

    private void full(boolean enable) {
        // FLAG_FULLSCREEN hides the status bar and FLAG_LAYOUT_NO_LIMITS lets the window extend
        // past the screen decorations; both are removed for portrait.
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
     * Built with the activity, so initView can schedule it and onDestroy can cancel it. The task
     * runs on the timer thread and uploads only while a clip is prepared and a user is signed in.
     */
    Timer studyTimeTask = new Timer();
    TimerTask getTimerTask = new TimerTask() {
        @Override
        public void run() {

            if (isPrepared && userId != 0) {
                upStudyTime();
            }
        }
    };

    // 每10秒上传一次学习记录
    void startStudyTimer() {
        // No delay and a 10-second period; a TimerTask can be scheduled only once, so this must
        // run a single time.
        studyTimeTask.schedule(getTimerTask, 0, 10000);
    }

    /**
     * Created in initView and used only for the study-time upload.
     */
    OkHttpClient okHttpClient;

    private void upStudyTime() {
        // Milliseconds are cut to whole seconds: a position of 95500 is sent as 95.
        int watchTime = (int) (mediaPlayer.getCurrentPosition() / 1000);
        int videoTime = (int) (mediaPlayer.getDuration() / 1000);
        RequestBody formBody = new FormBody.Builder()
                .add("userId", String.valueOf(userId))
                .add("watchTime", String.valueOf(watchTime))
                .add("kpointId", String.valueOf(kpointId))
                .add("videoTime", String.valueOf(videoTime))
                .build();
        Request request = new Request.Builder()
                .url(Address.ADD_PERSON_STUDY_RECORED)
                .post(formBody)
                .build();
        // enqueue runs the call off the main thread; both outcomes are only logged, so a failed
        // upload is not retried.
        Call call = okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("xiangyao", "onFailure: ");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.i("xiangyao", "onResponse: ");
            }
        });
    }

}
