/*
 * Renders a seven-row triangle of dealt cards, a draw pile and a face-up hand card over a randomly
 * chosen illustration, and turns taps into card picks passed to PyramidRule. The constructor
 * decodes every card bitmap once and reads the screen size minus the ad banner height. It then
 * calls init, which shuffles, deals into slots keyed by two-digit strings "ij" and lays them out.
 * onTouchEvent collects up to two picks in takeCard1 and takeCard2 and hands their status keys to
 * pyramidRule.takeCard. onDraw swaps width and height to match the orientation, recomputes
 * positions through resetPosition, and paints the cards, the pick highlight and the finish image;
 * the hosting Context must be a Pyramid, since onDraw and setBGColor cast to it.
 */
package org.eldano.sugepan.pyramidanimalgirls;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.ads.AdSize;

import org.eldano.sugepan.card.Card;

public class PyramidView extends View {
    final int COLOR_GREEN  = Color.rgb(0x00,0x70,0x42);
    final int COLOR_BLACK  = Color.rgb(0x00,0x00,0x00);
    final int COLOR_PINK   = Color.rgb(0xf1,0x8d,0x99);
    final int COLOR_RED    = Color.rgb(0xd0,0x00,0x49);
    final int COLOR_PURPLE = Color.rgb(0x88,0x1e,0x38);
    final int COLOR_BLUE   = Color.rgb(0x40,0x00,0xb2);
    final int COLOR_YELLOW = Color.rgb(0xee,0x97,0x02);
    final int COLOR_BROWN  = Color.rgb(0x64,0x3a,0x1b);

    /**
     * Indexed by the card number from Card.getNum, 1 to 13, so slot 0 stays null; getImage picks
     * one of these four arrays by suit letter.
     */
    private Bitmap[] club   = new Bitmap[14]; //Clubのカード画像
    private Bitmap[] dia    = new Bitmap[14]; //Daiyaのカード画像
    private Bitmap[] heart  = new Bitmap[14]; //Heartのカード画像
    private Bitmap[] spade  = new Bitmap[14]; //Spadeのカード画像
    /**
     * init picks one of these four at random as currentBack, which is the image drawn for the
     * pile.
     */
    private Bitmap[] back   = new Bitmap[4];  //カード裏向き画像
    private Bitmap bgImage;
    private int bgImageIndex;                 //bgImage配列インデックス
    private boolean flgToastNewImage;         //新しいイラストのトーストを表示済みならTrue

    /**
     * Holds the deal and card statuses and checks each move; init replaces it with a fresh
     * shuffled instance.
     */
    PyramidRule pyramidRule;
    /**
     * Row i only uses columns 0 to i, so 28 of the 49 slots are filled and the rest stay null;
     * every loop bounds j by i.
     */
    private Position[][] posPyramid;
    private Position posPile;
    private Position posHand;

    private int touchX = 0;
    private int touchY = 0;
    private int touchAction= -999;

    private Card takeCard1; // 選択したカード（一時保持）
    private Card takeCard2; // 選択したカード（一時保持）

    private Bitmap currentBack;
    private Bitmap congMsg;

    /**
     * Becomes true on the first frame that sees a finished game, so the win count and illustration
     * registration in onDraw run once per game.
     */
    private boolean finish;

    private int card_width;  //カード幅
    private int card_height; //カード高

    /**
     * Screen width and height in pixels, minus the banner height; onDraw swaps them when they
     * disagree with the current orientation.
     */
    int width;
    int height;

