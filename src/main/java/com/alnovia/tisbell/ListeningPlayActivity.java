/*
 * Runs a live session with one device: onCreate makes this activity GogoCoreService's
 * PlayInterface and sends the call-start command, after which frames and PCM arrive through the
 * callbacks and are filtered by DID. Video frames are decoded into yuvBuffer, turned into RGB_565
 * bitmaps and posted to the handler, which shows them and keeps the last one; audio goes to
 * audioTrack only while listening. Talking runs a recorder thread until isTalking turns false, and
 * finish undoes everything in order before closing.
 */
package com.alnovia.tisbell;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import object.p2pipcam.nativecaller.Command;
import object.p2pipcam.system.GogoCoreService;
import object.p2pipcam.utils.VibratorUtil;

/**
 * 实时视频：看、听、对讲、开锁和挂断
 */
public class ListeningPlayActivity extends BaseActivity implements
		GogoCoreService.PlayInterface, View.OnClickListener {

	private static final int VIDEO = 1;
	/**
	 * Shared by playback and recording: 8000 mono 16-bit samples are 16000 bytes per second.
	 */
	private static final int AUDIO_RATE = 8000;

	private String strDID;
	private ImageView playImg;
	private ToggleButton btnListen, btnTalk;
	private Bitmap lastBitmap;
	/**
	 * Sized for a 1280x720 YUV 4:2:0 frame, 1280*720*3/2 = 1382400 bytes, and reused for every
	 * frame.
	 */
	private byte[] yuvBuffer = new byte[1280 * 720 * 3 / 2];
	private AudioTrack audioTrack;
	/**
	 * Volatile because the recorder thread and the callbacks read these flags that the click
	 * handlers set.
	 */
	private volatile boolean isListening = false;
	private volatile boolean isTalking = false;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == VIDEO) {
				// Kept so finish can save the last frame shown.
				lastBitmap = (Bitmap) msg.obj;
				playImg.setImageBitmap(lastBitmap);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.listening_play);
		strDID = getIntent().getStringExtra("cameraid");
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("camera_name"));
		playImg = (ImageView) findViewById(R.id.play_img);
		btnListen = (ToggleButton) findViewById(R.id.btn_listen);
		btnTalk = (ToggleButton) findViewById(R.id.btn_talk);
		btnListen.setOnClickListener(this);
		btnTalk.setOnClickListener(this);
		findViewById(R.id.btn_unlock).setOnClickListener(this);
		findViewById(R.id.btn_hangup).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		GogoCoreService.setPlayInterface(this);
		Command.StartPPPPLivestream(strDID, Command.LIVESTREAM_CALL_START, "");
	}

	@Override
	public void onClick(View v) {
		VibratorUtil.Vibrate(this, 20);
		switch (v.getId()) {
		case R.id.btn_listen:
			listen(btnListen.isChecked());
			break;
		case R.id.btn_talk:
			talk(btnTalk.isChecked());
			break;
		case R.id.btn_unlock:
			Command.StartPPPPLivestream(strDID, Command.LIVESTREAM_UNLOCK_1, "");
			break;
		default:
			finish();
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			break;
		}
	}

	private void listen(boolean on) {
		isListening = on;
		if (on) {
			int size = AudioTrack.getMinBufferSize(AUDIO_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, AUDIO_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 3200), AudioTrack.MODE_STREAM);
			audioTrack.play();
			Command.StartPPPPLivestream(strDID, Command.LIVESTREAM_AUDIO_START, "");
		} else {
			// isListening is already false here, so callBackAudioData stops writing before the
			// track is released.
			Command.StartPPPPLivestream(strDID, Command.LIVESTREAM_AUDIO_STOP, "");
			if (audioTrack != null) {
				audioTrack.stop();
				audioTrack.release();
				audioTrack = null;
			}
		}
	}

	/** 对讲：手机麦克风的声音发送到设备 */
	private void talk(boolean on) {
		isTalking = on;
		if (!on) {
			Command.audio(Command.AUDIO_PPPP_STOP_TALK, strDID);
			return;
		}
		Command.audio(Command.AUDIO_PPPP_START_TALK, strDID);
		new Thread() {
			@Override
			public void run() {
				int size = Math.max(AudioRecord.getMinBufferSize(AUDIO_RATE, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT), 640);
				AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, AUDIO_RATE,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
				// 640 bytes are 320 samples, 40 ms at 8000 Hz, sent per read.
				byte[] buffer = new byte[640];
				record.startRecording();
				// Polls the flag, so talk(false) ends the loop after the current read returns; the
				// recorder is stopped and released on this thread.
				while (isTalking) {
					int len = record.read(buffer, 0, buffer.length);
					// Zero and negative error results from read are not sent.
					if (len > 0)
						Command.audio(strDID, buffer, len);
				}
				record.stop();
				record.release();
			}
		}.start();
	}

	@Override
	public void callBackVideoData(String did, byte[] data, int type, int size, int width, int height) {
		if (!did.equals(strDID))
			return;
		int[] frameSize = new int[2];
		// A result of 0 or less drops the frame; otherwise frameSize holds width and height.
		if (Command.decodeFrame(data, type, yuvBuffer, size, frameSize) <= 0)
			return;
		// RGB_565 uses two bytes per pixel, so a 640x480 frame needs 614400 bytes for
		// copyPixelsFromBuffer.
		byte[] rgb = new byte[frameSize[0] * frameSize[1] * 2];
		Command.takePicture(yuvBuffer, rgb, frameSize[0], frameSize[1]);
		Bitmap bitmap = Bitmap.createBitmap(frameSize[0], frameSize[1], Bitmap.Config.RGB_565);
		bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(rgb));
		// The bitmap is built on the callback's thread and shown on the thread that created the
		// handler.
		handler.sendMessage(handler.obtainMessage(VIDEO, bitmap));
	}

	@Override
	public void callBackAudioData(String did, byte[] pcm, int len) {
		// A local copy, so the track checked is the one written to even if listen(false) clears
		// the field meanwhile.
		AudioTrack track = audioTrack;
		if (isListening && track != null && did.equals(strDID))
			track.write(pcm, 0, len);
	}

	/**
	 * 挂断：保存最后一张图片，返回 2 和 DID
	 */
	@Override
	public void finish() {
		// Cleared first so no more frames or audio arrive while the session is torn down.
		GogoCoreService.setPlayInterface(null);
		if (isTalking)
			talk(false);
		if (isListening)
			listen(false);
		Command.StartPPPPLivestream(strDID, Command.LIVESTREAM_CALL_STOP, "");
		if (lastBitmap != null) {
			try {
				// A failure to save is printed and ignored, so the screen still closes.
				FileOutputStream out = new FileOutputStream(GogoCoreService.lastPicFile(this, strDID));
				lastBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Intent data = new Intent();
		data.putExtra("did", strDID);
		// The caller gets result code 2 and the DID under "did".
		setResult(2, data);
		super.finish();
	}
}
