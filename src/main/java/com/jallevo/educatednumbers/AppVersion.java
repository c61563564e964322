/*
 * An immutable pair of the version's display name and its numeric code; Theme.createNotice shows
 * the name.
 */
package com.jallevo.educatednumbers;

public class AppVersion {
	public final String versionName;
	public final int versionCode;

	public AppVersion(String versionName, int versionCode) {
		this.versionName = versionName;
		this.versionCode = versionCode;
	}
}
