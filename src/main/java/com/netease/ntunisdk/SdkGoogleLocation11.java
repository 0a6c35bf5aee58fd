/*
 * Provides a location-only channel that takes JSON commands through extendFunc, gets the device
 * position from the fused location provider, and either hands it back to the caller or sends it to
 * a configured server together with wifi, user and device data. extendFunc queues the command on a
 * worker-thread handler. workerExtendFunc stores the parameters in fields, then runs the settings
 * check, the permission check and location updates, in that order. A location update, the 30 s
 * cutoff, or a refused or failed settings dialog ends in doAfterLocationReturn, which reads the
 * last known location; innerReturn then dispatches the pending mCachedMethodId once to the
 * matching path. Server calls run in ConnectServTask, which is started from the main-thread
 * handler, and every result goes back through extendFuncCall with its methodId.
 */
package com.netease.ntunisdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** @noinspection ResultOfMethodCallIgnored */
public class SdkGoogleLocation11 extends SdkBase {

	private static final String TAG = "UniSDK GoogleLocation";
	private static final String TAG_LBS = "lbs";

	private static final String SDK_VER = "11.8";
	private static final String CHANNEL = "google_location";

	/**
	 * The "what" values of messages handled by WorkerHandler and MainHandler;
	 * CODE_REQUEST_CHECK_SETTINGS is instead the activity request code for the location-settings
	 * dialog.
	 */
	private static final int CODE_EXTEND_FUNC = 0;
	private static final int CODE_DIRECT_EXTEND = 2;
	private static final int CODE_DIRECT_GET_NEARBY = 4;
	private static final int CODE_AFTER_LOCATION_RETURN = 5;
	private static final int CODE_GET_NEIGHBOUR = 6;
	private static final int CODE_PERFORM_OTHER_METHOD = 8;
	private static final int CODE_REQUEST_CONNECT = 9;
	private static final int CODE_REQUEST_CHECK_SETTINGS = 10;
	private static final int CODE_CUT_REQ_UPDATE = 11;

	private static final String SERV_API_VERSION = "v1";
	private static final String URL_TEST = "https://lbs-test.example:8000/";

	private static final String METHOD_GET_NEARBY = "getNearby";
	private static final String METHOD_GET_LOCATION = "getLocation";
	private static final String METHOD_GET_NEARBY_REQ = "getNearbyReqInfo";
	private static final String METHOD_GET_REQ = "getReqInfo";
	/**
	 * Method ids with their own handling: workerExtendFunc accepts an id without the lbs tag only
	 * if it is listed here, and performOtherExtendMethod acts only on ids that are not listed.
	 */
	private static Set<String> sMethodSet = new HashSet<>();

	static {
		sMethodSet.add(METHOD_GET_LOCATION);
		sMethodSet.add(METHOD_GET_NEARBY);
		sMethodSet.add(METHOD_GET_NEARBY_REQ);
		sMethodSet.add(METHOD_GET_REQ);
	}

	/**
	 * verifyPermissions requires both of these, so holding only the coarse one still counts as
	 * missing.
	 */
	private static final String[] needPermissions = {
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION
	};
	/**
	 * Marks are matched as substrings of the upper-cased build string built in isBlackListDeivces.
	 */
	private static final String[] DEVICE_BLACK_LIST = {
			"GIONEE"
	};

	/**
	 * Request code for the permission dialog, derived from TAG's hash and reduced modulo 65535 so
	 * it stays below 65535; sdkOnRequestPermissionsResult matches results against it.
	 */
	private static final int CODE_REQ_PERMISSION = Math.abs(TAG.hashCode()) % 65535 ;

	// 距离 参数，表示几米以内
	private int mDistance;
	// 时间参数，表示几秒以内
	private int mPeriod;
	// 返回条数限制
	private int mLimit;
	// 返回位置 光标, 对于getNearby，有使用。
	private int mCursor;
	// 渠道号
	private String mServerId;

	private FusedLocationProviderClient mFusedLocationClient;
	/**
	 * Indexed by MODE_HIGH, MODE_BALANCE and MODE_LOW (0 to 2) and filled in init; mModeSelected
	 * picks the entry that getLocationRequest and getLocationSettingsRequest return.
	 */
	private LocationRequest[] mLocationRequests = new LocationRequest[3];
	private LocationSettingsRequest[] mLocationSettingsRequests = new LocationSettingsRequest[3];

	public SdkGoogleLocation11(Context ctx){
		super(ctx);

		setFeature("INNER_MODE_SECOND_CHANNEL", true);
		setFeature("INNER_MODE_NO_PAY", true);
	}

	@Override
	public String getSDKVersion() {
		return SDK_VER;
	}

	@Override
	protected String getUniSDKVersion() {
		// With SDK_VER this gives "11.8(1)".
		return getSDKVersion() + "(1)";
	}

	@Override
	public String getChannel() {
		return CHANNEL;
	}

	@Override
	public void setFloatBtnVisible(boolean bShow) {}

