/*
 * Hosts the game as a Cocos2d-x activity: it loads the native libraries, registers itself with the
 * app's static helper modules, and passes each Android lifecycle, result, permission and focus
 * event on to them and to the GL view. Optional modules (VelteVia, push notifications, Google
 * services) are switched on by config or manifest metadata and reached by reflection or null
 * checks, so builds without them still run. Screen orientation follows the auto-rotate setting
 * through a settings observer and OrientationManager callbacks. Immersive full screen is reapplied
 * on resume, on focus, on UI-visibility changes and on some key presses. A static weak reference
 * gives other code the live activity.
 */
package com.velvovan.DCPortableGameClient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;

import com.velvovan.DCPortableGameClient.utility.AlertDialogFragment;
import com.velvovan.DCPortableGameClient.utility.AlertDialogFragmentHost;
import com.velvovan.DCPortableGameClient.utility.LoadingDialogFragment;
import com.velvovan.DCPortableGameClient.utility.LoadingDialogFragmentHost;
import com.velvovan.DCPortableGameClient.utility.NotificationBroadcastReceiver;
import com.velvovan.DCPortableGameClient.utility.SysUtils;
import com.velvovan.NativeAds.NativeAdsManager;
import com.google.android.gms.plus.PlusOneButton;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import galnofen.android.DeviceIdentifiers;
import galnofen.android.LifecycleHooks;
import galnofen.android.cppwrapper.GalnofenWrapper;

