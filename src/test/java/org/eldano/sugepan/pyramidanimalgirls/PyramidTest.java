/*
 * Runs the whole Pyramid activity under Robolectric and checks each job through the entry points a
 * user reaches. start() saves colour 5, builds the activity and draws once. Tests then tap the
 * view at positions read from its fields, pick options menu items, and read the latest dialog or
 * toast. Game state is read straight from view.pyramidRule, and PyramidRuleTest.put arranges cards
 * so a test can force a particular take or win.
 */
package org.eldano.sugepan.pyramidanimalgirls;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.ads.AdView;

import java.time.Duration;
import java.util.Arrays;


import org.eldano.sugepan.card.Card;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The jobs of the game, one short test each, through Pyramid as Robolectric starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class PyramidTest {

	ActivityController<Pyramid> controller;
	Pyramid pyramid;
	PyramidView view;
	SharedPreferences record;

	@Before
	public void start() {
		record = RuntimeEnvironment.getApplication().getSharedPreferences("record", Context.MODE_PRIVATE);
		// Colour 5 is stored before the activity starts. Tests then check that it is read at
		// start, survives deleting the records, and is the checked item in the colour list.
		record.edit().putInt("color", 5).commit();
		controller = Robolectric.buildActivity(Pyramid.class).setup();
		pyramid = controller.get();
		view = ReflectionHelpers.getField(pyramid, "pyramidView");
		draw();
	}

	void draw() {
		// Draws onto an off-screen 480 by 800 bitmap. Tests draw again after a change to check
		// what the next frame does.
		view.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
	}

	void tap(Position p) {
		// Taps 5 pixels inside the position's top-left corner with a single ACTION_DOWN. No up
		// event follows, so the view has to act on the down alone.
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.getX() + 5, p.getY() + 5, 0));
	}

	void tap(String ij) {
		Position[][] pos = ReflectionHelpers.getField(view, "posPyramid");
		// "62" becomes pos[6][2], row then column as in the card statuses.
		tap(pos[ij.charAt(0) - '0'][ij.charAt(1) - '0']);
	}

	void tapPile() {
		tap((Position) ReflectionHelpers.getField(view, "posPile"));
	}

	AlertDialog menu(int item) {
		shadowOf(pyramid).clickMenuItem(item);
		// Menu items are reached by index. As the tests below use them, 0 restarts, 1 shows
		// records, 2 and 3 show help text, 4 picks the colour and 5 opens the gallery.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	String message(int item) {
		return shadowOf(menu(item)).getMessage().toString();
	}

	/**
	 * Leaves one K at "66" and takes it, then draws the winning frame.
	 */
	void win() {
		// The K is put at "66" first, so marking every other place taken leaves it uncovered and
		// the tap takes it alone.
		PyramidRuleTest.put(view.pyramidRule, "66", 13);
		// i * 10 + j reads the two-digit place as a number, so "54" is 54 and every place below 66
		// is marked taken.
		for(int i = 0; i < 7; i++)
			for(int j = 0; j <= i && i * 10 + j < 66; j++)
				view.pyramidRule.getTopCard(String.valueOf(i) + String.valueOf(j)).setSts("takecard");
		tap("66");
		draw();
	}

	int thisIllustration() {
		// bgImageIndex selects the current game's illustration. Its mThumbIdsOrg entry is the key
		// that chkBgImage and regBgImage take.
		return ImageAdapter.mThumbIdsOrg[(Integer) ReflectionHelpers.getField(view, "bgImageIndex")];
	}

	@Test
	public void startDealsTheGameAndOpensTheGallery() {
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		int pile = 0;
		for(int i = 0; i < view.pyramidRule.getCardCnt(); i++)
			if(view.pyramidRule.getCard(i).getSts().equals("pile")) pile++;
		assertEquals(24, pile);
		assertNotNull(view.pyramidRule.getTopCard("66"));
		// Nothing reaches the hand until the pile is tapped.
		assertNull(view.pyramidRule.getTopCard("handcard"));
		assertEquals(view.COLOR_BLUE, ((ColorDrawable) view.getBackground()).getColor());
		assertEquals(pyramid.getString(R.string.new_image), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pileDealsToTheHandAndTurnsItBackWhenOut() {
		Card first = view.pyramidRule.getTopCard("pile");
		tapPile();
		assertSame(first, view.pyramidRule.getBottomCard("handcard"));
		for(int n = 1; n < 24; n++)
			tapPile();
		assertNull(view.pyramidRule.getTopCard("pile"));
		// With the pile empty, a tap turns the whole hand back into the pile instead of dealing.
		// The next tap deals the same first card again, so the order is kept.
		tapPile();
		assertNull(view.pyramidRule.getTopCard("handcard"));
		tapPile();
		assertSame(first, view.pyramidRule.getBottomCard("handcard"));
	}

	@Test
	public void tapsTakeAKAloneAndPairsOfThirteen() {
		PyramidRuleTest.put(view.pyramidRule, "60", 13);
		PyramidRuleTest.put(view.pyramidRule, "62", 5);
		PyramidRuleTest.put(view.pyramidRule, "63", 8);
		PyramidRuleTest.put(view.pyramidRule, "64", 2);
		PyramidRuleTest.put(view.pyramidRule, "65", 3);
		Card k = view.pyramidRule.getTopCard("60");
		tap("60");
		assertEquals("takecard", k.getSts());

		// The tap is ignored and selects nothing, even though the card at "60" below it is gone.
		tap("50");  // covered by "61"
		assertNull(ReflectionHelpers.getField(view, "takeCard1"));

		Card five = view.pyramidRule.getTopCard("62");
		tap("62");
		// The first card of a pair is held in takeCard1 until the second tap. Here 5 + 8 = 13, so
		// both are taken.
		assertSame(five, ReflectionHelpers.getField(view, "takeCard1"));  // marked red
		tap("63");
		assertEquals("takecard", five.getSts());
		assertNull(view.pyramidRule.getTopCard("63"));

		tap("64");
		tap("65");  // 2 + 3: the failed pair clears the choice
		assertNull(ReflectionHelpers.getField(view, "takeCard1"));
		assertNotNull(view.pyramidRule.getTopCard("64"));
	}

	@Test
	public void winCountsOnceAndUnlocksTheIllustration() {
		win();
		draw();
		// The win is counted once even though the winning frame was drawn twice.
		assertEquals(1, pyramid.readWinCount());
		assertEquals(1, pyramid.chkBgImage(thisIllustration()));
	}

	@Test
	public void restartCountsAnUnfinishedGameAsALoss() {
		PyramidRule before = view.pyramidRule;
		// Restarting mid-game counts a loss and deals a new PyramidRule. Restarting after a win
		// adds no loss.
		menu(0);
		assertEquals(1, pyramid.readLoseCount());
		assertNotSame(before, view.pyramidRule);
		win();
		menu(0);
		assertEquals(1, pyramid.readLoseCount());
	}

	@Test
	public void recordsShowTheRateAndDeleteKeepsColourAndUnlocks() {
		assertTrue(message(1).contains("0%"));
		menu(0);
		menu(0);
		win();
		String text = message(1);
		// Two losses and one win show the counts 1 and 2 and a rate of 33%.
		assertTrue(text, text.contains("1\n") && text.contains("2\n") && text.endsWith("33%"));
		// The negative button deletes the records. Idling the main looper lets that finish before
		// the counts are read. Colour and the one unlock stay as they were.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, pyramid.readWinCount());
		assertEquals(0, pyramid.readLoseCount());
		assertEquals(5, pyramid.readBGColor());
		assertEquals(1, pyramid.cntBgImage());
	}

	@Test
	public void howToPlayAndAboutShowTheStrings() {
		String text = message(2);
		assertTrue(text.contains(pyramid.getString(R.string.how_to_play_value2)));
		assertTrue(text.contains(pyramid.getString(R.string.explanation_menu_value4)));
		text = message(3);
		assertTrue(text.contains(pyramid.getString(R.string.app_name)));
		assertTrue(text.contains(pyramid.getString(R.string.version)));
	}

	@Test
	public void galleryShowsUnlockedIllustrations() {
		AlertDialog gallery = ShadowAlertDialog.getLatestAlertDialog();
		// The title counts unlocked illustrations out of 11, and locked cells hold no_image.
		assertTrue(shadowOf(gallery).getTitle().toString().contains(" 0/11"));
		GridView grid = (GridView) shadowOf(gallery).getView();
		for(int i = 0; i < 11; i++)
			assertEquals(R.drawable.no_image, grid.getAdapter().getItem(i));

		win();
		int position = Arrays.asList(ImageAdapter.mThumbIdsOrg).indexOf(thisIllustration());
		gallery = menu(5);
		assertTrue(shadowOf(gallery).getTitle().toString().contains(" 1/11"));
		grid = (GridView) shadowOf(gallery).getView();
		assertEquals(thisIllustration(), grid.getAdapter().getItem(position));
		int toasts = ShadowToast.shownToastCount();
		// Clicking a locked cell shows no toast. Clicking the unlocked one toasts an image made
		// from the matching bgImageIds entry.
		grid.performItemClick(null, (position + 1) % 11, 0);
		assertEquals(toasts, ShadowToast.shownToastCount());
		grid.performItemClick(null, position, 0);
		ImageView shown = (ImageView) ShadowToast.getLatestToast().getView();
		assertEquals((int) ImageAdapter.bgImageIds[position], shadowOf(shown.getDrawable()).getCreatedFromResId());

		// Registering every key with 1 unlocks all 11 and adds the complete string to the title.
		for(int id : ImageAdapter.mThumbIdsOrg)
			pyramid.regBgImage(id, 1);
		assertTrue(shadowOf(menu(5)).getTitle().toString().endsWith(" 11/11 " + pyramid.getString(R.string.complete)));
	}

	@Test
	public void backgroundColourIsSavedAndAppliedOnTap() {
		AlertDialog dialog = menu(4);
		assertEquals(8, dialog.getListView().getCount());
		assertEquals(5, dialog.getListView().getCheckedItemPosition());
		// Choosing item 3 saves it and repaints the background at once, just as the saved 5 gave
		// COLOR_BLUE at start.
		dialog.getListView().performItemClick(null, 3, 3);
		assertEquals(3, pyramid.readBGColor());
		assertEquals(view.COLOR_RED, ((ColorDrawable) view.getBackground()).getColor());
	}

	@Test
	public void turningKeepsTheGameAndSwapsTheView() {
		PyramidRule game = view.pyramidRule;
		int width = view.width;
		int height = view.height;
		LinearLayout layout = ReflectionHelpers.getField(pyramid, "layout");
		RuntimeEnvironment.setQualifiers("+land");
		// The same activity instance survives the rotation and keeps its game. Width and height
		// swap, and the view's layout weight goes from 9 in portrait to 5 in landscape.
		controller.configurationChange();
		assertSame(pyramid, controller.get());
		draw();
		assertSame(game, view.pyramidRule);
		assertEquals(height, view.width);
		assertEquals(width, view.height);
		assertEquals(5, ((LinearLayout.LayoutParams) layout.getChildAt(0).getLayoutParams()).weight, 0);
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		draw();
		assertEquals(9, ((LinearLayout.LayoutParams) layout.getChildAt(0).getLayoutParams()).weight, 0);
	}

	@Test
	public void redrawIsQueuedWhileResumedOnly() {
		Handler tick = ReflectionHelpers.getField(pyramid, "tickHandler");
		// After 100 ms a redraw message is pending. Once paused, none is pending after a further
		// 200 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(tick.hasMessages(0));
		controller.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(tick.hasMessages(0));
	}

	@Test
	public void adBannerLoadsInItsPlaceAndIsDestroyedWithTheActivity() {
		LinearLayout layout = ReflectionHelpers.getField(pyramid, "layout");
		assertSame(view, layout.getChildAt(0));
		assertTrue(layout.getChildAt(1) instanceof AdView);
		assertTrue(layout.getChildAt(1).getBackground() instanceof ColorDrawable);
		// Destroying the activity has to reach the banner's destroy, which here clears the
		// background that loadAd set.
		controller.pause().stop().destroy();
		assertNull(layout.getChildAt(1).getBackground());
	}
}
