/*
 * Looks up the back button, title and amount views of MyChangeActivity by id in the given source
 * and casts each into its matching field; findRequiredView throws if an id is absent. unbind sets
 * the same three fields back to null so the activity no longer holds the views.
 */
package cn.com.quarelor.ldbook.zwhb;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.quarelor.gctx.R;

public class MyChangeActivity$$ViewBinder<T extends MyChangeActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btnBack, "field 'btnBack'");
    target.btnBack = finder.castView(view, R.id.btnBack, "field 'btnBack'");
    view = finder.findRequiredView(source, R.id.textTitle, "field 'textTitle'");
    target.textTitle = finder.castView(view, R.id.textTitle, "field 'textTitle'");
    view = finder.findRequiredView(source, R.id.amount, "field 'amount'");
    target.amount = finder.castView(view, R.id.amount, "field 'amount'");
  }

  @Override
  public void unbind(T target) {
    target.btnBack = null;
    target.textTitle = null;
    target.amount = null;
  }
}
