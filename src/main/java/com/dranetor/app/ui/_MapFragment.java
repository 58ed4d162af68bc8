/*
 * Shows questions near the user's location as markers on an AMap 2D map, and lets the user filter
 * them by a search keyword. The fragment is the map's own location source. Each successful fix
 * stores the coordinates and starts a MapQuestionTask with the saved keyword. A search from the
 * menu or the keyboard saves a new keyword and starts the same task with the last stored
 * coordinates. The task's result clears the map and refills the shared lists, adding one marker
 * per question. Each marker carries its Question for the custom info window and for opening the
 * detail screen.
 */
package com.dranetor.app.ui;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixrira.util.Log;
import cn.ixrira.widget.Toaster;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapOptions;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.makeramen.roundedimageview.RoundedImageView;
import com.dranetor.app.R;
import com.dranetor.app.logic.MapLogic;
import com.dranetor.app.model.Question;
import com.dranetor.app.model.Result;
import com.dranetor.app.ui.base.BaseFragment;
import com.dranetor.app.util.ActivityUtils;
import com.dranetor.app.util.ViewUtils;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class _MapFragment extends BaseFragment implements LocationSource,
        AMapLocationListener,
        AMap.OnMarkerClickListener,
        AMap.InfoWindowAdapter,
        AMap.OnInfoWindowClickListener,
        AMap.OnMapClickListener,
        EditText.OnEditorActionListener {

    private static final String TAG = _MapFragment.class.getSimpleName();

    private MapView mapView;
    private AMap aMap;
    private View mapLayout;
    private UiSettings mUiSettings;
    private OnLocationChangedListener mListener;
    private LocationManagerProxy mAMapLocationManager;
    private MenuItem searchItem;
    /**
     * Stays 0.0 until the first successful fix, so a search made before any fix sends 0,0 as the
     * position.
     */
    private double currentLat;
    private double currentLong;
    /**
     * Kept parallel by index with mapQuestions: addMarkersToMap reads entry i of both lists, so
     * the two must be filled together with equal lengths.
     */
    private ArrayList<LatLng> locationPoints = new ArrayList<>();
    private ArrayList<Question> mapQuestions = new ArrayList<>();
    /**
     * Holds the markers added by the latest refresh and is cleared together with aMap.clear().
     */
    private ArrayList<Marker> markers = new ArrayList<>();
    /**
     * The last marker tapped, so onMapClick can hide its info window.
     */
    private Marker currentMarker;
    /**
     * True only for a search started from the menu path; it tells onPostExecute to dismiss the
     * progress dialog.
     */
    private boolean isSearch = false;
    // 当前的搜索关键字, 定位更新时按它重新取
    private String searchKeyword = "";

    public static _MapFragment newInstance() {
        return new _MapFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_maps, menu);
        searchItem = menu.findItem(R.id.action_search);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item == null) {
            return false;
        }
        int menuID = item.getItemId();

        // Requires the host activity to be HomeActivity. Storing the keyword makes later location
        // updates keep fetching with this same filter.
        if (menuID == R.id.action_search) {
            String contentSearch = ((HomeActivity) getActivity()).getSearchMap();
            Log.e(TAG, ">>>CONTENTSEARCH:" + contentSearch);
            isSearch = true;
            searchKeyword = contentSearch;
            showProgressDialog("正在搜索");
            // Coordinates travel as strings because the task takes String parameters;
            // doInBackground parses them back into doubles.
            String[] params = {
                    contentSearch,
                    String.valueOf(currentLat),
                    String.valueOf(currentLong),
                    String.valueOf(1)
            };
            new MapQuestionTask().execute(params);
        }

        // Falls through to super even after handling the search, so the return value always comes
        // from the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout is inflated once per fragment instance, so mapView.onCreate and setUpMap run
        // only once. Later calls return the cached view after detaching it, because a view can
        // have only one parent.
        if (mapLayout == null) {
            Log.e(TAG, "MF onCreateView() null");
            mapLayout = inflater.inflate(R.layout.fragment_home_map, null);
            mapView = (MapView) mapLayout.findViewById(R.id.mapView);
            mapView.onCreate(savedInstanceState);
            if (aMap == null) {
                aMap = mapView.getMap();
                setUpMap();
            }
        } else {
            // 复用已创建的布局，先从旧父布局中移除
            if (mapLayout.getParent() != null) {
                ((ViewGroup) mapLayout.getParent()).removeView(mapLayout);
            }
        }

        // The search box belongs to the activity's layout, not the fragment's. If it is absent,
        // findViewById returns null and the next line throws NullPointerException.
        EditText keyword = (EditText) getActivity().findViewById(R.id.search_sth);
        keyword.setOnEditorActionListener(this);

        return mapLayout;
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        aMap.moveCamera(CameraUpdateFactory.zoomTo(12f));
        aMap.setLocationSource(this);// 设置定位监听
        // Called after setLocationSource(this), so turning on the location layer makes the map
        // call activate() on this fragment, which starts location updates.
        aMap.setMyLocationEnabled(true);// 显示定位层并可触发定位

        mUiSettings = aMap.getUiSettings();//实例化UiSettings类
        mUiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);//设置logo位置
        mUiSettings.setScaleControlsEnabled(true); //设置比例尺是否显示
        mUiSettings.setCompassEnabled(true); //设置指南针是否显示
        mUiSettings.setMyLocationButtonEnabled(true); //设置定位按钮是否显示
        mUiSettings.setZoomControlsEnabled(false); //设置默认缩放按钮是否显示
        mUiSettings.setZoomControlsEnabled(true); //设置默认缩放按钮是否显示

        // 监听
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setInfoWindowAdapter(this);
        aMap.setOnMapClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        Log.e(TAG, "mf onResume");
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        Log.e(TAG, "mf onPause");
        super.onPause();
        mapView.onPause();
        // Stops location updates and releases the manager while paused; mListener becomes null, so
        // any late fix is ignored.
        deactivate();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.e(TAG, "mf onSaveInstanceState");
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "mf onDestroy");
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // The manager is created only when null, so a repeated activate call only swaps the
        // listener and does not register twice.
        mListener = listener;
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());
            // 参数：定位provider、最短时间间隔(毫秒)、距离间隔(米)、定位监听者
            Log.e(TAG, ">>>activate");
            // Asks for a fix every 60 s or every 10 m of movement. Each fix that is delivered
            // leads to a network fetch in onLocationChanged.
            mAMapLocationManager.requestLocationData("lbs", 60 * 1000, 10, this);
        }
    }

    /**
     * 停止定位时回调函数
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destroy();
        }
        // Reset so that the next activate() builds a fresh manager.
        mAMapLocationManager = null;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (mListener != null && amapLocation != null) {
            // A fix counts as a success only when its exception object exists and has error code
            // 0; a null exception is skipped as well. Each success starts a new task, so tasks can
            // overlap, and the last successful one to finish sets the markers.
            if (amapLocation.getAMapException() != null
                    && amapLocation.getAMapException().getErrorCode() == 0) {
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                currentLat = amapLocation.getLatitude();
                currentLong = amapLocation.getLongitude();
                Log.e(TAG, ">>>LAT:" + currentLat + "  >>>LONG:" + currentLong);
                String[] params = {
                        searchKeyword,
                        String.valueOf(currentLat),
                        String.valueOf(currentLong),
                        String.valueOf(1)
                };
                new MapQuestionTask().execute(params);
            }
        }
    }

    /**
     * Callbacks of the plain Android LocationListener interface; they are empty because fixes
     * arrive through the AMapLocation overload.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        currentMarker = marker;
        // Returning false keeps the map's default handling, which shows the marker's info window.
        return false;
    }

    private void addMarkersToMap() {
        // Marker i is built from point i and question i; for example, 3 questions give 3 points
        // and 3 markers. The title and snippet are set here, but the window the user sees comes
        // from getInfoWindow.
        for (int i = 0; i < locationPoints.size(); i++) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(locationPoints.get(i));
            markerOptions.title(mapQuestions.get(i).getUser_name());
            markerOptions.snippet(mapQuestions.get(i).getContent());
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
            Marker marker = aMap.addMarker(markerOptions);
            // Links the marker to its Question, which getInfoWindow and onInfoWindowClick read
            // back.
            marker.setObject(mapQuestions.get(i));
            markers.add(marker);
        }
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Inflates a new view each time a window is shown. Because this returns a view,
        // getInfoContents is not consulted. The cast assumes the marker's object is a Question.
        View view = getActivity().getLayoutInflater()
                .inflate(R.layout.fragment_map_marker_item, null);
        RoundedImageView badge = (RoundedImageView) view.findViewById(R.id.badge);
        TextView title = (TextView) view.findViewById(R.id.title);
        EmojiconTextView snippet = (EmojiconTextView) view.findViewById(R.id.snippet);
        Question question = (Question) marker.getObject();
        ViewUtils.setImageUrl(question.getCover_url(), badge);
        title.setText(question.getUser_name());
        snippet.setText(question.getContent());
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returns null because getInfoWindow already supplies the whole window.
        return null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        final Question question = (Question) marker.getObject();
        if (question != null) {
            // Passes the question's id under the key "question_id". The slide transition on the
            // next line runs even when the question is null.
            ActivityUtils.startActivity(getActivity(), QuestionDetailActivity.class, new HashMap<String, Object>() {{
                put("question_id", question.getId());
            }});
        }
        getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // 地图点击
        if (currentMarker != null) {
            // A tap on empty map hides the window of the marker tapped last.
            currentMarker.hideInfoWindow();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Reuses the menu search path with the stored searchItem. Before the menu exists,
        // searchItem is null and onOptionsItemSelected returns false without searching. Returning
        // true consumes every editor action, not only search.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            onOptionsItemSelected(searchItem);
        }
        return true;
    }

    private class MapQuestionTask extends AsyncTask<String, Void, Result<ArrayList<Question>>> {
        @Override
        protected Result<ArrayList<Question>> doInBackground(String... params) {
            // Runs off the main thread. The fourth string parameter is not read; the page argument
            // is always 1.
            Result<ArrayList<Question>> result = MapLogic.getMapQuestion(params[0],
                    Double.valueOf(params[1]),
                    Double.valueOf(params[2]),
                    1);
            return result;
        }

        @Override
        protected void onPostExecute(Result<ArrayList<Question>> result) {
            if (result != null) {
                if (result.isSuccess()) {
                    // Everything is cleared before refilling. mapQuestions then becomes the
                    // result's own list, and locationPoints is rebuilt from it in the same order,
                    // which keeps the two lists parallel by index.
                    locationPoints.clear();
                    mapQuestions.clear();
                    aMap.clear();
                    markers.clear();
                    mapQuestions = result.getData();
                    for (int i = 0; i < result.getData().size(); i++) {
                        Question question = result.getData().get(i);
                        locationPoints.add(new LatLng(question.getLatitude(),
                                question.getLongitude()));
                    }
                    addMarkersToMap();
                } else {
                    // On failure the previous markers stay on the map, and only the server's
                    // message is shown.
                    Toaster.showShort(getActivity(), result.getMsg());
                }
            } else {
                Toaster.showShort(getActivity(), "未知错误");
            }
            // The dialog is closed 300 ms after any result, success or not, while isSearch is set;
            // the flag is reset at the same time.
            if (isSearch) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        isSearch = false;
                    }
                }, 300);
            }
        }
    }

}
