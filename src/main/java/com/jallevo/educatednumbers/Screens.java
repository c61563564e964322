/*
 * Maps layout IDs to themselves and derives settings from the user level: below level 2 the page
 * is limited, offers version 2 and hides four items.
 */
package com.jallevo.educatednumbers;

public class Screens {
	public static int getLayout(int id) {
		return id;
	}

	public static Page.Settings buildSettings(int level, Page.Config cfg) {
		Page.Settings s = new Page.Settings();
		s.limited = level < 2;
		s.upgradeVersion = s.limited ? 2 : 0;
		s.hiddenItems = s.limited ? new int[]{R.id.item0, R.id.item1, R.id.item6, R.id.item7} : new int[0];
		return s;
	}
}
