/*
 * Keeps the 52 cards in one list whose order stays the same from one shuffle to the next. A card's
 * place is recorded only in its status string. Dealing retags the first "pile" card, and lookups
 * scan the list from either end for a status.
 */
package org.eldano.sugepan.card;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The 52 cards in deck order. A card's status tells where it is; "pile" is the undealt pile.
 */
public class Deck {

	final String PILE = "pile";
	private ArrayList<Card> cards = new ArrayList<Card>();

	/**
	 * 52枚を山札としてシャッフルする。
	 */
	public void shuffle() {
		cards.clear();
		for(char suit : new char[] {'S', 'H', 'D', 'C'}) {
			for(int num = 1; num <= 13; num++) {
				cards.add(new Card(suit, num, PILE));
			}
		}
		// Until the first shuffle the list is empty, so every lookup gives null or -1.
		Collections.shuffle(cards);
	}

	/**
	 * 山札の一番上のカードにstsを設定する。
	 * @return int 配ったカードのインデックス、山札がなければ-1
	 */
	public int deal(String sts) {
		// The lowest-index "pile" card is dealt. Once no card has that status, -1 is returned and
		// nothing changes.
		int i = getTopCardIndex(PILE);
		if(i != -1) {
			cards.get(i).setSts(sts);
		}
		return i;
	}

	/**
	 * The first card of that status in deck order, or null.
	 */
	public Card getTopCard(String sts) {
		int i = getTopCardIndex(sts);
		return i == -1 ? null : cards.get(i);
	}

	/**
	 * The last card of that status in deck order, or null. For "handcard" it is the card dealt last.
	 */
	public Card getBottomCard(String sts) {
		// Statuses are matched with equals, so any string with the same characters matches.
		for(int i = cards.size() - 1; i >= 0; i--) {
			if(cards.get(i).getSts().equals(sts))
				return cards.get(i);
		}
		return null;
	}

	/**
	 * The index of the first card of that status, or -1.
	 */
	public int getTopCardIndex(String sts) {
		for(int i = 0; i < cards.size(); i++) {
			if(cards.get(i).getSts().equals(sts))
				return i;
		}
		return -1;
	}

	public int getCardCnt() {
		return cards.size();
	}

	public Card getCard(int i) {
		return cards.get(i);
	}
}
