/*
 * Places and styles markers, info windows, circles and polygons on a Baidu map, and reacts when a
 * marker is tapped. Each kind of marker (task points, nearby users, resource points, sub-task
 * points) is added from a list of beans, usually after Glide has loaded its icon asynchronously.
 * The bean and its state are stored in the marker's extra-info Bundle. When the batch is added, a
 * kind-specific click listener is registered on the map. On a tap, the listener restores the
 * previous marker's normal icon, loads the clicked icon, and then shows an info window or asks the
 * hosting activity for details. Click listeners can be removed through removeAllListeners.
 */
package com.normeria.yth.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polygon;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineDottedLineType;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.normeria.yth.adapter.InfoWindowListAdapter;
import com.normeria.yth.bean.PointBean;
import com.normeria.yth.bean.ResourcesAreaDetailRtnData;
import com.normeria.yth.bean.ResourcesMenuBean;
import com.normeria.yth.bean.ResourcesPointListBean;
import com.normeria.yth.bean.TaskChildBean;
import com.normeria.yth.bean.UserBean;
import com.normeria.yth.renew.CommonTaskActivity;
import com.normeria.yth.renew.NearMarketingActivity;
import com.normeria.yth.renew.NewSearchResourceMapWithSearchActivity;
import com.normeria.yth.renew.PotentialUserUrlActivity;
import com.normeria.yth.renew.R;
import com.normeria.yth.renew.ResourceInfoCollectActivity;
import com.normeria.yth.renew.SearchResourceMapWithSearchActivity;

import java.util.ArrayList;
import java.util.List;

public class MapUtil {

	/**
	 * Used for Glide loads, inflating views and the activity casts in the click listeners.
	 */
	private Context context;
	private BaiduMap baiduMap;
	/**
	 * Filled only inside Glide callbacks, so it holds just the nearby-user markers whose icon has
	 * loaded; recoveryUserMarkerIconStatus scans it for the marker flagged as clicked.
	 */
	private ArrayList<Marker> userMarkers=new ArrayList<>();
	/**
	 * Task-point markers, filled asynchronously the same way and scanned by
	 * recoveryTaskPointsMarkerIconStatus.
	 */
	private ArrayList<Marker> taskPointMarkers=new ArrayList<>();
	private Marker selectedMarker;// 点击时被选中的marker
	/**
	 * Also turns on the map's my-location layer for the given map.
	 */
	public MapUtil(Context context,BaiduMap baiduMap) {
		this.context = context;
		this.baiduMap=baiduMap;
		this.baiduMap.setMyLocationEnabled(true);
	}
	/**
	 * Shows a text-only bubble 30 pixels above latLng on the map that is passed in, not the field;
	 * tapping the text closes it through HideInfoWindowSpan.
	 */
	public void showMessageInfo(Context context,BaiduMap baiduMap,LatLng latLng, String info,
								String name, int index) {
		TextView popText =getPopText(context,info,baiduMap,name,index);
		InfoWindow mInfoWindow = new InfoWindow(popText, latLng, -30);
		baiduMap.showInfoWindow(mInfoWindow);
	}
	/**
	 * Adapters with more than 5 items get a fixed 210dp height and nested scrolling, so a long
	 * list scrolls inside the info window. Five or fewer items, including an empty list, keep the
	 * layout's own height.
	 */
	private static void limitRecyclerViewHeight(RecyclerView recyclerView, Context context) {
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if (adapter.getItemCount() > 5) {
			ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
			layoutParams.height = CommonUtil.dp2px(context, 210);
			recyclerView.setLayoutParams(layoutParams);
			recyclerView.setNestedScrollingEnabled(true);
		}
	}

