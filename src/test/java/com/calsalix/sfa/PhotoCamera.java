package com.calsalix.sfa;

import android.hardware.Camera;

import java.io.File;
import java.nio.file.Files;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/** The phone's camera as the test host has it, which takes the picture given by the driver's `photo` step. */
@Implements(Camera.class)
public class PhotoCamera extends ShadowCamera {

	/**
	 * Every camera takes this file, not one per instance. When it is null the picture is empty.
	 */
	static File next;

	@RealObject
	private Camera camera;

	/** the lens focuses at once; the callback comes through the main looper, as the camera's event handler sends it */
	@Implementation
	protected void autoFocus(final Camera.AutoFocusCallback callback) {
		super.autoFocus(callback);
		// Posted rather than called, so the callback runs after autoFocus returns, once the main
		// looper runs.
		new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (callback != null) {
					callback.onAutoFocus(true, camera);
				}
			}
		});
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		if (shutter != null) {
			shutter.onShutter();
		}
		try {
			// Read at the moment of the shot, so a photo step only affects pictures taken after
			// it.
			byte[] picture = next == null ? new byte[0] : Files.readAllBytes(next.toPath());
			if (jpeg != null) {
				jpeg.onPictureTaken(picture, camera);
			}
		} catch (java.io.IOException e) {
			// takePicture cannot throw IOException, so a file that can't be read fails the step
			// unchecked.
			throw new IllegalStateException(e);
		}
	}
}
