// Stand-in for the SpringView library's header (not served by any registry): a line of text that
// follows the pull. The second argument asks for a logo above the text; the stand-in shows none.
package com.liaoinstan.springview.container;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.liaoinstan.springview.widget.SpringView;

public class AliHeader implements SpringView.DragHolder {

    private final Context context;
    private final boolean showLogo;
    private TextView text;

    public AliHeader(Context context, boolean showLogo) {
        this.context = context;
        this.showLogo = showLogo;
    }

    @Override
    public View getView(SpringView parent) {
        if (text == null) {
            text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            text.setTextColor(Color.GRAY);
            onStateChanged(SpringView.STATE_IDLE);
        }
        return text;
    }

    @Override
    public void onStateChanged(int state) {
        if (text != null) {
            text.setText(state == SpringView.STATE_BUSY ? "正在刷新..."
                    : state == SpringView.STATE_RELEASE ? "松开刷新" : "下拉刷新");
        }
    }
}