    //コンストラクタ
    public PyramidView(Context context) {
        super(context);

        // Sized 7 by 7 so posPyramid[i][j] uses the same row and column digits as the "ij" slot
        // keys.
        posPyramid = new Position[7][7];

        Resources r = context.getResources();
        //トランプ画像読込 club=クラブのカード10枚+絵札3枚 ※club[0]は未使用
        club[1] = BitmapFactory.decodeResource(r, R.drawable.cluba);
        club[2] = BitmapFactory.decodeResource(r, R.drawable.club2);
        club[3] = BitmapFactory.decodeResource(r, R.drawable.club3);
        club[4] = BitmapFactory.decodeResource(r, R.drawable.club4);
        club[5] = BitmapFactory.decodeResource(r, R.drawable.club5);
        club[6] = BitmapFactory.decodeResource(r, R.drawable.club6);
        club[7] = BitmapFactory.decodeResource(r, R.drawable.club7);
        club[8] = BitmapFactory.decodeResource(r, R.drawable.club8);
        club[9] = BitmapFactory.decodeResource(r, R.drawable.club9);
        club[10] = BitmapFactory.decodeResource(r, R.drawable.club10);
        club[11] = BitmapFactory.decodeResource(r, R.drawable.clubj);
        club[12] = BitmapFactory.decodeResource(r, R.drawable.clubq);
        club[13] = BitmapFactory.decodeResource(r, R.drawable.clubk);

        dia[1]  = BitmapFactory.decodeResource(r, R.drawable.diaa);
        dia[2]  = BitmapFactory.decodeResource(r, R.drawable.dia2);
        dia[3]  = BitmapFactory.decodeResource(r, R.drawable.dia3);
        dia[4]  = BitmapFactory.decodeResource(r, R.drawable.dia4);
        dia[5]  = BitmapFactory.decodeResource(r, R.drawable.dia5);
        dia[6]  = BitmapFactory.decodeResource(r, R.drawable.dia6);
        dia[7]  = BitmapFactory.decodeResource(r, R.drawable.dia7);
        dia[8]  = BitmapFactory.decodeResource(r, R.drawable.dia8);
        dia[9]  = BitmapFactory.decodeResource(r, R.drawable.dia9);
        dia[10] = BitmapFactory.decodeResource(r, R.drawable.dia10);
        dia[11] = BitmapFactory.decodeResource(r, R.drawable.diaj);
        dia[12] = BitmapFactory.decodeResource(r, R.drawable.diaq);
        dia[13] = BitmapFactory.decodeResource(r, R.drawable.diak);

        heart[1]  = BitmapFactory.decodeResource(r, R.drawable.hearta);
        heart[2]  = BitmapFactory.decodeResource(r, R.drawable.heart2);
        heart[3]  = BitmapFactory.decodeResource(r, R.drawable.heart3);
        heart[4]  = BitmapFactory.decodeResource(r, R.drawable.heart4);
        heart[5]  = BitmapFactory.decodeResource(r, R.drawable.heart5);
        heart[6]  = BitmapFactory.decodeResource(r, R.drawable.heart6);
        heart[7]  = BitmapFactory.decodeResource(r, R.drawable.heart7);
        heart[8]  = BitmapFactory.decodeResource(r, R.drawable.heart8);
        heart[9]  = BitmapFactory.decodeResource(r, R.drawable.heart9);
        heart[10] = BitmapFactory.decodeResource(r, R.drawable.heart10);
        heart[11] = BitmapFactory.decodeResource(r, R.drawable.heartj);
        heart[12] = BitmapFactory.decodeResource(r, R.drawable.heartq);
        heart[13] = BitmapFactory.decodeResource(r, R.drawable.heartk);

        spade[1] = BitmapFactory.decodeResource(r, R.drawable.spadea);
        spade[2] = BitmapFactory.decodeResource(r, R.drawable.spade2);
        spade[3] = BitmapFactory.decodeResource(r, R.drawable.spade3);
        spade[4] = BitmapFactory.decodeResource(r, R.drawable.spade4);
        spade[5] = BitmapFactory.decodeResource(r, R.drawable.spade5);
        spade[6] = BitmapFactory.decodeResource(r, R.drawable.spade6);
        spade[7] = BitmapFactory.decodeResource(r, R.drawable.spade7);
        spade[8] = BitmapFactory.decodeResource(r, R.drawable.spade8);
        spade[9] = BitmapFactory.decodeResource(r, R.drawable.spade9);
        spade[10] = BitmapFactory.decodeResource(r, R.drawable.spade10);
        spade[11] = BitmapFactory.decodeResource(r, R.drawable.spadej);
        spade[12] = BitmapFactory.decodeResource(r, R.drawable.spadeq);
        spade[13] = BitmapFactory.decodeResource(r, R.drawable.spadek);

        back[0] = BitmapFactory.decodeResource(r, R.drawable.back1);
        back[1] = BitmapFactory.decodeResource(r, R.drawable.back2);
        back[2] = BitmapFactory.decodeResource(r, R.drawable.back3);
        back[3] = BitmapFactory.decodeResource(r, R.drawable.back4);

        congMsg = BitmapFactory.decodeResource(r, R.drawable.congratulations);


        // Works here because super(context) has already set the context that setBGColor casts to
        // Pyramid.
        setBGColor();

        //ディスプレイ画面の幅と高さを取得
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        width  = disp.getWidth();
        //広告バナーの高さを除く
        height = disp.getHeight() - (int)(AdSize.BANNER.getHeight() * getResources().getDisplayMetrics().density);

        // Must follow the size reads, because init centres the pyramid on width/2 and places the
        // pile against height.
        init(context);
    }

