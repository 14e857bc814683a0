/*
 * Shows a list of companies passed in through the intent as markers on a map. When the application
 * has a fixed location, it adds a separate marker for it. The map is centered on the middle of the
 * companies' bounding box. onCreate reads the extra and the location, initView binds the title bar
 * and map view, and mapViewInit builds the overlays through the inner list-backed overlay class.
 * The title bar's left button closes the screen.
 */
package cn.jalmetia.mcity.ui;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jalmetia.mcity.McityApplication;
import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.model.Company;
import cn.jalmetia.mcity.utils.Mcity;
import cn.jalmetia.mcity.widget.TitleButtonView;

import com.sydedex.mapapi.GeoPoint;
import com.sydedex.mapapi.ItemizedOverlay;
import com.sydedex.mapapi.MapActivity;
import com.sydedex.mapapi.MapController;
import com.sydedex.mapapi.MapView;
import com.sydedex.mapapi.OverlayItem;
import com.sydedex.mapapi.Projection;

import java.util.ArrayList;
import java.util.List;

public class MapInfoActivity extends MapActivity implements View.OnClickListener{
	private static final CharSequence TAG = "MapInfoActivity";
	private MapView mapView;
	private MapController mMapController;
	private ArrayList<Company> companyList;
	private Location location;
	private TextView title;
	private TitleButtonView leftBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_info);
		// The caller must supply a serializable ArrayList of Company under the key "companyList",
		// because mapViewInit iterates over it.
		companyList=(ArrayList<Company>) getIntent().getSerializableExtra("companyList");
		location=((McityApplication)getApplication()).getFixedLocation();
		initView();
		mapViewInit();
	}

	/**
	 * 界面组件初始化
	 */
	private void initView() {
		title=(TextView) findViewById(R.id.base_title_tv);
		title.setText("查看地图");
		leftBtn=(TitleButtonView) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setImageResource(R.drawable.icon_back);
		leftBtn.setOnClickListener(this);
		mapView = (MapView) findViewById(R.id.map_view);
	}
	
	/**
	 * 地图显示
	 */
	private void mapViewInit() {
		mapView.setBuiltInZoomControls(false);
		mMapController = mapView.getController();
		//显示的商家标签
		Drawable markerPoi = getResources().getDrawable(R.drawable.poi);
		markerPoi.setBounds(0, 0, markerPoi.getIntrinsicWidth(), markerPoi.getIntrinsicHeight());
		List<OverlayItem> poiCompanies = new ArrayList<OverlayItem>();
		// Bounding box in microdegrees, seeded from the first company so the zero starting values
		// never take part in the min/max. With an empty list it stays at 0, and the map centers on
		// latitude 0, longitude 0.
		int maxLatitude=0,minLatitude=0,minLongitude=0,maxLongitude=0;
		for (int i = 0; i < companyList.size(); i++) {
			// Degrees are multiplied by 1E6 and truncated to int microdegrees; for example,
			// latitude 30.5 becomes 30500000.
			GeoPoint gp = new GeoPoint((int)(companyList.get(i).getLatitude()*1E6), (int)(companyList.get(i).getLongitude()*1E6));
			poiCompanies.add(new OverlayItem(gp, companyList.get(i).getName(), companyList.get(i).getAddress()));
			if(i==0){
				maxLatitude=gp.getLatitudeE6();
				minLatitude=gp.getLatitudeE6();
				minLongitude=gp.getLongitudeE6();
				maxLongitude=gp.getLongitudeE6();
			}
			maxLatitude = Math.max(maxLatitude, gp.getLatitudeE6());
			minLatitude = Math.min(minLatitude, gp.getLatitudeE6());
			minLongitude = Math.min(minLongitude, gp.getLongitudeE6());
			maxLongitude = Math.max(maxLongitude, gp.getLongitudeE6());
		}
		MapInfoItemOverlay poiOverlay = new MapInfoItemOverlay(poiCompanies,markerPoi);
		mapView.getOverlays().add(poiOverlay);
		// The user's location goes into its own overlay with a different marker. It does not
		// affect the bounding box or the center.
		if(location!=null){
			GeoPoint me=new GeoPoint((int)(location.getLatitude()*1E6), (int)(location.getLongitude()*1E6));
			Mcity.logd(TAG, location.getLatitude()+","+location.getLongitude());
			poiCompanies = new ArrayList<OverlayItem>();
			poiCompanies.add(new OverlayItem(me, null, null));
			MapInfoItemOverlay meOverlay = new MapInfoItemOverlay(poiCompanies,getResources().getDrawable(R.drawable.mapme));
			mapView.getOverlays().add(meOverlay);
		}
		// The center is the integer midpoint of the box; for example, latitudes 30000000 and
		// 30200000 give 30100000. The zoom is fixed at 12 whatever the size of the box.
		GeoPoint poCenter = new GeoPoint((maxLatitude+minLatitude)/2, (minLongitude+maxLongitude)/2);
		mMapController.setZoom(12);
		mMapController.animateTo(poCenter);
	}

	/**
	 * Overlay that serves items from geoList through size() and createItem(). The list constructor
	 * and addOverlay call populate() after the list is set or grown, so the base class reads the
	 * items again.
	 */
	class MapInfoItemOverlay extends ItemizedOverlay<OverlayItem> {
		private List<OverlayItem> geoList = new ArrayList<OverlayItem>();
		private Drawable marker;

		public MapInfoItemOverlay(Drawable marker) {
			// boundCenterBottom sets the marker's bounds so that its bottom center sits on the
			// item's point.
			super(boundCenterBottom(marker));
			this.marker = marker;
		}

		public MapInfoItemOverlay(List<OverlayItem> geoList, Drawable marker) {
			super(boundCenterBottom(marker));
			this.geoList = geoList;
			this.marker = marker;
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return geoList.get(i);
		}

		public void addOverlay(OverlayItem overlay) {
			geoList.add(overlay);
			populate();
		}

		@Override
		public int size() {
			return geoList.size();
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {

			Projection projection = mapView.getProjection();
			for (int index = 0; index < geoList.size(); index++) {
				OverlayItem overLayItem = getItem(index);
				projection.toPixels(overLayItem.getPoint(), null);
			}
			super.draw(canvas, mapView, shadow);
			boundCenterBottom(marker);
		}

	}

	@Override
	public void onClick(View v) {
		// The left title button acts as back and only finishes this screen.
		if(v==leftBtn){
			finish();
		}
	}
}
