/*
 * A horizontal quantity picker built in code: a minus button, a count display and a plus button,
 * placed left to right with RelativeLayout rules. The display is an editable number field in edit
 * mode and a plain text view otherwise, and the choice is fixed at construction. The fields count
 * and maxCount drive everything, with maxCount -1 meaning no limit has been given yet; while it is
 * -1, taps, edits and setCountValue show a choose-colour-or-size toast instead of changing the
 * count. Each change path updates count, recomputes the enabled look through setButtonStates and
 * writes the number back to the display.
 */
package app.order.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import app.util2.AppUtils;
import app.util2.ToastHelper;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexEditText;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

public class QuantityStepper
  extends RelativeLayout
{
  private RelativeLayout minusContainer;
  private ZalrirexImageView minusIcon;
  private ZalrirexTextView countText;
  public ZalrirexEditText countEditText;
  private RelativeLayout plusContainer;
  private ZalrirexImageView plusIcon;
  private RelativeLayout.LayoutParams layoutParams;
  /**
   * Stays true until the first setCountValue call, so that first call is silent when no max is set
   * and later calls show the warning.
   */
  private boolean countUnset = true;
  /**
   * Starts at 1; each change path writes it back into the visible count view.
   */
  private int count = 1;
  /**
   * The value -1 means unset; otherwise it is the upper bound for count, and a value of 0 or 1
   * puts both buttons in the disabled look.
   */
  private int maxCount = -1;
  /**
   * Height in dp, converted to pixels each time layout params are built.
   */
  private int controlHeight = 36;
  /**
   * Chooses the over-return toast in onPlusClicked when the max is reached and maxCount is not 50.
   */
  private boolean returnable = false;
  /**
   * Set only by setLargeStyle; while true, setButtonStates also repaints the container
   * backgrounds.
   */
  private boolean highlighted = false;
  /**
   * Decides which of countEditText or countText exists; the other one stays null.
   */
  private boolean editMode;
  /**
   * Last string the text watcher wrote itself, so it can recognise the second afterTextChanged
   * call caused by its own replace.
   */
  private String lastText = "";

  public QuantityStepper(Context context, boolean isEditMode) {
    super(context);
    editMode = isEditMode;
    initView(isEditMode);
  }

  private void initView(boolean isEditMode) {
    applyWhiteBackground();
    buildControls(isEditMode);
  }

  /**
   * Shows the colour prompt when colorTag is 999, its default, and the size prompt for any other
   * value.
   */
  private void showChooseWarning() {
    ToastHelper.show(AppUtils.getString(colorTag == 999 ? R.string.please_choose_color : R.string.please_choose_size));
  }

  /**
   * The icons always swap between the normal and white drawables. Container backgrounds change
   * only while highlighted, so in the default style they keep the backgrounds set in
   * buildControls.
   */
  private void setButtonStates(boolean minusEnabled, boolean plusEnabled) {

    minusIcon.setBackgroundResource(minusEnabled ? R.drawable.ic_minus : R.drawable.ic_minus_white);
    plusIcon.setBackgroundResource(plusEnabled ? R.drawable.ic_plus : R.drawable.ic_plus_white);

    if (highlighted) {
      minusContainer.setBackgroundResource(minusEnabled ? R.drawable.design_left_radius : R.drawable.design_left_radius_light_white);
      plusContainer.setBackgroundResource(plusEnabled ? R.drawable.design_right_radius : R.drawable.design_right_radius_light_white);
    }
  }

  /**
   * Order matters: the count view's RIGHT_OF rule needs the minus container's generated id, and
   * the plus container needs countId. Both icons start with the white drawables, the same look
   * setButtonStates(false, false) gives.
   */
  private void buildControls(boolean isEditMode) {
    minusContainer = new RelativeLayout(getContext());
    // A generated id is needed so the count view can reference it in RIGHT_OF.
    minusContainer.setId(View.generateViewId());
    minusContainer.setBackgroundResource(R.drawable.design_left_radius);
    LayoutParams minusParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(35), AppUtils.dpToPx(controlHeight));
    minusParams.addRule(RelativeLayout.CENTER_VERTICAL);
    minusContainer.setLayoutParams(minusParams);
    // The icon gets the same listener, so a tap on either the icon or the surrounding container
    // decrements.
    minusContainer.setOnClickListener(minusClickListener);
    addView(minusContainer);

    minusIcon = new ZalrirexImageView(getContext());
    minusIcon.setId(View.generateViewId());
    minusIcon.setBackgroundResource(R.drawable.ic_minus_white);
    LayoutParams minusIconParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(18), AppUtils.dpToPx(18));
    minusIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    minusIcon.setLayoutParams(minusIconParams);
    minusIcon.setOnClickListener(minusClickListener);
    minusContainer.addView(minusIcon);

    // Holds the id of whichever count view was created, so the plus container can be placed to its
    // right in both modes.
    int countId;
    if (isEditMode) {
      countEditText = new ZalrirexEditText(getContext());
      countEditText.setId(View.generateViewId());
      countEditText.setBackgroundColor(AppUtils.getColor(R.color.transparent));
      countEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
      countEditText.setTextColor(AppUtils.getColor(R.color.light_black));
      countEditText.setText("" + count);
      countEditText.setMaxLines(1);
      countEditText.setSingleLine(true);
      countEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
      countEditText.setGravity(Gravity.CENTER);
      countEditText.setPadding(0, AppUtils.dpToPx(2), 0, 0);

      LayoutParams countParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(55), AppUtils.dpToPx(controlHeight));
      // The 1dp negative left margin pulls the count view back over the minus container's right
      // edge.
      countParams.setMargins(-AppUtils.dpToPx(1), 0, 0, 0);
      countParams.addRule(RelativeLayout.RIGHT_OF, minusContainer.getId());
      countEditText.setLayoutParams(countParams);
      addView(countEditText);
      countId = countEditText.getId();
    } else {
      countText = new ZalrirexTextView(getContext());
      countText.setId(View.generateViewId());
      countText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
      countText.setTextColor(AppUtils.getColor(R.color.light_black));
      countText.setText("" + count);
      countText.setInputType(InputType.TYPE_CLASS_NUMBER);
      countText.setGravity(Gravity.CENTER);
      LayoutParams countParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(55), AppUtils.dpToPx(controlHeight));
      countParams.setMargins(-AppUtils.dpToPx(1), 0, 0, 0);
      countParams.addRule(RelativeLayout.CENTER_VERTICAL);
      countParams.addRule(RelativeLayout.RIGHT_OF, minusContainer.getId());
      countText.setLayoutParams(countParams);
      addView(countText);
      countId = countText.getId();
    }

    // No id is generated here because no other view positions itself relative to the plus
    // container.
    plusContainer = new RelativeLayout(getContext());
    plusContainer.setBackgroundResource(R.drawable.design_right_radius);
    LayoutParams plusParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(35), AppUtils.dpToPx(controlHeight));
    plusParams.addRule(RelativeLayout.CENTER_VERTICAL);
    plusParams.addRule(RelativeLayout.RIGHT_OF, countId);
    plusContainer.setLayoutParams(plusParams);
    // The container and the icon each get their own PlusClickListener instance; both end in
    // onPlusClicked.
    plusContainer.setOnClickListener(new PlusClickListener());
    addView(plusContainer);

    plusIcon = new ZalrirexImageView(getContext());
    plusIcon.setId(View.generateViewId());
    plusIcon.setBackgroundResource(R.drawable.ic_plus_white);
    LayoutParams plusIconParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(18), AppUtils.dpToPx(18));
    plusIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    plusIcon.setLayoutParams(plusIconParams);
    plusIcon.setOnClickListener(new PlusClickListener());
    plusContainer.addView(plusIcon);
  }

  private void applyWhiteBackground() {
    setBackgroundColor(AppUtils.getColor(R.color.white));
  }

  public void applyNoRightStyle() {
    minusContainer.setBackgroundResource(R.drawable.design_left_radius_no_right);

    // Only the count view created for the current mode is non-null, so editMode picks the field to
    // restyle.
    if (editMode) {
      countEditText.setBackgroundResource(R.drawable.design_stroke);
    } else {
      countText.setBackgroundResource(R.drawable.design_stroke);
    }

    plusContainer.setBackgroundResource(R.drawable.design_right_radius_no_left);
  }

  public int getCount() {
    return count;
  }

  public  int getMaxCount(){
    return maxCount;
  }

  public void resetTextColor() {
    if (editMode) {
      countEditText.setTextColor(AppUtils.getColor(R.color.light_black));
    } else {
      countText.setTextColor(AppUtils.getColor(R.color.light_black));
    }
  }

  public boolean hasMaxCount() {
    return maxCount != -1;
  }

  /**
   * Only changes colours: the click listeners stay attached, so taps still change count.
   */
  public void setDisabledStyle() {
    if (editMode) {
      countEditText.setTextColor(AppUtils.getColor(R.color.gray));
    } else {
      countText.setTextColor(AppUtils.getColor(R.color.gray));
    }
    setButtonStates(false, false);
  }

  /**
   * Must be the last call on this view. It nulls every view field, so any later method that
   * touches them throws a NullPointerException.
   */
  public void releaseViews() {
    minusContainer = null;
    if (minusIcon != null) {
      minusIcon.setBackgroundResource(0);
      minusIcon = null;
    }
    if (countText != null) {
      countText.setText(null);
      countText = null;
    }
    if (countEditText != null) {
      countEditText.setText(null);
      countEditText = null;
    }
    plusContainer = null;
    if (plusIcon != null) {
      plusIcon.setBackgroundResource(0);
      plusIcon = null;
    }
    removeAllViews();
  }

  /**
   * Changes only appearance; count, maxCount and highlighted are left as they are.
   */
  public void setUnavailableStyle() {

    minusContainer.setBackgroundResource(R.drawable.design_left_radius_light_white);
    minusIcon.setBackgroundResource(R.drawable.ic_minus_white);

    if (editMode) {
      countEditText.setTextColor(AppUtils.getColor(R.color.gray));
      countEditText.setBackgroundColor(AppUtils.getColor(R.color.light_white));
    } else {
      countText.setTextColor(AppUtils.getColor(R.color.gray));
      countText.setBackgroundColor(AppUtils.getColor(R.color.light_white));
    }

    plusContainer.setBackgroundResource(R.drawable.design_left_radius_light_white);
    plusIcon.setBackgroundResource(R.drawable.ic_plus_white);
  }

  /**
   * At the limit the toast is chosen in this order: max_count when maxCount is 50,
   * inventory_shortage when not returnable, otherwise over_return_count. For example, with max 3
   * and count 2, the count becomes 3, which equals max, so minus stays enabled and plus is
   * disabled.
   */
  public void onPlusClicked() {
    if (maxCount != -1) {
      if (count < maxCount) {
        count++;
      } else {
        if (maxCount == 50 || !returnable) {
          if (maxCount == 50) {
            ToastHelper.show(AppUtils.getString(R.string.max_count));
          } else {
            ToastHelper.show(AppUtils.getString(R.string.inventory_shortage));
          }
        } else {
          ToastHelper.show(AppUtils.getString(R.string.over_return_count));
        }
      }

      // A count of 1 below a larger max matches no branch, so the button look from the previous
      // update is kept.
      if (count >= 2 && count < maxCount) {
        setButtonStates(true, true);
      } else if (count == maxCount) {
        if (count == 1 || count == 0) {
          // Only the text view gets greyed out for a zero max; the edit field keeps its colours.
          if (count == 0 && !editMode) {
            if (highlighted) {
              countText.setBackgroundColor(AppUtils.getColor(R.color.light_white));
            }
            countText.setTextColor(AppUtils.getColor(R.color.gray));
          }
          setButtonStates(false, false);
        } else {
          setButtonStates(true, false);
        }
      }

      if (editMode) {
        countEditText.setText("" + count);
      } else {
        countText.setText("" + count);
      }
    } else {
      // No limit has been set yet, so count is left unchanged.
      showChooseWarning();
    }
  }

  /**
   * highlighted is set first so later setButtonStates calls repaint the containers. Each view gets
   * brand-new LayoutParams: the containers are 39dp wide with 3dp gaps and the count view is 45dp.
   * The layoutParams field is reused only as scratch.
   */
  public void setLargeStyle() {
    highlighted = true;
    minusContainer.setBackgroundResource(R.drawable.design_left_radius_light_white);
    layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(39), AppUtils.dpToPx(controlHeight));
    layoutParams.setMargins(0, 0, AppUtils.dpToPx(3), 0);
    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
    minusContainer.setLayoutParams(layoutParams);
    if (editMode) {
      countEditText.setBackgroundColor(AppUtils.getColor(R.color.gray_light));
      countEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xxx_large));
      countEditText.setPadding(0, AppUtils.dpToPx(1), 0, 0);
      layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(45), AppUtils.dpToPx(controlHeight));
      // New LayoutParams carry no rules, so the RIGHT_OF anchors have to be added again or the
      // views would stack at the left edge.
      layoutParams.addRule(RelativeLayout.RIGHT_OF, minusContainer.getId());
      countEditText.setLayoutParams(layoutParams);
    } else {
      countText.setTextColor(AppUtils.getColor(R.color.gray));
      countText.setBackgroundColor(AppUtils.getColor(R.color.light_white));
      countText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xxx_large));
      layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(45), AppUtils.dpToPx(controlHeight));
      layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
      layoutParams.addRule(RelativeLayout.RIGHT_OF, minusContainer.getId());
      countText.setLayoutParams(layoutParams);
    }
    plusContainer.setBackgroundResource(R.drawable.design_left_radius_light_white);
    layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(39), AppUtils.dpToPx(controlHeight));
    layoutParams.setMargins(AppUtils.dpToPx(3), 0, 0, 0);
    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
    layoutParams.addRule(RelativeLayout.RIGHT_OF, editMode ? countEditText.getId() : countText.getId());
    plusContainer.setLayoutParams(layoutParams);
  }

  /**
   * setCountValue runs before the watcher is attached, so its setText does not go through the
   * watcher. This needs edit mode, because the watcher is added to countEditText. It should follow
   * setMaxCount, or the count is not accepted.
   */
  public void initCount(int count, boolean isReturn) {
    setCountValue(count);
    setNumEditTextChangeListener(isReturn);
    returnable = isReturn;
  }

  /**
   * The look after a reset is always minus disabled and plus enabled, whatever maxCount is.
   */
  public void reset() {
    count = 1;
    if (editMode) {
      countEditText
          .setText("" + count);
    } else {
      countText.setText("" + count);
    }

    if (highlighted) {
      if (editMode) {
        countEditText.setBackgroundColor(AppUtils.getColor(R.color.gray_light));
      } else {
        countText.setBackgroundColor(AppUtils.getColor(R.color.gray_light));
      }
    }
    resetTextColor();
    setButtonStates(false, true);
  }

  /**
   * Field initializers run after super() and before the constructor body, so this value and
   * minusClickListener are already set when initView runs.
   */
  private int colorTag = 999;
  private class PlusClickListener
      implements  View.OnClickListener {
    @Override
    public void onClick(View view) {
      onPlusClicked();
    }
  }

  /**
   * Replaces the PlusClickListener on both views, so onPlusClicked runs on a tap only if the new
   * listener calls it.
   */
  public void setAddOnClickListener(OnClickListener listener) {
    plusContainer.setOnClickListener(listener);
    plusIcon.setOnClickListener(listener);
  }

  private OnClickListener minusClickListener = new OnClickListener() {
    @Override
    public void onClick(View view) {
      onMinusClicked();
    }
  };

  public void setColorTag(int color) {
    colorTag = color;
  }

  /**
   * A value above maxCount is ignored silently and the old count stays. For example, with max 5
   * and count 1, passing 7 leaves count at 1 and the look becomes (false, true); passing 5 sets
   * count to 5, which equals max, so the look becomes (true, false).
   */
  public void setCountValue(int currentCount) {
    if (maxCount == -1) {
      if (!countUnset) {
        showChooseWarning();
      }
      countUnset = false;
    } else {
      countUnset = false;
      if (currentCount <= maxCount) {
        count = currentCount;
      }

      // In view mode this first restores normal colours, which a zero max may have greyed out
      // earlier.
      if (!editMode) {
        if (highlighted) {
          countText.setBackgroundColor(AppUtils.getColor(R.color.gray_light));
        }
        countText.setTextColor(AppUtils.getColor(R.color.light_black));
      }

      if (count >= 2 && count < maxCount) {
        setButtonStates(true, true);
      } else if (count == maxCount) {

        if (count == 1 || count == 0) {
          if (count == 0 && !editMode) {
            if (highlighted) {
              countText.setBackgroundColor(AppUtils.getColor(R.color.light_white));
            }
            countText.setTextColor(AppUtils.getColor(R.color.gray));
          }
          setButtonStates(false, false);
        } else {

          setButtonStates(true, false);
        }
      } else if (count == 1) {
        setButtonStates(false, true);
      }

      if (editMode) {
        countEditText.setText("" + count);
        // Moves the cursor after the last digit so typing appends to the number.
        countEditText.setSelection(countEditText.getText().length());
      } else {
        countText.setText("" + count);
      }
    }
  }

  /**
   * @param max 如果該產品庫存為零，max = 0
   */
  public void setMaxCount(int max) {
    // Only stores the bound: count is not clamped and the display is not refreshed. For values
    // other than 0 and 1 the button look changes on the next count update.
    maxCount = max;
    if (max == 1 || max == 0) {
      if (highlighted && !editMode) {
        if (max == 0) {
          countText.setBackgroundColor(AppUtils.getColor(R.color.light_white));
        } else {
          countText.setBackgroundColor(AppUtils.getColor(R.color.gray_light));
        }
      }

      setButtonStates(false, false);
    }
  }

  /**
   * This replaces minusClickListener on both the container and the icon.
   */
  public void setMinusOnClickListener(OnClickListener listener) {
    minusContainer.setOnClickListener(listener);
    minusIcon.setOnClickListener(listener);
  }

  /**
   * Edit mode only, since countEditText is null otherwise.
   */
  public void setNumEditListener(OnKeyListener keyListener) {
    countEditText.setOnKeyListener(keyListener);
  }

  /**
   * The isReturn argument, not the returnable field, picks the toast here, and over_return_count
   * is checked before the 50 case. Each call adds another watcher.
   */
  public void setNumEditTextChangeListener(boolean isReturn) {
    countEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void afterTextChanged(Editable editable) {
        String keyText = editable.toString().trim();
        // An empty field or "0" sets count to 1 without rewriting the text. lastText is cleared so
        // the next entry is always processed.
        if (!keyText.isEmpty() && !keyText.equals("0")) {
          // Skip the text written back by the replace() below
          if (!editable.toString().equals(lastText)) {
            if (maxCount == -1) {
              showChooseWarning();
              lastText = Integer.toString(count);
              // Puts the previous count back into the field; the replace triggers afterTextChanged
              // again, and the lastText match stops that call.
              editable.replace(0, editable.length(), lastText);
              return;
            }
            int editCount;
            try {
              editCount = Integer.parseInt(keyText);
            } catch (NumberFormatException e) {
              // Digits beyond the int range fail to parse; MAX_VALUE makes the clamp below fall to
              // maxCount.
              editCount = Integer.MAX_VALUE;
            }
            // For example, with max 5, typing "8" gives count 5, a toast, and the text replaced by
            // "5". The re-entry with "5" equals lastText, so it does nothing.
            if (editCount <= maxCount) {
              count = editCount;
            } else {
              count = maxCount;
              if(isReturn){
                ToastHelper.show(AppUtils.getString(R.string.over_return_count));
              } else {
                if(maxCount != 50){
                  ToastHelper.show(AppUtils.getString(R.string.inventory_shortage));
                } else {
                  ToastHelper.show(AppUtils.getString(R.string.max_count));
                }
              }
            }

            if (count >= 2 && count < maxCount) {
              setButtonStates(true, true);
            } else if (count == maxCount) {
              if (count == 1) {
                setButtonStates(false, false);
              } else {
                setButtonStates(true, false);
              }
            } else if (count == 1) {
              setButtonStates(false, true);
            }

            lastText = Integer.toString(count);
            editable.replace(0, editable.length(), lastText);
          }
        } else {
          count = 1;
          lastText = "";
        }
      }
    });
  }

  /**
   * Does nothing when no max is set, and shows no warning in that case. Positive values are stored
   * even above maxCount; for example, with max 3, passing 5 sets count to 5 with minus enabled and
   * plus disabled. Zero or negative values leave count and the display unchanged.
   */
  public void setValue(int value) {
    if (maxCount != -1) {
      if (value > 0) {
        count = value;

        if (editMode) {
          countEditText.setText("" + count);
        } else {
          countText.setText("" + count);
        }
      }

      if (value == 1) {
        if (maxCount == 1 || maxCount == 0) {
          setButtonStates(false, false);
        } else {
          setButtonStates(false, true);
        }
      } else if (value >= 2 && value < maxCount) {
        setButtonStates(true, true);
      } else if (value > maxCount) {
        setButtonStates(true, false);
      } else {
        if (value == maxCount) {
          if (maxCount == 1) {
            setButtonStates(false, false);
          } else {
            setButtonStates(true, false);
          }
        }
      }
    }
  }

  /**
   * The count never drops below 1. A count above max, which setValue can produce, keeps minus
   * enabled and plus disabled. For example, with max 3, going from 2 to 1 gives (false, true);
   * with max 1 the count stays at 1 and both buttons look disabled.
   */
  public void onMinusClicked() {
    if (maxCount != -1) {
      if (count - 1 > 0) {
        count--;
      }

      if (count >= 2 && count < maxCount) {
        setButtonStates(true, true);
      } else if (count > maxCount && maxCount > 0) {
        setButtonStates(true, false);
      } else {
        if (count == 1) {
          if (maxCount == 1 || maxCount == 0) {
            setButtonStates(false, false);
          } else {
            setButtonStates(false, true);
          }
        }
      }

      if (editMode) {
        countEditText.setText("" + count);
      } else {
        countText.setText("" + count);
      }
    } else {
      showChooseWarning();
    }
  }
}
