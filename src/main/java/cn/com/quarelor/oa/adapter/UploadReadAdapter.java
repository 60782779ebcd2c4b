/*
 * Lists circulation records. newView inflates a row and caches its views in a ViewHolder, and
 * bindView fills the row from the UploadReadModel at that position. Status codes 0 to 3 map to a
 * label and a color. The recall button shows only for unread records when operations are not
 * hidden and the current account is the sender. Its click goes to backListener, with the record in
 * the button's tag. Each handled status sets the button's visibility and listener, so a recycled
 * row never keeps an old button.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.models.UploadReadModel;

/**
 * 传阅记录列表的adapter
 */

public class UploadReadAdapter extends EnhancedAdapter<UploadReadModel> {
  public UploadReadAdapter(Context context) {
    super(context);
  }

  /**
   * Receives the recall button as the clicked view, and can read the record from that view's tag.
   */
  private View.OnClickListener backListener;
  /**
   * When true, the recall button stays hidden even for the sender's own unread records.
   */
  private boolean hideOperate;

  public void setHideOperate(boolean hideOperate) {
    this.hideOperate = hideOperate;
  }

  public void setBackListener(View.OnClickListener backListener) {
    this.backListener = backListener;
  }

  @Override protected void bindView(View view, Context context, int position) {
    ViewHolder vh = (ViewHolder) view.getTag();
    final UploadReadModel model = getItem(position);
    // The line break goes between name and read time only when a time is present, so the time
    // appears on its own line under the name.
    String space = "";
    if (!TextUtils.isEmpty(model.getReadTime())) {
      space = "\n";
    }
    //接收者姓名（时间）
    vh.receiverView.setText(model.getUserName() + space + model.getReadTime());

    //描述
    vh.commentView.setText(model.getComment());

    //0 未阅，1 已阅，2 完成，3 已收回；当前用户是发送者时，未阅的可以收回
    if (model.getIsRead() == 0) {
      //未阅
      vh.statusView.setText("未阅");
      vh.statusView.setTextColor(Color.RED);
      if (hideOperate) {
        vh.operateView.setVisibility(View.INVISIBLE);
        vh.operateView.setOnClickListener(null);
      } else {
        // Only the account that sent the record may recall it, so the sender id is compared with
        // the logged-in user's id.
        if (model.getSenderId()
            .equals(MyOAApp.getInstance().getAccount().getUserId())) {
          vh.operateView.setVisibility(View.VISIBLE);
          vh.operateView.setText("收回");
          vh.operateView.setBackgroundResource(R.drawable.oa_btn_yellow);
          vh.operateView.setOnClickListener(backListener);
          // The record is stored on the button so the shared listener knows which row was clicked.
          vh.operateView.setTag(model);

          // The text is set to white to contrast with the yellow button background.
          vh.operateView.setTextColor(ContextCompat.getColor(getContext(), R.color.oa_white));
        } else {
          vh.operateView.setVisibility(View.INVISIBLE);
          vh.operateView.setOnClickListener(null);
        }
      }
    } else if (model.getIsRead() == 1) {
      vh.statusView.setText("已阅");
      vh.statusView.setTextColor(Color.BLACK);
      vh.operateView.setVisibility(View.INVISIBLE);
      vh.operateView.setOnClickListener(null);
    } else if (model.getIsRead() == 2) {
      vh.statusView.setText("完成");
      vh.statusView.setTextColor(Color.BLACK);
      vh.operateView.setVisibility(View.INVISIBLE);
      vh.operateView.setOnClickListener(null);
    } else if (model.getIsRead() == 3) {
      vh.statusView.setText("已收回");
      vh.statusView.setTextColor(Color.BLACK);
      vh.operateView.setVisibility(View.INVISIBLE);
      vh.operateView.setOnClickListener(null);
    }
  }

  /**
   * Only builds the row and its holder; bindView fills in the data afterwards.
   */
  @Override protected View newView(Context context, int cursor, ViewGroup parent) {
    View v = LayoutInflater.from(context).inflate(R.layout.oa_upload_read_item, null);
    ViewHolder vh = new ViewHolder();
    vh.receiverView = (TextView) v.findViewById(R.id.receiver);
    vh.statusView = (TextView) v.findViewById(R.id.status);
    vh.operateView = (TextView) v.findViewById(R.id.operate);
    vh.commentView = (TextView) v.findViewById(R.id.comment);

    v.setTag(vh);
    return v;
  }

  private static class ViewHolder {
    TextView receiverView;
    TextView statusView;
    TextView operateView;
    TextView commentView;
  }
}
