/*
 * Connects the host plugin framework to the MonetizationManager ad SDK. Lifecycle callbacks create
 * and release an SDK session, takeover requests fetch and show ads, currency redemptions are
 * routed as product messages, and app events are reported as numeric action codes. init marks the
 * plugin active and builds the session listener, which later overwrites the active and offerwall
 * flags with the session result. onCreate and onResume pass that listener to createSession,
 * onResume also redeems currency, and onDestroy releases the SDK. isAvailable reads the shared
 * flags, so offerwall stays unavailable until a session reports it enabled.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nativex.common.ReferralReceiver;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.business.Balance;
import com.nativex.monetization.communication.RedeemCurrencyData;
import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.listeners.CurrencyListenerBase;
import com.nativex.monetization.listeners.CurrencyListenerV2;
import com.nativex.monetization.listeners.OnAdEvent;
import com.nativex.monetization.listeners.SessionListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import galnofen.android.appevent.AppEventCallback;
import galnofen.android.core.messages.MessageRouter;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.annotations.Plugin;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.core.plugin.interfaces.InstallReferralPlugin;
import galnofen.android.core.plugin.interfaces.MessagesPlugin;
import galnofen.android.takeover.exception.TakeoverException;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;
import galnofen.android.util.JsonHelper;
import galnofen.android.util.Logger;
import galnofen.android.util.Mappings;
import galnofen.android.virtualstore.impl.message.ProductMessageFactory;

import org.json.JSONObject;

/**
 * <p>Plugin for playing W3i Ads</p>
 * <ul>
 * <li>Takeover plugin</li>
 * <li>Plugin Lifecycle</li>
 * <li>Receiver external app</li>
 * </ul>
 * 
 * <p><b>envars:</b></p>
 * <ul>
 * <li>string appId: application id</li>
 * <li>boolean debug: turn on/off for debug mode</li>
 * <li>ppa: ppa event mapping</li>
 * <li>rewards : rewards
 *     <ul>
 *     <li>offerwall: 
 *     <ul>
 *     <li>defaultProductId:</li>
 *     </ul>
 *     </li>
 *     </ul>
 * </li>
 * </ul>
 */
@Plugin(preload=true, version="1.5")
public class W3iPlugin extends BasePlugin implements TakeoverPlugin, MessagesPlugin, InstallReferralPlugin, galnofen.android.core.plugin.interfaces.Plugin, ActivityLifecycleCallback, AppEventCallback {
	private static final Logger log = new Logger(W3iPlugin.class);
    
	/**
	 * Rebuilt on every init call and handed to createSession by onCreate and onResume.
	 */
	private SessionListener sessionListener;
	private boolean ignoreMessage = false;
	/**
	 * Set by init, overwritten by each session result, cleared by onDestroy; gates availability
	 * and SDK release.
	 */
	private AtomicBoolean isActive= new AtomicBoolean(false);
	/**
	 * Written only by the session callback, so it stays false until a session completes.
	 */
	private final AtomicBoolean bIsOfferWallEnabled = new AtomicBoolean(false);
    
    /**
     * init parameters and call back methods
     */
	@Override
	public void init(){
		
		// Runs the one-time setup once per active period; after onDestroy clears the flag, the
		// next init repeats it.
		if (!isActive.get())	{
			Activity currentActivity= getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity();
			if (currentActivity != null) {
				getEnvars().optBoolean("debug", false);
			}
			// SDK logging follows the debug envar, but is only configured when an appId is set.
			if (getEnvars().has("appId")){
				MonetizationManager.enableLogging(getEnvars().optBoolean("debug", false));
			}
			isActive.set(true);
		}
		
		sessionListener = new SessionListener() {
            
            @Override
            public void createSessionCompleted(boolean isActive, boolean isOfferWallEnabled, String logMessage) {
                // The qualified name is needed because the callback parameter shadows the field.
                W3iPlugin.this.isActive.set(isActive);
                bIsOfferWallEnabled.set(isOfferWallEnabled);
            }
        };
		
	}
	
