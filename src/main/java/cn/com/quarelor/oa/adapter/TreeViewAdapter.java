/*
 * Shows a tree of TreeElement nodes as a flat list in which only expanded branches have their rows
 * present. Parent rows show an arrow and a department icon and get a click listener. Leaf rows
 * show a person icon and their sub name. Clicking a parent inserts its direct children below it or
 * removes its deeper descendants. Positions are then renumbered so that each element's stored
 * position stays equal to its list index, which the listeners rely on. When the floating menu is
 * open, a click only closes the menu.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.TreeElement;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;

import java.util.ArrayList;
import java.util.List;

public class TreeViewAdapter extends BaseAdapter {

  private int img_leaf = R.drawable.oa_icon_person;
  private int img_collapse = R.drawable.oa_icon_depart;
  /**
   * These are the visible rows in display order. The list is shared with the constructor's caller
   * and changed in place by the click listener.
   */
  private ArrayList<TreeElement> treeElementList;
  private LayoutInflater mInflater;
  private Context context;
  private FloatingActionMenu floatingMenu;

  public TreeViewAdapter(Context context, ArrayList<TreeElement> treeElementList) {
    this.context = context;
    mInflater = LayoutInflater.from(context);
    this.treeElementList = treeElementList;
  }

  public void setActionMenu(FloatingActionMenu menu) {
    this.floatingMenu = menu;
  }

  /**
   * Replaces the contents in place without notifying, so the caller must refresh the list view.
   */
  public void addAll(List<TreeElement> treeElements) {
    treeElementList.clear();

    treeElementList.addAll(treeElements);
  }

  public int getCount() {
    return treeElementList.size();
  }

  public long getItemId(int position) {
    return position;
  }

  public Object getItem(int position) {
    return treeElementList.get(position);
  }

  public View getView(final int position, View convertView, ViewGroup parent) {
    // A new row is inflated on every call and convertView is ignored, so no old listener or
    // indentation carries over.
    View view = mInflater.inflate(R.layout.oa_atom_tree, null);
    ViewHolder holder = new ViewHolder();
    holder.caption = (TextView) view.findViewById(R.id.caption);
    holder.icon = (ImageView) view.findViewById(R.id.icon);
    holder.space = (TextView) view.findViewById(R.id.space);
    holder.text = (TextView) view.findViewById(R.id.text);
    holder.arrorImgView = (ImageView) view.findViewById(R.id.img);

    view.setTag(holder);

    TreeElement treeElement = treeElementList.get(position);

    int level = treeElement.getLevel();

    // Indentation is three spaces plus three per level, so level 2 gets 9 spaces. Level-0 rows
    // keep the layout's own text.
    if (level != 0) {
      treeElement.getSpaceList();
      // 按层级缩进
      String tempSpace = "   ";
      for (int i = 0; i < level; i++) {
        tempSpace += "   ";
      }
      holder.space.setText(tempSpace);
    }

    if (treeElement.isHasChild()) {
      holder.arrorImgView.setVisibility(View.VISIBLE);
      if (treeElement.isExpanded()) {
        holder.arrorImgView.setImageResource(R.drawable.oa_arror_up);
      } else {
        holder.arrorImgView.setImageResource(R.drawable.oa_arror_down);
      }
      holder.icon.setImageResource(img_collapse);
      // The listener uses the element's stored position, not the adapter position, so that
      // position must match its index in treeElementList.
      view.setOnClickListener(
          new TreeElementIconClickListener(context, treeElementList, this, treeElement.getPosition())
      );
      holder.text.setVisibility(View.GONE);
    } else {
      holder.icon.setImageResource(img_leaf);
      holder.arrorImgView.setVisibility(View.GONE);
      holder.text.setText(treeElement.getSubName());
      holder.text.setVisibility(View.VISIBLE);
    }

    holder.caption.setText(treeElement.getCaption());

    return view;
  }

  class ViewHolder {
    TextView caption;
    TextView space;
    ImageView icon;
    TextView text;
    ImageView arrorImgView;
  }

  public class TreeElementIconClickListener implements View.OnClickListener {

    private int position;
    private Context context;
    private ArrayList<TreeElement> treeElementList;
    private TreeViewAdapter treeViewAdapter;

    public TreeElementIconClickListener(Context context, ArrayList<TreeElement> treeElementList,
        TreeViewAdapter treeViewAdapter, int position) {
      this.context = context;
      this.treeElementList = treeElementList;
      this.treeViewAdapter = treeViewAdapter;
      this.position = position;
    }

    @Override public void onClick(View v) {

      // An open menu absorbs the click: it closes with animation and the tree does not change.
      if (floatingMenu != null && floatingMenu.isOpen()) {
        floatingMenu.close(true);
        return;
      }

      // A node without children only shows its caption as a toast.
      if (!treeElementList.get(position).isHasChild()) {
        Toast.makeText(context, treeElementList.get(position).getCaption(), Toast.LENGTH_SHORT)
            .show();
        return;
      }

      // Collapsing removes the rows that follow as long as they are deeper than this node, and
      // stops at the first row at the same or a shallower level. For example, a level-1 node at
      // index 3, followed by level-2 rows at 4 and 5 and a level-1 row at 6, loses rows 4 and 5.
      if (treeElementList.get(position).isExpanded()) {
        treeElementList.get(position).setExpanded(false);
        TreeElement treeElement = treeElementList.get(position);
        int level = treeElement.getLevel();
        ArrayList<TreeElement> treeElementRemoveList = new ArrayList<TreeElement>();
        for (int i = position + 1; i < treeElementList.size(); i++) {
          if (level >= treeElementList.get(i).getLevel()) {
            break;
          } else {
            treeElementRemoveList.add(treeElementList.get(i));
          }
        }
        treeElementList.removeAll(treeElementRemoveList);
        // Rows after the collapsed node have shifted up, so their stored positions are set to
        // their new indexes.
        for (int i = position + 1; i < treeElementList.size(); i++) {
          treeElementList.get(i).setPosition(i);
        }
        treeViewAdapter.notifyDataSetChanged();
      } else {
        TreeElement treeElement = treeElementList.get(position);
        treeElement.setExpanded(true);
        // Expanding inserts only direct children, each at parent level plus one and collapsed, so
        // grandchildren stay hidden. A node at index 2 with three children puts them at 3, 4 and
        // 5.
        int startLevel = treeElement.getLevel() + 1;
        ArrayList<TreeElement> tempNodeList = treeElement.getChildList();
        TreeElement currentNode;
        for (int i = 0; i < tempNodeList.size(); i++) {
          currentNode = tempNodeList.get(i);
          currentNode.setLevel(startLevel);
          currentNode.setExpanded(false);

          treeElementList.add(position + i + 1, currentNode);
        }
        // Renumbers every row after the insertion point, because the inserted children shifted
        // later rows down.
        for (int i = position + 1; i < treeElementList.size(); i++) {
          treeElementList.get(i).setPosition(i); // 根据当前position 往下再 + 1
        }
        treeViewAdapter.notifyDataSetChanged();
      }
    }
  }
}
