/*
 * Fills the fragment's two ButterKnife-bound image fields from the inflated view and clears them
 * again. bind looks each id up as a required view and casts it into its field, and unbind sets
 * both fields back to null.
 */
package cn.com.quarelor.ldbook;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import cn.com.quarelor.gctx.R;

public class ApplicationNewFragment$$ViewBinder<T extends cn.com.quarelor.ldbook.ApplicationNewFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field description is what ButterKnife reports if the id is absent from the view.
    view = finder.findRequiredView(source, R.id.application_settings, "field 'applicationSettings'");
    target.applicationSettings = finder.castView(view, R.id.application_settings, "field 'applicationSettings'");
    view = finder.findRequiredView(source, R.id.delete_btn, "field 'deleteBtn'");
    target.deleteBtn = finder.castView(view, R.id.delete_btn, "field 'deleteBtn'");
  }

  @Override public void unbind(T target) {
    target.applicationSettings = null;
    target.deleteBtn = null;
  }
}
