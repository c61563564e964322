/*
 * Stand-in for the app store's billing service: every purchase answers unpaid. Only a test's own
 * call may set paid.
 */

package com.jallevo.educatednumbers;

public class PurchaseHelper {
	public boolean paid;

	public boolean purchase(int level) {
		return paid;
	}
}
