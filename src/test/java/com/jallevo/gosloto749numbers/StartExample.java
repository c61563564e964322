/*
 * Runs the app against whatever numbers.server the host set, since useServer does nothing here:
 * one activity fetches the draws, then a second opens the chosen screen and the text of every
 * shown TextView is printed.
 */
package com.jallevo.gosloto749numbers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

//The host's part: fetches the draws, opens screen -Dscreen=N and prints its texts
public class StartExample extends AppTest {
	@Override
	public void useServer() {
	}

	@Test
	public void run() throws Exception {
		start(R.id.actionBar_checkRemoteForNewDraw);
		// Waits on the wall clock for the background fetch before the next activity starts.
		Thread.sleep(2000);
		int screen = Integer.getInteger("screen", 3);
		// 5 opens allocations, 6 combinations, 9 data, any other value the draw list; the default
		// is 3.
		start(screen == 5 ? R.id.actionBar_allocations : screen == 6 ? R.id.actionBar_combinations
				: screen == 9 ? R.id.actionBar_data : R.id.actionBar_draws);
		Thread.sleep(1000);
		idle();
		print(activity.getWindow().getDecorView());
	}

	static void print(View v) {
		if (v instanceof TextView && v.isShown()) System.out.println(((TextView) v).getText());
		// Depth-first, so texts print in view-tree order.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
	}
}
