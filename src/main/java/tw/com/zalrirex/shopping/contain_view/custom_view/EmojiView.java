/*
 * Shows a grid of emoji characters, built from Unicode code points, on a gray background, with a
 * delete button in the bottom-right corner. setEmoji sizes a centred container to as many 36dp
 * columns as fit across the screen by three rows, positions each emoji with margins, and tags it
 * with its 1-based position. When a touch on an emoji is released, the matching character is
 * posted as a MessageEvent. setClearOnClickListener has to be called after setEmoji, because the
 * clear button is only created there.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import state.ScreenInfo;

import app.event.MessageEvent;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import static app.util2.AppUtils.dpToPx;
import static app.util2.AppUtils.getColor;
import static app.util2.AppUtils.getDimenPx;
import static app.util2.AppUtils.getScreenSize;

public class EmojiView extends RelativeLayout {

    //region 私有
    private RelativeLayout emojiContainer;
    private ZalrirexImageView clearButton;
    /**
     * Scratch params that are reassigned for the container, each emoji and the clear button in
     * turn.
     */
    private RelativeLayout.LayoutParams itemParams;

    private ScreenInfo metrics;
    /**
     * Kept so the touch listener can map a tag back to a code point; setEmoji replaces the whole
     * list.
     */
    private ArrayList<Integer> emojis = new ArrayList<>();
    //endregion

    public EmojiView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        metrics = getScreenSize();
        applyBackground();
        addContainer();
    }

    private String toEmojiString(int unicode) {
        // Character.toChars returns a surrogate pair for code points above U+FFFF, so most emoji
        // become two chars.
        return new String(Character.toChars(unicode));
    }

    /**
     * Added after the emojis, so it is drawn above them: 24dp, aligned bottom-right with a 7dp
     * right and 5dp bottom margin.
     */
    private void addClearButton() {
        clearButton = new ZalrirexImageView(getContext());
        clearButton.setScaleType(ImageView.ScaleType.FIT_XY);
        clearButton.setBackgroundResource(R.drawable.ic_emoticon_del);

        itemParams = new RelativeLayout.LayoutParams(dpToPx(24), dpToPx(24));
        itemParams.setMargins(0, 0, dpToPx(7), dpToPx(5));
        itemParams.addRule(ALIGN_PARENT_RIGHT);
        itemParams.addRule(ALIGN_PARENT_BOTTOM);

        clearButton.setLayoutParams(itemParams);

        emojiContainer.addView(clearButton);

    }

    private void applyBackground() {
        setBackgroundColor(getColor(R.color.gray_line));
    }


    private void addContainer() {
        emojiContainer = new RelativeLayout(getContext());
        addView(emojiContainer);
    }

    public void setClearOnClickListener(OnClickListener clearOnClickListener) {
        clearButton.setOnClickListener(clearOnClickListener);
    }

    public void setEmoji(final ArrayList<Integer> emojis) {
        try {
            this.emojis = emojis;
            int rowCount = 3;
            int emojiSize = dpToPx(36);
            // At 3x density, emojiSize is 108px; a 1080px-wide screen then gives 10 columns and a
            // 1080x324 container.
            double itemXIndex = metrics.width / (double) emojiSize;

            int colCount = (int) Math.floor(itemXIndex);
            itemParams = new RelativeLayout.LayoutParams(emojiSize * colCount, emojiSize * rowCount);
            itemParams.addRule(CENTER_HORIZONTAL);
            emojiContainer.setLayoutParams(itemParams);

            int rowXIndex = 0;

            for (int index = 0; index < this.emojis.size(); index++) {
                ZalrirexTextView emojiText = new ZalrirexTextView(getContext());
                emojiText.setTag(index + 1);
                emojiText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getDimenPx(R.dimen.font_xxx_large));
                emojiText.setGravity(Gravity.CENTER);
                emojiText.setText(toEmojiString(this.emojis.get(index)));
                emojiText.setOnTouchListener(touchListener);

                itemParams = new RelativeLayout.LayoutParams(emojiSize, emojiSize);
                // The left margin is the column times the size and the top margin is the row times
                // the size. With 10 columns, index 13 lands in column 3, row 1, at margins 324 and
                // 108.
                itemParams.setMargins(rowXIndex * emojiSize, index / colCount * emojiSize, 0, 0);
                emojiText.setLayoutParams(itemParams);

                rowXIndex++;
                // Wrapping after the last column keeps rowXIndex equal to index % colCount.
                if (rowXIndex > colCount - 1) {
                    rowXIndex = 0;
                }

                emojiContainer.addView(emojiText);
            }
        } catch (Exception ignore) {
        }
        // Runs outside the try, so the button is added even when building the grid fails partway.
        addClearButton();
    }

    // The tag of each emoji view holds its 1-based position in the list.
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Subtracting 1 turns the tag back into a list position. emojis is read at touch
                // time, so this uses the list that setEmoji last stored.
                int index = (int) view.getTag();
                new MessageEvent(toEmojiString(emojis.get(index - 1))).postEvent();
            }
            // Returning true claims the gesture from ACTION_DOWN, which is what lets ACTION_UP
            // reach this listener.
            return true;
        }
    };
}
