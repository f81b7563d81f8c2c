// Stand-in for the Baidu navigation SDK's RGAnimUtil: the card-flip animation of the route-guide views (turn the card away, then show the target).
package com.baidu.navisdk.ui.routeguide.subview.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class RGAnimUtil {

	private static final long HALF_FLIP_MS = 150;

	private static IAnimationLister sListener;

	public static void setAnimationListener(IAnimationLister listener) {
		sListener = listener;
	}

	/**
	 * Turns container about its vertical axis from fromDegrees to toDegrees (direction -1 turns the other way),
	 * then hides it and turns target in; onEnd1 and onEnd2 mark the two halves.
	 */
	public static void applyRotation(final View container, final View target, int direction,
			final float fromDegrees, final float toDegrees) {
		final float sign = direction < 0 ? -1f : 1f;
		container.setRotationY(sign * fromDegrees);
		container.animate().rotationY(sign * toDegrees).setDuration(HALF_FLIP_MS)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						container.animate().setListener(null);
						container.setVisibility(View.GONE);
						container.setRotationY(0f);
						if (sListener != null) {
							sListener.onEnd1();
						}
						target.setVisibility(View.VISIBLE);
						target.setRotationY(-sign * toDegrees);
						target.animate().rotationY(sign * fromDegrees).setDuration(HALF_FLIP_MS)
								.setListener(new AnimatorListenerAdapter() {
									@Override
									public void onAnimationEnd(Animator animation) {
										target.animate().setListener(null);
										if (sListener != null) {
											sListener.onEnd2();
										}
									}
								});
					}
				});
	}

	public interface IAnimationLister {

		void onEnd1();

		void onEnd2();
	}
}
