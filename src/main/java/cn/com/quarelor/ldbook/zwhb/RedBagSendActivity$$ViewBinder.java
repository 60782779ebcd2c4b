/*
 * Looks up each of the nine views of RedBagSendActivity by id in the source and casts it into its
 * field, throwing if any is missing. unbind nulls the same fields.
 */
package cn.com.quarelor.ldbook.zwhb;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.quarelor.gctx.R;

public class RedBagSendActivity$$ViewBinder<T extends RedBagSendActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btnBack, "field 'btnBack'");
    target.btnBack = finder.castView(view, R.id.btnBack, "field 'btnBack'");
    view = finder.findRequiredView(source, R.id.rgCountEdit, "field 'rgCountEdit'");
    target.rgCountEdit = finder.castView(view, R.id.rgCountEdit, "field 'rgCountEdit'");
    view = finder.findRequiredView(source, R.id.rgAmountEdit, "field 'rgAmountEdit'");
    target.rgAmountEdit = finder.castView(view, R.id.rgAmountEdit, "field 'rgAmountEdit'");
    view = finder.findRequiredView(source, R.id.msgEdit, "field 'msgEdit'");
    target.msgEdit = finder.castView(view, R.id.msgEdit, "field 'msgEdit'");
    view = finder.findRequiredView(source, R.id.textTitle, "field 'textTitle'");
    target.textTitle = finder.castView(view, R.id.textTitle, "field 'textTitle'");
    // Field names need not match ids: btn_commit fills btnCommit, while button1, button2 and text
    // fill amountTV, groupTV and myPacketTV. A change to these ids must be mirrored here and in
    // the activity's @Bind annotations.
    view = finder.findRequiredView(source, R.id.btn_commit, "field 'btnCommit'");
    target.btnCommit = finder.castView(view, R.id.btn_commit, "field 'btnCommit'");
    view = finder.findRequiredView(source, R.id.button1, "field 'amountTV'");
    target.amountTV = finder.castView(view, R.id.button1, "field 'amountTV'");
    view = finder.findRequiredView(source, R.id.button2, "field 'groupTV'");
    target.groupTV = finder.castView(view, R.id.button2, "field 'groupTV'");
    view = finder.findRequiredView(source, R.id.text, "field 'myPacketTV'");
    target.myPacketTV = finder.castView(view, R.id.text, "field 'myPacketTV'");
  }

  /**
   * Sets every field bound above to null so the activity stops holding the views.
   */
  @Override
  public void unbind(T target) {
    target.btnBack = null;
    target.rgCountEdit = null;
    target.rgAmountEdit = null;
    target.msgEdit = null;
    target.textTitle = null;
    target.btnCommit = null;
    target.amountTV = null;
    target.groupTV = null;
    target.myPacketTV = null;
  }
}
