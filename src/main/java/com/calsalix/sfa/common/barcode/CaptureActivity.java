/*
 * Camera screen that scans a barcode and hands it back. onCreate limits the ZXing reader to eleven
 * 1D and 2D formats. onResume opens the camera; preview starts right away when the surface has
 * survived a pause, and otherwise from surfaceCreated. Frames arrive one at a time through a
 * one-shot callback: each is decoded from its luminance plane, and a failed decode asks for the
 * next frame. The decoded flag ends the loop: handleDecode stores the text, returns it and
 * finishes. onPause stops the focus loop and releases the camera.
 */
package com.calsalix.sfa.common.barcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalix.sfa.activity.main.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * 条码扫描：打开摄像头预览，逐帧用ZXing解码（NV21预览帧）。
 * 扫到后把条码放入静态变量barcode（商品、库存、品牌保护等界面在onResume中读取），
 * 同时以结果码1234、extra "barcode"返回（订单界面用startActivityForResult打开），然后关闭。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/** 最近一次扫描到的条码，读取后由调用界面置回"" */
	public static String barcode = "";

	/**
	 * This custom code is passed to setResult with the barcode extra, so callers compare against
	 * 1234 rather than RESULT_OK.
	 */
	private static final int RESULT_BARCODE = 1234;

	private Camera camera;
	private int previewWidth, previewHeight;
	/**
	 * True between surfaceCreated and surfaceDestroyed; decides whether onResume can start the
	 * preview itself or must wait for the surface callback.
	 */
	private boolean hasSurface;
	private boolean previewing;
	/**
	 * Set only when the camera falls back to plain auto focus, which needs repeated autoFocus
	 * calls; continuous mode focuses by itself and runs no loop.
	 */
	private boolean autoFocusing;
	/**
	 * Once true, no further frames are requested and no focus calls are made, so a late frame
	 * cannot produce a second result.
	 */
	private boolean decoded;
	private SurfaceHolder surfaceHolder;
	private TextView txtResult;
	private MultiFormatReader multiFormatReader;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.barcode);

		txtResult = (TextView) findViewById(R.id.txtResult);
		txtResult.setText("将条码放入框内，即可自动扫描");

		Vector<BarcodeFormat> formats = new Vector<BarcodeFormat>();
		formats.add(BarcodeFormat.EAN_13);
		formats.add(BarcodeFormat.EAN_8);
		formats.add(BarcodeFormat.UPC_A);
		formats.add(BarcodeFormat.UPC_E);
		formats.add(BarcodeFormat.CODE_128);
		formats.add(BarcodeFormat.CODE_39);
		formats.add(BarcodeFormat.CODE_93);
		formats.add(BarcodeFormat.ITF);
		formats.add(BarcodeFormat.CODABAR);
		formats.add(BarcodeFormat.QR_CODE);
		formats.add(BarcodeFormat.DATA_MATRIX);
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared on every resume so that scanning starts over after the screen returns.
		decoded = false;
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceHolder = surfaceView.getHolder();
		if (!openCamera()) {
			return;
		}
		// A surface that outlived the pause will not fire surfaceCreated again, so the preview has
		// to start here.
		if (hasSurface) {
			startPreview();
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(autoFocusRunnable);
		closeCamera();
		// The callback is removed only while no surface exists, because onResume adds it again in
		// that case; with a live surface it stays, so surfaceDestroyed can still clear hasSurface.
		if (!hasSurface && surfaceHolder != null) {
			surfaceHolder.removeCallback(this);
		}
		super.onPause();
	}

	private boolean openCamera() {
		try {
			// Camera.open throws when the camera is busy or access is refused, and returns null
			// when there is no back camera; either way the screen closes.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			Toast.makeText(this, "无法打开摄像头，请检查是否允许使用相机", Toast.LENGTH_LONG).show();
			finish();
			return false;
		}
		try {
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			// Continuous picture focus is preferred and plain auto focus is the fallback. If
			// neither is supported, the camera keeps its default mode and no focus loop runs.
			if (focusModes != null && focusModes.contains("continuous-picture")) {
				parameters.setFocusMode("continuous-picture");
			} else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				autoFocusing = true;
			}
			camera.setParameters(parameters);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		// The size is read back from the camera rather than chosen, because decode must know the
		// real dimensions of the raw frame bytes.
		Camera.Size size = camera.getParameters().getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
		// Rotating the display does not rotate the frame data, which is why decode also tries a
		// turned copy of each frame.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			camera.setDisplayOrientation(90);
		}
		// 预览一开始就等待下一帧；每帧解码失败后重新请求，直到扫到条码
		requestPreviewFrame();
		return true;
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			if (previewing) {
				camera.stopPreview();
				previewing = false;
			}
			camera.release();
			camera = null;
		}
	}

	private void startPreview() {
		// Both onResume and surfaceCreated call this, and the previewing flag stops a second call
		// from restarting a running preview.
		if (camera == null || previewing) {
			return;
		}
		try {
			camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		camera.startPreview();
		previewing = true;
		requestPreviewFrame();
		if (autoFocusing) {
			// The focus loop starts only with a running preview, and only in auto focus mode.
			handler.post(autoFocusRunnable);
		}
	}

	private void requestPreviewFrame() {
		if (camera != null && !decoded) {
			// A one-shot callback delivers one frame and then unregisters itself, so at most one
			// frame is being decoded at any time.
			camera.setOneShotPreviewCallback(this);
		}
	}

	private final Runnable autoFocusRunnable = new Runnable() {
		@Override
		public void run() {
			if (camera != null && previewing && !decoded) {
				try {
					// Each completed focus pass schedules the next one two seconds later through
					// the callback below. If autoFocus throws, the retry uses the same two-second
					// delay.
					camera.autoFocus(autoFocusCallback);
				} catch (RuntimeException e) {
					handler.postDelayed(autoFocusRunnable, 2000);
				}
			}
		}
	};

	private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera cam) {
			handler.postDelayed(autoFocusRunnable, 2000);
		}
	};

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// Drops frames that arrive after a result or after the camera was released.
		if (decoded || camera == null) {
			return;
		}
		String text = data == null ? null : decode(data, previewWidth, previewHeight);
		if (text != null) {
			handleDecode(text);
		} else {
			requestPreviewFrame();
		}
	}

	/** 解码一帧NV21数据（只用亮度平面）；横拿时的条码在竖屏画面里是竖的，所以失败后再转90度试一次 */
	private String decode(byte[] data, int width, int height) {
		// An NV21 frame starts with its width*height luminance bytes; a shorter buffer cannot hold
		// them. For example, a 640x480 frame needs at least 307200 bytes.
		if (width <= 0 || height <= 0 || data.length < width * height) {
			return null;
		}
		Result result = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
		if (result == null) {
			// The copy turns the image 90 degrees, so width and height swap. With width 4 and
			// height 2, pixel x=0, y=0 moves to index 1 (row 0, column 1 of the 2-wide result),
			// and pixel x=3, y=1 moves to index 6 (row 3, column 0).
			byte[] rotated = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					rotated[x * height + height - y - 1] = data[x + y * width];
				}
			}
			result = decode(new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false));
		}
		return result == null ? null : result.getText();
	}

	private Result decode(LuminanceSource source) {
		try {
			// decodeWithState reuses the hints set in onCreate. The reset in finally clears the
			// reader's state after every attempt, whether it succeeded or failed, before the next
			// frame.
			return multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return null;
		} finally {
			multiFormatReader.reset();
		}
	}

	private void handleDecode(String text) {
		// Set first, so frames and focus runs still queued see the scan as finished.
		decoded = true;
		handler.removeCallbacks(autoFocusRunnable);
		if (camera != null) {
			camera.setPreviewCallback(null);
		}
		barcode = text;
		txtResult.setText(text);
		Intent intent = new Intent();
		intent.putExtra("barcode", text);
		// The result has to be set before finish for the caller to receive it.
		setResult(RESULT_BARCODE, intent);
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next resume has to wait for a fresh surfaceCreated before it can start the preview.
		hasSurface = false;
	}

	/** 取景框：框外半透明遮罩、边框和中间一条红线 */
	public static class ViewfinderView extends View {

		private final Paint paint = new Paint();

		public ViewfinderView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int width = getWidth();
			int height = getHeight();
			// Scan frame: its width is three quarters of the shorter side and its height two
			// thirds of that width. On a 1080x1920 view: side 810, left 135, top 555, frame from
			// (135,555) to (945,1095).
			int side = Math.min(width, height) * 3 / 4;
			int left = (width - side) / 2;
			int top = (height - side) / 2;
			Rect frame = new Rect(left, top, left + side, top + side * 2 / 3);

			paint.setStyle(Paint.Style.FILL);
			paint.setColor(getResources().getColor(R.color.viewfinder_mask));
			// Four rectangles cover everything outside the frame, so the mask never overlaps the
			// frame area.
			canvas.drawRect(0, 0, width, frame.top, paint);
			canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
			canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
			canvas.drawRect(0, frame.bottom, width, height, paint);

			paint.setColor(getResources().getColor(R.color.viewfinder_frame));
			canvas.drawRect(frame.left, frame.top, frame.right, frame.top + 2, paint);
			canvas.drawRect(frame.left, frame.top, frame.left + 2, frame.bottom, paint);
			canvas.drawRect(frame.right - 2, frame.top, frame.right, frame.bottom, paint);
			canvas.drawRect(frame.left, frame.bottom - 2, frame.right, frame.bottom, paint);

			paint.setColor(getResources().getColor(R.color.viewfinder_laser));
			int middle = frame.height() / 2 + frame.top;
			// Laser line three pixels tall, centered on the frame's middle row and inset past the
			// two-pixel border. In the example above, middle 825 gives rows 824 to 826.
			canvas.drawRect(frame.left + 2, middle - 1, frame.right - 2, middle + 2, paint);
		}
	}
}
