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
    /** The texts while idle, while a release would act, and while busy. */
    private final String[] texts;
    private TextView text;

    public AliHeader(Context context, boolean showLogo) {
        this(context, "下拉刷新", "松开刷新", "正在刷新...");
    }

    AliHeader(Context context, String... texts) {
        this.context = context;
        this.texts = texts;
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
            text.setText(state == SpringView.STATE_BUSY ? texts[2]
                    : state == SpringView.STATE_RELEASE ? texts[1] : texts[0]);
        }
    }
}
