package cn.com.quarelor.ldbook.widget;

import android.content.Intent;
import android.text.style.URLSpan;
import android.view.View;

import cn.com.quarelor.ldbook.WebViewActivity;

/**
 * A link in a chat text: a tap opens it in the app's own web screen instead of a browser.
 */
public class MyURLSpan extends URLSpan {

    public MyURLSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(widget.getContext(), WebViewActivity.class);
        intent.putExtra("title", getURL());
        intent.putExtra("url", getURL());
        if (!(widget.getContext() instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        widget.getContext().startActivity(intent);
    }
}
