/*
 * Binds LoginActivity's login-screen views for ButterKnife: bind looks up eight views by resource
 * ID and assigns them to the target's fields, and unbind sets the same eight fields back to null.
 */
package cn.com.quarelor.activity;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.quarelor.gctx.R;

public class LoginActivity$$ViewBinder<T extends cn.com.quarelor.activity.LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error that names the quoted field when the layout lacks a
    // view with that ID, so each of these views must exist.
    view = finder.findRequiredView(source, R.id.username, "field 'nameText'");
    // castView casts the found view to the field's declared type; if the cast fails, the quoted
    // string again names the field in the error.
    target.nameText = finder.castView(view, R.id.username, "field 'nameText'");
    view = finder.findRequiredView(source, R.id.password, "field 'passText'");
    target.passText = finder.castView(view, R.id.password, "field 'passText'");
    view = finder.findRequiredView(source, R.id.check_savepwd, "field 'cb_savepwd'");
    target.cb_savepwd = finder.castView(view, R.id.check_savepwd, "field 'cb_savepwd'");
    view = finder.findRequiredView(source, R.id.image_wenan, "field 'iamgeWenan'");
    target.iamgeWenan = finder.castView(view, R.id.image_wenan, "field 'iamgeWenan'");
    view = finder.findRequiredView(source, R.id.but_login, "field 'btn_login'");
    target.btn_login = finder.castView(view, R.id.but_login, "field 'btn_login'");
    view = finder.findRequiredView(source, R.id.check_network, "field 'checkNetWork'");
    target.checkNetWork = finder.castView(view, R.id.check_network, "field 'checkNetWork'");
    view = finder.findRequiredView(source, R.id.lin_check_net, "field 'linCheckNet'");
    target.linCheckNet = finder.castView(view, R.id.lin_check_net, "field 'linCheckNet'");
    view = finder.findRequiredView(source, R.id.version_text, "field 'versionText'");
    target.versionText = finder.castView(view, R.id.version_text, "field 'versionText'");
  }

  /**
   * Clears every field that bind set, so the activity holds no view references after unbinding.
   */
  @Override public void unbind(T target) {
    target.nameText = null;
    target.passText = null;
    target.cb_savepwd = null;
    target.iamgeWenan = null;
    target.btn_login = null;
    target.checkNetWork = null;
    target.linCheckNet = null;
    target.versionText = null;
  }
}
