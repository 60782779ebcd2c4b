/*
 * Binds five LoginActivity view fields to their layout ids through ButterKnife's Finder and clears
 * them again on unbind. bind looks up each id with findRequiredView, which fails with the field
 * name in its message when the view is missing, then casts it to the field's type. unbind sets the
 * same fields back to null.
 */
package cn.com.quarelor.ldbook;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;

import cn.com.quarelor.gctx.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused as the scratch holder for each lookup before its cast.
    View view;
    view = finder.findRequiredView(source, R.id.username, "field 'nameText'");
    target.nameText = (EditText) finder.castView(view, R.id.username, "field 'nameText'");
    view = finder.findRequiredView(source, R.id.password, "field 'passText'");
    target.passText = (EditText) finder.castView(view, R.id.password, "field 'passText'");
    view = finder.findRequiredView(source, R.id.check_savepwd, "field 'cb_savepwd'");
    target.cb_savepwd = (CheckBox) finder.castView(view, R.id.check_savepwd, "field 'cb_savepwd'");
    view = finder.findRequiredView(source, R.id.image_wenan, "field 'iamgeWenan'");
    target.iamgeWenan = (ImageView) finder.castView(view, R.id.image_wenan, "field 'iamgeWenan'");
    view = finder.findRequiredView(source, R.id.but_login, "field 'btn_login'");
    target.btn_login = (Button) finder.castView(view, R.id.but_login, "field 'btn_login'");
  }

  @Override
  public void unbind(T target) {
    // Clears the same five fields bind sets, so any new bound field must be added to both methods.
    target.nameText = null;
    target.passText = null;
    target.cb_savepwd = null;
    target.iamgeWenan = null;
    target.btn_login = null;
  }
}
