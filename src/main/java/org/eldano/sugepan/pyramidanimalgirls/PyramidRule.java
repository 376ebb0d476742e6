/*
 * Extends the card deck with pyramid solitaire rules: a single card of value 13, or two cards
 * whose values sum to 13, can be taken once no card covers them, and taken cards get the status
 * "takecard". A card's status is either "handcard", "pile", "takecard" or a two-digit code of row
 * then position, with row 7 at the bottom. takeCard applies the rules to the two cards the caller
 * names, and isFinish reports when no card is left outside the three non-board statuses.
 */
package org.eldano.sugepan.pyramidanimalgirls;

import org.eldano.sugepan.card.Card;
import org.eldano.sugepan.card.Deck;

public class PyramidRule extends Deck {

	final String TAKECARD = "takecard";
	final String HANDCARD = "handcard";
	
	/**
	 * 指定した2枚のカードについて、Ｋ単独または合計13になる組を取れれば取る。
	 * @return boolean 1枚以上取った場合true
	 */
	boolean takeCard(String sts1, String sts2) {
		// Single-card takes run first, so a lone 13 in either slot is marked before the pair
		// check; the method returns true if any of the three checks took cards.
		boolean ret = false;
		Card topCard1 = getBottomCard(sts1);
		Card topCard2 = getBottomCard(sts2);

		if(topCard1 != null && canTakeCard(topCard1)) {
			takeup(topCard1);
			ret = true;
		}
		if(topCard2 != null && canTakeCard(topCard2)) {
			takeup(topCard2);
			ret = true;
		}
		if(topCard1 != null && topCard2 != null && canTakeCard(topCard1, topCard2)) {
			takeup(topCard1, topCard2);
			ret = true;
		}

		return ret;
	}

	/**
	 * 1枚のＫは取ることができる。
	 * @param card1
	 */
	private void takeup(Card card1) {
		if(card1 != null) {
			card1.setSts(TAKECARD);
		}
	}

	/**
	 * 2枚を合計した値が13になる組を取ることができる。
	 * @param card1
	 * @param card2
	 */
	private void takeup(Card card1, Card card2) {
		if(card1 != null && card2 != null) {
			card1.setSts(TAKECARD);
			card2.setSts(TAKECARD);
		}
	}

	/**
	 * 1枚のＫは取ることができる。
	 * @param card1
	 */
	private boolean canTakeCard(Card card1) {
		// A card is takeable alone only when its value is exactly 13 and isOverlap finds nothing
		// covering it.
		return (card1 != null && card1.getNum() == 13 && !isOverlap(card1));
	}

	/**
	 * 2枚を合計した値が13になる組を取ることができる。
	 * @param card1
	 * @param card2
	 */
	private boolean canTakeCard(Card card1, Card card2) {
		return (card1.getNum() + card2.getNum() == 13 && !isOverlap(card1) && !isOverlap(card2));
	}

	/**
	 * 対象カードに重なりがあるかチェックします。
	 * @param card
	 */
	boolean isOverlap(Card card) {
		boolean over = false;
		// 手持ちカードの場合重なりなし。一番下の行の場合も重なりなし。
		if(card.getSts().equals(HANDCARD) || (card.getSts().charAt(0) == '7'))
			return over;

		// Splits the code into row and position; row 7 has already returned, so the row below,
		// step + 1, is at most 7.
		int step = Character.digit(card.getSts().charAt(0), 10);
		int no =   Character.digit(card.getSts().charAt(1), 10);
		// A card is covered by the two cards below it, so for status "34" the method looks up "44"
		// and "45"; if either lookup returns a card, the card counts as covered.
		String low1 = String.valueOf(step + 1) + String.valueOf(no);
		String low2 = String.valueOf(step + 1) + String.valueOf(no + 1);
		if(getTopCard(low1) != null || getTopCard(low2) != null) {
			over = true;
		}
		return over;
	}

	/**
	 * ゲームが終了しているかどうかをチェックします。
	 */
	boolean isFinish() {
		boolean fin = true;
		Card card;

		// With an empty deck the loop never runs and the game counts as finished.
		for(int i = 0; i < getCardCnt(); i++) {
			card = getCard(i);
			if(!card.getSts().equals(TAKECARD)
					&&
					!card.getSts().equals(HANDCARD)
					&&
					!card.getSts().equals("pile")) {
				fin = false;
				break;
			}
		}
		return fin;
	}
}