	/**
     * Check messages from W3i 
     */
	@Override
	public void checkMessages() {
		if (!ignoreMessage) {
			init();
			// Redeemed balances reach the host as product messages through this listener.
			CurrencyListenerBase currencyListener = new CurrencyListenerV2() {
			    public void onRedeem(RedeemCurrencyData info) {
	                List<Balance> balances = info.getBalances();
	                if (balances != null){
	                    // Each balance becomes its own message, and the product id is looked up
	                    // again for each one.
	                    for (int i = 0; i < balances.size(); i++) {
	                        /*
	                         * Route each redeemed balance as a product message
	                         * for the default offerwall product
	                         */
	                        String productId = JsonHelper.traverse(getEnvars(), "rewards", "offerwall", "defaultProductId").asString(null);
	                        // Without a configured default offerwall product, the balance is only
	                        // logged and dropped.
	                        if (productId != null) {
				// The amount string is parsed as an int, so an amount of "50" routes 50 units of
				// the product with source "w3i"; a non-numeric amount throws and skips the
				// remaining balances.
				JSONObject msgData = ProductMessageFactory.createProductMessageJson(productId, Integer.parseInt(balances.get(i).getAmount()), null, "w3i");
				MessageRouter.routeMessage(msgData, getGalnofenServices().getMessageHandlerRegistry());
	                            log.d("w3i point ok ... adding %d", Integer.parseInt(balances.get(i).getAmount()));
	                            
	                        } else {
	                            log.d("productId not found");
	                        }
	                    }
	                }
	                
	                
	                log.d("w3i message received.");
			    }
			};
			// The listener is registered before redeemCurrency so the redemption result reaches
			// it.
			MonetizationManager.setCurrencyListener(currencyListener);
			MonetizationManager.redeemCurrency();
			
			log.d("w3i message requested.");
		}
	}
	
	/**
	 * 
	 * fetch ad from W3i
	 * 
	 * @param takeoverRequest {@link TakeoverRequest}
	 */
	@Override
	public void loadTakeover(TakeoverRequest takeoverRequest) {
		try {
		    init();
		    // Only three features are accepted; a null feature throws here and is reported through
		    // the catch below.
		    if(!takeoverRequest.getFeature().equals("featured") &&
			!takeoverRequest.getFeature().equals("offerwall") && 
			!takeoverRequest.getFeature().equals("video")){
			    
			TakeoverException ex = new TakeoverException(String.format("Feature %s is not supported", takeoverRequest.getFeature()));
			takeoverRequest.getTakeoverEvent().addException(ex);
			takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), ex);
			return;
		    }
		    