import org.OpenUDID.OpenUDID_manager;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class DCPortableGameClient extends Cocos2dxActivity implements
		AlertDialogFragmentHost, LoadingDialogFragmentHost, ActivityCompat.OnRequestPermissionsResultCallback,
 		OrientationManager.OrientationChangeListener
{

	/**
	 * Fragment tags that let showAlertDialog and showLoadingDialog find and replace the one dialog
	 * of their kind that is already shown.
	 */
	private static final String DIALOG_TAG = "DIALOG";
	private static final String LOADING_TAG = "LOADING";

	/**
     * Common Variables
     */
	private Handler     mHandler;
	private Cocos2dxGLSurfaceView mGLView;
	/**
	 * Static, so the flag is shared by every instance of the activity and outlives recreation
	 * within the process; in this class only the getter and setter touch it.
	 */
	private static boolean isSurfaceViewInUse = false;
	
    // Flag to indicate it is resumed from pause/focus lost state
    private boolean         m_bIsActive;

    // UI related members
    private RelativeLayout mMainView;

    private String mPlusOneButtonURL;
    private PlusOneButton mPlusOneButton;
	
	/**
	 * Weak, so this static holder does not keep a finished activity alive. getActivity returns
	 * null before onCreate runs or once the activity has been collected, and onCreate replaces the
	 * reference for each new instance.
	 */
	private static WeakReference<Activity> s_ActivityRef = new WeakReference<>(null);
    public static Activity getActivity() {
    	return s_ActivityRef.get();
    }
    /**
     * Finds main_layout by resource name at run time rather than through a generated R constant,
     * then casts it to RelativeLayout; it needs getActivity to return a live activity.
     */
    public static RelativeLayout getMainLayout() {
    	Activity activity = getActivity();
    	return (RelativeLayout) activity.findViewById(activity.getResources().getIdentifier("main_layout", "id", activity.getPackageName()));
    }

    /**
     * Static, so the native libraries are loaded at most once per process, even when the activity
     * is recreated.
     */
    private static boolean m_isLibLoaded = false;

    /**
     * Last orientation locked by onOrientationChanged, with -1 for none. The settings observer
     * resets it to -1 when auto-rotate is turned off, so the next sensor report is applied again.
     */
    private int previousOrientation   = -1;
	/**
	 * Set only when the VelteVia wrapper is enabled and found in onCreate. Every lifecycle method
	 * checks it, and a failed call clears it.
	 */
	private Class velteviaClass = null;
	private ContentObserver accelerometerObserver = null;
	/**
	 * Orientation requested when onCreate ran, for example SCREEN_ORIENTATION_SENSOR_LANDSCAPE.
	 * onOrientationChanged keeps the screen within this family, and the observer restores this
	 * value when auto-rotate is turned back on.
	 */
	private int currentScreenOrientation = -1;
	private Intent backupIntent = null;
	
	/**
	 * Native Methods
	 */
	public static native int nativeGetAppStoreType();
	private native void nativeClearActiveTakeover();

	private static native void nativeOnWindowFocusChanged(boolean hasFocus);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	s_ActivityRef = new WeakReference<Activity>(this);
    	
		// The normal path loads each library in NativeLibraries.LIBRARIES in order. On
		// UnsatisfiedLinkError the catch retries each one through LibraryLoaderHelper and rethrows
		// the original error if a retry fails.
		if(!m_isLibLoaded) {
	        try {
	        	for (String library : NativeLibraries.LIBRARIES) {
	        		System.loadLibrary(library);
	        	}
				m_isLibLoaded = true;
				Log.i("LoadNativeLib", "lib load successful");

	        } catch (UnsatisfiedLinkError e) {
	        	        	
	    		for (String library : NativeLibraries.LIBRARIES) {
	    		    // Retry through LibraryLoaderHelper's workaround loader after an UnsatisfiedLinkError.
	    			if (!LibraryLoaderHelper.tryLoadLibraryUsingWorkaround(this, library)) {
	    				throw e;
	    			}

	    			LibraryLoaderHelper
	    					.deleteWorkaroundLibrariesAsynchronously(this);
	    			m_isLibLoaded = true;
	    			Log.i("LoadNativeLib", "lib load successful too using workaround!");
	    		}		
	        }
		}

    	// OrientationManager gets this activity and reports device rotation back to
    	// onOrientationChanged.
    	OrientationManager.setActivity(this);
    	OrientationManager.getInstance().setOrientationChangeListener(this);
    	// Read before anything below calls setRequestedOrientation, so it holds the orientation
    	// the activity was launched with.
    	currentScreenOrientation = this.getRequestedOrientation();
    	
    	ContentResolver resolver = getContentResolver();
    	if(resolver != null) {
    		Uri accelUri = Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION);
    		// Observer on the system auto-rotate setting. When auto-rotate is on, the launch
    		// orientation is restored. When it is off, a sensor orientation is narrowed to the
    		// fixed one of the same family: for example SENSOR_LANDSCAPE becomes LANDSCAPE. Any
    		// other value is left as it is.
    		accelerometerObserver = new ContentObserver(null) {
    			@Override
    			public void onChange(boolean selfChange) {
     		        super.onChange(selfChange);
    		        if (Settings.System.getInt(DCPortableGameClient.this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
    		        	Log.d("DCPortableGameClient", "Enabled Orientation changes");
    		        	DCPortableGameClient.this.setRequestedOrientation(currentScreenOrientation);
    		        } else {
    		        	Log.d("DCPortableGameClient", "Disabled Orientation changes");
    		            int currentOrientation = DCPortableGameClient.this.getRequestedOrientation();
    		            Log.d("DCPortableGameClient", "Disabled Orientation changes current orientation" + currentOrientation);
    		            switch (currentOrientation) {
    		                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
    		                    DCPortableGameClient.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    		                    break;
    		                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
    		                	DCPortableGameClient.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    		                    break;
    		          
    		                default:
    		                    break;
    		            }
    		        	DCPortableGameClient.this.previousOrientation = -1;
    		        }

    			}};
    			// Called once by hand, so the current auto-rotate setting takes effect at launch
    			// before any change is reported.
    			accelerometerObserver.onChange(true);
    		resolver.registerContentObserver(accelUri, false, accelerometerObserver);
    	}
    	OpenUDID_manager.sync(this);
        
    	m_bIsActive = false;
      	
        //init grantAllDangerousPermissionsOnLaunch
    	try {
    		// Manifest application metadata switch, read as a Boolean. It is off when the key is
    		// missing, so the permission request runs only when the key is set to true.
    		Bundle metaData = this.getPackageManager().getApplicationInfo(this.getComponentName().getPackageName(),PackageManager.GET_META_DATA).metaData;
    		Object grantAllDangerousPermissionsOnLaunchEnabledObj = metaData.get("dcgt.grantAllDangerousPermissionsOnLaunch.enabled");
    		boolean grantAllDangerousPermissionsOnLaunchEnabled = false;
    		if(grantAllDangerousPermissionsOnLaunchEnabledObj != null) {
    			Log.d("DCPortableGameClient",  "dcgt.grantAllDangerousPermissionsOnLaunch.enabled settings found");
    			grantAllDangerousPermissionsOnLaunchEnabled = (Boolean) grantAllDangerousPermissionsOnLaunchEnabledObj;
    		}
    		if(grantAllDangerousPermissionsOnLaunchEnabled) {
    			Log.d("DCPortableGameClient",  "grant all dangerous permissions enabled");
    			grantAllDangerousPermissions();
    		}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    
        // The steps above run before the superclass onCreate; the module setters below run after
        // it, and each gets this activity as its host.
        super.onCreate(savedInstanceState);
        
        DCAudioEngineBridge.setContext(this);
        
        SysUtils.setHostActivity(this);
        AlertDialogFragment.setHost(this);
        LoadingDialogFragment.setHost(this);
        InstagramService.setActivity(this);
        SocialShareConnector.setActivity(this);
        OAuthConnector.setActivity(this);
        NativeAdsManager.setActivityRef(this);
        MediaPicker.setActivityRef(this);
        CameraBaseView.setActivityRef(this);
        VideoPlayerView.setActivityRef(this);
        SocialShareNativeController.setActivityRef(this);
        PermissionManager.setActivityRef(this);
        FacebookManager.setActivityRef(this);
       
        // Volume keys adjust the music stream.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		String packageName = getApplication().getPackageName();
        super.setPackageName(packageName);
        
        // The title bar is removed before setContentView, because Android accepts window feature
        // requests only before content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LifecycleHooks.onCreate(this, savedInstanceState);
        GalnofenWrapper.init();  
        
        // Reports lost focus to native code and the banner layout before the content view exists;
        // the real focus event arrives later through the same method.
        this.onWindowFocusChanged(false); 
        
        // Get the view from game_demo.xml
        this.setContentView(getResources().getIdentifier("game_demo", "layout", getPackageName()));
        
        View main_view = findViewById(getResources().getIdentifier("main_layout", "id", getPackageName()));
       	// The fullscreen window flag together with the system UI flags keeps the status and
       	// navigation bars hidden.
       	this.getWindow().addFlags(LayoutParams.FLAG_FULLSCREEN);
      	controlSystemUIFlag(main_view);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        // Reapplies the hidden-bar flags whenever the system shows the bars again: when
	        // visibility is 0, or when the low-profile bit or the fullscreen bit is cleared, as
	        // when a swipe brings the status bar back.
	        main_view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					if (visibility==View.SYSTEM_UI_FLAG_VISIBLE || (visibility&View.SYSTEM_UI_FLAG_LOW_PROFILE)==0 ||
							(visibility&View.SYSTEM_UI_FLAG_FULLSCREEN)==0) {
						controlSystemUIFlag(main_view);
					}
				}
	        });
        }
        // mMainView keeps the main layout only when RelativeLayout is assignable to the view's
        // runtime class; otherwise it is null. initGooglePlusOneButton needs it to be set.
        if (main_view.getClass().isAssignableFrom(RelativeLayout.class))
        {
        	mMainView = (RelativeLayout) main_view;
        }
        else
        {
        	mMainView = null;
        }
       
        
        try {
			// VelteVia setup runs only when the cargo config from GalnofenWrapper has a veltevia
			// object. A missing app_id makes getString throw JSONException, which is logged and
			// leaves velteviaClass null.
			JSONObject cargo = GalnofenWrapper.getCargo();
			if (cargo.has("veltevia")) {
				JSONObject msconfig = cargo.getJSONObject("veltevia");
				String velteviaAppId = msconfig.getString("app_id");
				String installId = DeviceIdentifiers.getInstallationId().getId();

				// VelteVia is on by default when the config has no "enabled" key. The wrapper is
				// loaded by name, so it can be left out of a build. A ClassNotFoundException keeps
				// velteviaClass null, and that turns off every later lifecycle call to it.
				if (msconfig.optBoolean("enabled", true)) {
					velteviaClass = Class.forName("com.velvovan.DCPortableGameClient.VelteViaWrapper");
						
					Method velteviaSetID = velteviaClass.getMethod("setVelteViaAppId", String.class);
					velteviaSetID.invoke(null, velteviaAppId);
					
					Method velteviaSetActivityRef = velteviaClass.getMethod("setActivityRef", Activity.class);
					velteviaSetActivityRef.invoke(null, this);
					
					// onCreate takes the app id, the installation id and an options string.
					// Debuggable builds pass a JSON option string, and other builds pass an empty
					// string.
					Method velteviaOnCreate = velteviaClass.getMethod("onCreate",
							String.class, String.class, String.class);
					
					Log.i("VelteVia", "onCreate: " + velteviaAppId + " " + installId);
					if (SysUtils.getDebuggableFlag()) {
						velteviaOnCreate.invoke(null, velteviaAppId, installId,  "{\"mediaspikeIntegrationVerificationMode\":\"1\"}");
					} else {
						velteviaOnCreate.invoke(null, velteviaAppId, installId, "");
					}
					
		
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e){
			velteviaClass = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
        
    	try {
			// Google services start when the manifest has a games APP_ID, or when
			// dcgt.gplus.enabled is the integer 1. For example, no APP_ID with gplus set to 0
			// skips both the init and the PlusOneButton, which leaves mPlusOneButton null.
			Bundle metaData = this.getPackageManager().getApplicationInfo(this.getComponentName().getPackageName(),PackageManager.GET_META_DATA).metaData;
			Object ggames_enabled = metaData.get("com.google.android.gms.games.APP_ID");
			Object gplus_enabled_o = metaData.get("dcgt.gplus.enabled");
			Integer gplus_enabled = null;
			if(gplus_enabled_o != null) {
				gplus_enabled = (Integer) gplus_enabled_o;
			}
			
			if(!(ggames_enabled == null && (gplus_enabled == null || gplus_enabled.intValue() != 1))) {	
				GoogleServicesWrapper.init(this);
				mPlusOneButton = new PlusOneButton(this);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	
    	// The push notification module is loaded by name and given this activity as its Context.
    	// Each of the four reflection failures caught here is logged, and the app carries on
    	// without the module.
    	try {
			Class<?> pushNotificationClass = Class.forName("com.velvovan.DCPortableGameClient.PushNotification.PushNotificationManager");
			Method pushNotificationInitMethod = pushNotificationClass.getMethod("init", Context.class);
			pushNotificationInitMethod.invoke(null, this);
			Log.d("DCPortableGameClient", "Push Notification Module is Ready");
		} catch (ClassNotFoundException e) {
			Log.d("DCPortableGameClient", "Push Notification Module is Off (ClassNotFound)");
			Log.d("DCPortableGameClient", "Push Notification Module is Off " + e.getMessage());
		} catch (NoSuchMethodException e) {
			Log.d("DCPortableGameClient", "Push Notification Module is Off (NoSuchMethod");
			Log.d("DCPortableGameClient", "Push Notification Module is Off " + e.getMessage());
		} catch (IllegalAccessException e) {
			Log.d("DCPortableGameClient", "Push Notification Module is Off (IllegalAccess)");
			Log.d("DCPortableGameClient", "Push Notification Module is Off " + e.getMessage());
		} catch (InvocationTargetException e) {
			Log.d("DCPortableGameClient", "Push Notification Module is Off (InvocationTarget)");
			Log.d("DCPortableGameClient", "Push Notification Module is Off " + e.getMessage());
		} 
    
        // The GL view and its text field are found by resource name. mGLView must be set here,
        // because onPause, onResume, onKeyDown and setKeepScreenOn use it directly.
        mGLView = (Cocos2dxGLSurfaceView) this.findViewById(getResources().getIdentifier("game_gl_surfaceview", "id", getPackageName()));  
        mGLView.setTextField((Cocos2dxEditText) this.findViewById(getResources().getIdentifier("textField", "id", getPackageName())));
        // Places this GL surface above other surface views in the window, while it stays behind
        // the window itself.
        mGLView.setZOrderMediaOverlay(true);
    }
    
    @Override
    protected void onRestart()
    {
    	super.onRestart();
    	LifecycleHooks.onRestart(this);

    }
    
    // The activity is being started / brought back into memory by the OS.
    @Override
    protected void onStart() {
    	super.onStart();
    	
    	try {
			// Any failure while calling a VelteVia hook clears velteviaClass, so later
			// lifecycle methods stop calling it.
			if(velteviaClass != null) {
				// A null parameter-type array looks up the no-argument onStart. The lookup is
				// repeated on each call rather than cached.
				Method velteviaOnStart = velteviaClass.getMethod("onStart", (Class[])null);
				velteviaOnStart.invoke(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			velteviaClass = null;
		}
    	
    	// LifecycleHooks and Google services start after the superclass and VelteVia have started.
    	LifecycleHooks.onStart(this);
		if(GoogleServicesWrapper.instance() != null) {	
			GoogleServicesWrapper.instance().onStart();
		}
    }
    
    /**
     * This overrides Activity.onStop. VelteVia and LifecycleHooks are stopped before
     * super.onStop, and Google services after it.
     */
    protected void onStop() {
    	try {
			if(velteviaClass != null) {
				Method velteviaOnStop = velteviaClass.getMethod("onStop", (Class[])null);
				velteviaOnStop.invoke(null);
			}
    	} catch (Exception e) {
			e.printStackTrace();
			velteviaClass = null;
		}
    	LifecycleHooks.onStop(this);
        
    	super.onStop();
    	if(GoogleServicesWrapper.instance() != null) {	
			GoogleServicesWrapper.instance().onStop();
    	}
    	 
    }
    
    @Override
    protected void onPause() {
    	// LifecycleHooks pause before the superclass. m_bIsActive makes sure the GL view is paused
    	// only if onResume actually resumed it.
    	LifecycleHooks.onPause(this);
    	
    	super.onPause();
    	
    	try {
			if(velteviaClass != null) {
				Method velteviaOnPause = velteviaClass.getMethod("onPause", (Class[])null);
				velteviaOnPause.invoke(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			velteviaClass = null;
		}
    	if (m_bIsActive) {
    		m_bIsActive = false;
    		mGLView.onPause();
    	}
    	CameraBaseView.onPause();
    	VideoPlayerView.onPause();
    }

	/**
	 * Reads the intent's data URI, whether it came with the launch or through onNewIntent. It acts
	 * only when the scheme is "oauth-" plus the lower-cased package name (package com.example.game
	 * expects oauth-com.example.game) and an oauth_verifier parameter is present. The verifier
	 * then goes to the OAuthConnector entry named by the URI host, and only two host values are
	 * handled.
	 */
	protected void checkOAuth() {
		if(getIntent() != null) {
			Uri uri = getIntent().getData();
			if(uri != null) {
				Log.i("OAUTH", "data is not null");
				String scheme = uri.getScheme();
				if(scheme != null) {

					Log.i("OAUTH", "scheme is " + scheme);
					String oauth_scheme = "oauth-" + getPackageName().toLowerCase();
					if(scheme.equals(oauth_scheme)) {
						String service =uri.getHost(); 
						String token = uri.getQueryParameter("oauth_token");
						String verifier = uri.getQueryParameter("oauth_verifier");
						if(verifier != null) {
							if(service.equals("twitter")) {
								OAuthConnector.instantMap.get("twitter").exchangeAccessToken(verifier);
							} else if(service.equals("tumblr")) {
								OAuthConnector.instantMap.get("tumblr").exchangeAccessToken(verifier);
							} 
						}
					}
				}
				
			}
		}
	}
    
    /**
     * Storing the new intent lets the next onResume run checkOAuth against it.
     */
    protected void onNewIntent(Intent intent) {
    	this.setIntent(intent);
    	LifecycleHooks.onNewIntent(this, intent);
    }

    @Override
    protected void onResume() {
		// The native call runs first, before the superclass resume.
		nativeClearActiveTakeover();
    	
    	super.onResume();
    	// Stacked notification messages are cleared each time the activity resumes.
    	NotificationBroadcastReceiver.clearStackedMessageList();
    	// Handle OAuth
    	checkOAuth();
    	
    	try {
			if(velteviaClass != null) {
				Method velteviaOnResume = velteviaClass.getMethod("onResume", (Class[])null);
				velteviaOnResume.invoke(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			velteviaClass = null;
		}
    	
		View main_view = findViewById(getResources().getIdentifier("main_layout", "id", getPackageName()));

       	controlSystemUIFlag(main_view);
        main_view.requestFocus();
        // The GL view and the modules resume only while the screen is on. If the screen is off,
        // m_bIsActive stays false and the matching onPause skips mGLView.onPause.
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
    	if(pm.isScreenOn()) {
    		m_bIsActive = true;
	    	mGLView.onResume();
	    	LifecycleHooks.onResume(this);
			DCBannerAdContainer.layoutBannerAdView();
			NativeAdsManager.onResume();
            CameraBaseView.onResume();
            VideoPlayerView.onResume();
	    	// Clearing the intent after a resume stops checkOAuth from handling the same OAuth URI
	    	// again on a later resume.
	    	setIntent(null);
    	}
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	// Every focus change goes to native code and lays out the banner ad again; when focus is
    	// gained, the hidden-bar flags are reapplied to the main layout.
    	DCPortableGameClient.nativeOnWindowFocusChanged(hasFocus);
    	DCBannerAdContainer.layoutBannerAdView();
		super.onWindowFocusChanged(hasFocus);
        if(hasFocus) {
      		View main_view = findViewById(getResources().getIdentifier("main_layout", "id", getPackageName()));
           	controlSystemUIFlag(main_view);
        }
    }
    
    @Override
    protected void onDestroy()
    {
    	LifecycleHooks.onDestroy(this);
    	FacebookManager.onDestroy();
    	
    	// The settings observer is unregistered before the superclass is destroyed, so it no
    	// longer calls into this finished activity.
    	ContentResolver resolver = getContentResolver();
    	if(resolver != null && accelerometerObserver != null) {
    	  	resolver.unregisterContentObserver(accelerometerObserver);
    	}
    	
    	try {
			if(velteviaClass != null) {
				Method velteviaOnDestroy = velteviaClass.getMethod("onDestroy", (Class[])null);
				velteviaOnDestroy.invoke(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			velteviaClass = null;
		}
    	
		super.onDestroy();
    	    
    }
   
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// LifecycleHooks see the result first, then the superclass, then Google services if
		// started, then each media and social module. Each of them receives every request code.
		LifecycleHooks.onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
		if(GoogleServicesWrapper.instance() != null) {
			Log.i("DCGSW", "GMS On ActivityResult");
			GoogleServicesWrapper.instance().onActivityResult(requestCode, resultCode, data);
		}
		InstagramService.onActivityResult();
        MediaPicker.onActivityResult(requestCode, resultCode, data);
        SocialShareNativeController.onActivityResult(requestCode, resultCode, data);
        FacebookManager.onActivityResult(requestCode, resultCode, data);
	}
    
    @Override
    public void onSaveInstanceState(Bundle outstate) {
    	// VelteVia writes into the same bundle after the superclass has saved its state.
    	super.onSaveInstanceState(outstate);
    	try {
			if(velteviaClass != null) {
				Method velteviaOnSaveInstanceState = velteviaClass.getMethod("onSaveInstanceState", Bundle.class);
				velteviaOnSaveInstanceState.invoke(null, outstate);
			}
		} catch (Exception e) {
			e.printStackTrace();
			velteviaClass = null;
		}
    }
       
    @Override
    public void onRestoreInstanceState(Bundle savedState) {
    	super.onRestoreInstanceState(savedState);
    	
    	try {
			if(velteviaClass != null) {
				// VelteVia gets the saved bundle together with the main layout as a ViewGroup.
				ViewGroup main_view = (ViewGroup) findViewById(getResources().getIdentifier("main_layout", "id", getPackageName()));
				Method velteviaOnRestoreInstanceState = velteviaClass.getMethod("onRestoreInstanceState", Bundle.class, ViewGroup.class);
				velteviaOnRestoreInstanceState.invoke(null, savedState, main_view);
			}
		} catch (Exception e) {
			e.printStackTrace();
			velteviaClass = null;
		}
    }
    
    /**
     * From API 19 on, the view ends with layout-stable, hide-navigation, fullscreen and
     * immersive-sticky flags. On API 19 the first call is followed by the sticky set, which
     * replaces it. API 11 to 18 reset the flags to visible and then dim the bars with low profile.
     */
    @SuppressLint("NewApi")
	private void controlSystemUIFlag(View targetView) {
    	if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
    		if(android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
    			targetView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
               	targetView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    	}
    	else if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
    		targetView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    		targetView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    	} else if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		targetView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    		targetView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    	}
    }

	// hack for some devices, after closing the keyboard, the screen exits immersive ui,
	// this function can determine when to restore full screen, and then apply them.
	public void restoreImmersiveModeDelayed() {
		final View main_view = findViewById(getResources().getIdentifier("main_layout", "id", getPackageName()));
		Runnable delayRestoreImmersiveCallbacks = new Runnable() {
			@Override
			public void run() {
				controlSystemUIFlag(main_view);
			}
		};

		// Apply immersive mode right away as well as after the delay.
		controlSystemUIFlag(main_view);

		// The second pass runs 3000 ms later on the view's handler; getHandler needs the view to
		// be attached to a window.
		main_view.getHandler().removeCallbacks(delayRestoreImmersiveCallbacks);
		main_view.getHandler().postDelayed(delayRestoreImmersiveCallbacks, 3000);
	}

    /**
     * Every key press is passed to the GL view, and its return value tells Android whether the key
     * was consumed.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent msg) {
    	// on KitKat, restore immersive mode after back and volume keys
		if(android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT
			&& (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)  ) {
			restoreImmersiveModeDelayed();
		}
    	return mGLView.onKeyDown(keyCode, msg);
    }
	
    /**
     * Runs on the UI thread, so callers on other threads can use it. The align codes tl, tr, bl
     * and br pin the button to a parent corner. Any other string adds no rule, so the button sits
     * at the parent's top left. Margins are in pixels. The button appears only if Google services
     * created it and initGooglePlusOneButton has already added it to the layout.
     */
    public void showAppPlusOneButton(final String align, final int pad_l, final int pad_t, final int pad_r, final int pad_b)
    {
    	runOnUiThread(new Runnable() {
    		public void run() {
    			if(mPlusOneButton != null)
    			{
    				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    				if(align.equals("tl"))
    				{
    					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    					lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    				}
    				else if(align.equals("tr"))
    				{
    					lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    					lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    				}
    				else if(align.equals("bl"))
    				{
    					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    					lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    				}
    				else if(align.equals("br"))
    				{
    					lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    					lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    				}
    				lp.setMargins(pad_l, pad_t, pad_r, pad_b);
    				mPlusOneButton.setLayoutParams(lp);
    				mPlusOneButton.setVisibility(View.VISIBLE);
    			}
    		}
    	});
    }
    
    /**
     * Hides the button but keeps it in the layout, so showAppPlusOneButton can bring it back.
     */
    public void hideAppPlusOneButton()
    {
       	runOnUiThread(new Runnable() {
    		public void run() {
    			if(mPlusOneButton != null)
    				mPlusOneButton.setVisibility(View.INVISIBLE);
    		}
    	});
    }
    
    /**
     * Uses the same align codes and margins as showAppPlusOneButton. It adds the button to
     * mMainView in a hidden state, so it must run once before any show call. Unlike the show
     * method, it runs on the calling thread.
     */
    public void initGooglePlusOneButton(final String align, final int pad_l, final int pad_t, final int pad_r, final int pad_b) {
   		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if(align.equals("tl"))
		{
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}
		else if(align.equals("tr"))
		{
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}
		else if(align.equals("bl"))
		{
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		else if(align.equals("br"))
		{
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		lp.setMargins(pad_l, pad_t, pad_r, pad_b);
	   	mPlusOneButton.setLayoutParams(lp);
		mMainView.addView(mPlusOneButton);
		mPlusOneButton.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Posts to the UI thread of the live activity; when getActivity returns null, the runnable is
     * dropped without running.
     */
    public static void runOnMainThread(Runnable runnable)
    {
    	Activity activity = getActivity();
    	if (activity != null)
    	{
    		activity.runOnUiThread(runnable);
    	}
   
    }
    
    /**
     * Keeps the display awake through the GL surface holder while that surface is shown.
     */
    public void setKeepScreenOn(boolean keepScreenOn){
    	mGLView.getHolder().setKeepScreenOn(keepScreenOn);
    }

	@Override
	public void showAlertDialog(AlertDialogFragment alert) {
		// Any dialog already under DIALOG_TAG is removed in the same transaction, so alerts shown
		// here replace each other instead of stacking. commitAllowingStateLoss lets this run even
		// after onSaveInstanceState.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
		if(prev!= null) {
			ft.remove(prev);
		}
		
		ft.add(alert, DIALOG_TAG);
		ft.commitAllowingStateLoss();
	}
	
	@Override
	public void showLoadingDialog(LoadingDialogFragment dialog) {
		// The previous loading dialog is dismissed on its own, then the new one is added under
		// LOADING_TAG.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		LoadingDialogFragment prev = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag(LOADING_TAG);
		if(prev != null) {
			prev.dismissAllowingStateLoss();
		}
		ft.add(dialog, LOADING_TAG);
		ft.commitAllowingStateLoss();
	}
	
	@Override
	public void dismissLoadingDialog() {
		LoadingDialogFragment dlg = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag(LOADING_TAG);
		if(dlg != null)
			dlg.dismissAllowingStateLoss();
	}
	
	/**
	 * Collects every permission the manifest requests that is not yet granted, and asks for all of
	 * them in one request with code 0. The answer reaches PermissionManager through
	 * onRequestPermissionsResult. If all are already granted, the request is made with an empty
	 * array.
	 */
	public void grantAllDangerousPermissions() {
		try {	
			String[] manifestPermissions = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
			ArrayList<String> permissionToRequest = new ArrayList<String>();
			if (null != manifestPermissions && manifestPermissions.length > 0) {
				for (int i = 0; i < manifestPermissions.length; i++) {
					String permission = manifestPermissions[i];
					if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
						Log.d("DCPortableGameClient", "The permission is: " + permission);
						permissionToRequest.add(permission);
					}
				}
				ActivityCompat.requestPermissions(this, permissionToRequest.toArray(new String[permissionToRequest.size()]), 0);
			}	
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionManager.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }
        
	public static boolean getIsSurfaceViewInUse() {
		return isSurfaceViewInUse;
	}
        
    public static void setIsSurfaceViewInUse(boolean isInUse) {
    	isSurfaceViewInUse = isInUse;
    }

	// With auto-rotate on, keep the screen in the sensor orientation family chosen at launch.
	@Override
	public void onOrientationChanged(int orientation) {
		// Runs only while auto-rotate is on and the launch orientation is a sensor one. In sensor
		// landscape, a LANDSCAPE or PORTRAIT report locks LANDSCAPE, and either reverse report
		// locks REVERSE_LANDSCAPE; sensor portrait maps the same way onto PORTRAIT and
		// REVERSE_PORTRAIT. A report equal to previousOrientation is skipped: in sensor landscape,
		// a LANDSCAPE report after LANDSCAPE was locked does nothing.
		if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
			
			if(currentScreenOrientation ==  ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
				if (orientation != previousOrientation) {
					if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						previousOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					} else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
						previousOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					} 
				}
			}
			else if(currentScreenOrientation ==  ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
				if(orientation != previousOrientation) {
					if(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
						this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						previousOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					}
					else if(orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
						this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
						previousOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					}
				}
			}
		}
	}
}
