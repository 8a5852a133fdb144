/*
 * Flips a ViewAnimator between its first two children with two horizontal scale animations: the
 * outgoing side shrinks to zero width about one edge, then the incoming side grows back from the
 * opposite edge. The second animation starts after the first ends, so a whole flip takes twice
 * HALF_FLIP ms.
 */
package com.zenvotra.flashcards.utilities;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ViewAnimator;

/**
 * Turns a two-sided card over: the shown side folds away towards one edge and the other side
 * unfolds from the opposite edge.
 */
public class AnimationFactory
{
	public enum FlipDirection { LEFT_RIGHT, RIGHT_LEFT }

	private static final long HALF_FLIP = 150;

	public static void flipTransition(ViewAnimator viewAnimator, FlipDirection direction)
	{
		// RIGHT_LEFT folds the old side towards its left edge (pivot 0) and opens the new side
		// from its right edge (pivot 1); LEFT_RIGHT swaps the two pivots.
		float outPivot = direction == FlipDirection.RIGHT_LEFT ? 0f : 1f;
		Animation out = new ScaleAnimation(1f, 0f, 1f, 1f, Animation.RELATIVE_TO_SELF, outPivot, Animation.RELATIVE_TO_SELF, 0.5f);
		out.setDuration(HALF_FLIP);
		Animation in = new ScaleAnimation(0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 1f - outPivot, Animation.RELATIVE_TO_SELF, 0.5f);
		in.setDuration(HALF_FLIP);
		in.setStartOffset(HALF_FLIP);
		viewAnimator.setOutAnimation(out);
		viewAnimator.setInAnimation(in);
		if (viewAnimator.getDisplayedChild() == 0)
			viewAnimator.showNext();
		else
			viewAnimator.showPrevious();
	}
}
