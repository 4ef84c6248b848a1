/*
 * Plays a downloaded video file, given as the path extra, through DWIjkMediaPlayer on a
 * SurfaceView, with a play/pause button, a seek bar and a time label. initView creates the player
 * and registers for surface events; once the surface exists, surfaceCreated attaches it and starts
 * async preparation, and onPrepared starts playback and posts progressTask. That task refreshes
 * the seek bar, time text and button label once a second, and onDestroy removes it before
 * releasing the player.
 */
package com.talrivel.hualing;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bokecc.sdk.mobile.play.DWIjkMediaPlayer;
import com.talrivel.application.BaseActivity;
import com.talrivel.entity.DownloadInfo;
import com.talrivel.utils.ParamsUtil;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/** 播放已下载的视频 */
public class SpeedMediaPlayActivity extends BaseActivity implements SurfaceHolder.Callback,
		IMediaPlayer.OnPreparedListener, IMediaPlayer.OnErrorListener {
	private LinearLayout back_layout;
	private TextView title_text, play_button, play_time;
	private SeekBar skbProgress;
	private SurfaceView surfaceView;
	private DWIjkMediaPlayer mediaPlayer;
	private String path;
	private DownloadInfo info;
	private Handler handler = new Handler();
	/** 每秒刷新播放进度 */
	private Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			// Duration and position are cast to int milliseconds; the task reposts itself, so it
			// keeps running until onDestroy removes it.
			int duration = (int) mediaPlayer.getDuration();
			int position = (int) mediaPlayer.getCurrentPosition();
			skbProgress.setMax(duration);
			skbProgress.setProgress(position);
			// For example, position 65000 ms of 3725000 ms shows as 01:05/01:02:05.
			play_time.setText(ParamsUtil.millsecondsToStr(position) + "/" + ParamsUtil.millsecondsToStr(duration));
			play_button.setText(mediaPlayer.isPlaying() ? "暂停" : "播放");
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_speed_media_play);
		path = getIntent().getStringExtra("path");
		// info only supplies the title; when the extra is missing, the title text is left
		// unchanged.
		info = (DownloadInfo) getIntent().getSerializableExtra("data");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		title_text = (TextView) findViewById(R.id.title_text);
		play_button = (TextView) findViewById(R.id.play_button);
		play_time = (TextView) findViewById(R.id.play_time);
		skbProgress = (SeekBar) findViewById(R.id.skbProgress);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		if (info != null) {
			title_text.setText(info.getVideoName());
		}
		mediaPlayer = new DWIjkMediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnErrorListener(this);
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	public void addOnClick() {
		back_layout.setOnClickListener(this);
		play_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.play_button:
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				play_button.setText("播放");
			} else {
				mediaPlayer.start();
				play_button.setText("暂停");
			}
			break;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mediaPlayer.setDisplay(holder);
		// The local file path is passed together with the activity as context; preparation starts
		// only here, after the surface exists, so the player already has a display.
		mediaPlayer.setDRMVideoPath(path, this);
		mediaPlayer.prepareAsync();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Losing the surface only pauses playback; the player itself is kept until onDestroy
		// releases it.
		mediaPlayer.pause();
	}

	@Override
	public void onPrepared(IMediaPlayer mp) {
		mediaPlayer.start();
		handler.post(progressTask);
	}

	@Override
	public boolean onError(IMediaPlayer mp, int what, int extra) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage("无法播放此视频，请检查视频状态")
				.setPositiveButton("OK", null).show();
		// Returning false reports to the player that the error was not handled here.
		return false;
	}

	@Override
	protected void onDestroy() {
		// The progress task is removed first so that it cannot query the player after release.
		handler.removeCallbacks(progressTask);
		mediaPlayer.release();
		super.onDestroy();
	}
}
