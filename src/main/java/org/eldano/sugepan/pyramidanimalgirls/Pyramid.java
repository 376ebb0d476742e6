/*
 * Android activity that stacks a PyramidView above an ad banner in a vertical LinearLayout and
 * redraws the view every 100 ms while resumed through TickHandler. The options menu restarts the
 * game, shows win and loss records, shows help, opens the image gallery, picks a background colour
 * and shows an about box. Win and loss counts, the colour index and one lock flag per gallery
 * image all live in the private "record" SharedPreferences file. showGallery rewrites the static
 * ImageAdapter.mThumbIds array from those lock flags before handing the adapter to its grid, so
 * that array is shared state.
 */
package org.eldano.sugepan.pyramidanimalgirls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.math.BigDecimal;

public class Pyramid extends Activity {

	/**
	 * Platform line separator used to join the lines of each dialog message.
	 */
	private final static String BR = System.getProperty("line.separator");
	private final static int MENU_ITEM0 = 0;
	private final static int MENU_ITEM1 = 1;
	private final static int MENU_ITEM2 = 2;
	private final static int MENU_ITEM3 = 3;
	private final static int MENU_ITEM4 = 4;
	private final static int MENU_ITEM5 = 5;
	/**
	 * Preference keys in the "record" file; gallery lock flags share that file under keys made
	 * from resource IDs written as decimal digits, so they never collide with these names.
	 */
	private final String WIN = "win";
	private final String COLOR = "color";
	private final String LOSE = "lose";

	private PyramidView pyramidView;
	private Resources res ; // リソース

	/**
	 * Non-null only between onResume and onPause; handleMessage reads it to decide whether to
	 * schedule the next tick.
	 */
	private TickHandler tickHandler;
	private LinearLayout layout;
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		res = this.getResources();

		layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		this.setContentView(layout);

