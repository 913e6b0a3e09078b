// Stand-in for the SpringView library's footer (not served by any registry): a line of text that
// follows the pull. The second argument asks for a logo below the text; the stand-in shows none.
package com.liaoinstan.springview.container;

import android.content.Context;

public class AliFooter extends AliHeader {

    public AliFooter(Context context, boolean showLogo) {
        super(context, "上拉加载更多", "松开加载更多", "正在加载...");
    }
}
