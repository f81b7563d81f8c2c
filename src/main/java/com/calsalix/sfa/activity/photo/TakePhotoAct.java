/*
 * Camera screen that takes a photo only after a location fix, stamps a six-character random code
 * onto it in red, writes it as a JPEG and records the coordinates for the file. The code is made
 * in onCreate and renewed by a Timer on a configured period, and each new code is sent to handler,
 * which updates the label and shows the code in a dialog. The camera opens in surfaceCreated, is
 * configured and started in surfaceChanged, and is released together with the timer in
 * surfaceDestroyed. A tap disables the button, may autofocus, then calls doPhoto, and the JPEG
 * callback saves the file and re-enables the button after about a second.
 */
package com.calsalix.sfa.activity.photo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.common.LocationBaseActivity;
import com.calsalix.sfa.common.PhotoInformation;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class TakePhotoAct extends LocationBaseActivity implements
		SurfaceHolder.Callback {
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private Camera mCamera;
	private boolean mPreviewRunning;
	private ImageView takephoto;
	private String fileName;
	private Button back;
	private TextView msg;
	private TextView msg2;
	private Timer executeSchedule;
	/**
	 * Counts handled messages; the first one, sent as soon as the timer starts, is skipped, so the
	 * code set in onCreate stays on screen until the first period ends.
	 */
	private int i = 0;
	private AlertDialog ad;
	/**
	 * Latitude and longitude of the last fix; both stay 0.0 until onReceiveLocation gets one,
	 * which keeps the shutter blocked.
	 */
	private Double x=0.0;
	private Double y=0.0;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (i > 0) {
				Bundle b = msg.getData();
				msg2.setText(b.getString("yzm"));
				// The dialog cannot be cancelled, so each code change must be acknowledged with
				// its button.
				ad = new AlertDialog.Builder(TakePhotoAct.this) 
						   .setCancelable(false)
						   .setMessage("验证码已更新为:"+b.getString("yzm"))
						   .setPositiveButton("确定",              
						    new DialogInterface.OnClickListener(){                
						     public void onClick(DialogInterface dialog, int which){   
						  
						            
						     }       
						    }).create();
				ad.show();
			}
			i++;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling the superclass, so the base activity's key handling is not
		// run for any key.
		return false;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.takephotomain);
		// Timer period in seconds from system parameters, default 3600; times 1000 gives
		// milliseconds, so 3600 becomes 3,600,000 ms, one hour.
		String time = Common.readSysPara("TIMEOUTSECOND", "3600",
				TakePhotoAct.this);
		Long t = Long.parseLong(time);
		t = t * 1000;

		msg2 = (TextView) findViewById(R.id.yzm);
		msg2.setText(produceYZM());

		executeSchedule = new Timer();
		// Delay 0 runs the task at once and then every t ms on the timer's own thread, which is
		// why the code goes through handler instead of touching views here.
		executeSchedule.schedule(new TimerTask() {
			@Override
			public void run() {
				Log.i("hj", "run...");
				String yzm = produceYZM();
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("yzm", yzm);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}, 0, t);
		this.setLocClient(new LocationClient(this));
		msg = (TextView) findViewById(R.id.msg);
		takephoto = (ImageView) findViewById(R.id.btn_cust_add);
		back = (Button) findViewById(R.id.visitmain_tv_titleback);
		back.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns RESULT_CANCELED with an empty extras bundle to the caller.
				Bundle bundle = new Bundle();
				Intent mIntent = new Intent();
				mIntent.putExtras(bundle);
				TakePhotoAct.this.setResult(RESULT_CANCELED, mIntent);
				finish();
			}
		});
		takephoto.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The product is 0 until a fix arrives, since both values start at 0.0.
				if(x*y>0){
				if (takephoto.isEnabled()) {
					// Stays disabled until the JPEG callback restarts the preview, which blocks a
					// second capture while one is in progress.
					takephoto.setEnabled(false);
					// Autofocus is tried only when the flash mode reads "auto"; if autoFocus
					// throws, the photo is taken without it.
					if (mCamera.getParameters().getFlashMode() != null) {
						if (mCamera.getParameters().getFlashMode()
								.equals("auto")) {
							try {
								mCamera.autoFocus(autoFocusCallback);
							} catch (Exception ex) {
								doPhoto();
							}
						} else {
							doPhoto();
						}
					} else {
						doPhoto();
					}
				}
				}else{
					Toast.makeText(TakePhotoAct.this, "坐标获取中,请保持网络畅通...", 3000).show();
				}
			}
		});

		mSurfaceView = (SurfaceView) findViewById(R.id.surface_camera);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		mPictureCallback = new PictureCallback() {
			@Override
			public void onPictureTaken(byte[] imageData, Camera c) {
			}
		};

		mJpgPictureCallback = new PictureCallback() {
			@Override
			public void onPictureTaken(byte[] imageData, Camera c) {
				// The watermark is the code shown on screen at capture time.
				byte[] pic = mark(imageData, msg2.getText() + "");
				boolean saved = false;
				try {
					FileOutputStream fos = new FileOutputStream(fileName);
					fos.write(pic);
					fos.close();
					// Coordinates are recorded only after the file has been written and closed.
					PhotoInformation.setPhotoPosition(fileName, x, y);
					saved = true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Toast.makeText(TakePhotoAct.this, saved ? "照片已保存" : "照片保存失败", 1 * 1000).show();
				// The camera stops its preview after takePicture, so it must be restarted. The
				// handler is made here, so its messages run on this callback's thread.
				Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						c.startPreview();
						takephoto.setEnabled(true);
					}
				};
				// Waits one second before restarting the preview and enabling the shutter.
				new Thread() {
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						handler.sendEmptyMessage(0);
					}
				}.start();
			}
		};

		mShutterCallback = new ShutterCallback() {
			@Override
			public void onShutter() {
			}
		};
	}

	PictureCallback mJpgPictureCallback;
	PictureCallback mPictureCallback;
	ShutterCallback mShutterCallback;

	/**
	 * 产生6位随机验证码
	 * 
	 * @return String
	 */
	private String produceYZM() {
		String sRand = "";
		// Six calls, each adding one character.
		for (int i = 0; i < 6; i++) {
			String rand = getRandomChar();
			sRand += rand;
		}
		return sRand;
	}

	/**
	 * 产生一个随机字母或数字
	 * 
	 * @return String
	 */
	private String getRandomChar() {
		String rand = "";
		// 产生随机数字0-2的一个,首先确定是字母还是数字，如果是0即为数字，1或者2为字母
		int randNum = (int) Math.round(Math.random() * 2);
		switch (randNum) {
		case 0:
			// Rounding random*9 gives 0 to 9.
			rand = Math.round(Math.random() * 9) + "";
			break;
		case 1:
			// 65为A的十进制,转为char后再转为String类型
			rand = (char) (Math.round(Math.random() * 25) + 65) + "";
			break;
		case 2:
			// The same range shifted to 97 to 122, 'a' to 'z'.
			rand = (char) (Math.round(Math.random() * 25) + 97) + "";
			break;
		}
		return rand;
	}

	private byte[] mark(byte[] src, String str) {
		// 得到bitmap
		Bitmap bmp = BitmapFactory.decodeByteArray(src, 0, src.length);
		String str1 = str;
		Log.i("hj", "str1:" + str1);
		int width = bmp.getWidth();
		int height = bmp.getHeight();

		// The target is the same size as the decoded photo, so src1 and dst are equal and the
		// photo is copied without scaling.
		Bitmap icon = Bitmap.createBitmap(width, height, Config.ARGB_8888); // 建立一个空的BItMap
		Canvas canvas = new Canvas(icon);// 初始化画布绘制的图像到icon上

		Paint photoPaint = new Paint(); // 建立画笔
		photoPaint.setDither(true); // 获取跟清晰的图像采样
		photoPaint.setFilterBitmap(true);// 过滤一些

		Rect src1 = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());// 创建一个指定的新矩形的坐标
		Rect dst = new Rect(0, 0, width, height);// 创建一个指定的新矩形的坐标
		canvas.drawBitmap(bmp, src1, dst, photoPaint);// 将photo 缩放或则扩大到
														// dst使用的填充区photoPaint

		// width-200, height-100表示将水印放在右下角
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.DEV_KERN_TEXT_FLAG);
		textPaint.setTextSize(40.0f);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setColor(Color.RED);
		// The baseline starts 200 px from the right edge and 100 px from the bottom; for a picture
		// decoded as 640x480 that is x=440, y=380.
		canvas.drawText(str1, width - 200, height - 100, textPaint);

		canvas.save(Canvas.ALL_SAVE_FLAG);// 保存
		canvas.restore();

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Re-encoded at quality 100, so the saved bytes are the stamped image and not the camera's
		// own JPEG.
		icon.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 保存图片到outputstream
		return baos.toByteArray();

	}

	private AutoFocusCallback autoFocusCallback = new AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			// The photo is taken whether or not focusing succeeded.
			if (success) {
				doPhoto();
			} else {
				doPhoto();
			}
		}
	};

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// The preview must stop before parameters are changed.
		if (mPreviewRunning) {
			mCamera.stopPreview();
		}
		Camera.Parameters p;

		try {
			p = mCamera.getParameters();
			p.setPictureFormat(ImageFormat.JPEG);
			p.setPreviewSize(640, 480);
			p.setPictureSize(640, 480);
			p.setRotation(90);
			p.setFlashMode("auto");
			int focusMode = 0;
			// Auto focus is chosen only if the device lists it.
			while (focusMode < p.getSupportedFocusModes().size()) {
				if (p.getSupportedFocusModes().get(focusMode).equals("auto")) {
					p.setFocusMode("auto");
				}
				focusMode++;
			}

			int items = 0;
			System.out.println("getSupportedPictureSizes");
			while (items < p.getSupportedPictureSizes().size()) {
				System.out.println(p.getSupportedPictureSizes().get(items));
				items++;
			}

			items = 0;
			System.out.println("getSupportedPreviewSizes");
			while (items < p.getSupportedPreviewSizes().size()) {
				System.out.println(p.getSupportedPreviewSizes().get(items));
				items++;
			}
			// 必须进行setParameters,否则上面的代码不起作用。
			try {
				// Kept in its own try so that a rejected parameter set still lets the orientation
				// and preview display below be applied.
				mCamera.setParameters(p);
			} catch (Exception e) {
				Log.e("hj", "setParameters failed", e);
			}
			// Rotates the on-screen preview by 90 degrees to match the rotation set for saved
			// pictures.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even if configuration threw, and marks the preview as running so the next surface
		// change stops it first.
		mCamera.startPreview();
		mPreviewRunning = true;
	}

	private void doPhoto() {
		// The name is path/timestamp-DSRCODE.jpg; it is kept in a field because the JPEG callback
		// writes to it later.
		fileName = PhotoInformation.getPath(this) + "/" + Common.getTimestampStr()
				+ "-"
				+ DataSource.getValue(this, "DSRCODE", DataSource.DSRCODE_VALUE)
				+ ".jpg";
		mCamera.takePicture(mShutterCallback, mPictureCallback,
				mJpgPictureCallback);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opens the default camera, which surfaceChanged then configures.
		mCamera = Camera.open();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mCamera.stopPreview();
		mPreviewRunning = false;
		mCamera.release();
		// Stops the code refresh along with the camera.
		executeSchedule.cancel();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// A null fix or coordinates equal to Double.MIN_VALUE are ignored, and the previous
		// coordinates stay.
		if (location == null
				|| location.getLatitude() == Double.MIN_VALUE
				|| location.getLongitude() == Double.MIN_VALUE) {
		} else {
			x = location.getLatitude();
			y = location.getLongitude();
			msg.setText("当前坐标：\n纬度=" + x + "\n经度=" + y);

		}
	}

	@Override
	public void onReceivePoi(BDLocation poiLocation) {

	}

}
