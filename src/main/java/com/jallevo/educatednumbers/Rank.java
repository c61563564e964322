/*
 * A prize rank: its name and the match count that earns it.
 */
package com.jallevo.educatednumbers;

public class Rank {
	public String name;
	public int matches;
}
