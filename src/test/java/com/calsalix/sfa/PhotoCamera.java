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

	static File next;

	@RealObject
	private Camera camera;

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		if (shutter != null) {
			shutter.onShutter();
		}
		try {
			byte[] picture = next == null ? new byte[0] : Files.readAllBytes(next.toPath());
			if (jpeg != null) {
				jpeg.onPictureTaken(picture, camera);
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
