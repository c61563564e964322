/*
 * Recursively colors a view tree: plain TextViews get colors[1], and on limited pages the upgrade
 * text gets colors[0].
 */
package com.jallevo.educatednumbers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Theme {
	private final int[] colors;

	public Theme(int[] colors) {
		this.colors = colors;
	}

	public static void apply(boolean limited, Theme theme, View layout) {
		// An exact class match, so subclasses such as Button or EditText keep their own color.
		if (layout.getClass() == TextView.class) {
			((TextView) layout).setTextColor(theme.colors[1]);
		} else if (layout instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) layout).getChildCount(); i++) {
				// Children get false, so the upgrade lookup runs only once, at the top.
				apply(false, theme, ((ViewGroup) layout).getChildAt(i));
			}
		}
		// Runs after the walk, so this color overrides colors[1] on the upgrade text.
		TextView upgrade = limited ? layout.findViewById(R.id.popupWindowTvUpgrade) : null;
		if (upgrade != null) upgrade.setTextColor(theme.colors[0]);
	}

	public static String createNotice(AppVersion appVersion) {
		return "Version " + appVersion.versionName;
	}
}
