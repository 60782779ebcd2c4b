/*
 * Shows the claim details of one red packet: a header with the sender's avatar and name, the total
 * amount, the message, this user's share and a progress line, above a list of the claims passed
 * in. All packet data arrives as intent extras read in onCreate. bindView then fills the header
 * and getData attaches the adapter, with amounts kept in cents and divided by 100 for display. The
 * sender's record is queried on the shared executor and applied on the UI thread. Tapping the
 * user's amount or its label opens MyChangeActivity.
 */
package cn.com.quarelor.ldbook.zwhb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.RedBugInfo;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.zwhb.adapter.RedBagListAdapter;

import com.activeandroid.query.Select;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class RedBagListActivity extends Activity implements View.OnClickListener {
    @Bind(R.id.btnBack)
    ImageView btnBack;
    @Bind(R.id.textTitle)
    TextView textTitle;
    @Bind(R.id.listView)
    ListView listView;
    private View view_header;
    private ImageView txImg;
    private TextView fromText;
    private TextView hbSenderMoneyCount;
    private TextView msgText;
    private TextView moneyText;
    private TextView proText;
    private TextView ycrlqText;
    private String senderId;//发送者的id
    private String szPacketText;//文字
    private int myMoney;//我的钱
    private int allCount;//红包列表总个数
    private List<RedBugInfo> listMoney = new ArrayList<>();
    private List<RedBugInfo> listMoney2 = new ArrayList<>();
    private int curRedBarTotalMonel;
    private int totalMoney;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.redbag_list);
        ButterKnife.bind(RedBagListActivity.this);
        senderId=getIntent().getStringExtra("senderId");
        szPacketText=getIntent().getStringExtra("szPacketText");
        myMoney=getIntent().getIntExtra("iPacketMenoy",0);
        allCount=getIntent().getIntExtra("count",0);
        curRedBarTotalMonel=getIntent().getIntExtra("curRedBarTotalMonel",0);
        totalMoney = getIntent().getIntExtra("total", 0);
        // Both lists are read from the same "list" extra, which must be present because getData
        // and bindView call size() on them.
        listMoney= getIntent().<RedBugInfo>getParcelableArrayListExtra("list");
        listMoney2= getIntent().<RedBugInfo>getParcelableArrayListExtra("list");
        bindView();
        getData();
    }
    private void getData() {
        String Id="";
        // getMaxId needs at least one entry, so an empty list leaves Id empty.
        if (listMoney2.size()>0){
            Id= getMaxId(listMoney2);
        }
        // The adapter flag is true only when every packet is claimed, e.g. 5 claims of a 5-packet
        // bag; Id is the user id of the largest claim.
        if (allCount==listMoney.size()){
           listView.setAdapter(new RedBagListAdapter(listMoney,this,true,Id));
        }else  listView.setAdapter(new RedBagListAdapter(listMoney,this,false,Id));
    }
    private void bindView() {
        btnBack.setOnClickListener(this);
        textTitle.setText(R.string.quarelor_redbg);
        // Inflated without a parent and added as a list header so it scrolls with the claims; the
        // header's child views are then found through it.
        view_header = LayoutInflater.from(this).inflate(R.layout.redbag_list_toprow, null);
        listView.addHeaderView(view_header);
        txImg=(ImageView) view_header.findViewById(R.id.txImg);
        fromText=(TextView)view_header.findViewById(R.id.hbSender);
        hbSenderMoneyCount=(TextView)view_header.findViewById(R.id.hbSenderMoneyCount);
        msgText=(TextView)view_header.findViewById(R.id.hbMsg);
        moneyText=(TextView)view_header.findViewById(R.id.jeText);
        proText=(TextView)view_header.findViewById(R.id.proText);
        ycrlqText=(TextView)view_header.findViewById(R.id.ycrlqText);
        ycrlqText.setOnClickListener(this);
        // The database lookup runs off the UI thread and its result is applied through
        // runOnUiThread; nothing changes if no person with that id is stored.
        MyApp.getInstance().getExcutorService().execute(new Runnable()
        {
            public void run() {
                final PersonPojo person = new Select().from(PersonPojo.class).where("pid=?", senderId).executeSingle();
                runOnUiThread(new Runnable()
                {
                    public void run() {
                        if (person != null) {
                            AvatarUtil.displayAvatar(person.getIcon(), txImg);
                            fromText.setText(person.getName()+getResources().getString(R.string.dhb));
                        }
                    }
                });
            }
        });
        // curRedBarTotalMonel is in cents, so dealMoney turns 2500 into "25".
        hbSenderMoneyCount.setText(dealMoney(curRedBarTotalMonel)+getResources().getString(R.string.rmb));
        // With no share for this user (0 or less), the amount, its yuan label and the claim link
        // are all hidden.
        if (myMoney>0){
            float packet= (float) myMoney/100;
            DecimalFormat    df   = new DecimalFormat("#.##");//保留2位
            moneyText.setText(df.format(packet));
            moneyText.setOnClickListener(this);
        }else {
            ycrlqText.setVisibility(View.GONE);
            moneyText.setVisibility(View.GONE);
            view_header.findViewById(R.id.yuan).setVisibility(View.GONE);
        }
        msgText.setText(szPacketText);
        // Shows either "all claimed" or "claimed n/total"; when the list is longer than allCount,
        // neither branch runs and the layout's text stays.
        if ( allCount==listMoney.size() ){
            proText.setText(getResources().getString(R.string.hbyqbblw));
        }else if (allCount>listMoney.size()){
            proText.setText(getResources().getString(R.string.yq)+listMoney.size()+"/"+allCount+getResources().getString(R.string.ghb));
        }

    }

    class  SortByPacketMoney implements Comparator {
        public int compare(Object o1, Object o2) {
            RedBugInfo s1 = (RedBugInfo) o1;
            RedBugInfo s2 = (RedBugInfo) o2;

            return String.valueOf(s1.getiPacketMoney()).compareTo(String.valueOf(s2.getiPacketMoney()));
        }

    }
    @Override
    public void onClick(View arg0) {
        // The amount and its label both open the same balance screen.
        switch (arg0.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.jeText:
                startActivity(new Intent(this,MyChangeActivity.class));
                break;
            case R.id.ycrlqText:
                startActivity(new Intent(this,MyChangeActivity.class));
                break;
        }
    }
    /**
     * Converts cents to a yuan string with up to two decimals: 505 gives "5.05" and 500 gives "5".
     */
    private String  dealMoney(int money){
        float packet= (float) money/100;
        DecimalFormat    df   = new DecimalFormat("#.##");//保留2位
        return df.format(packet);
    }
    /**
     * Returns the user id of the largest claim, and the strict comparison keeps the first entry on
     * ties: amounts 300, 500, 500 give the id of the first 500. Expects a non-empty list.
     */
    private String getMaxId(List<RedBugInfo> listMoney2) {
        int upper=listMoney2.get(0).getiPacketMoney();
        String id=listMoney2.get(0).getSzUserID();
        for (RedBugInfo red:listMoney2){
            if (red.getiPacketMoney()>upper){
                upper=red.getiPacketMoney();
                id=red.getSzUserID();
            }
        }
        return id;
    }
}
