/*
 * Shows one user's route for a chosen day on an AMap map. initView sets today's date and calls
 * updateDisplay, which fetches that day's locations over HTTP into lng_all, sends a signed PushSDK
 * message, and calls init to redraw. MyRouteEvent deliveries add check-in points to the same list,
 * sort it by datetime and redraw. init places one marker per entry with the entry's fields packed
 * into the marker title, and setUpMap joins neighbouring entries with dashed lines. render unpacks
 * that title into the info-window layout, and picking another date in the dialog starts the cycle
 * again.
 */
package cn.com.quarelor.ldbook;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.event.MyRouteEvent;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.LngInfo;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;

import com.activeandroid.query.Select;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.loopj.android.http.AsyncHttpClient;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import http.MyAsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName MyRouteActivity
 * @Description 我的路线
 */
public class MyRouteActivity extends BaseActivity implements AMap.InfoWindowAdapter,View.OnClickListener,AMap.OnMarkerClickListener,AMap.OnMapClickListener{

    /**
     * Id passed to showDialog and matched in onCreateDialog; the Activity's managed-dialog
     * mechanism creates the picker once for this id and reuses it on later opens.
     */
    static final int DATE_DIALOG_ID = 0;
    private ImageView btn_left;
    private MapView mapView;
    private AMap aMap;
    private TextView nameText;
    private TextView timeText;
    /**
     * Selected date as Calendar and DatePicker report it, so mMonth is zero-based and every
     * display and request string adds one to it.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    Marker currentMarker;
    private String[] lng = new String[]{ "31.927,120.949","31.955,120.895", "31.986,120.927","32.010,120.891","32.021,120.866","32.023,120.856"};
    private long[] lngtime = new long[]{1479724200L,1479735000L,1479774600L,1479789000L,1479810600L,1481181384L};
    private String[] address = new String[]{ "南通开发区星湖101广场3D电影院","南通市狼山风景区4A","南通市世纪花城3期",
            "南通市易交桥新村圆融广场","南通市环西广场","南通市第一人民医院"};
    /**
     * Points of the shown route, shared by the HTTP callback, the event handler and both drawing
     * methods; the list order decides which marker gets the start or end icon and which pairs of
     * points are joined.
     */
    private List<LngInfo> lng_all = new ArrayList<>();
    private AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Coordinates of the last point parsed by either loader; init centres the camera here, or on a
     * fixed position when either value is below 1, which includes the initial 0 when nothing has
     * loaded.
     */
    double baseLa;
    double baseLng;
    private Polyline polyline;
    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myroute_activity);
        title = getString(R.string.zbgj);
        mapView = (MapView) findViewById(R.id.map);
        // The map view must receive onCreate before initView runs, because initView starts the
        // load whose callback calls init and reads the map.
        mapView.onCreate(savedInstanceState);
        initView();
        // Registered after the views exist and unregistered in onDestroy, so events are only
        // handled while this screen is alive.
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread, the same thread that draws the map, so lng_all needs no locking.
     * Each message text is JSON with latitude, longitude and detaillocation; a message that fails
     * to parse is logged and skipped while the others still load. Entries are appended to whatever
     * getData loaded, not replacing it.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(MyRouteEvent event){
        Method.GroupMsgInfoList5 vGroupMsgInfoList = event.getvGroupMsgInfoList();
        for (int i = 0; i < vGroupMsgInfoList.size(); i++) {
            Method.GroupMsgInfo5 groupMsgInfo5 = vGroupMsgInfoList.get(i);
            try {
                JSONObject obj = new JSONObject(groupMsgInfo5.szText);
                LngInfo lngInfo = new LngInfo();
                // The route is kept as "lat,lng" text, which init and setUpMap split on the comma
                // to rebuild the LatLng.
                lngInfo.setRoute(obj.getString("latitude")+","+Double.valueOf(obj.getString("longitude")));
                lngInfo.setTime(0);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(Utils.getTrueTime(groupMsgInfo5.ulMsgTime));
                String timeStr = formatter.format(date);

                lngInfo.setAddress(obj.getString("detaillocation"));
                lngInfo.setBeginTime(timeStr);
                // An end time of "999" marks the entry as a check-in; render tests the second
                // title slot for it to switch the window's labels.
                lngInfo.setEndTime("999");
                // The group name from the local ActiveAndroid table fills the tlsj slot, which
                // render shows as the check-in group; when no row matches the cid a fixed label is
                // used instead.
                ChannelPojo byGroupID = new Select().from(ChannelPojo.class).where("cid=?", groupMsgInfo5.szDstGroupID).executeSingle();
                if (byGroupID!=null) {
                    lngInfo.setTlsj(byGroupID.getChannelName());
                }else {
                    lngInfo.setTlsj("群组已经不存在");
                }

                try {
                    // Stripping the separators turns "yyyy-MM-dd HH:mm:ss" into yyyyMMddHHmmss
                    // digits; since each field is zero-padded, numeric order equals time order,
                    // which compareSpecial relies on. If the conversion fails the entry is still
                    // added without a datetime set.
                    String s = timeStr.replaceAll("-", "");//替换- 为空
                    String s1 = s.replaceAll(":", "");//替换：为空
                    String s2 = s1.replaceAll(" ", "");//替换空格为空
                    lngInfo.setDatetime(Long.valueOf(s2));//类型的字符串转成Long类型数字
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Overwritten for each message, so the camera follows the last message processed,
                // not the latest one by time.
                baseLa = Double.valueOf(obj.getString("latitude"));
                baseLng = Double.valueOf(obj.getString("longitude"));
                lng_all.add(lngInfo);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        //对数据进行排序
        sort(lng_all);
    }

    /**
     * Sorts the list in place by datetime, then redraws every marker and line from it.
     */
    public void sort(List<LngInfo> list){
        Collections.sort(list,compareSpecial);
        init();
    }

    private void getData(String timetmep) {
        // Requests all locations for the user id passed in the intent as "mmid" on the given date
        // string, which is not zero-padded (month index 2 and day 5 give "-3-5").
        String url = C.NEW_BASE_URL+"trueMoments/location/getAllLocations?userid="+getIntent().getStringExtra("mmid")+"&datetime="+timetmep;
        client.get(url, new MyAsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                try {
                    JSONArray jsonArray = new JSONArray(responseString);
                    // The list is cleared only once the reply parses as a JSON array, so a failed
                    // request or a bad body leaves the previous points in place.
                    lng_all.clear();
                    for (int i = 0; i <jsonArray.length() ; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        LngInfo lngInfo = new LngInfo();
                        lngInfo.setBeginTime(jsonObject.getString("begin_time"));
                        lngInfo.setEndTime(jsonObject.getString("end_time"));
                        lngInfo.setRoute(jsonObject.getDouble("latitude")+","+jsonObject.getDouble("longitude"));
                        lngInfo.setTime(jsonObject.getLong("time"));
                        lngInfo.setAddress(jsonObject.getString("locationTxt"));
                        // residence_time goes into the tlsj slot, which render shows as the stop
                        // time for normal route entries.
                        lngInfo.setTlsj(jsonObject.getString("residence_time"));
                        try {
                            String s = jsonObject.getString("begin_time").replaceAll("-", "");//替换- 为空
                            String s1 = s.replaceAll(":", "");//替换：为空
                            String s2 = s1.replaceAll(" ", "");//替换空格为空
                            lngInfo.setDatetime(Long.valueOf(s2));//类型的字符串转成Long类型数字
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        lng_all.add(lngInfo);
                        baseLa = jsonObject.getDouble("latitude");
                        baseLng = jsonObject.getDouble("longitude");
                    }
                    //发送消息
                    byte[] signedMsg = SendRequest.GetUserSignedMsg(MyApp.getInstance().getAccount().getUserid(), getIntent().getStringExtra("mmid"), mYear+"-"+(mMonth+1)+"-"+mDay);
                    // The signed message carries the viewer's user id, the viewed "mmid" and the
                    // selected date; it is sent after a parsed reply, a parse failure and an HTTP
                    // failure alike, but init runs only after a successful parse.
                    PushSDK.getInstance().sendData(MyRouteActivity.this, signedMsg);
                    init();
                } catch (Exception e) {
                    byte[] signedMsg = SendRequest.GetUserSignedMsg(MyApp.getInstance().getAccount().getUserid(), getIntent().getStringExtra("mmid"), mYear+"-"+(mMonth+1)+"-"+mDay);
                    PushSDK.getInstance().sendData(MyRouteActivity.this, signedMsg);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // On failure the user sees a toast and the map keeps its current overlays.
                ToastUtil.showMessage(MyRouteActivity.this, "获取路线失败,请联系管理人员");
                //发送消息
                byte[] signedMsg = SendRequest.GetUserSignedMsg(MyApp.getInstance().getAccount().getUserid(), getIntent().getStringExtra("mmid"), mYear+"-"+(mMonth+1)+"-"+mDay);
                PushSDK.getInstance().sendData(MyRouteActivity.this, signedMsg);
            }
        });

    }

    /**
     * 根据时间对数据线进行排序
     */
    private Comparator<LngInfo> compareSpecial = new Comparator<LngInfo>() {
        @Override
        public int compare(LngInfo lhs, LngInfo rhs) {
            // Compares the packed datetime numbers; Collections.sort is stable, so entries with
            // equal values keep their order of arrival.
            if (lhs.getDatetime() > rhs.getDatetime()) {
                return 1;
            } else if (lhs.getDatetime()<rhs.getDatetime()) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    /**
     * Rebuilds every overlay from lng_all; the map is fetched lazily and the listeners are set
     * again on each call, which is harmless because they are the same object.
     */
    private void init() {
        if (aMap==null){
            aMap = mapView.getMap();
        }
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapClickListener(this);
        // The position asks for zoom 18 with tilt and bearing 30, but setUpMap then zooms to 14,
        // so only the centre, tilt and bearing of this position remain.
        if (!(baseLa <1f) && !(baseLng <1f)) {
            changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(baseLa, baseLng), 18, 30, 30)));
        } else {
            changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(31.986,120.927),
                    18, 30, 30)));
        }
        // Clearing removes the markers and lines of earlier draws, so repeated loads do not stack
        // overlays.
        aMap.clear();
        // The first entry gets the start icon, the last the end icon and the rest the plain icon;
        // with a single entry only the start icon is shown. Each title packs
        // beginTime%endTime%tlsj%address for render to split.
        for (int i = 0; i <lng_all.size() ; i++) {
            String[] lngs = lng_all.get(i).getRoute().split(",");
            if (i==0){
                aMap.addMarker(new MarkerOptions()
                        .position(new LatLng(Double.valueOf(lngs[0]), Double.valueOf(lngs[1])))
                        .title(lng_all.get(i).getBeginTime()+"%"+lng_all.get(i).getEndTime()+"%"
                                +lng_all.get(i).getTlsj()+"%"+lng_all.get(i).getAddress())
                        .snippet(lng_all.get(i).getAddress())
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.startlocation))
                        .draggable(true));
            }else if (i==(lng_all.size()-1)){
                aMap.addMarker(new MarkerOptions()
                        .position(new LatLng(Double.valueOf(lngs[0]), Double.valueOf(lngs[1])))
                        .title(lng_all.get(i).getBeginTime()+"%"+lng_all.get(i).getEndTime()+"%"
                                +lng_all.get(i).getTlsj()+"%"+lng_all.get(i).getAddress())
                        .snippet(lng_all.get(i).getAddress())
                        .icon(BitmapDescriptorFactory.fromResource(R. drawable.endlocation))
                        .draggable(true));
            } else {
                aMap.addMarker(new MarkerOptions()
                        .position(new LatLng(Double.valueOf(lngs[0]), Double.valueOf(lngs[1])))
                        .title(lng_all.get(i).getBeginTime()+"%"+lng_all.get(i).getEndTime()+"%"
                                +lng_all.get(i).getTlsj()+"%"+lng_all.get(i).getAddress())
                        .snippet(lng_all.get(i).getAddress())
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.maplocal))
                        .draggable(true));
            }

        }
        // With this adapter every info window is built by render from the packed title instead of
        // AMap's default title and snippet view.
        aMap.setInfoWindowAdapter(this);
        setUpMap();
    }


    public void initView(){
        btn_left= (ImageView) findViewById(R.id.btn_left);
        btn_left.setOnClickListener(this);
        nameText= (TextView) findViewById(R.id.username);
        nameText.setText(getIntent().getStringExtra("name"));
        timeText= (TextView) findViewById(R.id.time_now);
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        // updateDisplay also starts the first load, for today's date.
        updateDisplay();
        timeText.setOnClickListener(this);
    }

    private void changeCamera(CameraUpdate update) {
        aMap.moveCamera(update);
    }

    private void setUpMap() {
        // Applied after init centres the camera, so the route is shown at zoom 14 around the last
        // loaded point.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(14));

        // Each pass joins entry i to entry i+1 with a dashed segment; on the last entry get(i+1)
        // throws and the empty catch skips it, so n points give n-1 segments, and a pair that
        // fails to parse also loses its segment without notice.
        for (int i = 0; i < lng_all.size(); i++) {
            String[] lngs = lng_all.get(i).getRoute().split(",");
            try {
                String[] lngs_ = lng_all.get(i+1).getRoute().split(",");
                PolylineOptions polylineOptions=new PolylineOptions()
                        .add(new LatLng(Double.valueOf(lngs[0]), Double.valueOf(lngs[1])),
                                new LatLng(Double.valueOf(lngs_[0]), Double.valueOf(lngs_[1])))
                        .color(Color.rgb(39, 127, 199))
                        .width(3).setDottedLine(true);//设置虚线

                aMap.addPolyline(polylineOptions);

            }catch (Exception e){

            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView needs each lifecycle call forwarded, as done in this and the next three
        // methods, to manage its rendering and saved state.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public String DateLong(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(time);
        return formatter.format(date);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Both adapter methods inflate the same layout and fill it through render, so whichever
        // one AMap uses the window looks the same.
        View view = getLayoutInflater().inflate(R.layout.routedialog, null);
        render(marker, view);
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View view = getLayoutInflater().inflate(R.layout.routedialog, null);
        render(marker,view);
        return view;
    }

    /**
     * Splits the marker title on "%" into begin time, end time, tlsj and address, in the order
     * init packed them. A check-in title "T%999%G%A" shows T as the sign-in time, G as the group
     * and A as the address, hiding the stop-time row; a normal title fills start, end and stop
     * time from slots 0, 1 and 2.
     */
    public void render(Marker marker, View view) {
        String title = marker.getTitle();
        TextView address= (TextView) view.findViewById(R.id.address);
        TextView titletext= (TextView) view.findViewById(R.id.title);
        TextView ddmc= (TextView) view.findViewById(R.id.ddmc);
        TextView starttime= (TextView) view.findViewById(R.id.starttime);
        TextView endtime= (TextView) view.findViewById(R.id.endtime);
        TextView stoptime= (TextView) view.findViewById(R.id.stoptime);
        TextView kssjTv = (TextView)view.findViewById(R.id.kssj);//开始时间
        TextView jssjTv = (TextView)view.findViewById(R.id.jssj);//结束时间
        LinearLayout tlsjLinear = (LinearLayout)view.findViewById(R.id.tlsjLinear);

        // The icons are set on every render because each window view is freshly inflated without
        // them.
        Drawable drawableleft = getResources().getDrawable(R.drawable.mapqddd);
        ddmc.setCompoundDrawablesWithIntrinsicBounds(drawableleft, null, null, null);
        Drawable drawablesj = getResources().getDrawable(R.drawable.mapqdsj);
        kssjTv.setCompoundDrawablesWithIntrinsicBounds(drawablesj, null, null, null);
        jssjTv.setCompoundDrawablesWithIntrinsicBounds(drawablesj, null, null, null);
        titletext.setCompoundDrawablesWithIntrinsicBounds(drawablesj, null, null, null);

        if (title != null) {
            String[] split = title.split("%");
            if (split[1].equals("999")) {//签到
                //tlsjLinear  隐藏
                tlsjLinear.setVisibility(View.GONE);
                kssjTv.setText("签到时间：");
                jssjTv.setText("签到群组：");
                address.setText(split[3]);
                starttime.setText(split[0]);
                endtime.setText(split[2]);
                Drawable qz = getResources().getDrawable(R.drawable.mapqdqz);
                jssjTv.setCompoundDrawablesWithIntrinsicBounds(qz, null, null, null);
            } else {//正常轨迹
                address.setText(split[3]);
                starttime.setText(split[0]);
                endtime.setText(split[1]);
                stoptime.setText(split[2]);
            }
        } else {
            // A marker without a title shows empty fields rather than failing on the split.
            address.setText("");
            starttime.setText("");
            endtime.setText("");
            stoptime.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        // The back button closes the screen; tapping the date text opens the date picker.
        switch (v.getId()){
            case R.id.btn_left:
                finish();
                break;
            case R.id.time_now:
                showDialog(DATE_DIALOG_ID);
                break;
        }
    }

    /**
     * Shows the selected date and reloads that day's route, so every date change replaces the list
     * through getData.
     */
    private void updateDisplay() {
        timeText.setText(new StringBuilder().append(mYear).append("-")
                .append((mMonth + 1)).append("-").append(mDay)
                .append(" "));
        getData(mYear+"-"+(mMonth+1)+"-"+mDay);
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // Stores the picked date before updateDisplay, which builds both the label and the
            // request from these fields.
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDisplay();
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                // The picker opens on the currently selected date; any other id yields no dialog.
                return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,mDay);
        }
        return null;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        currentMarker=marker;
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Tapping empty map closes the open info window of the last tapped marker.
        if (currentMarker != null && currentMarker.isInfoWindowShown()){
            currentMarker.hideInfoWindow();
        }
    }
}