    //初期化
    void init(Context context){
        Resources r = context.getResources();

        //イラスト
        bgImage = null;
        System.gc( );
        this.bgImageIndex = (int)(Math.random() * ImageAdapter.bgImageIds.length);
        bgImage = BitmapFactory.decodeResource(r, ImageAdapter.bgImageIds[bgImageIndex]);

        pyramidRule = null;
        pyramidRule = new PyramidRule();
        pyramidRule.shuffle(); //シャッフルした山札を作る

        // cx is the horizontal centre shifted 2 px left, and space is the gap in pixels between
        // neighbouring cards.
        int cx = width/2-2;
        int space = 1;

        // Deals one card into each slot; row i holds i+1 slots keyed by the digits of i and j, so
        // row 2, column 1 is "21".
        for(int i = 0; i < 7; i++){
            for(int j = 0; j <= i; j++){
                String ij = String.valueOf(i) + String.valueOf(j);
                pyramidRule.deal(ij);
                Card card = pyramidRule.getTopCard(ij);

                // Integer division halves card width plus space, so with 60 px cards and cx 238
                // the step is 61 and the half is 30; row 0 starts at 208, and row 1 starts at 178
                // and 239.
                posPyramid[i][j] = new Position(
                        cx - (this.getImage(card).getWidth() + space)/2 * (i+1) + (this.getImage(card).getWidth() + space) * j,
                        Position.Y[i],
                        pyramidRule.getTopCardIndex(ij),
                        ij
                );
            }
        }

        // Size is taken from the apex card; every later hit test and pile offset assumes all card
        // images share it.
        card_width  = getImage(pyramidRule.getTopCard("00")).getWidth();
        card_height = getImage(pyramidRule.getTopCard("00")).getHeight();

        int px;
        int py;
        // With card_height 100, height 800 and bottom row y 500, 500 + 200 is not over 700, so the
        // pile goes at y 700 under row 5's last card; had it exceeded, the pile would sit at the
        // top, at the right end of the bottom row.
        if(posPyramid[6][6].getY() + card_height*2 > (height - card_height) ){
            px = posPyramid[6][6].getX();
            py = 1;
        }else{
            px = posPyramid[5][5].getX();
            py = posPyramid[6][6].getY() + card_height*2;
        }

        posPile = new Position(
                px,
                py,
                pyramidRule.getTopCardIndex("pile"),
                "pile"
        );
        int r_index = (int)(Math.random() * 4);
        currentBack = back[r_index];


        // The hand card sits left of the pile by one and a quarter card widths, so 60 px cards
        // give an offset of 75 px.
        posHand = new Position(
                px - card_width - card_width/4,
                py,
                -1,
                "handcard"
        );
        // Kept hidden until the first successful draw, so isClick ignores taps on the empty hand
        // spot.
        posHand.setExist(false);

        takeCard1 = null;
        takeCard2 = null;

        finish  = false;
        flgToastNewImage = false;
    }

    //イベント処理 タッチパネルに触った時に呼び出される
    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Only ACTION_DOWN changes the picks; the pending picks are still checked after every
        // event, and returning true keeps the rest of the gesture coming to this view.
        touchX = (int)event.getX();
        touchY = (int)event.getY();
        touchAction = event.getAction();

