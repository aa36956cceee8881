/*
 * Shows a titled block of notes on a white background. setNotes rebuilds it from plain text lines
 * followed by note entries, placing each row below the one before it by id. Notes that are not
 * tips become numbered two-part rows, counted from 1 and skipping tips, and tips become plain text
 * rows. The last row gets a 20 dp bottom margin that closes the block.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import app.order.view.DualTextView;

import app.util2.AppUtils;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.NoteList;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

public class NoteListView extends RelativeLayout {
    /**
     * The line spacing multiplier and the text size resource apply to every row; itemSpacing is
     * each row's top margin in dp.
     */
    private float lineSpacing = 1.2f;
    private int textSizeRes = R.dimen.font_large;
    private int itemSpacing = 3;

    private ZalrirexTextView titleText;
    /**
     * textViews holds the plain text rows and items holds one row per note in note order, so items
     * index i - 1 is always the row of the note before note i.
     */
    private ArrayList<ZalrirexTextView> textViews = new ArrayList<>();
    private ArrayList<View> items = new ArrayList<>();

    public NoteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        initBackground();
        initTitle();
    }

    private void initBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    private void initTitle() {
        titleText = new ZalrirexTextView(getContext());
        titleText.setId(View.generateViewId());
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_large));
        titleText.setTextColor(AppUtils.getColor(R.color.black));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // The title keeps these params across calls, because setNotes adds the same view back.
        params.setMargins(0, AppUtils.getDimenPx(R.dimen.margin_product_top), 0, AppUtils.dpToPx(9));
        titleText.setLayoutParams(params);

        addView(titleText);
    }

    /**
     * Both lists must be non-null, though either may be empty; with both empty only the title
     * remains, ending at its 9 dp bottom margin.
     */
    public void setNotes(String title, ArrayList<String> texts, ArrayList<NoteList> notes) {
        // Rows of an earlier call are removed, leaving the title for the new rows.
        removeAllViews();
        addView(titleText);
        textViews.clear();
        items.clear();

        titleText.setText(title);

        for (int i = 0; i < texts.size(); i++) {
            ZalrirexTextView textView = new ZalrirexTextView(getContext());
            textView.setId(View.generateViewId());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(textSizeRes));
            textView.setTextColor(AppUtils.getColor(R.color.black));
            textView.setLineSpacing(0,lineSpacing);
            textView.setText(texts.get(i));

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);

            // The last text row closes the block only when no notes follow; otherwise the last
            // note row does.
            if (i == texts.size() - 1 && notes.size() == 0) {
                params.setMargins(0, AppUtils.dpToPx(itemSpacing), 0, AppUtils.dpToPx(20));
            } else {
                params.setMargins(0, AppUtils.dpToPx(itemSpacing), 0, 0);
            }
            if (i == 0) {
                params.addRule(RelativeLayout.BELOW, titleText.getId());
            } else {
                params.addRule(RelativeLayout.BELOW, textViews.get(i - 1).getId());
            }


            textView.setLayoutParams(params);
            addView(textView);
            textViews.add(textView);
        }

        // Counts only non-tip notes: notes (non-tip, tip, non-tip) are numbered 1 and 2, with the
        // tip unnumbered between them.
        int orderIndex = 1;
        for (int i = 0; i < notes.size(); i++) {
            if (!notes.get(i).isTip) {
                DualTextView view = new DualTextView(getContext());
                view.setId(View.generateViewId());
                view.setFontSize(textSizeRes);
                view.setContentLineSpacing(lineSpacing);
                view.setTitleAndContent(orderIndex + "", notes.get(i).desc);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);

                if (i == notes.size() - 1) {
                    params.setMargins(0, AppUtils.dpToPx(itemSpacing), 0, AppUtils.dpToPx(20));
                } else {
                    params.setMargins(0, AppUtils.dpToPx(itemSpacing), 0, 0);
                }
                // The first note goes below the last text row, or below the title when there are
                // no text rows.
                if (i == 0) {
                    if (textViews.size() == 0) {
                        params.addRule(RelativeLayout.BELOW, titleText.getId());
                    } else {
                        params.addRule(RelativeLayout.BELOW, textViews.get(textViews.size() - 1).getId());
                    }
                } else {
                    params.addRule(RelativeLayout.BELOW, items.get(i - 1).getId());
                }

                view.setLayoutParams(params);
                addView(view);
                items.add(view);
                orderIndex++;
            } else {
                // Tips use the same spacing and anchoring but show as plain text and take no
                // number.
                ZalrirexTextView textView = new ZalrirexTextView(getContext());
                textView.setId(View.generateViewId());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(textSizeRes));
                textView.setTextColor(AppUtils.getColor(R.color.black));
                textView.setLineSpacing(0,lineSpacing);
                textView.setText(notes.get(i).desc);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);

                if (i == notes.size() - 1) {
                    params.setMargins(0, AppUtils.dpToPx(itemSpacing), 0, AppUtils.dpToPx(20));
                } else {
                    params.setMargins(0, AppUtils.dpToPx(itemSpacing), 0, 0);
                }
                if (i == 0) {
                    if (textViews.size() == 0) {
                        params.addRule(RelativeLayout.BELOW, titleText.getId());
                    } else {
                        params.addRule(RelativeLayout.BELOW, textViews.get(textViews.size() - 1).getId());
                    }
                } else {
                    params.addRule(RelativeLayout.BELOW, items.get(i - 1).getId());
                }

                textView.setLayoutParams(params);
                addView(textView);
                items.add(textView);
            }
        }
    }
}
