/*
 * Provides a one-shot QR scan screen that returns the decoded text to its caller, either from the
 * live camera path through handleDecode or from a photo picked in the gallery. The gallery path
 * runs from the album button through initBeepSound to onActivityResult, which resolves the file
 * path and passes it to decodeImage. Both paths end in parseResult, which sets the activity result
 * on success, shows a toast on failure and always finishes the activity.
 */
package com.ai.ipu.scan.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ai.ipu.scan.R;
import com.ai.ipu.scan.decoding.RGBLuminanceSource;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;

/**
 * 二维码单次扫码界面.
 */
public class CaptureSingleActivity extends CaptureBaseActivity {
	private ImageButton btnPhotoAlbum;
	
	/** 解析二维码图片 */
	private Result decodeImage(String path) {
		// A null or empty path skips decoding and yields null, which parseResult reports as a
		// failed scan.
		if (path != null && !path.equals("")) {
			Bitmap bmp = null;
			BitmapFactory.Options opst = new BitmapFactory.Options();
			// First pass reads only the image dimensions, so no pixel memory is allocated.
			opst.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opst);
			// Sample size scales the height down to about 400 pixels, e.g. outHeight 1600 gives be
			// 4, while anything under 400 truncates to 0 and is raised to 1 (full size).
			int be = (int) (opst.outHeight / (float) 400);
			if (be <= 0) {
				be = 1;
			}
			opst.inSampleSize = be;
			opst.inJustDecodeBounds = false;
			bmp = BitmapFactory.decodeFile(path, opst);
			RGBLuminanceSource rSource = new RGBLuminanceSource(bmp);
			BinaryBitmap mBitmap1 = new BinaryBitmap(new HybridBinarizer(rSource));
			QRCodeReader reader = new QRCodeReader();
			Hashtable<DecodeHintType, Object> hst = new Hashtable<DecodeHintType, Object>();
			// Hints the decoder to read the payload as UTF-8.
			hst.put(DecodeHintType.CHARACTER_SET, "utf-8");
			Result rslt = null;
			try {
				// Any decode failure is swallowed and leaves rslt null, so callers see only a
				// missing result.
				rslt = reader.decode(mBitmap1, hst);
			} catch (Exception ex) {
			}
			return rslt;
		} else {
			return null;
		}
	}

	/** 打开相册选取图片 */
	private void initBeepSound() {
		// The request code 1001 is matched in onActivityResult to tell this pick apart from other
		// results.
		Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, 1001);
	}

    /**
     * 覆盖父类方法增加震动播放声音
     */
    @Override
    public void handleDecode(Result rawResult, Bitmap bundle) {
    	// The base handling runs first; parseResult then finishes the activity, so nothing should
    	// follow it here.
    	super.handleDecode(rawResult, bundle);
        playBeepSoundAndVibrate();
        parseResult(rawResult);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick from the album button is handled; cancelled picks leave the
		// screen open.
		if (resultCode == RESULT_OK && requestCode == 1001) {

			Uri uri = data.getData();

			String[] proj = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
			cursor.moveToFirst();

			// 獲取圖片的路徑：
			int column_index = cursor.getColumnIndex(proj[0]);
			// Reads the file path from the media DATA column of the first row, which decodeImage
			// then loads from disk.
			String path = cursor.getString(column_index);
			Result rslt = decodeImage(path);
			parseResult(rslt);
		}
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before any content is set, so this runs before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		contentView = View.inflate(this, R.layout.scan_zxing_capture, null);
		super.onCreate(savedInstanceState);

		btnPhotoAlbum = (ImageButton) findViewById(R.id.btn_photoalbum);
		// Alpha 0 makes the button's background fully transparent, leaving only its image visible.
		btnPhotoAlbum.getBackground().setAlpha(0);
		btnPhotoAlbum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				initBeepSound();
			}
		});
	}

	/** 处理返回二维码解析的结果 */
	public void parseResult(Result rawResult) {
		String strResult = null;
		if (rawResult != null) {
			strResult = rawResult.getText();
		}
		// On failure no result is set, so the caller receives Android's default cancelled result.
		if (rawResult == null || TextUtils.isEmpty(strResult)) {
			Toast.makeText(this, "Scan failed!", Toast.LENGTH_SHORT).show();
		} else {
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			// Callers read the decoded text under the key CALLBACK_RESULT.
			bundle.putString("CALLBACK_RESULT", strResult);
			resultIntent.putExtras(bundle);
			this.setResult(RESULT_OK, resultIntent);
		}
		this.finish();
	}

	public void saveBitmap(final Bitmap bmp) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The millisecond timestamp names the PNG in the external storage root, so
				// successive saves rarely collide.
				File file = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".png");
				if (file.exists()) {
					file.delete();
				}
				try {
					FileOutputStream out = new FileOutputStream(file);
					// PNG is lossless, so the quality value of 100 has no effect.
					bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.flush();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
