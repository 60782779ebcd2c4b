package cn.com.quarelor.ldbook.model;

import android.view.View;

/**
 * A title bar button: its image (a drawable id, -1 for none), its text and what a tap does.
 */
public class BarItem {
    public int drawable = -1;
    public String title;
    public View.OnClickListener listener;
}
