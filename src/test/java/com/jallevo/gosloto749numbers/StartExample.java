package com.jallevo.gosloto749numbers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

//The host's part: fetches the draws, opens screen -Dscreen=N, prints its texts and saves target/screen.png
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppTest {
	@Override
	public void useServer() {
	}

	@Test
	public void run() throws Exception {
		start(R.id.actionBar_checkRemoteForNewDraw);
		Thread.sleep(2000);
		int screen = Integer.getInteger("screen", 3);
		start(screen == 5 ? R.id.actionBar_allocations : screen == 6 ? R.id.actionBar_combinations
				: screen == 9 ? R.id.actionBar_data : R.id.actionBar_draws);
		Thread.sleep(1000);
		idle();
		View root = activity.getWindow().getDecorView();
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/screen.png"));
	}

	static void print(View v) {
		if (v instanceof TextView && v.isShown()) System.out.println(((TextView) v).getText());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
	}
}
