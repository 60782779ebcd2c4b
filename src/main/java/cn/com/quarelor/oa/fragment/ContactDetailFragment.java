/*
 * Shows one contact's name, position and phone entries, and lets the user dial an entry or import
 * the contact into the device's address book. onCreate reads the contact and a type from the
 * arguments and fills the adapter before any view exists, and onCreateView then builds the action
 * bar and binds the list. A tapped entry's value is stored in the shared text field and comm
 * either places the call or asks for CALL_PHONE. onRequestPermissionsResult calls comm again once
 * the permission is granted, reusing that stored number.
 */
package cn.com.quarelor.oa.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.adapter.ContactDetailAdapter;
import cn.com.quarelor.oa.models.ContactDetailItem;
import cn.com.quarelor.oa.models.ContactModel;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class ContactDetailFragment extends BaseFragment {
    /**
     * Set in onCreate from the serializable "model" argument; onCreateView and initAdapterData
     * dereference it, so the argument must be present.
     */
    private ContactModel contactModel;
    private ContactDetailAdapter detailAdapter;
    /**
     * Copied from the "type" argument; ContactListFragment passes 2 for contacts it read from the
     * device, and that value hides the import action.
     */
    private int type;
    /**
     * Number of the most recently tapped entry, kept in a field so the same number can be dialled
     * after the permission callback.
     */
    private String text;
    private View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each row view carries its ContactDetailItem as a tag; a view without one is ignored.
            ContactDetailItem tag = (ContactDetailItem)v.getTag();
            if (tag==null)
                return;
            text=tag.getValue();
            comm();
        }
    };

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contactModel = (ContactModel) getArguments().getSerializable("model");
        type=getArguments().getInt("type");
        // The adapter is created and filled here, before onCreateView, so the list already has its
        // rows when it is bound.
        detailAdapter=new ContactDetailAdapter(getActivity(),listener);
        initAdapterData();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHomeAction(new ActionBar.Action() {

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_back;
            }

            @Override
            public void performAction(View view) {
                onBackPressed();
            }

            @Override
            public String getTitleMsg() {
                return getString(R.string.oa_contact_detail);
            }
        });
        // Only contacts that did not come from the device get the import action.
        if (type!=2) {
            addRightAction(new ActionBar.Action() {
                @Override
                public void performAction(View view) {
                    new TwDialogBuilder(getActivity()).setTitle(R.string.oa_attention)
                            .setMessage(R.string.oa_import_local)
                            .setPositiveButton(R.string.oa_ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // When Utils.isFastClick returns true the tap is treated as a
                                    // repeat and the import is skipped.
                                    if(Utils.isFastClick()) {
                                        return;
                                    }
                                    insertContact();
                                }
                            })
                            .setNegativeButton(R.string.oa_cancel, null).create().show();
                }

                @Override
                public String getTitle() {
                    return null;
                }

                @Override
                public String getTitleMsg() {
                    return null;
                }

                @Override
                public int getDrawable() {
                    return  R.drawable.oa_ic_add_local_contact;
                }
            });
        }
		View view = inflater.inflate(R.layout.oa_contact_detail, container, false);
		TextView tv=(TextView)view.findViewById(R.id.title);
		tv.setText(contactModel.getName());
		tv=(TextView)view.findViewById(R.id.text);
		tv.setText(contactModel.getPosition());

		ListView lv=(ListView)view.findViewById(android.R.id.list);
        lv.setAdapter(detailAdapter);
		return view;
	}

    /**
     * ContactModel.saveToContact takes a list, so the single contact is wrapped in one, and its
     * boolean result picks the success or failure toast.
     */
    private void insertContact() {
        List<ContactModel> persons=new ArrayList<>();
        persons.add(contactModel);
        if (ContactModel.saveToContact(persons, getActivity())){
            showToast(getString(R.string.oa_import_local_done));
        }else {
            showToast(getString(R.string.oa_import_fail));
        }
    }

    /**
     * Rows are built in a fixed order: four office numbers, home and fax with kind 0 and labels
     * from string resources, then mobiles with kind 1. Empty or null values are skipped by
     * TextUtils.isEmpty, so a contact with only a mobile yields one row.
     */
    private void initAdapterData() {
        List<ContactDetailItem> items=new ArrayList<>();
        if (!TextUtils.isEmpty(contactModel.getOffice1()))
            items.add(new ContactDetailItem(0,getString(R.string.oa_office),contactModel.getOffice1()));
        if (!TextUtils.isEmpty(contactModel.getS_office1()))
            items.add(new ContactDetailItem(0,getString(R.string.oa_office),contactModel.getS_office1()));
        if (!TextUtils.isEmpty(contactModel.getOffice2()))
            items.add(new ContactDetailItem(0,getString(R.string.oa_office),contactModel.getOffice2()));
        if (!TextUtils.isEmpty(contactModel.getS_office2()))
            items.add(new ContactDetailItem(0,getString(R.string.oa_office),contactModel.getS_office2()));
        if (!TextUtils.isEmpty(contactModel.getHome()))
            items.add(new ContactDetailItem(0,getString(R.string.oa_home),contactModel.getHome()));
        if (!TextUtils.isEmpty(contactModel.getFaxNumber()))
            items.add(new ContactDetailItem(0,getString(R.string.oa_fax),contactModel.getFaxNumber()));

        if (!TextUtils.isEmpty(contactModel.getMobile())) {
            String mobile1 = contactModel.getMobile();
            // The mobile number's own value is passed to ContactModel.getOperatorName to produce
            // its label.
            items.add(new ContactDetailItem(1, ContactModel.getOperatorName(mobile1), mobile1));
        }
        // The short number's label is derived from the main mobile's value through getOperatorName
        // and getShort, not from the short number itself.
        if (!TextUtils.isEmpty(contactModel.getS_mobile()))
            items.add(new ContactDetailItem(1, ContactModel.getShort(ContactModel.getOperatorName(contactModel.getMobile())), contactModel.getS_mobile()));
        if (!TextUtils.isEmpty(contactModel.getMobile2())){
            String mobile2 = contactModel.getMobile2();
            items.add(new ContactDetailItem(1,ContactModel.getOperatorName(mobile2),mobile2));
        }
        // The second short number is labelled from the second mobile, matching the pairing used
        // for the first one.
        if (!TextUtils.isEmpty(contactModel.getS_mobile2()))
            items.add(new ContactDetailItem(1, ContactModel.getShort(ContactModel.getOperatorName(contactModel.getMobile2())), contactModel.getS_mobile2()));
        detailAdapter.addAll(items);
    }
    /**
     * Dials with ACTION_CALL, which on API 23 and later needs CALL_PHONE granted at run time. When
     * it is missing, the permission is requested with code 1 and the method returns, leaving text
     * set for the retry.
     */
    private void comm(){
        //6.0权限动态申请
        if (android.os.Build.VERSION.SDK_INT >= 23){
            String[] permissions=new String[]{Manifest.permission.CALL_PHONE};
            for (String str:permissions){
                if (getActivity().checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED){
                    this.requestPermissions(permissions,1);
                    //说明没有权限需要申请
                    return;
                }
            }
        }

        //有权限
        Intent intent = new Intent("android.intent.action.CALL",
                Uri.parse("tel:" + text));
        startActivity(intent);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked because comm requests a single permission; when it is
        // denied nothing happens.
        if (grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
            if (requestCode==1)
                comm();
        }
    }

}
