/*
 * EditText whose text starts black and which reports a delete key pressed in an empty field to an
 * optional OnDelKeyListener. onCreateInputConnection wraps the keyboard's connection so that
 * deleting a single character becomes DEL key events. sendKeyEvent then consumes the DEL press
 * when the field is empty and a listener is set.
 */
package tw.com.zalrirex.shopping.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import app.util2.AppUtils;

import tw.com.zalrirex.shopping.R;

public class ZalrirexEditText extends EditText {
    public ZalrirexEditText(Context context) {
        super(context);
        init(context);
    }

    public ZalrirexEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // 預設輸入字體為黑色
        this.setTextColor(AppUtils.getColor(R.color.black));
    }

    /// callback監聽按下刪除鍵
    public interface OnDelKeyListener {
        void onDelKeyPressed();
    }

    private class DelKeyInputConnection extends InputConnectionWrapper{

        public DelKeyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        // 刪除單一字元時改為送出DEL按鍵事件
        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Example: a keyboard deleting one character before the cursor calls this with (1, 0),
            // which becomes a DEL down and then a DEL up. The up is sent only if the down returned
            // true, and any other lengths pass straight through.
            if (beforeLength == 1 && afterLength == 0) {
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
                        KeyEvent.KEYCODE_DEL));
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Only the down event is checked, and getText is the outer field's text, so when text
            // is present the key passes on and deletes normally.
            if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                if (delKeyListener != null && getText().length() == 0) {
                    delKeyListener.onDelKeyPressed();
                    return true;
                }
            }
            return super.sendKeyEvent(event);
        }
    }

    /**
     * Null disables the empty-field interception.
     */
    private OnDelKeyListener delKeyListener; // 添加一个接口引用

    public void setDelKeyEventListener(OnDelKeyListener delKeyListener) {
        this.delKeyListener = delKeyListener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // Without a base connection there is nothing to wrap.
        if (connection == null) {
            return null;
        }
        return new DelKeyInputConnection(connection, true);
    }
}
