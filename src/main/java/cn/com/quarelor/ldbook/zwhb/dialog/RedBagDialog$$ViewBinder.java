/*
 * Looks up the six views that RedBagDialog marks with @Bind and assigns them to its fields, then
 * clears them again. bind uses findRequiredView, so a missing id fails with the field name in the
 * message, and castView converts each view to the field's declared type. Renaming a field or id in
 * the dialog must be matched here.
 */
package cn.com.quarelor.ldbook.zwhb.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.quarelor.gctx.R;

public class RedBagDialog$$ViewBinder<T extends RedBagDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.closeImg, "field 'closeImg'");
    target.closeImg = finder.castView(view, R.id.closeImg, "field 'closeImg'");
    view = finder.findRequiredView(source, R.id.txImg, "field 'txImg'");
    target.txImg = finder.castView(view, R.id.txImg, "field 'txImg'");
    view = finder.findRequiredView(source, R.id.nameText, "field 'nameText'");
    target.nameText = finder.castView(view, R.id.nameText, "field 'nameText'");
    view = finder.findRequiredView(source, R.id.msgText, "field 'msgText'");
    target.msgText = finder.castView(view, R.id.msgText, "field 'msgText'");
    view = finder.findRequiredView(source, R.id.msgText2, "field 'msgText2'");
    target.msgText2 = finder.castView(view, R.id.msgText2, "field 'msgText2'");
    view = finder.findRequiredView(source, R.id.openRgImg, "field 'openRgImg'");
    target.openRgImg = finder.castView(view, R.id.openRgImg, "field 'openRgImg'");
  }

  /**
   * Nulls the same six fields, so the dialog no longer holds references to its views.
   */
  @Override public void unbind(T target) {
    target.closeImg = null;
    target.txImg = null;
    target.nameText = null;
    target.msgText = null;
    target.msgText2 = null;
    target.openRgImg = null;
  }
}