        switch(touchAction){
            case MotionEvent.ACTION_DOWN:       //これはタッチパネルをタッチした時
                // A tap on the hand card picks the top card of "handcard" as the first or second
                // selection.
                if(isClick(touchX, touchY, posHand)){
                    if(takeCard1 == null){
                        takeCard1 = pyramidRule.getTopCard("handcard");
                    }else{
                        takeCard2 = pyramidRule.getTopCard("handcard");
                    }

                }else if(isClick(touchX, touchY, posPile)) {
                    //山札が尽きたら手札を山札に戻す
                    if(pyramidRule.deal("handcard") == -1){
                        for(int i = 0; i < pyramidRule.getCardCnt(); i++ ){
                            if(pyramidRule.getCard(i).getSts() == "handcard") {
                                pyramidRule.getCard(i).setSts("pile");
                            }
                        }
                    }else{
                        posHand.setExist(true);
                    }

                    takeCard1 = null;
                    takeCard2 = null;
                }

                // Rows are scanned from the bottom row up, and only a card that isOverlap reports
                // as uncovered can be picked.
                for(int i = 6; i >= 0; i--){
                    for(int j = 0; j <= i; j++){
                        if(isClick(touchX,touchY,posPyramid[i][j])){
                            String ij = String.valueOf(i) + String.valueOf(j);
                            Card card = pyramidRule.getTopCard(ij);
                            if(card != null && !pyramidRule.isOverlap(card)){
                                if(takeCard1 == null){
                                    takeCard1 = card;
                                }else{
                                    takeCard2 = card;
                                }
                                // Setting i to -1 before the break ends the outer loop too, so a
                                // single tap picks at most one pyramid card.
                                i = -1;
                                break;
                            }
                        }
                    }

                }

                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                //何もしない

                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }

        // A single pick is first offered alone with " " as its partner and cleared only if
        // takeCard accepts it; otherwise it waits for a second pick. With two picks, takeCard is
        // called once and both picks are cleared whatever it returns.
        if(takeCard1 != null){
            if(takeCard2 == null){
                if(pyramidRule.takeCard(takeCard1.getSts(), " ")){
                    takeCard1 = null;
                }
            }else{
                pyramidRule.takeCard(takeCard1.getSts(), takeCard2.getSts());
                takeCard1 = null;
                takeCard2 = null;
            }
        }