			AdEventObserver adEventObserver = new AdEventObserver(takeoverRequest);
			// The observer receives the fetch result and, after a successful fetch, the show
			// events as well.
			MonetizationManager.fetchAd(takeoverRequest.getTakeoverEvent().getActivity(), takeoverRequest.getParam(), adEventObserver);
		} catch (Exception e) {
			TakeoverException ex = new TakeoverException(e);
			takeoverRequest.getTakeoverEvent().addException(ex);
			takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), ex);
		}
	}		
	
	private boolean shouldShowTakeover(TakeoverRequest takeoverRequest) {
	    // The ad is shown only when the takeover response has its built-in view flag set.
	    return takeoverRequest.getTakeoverResponse().isShowBuiltInView();
	}
	
	@Override
	public boolean isAvailable(TakeoverRequest takeoverRequest) {
	    boolean available = true;
	    // Every supported feature needs the device online and the plugin active; offerwall also
	    // needs the session's offerwall flag, and any other feature is unavailable.
	    if(takeoverRequest.getFeature().equals("featured")){
			if(!getGalnofenContext().isOnline() || !isActive.get())
			    available = false;
	    }
	    else if(takeoverRequest.getFeature().equals("offerwall")){
	        	if(!getGalnofenContext().isOnline() || !isActive.get() || !bIsOfferWallEnabled.get())
	        		available =  false;
	    }
	    else if(takeoverRequest.getFeature().equals("video")){
	            if(!getGalnofenContext().isOnline() || !isActive.get())
	                available =  false;
	    }else{
			available = false;
	    }
	    return available;
	}
	
	/**
	 * Bound to a single request and reused as the showAd listener, so display and dismissal events
	 * reach the same callback.
	 */
	public class AdEventObserver implements OnAdEvent {

		private TakeoverRequest takeoverRequest;

		public AdEventObserver(TakeoverRequest takeoverRequest) {
			this.takeoverRequest = takeoverRequest;
		}

		@Override
		public void onEvent(AdEvent event, String msg) {
			log.d("w3i AdEvent " + msg);
			switch (event) {
			case FETCHED:
				log.d("Ad ready to be shown");
				// The load callback fires before the show decision, so a request can receive a
				// load followed by a failure.
				takeoverRequest.getCallback().onTakeoverLoad(takeoverRequest.getTakeoverEvent(), takeoverRequest.getTakeoverResponse());
				if(shouldShowTakeover(takeoverRequest)){
				    MonetizationManager.showAd(takeoverRequest.getTakeoverEvent().getActivity(), takeoverRequest.getParam(), this);
				}else{
				    TakeoverException e = new TakeoverException(String.format("Not showing %s takeover. Reason: [takeoverResponse showBuiltInView] not called", "W3i"));
				    takeoverRequest.getTakeoverEvent().addException(e);
				    takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), e);
				}
				break;
			case DISPLAYED:
				log.d("Ad displayed");
				break;
			case DISMISSED:
				log.d("Ad dismissed");
				takeoverRequest.getCallback().onTakeoverDismiss(takeoverRequest.getTakeoverEvent());
				break;
			case ERROR:
				// The SDK message is logged above but not passed into this exception.
				takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), new TakeoverException("Takeover Fail"));
				break;
			case NO_AD:
				log.d("No Ad");
				takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), new TakeoverException("No Ad can be shown"));
				break;
			}
		}
	}
	
	/**
     * create W3i Session on <code>onCreate</code> lifecycle
     */
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        init();
        // The session is created only after init, so the listener passed here exists.
        MonetizationManager.createSession(getGalnofenContext().getContext(), getEnvars().optString("appId"), sessionListener);
    }
    
    /**
     * create W3i Session on <code>onResume</code> lifecycle
     * <code>checkMessage</code>
     */
    @Override
    public void onResume(Activity activity) {
        // A new session is requested on every resume, followed by a currency redemption.
        MonetizationManager.createSession(getGalnofenContext().getContext(), getEnvars().optString("appId"), sessionListener);
    	checkMessages();
    }

    /**
     * empty <code>onPause</code> lifecycle
     * 
     * @see {@link W3iPlugin#onResume(Activity)}
     */
    @Override
    public void onPause(Activity activity) {
    }

    /**
     * release sdk on <code>onDestroy</code> lifecycle
     */
    @Override
    public void onDestroy(Activity activity) {
        // Release happens only while active, so a repeated destroy does not release twice.
        if (isActive.get()) {
            MonetizationManager.release();
            isActive.set(false);
        }
    }
    
    /**
     * Pass install referrer data to W3i on <code>onInstall</code> lifecycle
     */
    @Override
    public void onInstall(Context context, Intent intent) {
    	// Forwards the install intent to the SDK's referral receiver.
    	new ReferralReceiver().onReceive(context, intent);
    	log.d("W3i Install Referrer Success");
    }
    
    @Override
    public TakeoverRequest setDefaultValues(TakeoverRequest takeoverRequest) {
        // Requests without a feature default to "featured", one of the three supported features.
        if(takeoverRequest.getFeature() == null)
            takeoverRequest.setFeature("featured");
        
        return takeoverRequest;
    }
    
    /**
     * Looks up the event name in the "ppa" envar mapping and expects a numeric result; mapping
     * "level_up" to "12" yields code 12, and a non-numeric result throws NumberFormatException.
     */
    private int getPpaCode(String eventName) {
	Mappings mappings = new Mappings(getEnvars().optJSONObject("ppa"));
	String mappedEventName = mappings.map(eventName);	
	return Integer.parseInt(mappedEventName);
    }

    @Override
    public void onEvent(String eventName, Map<String, String> args, Activity activity) {
	try{
	    int ppaCode = getPpaCode(eventName);
	    log.d("w3i reportEvent %s.", ppaCode);
	    MonetizationManager.actionTaken(ppaCode);
	}catch (NumberFormatException e) {
	    log.w("w3i reportEvent key: %s mapping not found.", eventName);
	}
    }
}
