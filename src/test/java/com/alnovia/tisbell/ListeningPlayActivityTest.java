/*
 * Tests the live view screen opened by a tap on a camera in the list. Video must reach the image
 * view, and listen, talk, unlock and hang-up must each change the simulated device in
 * NativeCaller. tap launches the list, adds one camera, optionally stops its stream, taps it and
 * opens the screen from the intent the list started. It keeps list and live so back can hand the
 * result to the list. Native graphics mode gives bitmaps real pixels to compare.
 */
package com.alnovia.tisbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Gallery;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.concurrent.atomic.AtomicInteger;

import object.p2pipcam.nativecaller.Command;
import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.system.SystemValue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListeningPlayActivityTest extends AppHost {

	static final String DID = "GBELL-000001-ABCDE";

	private IpcamClientActivity list;
	private Intent live;

	private ListeningPlayActivity tap(boolean silent) throws Exception {
		list = startApp();
		addCamera(DID, "Front", "admin", "");
		if (silent)
			Command.stopPPPP(DID);
		((Gallery) list.findViewById(R.id.gallery)).performItemClick(null, 0, 0);
		live = shadowOf(list).getNextStartedActivityForResult().intent;
		return (ListeningPlayActivity) Launch.open(live);
	}

	/** The last frame that the device sends, as the screen should show it. */
	private static boolean isLastFrame(Bitmap bitmap) {
		// Converts frame 4 with the app's own takePicture into an RGB_565 buffer of two bytes per
		// pixel. It then compares the two bitmaps pixel by pixel.
		int w = NativeCaller.FRAME_WIDTH, h = NativeCaller.FRAME_HEIGHT;
		byte[] rgb = new byte[w * h * 2];
		Command.takePicture(NativeCaller.frame(4), rgb, w, h);
		Bitmap expected = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		expected.copyPixelsFromBuffer(java.nio.ByteBuffer.wrap(rgb));
		return bitmap.sameAs(expected);
	}

	private static Bitmap shown(ImageView view) {
		return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/**
	 * Hang-up must finish with result code 2 and the DID. The result is passed to the list by hand
	 * so the list's result handling runs and can keep the picture.
	 */
	private void back(ListeningPlayActivity play) {
		play.findViewById(R.id.btn_hangup).performClick();
		ShadowActivity shadow = shadowOf(play);
		assertEquals(2, shadow.getResultCode());
		assertEquals(DID, shadow.getResultIntent().getStringExtra("did"));
		shadowOf(list).receiveResult(live, 2, shadow.getResultIntent());
		Launch.idle();
	}

	@Test
	public void theVideoShowsTalkListenUnlockAndHangUpReachTheDeviceAndTheListKeepsThePicture() throws Exception {
		ListeningPlayActivity play = tap(false);
		NativeCaller.Device device = NativeCaller.device(DID);
		assertTrue(device.streaming);
		ImageView img = (ImageView) play.findViewById(R.id.play_img);
		waitFor(() -> shown(img) != null && isLastFrame(shown(img)), 5000);

		AtomicInteger played = new AtomicInteger();
		// Robolectric reports each buffer written to an AudioTrack, so a positive total proves
		// that listen audio was played.
		ShadowAudioTrack.addAudioDataListener((track, buffer, format) -> played.addAndGet(buffer.length));
		play.findViewById(R.id.btn_listen).performClick();
		assertTrue(device.listening);
		waitFor(() -> played.get() > 0, 5000);
		play.findViewById(R.id.btn_listen).performClick();
		assertFalse(device.listening);

		play.findViewById(R.id.btn_talk).performClick();
		assertTrue(device.talking);
		waitFor(() -> device.talkBytes > 0, 5000);
		play.findViewById(R.id.btn_talk).performClick();
		assertFalse(device.talking);

		play.findViewById(R.id.btn_unlock).performClick();
		assertEquals(1, device.unlocks);
		back(play);
		assertFalse(device.streaming);
		assertEquals(1, device.hangUps);
		// After hang-up, the list stores the last picture in the camera's entry and shows that
		// same bitmap on its item.
		Bitmap kept = SystemValue.getCameraParamsBean(DID).getBmp();
		assertNotNull(kept);
		ImageView item = (ImageView) CameraListTest.item(list, 0).findViewById(R.id.item_pic);
		assertEquals(kept, shown(item));
	}

	@Test
	public void aStreamThatSendsNothingLeavesTheScreenUsable() throws Exception {
		// With the stream stopped, no frame arrives. Unlock, listen and hang-up must still work,
		// and no picture is kept.
		ListeningPlayActivity play = tap(true);
		play.findViewById(R.id.btn_unlock).performClick();
		play.findViewById(R.id.btn_listen).performClick();
		Thread.sleep(300);
		Launch.idle();
		back(play);
		assertTrue(play.isFinishing());
		assertNull(SystemValue.getCameraParamsBean(DID).getBmp());
	}
}
