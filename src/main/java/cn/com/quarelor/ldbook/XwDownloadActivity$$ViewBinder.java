/*
 * Wires the two download image views of XwDownloadActivity: bind looks up each required view by id
 * and assigns it to the matching field, and unbind sets both fields back to null.
 */
package cn.com.quarelor.ldbook;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import cn.com.quarelor.gctx.R;

public class XwDownloadActivity$$ViewBinder<T extends XwDownloadActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field description is used in the error raised when the layout lacks this id.
    view = finder.findRequiredView(source, R.id.android_down, "field 'androidDown'");
    target.androidDown = finder.castView(view, R.id.android_down, "field 'androidDown'");
    view = finder.findRequiredView(source, R.id.ios_down, "field 'iosDown'");
    target.iosDown = finder.castView(view, R.id.ios_down, "field 'iosDown'");
  }

  @Override public void unbind(T target) {
    target.androidDown = null;
    target.iosDown = null;
  }
}
