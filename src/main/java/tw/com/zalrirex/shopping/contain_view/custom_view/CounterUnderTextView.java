/*
 * Builds a compound widget: an inflated layout holding a counter icon with a numeric badge and a
 * single-line caption along the bottom. initView inflates, attaches and styles the children once.
 * The setters afterwards restyle them, and setValue drives the badge text and whether it shows.
 * Nearly every setter wraps its work in a catch-all, so a call that fails changes nothing visible
 * and reports nothing.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;

public class CounterUnderTextView extends RelativeLayout {

	/**
	 * Root of the inflated layout; the two child fields below are looked up inside it.
	 */
	private View container;
	ZalrirexTextView descriptionTextView;
	CounterImageView counterImageView;
	/**
	 * Scratch field: each method that lays out a child assigns a fresh instance, so it only holds
	 * the params applied last.
	 */
	private RelativeLayout.LayoutParams layoutParams;
	/**
	 * Badge count; zero hides the badge text, and any other value, negative included, shows it.
	 */
	private int value = 0;

	public CounterUnderTextView(Context context) {
		super(context);
		initView();
	}

	public void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null root the attach flag has no effect; the view is attached explicitly by
		// addView below.
		container = inflater.inflate(R.layout.layout_icon_counter_under_text,
				null, true);

		layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, 0, AppUtils.dpToPx(3.0F));
		container.setLayoutParams(layoutParams);

		addView(container);

		// The lookups search this view's descendants, so they only succeed after the inflated
		// container has been added.
		counterImageView = findViewById(R.id.text_under_counter_image_view);

		layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, AppUtils.dpToPx(6.0F), 0, 0);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		counterImageView.setLayoutParams(layoutParams);

		descriptionTextView = findViewById(R.id.text_under_counter_image_view_description_text_view);
		// This call also sets the caption's text color to black; the white color set just after
		// overrides it, but any later call to this method resets it to black.
		setDescriptionLayoutSize(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		// Sizes are in dp units, not sp, so they do not follow the system font scale.
		setDescriptionTextViewFontSize(11);
		descriptionTextView.setTextColor(getResources().getColor(R.color.white));
		setCounterTextViewGravity(Gravity.CENTER);
		setCounterTextStyle(Typeface.BOLD);
		updateCounterVisibility();
	}



	public void updateCounterVisibility() {
		try {
			if (this.value == 0) {
				counterImageView.textView.setVisibility(GONE);
			} else {
				counterImageView.textView.setVisibility(VISIBLE);
			}
		} catch (Exception ignore) {}
	}



	/**
	 * Takes height before width, the reverse of the LayoutParams constructor it fills, and pins
	 * the caption to the bottom center 5dp above the edge.
	 */
	public void setDescriptionLayoutSize(int height, int width) {
		try {
			layoutParams = new RelativeLayout.LayoutParams(width, height);

			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.setMargins(0, 0, 0, AppUtils.dpToPx(5.0F));
			descriptionTextView.setSingleLine(true);
			descriptionTextView.setGravity(Gravity.CENTER);
			descriptionTextView.setTextColor(AppUtils.getColor(R.color.black));
			descriptionTextView.setLayoutParams(layoutParams);

		} catch (Exception e) {
		}
	}

	/**
	 * textColor is a color resource id resolved here, not a color value; the badge becomes a 16dp
	 * filled red circle with white text.
	 */
	public void setCounterColors(int textColor, int backgroundResId) {
		try {
			descriptionTextView.setTextColor(getResources().getColor(textColor));
			counterImageView.setTextLayout(AppUtils.dpToPx(16.0F), AppUtils.dpToPx(16.0F), false);
			counterImageView.textView.setBackgroundResource(R.drawable.design_circle_red_fill);
			counterImageView.textView.setTextColor(AppUtils.getColor(R.color.white));

			counterImageView.imageView.setBackgroundResource(backgroundResId);
		} catch (Exception e) {
		}
	}


	public void setCounterTextStyle(int style) {
		try {
			counterImageView.textView.setTypeface(null, style);
		} catch (Exception ignore) {}
	}



	public void setCounterTextViewFontSize(int size) {
		try {
			counterImageView.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		} catch (Exception ignore) {}
	}


	public void setCounterTextViewGravity(int gravity) {
		try {
			counterImageView.textView.setGravity(gravity);
		} catch (Exception e) {
		}
	}

	/**
	 * Counterpart of setCounterColors with a black caption, a 14dp badge, the other circle
	 * drawable and true as the third layout argument.
	 */
	public void setDefaultColor(int backgroundResId) {
		try {
			descriptionTextView.setTextColor(getResources().getColor(R.color.black));
			counterImageView.setTextLayout(AppUtils.dpToPx(14.0F), AppUtils.dpToPx(14.0F), true);
			counterImageView.textView.setBackgroundResource(R.drawable.design_circle_red);
			counterImageView.textView.setTextColor(AppUtils.getColor(R.color.white));
			counterImageView.imageView.setBackgroundResource(backgroundResId);
		} catch (Exception e) {
		}
	}



	public void setDescriptionText(String text) {
		try {
			descriptionTextView.setText(text);
		} catch (Exception ignore) {}
	}



	public void setDescriptionTextViewFontSize(int size) {
		try {
			descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		} catch (Exception ignore) {}
	}


	public void setImage(int resId) {
		try {
			counterImageView.imageView.setBackgroundResource(resId);
			// Tags the image view with its resource id so the current image can be read back from
			// the view.
			counterImageView.imageView.setTag(resId);
		} catch (Exception ignore) {}
	}


	/**
	 * Unlike the other setters this has no catch, so a failure here reaches the caller.
	 */
	public void setUnreadShow(boolean isUnreadShow){
		counterImageView.setUnreadShow(isUnreadShow);
	}




	public void setValue(int value) {
		try {

			// Stored before the visibility update, which reads the field rather than the argument.
			this.value = value;
			counterImageView.setValue(this.value);
			updateCounterVisibility();
		} catch (Exception ignore) {}
	}


	public void setDescriptionText(int resId) {
		try {
			descriptionTextView.setText(AppUtils.getString(resId));
			// This overload also bolds the badge text; the String overload leaves the typeface
			// alone.
			counterImageView.textView.setTypeface(null, Typeface.BOLD);
		} catch (Exception ignore) {}
	}



}
