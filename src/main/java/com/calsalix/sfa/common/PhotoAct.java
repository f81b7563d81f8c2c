/*
 * Camera screen that previews, takes one JPEG into a fixed temp file, and returns it with the
 * latest location fix to the calling screen. The surface callbacks own the camera: surfaceCreated
 * opens it, surfaceChanged configures it and starts the preview, and surfaceDestroyed stops and
 * releases it, so the buttons only work once the surface exists. The shutter, retake and back
 * buttons pass control between each other through their enabled states. The back button reads
 * those states to decide whether a photo was taken. When saving, the customer's stored coordinates
 * are compared with the fix to grade the photo in the result.
 */
package com.calsalix.sfa.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoAct extends LocationBaseActivity implements SurfaceHolder.Callback {
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private boolean isRunning;
	private Camera mCamera;
	private String fileName;
	private Button back;
	private Button reset;
	private ImageView takephoto;
	/**
	 * Static, set true in onCreate and false in onDestroy, so other code can tell whether this
	 * screen is alive.
	 */
	public static boolean flag = false;
	private TextView msg;
	/**
	 * Latitude and longitude of the latest valid fix; they stay 0.0 until one arrives, and
	 * savePhoto treats 0 as no position.
	 */
	private Double x = 0.0;
	private Double y = 0.0;
	private String yzm = null;
	private TextView msg2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.takephoto);
		flag = true;
		// 新增验证码显示的标签
		msg2 = (TextView) findViewById(R.id.yzm);
		msg2.setVisibility(View.VISIBLE);
		yzm = this.getIntent().getStringExtra("yzm");
		msg2.setText(yzm);
		isRunning = false;
		// A leftover tmp.jpg from an earlier session is removed so the back button cannot mistake
		// it for a new shot.
		fileName = PhotoInformation.getPath2(PhotoAct.this) + "/" + "tmp.jpg";
		if (new File(fileName).exists()) {
			new File(fileName).delete();
		}
		try {
			setLocClient(new LocationClient(this));
			msg = (TextView) findViewById(R.id.msg);
			takephoto = (ImageView) findViewById(R.id.btn_cust_add);
			reset = (Button) findViewById(R.id.btn_cust_reset);
			back = (Button) findViewById(R.id.visitmain_tv_titleback);
			// Retake stays off until the JPEG callback has written a picture.
			reset.setEnabled(false);
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The button disables itself on the first click so a repeat tap cannot save or
				// finish twice.
				if (back.isEnabled()) {
					back.setEnabled(false);
					// 如果是保存照片，则将信息传递给客户信息界面
					if (!takephoto.isEnabled() && new File(fileName).exists()) {
						savePhoto();
						Toast.makeText(PhotoAct.this, "照片已保存", Toast.LENGTH_SHORT)
								.show();
					} else {
						// 否则返回取消结果
						Bundle bundle = new Bundle();
						Intent mIntent = new Intent();
						mIntent.putExtras(bundle);
						// 0 is Activity.RESULT_CANCELED, so the caller sees a cancel with an empty
						// bundle.
						PhotoAct.this.setResult(0, mIntent);
					}
					PhotoAct.this.finish();
				}
			}
		});

		reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				reset.setEnabled(false);
				takephoto.setEnabled(true);
				// takePicture stops the preview, so it is restarted here only after the JPEG
				// callback has cleared isRunning.
				if (isRunning == false) {
					mCamera.startPreview();
					isRunning = true;
				}
			}
		});

		takephoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (takephoto.isEnabled()) {
					// Disabled before capture so repeated taps cannot start a second takePicture,
					// and it stays disabled after the shot until retake is pressed.
					takephoto.setEnabled(false);
					try {
						// 闪光灯为自动模式时先对焦再拍照
						if (mCamera.getParameters().getFlashMode() != null
								&& mCamera
										.getParameters()
										.getFlashMode()
										.equals(android.hardware.Camera.Parameters.FLASH_MODE_AUTO)) {
							PhotoAct.this.mCamera
									.autoFocus(new Camera.AutoFocusCallback() {
										@Override
										public void onAutoFocus(boolean arg0,
												Camera arg1) {
											takePhoto();
										}
									});
						} else {
							takePhoto();
						}
					} catch (Exception e) {
						// If reading the flash mode or starting autofocus throws, the picture is
						// taken without focusing.
						takePhoto();
					}
				}
			}
		});

		mSurfaceView = (SurfaceView) findViewById(R.id.surface_camera);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		// surfaceview不维护自己的缓冲区，等待屏幕渲染引擎将内容推送到用户面前
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		mPictureCallback = new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
			}
		};

		mJpgPictureCallback = new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				// Fades the preview in over 500 ms as a visual cue that the capture finished.
				AlphaAnimation ani = new AlphaAnimation(0, 1);
				ani.setDuration(500);
				ani.setStartTime(1);
				mSurfaceView.startAnimation(ani);
				// Overwrites the single temp file, so only the latest shot is kept.
				if (new File(fileName).exists())
					new File(fileName).delete();
				try {
					FileOutputStream fos = new FileOutputStream(fileName);
					fos.write(data);
					fos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The preview has stopped after the capture; clearing isRunning lets retake
				// restart it.
				isRunning = false;
				reset.setEnabled(true);
			}
		};

		mShutterCallback = new Camera.ShutterCallback() {
			@Override
			public void onShutter() {
			}
		};
	}

	// 获取JPEG图像数据的回调接口
	Camera.PictureCallback mJpgPictureCallback;
	// 获取原始图像数据(The raw image)的回调接口
	Camera.PictureCallback mPictureCallback;
	// 快门按下后立即执行的回调接口，此时图像数据尚不可用
	Camera.ShutterCallback mShutterCallback;

	/**
	 * 开始拍照
	 */
	private void takePhoto() {
		// 依次传入快门回调、原始图像回调和JPEG图像回调
		mCamera.takePicture(mShutterCallback, mPictureCallback,
				mJpgPictureCallback);
	}

	/**
	 * 保存图片并将信息传递给客户信息界面
	 */
	private void savePhoto() {
		Intent i = new Intent();
		// Returns the photo as a file URI plus the raw fix under "xx" and "yy".
		i.setData(Uri.fromFile((new File(fileName))));
		i.putExtra("xx", x);
		i.putExtra("yy", y);

		// 拍照时坐标与服务器端基础数据值的比较
		DatabaseHelper dbhelper = new DatabaseHelper(this, 0);
		// The CASE expressions turn null or empty stored coordinates into 0, which the check below
		// treats as missing.
		String sql = "SELECT "
				+ "case when ifnull(xx,'')='' then 0 else xx end "
				+ ",case when ifnull(yy,'')='' then 0 else yy end "
				+ "from Customer where code = '"
				+ DataSource.getValue(this, "CUSTCODE",
						DataSource.CUSTCODE_VALUE) + "'";
		String[][] value = dbhelper.query_array2d(sql);
		dbhelper.close();
		if (value != null && value.length > 0) {
			// Grading gives 3 when the customer row is missing or either side has a zero
			// coordinate, otherwise 2 when Common.getDistatce returns more than 1, else 1.
			// Example: stored (31.0, 121.0) with fix (0.0, 121.0) gives 3 because x is 0.
			if (Double.parseDouble(value[0][0]) != 0
					&& Double.parseDouble(value[0][1]) != 0 && x != 0 && y != 0) {
				if (Common.getDistatce(Double.parseDouble(value[0][0]), x,
						Double.parseDouble(value[0][1]), y) > 1)
					i.putExtra("photo_valid", "2");// 距离超过1，则标记
				else
					i.putExtra("photo_valid", "1");// 距离在1以内，则标记
			} else
				i.putExtra("photo_valid", "3");// 基础数据中或当前拍照时坐标点没有
		} else
			i.putExtra("photo_valid", "3");// 基础数据中没有客户信息

		// Only sets the result; the back handler finishes the activity right after.
		setResult(Activity.RESULT_OK, i);
	}

	@Override
	protected void onDestroy() {
		flag = false;
		super.onDestroy();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int weight,
			int height) {
		// Parameter errors are only logged, so the preview is still attached and started below.
		try{
			// 设置相机属性：JPEG格式，640*480
			Camera.Parameters params = mCamera.getParameters();
			// The original sizes are kept for the fallback used when the device rejects 640x480.
			Camera.Size previewSize = params.getPreviewSize();
			Camera.Size pictureSize = params.getPictureSize();
			// 设置照片格式
			params.setPictureFormat(PixelFormat.JPEG);
			// 设置预览和照片尺寸
			params.setPreviewSize(640, 480);
			params.setPictureSize(640, 480);
			// 设置照片旋转角度
			final int rotationDeg = 90;
			// This rotation is recorded into the JPEG; the on-screen preview orientation is set
			// separately below.
			params.setRotation(rotationDeg);
			// 设置闪光灯为自动
			params.setFlashMode("auto");
			 // Autofocus mode is set only when it is listed as supported, since setParameters
			 // throws on values the device does not accept.
			 for (int i=0;i<params.getSupportedFocusModes().size();i++){
					if (params.getSupportedFocusModes().get(i).equals("auto"))
							params.setFocusMode("auto");
			    }
			params.setJpegQuality(90);
			try {
				mCamera.setParameters(params);
			} catch (RuntimeException e) {
				// 设备不支持640*480时使用默认尺寸
				params.setPreviewSize(previewSize.width, previewSize.height);
				params.setPictureSize(pictureSize.width, pictureSize.height);
				mCamera.setParameters(params);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		try{
			mCamera.setDisplayOrientation(90);
			// 指定预览效果画面的Surface
			mCamera.setPreviewDisplay(holder);
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Runs whether or not configuration succeeded, then marks the preview live and enables the
		// shutter.
		mCamera.startPreview();
		isRunning = true;
		takephoto.setEnabled(true);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// 获取camera对象
		mCamera = Camera.open();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// 停止Camera的预览并释放相机
		try {
			// 停止照相机
			mCamera.stopPreview();
			// 销毁照相机
			mCamera.release();
		} catch (Exception e) {

		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Double.MIN_VALUE marks a fix without coordinates, so such fixes leave the previous x and
		// y in place.
		if (null != location && location.getLatitude() != Double.MIN_VALUE
				&& location.getLongitude() != Double.MIN_VALUE) {
			x = location.getLatitude();
			y = location.getLongitude();
			msg.setText("当前坐标：\n纬度=" + x + "\n经度=" + y);
		}
	}

	@Override
	public void onReceivePoi(BDLocation arg0) {

	}
}