	@Override
	public void init(OnFinishInitListener onfinishinitlistener) {
		UniSdkUtils.i(TAG, "init");
		// Handlers and the location client are created here, so extendFunc and the location paths
		// depend on init having run first.
		mWorkerHandler = new WorkerHandler(HandlerThreadUtil.getWorkerThread().getLooper(), this);
		mMainHandler = new MainHandler(Looper.getMainLooper(), this);

		mInBlackList = isBlackListDeivces();
		UniSdkUtils.i(TAG, "this devices is in black-list? - " + mInBlackList);

		mFusedLocationClient = LocationServices.getFusedLocationProviderClient(myCtx);
		// Builds one request per accuracy mode, each with a 2000 ms interval, plus a matching
		// settings request used for the pre-check in startLocReqUpdate.
		for (int i = 0; i != mLocationRequests.length; ++i) {
			mLocationRequests[i] = new LocationRequest();
			mLocationRequests[i].setInterval(2000);
			mLocationRequests[i].setFastestInterval(2000);
			int priority;
			switch (i) {
				case MODE_HIGH:
					priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
					break;
				case MODE_LOW:
					priority = LocationRequest.PRIORITY_LOW_POWER;
					break;
				case MODE_BALANCE:
				default:
					priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
					break;
			}
			mLocationRequests[i].setPriority(priority);

			LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
			builder.addLocationRequest(mLocationRequests[i]);

			mLocationSettingsRequests[i] = builder.build();
		}

		// Init finishes synchronously, so the listener is called before init returns.
		if(onfinishinitlistener != null)
			onfinishinitlistener.finishInit(0);
	}

	@Override
	public void login() {
		// do nothing
	}

	@Override
	public void checkOrder(OrderInfo orderinfo) {
		// do nothing
	}

	@Override
	public String getLoginUid() {
		return "";
	}

	@Override
	public String getLoginSession() {
		return "not_login";
	}

	@Override
	public void logout() {
		// do nothing
	}

	@Override
	public void upLoadUserInfo() {
		// do nothing
	}

	@Override
	public void openManager() {
		// do nothing
	}

