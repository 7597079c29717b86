/*
 * Decodes image files into scaled-down Bitmaps. readBitmapAutoSize ignores its size arguments and
 * uses a fixed sample size, returning null if opening or decoding fails. setBitmapOption reads
 * only the image bounds, then builds RGB_565 decode options whose sample size comes from the
 * target size.
 */
package com.alnovia.tisbell.other;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;

public class PictSet{
	
	public static Bitmap readBitmapAutoSize(String filePath,int outWidth,int outHeight){ 
		Bitmap bitmap = null;

		FileInputStream fs = null; 
		BufferedInputStream bs = null; 
		
		try {  
		    fs = new FileInputStream(filePath);  
		    bs = new BufferedInputStream(fs);  
		    
		    BitmapFactory.Options options = new BitmapFactory.Options();
		    // BitmapFactory rounds the sample size down to a power of two, so 5 decodes at one
		    // quarter of the width and height.
		    options.inSampleSize = 5;
		    bitmap = BitmapFactory.decodeStream(bs, null, options);

		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				bs.close();
				fs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;

	}
	
    private static BitmapFactory.Options setBitmapOption(String file,int width,int height ) {

       BitmapFactory.Options opt = new BitmapFactory.Options();

       opt.inJustDecodeBounds = true;

       BitmapFactory.decodeFile( file, opt );

       

       int outWidth = opt.outWidth;

       int outHeight = opt.outHeight;

       opt.inDither = false;

       opt.inPreferredConfig = Bitmap.Config.RGB_565;

       opt.inSampleSize = 1;

       

       // A zero size on either side leaves inSampleSize at 1, which also avoids dividing by zero.
       if ( outWidth != 0 && outHeight != 0 && width != 0 && height != 0 ) {

           // Averages the two integer ratios; for example, 4000x3000 into 800x600 gives (5 + 5) /
           // 2 = 5. A target larger than the image gives 0, which the decoder treats as 1.
           int sampleSize = ( outWidth / width + outHeight / height ) / 2;

           opt.inSampleSize = sampleSize;                

       }

       

       // Reset so that a later decode with these options returns pixels instead of only the
       // bounds.
       opt.inJustDecodeBounds = false;



       return opt;

   }

}
