/*
 * Flips a container with a Rotate3dAnimation turning around its centre. When the animation ends, a
 * caller-supplied Runnable is posted to the container, so it can swap the shown views after the
 * turn.
 */
package com.lanbevex.lanbevex.ui;

import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;

public class Rotate3d
{
	/**
	 * Starts no work at start or repeat, and only posts the swap at the end.
	 */
	private static class DisplayNextView implements Animation.AnimationListener
	{
		ViewGroup mContainer = null;

		Runnable mSwapViews = null;

		private DisplayNextView(ViewGroup container, Runnable swapViews)
		{
			mContainer = container;
			mSwapViews = swapViews;
		}

		public void onAnimationStart(Animation animation)
		{
		}

		public void onAnimationEnd(Animation animation)
		{
			// Posting runs the swap later on the container's message queue, after the animation
			// callback returns.
			mContainer.post (mSwapViews);
		}

		public void onAnimationRepeat(Animation animation)
		{
		}
	}

	public static void applyRotation (ViewGroup container, Runnable swapViews, float start, float end)
	{		
		// The centre comes from the container's current size, so a container not yet laid out
		// gives a centre of 0,0.
		final float centerX = container.getWidth() / 2.0f;
		final float centerY = container.getHeight() / 2.0f;
		Rotate3dAnimation rotation =
				new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
		// Lasts 500 milliseconds, keeps the end state after it finishes, and speeds up as it goes.
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(container, swapViews));
		container.startAnimation(rotation);
	}
}
