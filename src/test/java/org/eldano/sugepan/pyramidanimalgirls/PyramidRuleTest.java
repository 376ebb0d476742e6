/*
 * Checks dealing, taking and finishing on PyramidRule without any view. dealt() lays out the 28
 * pyramid places, and put() arranges chosen numbers at chosen places by swapping statuses. Each
 * test then drives deal, takeCard and isFinish and reads the results back through card statuses.
 */
package org.eldano.sugepan.pyramidanimalgirls;

import static org.junit.Assert.*;

import java.util.HashSet;

import org.eldano.sugepan.card.Card;
import org.junit.Test;

/**
 * PyramidRule over Deck, driven as PyramidView.init and onTouchEvent drive it.
 */
public class PyramidRuleTest {

	/**
	 * Deals the pyramid as PyramidView.init does.
	 */
	static PyramidRule dealt() {
		PyramidRule rule = new PyramidRule();
		// Places are named by row then column as two digits, "00" at the top to "66" at the bottom
		// right. That gives 28 places and leaves 24 cards in the pile.
		rule.shuffle();
		for(int i = 0; i < 7; i++)
			for(int j = 0; j <= i; j++)
				rule.deal(String.valueOf(i) + String.valueOf(j));
		return rule;
	}

	/**
	 * Puts a card of number num at place sts, swapping places with the card there. The hand and the
	 * bottom row's earlier places are left alone, so bottom places are filled in increasing order.
	 */
	static void put(PyramidRule rule, String sts, int num) {
		Card there = rule.getTopCard(sts);
		// The loop stops early when the place already holds that number. If no card qualifies, the
		// place is left as it was and the caller gets no failure.
		for(int i = 0; i < rule.getCardCnt() && there.getNum() != num; i++) {
			Card card = rule.getCard(i);
			if(card.getNum() == num && !card.getSts().equals("handcard")
					&& !(card.getSts().charAt(0) == '6' && card.getSts().compareTo(sts) < 0)) {
				there.setSts(card.getSts());
				card.setSts(sts);
				return;
			}
		}
	}

	@Test
	public void shuffleAndDealFillThePyramidThenTheHand() {
		PyramidRule rule = new PyramidRule();
		rule.shuffle();
		HashSet<String> faces = new HashSet<String>();
		for(int i = 0; i < rule.getCardCnt(); i++) {
			faces.add(rule.getCard(i).getSuit() + "" + rule.getCard(i).getNum());
			assertEquals("pile", rule.getCard(i).getSts());
		}
		assertEquals(52, faces.size());

		rule = dealt();
		for(int i = 0; i < 7; i++)
			for(int j = 0; j <= i; j++)
				assertNotNull(rule.getTopCard(String.valueOf(i) + String.valueOf(j)));
		int pile = 0;
		for(int i = 0; i < rule.getCardCnt(); i++)
			if(rule.getCard(i).getSts().equals("pile")) pile++;
		assertEquals(24, pile);

		for(int n = 0; n < 24; n++) {
			Card top = rule.getTopCard("pile");
			assertNotEquals(-1, rule.deal("handcard"));
			assertSame(top, rule.getBottomCard("handcard"));
		}
		assertEquals(-1, rule.deal("handcard"));
	}

	@Test
	public void takeCardTakesAnUncoveredKAloneAndPairsOfThirteen() {
		PyramidRule rule = dealt();
		put(rule, "50", 13);
		put(rule, "60", 1);
		assertFalse(rule.takeCard("50", " "));  // covered by "60" and "61"
		assertEquals("50", rule.getTopCard("50").getSts());

		// "60" goes with the hand's shown card, dealt last; the one dealt before shows again after.
		rule.deal("handcard");
		Card before, shown = rule.getBottomCard("handcard");
		do {
			before = shown;
			rule.deal("handcard");
			shown = rule.getBottomCard("handcard");
		} while(shown.getNum() == 13);
		// The loop skips a shown K, since 13 - 13 = 0 matches no card. For example, a shown 6
		// needs a 7 at "60" to make 13.
		put(rule, "60", 13 - shown.getNum());
		Card pyramid = rule.getTopCard("60");
		assertTrue(rule.takeCard("60", "handcard"));
		assertEquals("takecard", pyramid.getSts());
		assertEquals("takecard", shown.getSts());
		assertSame(before, rule.getBottomCard("handcard"));

		// Taking "61" as well as "60" leaves the K at "50" uncovered, so it can now be taken with
		// " " as the second argument.
		rule.getTopCard("61").setSts("takecard");
		Card k = rule.getTopCard("50");
		assertTrue(rule.takeCard("50", " "));
		assertEquals("takecard", k.getSts());
	}

	@Test
	public void gameIsFinishedOnlyWhenTheLastPyramidCardIsTaken() {
		PyramidRule rule = dealt();
		rule.deal("handcard");
		for(int i = 0; i < 7; i++)
			for(int j = 0; j <= i; j++) {
				// isFinish stays false while any of the 28 places still holds a card, even with a
				// hand card dealt.
				assertFalse(rule.isFinish());
				rule.getTopCard(String.valueOf(i) + String.valueOf(j)).setSts("takecard");
			}
		assertTrue(rule.isFinish());
	}
}