        return true;
    }

    //オンドローーーーーーーーーーーーーーーーーーーーーーーーーーー！！！
    @Override
    protected void onDraw(Canvas canvas) {

        // Throws unless the view was created with a Pyramid as its context.
        Pyramid pyramid = (Pyramid) this.getContext();

        int imageWidth = bgImage.getWidth();
        int imageHeight = bgImage.getHeight();
        // The whole illustration is scaled into width by height, stretching it when the aspect
        // ratios differ.
        Rect src = new Rect(0, 0, imageWidth, imageHeight);

        Rect dst = new Rect(0, 0, width, height);

        canvas.drawBitmap(bgImage, src, dst, null);

        // chkBgImage returning 0 for this illustration's thumbnail id triggers a toast;
        // flgToastNewImage stops it repeating on later frames until init clears it.
        if(pyramid.chkBgImage(ImageAdapter.mThumbIdsOrg[bgImageIndex]) == 0 && flgToastNewImage == false){

            //未登録のイラストの場合
            Toast.makeText(pyramid, R.string.new_image, Toast.LENGTH_SHORT).show();
            flgToastNewImage = true;
        }
        //画面の向きに合わせて幅と高さを入れ替える
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){

            // width and height are read only once, so they are swapped only when they disagree
            // with the orientation, and the ad layout is switched at the same moment.
            if (width < height) {
                int tmpWidth = width;
                width  = height;
                height = tmpWidth;

                pyramid.setAdMobLandScape();

            }
        }
        else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){

            if(height < width){

                int tmpWidth = width;
                width  = height;
                height = tmpWidth;

                pyramid.setAdMobPortrait();

            }

        }

        // Runs every frame, so positions follow any swap made just above; posPile and posHand are
        // replaced with new objects each time.
        resetPosition();

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        // Half-transparent red fill for the pick highlight.
        paint.setColor(Color.argb(128,255,0,0));

        // Rows are painted from the apex down, so each lower row is drawn over the row above it.
        for(int i = 0; i < 7; i++){
            for(int j = 0; j <= i; j++){
                String ij = String.valueOf(i) + String.valueOf(j);
                if(pyramidRule.getTopCard(ij) != null){
                    canvas.drawBitmap(this.getImage(pyramidRule.getTopCard(ij)), posPyramid[i][j].getX(), posPyramid[i][j].getY(), null);
                }
            }
        }

        if(pyramidRule.getTopCard("pile") != null){
            canvas.drawBitmap(currentBack, posPile.getX(), posPile.getY(), null);
        }
        if(pyramidRule.getTopCard("handcard") != null){
            canvas.drawBitmap(this.getImage(pyramidRule.getBottomCard("handcard")), posHand.getX(), posHand.getY(), null);
        }

        // A hand pick is outlined at posHand. Any other status is read as a slot key, and
        // subtracting 0x30, the character '0', turns each digit into an index, so "43" outlines
        // posPyramid[4][3].
        if(takeCard1 != null){
            if(takeCard1.getSts() == "handcard"){
                int w = getImage(takeCard1).getWidth();
                int h = getImage(takeCard1).getHeight();
                canvas.drawRoundRect(
                        new RectF(
                                posHand.getX(),
                                posHand.getY(),
                                posHand.getX() + w,
                                posHand.getY() + h), 5, 5, paint);
            }else{
                int x = takeCard1.getSts().charAt(0) - 0x30;
                int y = takeCard1.getSts().charAt(1) - 0x30;
                int w = getImage(takeCard1).getWidth();
                int h = getImage(takeCard1).getHeight();
                canvas.drawRoundRect(
                        new RectF(
                                posPyramid[x][y].getX(),
                                posPyramid[x][y].getY(),
                                posPyramid[x][y].getX() + w,
                                posPyramid[x][y].getY() + h), 5, 5, paint);
            }
        }

        // The finish image is centred on a 400 by 500 area of the view. The win count and
        // illustration registration run only while finish is still false, and finish then stays
        // true until init.
        if(pyramidRule.isFinish() == true){
            int bx = ( getWidth() - 400 ) / 2;
            int by = ( getHeight() - 500 ) / 2;
            canvas.drawBitmap(congMsg, bx, by, null);
            if(finish == false){
                pyramid.writeWinCount();
                pyramid.regBgImage(ImageAdapter.mThumbIdsOrg[bgImageIndex], 1);
            }
            finish = true;
        }
    }

    //カード位置リセット
    private void resetPosition() {

        // Repeats init's layout using the stored card_width, so it can run every frame without
        // dealing; the fit test for the pile here adds three card heights rather than two.
        int cx = width/2-2;
        int space = 1;

        for(int i = 0; i < 7; i++){
            for(int j = 0; j <= i; j++){
                posPyramid[i][j].setX(
                        cx - (card_width + space)/2 * (i+1) + (card_width + space) * j
                );
                posPyramid[i][j].setY(
                        Position.Y[i]
                );
            }
        }

        int px;
        int py;
        if( posPyramid[6][6].getY() + card_height*3 > (height - card_height) ) {

            px = posPyramid[6][6].getX();
            py = 1;
        }else{
            px = posPyramid[5][5].getX();
            py = posPyramid[6][6].getY() + card_height*2;
        }
        posPile = new Position(
                px,
                py,
                pyramidRule.getTopCardIndex("pile"),
                "pile"
        );

        posHand = new Position(
                px - card_width - card_width/4,
                py,
                -1,
                "handcard"
        );
    }

    //カード画像を取得する
    private Bitmap getImage(Card card){
        // Maps suit letter S, H, D or C to its array and indexes it by number; any other suit
        // returns null, and a number outside 0 to 13 throws.
        Bitmap bitmap = null;

        switch (card.getSuit()){
            case 'S':
                bitmap  = spade[card.getNum()];
                break;
            case 'H':
                bitmap  = heart[card.getNum()];
                break;
            case 'D':
                bitmap  = dia[card.getNum()];
                break;
            case 'C':
                bitmap  = club[card.getNum()];
                break;
        }
        return bitmap;
    }


    //カードをクリックしたかどうか判断
    private boolean isClick(int tx, int ty, Position pos) {
        // Comparisons are strict, so a tap exactly on an edge misses. A position whose exist flag
        // is false never matches, and every hit area uses the shared card_width and card_height.
        return (pos.getX() < tx && tx < pos.getX() + card_width &&
                pos.getY() < ty && ty < pos.getY() + card_height &&
                pos.isExist());
    }

    //背景色設定
    public void setBGColor(){
        // Stored values 0 to 7 select a colour, and any other value keeps the green set here.
        int color = COLOR_GREEN;
        Pyramid pyramid = ( (Pyramid)this.getContext() );
        int bgColor = pyramid.readBGColor();

        switch( bgColor ){
            case 0:
                color = COLOR_GREEN;
                break;
            case 1:
                color = COLOR_BLACK;
                break;
            case 2:
                color = COLOR_PINK;
                break;
            case 3:
                color = COLOR_RED;
                break;
            case 4:
                color = COLOR_PURPLE;
                break;
            case 5:
                color = COLOR_BLUE;
                break;
            case 6:
                color = COLOR_YELLOW;
                break;
            case 7:
                color = COLOR_BROWN;
                break;
        }

        setBackgroundColor(color);
    }
}