	/**
	 * Saves needReq and reqCode in fields because the settings dialog's result arrives later in
	 * sdkOnActivityResult, which resumes with them; when googleIgnoreSettings was set, the
	 * settings check is skipped.
	 */
	private void startLocReqUpdate(final boolean needReq, final int reqCode) {
		UniSdkUtils.i(TAG, "startLocReqUpdate: " + needReq + "/" + reqCode);
		mCurrentNeedReq = needReq;
		mCurrentReqCode = reqCode;
		if (mIgnoreReqSettingsDialog) {
			UniSdkUtils.w(TAG, "ignore google location request settings");
			startLocReqUpdateInner(mCurrentNeedReq, mCurrentReqCode);
			return;
		}
		Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(myCtx)
				.checkLocationSettings(getLocationSettingsRequest());
		task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
			@Override
			public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
				// All location settings are satisfied. The client can initialize
				// location requests here.
				UniSdkUtils.i(TAG, "All location settings are satisfied.");
				startLocReqUpdateInner(needReq, reqCode);
			}
		});
		task.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(@NonNull Exception e) {
				if (e instanceof ResolvableApiException) {
					// Location settings are not satisfied, but this can be fixed
					// by showing the user a dialog.
					try {
						// Show the dialog by calling startResolutionForResult(),
						// and check the result in onActivityResult().
						ResolvableApiException resolvable = (ResolvableApiException) e;
						// Needs myCtx to be an Activity; the user's choice comes back through
						// sdkOnActivityResult with CODE_REQUEST_CHECK_SETTINGS.
						resolvable.startResolutionForResult((Activity) myCtx, CODE_REQUEST_CHECK_SETTINGS);
					} catch (IntentSender.SendIntentException sendEx) {
						// The dialog can't be shown: return as on cancel.
						if (needReq) {
							// Finishing with the last known location means the pending method
							// still gets an answer when the dialog cannot open.
							doAfterLocationReturn();
						}
					}
				}
			}
		});
	}

	/**
	 * Creates the callback once and reuses it, so removeLocationUpdates in stopLocation can remove
	 * the same object that was registered.
	 */
	private void startLocReqUpdateInner(boolean needReq, int reqCode) {
		if (null == mLocationListener) {
			mLocationListener = new LocationCallback(){
				@Override
				public void onLocationResult(LocationResult locationResult) {
					if (null == locationResult) {
						return;
					}
					UniSdkUtils.i(TAG, "onLocationResult:" + locationResult.getLocations());
					UniSdkUtils.i(TAG, "onLocationResult:" + locationResult.getLastLocation());
					// Each update ends the session: doAfterLocationReturn(true) stops the updates
					// and dispatches the pending method with the last known location.
					doAfterLocationReturn();
				}
			};
		}
		boolean hasPermission = verifyPermissions(needPermissions);
		UniSdkUtils.i(TAG, "hasPermission=" + hasPermission);
		if (hasPermission) {
			// With a null looper, callbacks are delivered on the looper of the calling thread.
			mFusedLocationClient.requestLocationUpdates(getLocationRequest(), mLocationListener, null);
			if (needReq) {
				// After 30000 ms the worker finishes with whatever last location exists, so a
				// method is answered even if no update ever arrives.
				mWorkerHandler.sendEmptyMessageDelayed(CODE_CUT_REQ_UPDATE, 30 * 1000);
			}
		} else if(needReq) {
			// Only a method request (needReq) asks for permissions; the grant comes back through
			// sdkOnRequestPermissionsResult.
			checkPermissions(reqCode, needPermissions);
		}
	}

	/**
	 * Does nothing until startLocReqUpdateInner has created the listener.
	 */
	private void stopLocation() {
		if (null != mLocationListener) {
			mFusedLocationClient.removeLocationUpdates(mLocationListener);
			// The session is over, so its 30 s cutoff must not end the next one.
			mWorkerHandler.removeMessages(CODE_CUT_REQ_UPDATE);
		}
	}

	private void destroyLocation() {
		UniSdkUtils.i(TAG, "destroyLocation");
		stopLocation();
	}

	@Override
	public void exit() {
		destroyLocation();
		super.exit();
	}

	@Override
	public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		UniSdkUtils.i(TAG, "sdkOnRequestPermissionsResult");
		// Only the first grant result is checked.
		if (CODE_REQ_PERMISSION == requestCode) {
			if (null != grantResults
					&& grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Restarts with needReq false, so no 30 s cutoff is scheduled and no second
				// permission request is made; the answer then depends on a location update
				// arriving.
				startLocReqUpdateInner(false, 0);
			} else {
				// 没权限的话 调用innerReturn
				doWhenNoPermissionReturn(permissions);
			}
		}
	}

	private void doWhenNoPermissionReturn(String[] permissions) {
		// Passing false dispatches the pending method with a null location without stopping
		// updates; acquireBaseLocationObject then produces no "location" key.
		innerReturn(null, false);
		LbsPermissionUtil.showFailureHint((Activity)myCtx, mMainHandler, getChannel(), permissions);
	}

	@Override
	public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
		UniSdkUtils.i(TAG, "sdkOnActivityResult");
		if (CODE_REQUEST_CHECK_SETTINGS == requestCode) {
			switch (resultCode) {
				case Activity.RESULT_OK:
					UniSdkUtils.i(TAG, "User agreed to make required location settings changes.");
					// Resumes with the needReq and reqCode saved by startLocReqUpdate.
					startLocReqUpdateInner(mCurrentNeedReq, mCurrentReqCode);
					break;
				case Activity.RESULT_CANCELED:
					UniSdkUtils.i(TAG, "User chose not to make required location settings changes.");
					if(mCurrentNeedReq) {
						doAfterLocationReturn();
					}
					break;
			}
		}
	}

	/**
	 * Copies every top-level key of the command, methodId and the numeric parameters included,
	 * into mOtherParams. appendOtherParams later adds only the keys missing from the payload, then
	 * empties the map.
	 */
	private void readOtherParams(JSONObject jObj) {
		mOtherParams.clear();
		Iterator iter = jObj.keys();
		while (iter.hasNext()) {
			String key = String.valueOf(iter.next());
			mOtherParams.put(key, jObj.opt(key));
		}
	}

	@Override
	public void extendFunc(String s) {
		UniSdkUtils.i(TAG, "extendFunc: " + s);
		Message msg = Message.obtain(mWorkerHandler, CODE_EXTEND_FUNC, s);
		mWorkerHandler.sendMessage(msg);
	}

	private void workerExtendFunc(String jsonStr) {
		// The do/while(false) lets each validation failure break out to the end.
		do {
			try {
				JSONObject jobj = new JSONObject(jsonStr);
				String methodId = jobj.optString("methodId");
				String tag = jobj.optString("tag");
				if (TextUtils.isEmpty(methodId)) {
					UniSdkUtils.i(TAG, "invalid methodId");
					break;
				}
				// An "lbs" tag (in any case) admits any methodId; without it only listed ids pass.
				// For example {"methodId":"foo"} is dropped, while {"methodId":"foo","tag":"LBS"}
				// is accepted and later handled by performOtherExtendMethod.
				if(TextUtils.isEmpty(tag) || !TAG_LBS.equalsIgnoreCase(tag)) {
					if(!sMethodSet.contains(methodId)) {
						UniSdkUtils.i(TAG, "invalid method tag");
						break;
					}
				}
				// 再次初始化一些东西
				mDistance = jobj.optInt("distance");
				// Every accepted command overwrites these fields; missing keys give 0, serverid
				// "0", gameid null, balanced mode and no settings skip.
				mPeriod = jobj.optInt("period");
				mLimit = jobj.optInt("limit");
				mCursor = jobj.optInt("cursor");
				mServerId = jobj.optString("serverid", "0");
				mCachedGameId = jobj.optString("gameid", null);
				mModeSelected = jobj.optInt("googleAccuracyMode", MODE_BALANCE);
				mIgnoreReqSettingsDialog = jobj.optBoolean("googleIgnoreSettings");

				// Keeps the value a valid index into the request arrays; for example 7 or -1
				// becomes MODE_BALANCE (1).
				if(mModeSelected<MODE_HIGH || mModeSelected>MODE_LOW)
					mModeSelected = MODE_BALANCE;

				readOtherParams(jobj);
				// A follow-up page (nonzero cursor) reuses the cached location, without a new fix,
				// only while mCachedMethodId still holds getNearby.
				if (0 != mCursor && null != mPreNearbyLocation
						&& METHOD_GET_NEARBY.equalsIgnoreCase(mCachedMethodId)) {
					// 当cursor参数不为0，表示要取下一次邻居
					// 直接请求，取离现在最近的一次缓存的LOC
					UniSdkUtils.i(TAG, "directly GET_NEARBY");
					// The worker runs doItDirectly on mPreNearbyLocation with the new methodId.
					Message msg = Message.obtain();
					msg.what = CODE_DIRECT_GET_NEARBY;
					msg.obj = methodId;
					mWorkerHandler.sendMessage(msg);
				} else {
					// 标志只有进这里才需要浪费电量
					mCachedMethodId = methodId;
					// mCachedMethodId is set before starting, because innerReturn dispatches and
					// clears whatever id is cached when the location arrives.
					startLocReqUpdate(true, CODE_REQ_PERMISSION);
				}
			} catch (JSONException e) {
				UniSdkUtils.w(TAG, "" + e.getMessage());
			}
		} while (false);
	}

	/**
	 * Returns false as soon as one permission is not granted or still calls for a rationale; an
	 * empty array gives true.
	 */
	private boolean verifyPermissions(String[] permissions) {
		UniSdkUtils.i(TAG, "verifyPermissions: " + Arrays.toString(permissions));
		for (String permission : permissions) {
			if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(myCtx, permission)
					|| ActivityCompat.shouldShowRequestPermissionRationale((Activity) myCtx, permission)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Uses the same test as verifyPermissions, but collects every failing permission instead of
	 * stopping at the first.
	 */
	private List<String> findDeniedPermissions(String[] permissions) {
		UniSdkUtils.i(TAG, "findDeniedPermissions");
		List<String> denied = new ArrayList<>();
		for (String permission : permissions) {
			if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(myCtx, permission)
					|| ActivityCompat.shouldShowRequestPermissionRationale((Activity) myCtx, permission)) {
				denied.add(permission);
			}
		}
		return denied;
	}

	private void checkPermissions(final int reqCode, String... permissions) {
		UniSdkUtils.i(TAG, "checkPermissions");
		List<String> deniedPermissions = findDeniedPermissions(permissions);
		UniSdkUtils.i(TAG, "checkPermissions: " + deniedPermissions);
		// On listed devices below API 23 the request is skipped and the last known location is
		// returned at once. When nothing is denied and the device is not listed, no branch runs.
		if(mInBlackList && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// 在黑名单内，且版本小于 23 ， 直接return location
			doAfterLocationReturn();
		} else if(null != deniedPermissions && deniedPermissions.size() > 0) {
			final String[] toDoPermissions = deniedPermissions.toArray(new String[0]);
			// A refusal answers the pending method with a null location and shows a hint through
			// LbsPermissionUtil.
			LbsPermissionUtil.toReqPermission((Activity) myCtx, mMainHandler, reqCode, toDoPermissions, new LbsPermissionUtil.OnDenyCallback() {
				@Override
				public void onDeny() {
					doWhenNoPermissionReturn(toDoPermissions);
				}
			});
		}
	}

	/**
	 * Each helper checks methodId itself, so for a listed id spelled exactly as in sMethodSet only
	 * its matching helper acts.
	 */
	private void doItDirectly(Location loc, String methodId) {
		UniSdkUtils.i(TAG, "doItDirectly: " + loc + ", " + methodId);
		returnLocation(loc, methodId);
		getNearby(loc, methodId);
		getNearbyReqInfo(loc, methodId);
		performOtherExtendMethod(loc, methodId);
	}

	private void doAfterLocationReturn() {
		doAfterLocationReturn(true);
	}

	/**
	 * The cached last location may be null; it is passed on unchanged and later produces a payload
	 * with no "location" key.
	 */
	private void doAfterLocationReturn(final boolean isUpdate) {
		Task<Location> task = mFusedLocationClient.getLastLocation();
		task.addOnSuccessListener(new OnSuccessListener<Location>() {
			@Override
			public void onSuccess(Location location) {
				innerReturn(location, isUpdate);
			}
		});
	}

	/**
	 * The class-level lock plus the second check dispatch the pending method once, even when a
	 * location update and the 30 s cutoff both arrive; clearing the id turns later calls into
	 * no-ops.
	 */
	private void innerReturn(Location loc, boolean isUpdate) {
		if(isUpdate) {
			// 直接关闭
			stopLocation();
		}

		if (!TextUtils.isEmpty(mCachedMethodId)) {
			synchronized (SdkGoogleLocation11.class) {
				if (!TextUtils.isEmpty(mCachedMethodId)) {
					UniSdkUtils.i(TAG, "this is method task");
					doItDirectly(loc, mCachedMethodId);
					mCachedMethodId = "";
				}
			}
		}
	}


	/**
	 * With fresh set, this runs a new scan through WifiListUtil.acquireSingleWifiList; otherwise
	 * it uses WifiListUtil.getArray. Every shown caller passes true.
	 */
	private void appendWifiList(JSONObject locBase, boolean fresh) {
		try {
			if (fresh) {
				locBase.put("wifi", WifiListUtil.acquireSingleWifiList(myCtx));
			} else {
				locBase.put("wifi", WifiListUtil.getArray());
			}
		} catch (JSONException e) {
			UniSdkUtils.w(TAG, "" + e.getMessage());
		}
		UniSdkUtils.i(TAG, "after appendWifiList: " + locBase);
	}

	/**
	 * User fields come from SdkMgr properties. model is built as MANUFACTURER#BRAND#MODEL.
	 */
	private void appendOtherInfo(JSONObject locBase) {
		try {
			JSONObject jUser = new JSONObject();
			jUser.put("username", SdkMgr.getInst().getPropStr("FULL_UIN"));
			jUser.put("udid", SdkMgr.getInst().getUdid());
			jUser.put("uid", SdkMgr.getInst().getPropStr("UIN"));
			jUser.put("roleid", SdkMgr.getInst().getPropStr("USERINFO_UID"));
			jUser.put("rolename", SdkMgr.getInst().getPropStr("USERINFO_NAME"));
			jUser.put("rolelevel", SdkMgr.getInst().getPropStr("USERINFO_GRADE"));

			locBase.put("user", jUser);

			// system
			JSONObject jBuild = new JSONObject();
			jBuild.put("platform", "android");
			locBase.put("system", jBuild);

			locBase.put("model", Build.MANUFACTURER + "#" + Build.BRAND + "#" + Build.MODEL);

		} catch (JSONException e) {
			UniSdkUtils.w(TAG, "" + e.getMessage());
		}
		UniSdkUtils.i(TAG, "after appendOtherInfo: " + locBase);
	}

	/**
	 * Builds, for example, base + "/neighbor?distance=500&limit=20&lat=30.1&log=120.2&gameid=g1".
	 * The separator switches between "?" and "&" depending on whether a query already exists. Any
	 * exception leaves the payload without "reqUrl".
	 */
	private void appendReqUrl(JSONObject locBase, String methodId) {
		try {
			String reqUrl = getReqUrl() + "/neighbor" + getNearbyQueryParam();

			// 坐标位置
			JSONObject locJObj = locBase.optJSONObject("location");
			String locTag = getLocTag(locJObj);
			if (!TextUtils.isEmpty(locTag)) {
				JSONObject loc = locJObj.optJSONObject(locTag);
				reqUrl = reqUrl + (reqUrl.contains("?") ? "&" : "?") + "lat=" + loc.optDouble("lat") + "&log=" + loc.optDouble("log");
			}

			// gameid
			reqUrl = reqUrl + (reqUrl.contains("?") ? "&" : "?") + "gameid=" + getMyInnerGameId(mCachedGameId);

			if(METHOD_GET_REQ.equalsIgnoreCase(methodId)) {
				reqUrl = reqUrl.replace("/neighbor", "/xxxxxx");
			}

			locBase.put("reqUrl", reqUrl);
		} catch (Exception e) {
			UniSdkUtils.w(TAG, "" + e.getMessage());
		}
		UniSdkUtils.i(TAG, "after appendReqUrl: " + locBase);
	}


	/**
	 * Returns {} when checkValid rejects loc. Otherwise it returns
	 * {"location":{"android":{lat,log,addr,accuracy,provider}}}, plus top-level lat, log, addr and
	 * accuracy inside "location" when addrTag is set.
	 */
	private JSONObject acquireBaseLocationObject(Location loc, boolean addrTag) {
		UniSdkUtils.i(TAG, "acquireBaseLocationObject");
        JSONObject locBase = new JSONObject();

        boolean valid = false;
        JSONObject jLoc = new JSONObject();
        do {

            if (checkValid(loc)) {
            	// valid is set before the try, so a failure part-way still attaches the partly
            	// filled object.
            	valid = true;
				try {
					JSONObject jLocAndroid = new JSONObject();
					jLocAndroid.put("lat", loc.getLatitude());
					jLocAndroid.put("log", loc.getLongitude());
					jLocAndroid.put("addr", AddressUtil.getAddress(myCtx, loc.getLatitude(), loc.getLongitude()));
					jLocAndroid.put("accuracy", loc.getAccuracy());
					jLocAndroid.put("provider", loc.getProvider());

					jLoc.put("android", jLocAndroid);

					if (addrTag) {
						jLoc.put("lat", loc.getLatitude());
						jLoc.put("log", loc.getLongitude());
						jLoc.put("addr", AddressUtil.getAddress(myCtx, loc.getLatitude(), loc.getLongitude()));
						jLoc.put("accuracy", loc.getAccuracy());
					}
				} catch (Exception e) {
					UniSdkUtils.w(TAG, "" + e.getMessage());
				}
            }
        } while (false);

        if (valid) {
            try {
                locBase.put("location", jLoc);
            } catch (Exception e) {
				UniSdkUtils.w(TAG, "" + e.getMessage());
            }
        }

        UniSdkUtils.i(TAG, "base loc: " + locBase);
        return locBase;
    }

    /** 返回当前的位置 */
    private void returnLocation(Location loc, String methodId) {
        // Handles getLocation only; the result goes straight back through extendFuncCall with no
        // server call, and an invalid location gives just {"methodId":"getLocation"}.
        if (METHOD_GET_LOCATION.equalsIgnoreCase(methodId)) {
			UniSdkUtils.i(TAG, "returnLocation: " + loc);
        	JSONObject locBase = acquireBaseLocationObject(loc, true);
        	try {
        		locBase.put("methodId", METHOD_GET_LOCATION);
			} catch (JSONException e) {
				UniSdkUtils.w(TAG, "" + e.getMessage());
			}

        	UniSdkUtils.i(TAG, "extendFuncCall: " + locBase);
        	extendFuncCall(locBase.toString());
        }
    }

    /**
     * Skips every value equal to NearbyDefParam.DEF ("0"). For example, distance 500, period 0,
     * limit 20, cursor 0 and serverid "0" give "?distance=500&limit=20", and all zeros give "".
     */
    private String getNearbyQueryParam() {
		String[] nameVals = {
				"distance",
				mDistance + "",
				"period",
				mPeriod + "",
				"limit",
				mLimit + "",
				"cursor",
				mCursor + "",
				"serverid",
				mServerId + ""
		};

		StringBuilder sb = new StringBuilder();
		for (int i=0; i!=nameVals.length; i+=2) {
			if (!NearbyDefParam.DEF.equals(nameVals[i+1])) {
				if (sb.length() > 0) {
					sb.append("&");
				}
				sb.append(nameVals[i]);
				sb.append("=");
				sb.append(nameVals[i+1]);
			}
		}
		String ret = sb.toString();
		if (sb.length() > 0) {
			ret = "?" + ret;
		}
		return ret;
    }

    /** 获取 邻居 上上下下 */
    private void getNearby(Location loc, String methodId) {
        if (METHOD_GET_NEARBY.equalsIgnoreCase(methodId)) {
            // 缓存的位置是每次返回的位置，获取邻居是使用缓存的位置
            if (0 != mCursor) {
                if (null != mPreNearbyLocation) {
                    loc = mPreNearbyLocation;
                }
            }
            UniSdkUtils.i(TAG, "getNearby: " + loc);

            JSONObject locBase = acquireBaseLocationObject(loc, false);

            // 添加wifi
			appendWifiList(locBase, true);

            // 设备，角色，等信息
			appendOtherInfo(locBase);

            // Cached for the next page, even when loc is null or invalid.
            mPreNearbyLocation = loc;

            Message msg = Message.obtain(mMainHandler, CODE_GET_NEIGHBOUR, locBase);
            mMainHandler.sendMessage(msg);
        }
    }

    /**
     * Makes no server call: it returns the payload, with its request URL, to the caller. Wifi,
     * user data and reqUrl are added only when the location is valid; otherwise just the methodId
     * is returned.
     */
    private void getNearbyReqInfo(Location loc, String methodId) {
        if (METHOD_GET_NEARBY_REQ.equalsIgnoreCase(methodId)
				|| METHOD_GET_REQ.equalsIgnoreCase(methodId)) {
            // 缓存的位置是每次返回的位置，获取邻居是使用缓存的位置
            if (0 != mCursor) {
                if (null != mPreNearbyLocation) {
                    loc = mPreNearbyLocation;
                }
            }
            UniSdkUtils.i(TAG, "getReqInfo: " + loc);

            JSONObject locBase = acquireBaseLocationObject(loc, false);

            if (locBase.has("location")) {

				// 添加wifi
				appendWifiList(locBase, true);

				// 设备，角色，等信息
				appendOtherInfo(locBase);

				appendReqUrl(locBase, methodId);

				mPreNearbyLocation = loc;
			}
			try {
				locBase.put("methodId", methodId);
			} catch (JSONException e) {
				UniSdkUtils.w(TAG, "" + e.getMessage());
			}

			// 直接回调1
			UniSdkUtils.i(TAG, "extendFuncCall: " + locBase);
			extendFuncCall(locBase.toString());
        }
    }

	/** 可以实现 以触发原因(methodId)来执行位置获取。 */
	private void performOtherExtendMethod(Location loc, String methodId) {
		if (!TextUtils.isEmpty(methodId)) {
			// 看methodId是否被支持
			if (!sMethodSet.contains(methodId)) {
				UniSdkUtils.i(TAG, "performOtherExtendMethod: " + loc);

				JSONObject locBase = acquireBaseLocationObject(loc, false);

				// 添加wifi
				appendWifiList(locBase, true);

				// 设备，角色，等信息
				appendOtherInfo(locBase);

				// 不能只有get_location，其他的若有请求，需要带request url信息
				// 也便于sdk调用层作为反馈结果(triggerId) 关联
				appendReqUrl(locBase, methodId);

				try {
					locBase.put("methodId", methodId);
				} catch (JSONException e) {
					UniSdkUtils.w(TAG, "" + e.getMessage());
				}

				Message msg = Message.obtain(mMainHandler, CODE_PERFORM_OTHER_METHOD, locBase);
				mMainHandler.sendMessage(msg);
			}
		}
	}

    private String getReqUrl() {
		String url = SdkMgr.getInst().getPropStr("UNISDK_LBS_URL");
		if (TextUtils.isEmpty(url)) {
			url = URL_TEST;
		}
		// 确保最后一个不为/
		if (url.endsWith("/")) {
			url = url.substring(0, url.length()-1);
		}
		// 再增加版本号
		url = url + "/" + SERV_API_VERSION;
		return url;
	}
	

    /** 坐标，邻居获取条件，时间区间 */
    private static class NearbyDefParam {
    	// distance(m)/period(s)/limit/cursor/serverid
    	private static final String DEF = "0";
    }
	

    /** 最多连接3次 */
    private static final int MAX_CONNECT_RETRY = 3;
    /**
     * Starts at MAX_CONNECT_RETRY (3).
     */
    private int mConnectRetry = MAX_CONNECT_RETRY;

	private Handler mWorkerHandler;
	private Handler mMainHandler;
	// 是否需要请求
	private boolean mCurrentNeedReq = true;
	// 请求的code
	private int mCurrentReqCode = 0;

	/**
	 * Rejects null, an accuracy of 0 or above MAX_VALID_ACCURACY, and a latitude or longitude of
	 * exactly 0; for example, an accuracy of 6000 fails.
	 */
	private static boolean checkValid(Location loc) {
		return null != loc && 0 != loc.getAccuracy() &&
				MAX_VALID_ACCURACY >= loc.getAccuracy() && 0 != loc.getLatitude() && 0 != loc.getLongitude();
	}

	/**
	 * Compared with Location.getAccuracy(), which is in meters.
	 */
	private static final int MAX_VALID_ACCURACY = 5000;


	/**
	 * These must stay 0, 1 and 2 in this order, because they index the three-element request
	 * arrays and the clamp in workerExtendFunc relies on HIGH being the lowest and LOW the
	 * highest.
	 */
	private static final int MODE_HIGH = 0;
	private static final int MODE_BALANCE = 1;
	private static final int MODE_LOW = 2;

	private LocationCallback mLocationListener;

	/** 家一个算作黑名单的内容 */
	private static boolean isBlackListDeivces() {
		// Joins the device, manufacturer, brand, board and model, then upper-cases them, so a mark
		// matches in any case and in any of these fields.
		String craftDevice = "" + Build.DEVICE + "#" + Build.MANUFACTURER + "#" + Build.BRAND
				+ "#" + Build.BOARD + "#" + Build.MODEL;
		craftDevice = craftDevice.toUpperCase();
		for (String deviceMark : DEVICE_BLACK_LIST) {
			if (craftDevice.contains(deviceMark)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Holds the instance weakly, so queued messages do not keep it alive; messages for a collected
	 * instance are logged and dropped.
	 */
	private static class WorkerHandler extends Handler {
		private WeakReference<SdkGoogleLocation11> mRef;
		WorkerHandler(Looper looper, SdkGoogleLocation11 googLoc) {
			super(looper);
			mRef = new WeakReference<>(googLoc);
		}

		@Override
		public void handleMessage(Message msg) {
			final SdkGoogleLocation11 googLoc = mRef.get();
			if (null == googLoc) {
				UniSdkUtils.e(TAG, "null inst");
				return;
			}
			switch (msg.what) {
				case CODE_EXTEND_FUNC:
					googLoc.workerExtendFunc((String) msg.obj);
					break;
				case CODE_DIRECT_GET_NEARBY:
					googLoc.doItDirectly(googLoc.mPreNearbyLocation, (String) msg.obj);
					break;
				case CODE_CUT_REQ_UPDATE:
					// The 30 s cutoff stops updates and answers with the last known location.
					googLoc.doAfterLocationReturn(true);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Runs on the main looper, where ConnectServTask is created and executed.
	 */
	private static class MainHandler extends Handler {
		private WeakReference<SdkGoogleLocation11> mRef;
		MainHandler(Looper looper, SdkGoogleLocation11 googLoc) {
			super(looper);
			mRef = new WeakReference<>(googLoc);
		}

		@Override
		public void handleMessage(Message msg) {
			final SdkGoogleLocation11 googLoc = mRef.get();
			if (null == googLoc) {
				UniSdkUtils.e(TAG, "null inst");
				return;
			}
			switch (msg.what) {
				case CODE_GET_NEIGHBOUR: {
					// 资源和wifi准备结束，可以由主线程调用
					JSONObject obj = (JSONObject) msg.obj;
					// The URL is rebuilt from the current parameter fields rather than taken from
					// the payload.
					ConnectServTask task = new ConnectServTask(googLoc,
							googLoc.getReqUrl() + "/neighbor" + googLoc.getNearbyQueryParam(),
							METHOD_GET_NEARBY);
					task.execute(obj);
					break;
				}
				case CODE_PERFORM_OTHER_METHOD: {
					JSONObject obj = (JSONObject) msg.obj;
					String methodId = obj.optString("methodId");
					ConnectServTask task = new ConnectServTask(googLoc, googLoc.getReqUrl() + "/" + methodId, methodId);
					task.execute(obj);
					break;
				}
				default:
					break;
			}
		}
	}


	/**
	 * The constructor fixes the URL and token. doInBackground posts the payload and adds
	 * distances, and onPostExecute tags the result with the methodId and returns it through
	 * extendFuncCall.
	 */
	private static class ConnectServTask extends AsyncTask<JSONObject, Integer, JSONObject> {
		private WeakReference<SdkGoogleLocation11> mRef;
		private String mToken;
		private String mUrl;
		private String mMethodId;
		ConnectServTask(SdkGoogleLocation11 googLoc, String url, String methodId) {
			UniSdkUtils.i(TAG, "ConnectServTask init");
			mRef = new WeakReference<>(googLoc);

			// 判断url中是否带有？符号
			mUrl = url + ((url.contains("?")) ? "&" : "?") +
					"gameid=" + getMyInnerGameId(googLoc.mCachedGameId);
			// The token is read once, at construction.
			mToken = SdkMgr.getInst().getPropStr("X-LBS-TOKEN");
			mMethodId = methodId;
		}
		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			UniSdkUtils.i(TAG, "ConnectServTask doInBackground");
			JSONObject ret = new JSONObject();
			// no param
			if (null == params || params.length == 0) {
				UniSdkUtils.e(TAG, "no valid json object passed.");
				return ret;
			}
			// 验证 token 合法性, 只有当做附近的人的请求的时候才验证token
			if (TextUtils.isEmpty(mToken) && METHOD_GET_NEARBY.equalsIgnoreCase(mMethodId)) {
				UniSdkUtils.e(TAG, "no valid X_LBS_TOKEN.");
				return ret;
			}

			JSONObject obj = params[0];
			SdkGoogleLocation11 googLoc = mRef.get();
			do {
				// The request runs only with a location in the payload, a live instance and an
				// available network; otherwise ret stays {}.
				if (obj.has("location") && null != googLoc && UniSdkUtils.isNetworkAvailable(googLoc.myCtx)) {
					try {
						appendOtherParams(obj);
						JSONObject locJObj = obj.optJSONObject("location");
						String locTag = getLocTag(locJObj);
						if (!TextUtils.isEmpty(locTag)) {
							// 再加下坐标
							JSONObject loc = locJObj.optJSONObject(locTag);
							// The constructor already put a "?" in mUrl, so appending with "&"
							// keeps the query valid.
							mUrl = mUrl + "&lat=" + loc.optDouble("lat") + "&log=" + loc.optDouble("log");
						}
						// A failed request or a response that does not parse leaves ret as {}.
						ret = new JSONObject(HttpReqUtil.doHttpReq(mUrl, mToken, obj.toString()));

						// 顺带计算下距离
						calculateDistances(obj, ret);

					} catch (Exception e) {
						UniSdkUtils.w(TAG, "" + e.getMessage());
					}
				}
			} while (false);

			return ret;
		}

		@Override
		protected void onPostExecute(JSONObject config) {
			UniSdkUtils.i(TAG, "post, config=" + config);

			if (!TextUtils.isEmpty(mMethodId)) {
				// 设置这个参数的目的是，
				// 本平台的结果需要返回至 sdk layer， 根据不同的业务端发起调用的 methodId -> notifyListener
				try {
					config.put("methodId", mMethodId);
				} catch (JSONException e) {
					UniSdkUtils.w(TAG, "" + e.getMessage());
				}

				SdkGoogleLocation11 googLoc = mRef.get();
				if (null != googLoc) {
					googLoc.extendFuncCall(config.toString());
				}
			}
		}

		/**
		 * Adds "distance" in meters, from Location.distanceTo, between the payload's location and
		 * each result's "location". An exception thrown part-way reaches doInBackground's catch
		 * after ret was set, so the response comes back with distances only up to that entry.
		 */
		private void calculateDistances(JSONObject src, JSONObject target) throws Exception{
			if (null != target && target.has("results")) {
				JSONObject srcLoc = src.optJSONObject("location");
				String locTag = getLocTag(srcLoc);
				if (TextUtils.isEmpty(locTag)) {
					UniSdkUtils.w(TAG, "not found src location tag");
					return ;
				}
				JSONObject srcJLoc = srcLoc.optJSONObject(locTag);
				Location loc1 = new Location(locTag);
				loc1.setLatitude(srcJLoc.optDouble("lat"));
				loc1.setLongitude(srcJLoc.optDouble("log"));

				JSONArray jNears = target.optJSONArray("results");
				for (int i=0; i != jNears.length(); ++i) {
					JSONObject jNear = jNears.optJSONObject(i);
					JSONObject jLoc = jNear.optJSONObject("location");

					Location loc2 = new Location("server");
					loc2.setLatitude(jLoc.optDouble("lat"));
					loc2.setLongitude(jLoc.optDouble("log"));

					float dist = loc1.distanceTo(loc2);
					jNear.put("distance", dist);
				}
			} else {
				UniSdkUtils.w(TAG, "no calculate dist");
			}
		}

		/**
		 * Adds the stored command keys that are missing from the payload, so a key the payload
		 * already has keeps its value. The map is then cleared, so these extras reach a single
		 * request.
		 */
		private void appendOtherParams(JSONObject obj) throws JSONException{
			SdkGoogleLocation11 googLoc = mRef.get();
			if (null != googLoc) {
				Set<Map.Entry<String, Object>> others = googLoc.mOtherParams.entrySet();
				for (Map.Entry<String, Object> other : others) {
					if (!obj.has(other.getKey())) {
						obj.put(other.getKey(), other.getValue());
					}
				}
				googLoc.mOtherParams.clear();
			}
		}
	}
	
	/**
	 * Precedence: the given id, then the YY_GAMEID property, then JF_GAMEID, which is returned
	 * even if empty.
	 */
	private static String getMyInnerGameId(String gameId) {
		String ret = "";
		do {
			if (!TextUtils.isEmpty(gameId)) {
				ret = gameId;
				break;
			}
			ret = SdkMgr.getInst().getPropStr("YY_GAMEID");
			if (!TextUtils.isEmpty(ret)) {
				break;
			}
			ret = SdkMgr.getInst().getPropStr("JF_GAMEID");
		} while (false);
		return ret;
	}
	
	
	/**
	 * Returns "android" when that key exists, else null; callers skip coordinates on null.
	 */
	private static String getLocTag(final JSONObject loc) {
		String tag = null;
		if (null != loc) {
			if (loc.has("android")) {
				tag = "android";
			}
		}
		return tag;
	}

	private LocationRequest getLocationRequest() {
		// mModeSelected stays between 0 and 2 because of the clamp in workerExtendFunc.
		return mLocationRequests[mModeSelected];
	}

	private LocationSettingsRequest getLocationSettingsRequest() {
		return mLocationSettingsRequests[mModeSelected];
	}

	private int mModeSelected = MODE_BALANCE;

	/**
	 * Set once in init from isBlackListDeivces.
	 */
	private boolean mInBlackList = false;

	/**
	 * Set per command from googleIgnoreSettings.
	 */
	private boolean mIgnoreReqSettingsDialog = false;

	// 缓存的method id， 用以区分是否是方法调用来的请求
	// 若是则独立调用相关的回调
	private String mCachedMethodId = "";
	// 缓存的该次method中的游戏id
	private String mCachedGameId = null;
	// 两次的扫描附件人，返回的location
	private Location mPreNearbyLocation;
	// 由于邻居错，但未得到位置却需要另外传递的数据，需要在后端连接任务时提取出来塞进数据中
	private Map<String, Object> mOtherParams = new ConcurrentHashMap<>();
}
