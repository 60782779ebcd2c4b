/*
 * Lets the user browse levels of employees and pick several of them. The outer fragment owns the
 * selection in empMap, keyed by getDepartId, and shows its size in chooseTV. Each level is an
 * EmpsSubFragment in the outer fragment's child fragment manager: a channel entry pushes a new
 * level, a type-1 entry pops one, and any other entry toggles its selection. The back key pops
 * child levels and finishes the activity once the last one is gone.
 */
package cn.com.quarelor.ldbook.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.EnhancedAdapter;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.oa.fragment.BaseFragment;
import cn.com.quarelor.oa.listener.BackListener;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.widgets.ActionBar;

import java.util.HashMap;
import java.util.Map;

public class EmpsChooseFragment extends BaseFragment {

    FrameLayout frameLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back pops the top child level and finishes the activity only when that pop removed an
        // entry and none remain. For example, with one level on the stack the pop leaves zero and
        // the activity closes, with two it leaves one and stays, and if nothing was popped nothing
        // happens.
        addBaclListener(new BackListener() {
            @Override
            public void onBackListener() {
                if (getChildFragmentManager().popBackStackImmediate() &&
                        getChildFragmentManager().getBackStackEntryCount() == 0){
                    getActivity().finish();}
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in onCreate so it does not outlive this fragment.
        removeBaclListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHomeAction(new ActionBar.Action() {
            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_back;
            }

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public String getTitleMsg() {
                return "选择人员";
            }

            @Override
            public void performAction(View view) {
                finish();
            }
        });
        View view = inflater.inflate(R.layout.choose_emps, container, false);
        frameLayout = (FrameLayout) view.findViewById(R.id.frame);
        // The first level gets its parent directly and a null bundle, so it shows no "返回上一级" row.
        EmpsSubFragment fragment = new EmpsSubFragment(this);
        FragmentUtil.navigateTo(getChildFragmentManager(), fragment, null);

        chooseTV = (TextView) view.findViewById(R.id.num);
        view.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        return view;
    }

    /**
     * Shows the number of selected employees; works only after onCreateView has set chooseTV.
     */
    public void refershNum(){
        chooseTV.setText(String.format("已选择：%s", empMap.size()));
    }

    /**
     * Selected employees, shared by every level through the parent reference; the same departId
     * can appear only once.
     */
    Map<String,EmployeePojo> empMap = new HashMap<>();
    TextView chooseTV;

    /**
     * Static so the framework can recreate it through the no-argument constructor.
     */
    public static class EmpsSubFragment extends BaseFragment {

        EmpsChooseFragment parent;

        public EmpsSubFragment(EmpsChooseFragment parent){
            this.parent = parent;
        }

        /**
         * Used when the framework recreates the fragment; parent is then resolved in onCreate.
         */
        public EmpsSubFragment(){
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // After recreation the field is null, so the parent is taken from getParentFragment;
            // this works because every level is placed in EmpsChooseFragment's child manager.
            if (parent == null) {
                parent = (EmpsChooseFragment) getParentFragment();
            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.notice_list, container, false);
            view.findViewById(cn.com.quarelor.oa.R.id.action_bar).setVisibility(View.GONE);
            Bundle bundle = getArguments();

            // Final so the click listener can refresh the list after toggling a selection.
            final ItemAdapter adapter = new ItemAdapter(getContext());
            ListView listView = (ListView) view.findViewById(android.R.id.list);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    EmployeePojo item = (EmployeePojo) adapterView.getItemAtPosition(i);
                    if(item == null)
                        return;
                    // Type 1 marks the "return to previous level" row.
                    if(item.getType() == 1){
                        parent.getChildFragmentManager().popBackStack();
                    }else {
                        if (item.isChannel()) {
                            // Any non-null arguments mark the new level as nested, since only that
                            // null check decides whether it gets a back row.
                            Bundle bundle = new Bundle();
                            bundle.putString("", "");
                            FragmentUtil.navigateTo(parent.getChildFragmentManager(),
                                    new EmpsSubFragment(parent), bundle);
                        } else {
                            // 点击前未选中的人员将被选中，加入已选集合
                            if (!item.isChecked()) {
                                parent.empMap.put(item.getDepartId(), item);
                            } else {
                                // Uses the state from before the toggle: an unchecked item is
                                // added and a checked one removed by the same key, and only then
                                // is the flag flipped.
                                parent.empMap.remove(item.getDepartId());
                            }
                            // The count comes from empMap, so it is already correct before the
                            // flag is flipped.
                            parent.refershNum();

                            item.setChecked(!item.isChecked());
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
            // Nested levels get a back row at the top of the list.
            if(getArguments() != null){
                EmployeePojo pojo = new EmployeePojo();
                pojo.setType(1);
                pojo.setName("返回上一级");
                adapter.addItem(pojo);
            }
            EmployeePojo pojo = new EmployeePojo();
            pojo.setName("test");
            adapter.addItem(pojo);

            listView.setAdapter(adapter);
            return view;
        }

        /**
         * Rows are built in newView and filled in bindView, as in the adapter above.
         */
        private class ItemAdapter extends EnhancedAdapter<EmployeePojo> {
            public ItemAdapter(Context context) {
                super(context);
            }

            @Override
            protected void bindView(View view, Context context, int position) {
                ViewHolder holder = (ViewHolder) view.getTag();
                EmployeePojo item = getItem(position);
                holder.nameView.setText(item.getName());

                // Back rows hide the check, image and arrow views; both branches set visibility
                // explicitly because recycled rows may come from either kind.
                if (item.getType()==1) {
                    holder.checkView.setVisibility(View.GONE);
                    holder.imgView.setVisibility(View.GONE);
                    holder.rightView.setVisibility(View.GONE);
                }else{
                    boolean bool = item.isChannel();

                    holder.checkView.setVisibility(View.VISIBLE);
                    holder.checkView.setImageResource(item.isChecked() ? R.drawable.btn_im_checked
                            : R.drawable.btn_im_uncheck);
                    holder.imgView.setVisibility(View.VISIBLE);
                    holder.rightView.setVisibility(View.VISIBLE);
                }
        }

        @Override
        protected View newView(Context context, int position, ViewGroup viewGroup) {
            // Creates the row and keeps its views in a ViewHolder stored as the tag.
            View view = LayoutInflater.from(context).inflate(R.layout.contact_choosedt_item,
                viewGroup, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.checkView = (ImageView) view.findViewById(R.id.check_load);
            viewHolder.imgView = (ImageView) view.findViewById(com.zhihu.matisse.R.id.image);
            viewHolder.rightView = (ImageView) view.findViewById(cn.com.quarelor.oa.R.id.right);
            viewHolder.nameView = (TextView) view.findViewById(R.id.contact_index_item_text_name);
            view.setTag(viewHolder);
            return view;
        }
    }

        /**
         * Caches the row's views for bindView.
         */
        private class ViewHolder {
            ImageView imgView;
            ImageView rightView;
            ImageView checkView;
            TextView nameView;
        }
    }
}
