/*
 * Shows a target person's position on a 2D AMap map next to the device's own live position, and
 * plans a walk, bus or drive route between the two. onCreate reads the intent extras and resolves
 * the display name and avatar URL, either from the signed-in account or from a stored PersonPojo
 * row. setUpMap then parses the target coordinates, centres the camera and adds an avatar marker
 * once the image loader answers. Location arrives through activate and onLocationChanged, which
 * keep myLoc and cityCode current. Picking a route type in the title-bar dialog calls
 * searchRouteResult, and the asynchronous answer arrives in one of three route callbacks that
 * redraw the map with the first path found.
 */
package cn.com.quarelor.ldbook;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.util.AMapUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;

import com.activeandroid.query.Select;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.overlay.BusRouteOverlay;
import com.amap.api.maps2d.overlay.DrivingRouteOverlay;
import com.amap.api.maps2d.overlay.WalkRouteOverlay;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 导航
 * */
public class NavigationActivity extends BaseActivity implements LocationSource, AMap.OnMarkerClickListener,
        AMap.OnInfoWindowClickListener, RouteSearch.OnRouteSearchListener, AMapLocationListener,
        RadioGroup.OnCheckedChangeListener, AMap.InfoWindowAdapter, ConfigureTitleBar {

    /**
     * Obtained once in init; every marker and route overlay is added through this map.
     */
    private AMap aMap;
    /**
     * Coordinates of the latest fix, written by onLocationChanged and combined into myLoc.
     */
    private double latitude;
    private double longitude;
    /**
     * Own-position marker; it is replaced on each fix so that only one is kept on the map.
     */
    private Marker mMarker;
    /**
     * Parsed from the location extra in setUpMap and used as the end point of every route search.
     */
    private LatLng targetLoc;
    /**
     * Stays null until the first fix, and route searches are skipped while it is null.
     */
    private LatLng myLoc;                   //自己位置
    private LocationSource.OnLocationChangedListener mListener;
    /**
     * Created in activate, then stopped, destroyed and nulled in deactivate, so null means no
     * location updates are running.
     */
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Set from the isSelf extra: when true, the title comes from the signed-in account and no
     * route button is offered.
     */
    private boolean isSend;
    /**
     * Fixed in onCreate before init, because the image load in setUpMap reads this URL.
     */
    private String iconUrl;
    /**
     * Used both as the target marker title and as the bar title.
     */
    private String nickName;
    /**
     * City code of the latest fix; the bus query falls back to a string resource while this is
     * empty.
     */
    private String cityCode;
    /**
     * 驾车路线
     */
    private DriveRouteResult driveRouteResult;
    /**
     * 公交路线
     */
    private BusRouteResult busRouteResult;
    /**
     * 步行路线
     */
    private WalkRouteResult walkRouteResult;
    /**
     * 路径查询
     */
    private RouteSearch routeSearch;
    /**
     * 路线类型
     */
    private static final int BUS = 1, DRIVE = 2, WALK = 3;
    /**
     * Read by searchRouteResult; the dialog sets it before each search, and it starts as walking.
     */
    private int routeType = WALK;
    private AMapLocation aMapLocation;
    private MapView mapView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        mapView = (MapView) findViewById(R.id.map);
        // MapView must receive onCreate with the saved state before init calls getMap; the
        // lifecycle methods below forward their calls the same way.
        mapView.onCreate(savedInstanceState);
        String pid = getIntent().getStringExtra("pid");
        isSend = getIntent().getBooleanExtra("isSelf", false);
        if (!isSend) {
            // Looks up the contact by pid within the current account's vid; when no row matches,
            // the fallback title and an empty icon URL are used.
            PersonPojo person = new Select().from(PersonPojo.class).where("pid=? and vid=?", pid, MyApp.getInstance().getAccount().getVid()).executeSingle();
            if (person == null) {
                nickName = getString(R.string.msrdwz);
                iconUrl = "";
            } else {
                nickName = person.getName() + getString(R.string.dwz);
                iconUrl = person.getIcon();
            }
        } else {
            nickName = MyApp.getInstance().getAccount().getName() + getString(R.string.dwz);
            iconUrl = MyApp.getInstance().getAccount().getIcon();

        }
        // init runs setUpMap, which may call finish when the location extra is unusable; the route
        // search below is still created in that case.
        init();

        //初始化寻路
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // The guard keeps the listeners and the target marker from being set up a second time if
        // init runs again.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        // Together with enabling my-location, this hands location control to activate and
        // deactivate below.
        aMap.setLocationSource(this);
        aMap.setMyLocationEnabled(true);
        aMap.setInfoWindowAdapter(this);
        UiSettings uiSettings = aMap.getUiSettings();
        // The built-in locate button is hidden, so the own position shows only through the marker
        // drawn in onLocationChanged.
        uiSettings.setMyLocationButtonEnabled(false);

        String location = getIntent().getStringExtra("location");
        // The extra is read as longitude then latitude, separated by a single comma; for
        // "116.4,39.9" the target becomes latitude 39.9, longitude 116.4. Any other shape closes
        // the screen.
        if (!TextUtils.isEmpty(location) && location.split(",").length == 2) {
            String[] locs = location.split(",");
            double latitude = Double.parseDouble(locs[1]);
            double longitude = Double.parseDouble(locs[0]);
            targetLoc = new LatLng(latitude, longitude);
            // The camera centres on the target at zoom 18 with a 5 degree tilt, before the own
            // position is known.
            CameraUpdate mUpdate = CameraUpdateFactory.newCameraPosition(CameraPosition.builder().target(targetLoc).tilt(5f).zoom(18f).build());
            aMap.moveCamera(mUpdate);
            // The inflated layout is rendered into the marker bitmap, so the image must be set on
            // imgVIew before fromView is called.
            final View iconView = LayoutInflater.from(this).inflate(R.layout.img_map, null);
            final ImageView imgVIew = (ImageView) iconView.findViewById(R.id.img);

            ImageLoader.getInstance().loadImage(iconUrl, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                // On failure the marker still appears, using the default people_icon drawable, but
                // keeps the default anchor.
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    imgVIew.setImageResource(R.drawable.people_icon);
                    MarkerOptions markerOption = new MarkerOptions();
                    markerOption.icon(BitmapDescriptorFactory.fromView(iconView));
                    markerOption.position(targetLoc);
                    Marker targetmark = aMap.addMarker(markerOption);
                    targetmark.setTitle(nickName);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    imgVIew.setImageBitmap(loadedImage);
                    MarkerOptions markerOption = new MarkerOptions();
                    markerOption.icon(BitmapDescriptorFactory.fromView(iconView));
                    markerOption.position(targetLoc);
                    Marker targetmark = aMap.addMarker(markerOption);
                    targetmark.setTitle(nickName);
                    // A horizontal anchor of 1.0 puts the icon's right edge on the point while
                    // keeping the default vertical anchor.
                    targetmark.setAnchor(1.0f, markerOption.getAnchorV());
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });

        } else {
            // Without a usable target nothing can be shown or routed, so the screen closes and a
            // toast explains why.
            finish();
            Toast.makeText(NavigationActivity.this, R.string.no_location, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops and releases the location client whenever the screen leaves the foreground.
        deactivate();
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
    }

    /**
     * The item order in route_type decides the mode: index 0 is walking, 1 is bus, and any other
     * index is driving.
     */
    private void showSelectDialog() {
        TwDialogBuilder builder = new TwDialogBuilder(NavigationActivity.this);
        builder.setTitle(R.string.sel_fs);
        builder.setItems(getResources().getStringArray(R.array.route_type), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    routeType = WALK;
                    // Before the first fix myLoc is null, so the choice only changes routeType and
                    // no search starts.
                    if (myLoc != null) {
                        searchRouteResult(AMapUtil.convertToLatLonPoint(new LatLng(myLoc.latitude, myLoc.longitude)), AMapUtil.convertToLatLonPoint(new LatLng(targetLoc.latitude, targetLoc.longitude)));
                    }
                } else if (which == 1) {
                    routeType = BUS;
                    if (myLoc != null) {
                        searchRouteResult(AMapUtil.convertToLatLonPoint(new LatLng(myLoc.latitude, myLoc.longitude)), AMapUtil.convertToLatLonPoint(new LatLng(targetLoc.latitude, targetLoc.longitude)));
                    }
                } else {
                    routeType = DRIVE;
                    if (myLoc != null) {
                        searchRouteResult(AMapUtil.convertToLatLonPoint(new LatLng(myLoc.latitude, myLoc.longitude)), AMapUtil.convertToLatLonPoint(new LatLng(targetLoc.latitude, targetLoc.longitude)));
                    }
                }
            }
        });
        builder.create().show();
    }

    @Override
    public void onBackPressed() {
        // Back simply closes the screen.
        finish();
    }

    /**
     * Returning null from both adapter methods leaves the map to draw its default info window with
     * the marker title.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false lets the map apply its default handling to the marker click.
        return false;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int rCode) {
    }

    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        // Each fix removes the previous own-position marker before adding a fresh one, so updates
        // every two seconds never pile up markers.
        if (aLocation != null) {
            if (mMarker != null) {
                mMarker.remove();
                mMarker.destroy();
            }
            this.aMapLocation = aLocation;
            latitude = aLocation.getLatitude();
            longitude = aLocation.getLongitude();
            myLoc = new LatLng(latitude, longitude);
            final MarkerOptions markerOption = new MarkerOptions();
            markerOption.title(getString(R.string.mylocation));
            markerOption.position(myLoc);
            mMarker = aMap.addMarker(markerOption);
            // Kept for the bus query, which needs a city.
            cityCode = aLocation.getCityCode();
            mMarker.setAnchor(1.0f, markerOption.getAnchorV());
        }
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            // 设置定位监听
            mlocationClient.setLocationListener(this);
            // 设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            mlocationClient.setLocationOption(mLocationOption);

            mLocationOption.setOnceLocation(false);// 是否只定位一次
            mLocationOption.setGpsFirst(true);// 设置是否gps优先
            // 2 * 1000 milliseconds gives one location request every two seconds.
            mLocationOption.setInterval(2 * 1000);// 设置发起定位请求的时间间隔
            // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
            // 注意设置合适的定位时间的间隔，并且在合适时间调用stopLocation()方法来取消定位请求
            mlocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * Shows a progress dialog that every route callback dismisses, then issues the asynchronous
     * query that matches routeType; the answer returns in onBusRouteSearched, onDriveRouteSearched
     * or onWalkRouteSearched.
     */
    public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
        showProgressDialog(getString(R.string.zzghxl));
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
        if (routeType == BUS) {// 公交路径规划
            RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo,
                    RouteSearch.BusDefault, TextUtils.isEmpty(cityCode) ? getString(R.string.nt) : cityCode, 0);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市区号，第四个参数表示是否计算夜班车，0表示不计算
            routeSearch.calculateBusRouteAsyn(query);// 异步路径规划公交模式查询
        } else if (routeType == DRIVE) {// 驾车路径规划
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DrivingDefault,
                    null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
        } else if (routeType == WALK) {// 步行路径规划
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, RouteSearch.WalkDefault);
            routeSearch.calculateWalkRouteAsyn(query);// 异步路径规划步行模式查询
        }
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        dismissProgressDialog();
        // Success with at least one path draws that path; success with no paths, or a null result,
        // gives the no-result toast. Two specific codes map to the network and key messages, and
        // any other code is appended to the generic error text.
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    driveRouteResult = result;
                    // Only the first path of the result is drawn.
                    DrivePath drivePath = driveRouteResult.getPaths().get(0);
                    // Clearing also removes the target and own-position markers; the own marker
                    // comes back on the next fix.
                    aMap.clear();// 清理地图上的所有覆盖物
                    DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(this, aMap, drivePath, driveRouteResult.getStartPos(), driveRouteResult.getTargetPos());
                    // removeFromMap runs on the fresh overlay before addToMap, and zoomToSpan then
                    // fits the camera to the whole route.
                    drivingRouteOverlay.removeFromMap();
                    drivingRouteOverlay.addToMap();
                    drivingRouteOverlay.zoomToSpan();
                } else {
                    ToastUtil.showMessage(NavigationActivity.this, R.string.no_result);
                }
            } else {
                ToastUtil.showMessage(NavigationActivity.this, R.string.no_result);
            }
        } else if (errorCode == 27) {
            ToastUtil.showMessage(NavigationActivity.this, R.string.error_network);
        } else if (errorCode == 32) {
            ToastUtil.showMessage(NavigationActivity.this, R.string.error_key);
        } else {
            ToastUtil.showMessage(NavigationActivity.this, getString(R.string.error_other) + errorCode);
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
        dismissProgressDialog();
        // Same flow as the drive callback, drawing the first walking path or showing the matching
        // error toast.
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    walkRouteResult = result;
                    WalkPath walkPath = walkRouteResult.getPaths().get(0);
                    aMap.clear();
                    WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(this, aMap, walkPath, walkRouteResult.getStartPos(), walkRouteResult.getTargetPos());
                    walkRouteOverlay.removeFromMap();
                    walkRouteOverlay.addToMap();
                    walkRouteOverlay.zoomToSpan();
                } else {
                    ToastUtil.showMessage(NavigationActivity.this, R.string.no_result);
                }
            } else {
                ToastUtil.showMessage(NavigationActivity.this, R.string.no_result);
            }
        } else if (errorCode == 27) {
            ToastUtil.showMessage(NavigationActivity.this, R.string.error_network);
        } else if (errorCode == 32) {
            ToastUtil.showMessage(NavigationActivity.this, R.string.error_key);
        } else {
            ToastUtil.showMessage(NavigationActivity.this, getString(R.string.error_other) + errorCode);
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {
        dismissProgressDialog();
        // Same flow as the drive callback, drawing the first bus path, whose query used cityCode
        // or its fallback.
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    busRouteResult = result;
                    BusPath busPath = busRouteResult.getPaths().get(0);
                    aMap.clear();
                    BusRouteOverlay busRouteOverlay = new BusRouteOverlay(this, aMap, busPath, busRouteResult.getStartPos(), busRouteResult.getTargetPos());
                    busRouteOverlay.removeFromMap();
                    busRouteOverlay.addToMap();
                    busRouteOverlay.zoomToSpan();
                } else {
                    ToastUtil.showMessage(NavigationActivity.this, R.string.no_result);
                }
            } else {
                ToastUtil.showMessage(NavigationActivity.this, R.string.no_result);
            }
        } else if (errorCode == 27) {
            ToastUtil.showMessage(NavigationActivity.this, R.string.error_network);
        } else if (errorCode == 32) {
            ToastUtil.showMessage(NavigationActivity.this, R.string.error_key);
        } else {
            ToastUtil.showMessage(NavigationActivity.this, getString(R.string.error_other) + errorCode);
        }
    }

    @Override
    public BarItem getLeft() {
        // The left bar item carries only the back icon.
        BarItem item = new BarItem();
        item.drawable = R.drawable.to_back;
        return item;
    }

    @Override
    public String getBarTitle() {
        // Shows the resolved nickName, for example a contact's name followed by the dwz suffix.
        return nickName;
    }

    @Override
    public BarItem getRight() {
        // Viewing one's own position offers no right button; for anyone else, the right item opens
        // the route-type dialog.
        if (isSend) {
            return null;
        } else {
            BarItem item = new BarItem();
            item.listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showSelectDialog();
                }
            };
            item.drawable = R.drawable.ic_chat_def_map;
            return item;
        }
    }

}
