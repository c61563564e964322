/*
 * Plain holder of a screen's configuration, the settings derived from the user level, and a notice
 * text, shared by reference among the helpers.
 */
package com.jallevo.educatednumbers;

import java.util.Map;

public class Page {
	public Config config;
	public Settings settings;
	public String notice;

	public static class Config {
		public Map<String, Object> options;
		public boolean filtersEnabled, hasBonus, hasExtra, keepUserNumbers, saveBackground, showBackground;
		/**
		 * drawnCount is the exact length a drawn list must have; highestNumber caps entered
		 * numbers, and half of it splits low numbers from high ones.
		 */
		public int layout, baseNumber, startNumber, groupLength, userNumbersOffset, drawnCount,
				userCountMax, userCountMin, bonusCountMax, bonusCountMin, highestNumber, drawColor, timeoutMillis;
		public String[] drawTimes;
		public Rank[] ranks;
		public Object overrides;
		public Map<String, Integer> versionThresholds;
	}

	public static class Settings {
		public boolean limited;
		public int upgradeVersion;
		public int[] hiddenItems;
	}
}
