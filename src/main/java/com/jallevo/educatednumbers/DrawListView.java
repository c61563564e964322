/*
 * Callbacks the draw list code needs from its screen: show a tapped draw's result, keep the
 * Presenter between loads, and reload after a manual entry.
 */
package com.jallevo.educatednumbers;

import java.util.Map;

public interface DrawListView {
	void showDrawResult(Map<Integer, String> ranks, String drawIDParam, String timeParam, String type,
						String drawDateParam, boolean drawHasGeneratedNotification);

	DrawListHelper.Presenter getPresenter();

	void setPresenter(DrawListHelper.Presenter presenter);

	void loadDraws();
}