		// 描画領域作成
		pyramidView = new PyramidView(this);
		// Both children ask for a height of 1 and split the remaining space by weight, 9 for the
		// game view and 1 for the banner, so the game gets about nine tenths of the height.
		layout.addView(pyramidView,
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						1,
						9));

		// Create the adView
		adView = new AdView(this, AdSize.BANNER,
				res.getString(R.string.ad_unit_id));

		// Add the adView to it
		layout.addView(adView,
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						1,
						1));

		// Initiate a generic request to load it with an ad
		adView.loadAd(new AdRequest());

		// The gallery dialog opens on every creation of the activity, including a recreation after
		// rotation.
		showGallery();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fresh handler on each resume; sleep(0) posts the first tick at once.
		tickHandler = new TickHandler();
		tickHandler.sleep(0);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing the field ends the loop: a tick still queued redraws once, then finds null and
		// posts nothing more.
		tickHandler = null;
	}

	@Override
	public void onDestroy() {
		// The banner is destroyed before the superclass call tears down the activity.
		adView.destroy();
		super.onDestroy();
	}

	/**
	 * アニメーション用ハンドラ
	 */
	public class TickHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Redrawn every 100 ms, about ten frames a second, while the loop runs.
			pyramidView.invalidate();
			if (tickHandler != null)
				tickHandler.sleep(100);
		}

		public void sleep(long delayMillis) {
			// Dropping any queued message 0 first keeps at most one tick pending on this handler.
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// メニュー項目の追加
		menu.add(Menu.NONE, MENU_ITEM0, Menu.NONE,
				R.string.menu_item0).setIcon(android.R.drawable.ic_menu_crop);
		menu.add(Menu.NONE, MENU_ITEM1, Menu.NONE,
				R.string.menu_item1).setIcon(android.R.drawable.ic_menu_edit);
		menu.add(Menu.NONE, MENU_ITEM2, Menu.NONE,
				R.string.menu_item2).setIcon(android.R.drawable.ic_menu_help);
		// Items are added with IDs 0, 1, 2, 5, 4, 3, so the gallery appears before the colour
		// picker and the about item comes last; the switch matches by ID, not by position.
		menu.add(Menu.NONE, MENU_ITEM5, Menu.NONE,
				R.string.menu_item5).setIcon(android.R.drawable.ic_menu_gallery);
		menu.add(Menu.NONE, MENU_ITEM4, Menu.NONE,
				R.string.menu_item4).setIcon(android.R.drawable.ic_menu_view);
		menu.add(Menu.NONE, MENU_ITEM3, Menu.NONE,
				R.string.menu_item3).setIcon(android.R.drawable.ic_menu_info_details);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		BigDecimal winCnt;
		BigDecimal loseCnt;
		BigDecimal winLoseCnt;
		BigDecimal bdZero = new BigDecimal(0);
		BigDecimal bdHundred = new BigDecimal(100);
		int winRate;

		switch (item.getItemId()) {
		case MENU_ITEM0:  // Restart
			// Abandoning a game that isFinish reports as unfinished is counted as a loss before
			// the view is reinitialised.
			if (!pyramidView.pyramidRule.isFinish())
				writeLoseCount();
			pyramidView.init(this.getApplicationContext());
			break;
		case MENU_ITEM1:  // Records
			winCnt = new BigDecimal(readWinCount());
			loseCnt = new BigDecimal(readLoseCount());
			winLoseCnt = new BigDecimal(readWinCount() + readLoseCount());
			// Both BigDecimals come from ints and so have scale 0, which lets equals work here;
			// with no games played the rate is 0 and the division is never reached.
			if (winLoseCnt.equals(bdZero)) {
				winRate = 0;
			} else {
				// Divides to two decimals rounding down, then scales to a percent; for 2 wins and
				// 1 loss, 2/3 gives 0.66, times 100 is 66.00, and intValue gives 66.
				winRate = winCnt.divide(winLoseCnt,
						2,
						BigDecimal.ROUND_DOWN)
						.multiply(bdHundred)
						.intValue();
			}
			// The records dialog carries a second button that erases both counts through
			// clearRecord.
			showDialogOkClear(this,
					res.getString(R.string.record),
					res.getString(R.string.success) + "："
					+ winCnt + BR
					+ res.getString(R.string.failure) + "："
					+ loseCnt + BR
					+ res.getString(R.string.success_rate) + "："
					+ winRate + "%");
			break;
		case MENU_ITEM2:  // How to play
			showDialog(this,
					"",
					res.getString(R.string.introduction) + BR
					+ res.getString(R.string.introduction_value) + BR
					+ BR
					+ res.getString(R.string.how_to_play) + BR
					+ res.getString(R.string.how_to_play_value1) + BR
					+ res.getString(R.string.how_to_play_value2) + BR
					+ res.getString(R.string.how_to_play_value3) + BR
					+ BR
					+ res.getString(R.string.explanation_menu) + BR
					+ res.getString(R.string.explanation_menu_value1) + BR
					+ res.getString(R.string.explanation_menu_value2) + BR
					+ res.getString(R.string.explanation_menu_value3) + BR
					+ res.getString(R.string.explanation_menu_value4) + BR
					);
			break;
		case MENU_ITEM5:  // Gallery
			showGallery();
			break;
		case MENU_ITEM4:  // BgColor
			// DialogInterface.OnClickListenerの生成
		    DialogInterface.OnClickListener selectListener = new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int item) {
		        	writeBGColor(item);
		        	pyramidView.setBGColor();
		        }
		    };
	 		// ダイアログの作成・初表示
		    CharSequence[] items = {
		    		"GREEN",
		    		"BLACK",
		    		"PINK",
		    		"RED",
		    		"PURPLE",
		    		"BLUE",
		    		"YELLOW",
		    		"BROWN"
		    		};
		    // readBGColor preselects the saved position, 0 when nothing has been saved yet.
		    new AlertDialog.Builder(this)
		    .setTitle("Pick a color")
		    .setSingleChoiceItems(items, readBGColor(), selectListener)
		    .setPositiveButton("Ok",
		            new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog,
		                        int id) {
		                	dialog.cancel();
		                }
		            }).show();
			break;
		case MENU_ITEM3:
			showDialog(this,
					"", 
					res.getString(R.string.app_name)
					+ "　Ver." + res.getString(R.string.version) + BR
					+ "Copyright(c) 2013 Example Developer" + BR
					+ "developer@example.example");
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * お知らせダイアログの表示
	 */
	void showDialog(final Activity activity, String title, String text) {
		AlertDialog.Builder ad = new AlertDialog.Builder(activity);
		ad.setTitle(title);
		ad.setMessage(text);
		// The button only sets the activity result; the builder dismisses the dialog itself.
		ad.setPositiveButton(R.string.button_ok,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				activity.setResult(Activity.RESULT_OK);
			}
		});
		ad.create();
		ad.show();
	}

	/**
	 * お知らせダイアログの表示（記録削除ボタン付き）
	 */
	void showDialogOkClear(final Activity activity, String title, String text) {
		AlertDialog.Builder ad = new AlertDialog.Builder(activity);
		ad.setTitle(title);
		ad.setMessage(text);
		ad.setPositiveButton(R.string.button_ok,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				activity.setResult(Activity.RESULT_OK);
			}
		});
		// Sets RESULT_CANCELED and then resets both win and loss counts to zero.
		ad.setNegativeButton(R.string.button_delete_data,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				activity.setResult(Activity.RESULT_CANCELED);
				clearRecord();
			}
		});
		ad.create();
		ad.show();
	}

	/**
	 * 勝ちカウント書き込み
	 */
	void writeWinCount() {
		int count;
		// Read, increment and store; commit writes synchronously before returning.
		SharedPreferences pref = getSharedPreferences("record", MODE_PRIVATE);
		count = pref.getInt(WIN, 0);
		count++;
		SharedPreferences.Editor editor =  pref.edit();
		editor.putInt(WIN, count);
		editor.commit();
	}

	/**
	 * 勝ち数読み込み
	 */
	int readWinCount() {
		SharedPreferences pref = getSharedPreferences("record", MODE_PRIVATE);
		return pref.getInt(WIN, 0);
	}

	/**
	 * 負数カウント書き込み
	 */
	void writeLoseCount() {
		int count;
		SharedPreferences pref = getSharedPreferences("record", MODE_PRIVATE);
		// Same read, increment and store pattern as writeWinCount, under the LOSE key.
		count = pref.getInt(LOSE, 0);
		count++;
		SharedPreferences.Editor editor =  pref.edit();
		editor.putInt(LOSE, count);
		editor.commit();
	}

	/**
	 * 負け数読み込み
	 */
	int readLoseCount() {
		SharedPreferences pref = getSharedPreferences("record", MODE_PRIVATE);
		return pref.getInt(LOSE, 0);
	}

	/**
	 * 勝負カウントリセット
	 */
	void clearRecord() {
		// Only the two counts are reset; the colour choice and gallery lock flags stay.
		SharedPreferences pref = getSharedPreferences("record", MODE_PRIVATE);
		SharedPreferences.Editor editor =  pref.edit();
		editor.putInt(WIN,  0);
		editor.putInt(LOSE, 0);
		editor.commit();
	}

	/**
	 * 背景カラー書き込み
	 * @param color
	 */
	void writeBGColor(int color) {
		SharedPreferences pref = getSharedPreferences("record", MODE_PRIVATE);
		SharedPreferences.Editor editor =  pref.edit();
		editor.putInt(COLOR, color);
		editor.commit();
	}

	/**
	 * 背景カラー読み込み
	 */
	int readBGColor() {
		SharedPreferences pref = getSharedPreferences("record", MODE_PRIVATE);
		return pref.getInt(COLOR, 0);  // 0 = GREEN
	}

	/**
	 * 背景画像書き込み
	 * @param bgImageId resource ID
	 * @param flg 0 lock, 1 unlock
	 */
	void regBgImage(int bgImageId, int flg) {
		SharedPreferences pref = getSharedPreferences("record", MODE_PRIVATE);
		SharedPreferences.Editor editor =  pref.edit();
		// The key is the resource ID as a decimal string, so each image gets its own entry.
		editor.putInt(String.valueOf(bgImageId), flg);
		editor.commit();
	}

	/**
	 * 背景画像読み込み
	 * @param bgImageId resource ID
	 * @return 0 lock, 1 unlock
	 */
	int chkBgImage(int bgImageId) {
		SharedPreferences pref = getSharedPreferences("record", MODE_PRIVATE);
		// An image with no stored flag reads as 0, locked.
		return pref.getInt(String.valueOf(bgImageId), 0);
	}

	/**
	 * 背景画像アンロック数カウント
	 */
	int cntBgImage() {
		int j = 0;
		for(int i = 0; i < ImageAdapter.mThumbIdsOrg.length; i++) {
			// Only a flag equal to exactly 1 counts as unlocked; any other stored value is treated
			// as locked.
			if(chkBgImage(ImageAdapter.mThumbIdsOrg[i]) == 1) j++;
		}
		return j;
	}

	void showGallery() {
		// 背景画像の表示
		// 表示エリア追加
		String strCmpl = "";
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		// Complete when the unlock count equals the length of mThumbIds; cntBgImage reads
		// preferences again for the title below.
		if(cntBgImage() == ImageAdapter.mThumbIds.length) 
			strCmpl = res.getString(R.string.complete);
		ad.setTitle(res.getString(R.string.menu_item5) +
				" " + cntBgImage() + "/" + ImageAdapter.mThumbIds.length +
				" " + strCmpl);
		// 画像横表示
		GridView gridview = new GridView(this);
		gridview.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		gridview.setColumnWidth(90);
		gridview.setNumColumns(GridView.AUTO_FIT);
		gridview.setVerticalSpacing(10);
		gridview.setHorizontalSpacing(10);
		gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridview.setGravity(Gravity.CENTER);
		ImageAdapter imageAdapter = new ImageAdapter(this); // ImageAdapter

		// Locked slots of the shared static array get the no_image placeholder and unlocked slots
		// get the original ID, so this must run before setAdapter and relies on mThumbIds being at
		// least as long as mThumbIdsOrg.
		for(int i = 0; i < ImageAdapter.mThumbIdsOrg.length; i++) {
			// 非表示を設定
			if(chkBgImage(ImageAdapter.mThumbIdsOrg[i]) == 0) {
				ImageAdapter.mThumbIds[i] = R.drawable.no_image;		
			} else {
				ImageAdapter.mThumbIds[i] = ImageAdapter.mThumbIdsOrg[i];
			}
		}

		gridview.setAdapter(imageAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// One ImageView per listener, reused by every click, so each toast shows the last
			// chosen image.
			ImageView imageView = new ImageView(Pyramid.this);
			@SuppressWarnings({"unchecked", "rawtypes"})
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				// Placeholder slots ignore clicks; an unlocked slot shows the image at the same
				// index of bgImageIds in a long toast on a green background.
				if(!ImageAdapter.mThumbIds[position].equals(R.drawable.no_image)) {
					imageView.setImageResource(ImageAdapter.bgImageIds[position]);
					imageView.setBackgroundColor(pyramidView.COLOR_GREEN);
					System.gc();
					Toast t = new Toast(Pyramid.this);
					t.setView(imageView);
					t.setDuration(Toast.LENGTH_LONG);
					t.show();
				}
			}
		});
		ad.setView(gridview);
		ad.setPositiveButton(R.string.button_ok,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				setResult(Activity.RESULT_OK);
			}
		});
		ad.create();
		ad.show();
	}
	
	/**
	 * Ad重ね合わせ横
	 */
	void setAdMobLandScape() {
       	setAdMob(5);
	}
	
	/**
	 * Ad重ね合わせ縦
	 */	
	void setAdMobPortrait() {
       	setAdMob(9);
	}
	
	/**
	 * Removes both children and adds them back in the same order with new weights, the game view
	 * taking weightNum parts to the banner's 1, for example 5 to 1 from setAdMobLandScape.
	 */
	private void setAdMob(int weightNum) {
        // layoutのall View削除
        layout.removeAllViews();
        // 描画部分追加
        layout.addView(pyramidView,
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        1,
                        weightNum));
        // adMob追加
        layout.addView(adView,
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        1,
                        1));
	}
}
