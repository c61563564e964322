/*
 * Shows a message in a dialog with a single OK button that simply closes it.
 */
package com.jallevo.educatednumbers;

import android.app.AlertDialog;
import android.content.Context;

public class Dialogs {
	public static void showMessage(Context ctx, String message) {
		new AlertDialog.Builder(ctx).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}
}
