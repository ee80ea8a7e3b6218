// Stand-in for the barcode scanner's camera: decodes the QR image file set in prefs "barcode", key "frame_path".
package com.barcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class CaptureActivity extends Activity {

	public static final String PREFS = "barcode";

	public static final String FRAME_PATH = "frame_path";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getSharedPreferences(PREFS, MODE_PRIVATE).getString(FRAME_PATH, null);
		Bitmap frame = path == null ? null : BitmapFactory.decodeFile(path);
		String text = frame == null ? null : decode(frame);
		setResult(text == null ? RESULT_CANCELED : RESULT_OK, new Intent().putExtra("result", text));
		finish();
	}

	/** The text of the code in the frame, or null when it holds none. */
	private static String decode(Bitmap frame) {
		int w = frame.getWidth(), h = frame.getHeight();
		int[] pixels = new int[w * h];
		frame.getPixels(pixels, 0, w, 0, 0, w, h);
		try {
			return new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
		} catch (NotFoundException e) {
			return null;
		}
	}
}
