/*
 * Tests PictSet.readBitmapAutoSize on a one-colour 400 by 200 PNG in a temporary file, and that
 * OtherMoreFunctionActivity gets through a full Robolectric setup; NATIVE graphics mode lets
 * compress, decode and getPixel act on real pixels.
 */
package com.alnovia.tisbell.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictSetTest {

	@Test
	public void readsAnImageDownscaledAndGivesNullForAMissingFile() throws Exception {
		Bitmap big = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		big.eraseColor(0xFF2080C0);
		File file = File.createTempFile("pict", ".png");
		FileOutputStream out = new FileOutputStream(file);
		big.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		Bitmap small = PictSet.readBitmapAutoSize(file.getPath(), 800, 600);
		assertNotNull(small);
		assertTrue(small.getWidth() < 400 && small.getWidth() >= 80);
		// Integer division checks the aspect ratio only roughly: a 200 by 100 result gives 2 and
		// 2, while 100 by 100 would give 4 and 2 and fail.
		assertEquals(400 / small.getWidth(), 200 / small.getHeight());
		// The image is one colour, so the centre pixel must keep it exactly whatever scale was
		// chosen.
		assertEquals(0xFF2080C0, small.getPixel(small.getWidth() / 2, small.getHeight() / 2));

		assertNull(PictSet.readBitmapAutoSize(new File(file.getParent(), "none.png").getPath(), 800, 600));
	}

	@Test
	public void otherMoreFunctionActivityOpens() {
		OtherMoreFunctionActivity activity = Robolectric.buildActivity(OtherMoreFunctionActivity.class).setup().get();
		assertTrue(!activity.isFinishing());
	}
}
