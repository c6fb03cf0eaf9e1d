/*
 * Shows a Baidu map page where the user picks a riding destination, then returns it with their
 * current position to the JavaScript caller. start() stores the caller's callback in a static
 * field and opens the page. onCreate builds the layout, initializes the Baidu SDK, adds the map
 * view and requests location permissions; the permission result starts a one-shot location fix
 * that sets the start point and the search city. Typing runs a POI search in that city, and the
 * results fill a list; tapping one moves the map, drops a marker and sets the end point. The done
 * button sends both points through the stored callback and closes the page.
 */
package com.zalritra.lib.map.map;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.zalritra.lib.map.utils.UniJSCallbackDataUtils;
import com.zalritra.lib.unimap.R;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MapActivity extends AppCompatActivity {

    /**
     * Static so the callback survives the hand-off from start() to the new activity instance. Only
     * the latest start() caller is kept, and it is read when the done button fires.
     */
    private static UniJSCallback mCallback;
    private MapView mapView = null;
    private BaiduMap baiduMap;
    private PoiSearch poiSearch;
    private LocationClient locationClient;
    private RecyclerView rvSearch;
    /**
     * Shared by reference with the adapter, so every change to it must be followed by
     * notifyDataSetChanged.
     */
    private List<PoiInfo> poiList = new ArrayList<>();
    private SearchAdapter adapter;
    /**
     * Set by the location fix, while endLatLng below is set by tapping a search result. Done does
     * nothing until both are non-null.
     */
    private LatLng startLatLng = null;
    private LatLng endLatLng = null;
    /**
     * Used as the search city until a location fix replaces it with the city that fix reports.
     */
    private String city = "北京";
    private EditText etSearch;
    private ImageView ivBack;
    private TextView tvDone;
    private TextView tvCancel;
    Toolbar toolbar;
    FrameLayout root;
    Dialog loadingDialog;
    /**
     * Only one destination marker exists at a time; moveToPoi removes this one before adding the
     * next.
     */
    private Marker currentMarker;

    /**
     * The callback is stored before the activity starts, so the done handler in the new instance
     * can reach it.
     */
    public static void start(Context context, UniJSCallback callback) {
        Intent intent = new Intent(context, MapActivity.class);
        mCallback = callback;
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 去除全屏标志
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 可选：确保状态栏不被隐藏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // 清除系统UI标志
        getWindow().getDecorView().setSystemUiVisibility(0);
        setContentView(R.layout.activity_map);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // 不显示系统默认标题
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // 将状态栏设置为白色
        getWindow().setStatusBarColor(Color.WHITE);

        // 设置系统UI可见性
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | // 启用全屏，内容可延伸至状态栏下方
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR           // 状态栏文字为深色，用于浅色背景
        );

        // 启用键盘自动调整布局
        setupKeyboardAutoAdjust();

        root = findViewById(R.id.fl);
        rvSearch = findViewById(R.id.recyclerview);
        etSearch = findViewById(R.id.edit_text);
        ivBack = findViewById(R.id.iv_back);
        tvDone = findViewById(R.id.tv_done);
        tvCancel = findViewById(R.id.tv_cancel);

        // The SDK is set up, privacy consent first, before the MapView is constructed below, so
        // the view is created against an initialized SDK using BD09LL coordinates, the same system
        // the location client later asks for.
        SDKInitializer.setAgreePrivacy(getApplication(), true);
        SDKInitializer.initialize(getApplication()); // 初始化 SDK
        SDKInitializer.setCoordType(CoordType.BD09LL); // 设置坐标系（默认 BD09LL）
        LocationClient.setAgreePrivacy(true);
        // The map view is created in code and added to the fl container, filling it.
        mapView = new MapView(this);
        root.addView(mapView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true); // 显示小蓝点

        // Request code 1001 ties the answer to onRequestPermissionsResult, which then starts
        // locating.
        requestPermissions(new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET}, 1001);

        rvSearch.setLayoutManager(new LinearLayoutManager(this));
        // Tapping a row passes its PoiInfo to moveToPoi.
        adapter = new SearchAdapter(poiList, poi -> moveToPoi(poi));
        rvSearch.setAdapter(adapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.recycler_divider));
        rvSearch.addItemDecoration(dividerItemDecoration);
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(listener);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit that leaves non-empty text starts a new search; emptying the field
                // leaves the old results shown.
                String text = s.toString().trim();
                if (!text.isEmpty()) {
                    doSearch(text);
                }
            }
        });
        etSearch.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            // Search, Done or a hardware Enter key all search and hide the keyboard. Returning
            // true consumes the action, so no default handling follows.
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                    actionId == EditorInfo.IME_ACTION_DONE ||
                    (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                String text = etSearch.getText().toString().trim();
                if (!text.isEmpty()) {
                    doSearch(text);
                }
                // 隐藏键盘
                hideKeyboard(v);
                return true;
            }
            return false;
        });
        ivBack.setOnClickListener(view -> finish());
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which skips searching because the
                // trimmed text is empty. The list and selection are then reset here.
                etSearch.setText("");
                poiList.clear();
                adapter.setSelectedPosition(-1);
                adapter.notifyDataSetChanged();
            }
        });
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both points must be set; otherwise the tap is ignored and the page stays open.
                // The payload holds type starRideNavi plus start and end objects, each with
                // latitude and longitude.
                if (startLatLng != null && endLatLng != null) {
                    JSONObject object = new JSONObject();
                    object.put("type", "starRideNavi");

                    JSONObject start = new JSONObject();
                    start.put("latitude", startLatLng.latitude);
                    start.put("longitude", startLatLng.longitude);

                    JSONObject end = new JSONObject();
                    end.put("latitude", endLatLng.latitude);
                    end.put("longitude", endLatLng.longitude);

                    object.put("start", start);
                    object.put("end", end);

                    // Null when the system recreated the page in a new process; it just closes then.
                    if (mCallback != null) {
                        mCallback.invoke(UniJSCallbackDataUtils.packCallbackData(true, "starRideNavi", object));
                    }

                    finish();
                }
            }
        });
    }

    private OnGetPoiSearchResultListener listener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            // A null result or any error code leaves the previous list untouched. A success
            // replaces the list wholesale and clears the highlight, because old positions no
            // longer match.
            if (poiResult != null && poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
                poiList.clear();
                poiList.addAll(poiResult.getAllPoi());

                adapter.setSelectedPosition(-1);  // 清除之前选中状态
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

        }

        @Override
        public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

        }
    };

    /**
     * Skipped when city is null or empty, which it becomes if a fix reports no city.
     * cityLimit(false) lets results outside the city appear, and pageNum(0) asks only for the
     * first page.
     */
    private void doSearch(String query) {
        if (city == null || city.isEmpty()) {
            return;
        }
        PoiCitySearchOption option = new PoiCitySearchOption()
                .city(city)
                .keyword(query)
                .cityLimit(false) // 不限制城市，提高搜索范围
                .pageNum(0);

        poiSearch.searchInCity(option);
    }

    private void moveToPoi(PoiInfo poi) {
        // 移动地图到POI位置
        LatLng target = poi.location;
        // Zoom 18 is closer than the 16 used when centring on the user's position.
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(target, 18f);
        baiduMap.animateMapStatus(update);

        // 清除之前的Marker（如果有）
        if (currentMarker != null) {
            currentMarker.remove();
        }

        // 获取缩放后的图标
        Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_marker);
        // The icon size is given in dp and converted to pixels with rounding: at density 3.0 the
        // marker becomes (int)63.5 = 63 by (int)90.5 = 90 pixels, and at 2.0 it becomes 42 by 60.
        float scale = getResources().getDisplayMetrics().density; // 屏幕密度

        // 设置缩放后的宽高（单位dp）
        int width = (int) (21 * scale + 0.5f);  // 21dp图标宽度
        int height = (int) (30 * scale + 0.5f); // 30dp图标高度

        // 创建缩放后的Bitmap
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, width, height, false);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(scaledBitmap);

        // 添加新的Marker
        MarkerOptions markerOptions = new MarkerOptions()
                .position(target)
                .icon(bitmapDescriptor) // 设置缩放后的自定义图标
                .zIndex(10) // 设置层级
                .draggable(false); // 不可拖动

        currentMarker = (Marker) baiduMap.addOverlay(markerOptions);
        // The chosen POI becomes the destination sent by the done button.
        endLatLng = target;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Grant results are not inspected, so locating starts whatever the user answered.
        if (requestCode == 1001) {
            startLocation();
        }
    }

    /**
     * Shows the blocking loading dialog, then asks for a BD09LL fix with address data;
     * setOnceLocation(true) limits it to a single fix.
     */
    private void startLocation() {
        showLoading();
        try {
            // Any exception from the constructor is rethrown unchecked, so the page ends with a
            // crash rather than continuing with a null locationClient.
            locationClient = new LocationClient(getApplicationContext());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(2000);
        option.setOnceLocation(true); // 只定位一次


        locationClient.setLocOption(option);
        locationClient.registerLocationListener(bdLocation -> {
            // Hidden before the checks so a failed fix does not leave the non-cancellable dialog
            // showing. A failed fix is dropped, so it is neither the start nor the city.
            hideLoading();
            if (bdLocation == null || MzbBmkModule.isFailedFix(bdLocation.getLatitude(), bdLocation.getLongitude())) return;

            // 显示定位蓝点
            MyLocationData locData = new MyLocationData.Builder()
                    .latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude())
                    .build();
            // Feeds the blue location dot enabled in onCreate.
            baiduMap.setMyLocationData(locData);

            // 定位城市
            city = bdLocation.getCity();

            // 移动地图
            LatLng center = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(center, 16f);
            baiduMap.animateMapStatus(update);
            // Becomes the start point sent by the done button.
            startLatLng = center;
        });

        locationClient.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume(); // 恢复地图渲染
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause(); // 暂停地图渲染
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no permission result has arrived, because then no client was created.
        if (locationClient != null) {
            locationClient.stop();
        }
        // The location layer is disabled and the POI search is released before the map view itself
        // is destroyed.
        baiduMap.setMyLocationEnabled(false);
        poiSearch.destroy();
        mapView.onDestroy(); // 销毁地图
    }

    /**
     * Builds the same start, end and type structure as the done button, but with org.json;
     * JSONException is wrapped unchecked. Both points must be non-null.
     */
    public static org.json.JSONObject toJson(LatLng startPoi, LatLng endPoi) {
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            // 起点
            org.json.JSONObject start = new org.json.JSONObject();
            start.put("latitude", startPoi.latitude);
            start.put("longitude", startPoi.longitude);

            // 终点
            org.json.JSONObject end = new org.json.JSONObject();
            end.put("latitude", endPoi.latitude);
            end.put("longitude", endPoi.longitude);

            json.put("start", start);
            json.put("end", end);
            json.put("type", "starRideNavi");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return json;
    }

    private void setupKeyboardAutoAdjust() {
        // 通过OnGlobalLayoutListener监听键盘高度
        final View mainLayout = findViewById(R.id.ll_input);
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            mainLayout.getWindowVisibleDisplayFrame(r);
            int screenHeight = mainLayout.getRootView().getHeight();
            // Keyboard height is the root view's height minus the bottom of the visible frame. For
            // example, 2400 minus 1500 gives 900, which exceeds the quarter-height threshold of
            // 600, so the input bar moves up by 450.
            int keypadHeight = screenHeight - r.bottom;

            // A small gap, such as 100 pixels left by a navigation bar, stays under the threshold
            // and resets the shift to zero.
            if (keypadHeight > screenHeight / 4) {
                // 键盘弹出，上移布局
                mainLayout.setTranslationY(-keypadHeight / 2.0f);
            } else {
                // 键盘收起，还原布局
                mainLayout.setTranslationY(0);
            }
        });
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void showLoading() {
        // Built once on first use and then reused. The user cannot dismiss it, so only hideLoading
        // closes it.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.setContentView(R.layout.dialog_loading);
            loadingDialog.setCancelable(false); // 不可取消（点击外部或返回）
            // 设置背景透明
            loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        // Does nothing if the dialog was never created or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

}
