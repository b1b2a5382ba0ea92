/*
 * Serves banner ads from the Amazon ads SDK through the host's plugin system. Each loadAd call
 * creates an AmazonAdProxy, which builds an AdLayout, starts loading it and relays the SDK's load,
 * collapse and failure callbacks to the BannerAdEvent's callback. Envars supply the app key and
 * the testing and logging flags, which are applied on load and on every update. The proxies map
 * ties each proxy to its activity so onDestroy can destroy just that activity's ad views.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.widget.LinearLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import galnofen.android.bannerad.BannerAdEvent;
import galnofen.android.bannerad.BannerAdResponse;
import galnofen.android.bannerad.exception.BannerAdException;
import galnofen.android.bannerad.impl.plugin.interfaces.AdPlugin;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.annotations.Plugin;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.core.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.core.ui.Dimension;
import galnofen.android.core.ui.DimensionComparator;
import galnofen.android.util.Logger;

@Plugin(version = "1.0")
public class AmazonadsPlugin extends BasePlugin implements
        galnofen.android.core.plugin.interfaces.Plugin, AdPlugin, EnvarsLifecycleCallback,
        ActivityLifecycleCallback{
    private static Logger log = new Logger(AmazonadsPlugin.class);
    /**
     * Remembers the activity each proxy was created for, so onDestroy destroys only the ad views
     * of the activity going away, and drops their entries.
     */
    private HashMap<AmazonAdProxy, Activity> proxies = new HashMap<AmazonadsPlugin.AmazonAdProxy, Activity>();

    /**
     * There is one proxy per load request. It is its own AdListener, so every SDK callback for its
     * AdLayout arrives here with the originating event at hand.
     */
    class AmazonAdProxy implements AdListener{
        private BannerAdEvent bannerAdEvent;
        private BannerAdResponse bannerAdResponse;
        private AdLayout adView;

        AmazonAdProxy(BannerAdEvent bannerAdEvent, boolean isAutoSize) {
            this.bannerAdEvent = bannerAdEvent;
            bannerAdResponse = new BannerAdResponse();

            // Auto size is the default; only when autoSize is false is a fixed AdSize built from
            // the best fit for the requested banner dimensions.
            AdSize adSize = AdSize.SIZE_AUTO;
            if(!isAutoSize){
                Dimension bestFitDimension = getAdContentSize(bannerAdEvent);
                adSize = new AdSize(bestFitDimension.getWidth(),bestFitDimension.getHeight());
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            adView = new AdLayout(bannerAdEvent.getActivity(), adSize);
            adView.setLayoutParams(lp);
            // The listener is attached before loadAd so no load result can be missed.
            adView.setListener(this);
            adView.loadAd(new AdTargetingOptions());
        }

        @Override
        public void onAdLoaded(AdLayout adLayout, AdProperties adProperties) {
            // The loaded AdLayout itself becomes the banner view handed to the host callback.
            bannerAdResponse.setBannerAdView(adLayout);
            bannerAdEvent.getCallback().onBannerAdLoad(bannerAdEvent, bannerAdResponse);
        }

        @Override
        public void onAdExpanded(AdLayout adLayout) {
        }

        /**
         * A collapse after expansion is reported to the host as a dismiss; expansion itself is not
         * reported.
         */
        @Override
        public void onAdCollapsed(AdLayout adLayout) {
            bannerAdEvent.getCallback().onBannerAdDismiss(bannerAdEvent);
        }

        @Override
        public void onAdFailedToLoad(AdLayout adLayout, AdError adError) {
            // The failure is both recorded on the event and passed to the callback, with the SDK's
            // error code and message in the text.
            BannerAdException e = new BannerAdException("Amazon Ads Returned fail ("+adError.getCode()+"):" + adError.getMessage());
            bannerAdEvent.addException(e);
            bannerAdEvent.getCallback().onBannerAdFail(bannerAdEvent, e);
        }

        public AdLayout getAdView(){
            return this.adView;
        }

        // Picks the supported Amazon ad size closest to the requested banner size
        private Dimension getAdContentSize(BannerAdEvent bannerAdEvent) {
            Dimension SIZE_1024x50 = new Dimension(AdSize.SIZE_1024x50.getWidth(), AdSize.SIZE_1024x50.getHeight());
            Dimension SIZE_300x250 = new Dimension(AdSize.SIZE_300x250.getWidth(), AdSize.SIZE_300x250.getHeight());
            Dimension SIZE_300x50 = new Dimension(AdSize.SIZE_300x50.getWidth(), AdSize.SIZE_300x50.getHeight());
            Dimension SIZE_320x50 = new Dimension(AdSize.SIZE_320x50.getWidth(), AdSize.SIZE_320x50.getHeight());
            Dimension SIZE_600x90 = new Dimension(AdSize.SIZE_600x90.getWidth(), AdSize.SIZE_600x90.getHeight());
            Dimension SIZE_728x90 = new Dimension(AdSize.SIZE_728x90.getWidth(), AdSize.SIZE_728x90.getHeight());

            // The candidate list holds the six fixed SDK sizes; the comparator chooses among them
            // based on the requested width and height.
            ArrayList<Dimension> dimensions = new ArrayList<Dimension>();
            dimensions.add(SIZE_1024x50);
            dimensions.add(SIZE_300x250);
            dimensions.add(SIZE_300x50);
            dimensions.add(SIZE_320x50);
            dimensions.add(SIZE_600x90);
            dimensions.add(SIZE_728x90);

            DimensionComparator comparator = new DimensionComparator(dimensions);
            Dimension bannerAdSizeDimension = bannerAdEvent.getBannerSizeDimension();
            return comparator.getBestFitDimension(bannerAdSizeDimension.getWidth(), bannerAdSizeDimension.getHeight());
        }
    }

    @Override
    public void init() {
    }

    @Override
    public boolean isAvailable(BannerAdEvent bannerAdEvent) {
        return getGalnofenContext().isOnline();
    }

    @Override
    public void loadAd(BannerAdEvent bannerAdEvent) {
        // autoSize defaults to true when the envar is absent.
        boolean isAutoSize = this.getEnvars().optBoolean("autoSize", true);
        AmazonAdProxy amazonAdProxy = new AmazonAdProxy(bannerAdEvent, isAutoSize);
        proxies.put(amazonAdProxy, bannerAdEvent.getActivity());
    }

    public void onEnvarsUpdate() {
        String appKey = this.getEnvars().optString("appKey");
        // A missing or empty appKey leaves any key set earlier in place.
        if(appKey != null && !appKey.equals("")){
            AdRegistration.setAppKey(appKey);
        }

        // The debug and logging flags are pushed to the SDK on every update, so they always follow
        // the current envars.
        boolean debug = this.getEnvars().optBoolean("debug");
        AdRegistration.enableTesting(debug);

        boolean logging = this.getEnvars().optBoolean("logging");
        AdRegistration.enableLogging(logging);
    }

    public void onEnvarsLoad() {
        this.onEnvarsUpdate();
    }

    @Override
    public void onDestroy(Activity activity) {
        // Proxies are matched by identity to the destroyed activity. Removal happens after the
        // loop, since removing entries during this iteration would break the iterator.
        for(Map.Entry<AmazonAdProxy, Activity> entry:proxies.entrySet()){
            AmazonAdProxy amazonAdProxy = entry.getKey();
            Activity proxyActivity = entry.getValue();
            if(proxyActivity==activity)
                amazonAdProxy.adView.destroy();
        }
        // Removing through the values view deletes every map entry whose activity equals the one
        // destroyed.
        proxies.values().removeAll(Collections.singleton(activity));
    }
}
