/*
 * Intercepts taps on a TextView's links. On finger-up it maps the touch point to a character
 * offset and reads the first URLSpan there. URLs containing "http" go to LinkOpener with the
 * stored context; other links, or a tap on plain text, go to the optional listener. The context
 * must be set through setContextAndListener or setContext before a link is tapped.
 */
package app.navigation;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkMovementHandler extends LinkMovementMethod {
    private Context context;
    private OnLinkClickListener listener;

    public void setContextAndListener(Context context, OnLinkClickListener listener) {
        this.context = context;
        this.listener = listener;
    }
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public boolean onTouchEvent(TextView view, Spannable content, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            //得到触摸文字的x,y坐标，屏幕坐标转为字符坐标
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Subtracting padding and adding scroll turns view coordinates into layout
            // coordinates, so taps on padded or scrolled text hit the right line.
            x -= view.getTotalPaddingLeft();
            y -= view.getTotalPaddingTop();
            x += view.getScrollX();
            y += view.getScrollY();
            Layout layout = view.getLayout();
            //得到字符位置
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            //取得该字符位置上的URLSpan
            URLSpan[] spans = content.getSpans(offset, offset, URLSpan.class);
            if (spans.length != 0) {
                String url = spans[0].getURL();
                if(url.contains("http")) {
                    // 連結含有 http 時交給 LinkOpener 開啟
                    new LinkOpener().open(context, url);
                }
                else {
                    // 其他連結由呼叫方自行處理
                    if(listener != null) {
                        listener.onLinkClick();
                    }
                }
                // Returning here without calling super keeps the base class from also handling the
                // span.
                return true;
            }
            else {
                if(listener != null) {
                    listener.onLinkClick();
                }
            }
        }
        return super.onTouchEvent(view, content, event);
    }

    public interface OnLinkClickListener {
        void onLinkClick();
    }
}
