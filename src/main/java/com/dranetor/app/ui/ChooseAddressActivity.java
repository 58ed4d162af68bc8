/*
 * Requests the device location when created. On each successful fix it rebuilds a five-row list:
 * the fix itself, then points 200 m north, east, south and west of it. Tapping a row puts that
 * point's longitude, latitude and title into the result and finishes with RESULT_OK. The list view
 * and its adapter share mPlaces, which only onLocationChanged fills, so no row can be tapped
 * before the first fix.
 */
package com.dranetor.app.ui;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.ixrira.annotation.ViewById;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.dranetor.app.R;
import com.dranetor.app.model.MyAddress;
import com.dranetor.app.ui.base.BaseActivity;
import com.dranetor.app.ui.vh.AddressViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 选择位置: 定位后列出当前位置与附近 (东南西北 200 米) 的地点, 选中后返回 longitude, latitude, title.
 * 附近地点由定位的坐标推算 (代替高德 POI 搜索, 本构建没有该 SDK)
 */
public class ChooseAddressActivity extends BaseActivity implements AMapLocationListener, AdapterView.OnItemClickListener {

    /**
     * These labels follow the same order as the offset rows built in onLocationChanged. The loop
     * indexes both arrays by SIDES.length, so they must stay aligned.
     */
    private static final String[] SIDES = {"北", "东", "南", "西"};
    /**
     * 200 m expressed in degrees of latitude, at about 111320 m per degree: 200 / 111320 ≈
     * 0.0017966°.
     */
    private static final double STEP = 200 / 111320.0;

    @ViewById(R.id.list_view)
    private ListView mListView;

    private LocationManagerProxy mLocationManager;
    private final List<Place> mPlaces = new ArrayList<>();
    private final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mPlaces.size();
        }

        @Override
        public Place getItem(int position) {
            return mPlaces.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // Inflates a row only when no recycled view is offered. It keeps the AddressViewHolder in
        // the tag so later calls only rebind.
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_choose_address_list_item, parent, false);
                convertView.setTag(new AddressViewHolder(convertView));
            }
            ((AddressViewHolder) convertView.getTag()).bind(getItem(position));
            return convertView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_address);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mLocationManager = LocationManagerProxy.getInstance(this);
        mLocationManager.requestLocationData("lbs", -1, 0, this);
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Skips null locations and any fix with a non-zero error code, leaving the previous rows
        // in place.
        if (location == null || location.getAMapException().getErrorCode() != 0) {
            return;
        }
        double lat = location.getLatitude(), lon = location.getLongitude();
        // A degree of longitude shrinks by cos(latitude), so the step is widened to still cover
        // 200 m. At 30° latitude: 0.0017966 / 0.8660 ≈ 0.0020746°.
        double lonStep = STEP / Math.cos(Math.toRadians(lat));
        // Clearing first makes each new fix replace the rows instead of appending five more.
        mPlaces.clear();
        mPlaces.add(new Place("我的位置", lat, lon));
        // Row i is the latitude and longitude offset for SIDES[i]. North adds to latitude and east
        // adds to longitude; south and west subtract.
        double[][] offsets = {{STEP, 0}, {0, lonStep}, {-STEP, 0}, {0, -lonStep}};
        for (int i = 0; i < SIDES.length; i++) {
            mPlaces.add(new Place(SIDES[i] + "边 200 米", lat + offsets[i][0], lon + offsets[i][1]));
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Place place = mPlaces.get(position);
        Intent data = new Intent();
        // The result carries longitude and latitude as doubles and the title as a string, under
        // these exact keys.
        data.putExtra("longitude", place.longitude);
        data.putExtra("latitude", place.latitude);
        data.putExtra("title", place.title);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the location manager obtained in onCreate.
        mLocationManager.destroy();
        super.onDestroy();
    }

    /**
     * Required by the listener interface. Only the AMapLocation callback is used, so this and the
     * following callbacks stay empty.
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

    /**
     * Declares its own final fields and overrides both getters, so the private fields inherited
     * from MyAddress are never set.
     */
    private static class Place extends MyAddress {
        final String title;
        final double latitude, longitude;

        Place(String title, double latitude, double longitude) {
            this.title = title;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getAddress() {
            // Prints the coordinates to five decimals with Locale.US, so the separator is a dot on
            // every device. Latitude 30 and longitude 120 give "30.00000, 120.00000".
            return String.format(Locale.US, "%.5f, %.5f", latitude, longitude);
        }
    }
}
