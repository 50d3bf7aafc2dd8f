/*
 * Holds one tip view and removes it from whichever ViewGroup holds it; the cast assumes the parent
 * is a ViewGroup.
 */
package com.ixbenix.ta.android;

import android.view.View;
import android.view.ViewGroup;

/**
 * A tip shown over a screen as a view of its own, until it is removed.
 */
public class TAToolTip {

	private final View toolTipView;

	public TAToolTip(View toolTipView) {
		this.toolTipView = toolTipView;
	}

	/**
	 * Takes the tip's view off the screen; nothing happens if it is not shown.
	 */
	public void removeToolTip() {
		ViewGroup parent = (ViewGroup) toolTipView.getParent();
		if (parent != null) {
			parent.removeView(toolTipView);
		}
	}
}
