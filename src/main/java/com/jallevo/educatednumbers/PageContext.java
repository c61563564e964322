/*
 * Wraps a Page so StatsCalculator can take it as one argument.
 */
package com.jallevo.educatednumbers;

public class PageContext {
	public final Page page;

	public PageContext(Page page) {
		this.page = page;
	}
}
