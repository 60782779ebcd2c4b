/*
 * Lets the user pick several local contacts from a list and hands the picks back to the calling
 * screen. onCreate loads the contacts through ContactModel.selectLocalContact, drops any whose id
 * appears in the "ids" extra, and gives the rest to a LocalContactAdapter. onItemClick toggles a
 * row's checked flag and keeps the adapter's check counter, the finish button and the status text
 * in step. The finish button walks the same list for checked entries and returns them as
 * ContactGridItem parcels, while the side bar jumps the list to the row the adapter reports for a
 * touched letter.
 */
package cn.com.quarelor.ldbook;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.LocalContactAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.ContactGridItem;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.widget.ListSideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalContactActivity extends BaseActivity implements ConfigureTitleBar,AdapterView.OnItemClickListener
{
    /**
     * One list object is shared by the adapter and the finish handler, so checked flags set in
     * onItemClick are exactly what the finish button collects.
     */
    private List<ContactModel> loacl_contact_list;
    private LocalContactAdapter localContactAdapter;
    private ListView localListView;
    private ListSideBar listSideBar;
    private TextView fastPosition;
    
    private Button finishButton;
    private TextView hasText;

    @Override
    public BarItem getLeft()
    {
        BarItem left = new BarItem();
        left.drawable = R.drawable.to_back;
        return left;
    }

    @Override
    public BarItem getRight()
    {
        return null;
    }

    @Override
    public String getBarTitle()
    {
        return getResources().getString(R.string.sel_person);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_contact);

        hasText = (TextView)findViewById(R.id.text_info);
        finishButton = (Button)findViewById(R.id.btn_1);
        // Stays hidden until at least one contact is checked; onItemClick shows it and hides it
        // again when the count returns to zero.
        finishButton.setVisibility(View.GONE);
        finishButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                ArrayList<ContactGridItem> checkedItems = new ArrayList<ContactGridItem>();
                for(ContactModel model:loacl_contact_list)
                {
                    if(model.isChecked())
                    {
                        ContactGridItem item = new ContactGridItem();
                        item.setLocalID(model.getPid());
                        item.setName(model.getPname());
                        checkedItems.add(item);
                    }
                }
                intent.putParcelableArrayListExtra("ids", checkedItems);
                // The caller must look for result code 1 and read the "ids" extra, which holds
                // only the checked contacts' ids and names.
                setResult(1, intent);
                finish();
            }
        });

        localListView = (ListView)findViewById(R.id.local);
        listSideBar = (ListSideBar)findViewById(R.id.fast_scroller);
        fastPosition = (TextView)findViewById(R.id.fast_position);
        listSideBar.setVisibility(View.VISIBLE);
        listSideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListenerImpl());
        localListView.setOnItemClickListener(this);
        loacl_contact_list = ContactModel.selectLocalContact(this);
        // The extra is comma-separated entries, and only the text before the first "-" of each
        // entry is used as the id, so "12-Li,30-Wang" filters out contacts 12 and 30.
        String filterIds = getIntent().getStringExtra("ids");
        
        if(!TextUtils.isEmpty(filterIds))
        {
            Map<String, Boolean> filterIdMap = new HashMap<String, Boolean>();
            String[] ids  = filterIds.split(",");
            if(ids != null){
                for (String string : ids) {
                    String[] idAndName = string.split("-");
                    filterIdMap.put(idAndName[0], true);
                }
            }
            // Walks from the end so removing index i never shifts the indices still to be visited.
            for(int i = loacl_contact_list.size() -1; i >= 0; i--)
            {
                // The pid is turned into decimal text before lookup, so the ids in the extra must
                // be written the same way to match.
                if(filterIdMap.containsKey(""+loacl_contact_list.get(i).getPid()))
                    loacl_contact_list.remove(i);
            }
        }
        
        localContactAdapter = new LocalContactAdapter(this, loacl_contact_list,true);
        localListView.setAdapter(localContactAdapter);
        localContactAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id)
    {
        // Only ContactModel rows toggle; clicks on any other kind of item are ignored.
        Object o = l.getItemAtPosition(position);
        if(o instanceof ContactModel){
            //点击个人
            ContactModel contactModel = (ContactModel)l.getItemAtPosition(position);
            if(contactModel.isChecked()){
                //已选中，点击后取消
                contactModel.setChecked(false);
                // The counter is changed together with the flag so getCheckNum stays equal to the
                // number of checked rows.
                localContactAdapter.reduceCheckNum();
            }else{
                localContactAdapter.addCheckNum();
                //点击后选中
                contactModel.setChecked(true);
            }
            // With the example of two checked contacts, unchecking one gives a count of 1, which
            // keeps the button and shows the has_check_contacts text with 1.
            if(localContactAdapter.getCheckNum()==0){
                finishButton.setVisibility(View.GONE);
                hasText.setText(R.string.check_contacts);
            }else{
                if(finishButton.getVisibility()==View.GONE){
                    finishButton.setVisibility(View.VISIBLE);
                }
                hasText.setText(this.getString(R.string.has_check_contacts, localContactAdapter.getCheckNum()));
            }
            // Redraws the rows so the changed check state is visible.
            localContactAdapter.notifyDataSetChanged();
        }
    }
    public class OnTouchingLetterChangedListenerImpl implements ListSideBar.OnTouchingLetterChangedListener
    {
        @Override
        public void onTouchingLetterChanged(String item)
        {
            fastPosition.setText(item);
            fastPosition.setVisibility(View.VISIBLE);
            // A negative position means the adapter has no row for that letter, and the list is
            // then left where it is.
            int pos = localContactAdapter.scrollToString(item);
            if(pos >= 0){
                localListView.setSelectionFromTop(pos, 0);
    
            }
        }
        @Override
        public void onTouchOver()
        {
            // Clears and hides the letter overlay when the finger leaves the side bar.
            fastPosition.setText("");
            fastPosition.setVisibility(View.INVISIBLE);
        }
    }
}
