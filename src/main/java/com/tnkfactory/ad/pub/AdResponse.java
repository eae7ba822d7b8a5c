/*
 * Turns one parsed ad-server reply into the public state of a single ad. applyResponse reads
 * header fields from apiMap and treats rows from index 1 onward as candidate ads. It picks the
 * first row whose targeting matches, then fills in the tracking URL lists, the body and config
 * JSON, and bitmapMap with ImageHolder entries. Any hard failure stops parsing early, sets failed
 * and a status code, and getError later maps that code to an AdError. The timeout and cache time
 * are pushed into the shared AdCacheManager under adKey as they are read. A nested ext_ad block is
 * parsed by a recursive call into a second instance stored in extAdResponse.
 */
package com.tnkfactory.ad.pub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.tnkfactory.ad.AdError;
import com.tnkfactory.ad.Logger;
import com.tnkfactory.ad.pub.internal.AdCacheManager;
import com.tnkfactory.ad.pub.internal.AdItemHolder;
import com.tnkfactory.ad.pub.internal.Helper;
import com.tnkfactory.ad.pub.internal.ImageHolder;
import com.tnkfactory.ad.pub.internal.ResourceResolver;
import com.tnkfactory.ad.pub.internal.TargetingMatcher;
import com.tnkfactory.ad.pub.model.EvtTrackUrls;
import com.tnkfactory.ad.pub.model.Vdo_iconUrls;
import com.tnkfactory.ad.pub.model.Vdo_iconsVO;
import com.tnkfactory.framework.vo.ValueObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdResponse {

	public int shownCount = 0;									// 광고 본 카운트
	public int maxShowCount = 0;								// 최대 광고 보여줄 수 있는 카운트
	public int frameType = 0;									// 띄워줄 위치 및 AD TYPE 의 속성에 따라 Animation 결정
	public String adKey;
	/**
	 * Only a starting value: applyResponse replaces it with the reply's ad_timeout, which has no
	 * fallback there, and also registers it with AdCacheManager.
	 */
	public int adTimeout = 5000;
	public int refreshCount = 0;
	public boolean enabled;										// 이 광고 출력 사용 여부
	/**
	 * Filled from the selected ad row, with 3600 when that row has no value.
	 */
	public long ttl;
	public String bannerPosition = "BOTTOM";					// 배너의 출력 위치
	public String videoUrl;										// 동영상 광고 이동
	public String vdoSkipOffset = null;							// 동영상 skip 표시 시점
	public String vdoErrorUrl = null;							// 동영상 재생 에러시

	public JSONObject configObject = null;						// Config가 json type 일때.  (ad type 에 따라..)
	public JSONObject bodyObject = null;						// Body가 json type 일때. (ad type 에 따라..)
	/**
	 * Declared as a raw ArrayList, but applyResponse only ever puts Strings into it. It is set to
	 * null when the reply's value has none of the accepted shapes.
	 */
	public ArrayList impUrls;									// IMP 트래킹 URL목록
	public ArrayList clickUrls;									// 광고 클릭시 트래킹 URL목록
	public ArrayList<String> iconClickUrls;						// 동영상 아이콘 클릭시 트래킹 URL목록
	public ArrayList<String> iconViewUrls;						// 동영상 아이콘 출력시 트래킹 URL목록
	public ArrayList<Vdo_iconsVO> vdoIcons = null;				// 동영상 아이콘 정보
	public EvtTrackUrls evtTrackUrls = null;					// evtTrackUrl 목록
	public Vdo_iconUrls vdoIconUrls;							// 동영상 아이콘별 트래킹 URL 정보 목록

	public String configJson;
	public String imageJson;
	public String evtJson;
	/**
	 * Parsed from evtJson. Its length sets how many per-event image keys are created, and it stays
	 * null when evtJson is empty or fails to parse.
	 */
	public JSONArray evtJsonArray = null;
	/**
	 * Keys come from the image-map and image JSON objects, per-event aliases such as key_0, and
	 * fixed keys for the thumbnail, overlay and background. Every value stored by applyResponse is
	 * an ImageHolder.
	 */
	public final HashMap bitmapMap = new HashMap();				// 이미지 목록

	/**
	 * When the reply sets this to 1, applyResponse also forces networkCheck to 1, which skips the
	 * Wi-Fi test.
	 */
	public int forceWifi;

	public AdWebView listener = null;							// 클릭시 이벤트 처리를 위함

	public int priority = 0;									// 광고 진행 우선순위

	public String deepLink;
	public String category;										// 광고 카테고리
	public String thumbnailUrl;									// 썸네일 URL
	public String adTitle;										// 광고 타이틀
	public String subtitle;
	public String actionUrl;									// 광고 클릭시 이동 URL
	public String moreUrl;										// 광고 더 보기 URL
	public String bgImageUrl;									// 광고 배경 이미지 URL
	public String shareText;									// 광고 share text
	public String overlayUrl;									// 이미지 위에 보여줄 이미지
	public String creativeType;									// 광고 TYPE
	public float rating;										// 광고 평점
	public String appKey;										// 광고 ApplicationKey
	public String placementId;									// 광고 placementId
	public String adUnitId;										// 광고 adUnitId

	/**
	 * Also used when the reply gives 0 or nothing for the poll interval.
	 */
	public long pollInterval = 500;

	public AdItemHolder viewModel = null;

	public AdResponse extAdResponse = null;						// 확장 광고 response (게재된 광고의 Response 객체 아래로 달리는 광고.). 루트만 고려한다.

	public boolean closeVisible;
	public boolean autoClose;
	public int closeDelay;

	public String bodyJson;
	public String imageMapJson;
	public int imageHeight = 0;
	public int imageWidth = 0;
	public int adType;
	/**
	 * Set by the parent only after its recursive applyResponse call returns, so it is still false
	 * while this instance is being parsed.
	 */
	public boolean isExtAd = false;

	public String adDesc;
	public String resourcePath;									// 이미지 경로
	/**
	 * Set true on every early return of applyResponse. It is reset to false only when parsing
	 * reaches the ext_ad step.
	 */
	public boolean failed;										// response failed
	/**
	 * Holds the server's code, or E2 or C1 set locally on failure; getError translates it.
	 */
	public String status;										// response 상태값
	public int layoutType;										// 가로 또는 세로를 의미.
	/**
	 * 1 means no Wi-Fi test is needed. Any other value makes applyResponse test the connection,
	 * then set this to 1 on Wi-Fi or disable the ad otherwise.
	 */
	public int networkCheck;									// 네트워크 체크 여부
	public int templateType;									// 템플릿 타입
	public long expireTime;										// 이 광고를 어느정도 시간 후 사용 안되게 하기위한 구분값
	public long cacheTime;										// 이 광고를 어느정도 시간동안 caching할 것인가?
	public int delay;											// 배너 광고의 보여줄 시간?
	/**
	 * Taken when the object is constructed, not when applyResponse runs.
	 */
	public final long createdAt = System.currentTimeMillis();	// 생성 날짜

	public String baseUrl;										// 기본 URL
	/**
	 * baseUrl is assigned only when this is non-null; otherwise baseUrl stays null.
	 */
	public String baseUrlOverride;

	// parsing한 결과로 나온 값을 Class bind
	public final void applyResponse(Context context, ValueObject apiMap) {

		// An empty reply is reported as no ad (E2) before any field is read.
		if (apiMap.size() == 0) {
			this.failed = true;
			this.status = "E2";
			return;
		}

		// 상태값이 "S" 가 아니면 실패 처리
		this.status = apiMap.getString(Helper.decode("d47d15a9ea55"));
		// Any status other than S, including a missing one, keeps the server's value in status and
		// stops here, so every later field keeps its default.
		if (!"S".equals(this.status)) {
			this.failed = true;
			return;
		}

		System.currentTimeMillis();

		this.adUnitId = apiMap.getString(Helper.decode("c47105a9e055"));
		this.placementId = apiMap.getString(Helper.decode("c574029dd6448367"));
		this.appKey = apiMap.getString(Helper.decode("d56e13a9fc439d"));

		apiMap.getLong(Helper.decode("d56e13a9e4589d67fa6c"));
		this.adTimeout = apiMap.getInt("ad_timeout");

		// adKey must be read before the AdCacheManager calls, because both setAdTimeout and
		// setCacheTime key their values by it.
		this.adKey = apiMap.getString(Helper.decode("d6740095ec6e986f"));
		// Ad timeout
		AdCacheManager.getInstance(context).setAdTimeout(this.adKey, adTimeout);

		this.adType = apiMap.getInt(Helper.decode("d6740095ec6e8572e37a"));
		this.layoutType = apiMap.getInt(Helper.decode("d6740095ec6e8262e97a6d47"));
		this.refreshCount = apiMap.getInt(Helper.decode("c776089be8459864fd"));
		// Defaults to 1, so a missing value shows the close control; any stored value other than 1
		// hides it.
		this.closeVisible = apiMap.getInt(Helper.decode("c06d0d9afa52836ef671"), 1) == 1 ? true : false;
		this.delay = apiMap.getInt(Helper.decode("c479029dd65a9472"), 0);
		this.pollInterval = apiMap.getLong(Helper.decode("c5740895e26e956eff7e7d"), 0);
		if (this.pollInterval == 0) {
			this.pollInterval = 500;
		}
		this.cacheTime = apiMap.getInt(Helper.decode("d47d10a9e7429468"));
		this.expireTime = apiMap.getInt(Helper.decode("d5700e81d65f826ef0"));
		this.networkCheck = apiMap.getInt(Helper.decode("d07c0ea9fa459079e7"), 1);
		this.frameType = apiMap.getInt(Helper.decode("d07c0ea9e444856e"), 0);
		this.forceWifi = apiMap.getInt(Helper.decode("d07c0ea9fb54866ae17b"), 0);
		// forceWifi = 1 overrides whatever network-check value the reply carried.
		if (this.forceWifi == 1) {
			this.networkCheck = 1;
		}

		// type 4 광고에 캐시 시간이 없으면 30으로 설정
		if (this.adType == 4 && this.cacheTime == 0) {
			this.cacheTime = 30;
		}

		this.autoClose = apiMap.getInt(Helper.decode("c47613a9ea5d9260cc7d704d"), 0) == 1 ? true : false;
		this.closeDelay = apiMap.getInt(Helper.decode("c5740895e26e8572e37a"), 0);

		this.bodyJson = apiMap.getString(Helper.decode("d6740095ec6e9d6aea707157"));
		this.imageMapJson = apiMap.getString(Helper.decode("d6740095ec6e9078e07a7050"));

		apiMap.getInt(Helper.decode("c5740e85ec6e9567ea"));
		this.priority = apiMap.getInt(Helper.decode("c77c0ca9e55e906f"));

		// Cache time Check
		AdCacheManager.getInstance(context).setCacheTime(adKey, (cacheTime));

		ValueObject adObj = null;
		// Row 0 is never a candidate. With fewer than two rows the loop is skipped, adObj stays
		// null, and the reply fails as E2 below.
		if (apiMap.size() >= 2) {
			for (int i = 1; i < apiMap.size(); i++) {
				adObj = apiMap.getRowAsVo(i);
				boolean matched;
				// A row whose flag reads N (a missing flag counts as Y) and whose request id
				// matches is rejected outright. Every other row is accepted only if
				// TargetingMatcher.check approves its targeting strings and two integer limits,
				// which default to 0.
				if ("N".equals(adObj.getString(Helper.decode("cf761282d6489f"), "Y"))
						&& TargetingMatcher.matchesRequestId(context, adObj.getString(Helper.decode("c76811a9f95a96")))) {
					matched = false;
				} else {
					matched = TargetingMatcher.check(context, adObj.getString(Helper.decode("c7681185d65f9e7f")),
							adObj.getString(Helper.decode("c7681185d65e833a")),
							adObj.getString(Helper.decode("c7681185d65e8339")),
							adObj.getString(Helper.decode("c7681185d6509f6f")),
							adObj.getInt(Helper.decode("c96a50a9ea5f85"), 0),
							adObj.getInt(Helper.decode("c96a53a9ea5f85"), 0));
				}
				// The first accepted row wins; later rows are never examined.
				if (matched) {
					break;
				}
				// Cleared so a rejected final row cannot be mistaken for a selection after the
				// loop.
				adObj = null;
			}
		}

		// No row passed targeting, or the chosen row is empty, so the reply counts as no ad.
		if (adObj == null || adObj.size() == 0) {
			this.failed = true;
			this.status = "E2";
			return;
		}

		// 선택된 광고 항목 파싱
		this.adTitle = adObj.getString(Helper.decode("c77c17a9e055"));
		adObj.getString(Helper.decode("c76811a9f95a96"));
		this.templateType = adObj.getInt(Helper.decode("c77c3e82f04194"));
		this.ttl = adObj.getLong(Helper.decode("d0790d9fed6e826ef0"), 3600);
		this.adDesc = adObj.getString(Helper.decode("c77c17a9fc439d"));
		this.baseUrlOverride = adObj.getString(Helper.decode("c77c0c"));
		// The base URL field is looked up only when the override field is present, with a built-in
		// default when it is missing.
		if (this.baseUrlOverride != null) {
			this.baseUrl = adObj.getString(Helper.decode("c77c0ca9ed5e9c6afa71"), "https://server.example");
		}
		this.thumbnailUrl = adObj.getString(Helper.decode("cf7506a9fc439d"));
		this.overlayUrl = adObj.getString(Helper.decode("cf7b0e98d6448367"));
		this.moreUrl = adObj.getString(Helper.decode("c77c3e82e0459d6e"));
		this.actionUrl = adObj.getString(Helper.decode("c77c3e92ec4292"));
		this.shareText = adObj.getString(Helper.decode("c77c3e92ec429239"));
		this.rating = adObj.getFloat(Helper.decode("c77c3e84e8459865f4"));
		this.category = adObj.getString(Helper.decode("c26f0fa9ea5f85"));
		this.resourcePath = adObj.getString(Helper.decode("d07c0ea9fc439d"));
		adObj.getInt(Helper.decode("d07c0ea9fa5a987b"));
		this.enabled = adObj.getInt(Helper.decode("d07c0ea9ea509263f6"), 1) == 1 ? true : false;
		this.deepLink = adObj.getString(Helper.decode("df771482fc539454fa7b"));
		this.subtitle = adObj.getString(Helper.decode("c77c17a9e75c"));
		adObj.getString(Helper.decode("c77c17a9e55e9664"));
		this.creativeType = adObj.getString(Helper.decode("c56c00a9e550936eff"));
		this.bgImageUrl = adObj.getString(Helper.decode("c77c0c97fb5aae7ee173"));
		this.videoUrl = adObj.getString(Helper.decode("d6770d9fea48ae7ee173"));
		Object impUrlObject = adObj.get(Helper.decode("cf7511a9fd439068f840715132ea"));
		this.vdoSkipOffset = adObj.getString("vdo_skip_offset");
		this.vdoErrorUrl = adObj.getString("vdo_error_url");


		adObj.getString("vdo_duration");
		// Accepts four shapes. A single String gives a one-element list. A String[], List or
		// Object[] is copied in order, with List and Object[] elements turned to text by
		// String.valueOf, so a null element becomes the text null. Any other value, including a
		// missing one, leaves impUrls null. Example: a List of two URLs yields a two-element list.
		if (impUrlObject instanceof String) {
			this.impUrls = new ArrayList<String>();
			this.impUrls.add(impUrlObject.toString());
		} else if (impUrlObject instanceof String[]) {
			this.impUrls = new ArrayList<String>();
			for (String url : (String[]) impUrlObject) {
				this.impUrls.add(url);
			}
		} else if (impUrlObject instanceof List) {
			this.impUrls = new ArrayList<String>();
			for (Object url : (List) impUrlObject) {
				this.impUrls.add(String.valueOf(url));
			}
		} else if (impUrlObject instanceof Object[]) {
			this.impUrls = new ArrayList<String>();
			for (Object url : (Object[]) impUrlObject) {
				this.impUrls.add(String.valueOf(url));
			}
		} else {
			this.impUrls = null;
		}
		Object clickUrlObject = adObj.get(Helper.decode("c574029dd645836af0745b562cf526"));
		// Uses the same four-shape conversion as the impression URLs.
		if (clickUrlObject instanceof String) {
			this.clickUrls = new ArrayList<String>();
			this.clickUrls.add(clickUrlObject.toString());
		} else if (clickUrlObject instanceof String[]) {
			this.clickUrls = new ArrayList<String>();
			for (String url : (String[]) clickUrlObject) {
				this.clickUrls.add(url);
			}
		} else if (clickUrlObject instanceof List) {
			this.clickUrls = new ArrayList<String>();
			for (Object url : (List) clickUrlObject) {
				this.clickUrls.add(String.valueOf(url));
			}
		} else if (clickUrlObject instanceof Object[]) {
			this.clickUrls = new ArrayList<String>();
			for (Object url : (Object[]) clickUrlObject) {
				this.clickUrls.add(String.valueOf(url));
			}
		} else {
			this.clickUrls = null;
		}
		this.configJson = adObj.getString(Helper.decode("c77c3e9ae8489e7ee7"));
		this.imageJson = adObj.getString(Helper.decode("c77c3e97fa42947fe0"));
		// The banner position is read from the reply header (apiMap), not from the selected row,
		// and falls back to BOTTOM.
		this.bannerPosition = apiMap.getString(Helper.decode("c0770d92d645887bf6"), "BOTTOM");
		this.evtJson = adObj.getString(Helper.decode("c77c3e86e85694"));

		// evtTrackUrls 정보 파싱
		ValueObject evt_track_urls_arr = (ValueObject) adObj.get("evt_track_urls");
		if (evt_track_urls_arr != null) {
			this.evtTrackUrls = new EvtTrackUrls();

			try {
				// Each entry is a map. Each key other than the two icon tracking keys is turned
				// into a call to an EvtTrackUrls method named add plus the key, passing the
				// entry's value.
				for (Iterator<Map<String, Object>> iter = evt_track_urls_arr.iterator(); iter.hasNext();) {
					Map<String, Object> value = iter.next();
					Set<String> keys = value.keySet();

					// This catch sits outside the key loop. A key with no matching method, or a
					// value that is not a String, therefore abandons the remaining keys of that
					// same map, while the next map is still processed.
					try {
						for (String key : keys) {
							if (key.equals("icon_click_tracking_url") || key.equals("icon_view_tracking_url")) {
								continue;
							}
							// The key is appended unchanged and is case-sensitive: a key start
							// looks up addstart(String).
							String methodName = "add" + key;
							Method method = EvtTrackUrls.class.getMethod(methodName, String.class);
							if (method != null) {
								method.invoke(this.evtTrackUrls, value.get(key));
							}
						}
					} catch (Exception e) {
						// 처리할 수 없는 항목은 건너뛴다
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		ValueObject vdo_icons_arr = (ValueObject) adObj.get("vdo_icons");

		// vdoIcons 정보 파싱
		if (vdo_icons_arr != null) {
			// Each element is cast to HashMap before Vdo_iconsVO.parser reads it; any other
			// element type throws out of applyResponse.
			this.vdoIcons = new ArrayList<Vdo_iconsVO>();

			for (int i = 0; i < vdo_icons_arr.size(); i++) {
				Vdo_iconsVO iconVo = new Vdo_iconsVO();
				iconVo.parser((HashMap) vdo_icons_arr.get(i));
				this.vdoIcons.add(iconVo);
			}
		}


		// vdoIconUrls 정보 파싱
		if (vdo_icons_arr != null) {
			// Uses the same reflective add-plus-key dispatch as the event tracking block, this
			// time on Vdo_iconUrls. The same rule applies: one failing key skips the rest of its
			// map.
			this.vdoIconUrls = new Vdo_iconUrls();

			try {
				for (Iterator<Map<String, Object>> iter = vdo_icons_arr.iterator(); iter.hasNext();) {
					Map<String, Object> value = iter.next();
					Set<String> keys = value.keySet();

					try {
						for (String key : keys) {
							if (key.equals("icon_click_tracking_url") || key.equals("icon_view_tracking_url")) {
								continue;
							}
							String methodName = "add" + key;
							Method method = Vdo_iconUrls.class.getMethod(methodName, String.class);
							if (method != null) {
								method.invoke(this.vdoIconUrls, value.get(key));
							}
						}
					} catch (Exception e) {
						// 처리할 수 없는 항목은 건너뛴다
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		// vdo icon click 정보 파싱
		if (vdo_icons_arr != null && vdo_icons_arr.size() != 0) {
			// Looked up by key on the icon list itself. It accepts the same four shapes as
			// impUrls, but an unrecognised shape leaves iconClickUrls unchanged instead of setting
			// it to null.
			Object retVal = vdo_icons_arr.get("icon_click_tracking_url");
			if (retVal instanceof String) {
				this.iconClickUrls = new ArrayList<String>();
				this.iconClickUrls.add(retVal.toString());
			} else if (retVal instanceof String[]) {
				this.iconClickUrls = new ArrayList<String>();
				for (String url : (String[]) retVal) {
					this.iconClickUrls.add(url);
				}
			} else if (retVal instanceof List) {
				this.iconClickUrls = new ArrayList<String>();
				for (Object url : (List) retVal) {
					this.iconClickUrls.add(String.valueOf(url));
				}
			} else if (retVal instanceof Object[]) {
				this.iconClickUrls = new ArrayList<String>();
				for (Object url : (Object[]) retVal) {
					this.iconClickUrls.add(String.valueOf(url));
				}
			}
		}

		// vdo icon view 정보 파싱
		if (vdo_icons_arr != null && vdo_icons_arr.size() != 0) {
			// Same lookup and shape rules as the icon click URLs, applied to the view tracking
			// key.
			Object retVal = vdo_icons_arr.get("icon_view_tracking_url");
			if (retVal instanceof String) {
				this.iconViewUrls = new ArrayList<String>();
				this.iconViewUrls.add(retVal.toString());
			} else if (retVal instanceof String[]) {
				this.iconViewUrls = new ArrayList<String>();
				for (String url : (String[]) retVal) {
					this.iconViewUrls.add(url);
				}
			} else if (retVal instanceof List) {
				this.iconViewUrls = new ArrayList<String>();
				for (Object url : (List) retVal) {
					this.iconViewUrls.add(String.valueOf(url));
				}
			} else if (retVal instanceof Object[]) {
				this.iconViewUrls = new ArrayList<String>();
				for (Object url : (Object[]) retVal) {
					this.iconViewUrls.add(String.valueOf(url));
				}
			}
		}

		// AdItemHolder is built from the selected row, after it has been chosen.
		this.viewModel = new AdItemHolder(adObj);			// viewModel

		// A malformed event JSON is only logged. evtJsonArray then stays null and no per-event
		// images are made.
		if (evtJson != null && evtJson.length() > 0) {
			try {
				evtJsonArray = new JSONArray(evtJson);
			} catch (Exception e) {
				Logger.e("error #a005 : " + e.toString());
			}
		}
		// bodyParsed gates the config step, and success gates every image step inside the next
		// block. The thumbnail, overlay, background and Wi-Fi steps run either way.
		boolean success = false;
		boolean bodyParsed = false;

		// Body Json Parsing
		try {
			// With no body in the reply, a built-in body is chosen by adType, with types 4 and 5
			// sharing one. Any other ad type gets no body, which leaves bodyParsed false and skips
			// config and image parsing.
			if (this.bodyJson == null) {
				String decodeKey = null;
				switch (this.adType) {
					case 0:
						decodeKey = "dd3a0892ab0bd36ce67660467cb577a493ca065b7e07c4880958a26a5da9e43b3d41cb54eede58fa0f34860faf570a066ccaaa8dc7b40d1c4edf06fa5d5e88663a29b6be447cbada0809bb1c74f9b4983f66c31ac516274562b217f825453e4b8e925f11b91c41dc354553ea7835ac78c92052b9ac65d574b49f977f534a42193fb0f27258b8e63d0fca650e8308afe83f4b1a7e39a1b32e02c2b2573f75eb480bce83317ebd34771acc1758916ef8c07438d2401437580dc0dd7f43710f395b0dfa6f3e37b4e627c62152713691bdfd17d1a0f3624bb7c0da41a277fc03fab3d53796f985ec5bae223bb0e89ff8798fa124828cc4118fa632abe7649e58782476ccea82740dcb5ac1d80d2d32a53b82c030ef42fad46f960c84ce2825aadb7615a61a4ce854183da2ec379a0ddf3c314115c60014e8293b";
						break;
					case 1:
						decodeKey = "dd3a0892ab0bd36ce67660467cb577a493ca065b7e07c4880958a26a5da9e43b3d41cb54eede58fa0f34860faf570a066ccaaa8dc7b40d1c4edf06fa5d5e88663a29b6be447cbada0809bb1c74f9b4983f66c31ac516274562b217f825453e4b8e925f11b91c41dc354553ea7835ac78cc3c5ce9bf70c872f9879c625d1c530433e6ea6a22c2e83359db7802a834a3eb3c564a6621b3fb3002c2b2573f75eb0c05c0d52063b11f5b00df081f8976e8c2202c804e1a775d35edc065587b49215314f42f3b0f98e121db255c362e89afb509d1a0f3624bb7c0905cf763ae0df4f3d00faaf586ef46fe3a23a2a081f82f8fa124828cd61f81e53faee96dd24060742894bc8c7a42c749d4d60a612abd299eda65af0abd9c2e8a58d6ce3a74e5986913e54c18e64c4872f4e43b80468a70701758d60959e611645508a3";
						break;
					case 4:
					case 5:
						decodeKey = "dd3a0892ab0bd36ce67660467cb577a493ca065b7e07c4880958a26a5da9e43b3d41cb54eede58fa0f34860faf570a066ccaaa8dc7b40d1c4edf06fa5d5e88663a29b6be447cbaab0e";
						break;

				}

				String decodebodyJson = null;
				if (decodeKey != null) {
					decodebodyJson = Helper.decode(decodeKey);
				}
				if (decodebodyJson != null) {
					bodyObject = new JSONObject(decodebodyJson);
					bodyParsed = true;
				}
			} else {
				// A body that fails to parse is logged under a002 and leaves bodyParsed false.
				bodyObject = new JSONObject(bodyJson);
				bodyParsed = true;
			}
		} catch (Exception e) {
			Logger.e("error #a002 : " + e.toString());
		}

		// Config Json Parsing
		if (bodyParsed) {
			try {
				// With no config in the reply, a built-in config is chosen by templateType, and by
				// whether adType is 0 or 1 for templates 1, 3, 4 and 6. Template 5 has a single
				// choice, and any other template gets none, so success stays false.
				if (this.configJson == null) {
					String decodeKey = null;
					switch (this.templateType) {
						case 1:
							if (this.adType == 0 || this.adType == 1) {
								decodeKey = "dd3a158ff954d331b173655a31ec21f2c69800112d49cccb4a6cac3c16e1e4627749c359a18564e40f71c059ec050c4b389ca68ed2f1441c168405fc1e08cf286160f5e9513db39f1c45f04274a0fa893f618e148c5c270024e454aa210369089e8c0949f4061a80721000ac6530ef25982e5ce9ba78d86ffe879c71430e431169beea2261eea37059952c56fe0aaced37571a7e39fde72a4688f6423a72e10f05d6c67824a808701ad91c58916ea69f7727d2116b28";
							} else {
								decodeKey = "dd3a158ff954d331b173655a31ec21f2c69800112d49cccb4a6cac3c16e1e4627749c359a18564e40f71c059ec050c4b389ca68ed2f1441c168405fc1e08cf286160f5e9513db39f1c45f04274a0fa893f618e148c5c270024e454aa210369089e8c0949f4061a80721000ac6530ef25982e5ce9ba78d86ffe879c71400e431169beea2261eea37059952c56fe0aaced37571a7e39e3e73c4688f6423a72e10f05d6c67824a808701ad91c58916ea69f7727d2116b28";
							}
							break;
						case 3:
							if (this.adType == 0 || this.adType == 1) {
								decodeKey = "dd3a158ff954d331b173655a31ec21f2c698011e1b46c7851f45f5245db5be3e33189700fcd433a3017f8145fc190d4b38e5b4c1daf2030418c712e91600cf65797cfbbf492ea2d44909a41132a6f9c22126d74bc943275362a70ae123086a4bc0c55f1ca61741ca355b57ef6b38ac6edf7b19afb9799e21a4958a71035f530824b0f2612cb8b97c1ac37858e65aeca63155512375b3f16a0888a0137531e00b558b9e3a24f3493543d202569a7cae803c79c00846790f709e9069417c5d5c1b4ead633d4afdb06dcd3a152e20c8afec1595fcb76549a5cf821ca325f20daca8c20dd7accbf74cf46c3bacb28ef72dcbf9368891d7118faf3babe762c84060676a94eada3318de77c5de0f607aa5318cc62cf908abd679dc5ac0c02674bddf6204db5314be135b64f4b460905fc73270591fcd1169e10d364d77e4322cf7a0496b7757565cefae8b2984a164353aad65a1b5999b7d4bfe4a762255455d530978d4ec4473cb68efd994d94ff88dadcf81d97878b330ef821831e0b1d74f855986c26fdef35efb013a70e05fdae865399faa296e6389e83deddb4657b3b4fdaaaa209fbbfe9be6ca745843301d2c42ebfd8db60e70687c0dcfab88da150416deb889ae6a1e953a9ec19b7346e0cd089f67b18dc3139e89ae9ed93188902d7ecc069d03676529ae9ee0f4297e59ac7f19252290211bb0743bf4cb2efe354cf3b7bb4c44a824e80bc0f854d6e72cf94f030d8966609842597077826991d816e010824da8d9a05a7daae5342e5b7bed8833932d32c53d5b85d33ccac3b33ca5d4a2e7c280ec7be03ef8c8f09632d786a6fbdf62134fcddea73b58926d0871612a1bbd03d1ce6e85082d6a7ea4e25f52506f63bb18e2255d0a3555af646a66be61a140d5347d82498856db8415b439200ac19a2e7d5e48b3305284d9b7aaeefb2b39b91df0708dbc0cc566019d362dad658d7fb868767060c520a8cf4f3cc823c625dd1024ea5acdb07d8a400daef4a9c5b51c1250e610c552e126ee9bc831d3e3513b820e3adf28c49cb363ac2bf72d4fc01295fa02c2f36a008a4aa3e5254281d6987ebc918347256afffbc9f610feb790d7a20b4223f66824214a7ac945bfa24b49a5943dfc9978432c4f5644080575c26a2a5d49e45214800cca81f7b41c544b955d7b2a9c77fceb6257c528fa04939d21c008";
							} else {
								decodeKey = "dd3a158ff954d331b173655a31ec21f2c69800112d49cccb4a6cac3c16e1e4627749c346a58066ee0f71c059ec050c4b389cb98ad7f34e1c478a0dbd160088307931bda6512cacd45f09a60126a6b4da7e63c108c742274562b107ec340f2653ced61b01a6504fd265534ee7637fb473d12e11a7a476d239ac87d47f051c0b4338f1a93c65b8f02e578d7c19a802afea72031a2874f6a46a19f9a9";
							}
							break;
						case 4:
							if (this.adType == 0 || this.adType == 1) {
								decodeKey = "dd3a158ff954d331b173655a31ec21f2c69800112d49cccb4a6cac3c16e1e4627749c358b8896fa3017f9654e5104b5320c9aa8191eb0d4518cf12bd4546cb6e3631aba01272e5820a5bb75a6ce1ff8d3d6dc94b8c05720024b206aa7a45365988970949f40002847e5d18b43d71ac23916517a5ef2b9e77bac7847f534d440027f7ea6a31b6e87e18db7415b249faa63c565f2b39ec9635";
							} else {
								decodeKey = "dd3a158ff954d331b173655a31ec21f2c69800112d49cccb4a6cac3c16e1e4627749c358b8896fa3017f9654e5104b5320c9aa8191eb0d4518cf12bd4546cb6e3631aba01272e5820a5bb75a6ce1ff8d3d6dc94b8c05720024b206aa7a45355988970949f40002847e5d18b43d71ac23916517a5ef2b9e69bad1847f534d440027f7ea6a31b6e87e18db7415b249faa63c565f2b39ec9635";
							}
							break;
						case 5:
							decodeKey = "dd3a158ff954d331b173655a31ec21f2c69800112d49cccb4a6cac3c16e1e4627749c35dbe856ae50f71c059ec050c4b389ca291d2ff451c478a0dbd160088307931bda6512cacd45f09a60126a6b4da7e63c108c742274562b107ec340f2653ced51b01a6504fd265534ee7637fb473d12e11a7a476d239ac87ca7f131c0b4338f1a93c65b8f02e578d7c19a802afea72031a2874f6a46a19f9a9";
							break;
						case 6:
							if (this.adType == 0 || this.adType == 1) {
								decodeKey = "dd3a158ff954d331b173655a31ec21f2c698011e1b46c7851f45f5245db5be3e33189700fcd433a3017f8145fc190d4b38e5b4c1daf2030418c712e61011de7f3935fbe7122abe861609e85a2face3942968c94b8c05720d29b206aa7a563459c0c55904a21b0cd22d0214bb3a6fbb6edf6d1ca2aa7f9e21b4c6842e5d4505082fb0f27261fea37c14c13f56fe1fb9f4351b026672fcaa2f0186f8132e7ae91e4fcecd6636e5497612c21b158976fbdc323b930d5a301d68839e284c7944640703e22f3544b3b0798b2756216bdae3a74b95f7a5605dfd97c614b62bef1fbca19e58d7bacbe045e56846f2ff8cf02d9dab368ad8961fd0eb25e0e96e9e5878373ecca1da3a05880484c51a7f6da5318c8231e71aef9c3dcd55c2966274f3972b5ca64818ad11112af4bf69c403c76a37550eea0659f91b340a6ffc2036b3ea0d7f7856584e92edcf7fdbfb710e20a770aab58f9b2d1ff35d3a2c4d134a0709058cb753648824a4cfcfd757bbdde68598e76579f864efd95e68afef8909d957d29e62c9b14df147387ee9518de86b2fdce6627b7ecfb77fb7d54818a6bfeaa6e63887edabcfa3d83c0a186c493c5ae5f690e352707d351f8aaa98da150b4596fe98b87148e67b85d4846446e0cd4c8279a3c989578f86acc89d31c6d86426b11d9110652f67ae95fba2757e01eb6508162e886f4ee03765bf9839f67106b7b6af4b54e37cb35d9fb119a5b628e258465ec5756cde034b3825cc3999c74df01ac45ce080e1483ff3eb7f2d0b20b98023897b69d62855d3c72ddd86e070e59bf4a29d8abe7bf732ed8da5ce228590b4ec922a184f8898e46d139467493f226a1bf755849c66c640686165f2ac120e422731ff4da770051a6743bf613e72ec6faf03d72c7d8a498856db8555b578670a80d9287f4f52ce691fda86a1f8f8e93773ef1fe63ad9ea0ed366019d232ba178bd62f3283131368e72fb89133c9064ca34fa0714f541c6fe228a4a57aab0e381b11d2b55ab508854a664b8f4c33ecfb6433997593797689ed6f727fb64bb160e9616d5e40291b52a188409a5ef1b538598db2eead2d1127f36bba294af40fda090c5ad044067ac7d26674a68d019e6ac005fe6da76f2df2f137206150443166290352a0b47ef1d59c51a8bccb9a6570a0ed15d206bda2ef7f56241c536f41795d07ea744956519196390346a85bf8973c8651a598390d2b111fb0c6d4953c4105a7a8f753ca8f81c4f0a3582f318e0";
							} else {
								decodeKey = "dd3a158ff954d331b173655a31ec21f2c69800112d49cccb4a6cac3c16e1e4627749c349a39177f44f38c001b7011019679cf5c1caf9544a4fc413bd0248d1283234fbf1123fa39b1259b95a7ae1e2992c6f8e53824e680827a34ca462106d0d988f095ff4435394671016ac7e3cfa2b922e4afae133dd77ffc2c8714b1c554d3fb0e47273f9ab731e8d274bf049a1e72450572a39abe9240bc3bb13244ef0";
							}
							break;
					}

					String decodeConfigJson = null;
					if (decodeKey != null) {
						decodeConfigJson = Helper.decode(decodeKey);
					}
					if (decodeConfigJson != null) {
						configObject = new JSONObject(decodeConfigJson);
						success = true;
					}
				} else {
					configObject = new JSONObject(configJson);
					success = true;
				}

			} catch (Exception e) {
				Logger.e("error #a004 : " + e.toString());
			}
		}

		if (success) {

			try {
				// Every non-empty URL in the image map becomes an ImageHolder stored under its own
				// key.
				if (this.imageMapJson != null && this.imageMapJson.length() > 0) {
					JSONObject imageMapObj = new JSONObject(this.imageMapJson);
					Iterator<String> it = imageMapObj.keys();
					while (it.hasNext()) {
						String key = it.next();
						String imageMapUrl = imageMapObj.optString(key);

						// optString gives an empty string for a missing entry, so such keys are
						// skipped rather than stored.
						if (imageMapUrl.length() > 0) {
							ImageHolder imageMapHolder = new ImageHolder(context, imageMapUrl);
							this.bitmapMap.put(key, imageMapHolder);
						}
					}
				}
			} catch (Exception e) {
				Logger.e("error #a001 : " + e.toString());
			}

			int evtCount = evtJsonArray != null ? evtJsonArray.length() : 0;

			// 이미지 정보 할당
			try {
				// Each image is stored under its key and again under key_i for every event index.
				// Example: with two events, key img fills img, img_0 and img_1, all with one
				// shared holder.
				if (this.imageJson != null && this.imageJson.length() > 0) {
					JSONObject imgObj = new JSONObject(this.imageJson);
					Iterator<String> it = imgObj.keys();
					while (it.hasNext()) {
						String key = it.next();
						String imgurl = imgObj.optString(key);

						if (imgurl.length() > 0) {
							ImageHolder iholder = new ImageHolder(context, imgurl);
							this.bitmapMap.put(key, iholder);

							for (int i = 0; i < evtCount; i++) {
								this.bitmapMap.put(key + "_" + i, iholder);
							}
						}
					}
				}
			} catch (Exception e) {
				Logger.e("error #a003 : " + e.toString());
			}

			// 이벤트별 이미지 생성
			JSONObject evtObj = null;
			// Event images are written after the aliases above, so a per-event key of the same
			// name replaces the shared alias for that index.
			for (int i = 0; i < evtCount; i++) {
				evtObj = evtJsonArray.optJSONObject(i);
				if (evtObj != null) {
					String imgurl = evtObj.optString(Helper.decode("d6710c97ee54"));
					if (imgurl.length() > 0) {
						this.bitmapMap.put(Helper.decode("d6710c97ee54") + "_" + i, new ImageHolder(context, imgurl));
					}
				}
			}

			// 종료 버튼 이미지 추가
			Set<String> keys = this.bitmapMap.keySet();
			for (String key : keys) {
				if (key.contains("close")) {
					ImageHolder iholder = (ImageHolder) this.bitmapMap.get(key);
					if (iholder == null || iholder.bitmap == null) {
						Drawable drawable = context.getResources().getDrawable(R.drawable.btn_close_shape);
						// The bitmap takes the drawable's intrinsic size, and the bounds are set
						// to fill it before drawing.
						Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
								drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(bitmap);
						drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
						drawable.draw(canvas);
						iholder = new ImageHolder(bitmap);
						this.bitmapMap.put(key, iholder);
					}
				}
			}
		}

		// A thumbnail, when one is given, is mandatory: if its holder has no bitmap, the whole
		// reply fails as C1 (no image).
		if (this.thumbnailUrl != null && this.thumbnailUrl.length() > 0) {
			ImageHolder iholder = new ImageHolder(context, this.thumbnailUrl);
			if (iholder.bitmap == null) {
				this.failed = true;
				this.status = "C1";
				return;
			}
			// The same holder is stored under two keys, and its bitmap size becomes imageWidth and
			// imageHeight.
			this.bitmapMap.put(Helper.decode("c77c089be85694"), iholder);
			this.bitmapMap.put(Helper.decode("c77c089be8569439"), iholder);
			if (iholder.bitmap != null) {
				this.imageWidth = iholder.bitmap.getWidth();
				this.imageHeight = iholder.bitmap.getHeight();
			}
		}

		// Unlike the thumbnail, an overlay that fails to load does not fail the reply.
		if (this.overlayUrl != null && this.overlayUrl.length() > 0) {
			ImageHolder iholder = new ImageHolder(context, this.overlayUrl);
			this.bitmapMap.put(Helper.decode("c77c0895e65f"), iholder);
			this.bitmapMap.put(Helper.decode("c77c0895e65fc3"), iholder);
		}

		if (this.bgImageUrl != null && this.bgImageUrl.length() > 0) {
			this.bitmapMap.put(Helper.decode("c77c0c97fb5a"), new ImageHolder(context, this.bgImageUrl));
		}

		// WIFI check
		if (this.networkCheck != 1) {
			boolean isWifi = false;
			try {
				WifiManager wifiMgr = (WifiManager) context.getApplicationContext()
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
				isWifi = (wifiInfo != null && wifiInfo.getIpAddress() != 0);
			} catch (Exception e) {
				Logger.e("error #f006 : " + e.toString());
			}

			if (isWifi) {
				this.networkCheck = 1;
			} else {
				this.enabled = false;
			}
		}

		// Runs after the Wi-Fi test, so an ad already disabled there skips resolution. A null
		// result fails as C1, an empty string disables the ad, and any other result replaces the
		// raw path.
		if (this.enabled && this.resourcePath != null) {
			String path = ResourceResolver.resolve(context, this.resourcePath);
			if (path == null) {
				this.failed = true;
				this.status = "C1";
				return;
			} else if (path.equals("")) {
				this.enabled = false;
			} else {
				this.resourcePath = path;
			}
		}

		// Reached only when no hard failure occurred, even if the body or config was skipped.
		this.failed = false;

		if (adObj.get(Helper.decode("c36015a9e855")) == null) {
			Logger.d("no ext_ad");
			return;
		}
		Logger.d("has ext_ad");
		ValueObject extMap = (ValueObject) adObj.get("ext_ad");
		// Status S is planted in the nested block's first row so the recursive call passes its
		// status check.
		extMap.get(0).put(Helper.decode("d47d15a9ea55"), "S");

		AdResponse ex = new AdResponse();
		// The nested call repeats the full parse, including its own AdCacheManager registrations
		// under the nested adKey.
		ex.applyResponse(context, extMap);
		this.extAdResponse = ex;

		ex.isExtAd = true;
	}

	/**
	 * Maps status to an AdError, and any code not listed becomes FAIL_SYSTEM. status must be
	 * non-null when this is called, because a String switch on null throws NullPointerException.
	 */
	public final AdError getError() {
		AdError error;
		switch (this.status) {
			case "S": /* SUCCESS */
				error = AdError.NO_ERROR;
				break;
			case "E1": /* INCORRECT_PLACEMENT */
				error = AdError.FAIL_INCORRECT_PLACEMENT;
				break;
			case "E2": /* NO_AD */
				error = AdError.FAIL_NO_AD;
				break;
			case "E3": /* SCREEN_ORIENTATION */
				error = AdError.FAIL_SCREEN_ORIENTATION;
				break;
			case "E4": /* TEST_DEVICE_NOT_REGISTERED */
				error = AdError.FAIL_TEST_DEVICE_NOT_REGISTERED;
				break;
			case "C1": /* NO_IMAGE */
				error = AdError.FAIL_NO_IMAGE;
				break;
			default: /* SYSTEM_ERROR */
				error = AdError.FAIL_SYSTEM;
				break;
		}
		return error;
	}
}
