/*
 * Shows a drag-sortable list of AttachObject entries. Each row loads the entry's file path as an
 * image through Fresco and shows its file name, plus a delete button that appears only in edit
 * mode. The adapter keeps the list passed to its constructor, so deletes and drag moves change
 * that same list. setEdit and endEdit flip the mode and redraw the rows.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.drag.DragAdapter;
import cn.com.quarelor.word.shapes.AttachObject;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存操作记录适配器
 */
public class ToolListRecordAdapter extends DragAdapter {

  private boolean IsEdit = false; // 是否处于编辑状态（显示删除按钮）

  private Context mContext;
  /**
   * The empty list is replaced by the constructor argument, which is stored as given, so the
   * caller's list and this adapter stay the same object.
   */
  private List<AttachObject> datas = new ArrayList<AttachObject>();

  public ToolListRecordAdapter(Context context, List<AttachObject> data) {
    super();
    this.mContext = context;
    datas = data;
  }

  @Override public int getCount() {
    return datas.size();
  }

  @Override public Object getItem(int position) {
    return datas.get(position);
  }

  @Override public long getItemId(int position) {
    // Every row reports id 0, so ids cannot tell rows apart.
    return 0;
  }

  @Override public View getView(final int position, View convertView, ViewGroup parent) {

    final Holder holder;
    View view = convertView;

    final AttachObject item = datas.get(position);

    // Recycled rows keep their Holder in the view tag, so the lookups happen only when a row is
    // first inflated.
    if (convertView == null) {
      holder = new Holder();
      view = LayoutInflater.from(mContext).inflate(R.layout.view_item, null);
      holder.deleteImg = (ImageView) view.findViewById(R.id.delete_img);
      holder.iconImg = (SimpleDraweeView) view.findViewById(R.id.icon_img);
      holder.nameTv = (TextView) view.findViewById(R.id.name_tv);
      holder.container = view.findViewById(R.id.item_container);
      view.setTag(holder);
    } else {
      holder = (Holder) view.getTag();
    }
    // The listener is set again on every bind so that the captured position matches the row now
    // shown, including recycled rows.
    holder.deleteImg.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View clickedView) {
        datas.remove(position);
        notifyDataSetChanged();
      }
    });

    if (IsEdit) {
      holder.deleteImg.setVisibility(View.VISIBLE);
    } else {
      holder.deleteImg.setVisibility(View.GONE);
    }
    // The file path is turned into a local file URI, and animated images start playing on their
    // own.
    AbstractDraweeController mController =
        Fresco.newDraweeControllerBuilder().setUri(Uri.parse("file://" + item.getFilepath()))
            .setAutoPlayAnimations(true).build();
    holder.iconImg.setController(mController);
    holder.nameTv.setText(item.getFilename());

    holder.container.setBackgroundColor(Color.WHITE);

    return view;
  }

  class Holder {
    public ImageView deleteImg;
    public SimpleDraweeView iconImg;
    public TextView nameTv;
    public View container;
  }

  /**
   * Moves by removing and then inserting at the target index. For example, moving from 0 to 2 in
   * [A,B,C,D] gives [B,C,D] and then [B,C,A,D].
   */
  @Override public void onDataModelMove(int from, int to) {
    AttachObject item = datas.remove(from);
    datas.add(to, item);
  }

  /**
   * Each mode change calls notifyDataSetChanged so every visible row shows or hides its delete
   * button.
   */
  public void setEdit() {
    IsEdit = true;
    this.notifyDataSetChanged();
  }

  public void endEdit() {
    IsEdit = false;
    this.notifyDataSetChanged();
  }

  public boolean getEditStatue() {
    return IsEdit;
  }
}