	/**
	 * Builds the polygon popup with the area name as its title and the detail rows in a list
	 * adapter started in "polygon" mode; baiduMap and type are not read here.
	 */
	private static View createPolygonDetailView(Context context, BaiduMap baiduMap, ResourcesAreaDetailRtnData data,String type) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View infoWindowView = inflater.inflate(R.layout.info_list_view, null);
		RecyclerView infoListView = infoWindowView.findViewById(R.id.infoListView);
		TextView areaNameTV=infoWindowView.findViewById(R.id.tv_area_name);
		areaNameTV.setText(data.getAreaName());
		infoListView.setLayoutManager(new LinearLayoutManager(context));
		InfoWindowListAdapter infoWindowListAdapter = new InfoWindowListAdapter(context,data.getDetailListData(),"polygon");
		infoListView.setAdapter(infoWindowListAdapter);
		limitRecyclerViewHeight(infoListView,context);
		return infoWindowView;
	}
	/**
	 * Anchors the polygon detail popup at the given point, 30 pixels above it.
	 */
	public static void showListMessageInfo(Context context,BaiduMap baiduMap,LatLng latLng,ResourcesAreaDetailRtnData data,String type) {
		View view = createPolygonDetailView(context,baiduMap,data,type);
		InfoWindow infoWindow = new InfoWindow(view, latLng, -30);
		baiduMap.showInfoWindow(infoWindow);
	}
	/**
	 * Same layout as the polygon view, but the title is the user name and the adapter is started
	 * in "marker" mode.
	 */
	private static View createAreaDetailView(Context context, BaiduMap baiduMap, ResourcesAreaDetailRtnData data) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View infoWindowView = inflater.inflate(R.layout.info_list_view, null);
		RecyclerView infoListView = infoWindowView.findViewById(R.id.infoListView);
		TextView areaNameTV=infoWindowView.findViewById(R.id.tv_area_name);
		areaNameTV.setText(data.getUserName());
		infoListView.setLayoutManager(new LinearLayoutManager(context));
		InfoWindowListAdapter infoWindowListAdapter = new InfoWindowListAdapter(context,data.getDetailListData(), "marker");
		infoListView.setAdapter(infoWindowListAdapter);
		limitRecyclerViewHeight(infoListView,context);
		return infoWindowView;
	}

	/**
	 * The anchor comes from the data's own LatLng rather than from a parameter.
	 */
	public static void showMarkerListMessageInfo(Context context, BaiduMap baiduMap, ResourcesAreaDetailRtnData data) {
		View infoWindowView=createAreaDetailView(context,baiduMap,data);
		InfoWindow infoWindow = new InfoWindow(infoWindowView, data.getLatLng(), -30);
		baiduMap.showInfoWindow(infoWindow);
	}
	/**
	 * The popup is anchored at the user bean's marker position.
	 */
	public static void showNearUserMarkerMessageInfo(Context context, BaiduMap baiduMap,
													 UserBean userBean ,String staffId) {
		View infoWindowView = createNearUserInfoView(context,baiduMap,userBean,staffId);
		InfoWindow infoWindow = new InfoWindow(infoWindowView, userBean.getUserMarkerLatlng(), -30);
		baiduMap.showInfoWindow(infoWindow);
	}

	/**
	 * Fills name and phone with fixed Chinese prefixes. Tapping the link row opens the user-detail
	 * page for this user, passing the given staffId through.
	 */
	private static View createNearUserInfoView(Context context, BaiduMap baiduMap,UserBean userBean ,String staffId) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View infoWindowView = inflater.inflate(R.layout.info_view_near_user, null);
		TextView userNameTV=infoWindowView.findViewById(R.id.tv_user_name);
		TextView userPhoneTV=infoWindowView.findViewById(R.id.tv_user_phone);
		userNameTV.setText("姓名："+userBean.getUserName());
		userPhoneTV.setText("电话："+userBean.getPhone());
		View userTypeLinkLayout = infoWindowView.findViewById(R.id.user_type_link_layout);
		userTypeLinkLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openNewUserDetailUrl(context,userBean.getSeqUserId(),staffId);
			}
		});
		return infoWindowView;
	}

	/**
	 * Empties only the tracking lists; overlays already on the map stay, and later recovery calls
	 * no longer reach those markers.
	 */
	public void clearAllMarkers(){
		userMarkers.clear();
		taskPointMarkers.clear();
	}

	/**
	 * Task-point icons load in parallel, so markers appear in load order, not list order.
	 */
	public void addCommonTaskPointsMarkerImgOverLay(ArrayList<PointBean> taskPointDatas) {
		for (PointBean pointBean : taskPointDatas) {
			// The Glide callback captures pointBean, so each marker is bound to its own bean.
			Glide.with(context).asBitmap().load(pointBean.getIconUrl()).into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
					// The icon is scaled to the bean's width and has text drawn on it; the clicked
					// state later uses the width plus 5.
					Bitmap bitmap=CommonTaskUtil.resizeBitmap(context,resource,pointBean.getIconWith());
					bitmap= CommonTaskUtil.setTextToImg(context,bitmap,pointBean);
					BitmapDescriptor b = BitmapDescriptorFactory.fromBitmap(bitmap);
					// Coordinates are strings on the bean and are parsed here; a non-numeric value
					// throws NumberFormatException inside the callback.
					LatLng latLng = new LatLng(Double.parseDouble(pointBean.getLat()),
							Double.parseDouble(pointBean.getLon()));
					OverlayOptions overlayOptions_0 = new MarkerOptions().icon(b)
							.position(latLng).zIndex(9);
					Overlay overlay = baiduMap.addOverlay(overlayOptions_0);
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", pointBean);
					// isClick starts false; the task-point click listener sets it, and
					// recoveryTaskPointsMarkerIconStatus checks it and clears it.
					bundle.putBoolean("isClick",false);
					overlay.setExtraInfo(bundle);
					// The cast works because addOverlay with MarkerOptions returns a Marker.
					taskPointMarkers.add((Marker) overlay);
				}
			});
		}
		// Registered at once, before any icon has loaded, so taps work as soon as markers appear.
		baiduMap.setOnMarkerClickListener(taskPointClickListener);
	}

	/**
	 * Loads each user's icon with the context that is passed in, but places markers on the field's
	 * map and tracks them in userMarkers.
	 */
	public void addNearUserMarkerImgOverLay(Context context, ArrayList<UserBean> nearUserDatas) {
		for (UserBean userBean : nearUserDatas) {
			Glide.with(context).asBitmap().load(userBean.getIconUrl()).into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
					BitmapDescriptor b = BitmapDescriptorFactory.fromBitmap(resource);
					LatLng latLng = new LatLng(Double.parseDouble(userBean.getLat()),
							Double.parseDouble(userBean.getLon()));
					OverlayOptions overlayOptions_0 = new MarkerOptions().icon(b)
							.position(latLng).zIndex(9);
					Overlay overlay = baiduMap.addOverlay(overlayOptions_0);
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", userBean);
					bundle.putBoolean("isClick",false);
					overlay.setExtraInfo(bundle);
					// Tracked so that recoveryUserMarkerIconStatus can find the previously clicked
					// user.
					userMarkers.add((Marker) overlay);
				}
			});
		}
		// Registers the listener synchronously, while marker creation is still pending in Glide.
		enableNearUserClick();
	}
	private void enableNearUserClick(){
		Log.i("mapLog",".....addNearUserMapMarkerClickToRequestMarkerDetailListener.......addNearUserMapMarkerClickToRequestMarkerDetailListener");
		baiduMap.setOnMarkerClickListener(nearUserClickListener);
	}
	/**
	 * Handles taps on task-point markers; markers without extra info return false, so the map
	 * handles those taps itself.
	 */
	private BaiduMap.OnMarkerClickListener taskPointClickListener=new BaiduMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {
			Bundle bundle = marker.getExtraInfo();
			if (bundle != null) {
				PointBean pointBean = (PointBean) bundle.getSerializable("data");
				//恢复上一个点的样式
				recoveryTaskPointsMarkerIconStatus();
				// The flag is set on the same Bundle and stored again, so the next recovery pass
				// finds this marker.
				bundle.putBoolean("isClick",true);
				marker.setExtraInfo(bundle);
				// The callback casts context to CommonTaskActivity, so this listener needs that
				// activity as its context. It pushes the point's task id, address id, position and
				// an empty child-task name into the activity's helper, then starts the detail
				// request.
				Glide.with(context).asBitmap().load(pointBean.getClickedIconUrl()).into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
						// The clicked icon is drawn 5 units wider than the normal one, for example
						// 30 becomes 35, so the selected point stands out.
						Bitmap bitmap=CommonTaskUtil.resizeBitmap(context,resource,pointBean.getIconWith()+5);
						bitmap= CommonTaskUtil.setTextToImg(context,bitmap,pointBean);
						BitmapDescriptor b = BitmapDescriptorFactory.fromBitmap(bitmap);
						marker.setIcon(b);
						((CommonTaskActivity) context).mCommonTaskFunc.setTaskId(pointBean.getTaskId());
						((CommonTaskActivity) context).mCommonTaskFunc.setAddrId(pointBean.getAddrId());
						((CommonTaskActivity) context).mCommonTaskFunc.setChildTaskName("");
						((CommonTaskActivity) context).mCommonTaskFunc.setUserMarkerLatlng(
								new LatLng(Double.parseDouble(pointBean.getLat()),
										Double.parseDouble(pointBean.getLon())));
						((CommonTaskActivity)context).mCommonTaskFunc.requestTaskPointDetailDataByNet();
					}
				});
				// Consumes the tap so the map does not run its default marker handling.
				return true;
			}
			return false;
		}
	};
	/**
	 * Handles taps on nearby-user markers in the same way as the task-point listener. It needs
	 * context to be a NearMarketingActivity, whose helper receives the user type, id and position
	 * before the user-detail request.
	 */
	private BaiduMap.OnMarkerClickListener nearUserClickListener=new BaiduMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {
			Bundle bundle = marker.getExtraInfo();
			if (bundle != null) {
				UserBean userBean = (UserBean) bundle.getSerializable("data");
				//恢复上一个点的样式
				recoveryUserMarkerIconStatus();
				// Marks this marker so the next tap's recovery pass restores its normal icon.
				bundle.putBoolean("isClick",true);
				marker.setExtraInfo(bundle);
				// The clicked icon is used at its loaded size, with no resizing or text.
				Glide.with(context).asBitmap().load(userBean.getClickedIconUrl()).into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
						BitmapDescriptor b = BitmapDescriptorFactory.fromBitmap(resource);
						marker.setIcon(b);
						((NearMarketingActivity)context).mNearMarketingFunc.setUserType(userBean.getUserType());
						((NearMarketingActivity)context).mNearMarketingFunc.setSeqUserId(userBean.getSeqUserId());
						((NearMarketingActivity)context).mNearMarketingFunc.setUserMarkerLatlng(
								new LatLng(Double.parseDouble(userBean.getLat()),
										Double.parseDouble(userBean.getLon())));
						((NearMarketingActivity)context).mNearMarketingFunc.requestUserDetailDataByNet();
					}
				});
				// Only markers that carry a Bundle are consumed.
				return true;
			}
			return false;
		}
	};

	/**
	 * Adds a filled circle around centerPoint. The fill is the border colour with the alpha byte
	 * 4D in front, so the area stays see-through while the border stays opaque.
	 */
	public void drawDistanceCircle(LatLng centerPoint, int radius){
		//设置圆心以及半径
		OverlayOptions circleOptions = new CircleOptions()
				.center(centerPoint)// 圆心
				.radius(radius)// 半径
				.fillColor(Color.parseColor("#4D9DA7F0"))	//圆的填充颜色
				.stroke(new Stroke(2, Color.parseColor("#9DA7F0")));   //边框宽和边框颜色

		//在地图上画出圆形的overlay
		baiduMap.addOverlay(circleOptions);
	}
	/**
	 * Builds the styled TextView that showMessageInfo shows in its bubble.
	 */
	public TextView getPopText(Context context,String info,BaiduMap baiduMap,String name,int index) {
		TextView popText = new TextView(context);
		popText.setBackgroundResource(R.drawable.text_bg);
		popText.setTextSize(12);
		popText.setTextColor(context.getResources().getColor(R.color.btn_text));
		popText.setGravity(Gravity.LEFT);
		popText.setIncludeFontPadding(true);
		// The span covers the whole text, from 0 to its length, so a tap anywhere on it hides the
		// info window.
		SpannableString spannableString = new SpannableString(info);
		int l = spannableString.length();
		spannableString.setSpan(new HideInfoWindowSpan(baiduMap), 0, l, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Without LinkMovementMethod the TextView would not send taps to the ClickableSpan.
		popText.setMovementMethod(LinkMovementMethod.getInstance());
		popText.setText(spannableString);
		int leftPadding = 30;
		int topPadding = 20;
		int rightPadding = 30;
		// The bottom padding grows with index; index 0 gives 40 and index 3 gives 40 + 12 = 52.
		int bottomPadding = 40 + (4 * index);
		popText.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
		return popText;
	}
	/**
	 * Same style as getPopText, but plain text with no tap-to-hide span and a fixed bottom padding
	 * of 40. The resource click listener turns it into a bitmap for its info window.
	 */
	public TextView getPopTextview(Context context,String info) {
		TextView popText = new TextView(context);
		popText.setBackgroundResource(R.drawable.text_bg);
		popText.setTextSize(12);
		popText.setTextColor(context.getResources().getColor(R.color.btn_text));
		popText.setGravity(Gravity.LEFT);
		popText.setIncludeFontPadding(true);
		int leftPadding = 30;
		int topPadding = 20;
		int rightPadding = 30;
		int bottomPadding = 40;
		popText.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
		popText.setText(info);
		return popText;
	}
	/**
	 * Chooses the marker icon for the whole batch. With no marker URL on the menu, a built-in
	 * drawable is chosen by layerId; otherwise the URL is loaded with Glide. Either way,
	 * addResourceMarkers places every point with that one icon.
	 */
	public void addMarkerImgOverLay(ArrayList<ResourcesPointListBean> pointDatas, ResourcesMenuBean menuDetailBean,
									String layerId, String mainType) {
		// The checks are independent ifs on distinct ids, so at most one matches; an id not listed
		// leaves iconImgId at -1.
		if (TextUtils.isEmpty(menuDetailBean.getMarkerImgUrl())) {
			int iconImgId = -1;
			if (TextUtils.equals(layerId,"8")) {
				iconImgId = R.drawable.self_hall;
			}
			if (TextUtils.equals(layerId,"9")) {
				iconImgId = R.drawable.social_channel;
			}
			if (TextUtils.equals(layerId,"10")) {
				iconImgId = R.drawable.scene;
			}
			if (TextUtils.equals(layerId,"11")) {
				iconImgId = R.drawable.expand;
			}
			if (TextUtils.equals(layerId,"12")) {
				iconImgId = R.drawable.people_position;
			}
			if (TextUtils.equals(layerId,"13")) {
				iconImgId = R.drawable.normal_building;
			}
			if (TextUtils.equals(layerId,"14")) {
				iconImgId = R.drawable.new_building;
			}
			if (TextUtils.equals(layerId,"17")) {
				iconImgId = R.drawable.near_marketing;
			}
			// The local drawable path runs synchronously, so its markers exist before this method
			// returns.
			BitmapDescriptor b = BitmapDescriptorFactory.fromResource(iconImgId);
			addResourceMarkers(pointDatas, menuDetailBean, layerId, mainType, iconImgId, b);
		} else {
			// The remote path adds markers only after the image arrives, and passes -1 so no
			// drawable id is stored.
			Glide.with(context).asBitmap().load(menuDetailBean.getMarkerImgUrl()).into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
					BitmapDescriptor b = BitmapDescriptorFactory.fromBitmap(resource);
					addResourceMarkers(pointDatas, menuDetailBean, layerId, mainType, -1, b);
				}
			});
		}
	}

	/**
	 * 添加资源点到地图上
	 * @param iconImgId 图标ID
	 * @param b BitmapDescriptor
	 */
	private void addResourceMarkers(ArrayList<ResourcesPointListBean> pointDatas, ResourcesMenuBean menuDetailBean, String layerId, String mainType, int iconImgId, BitmapDescriptor b) {
		// Every point in the batch shares the same BitmapDescriptor b.
		for (ResourcesPointListBean pointBean : pointDatas) {
			LatLng latLng = new LatLng(Double.parseDouble(pointBean.getLat()), Double.parseDouble(pointBean.getLon()));
			OverlayOptions overlayOptions_0 = new MarkerOptions().icon(b).position(latLng).zIndex(9);
			Overlay overlay = baiduMap.addOverlay(overlayOptions_0);
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", pointBean);
			// A drawable id is recorded only when a local icon was used.
			if (iconImgId != -1) {
				bundle.putInt("iconImgId", iconImgId);
			}
			// Both URLs are stored on every marker; the resource click listener and
			// recoveryPreMarkerIconStatus read them back to switch between clicked and normal
			// icons.
			bundle.putString("iconUrl", menuDetailBean.getMarkerImgUrl());
			bundle.putString("iconClickUrl", menuDetailBean.getMarkerClickImgUrl());
			bundle.putString("layerId", layerId);
			bundle.putBoolean("isClick", false);
			overlay.setExtraInfo(bundle);
		}
		// Only mainType "4" gets the search listener, which asks for details without changing
		// icons; any other value gets the icon-switching resource listener.
		if(TextUtils.equals(mainType,"4")){
			enableSearchResourceClick();
		}else{
			enableResourceClick();
		}

	}
	/**
	 * Makes resource taps go to the search activity's detail request.
	 */
	private void enableSearchResourceClick(){
		Log.i("mapLog",".....addMapMarkerCanClickListener.......addMapMarkerCanClickListener");
		baiduMap.setOnMarkerClickListener(searchResourceClickListener);
	}
	/**
	 * Delegates the tap to whichever search activity hosts the map. If the context is neither
	 * type, the tap is still consumed and nothing happens.
	 */
	private BaiduMap.OnMarkerClickListener searchResourceClickListener = new BaiduMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {
			Bundle bundle = marker.getExtraInfo();
			if (bundle != null) {
				ResourcesPointListBean pointBean = (ResourcesPointListBean) bundle.getSerializable("data");
				LatLng latlng = new LatLng(Double.parseDouble(pointBean.getLat()),
						Double.parseDouble(pointBean.getLon()));
				// Both activity types receive the same call, the point's user id and its parsed
				// position.
				if (context instanceof NewSearchResourceMapWithSearchActivity) {
					NewSearchResourceMapWithSearchActivity activity = (NewSearchResourceMapWithSearchActivity) context;
					activity.requestResourcesMarkerDetailDataByNet(pointBean.getUserId(), latlng);
				} else if (context instanceof SearchResourceMapWithSearchActivity) {
					SearchResourceMapWithSearchActivity activity = (SearchResourceMapWithSearchActivity) context;
					activity.requestResourcesMarkerDetailDataByNet(pointBean.getUserId(), latlng);
				}
				return true;
			}
			return false;
		}
	};

	/**
	 * Makes resource taps switch icons and show the point's popup.
	 */
	private void enableResourceClick() {
		Log.i("mapLog",".....addMapMarkerCanClickListener.......addMapMarkerCanClickListener");
		baiduMap.setOnMarkerClickListener(resourcePointClickListener);
	}
	/**
	 * Restores the previous selection, records this marker as selected, and switches it to the
	 * clicked icon. It then shows a popup 50 pixels above the point, and tapping the popup hides
	 * it and restores the normal icon.
	 */
	private BaiduMap.OnMarkerClickListener resourcePointClickListener = new BaiduMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {
			Bundle bundle = marker.getExtraInfo();
			if (bundle != null) {
				// Runs before selectedMarker is replaced, so the marker being restored is the old
				// one.
				recoveryPreMarkerIconStatus();
				selectedMarker=marker;
				ResourcesPointListBean pointBean = (ResourcesPointListBean) bundle.getSerializable("data");
				String layerId = bundle.getString("layerId");
				String iconUrl=bundle.getString("iconUrl");
				String iconClickUrl=bundle.getString("iconClickUrl");
				LatLng latLng = new LatLng(Double.parseDouble(pointBean.getLat()),
						Double.parseDouble(pointBean.getLon()));
				// The icon swap is asynchronous; the popup below is shown at once, without waiting
				// for it.
				Glide.with(context).asBitmap().load(iconClickUrl).into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
						BitmapDescriptor b = BitmapDescriptorFactory.fromBitmap(resource);
						marker.setIcon(b);
					}
				});
				Log.i("",".onMarkerClick.latLng = "+latLng.toString()+";name = " +pointBean.getName());
				// The popup text is the bean's preformatted list string.
				TextView tvInfo =getPopTextview(context,pointBean.getPopListDatasStr());
				// The view is turned into a bitmap, so the info window reacts only through its
				// click listener, not through the view's own touch handling.
				InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(tvInfo),
						latLng, -50, new InfoWindow.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick() {
						// Hides the window first, then reloads the normal icon from the URL stored
						// on the marker.
						baiduMap.hideInfoWindow();
						Glide.with(context).asBitmap().load(iconUrl).into(new SimpleTarget<Bitmap>() {
							@Override
							public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
								BitmapDescriptor b = BitmapDescriptorFactory.fromBitmap(resource);
								marker.setIcon(b);
							}
						});
					}
				});
				baiduMap.showInfoWindow(mInfoWindow);
			}
			// Returns true for every tap, including markers without a Bundle.
			return true;
		}
	};
	/**
	 * @Description: 隐藏信息窗口
	 */
	private static class HideInfoWindowSpan extends ClickableSpan {
		/**
		 * The map whose info window is hidden when the span is tapped.
		 */
		BaiduMap baiduMap;

		public HideInfoWindowSpan(BaiduMap baiduMap) {
			this.baiduMap = baiduMap;
		}

		/**
		 * Any tap on the spanned text closes the map's currently shown info window.
		 */
		@Override
		public void onClick(View widget) {
			baiduMap.hideInfoWindow();
		}

		/**
		 * Leaves out the default link underline so the bubble text looks like plain text.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);
		}
	}
	/**
	 * Draws an area as an unstroked translucent polygon with a dotted polyline over the same
	 * vertices as its border. Colours come from the menu bean; the overload below takes them from
	 * the point bean.
	 */
	public void drawPolygonDashed(ResourcesMenuBean menuDetailBean, ResourcesPointListBean pointBean, BaiduMap baiduMap) {
		//多边形的顶点
		List<LatLng> latLngs = pointBean.getAreaPointsLatLngDatas();
		// Both colour strings must be in '#RRGGBB' form for parseColor and substring(1) to work.
		String colorStr=menuDetailBean.getBorderColor();
		// For example, a colour of "#9DA7F0" becomes "#4D9DA7F0", which parseColor reads as ARGB
		// with 4D in the alpha byte.
		String fillColor = "#" + "4D"+menuDetailBean.getColor().substring(1); // 4D是透明度
		OverlayOptions ooPolygon = new PolygonOptions().points(latLngs).fillColor(Color.parseColor(fillColor));
		baiduMap.addOverlay(ooPolygon);
		//绘制虚线
		OverlayOptions ooPolyline = new PolylineOptions().width(3)
				.dottedLine(true)
				.color(Color.parseColor(colorStr))
				.points(latLngs)
				.dottedLineType(PolylineDottedLineType.DOTTED_LINE_CIRCLE);
		// The cast works because PolylineOptions yields a Polyline overlay; the dotted flag is set
		// again on the returned object.
		Polyline polyline = (Polyline) baiduMap.addOverlay(ooPolyline);
		polyline.setDottedLine(true);
	}
	/**
	 * Same drawing as the menu-coloured overload, but the border and fill colours come from the
	 * point bean itself.
	 */
	public void drawPolygonDashed(ResourcesPointListBean pointBean, BaiduMap baiduMap) {
		//多边形的顶点
		 List<LatLng> latLngs = pointBean.getAreaPointsLatLngDatas();
		 String colorStr=pointBean.getBorderColor();
		 String fillColor = "#" + "4D"+pointBean.getColor().substring(1); // 4D是透明度
		 OverlayOptions ooPolygon = new PolygonOptions().points(latLngs).fillColor(Color.parseColor(fillColor));
		 baiduMap.addOverlay(ooPolygon);
		//绘制虚线
		OverlayOptions ooPolyline = new PolylineOptions().width(3)
				.dottedLine(true)
				.color(Color.parseColor(colorStr))
				.points(latLngs)
				.dottedLineType(PolylineDottedLineType.DOTTED_LINE_CIRCLE);
		Polyline polyline = (Polyline) baiduMap.addOverlay(ooPolyline);
		polyline.setDottedLine(true);
	}
	/**
	 * Draws the area as one polygon with a 3-pixel solid border in the menu's border colour and
	 * the translucent fill.
	 */
	public void drawPolygonSolid(ResourcesMenuBean menuDetailBean, ResourcesPointListBean pointBean, BaiduMap baiduMap) {
		List<LatLng> list = pointBean.getAreaPointsLatLngDatas(); // 这里的list是LatLng集合
		String colorStr=menuDetailBean.getBorderColor();
		// Same alpha prefixing as the dashed version; a '#RRGGBB' input becomes '#4DRRGGBB'.
		String fillColor = "#" + "4D"+menuDetailBean.getColor().substring(1);
		OverlayOptions polygonOption = new PolygonOptions().points(list)
				.stroke(new Stroke(3, Color.parseColor(colorStr)))
				.fillColor(Color.parseColor(fillColor));
		Polygon polygon = (Polygon) baiduMap.addOverlay(polygonOption);
	}
	/**
	 * Point-coloured version of the solid polygon.
	 */
	public void drawPolygonSolid(ResourcesPointListBean pointBean, BaiduMap baiduMap) {
		List<LatLng> list = pointBean.getAreaPointsLatLngDatas(); // 这里的list是LatLng集合
		String colorStr=pointBean.getBorderColor();
		String fillColor = "#" + "4D"+pointBean.getColor().substring(1);
		OverlayOptions polygonOption = new PolygonOptions().points(list)
				.stroke(new Stroke(3, Color.parseColor(colorStr)))
				.fillColor(Color.parseColor(fillColor));
		Polygon polygon = (Polygon) baiduMap.addOverlay(polygonOption);
	}
	/**
	 * Shared by the resource and sub-task click listeners; both kinds of marker store "iconUrl" in
	 * their Bundle. Does nothing before the first selection.
	 */
	public void recoveryPreMarkerIconStatus(){
		if(selectedMarker!=null){
			// 记下要恢复的marker，回调到来时selectedMarker可能已指向新点击的marker
			final Marker preMarker = selectedMarker;
			// The Bundle and URL are read at call time, before the asynchronous load starts.
			Bundle bundle = preMarker.getExtraInfo();
			String iconUrl=bundle.getString("iconUrl");
			Glide.with(context).asBitmap().load(iconUrl).into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
					BitmapDescriptor b = BitmapDescriptorFactory.fromBitmap(resource);
					preMarker.setIcon(b);
				}
			});

		}
	}
	/**
	 * Restores every task-point marker still flagged as clicked, not only the last one.
	 */
	public void recoveryTaskPointsMarkerIconStatus(){
		for(Marker marker:taskPointMarkers){
			Bundle bundle = marker.getExtraInfo();
			// The flag is cleared only after the normal icon has loaded, so a marker stays flagged
			// until its icon is back.
			if(bundle.getBoolean("isClick")){
				PointBean pointBean=(PointBean) bundle.getSerializable("data");
				Glide.with(context).asBitmap().load(pointBean.getIconUrl()).into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
						Bitmap bitmap=CommonTaskUtil.resizeBitmap(context,resource,pointBean.getIconWith());
						bitmap= CommonTaskUtil.setTextToImg(context,bitmap,pointBean);
						BitmapDescriptor b = BitmapDescriptorFactory.fromBitmap(bitmap);
						marker.setIcon(b);
						// Changes the same Bundle object that the marker already holds, then
						// stores it again on the marker.
						bundle.putBoolean("isClick",false);
						marker.setExtraInfo(bundle);
					}
				});

			}
		}
	}
	/**
	 * Restores nearby-user markers the same way, by scanning userMarkers for isClick and clearing
	 * the flag once the normal icon has loaded.
	 */
	public void recoveryUserMarkerIconStatus(){
		for(Marker marker:userMarkers){
			Bundle bundle = marker.getExtraInfo();
			if(bundle.getBoolean("isClick")){
				UserBean userBean=(UserBean) bundle.getSerializable("data");
				Glide.with(context).asBitmap().load(userBean.getIconUrl()).into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
						BitmapDescriptor b = BitmapDescriptorFactory.fromBitmap(resource);
						marker.setIcon(b);
						bundle.putBoolean("isClick",false);
						marker.setExtraInfo(bundle);
					}
				});

			}
		}
	}
	/**
	 * Builds the user-detail page address from the shared host, a fixed path and the query values
	 * in the order given; for example, seqUserId 7 and staffId s1 end the address with
	 * "&seqUserId=7&staffId=s1". The page opens in PotentialUserUrlActivity.
	 */
	public static void openNewUserDetailUrl(Context context, String seqUserId,String staffId) {
		String url = ModelContent.requestHost
				+ "/portal-server/mobiledata?action=common.openUserDetail"+"&seqUserId="
				+ seqUserId + "&staffId=" + staffId;
		Intent intent = new Intent();
		intent.setClass(context, PotentialUserUrlActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}
	/**
	 * Same pattern as openNewUserDetailUrl, but for the user-list action with staffId and then
	 * taskId.
	 */
	public static void openNewUserListUrl(Context context, String staffId,String taskId) {
		String url = ModelContent.requestHost
				+ "/portal-server/mobiledata?action=common.openUserList"+"&staffId="
				+ staffId + "&taskId=" + taskId;
		Intent intent = new Intent();
		intent.setClass(context, PotentialUserUrlActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}
	/**
	 * Opens any ready-made address in the same page activity.
	 */
	public static void openUrl(Context context,String url) {
		Intent intent = new Intent();
		intent.setClass(context, PotentialUserUrlActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	/**
	 * 关闭删除相关监听器
	 */
	public void removeAllListeners(){
		// The five listeners are field initialisers, so each check passes once the object is
		// constructed.
		if (resourcePointClickListener!=null) {
			baiduMap.removeMarkerClickListener(resourcePointClickListener);
		}
		if (searchResourceClickListener!=null) {
			baiduMap.removeMarkerClickListener(searchResourceClickListener);
		}
		if (taskPointClickListener!=null) {
			baiduMap.removeMarkerClickListener(taskPointClickListener);
		}
		if (nearUserClickListener!=null) {
			baiduMap.removeMarkerClickListener(nearUserClickListener);
		}
		if (taskChildClickListener!=null) {
			baiduMap.removeMarkerClickListener(taskChildClickListener);
		}
	}
	/**
	 * Adds sub-task markers as their icons load, storing the bean and its normal icon URL for
	 * later restoring. There is no isClick flag; selection is tracked through selectedMarker.
	 */
	public void addResourceInfoCollectMarkerImgOverLay(ArrayList<TaskChildBean> taskChildDatas) {
		for (TaskChildBean taskChild : taskChildDatas) {
			Glide.with(context).asBitmap().load(taskChild.getIconUrl()).into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
					BitmapDescriptor b = BitmapDescriptorFactory.fromBitmap(resource);
					LatLng latLng = new LatLng(Double.parseDouble(taskChild.getLat()),
							Double.parseDouble(taskChild.getLon()));
					OverlayOptions overlayOptions_0 = new MarkerOptions().icon(b)
							.position(latLng).zIndex(9);
					Overlay overlay = baiduMap.addOverlay(overlayOptions_0);
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", taskChild);
					// recoveryPreMarkerIconStatus reads this key to restore the icon.
					bundle.putString("iconUrl", taskChild.getIconUrl());
					overlay.setExtraInfo(bundle);
				}
			});
		}
		// Registered right away, like the other batch methods.
		baiduMap.setOnMarkerClickListener(taskChildClickListener);
	}
	/**
	 * Handles taps on sub-task markers. It restores the previous selection, switches to the
	 * clicked icon, shows the bubble and asks the activity to show the sub-task card. It needs
	 * context to be a ResourceInfoCollectActivity.
	 */
	private BaiduMap.OnMarkerClickListener taskChildClickListener=new BaiduMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {
			Bundle bundle = marker.getExtraInfo();
			if (bundle != null) {
				// Must run before selectedMarker is reassigned, so the previous marker is the one
				// restored.
				recoveryPreMarkerIconStatus();
				// Kept so the next tap or popup can restore this marker.
				selectedMarker=marker;
				TaskChildBean taskChild = (TaskChildBean) bundle.getSerializable("data");
				// The clicked icon loads asynchronously, while the bubble and card below appear at
				// once.
				Glide.with(context).asBitmap().load(taskChild.getClickedIconUrl()).into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
						BitmapDescriptor b = BitmapDescriptorFactory.fromBitmap(resource);
						marker.setIcon(b);
					}
				});
				//点击marker气泡弹框
				showResourceInfoCollectMarkerMessageInfo(taskChild);
				//点击marker时 子任务卡片显示
				((ResourceInfoCollectActivity)context).showTaskChildCardView(taskChild);
				return true;
			}
			return false;
		}
	};
	/**
	 * Anchors the sub-task bubble 30 pixels above the bean's marker position on the field's map.
	 */
	public void showResourceInfoCollectMarkerMessageInfo(TaskChildBean taskChild) {
		View infoWindowView = createTaskChildInfoView(taskChild);
		InfoWindow infoWindow = new InfoWindow(infoWindowView, taskChild.getMarkerLatlng(), -30);
		baiduMap.showInfoWindow(infoWindow);
	}

	/**
	 * Inflates the sub-task bubble. The name is wrapped after its first dot, and tapping the link
	 * row opens the sub-task's action address.
	 */
	private View createTaskChildInfoView(TaskChildBean taskChild) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View infoWindowView = inflater.inflate(R.layout.info_view_task_child, null);
		TextView eqptNameTV=infoWindowView.findViewById(R.id.tv_eqpt_name);
		String eqptName=taskChild.getEqptName();
		// Names without a dot, and empty or null names, are shown as they are.
		if(!TextUtils.isEmpty(eqptName)&&eqptName.indexOf(".")!=-1){
			int splitIndex=eqptName.indexOf(".");
			splitIndex=splitIndex+1;
			String startStr=eqptName.substring(0,splitIndex);
			String endStr=eqptName.substring(splitIndex);
			// For example, "A.B.C" has its first dot at index 1, so it splits into "A." and "B.C"
			// and is shown as "A.\nB.C".
			eqptName=startStr+"\n"+endStr;
		}
		eqptNameTV.setText(eqptName);
		// The click handler captures taskChild, so each bubble opens its own sub-task's address.
		View linkLayout = infoWindowView.findViewById(R.id.link_layout);
		linkLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openUrl(context, taskChild.getActionUrl());
			}
		});
		return infoWindowView;
	}
}
