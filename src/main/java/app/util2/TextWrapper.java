/*
 * Fills a text view with as many items as fit within maxWidth, joined by the splitter. It adds one
 * item at a time and measures the view after each addition.
 */
package app.util2;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

public class TextWrapper {
  private int maxWidth = 0;

  private int index = 0;

  private String text = "";

  private ArrayList<String> items;

  public TextWrapper(ZalrirexTextView textView, int maxWidth, ArrayList<String> items, String splitter) {
    if (textView == null || items == null) {
      return;
    }
    this.maxWidth = maxWidth;
    if (items.size() == 0) {
      return;
    }
    this.items = items;

    textView.setText(items.get(index));
    layout(textView, splitter);
  }

  /**
   * Recurses once per item. The committed text grows only while the measured width fits. On the
   * first overflow the view shows the committed prefix, or nothing if even the first item was too
   * wide.
   */
  private void layout(ZalrirexTextView textView, String splitter) {
    textView.measure(0, 0);
    if (textView.getMeasuredWidth() <= maxWidth) {
      text = new StringBuilder().append(text).append(index != 0 ? splitter : "").append(items.get(index)).toString();
      index ++;
      if (index < items.size()) {
        textView.setText(textView.getText().toString() + splitter + items.get(index));
        layout(textView, splitter);
      }
    } else {
      textView.setText(index != 0 ? text : "");
    }
  }
}
