/*
 * A centered LinearLayout that shows either a text label or an image from its inflated layout,
 * never both. Each setter first clears and hides both children, then fills and shows one of them.
 */
package cn.jalmetia.mcity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalmetia.mcity.R;

/**
 * <b>TitleButtonView</b>
 * 标题按钮
 * */
public class TitleButtonView extends LinearLayout {
    private LayoutInflater inflater;

    private TextView tv;
    private ImageView iv;

    public TitleButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 缓存LayoutInflater.from(context)
        inflater = LayoutInflater.from(context);

        // Inflating with this view as the root attaches the layout to it, so both lookups search
        // the same tree.
        View v = inflater.inflate(R.layout.title_button_view, this);
        tv = (TextView) v.findViewById(R.id.tv);
        iv = (ImageView) findViewById(R.id.iv);
        setGravity(Gravity.CENTER);
    }

    /**
     * Leaves both children GONE, so the view shows nothing until a setter runs.
     */
    public void resetView() {
        if(tv != null) {
            tv.setText("");
            tv.setVisibility(GONE);
        }
        if(iv != null) {
            // Resource id 0 clears the drawable.
            iv.setImageResource(0);
            iv.setVisibility(GONE);
        }
    }

    public void setImageResource(int resId) {
        if(iv != null) {
            // When the layout lacks the iv id, the setter does nothing, not even the reset.
            resetView();
            iv.setImageResource(resId);
            iv.setVisibility(VISIBLE);
        }
    }

    public void setText(int resId) {
        if(tv != null) {
            resetView();
            tv.setText(resId);
            tv.setVisibility(VISIBLE);
        }
    }

    public void setText(String text) {
        if(tv != null) {
            resetView();
            tv.setText(text);
            tv.setVisibility(VISIBLE);
        }
    }
}
