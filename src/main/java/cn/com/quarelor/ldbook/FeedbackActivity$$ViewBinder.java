/*
 * Binds the feedback screen's views. bind finds the required suggestion_edit view, casts it into
 * the target's field, and puts a debouncing click listener on submit_btn that calls
 * target.submit(). unbind clears only the field.
 */
package cn.com.quarelor.ldbook;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.com.quarelor.gctx.R;

public class FeedbackActivity$$ViewBinder<T extends FeedbackActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.suggestion_edit, "field 'suggestion_edit'");
    target.suggestion_edit = finder.castView(view, R.id.suggestion_edit, "field 'suggestion_edit'");
    // The button is only looked up to attach the listener, so no field is stored for it.
    view = finder.findRequiredView(source, R.id.submit_btn, "method 'submit'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.submit();
        }
      });
  }

  @Override public void unbind(T target) {
    target.suggestion_edit = null;
  }
}
