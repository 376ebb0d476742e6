/*
 * Holds a card's fixed suit and number plus a status string that can be changed, which Deck and
 * its callers use to record where the card currently is.
 */
package org.eldano.sugepan.card;

/**
 * One playing card: suit 'S', 'H', 'D' or 'C', number 1 to 13 (K = 13), and its status.
 */
public class Card {

	private char suit;
	private int num;
	private String sts;

	public Card(char s, int n, String st) {
		suit = s;
		num = n;
		sts = st;
	}

	public char getSuit() {
		return suit;
	}

	public int getNum() {
		return num;
	}

	public String getSts() {
		return sts;
	}

	/**
	 * Keeps the very string given, as callers compare it by reference.
	 */
	public void setSts(String s) {
		sts = s;
	}
}
