/*
 * Lists the address-book versions stored locally for the current account and lets the user act on
 * one. getContactVersion queries ContactVersionModel rows matching the account's vid and cid and
 * switches between the list and an empty state that shows an update button. Tapping a row opens a
 * DialogCollect, and the choice made in it is read from the static C.CONTACT_VERSION_OPERATE_TYPE
 * when the dialog is dismissed. Outcomes are sent back to the caller through result code 1 with an
 * "isRed" extra, along with a department-refresh broadcast.
 */
package cn.com.quarelor.ldbook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.AddressBookVersionAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.ContactVersionModel;
import cn.com.quarelor.ldbook.tools.InternetTool;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.ldbook.widget.DialogCollect;
import cn.com.quarelor.ldbook.widget.DialogUpdate;

import com.activeandroid.query.Select;

import java.util.List;

public class SetVersionActivity extends BaseActivity implements ConfigureTitleBar {
    /**
     * 无通讯录时的提示
     */
    private TextView noVersionTextView;
    /**
     * 通讯录集合
     */
    private ListView versionListView;
    /**
     * 通讯录适配器
     */
    private AddressBookVersionAdapter versionAdapter;

    /**
     * Activity context kept for building the adapter, dialogs and network checks inside listeners.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_version);
        // Set before the adapter is built, since the adapter receives it.
        context = this;
        versionAdapter = new AddressBookVersionAdapter(context);
        // Views are bound before the query because getContactVersion changes their visibility.
        getAllView();
        getContactVersion();
    }

    /**
     * 得到所有控件
     */
    private void getAllView() {
        versionListView = (ListView) findViewById(R.id.set_version_activity_listview);
        noVersionTextView = (TextView) findViewById(R.id.set_version_activity_noversion);
        versionListView.setAdapter(versionAdapter);
        versionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View arg1, final int positon, long arg3) {
                // Reset to 0 before the dialog opens, so a dismiss without any choice reaches the
                // default case and does nothing.
                C.CONTACT_VERSION_OPERATE_TYPE = 0;
                final ContactVersionModel contactVersion = versionAdapter.getItem(positon);
                DialogCollect dialog = new DialogCollect(context, R.style.newdialog,
                        10, contactVersion);

                dialog.show();

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // The dialog reports its result only through this static field, so it is
                        // read here on dismiss instead of being passed back.
                        Log.i("test", "ContactVersion.buttontype " + C.CONTACT_VERSION_OPERATE_TYPE);
                        switch (C.CONTACT_VERSION_OPERATE_TYPE) {
                            // Case 1: drop cached contacts, reload the list while keeping the
                            // tapped position, tell the caller with isRed true, and broadcast a
                            // department refresh.
                            case 1:
                                IMCache.getInstance().clearContactsCache();
                                getContactVersion();
                                versionListView.setSelection(positon);
                                sendBroadcast(new Intent("zwtx_action_refersh_department"));
                                Intent intent = new Intent();
                                intent.putExtra("isRed", true);
                                setResult(1, intent);
                                break;
                            // Case 2: return the tapped version's vid with isRed false, then open
                            // the update dialog when online and reload the list once it closes.
                            case 2:
                                Intent intent1 = new Intent();
                                intent1.putExtra("vid", contactVersion.getVid());
                                intent1.putExtra("isRed", false);
                                setResult(1, intent1);
                                sendBroadcast(new Intent("zwtx_action_refersh_department"));
                                if (InternetTool.haveInternet(context)) {
                                    DialogUpdate dialog = new DialogUpdate(context, R.style.newdialog, contactVersion.getVtype(), contactVersion.getVid() + "");
                                    dialog.show();
                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                        @Override
                                        public void onDismiss(DialogInterface arg0) {
                                            getContactVersion();
                                            versionListView.setSelection(positon);
                                        }
                                    });
                                } else {
                                    // Without a connection only a message dialog is shown; the
                                    // result and broadcast set above still stand.
                                    DialogCollect dialog1 = new DialogCollect(context, R.style.newdialog,
                                            2,
                                            getString(R.string.check_net_state));
                                    dialog1.show();
                                }
                                break;
                            default:
                                break;
                        }
                    }

                });
            }
        });
    }

    /**
     * 得到此租户下的所有通讯录
     */
    private void getContactVersion() {
        // Only rows whose vid and vcid match the signed-in account's vid and cid are loaded.
        List<ContactVersionModel> listModels = new Select()
                .from(ContactVersionModel.class)
                .where("vid = ? and vcid=?",
                        MyApp.getInstance().getAccount().getVid(), MyApp.getInstance().getAccount().getCid()).execute();
        // An empty result hides the list and shows the no-version text and the update button.
        if (listModels.isEmpty()) {
            noVersionTextView.setVisibility(View.VISIBLE);
            versionListView.setVisibility(View.GONE);
            findViewById(R.id.set_version_activity_update).setVisibility(View.VISIBLE);
        } else {
            noVersionTextView.setVisibility(View.GONE);
            versionListView.setVisibility(View.VISIBLE);
            // The adapter is cleared first, so reloading after a dialog replaces rows instead of
            // adding duplicates.
            versionAdapter.clear();
            versionAdapter.addItems(listModels);
            findViewById(R.id.set_version_activity_update).setVisibility(View.GONE);
        }
    }

    /**
     * 控件点击监听事件
     */
    public void onViewClick(View view) {
        // Dispatches on view id; only the update button is handled and any other id is ignored.
        switch (view.getId()) {
            case R.id.set_version_activity_update:
                login();
                break;
            default:
                break;
        }
    }

    @Override
    public BarItem getLeft() {
        BarItem barItem = new BarItem();
        barItem.drawable = R.drawable.to_back;
        return barItem;
    }

    /**
     * 登陆
     */
    private void login() {
        // Offline, only a toast is shown and no dialog opens.
        if (!InternetTool.haveInternet(context)) {
            Toast.makeText(context, getString(R.string.check_net_state), Toast.LENGTH_SHORT).show();
        } else {
            DialogCollect loginDialog = new DialogCollect(context, R.style.newdialog,
                    11);
            loginDialog.show();

            loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {
                    // Runs whenever the login dialog closes, whatever happened inside it: the
                    // caller gets isRed false, departments are refreshed and the list is reloaded.
                    Intent intent = new Intent();
                    intent.putExtra("isRed", false);
                    setResult(1, intent);
                    sendBroadcast(new Intent("zwtx_action_refersh_department"));
                    getContactVersion();
                }

            });
        }
    }

    @Override
    public BarItem getRight() {
        return null;
    }

    @Override
    public String getBarTitle() {
        // Title bar text is the address-book update string.
        return getString(R.string.update_txl);
    }
}
