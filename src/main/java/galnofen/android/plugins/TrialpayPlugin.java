/*
 * Offers the Trialpay offerwall as a takeover through the host's plugin system. init configures
 * the shared TrialpayManager and registers this plugin as its event listener. loadTakeover opens
 * the offerwall for offerwall requests and queues them, and onEvent dismisses the oldest queued
 * request when an offerwall close event arrives. Requests with any other feature fail.
 */
package galnofen.android.plugins;

import com.trialpay.android.base.TrialpayManager;

import java.util.concurrent.ConcurrentLinkedQueue;

import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.annotations.Plugin;
import galnofen.android.takeover.exception.TakeoverException;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;
import galnofen.android.util.Logger;

@Plugin(version="1.2")
public class TrialpayPlugin extends BasePlugin implements TakeoverPlugin, galnofen.android.core.plugin.interfaces.Plugin, TrialpayManager.EventListener {
    private static final String KEY_INTEGRATION_CODE = "integrationCode";
    private static final String DEFAULT_TOUCHPOINT = "_";
    private static final Logger log = new Logger(TrialpayPlugin.class);

    // Takeovers whose offerwall is open, waiting for the close event
    private final ConcurrentLinkedQueue<TakeoverRequest> takeoverRequests = new ConcurrentLinkedQueue<TakeoverRequest>();


    /**
     * Requires the integrationCode envar and throws IllegalArgumentException without it. The
     * session id is set to the device install id, and the code is registered under the single
     * touchpoint "_" used for every offerwall.
     */
    @Override
    public void init() {
        String integrationCode = getEnvars().optString(KEY_INTEGRATION_CODE, null);
        if (integrationCode == null) throw new IllegalArgumentException("invalid integration code");
        TrialpayManager trialpayManager = TrialpayManager.getInstance(
                getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity());
        trialpayManager.setSid(getGalnofenContext().getDeviceId().getInstallId());
        trialpayManager.registerVic(DEFAULT_TOUCHPOINT, integrationCode);
        trialpayManager.setOnEventListener(this);
    }

    @Override
    public boolean isAvailable(TakeoverRequest takeoverRequest) {
        return takeoverRequest.getFeature().equals("offerwall");

    }

    @Override
    public void loadTakeover(TakeoverRequest takeoverRequest) {
        if (takeoverRequest.getFeature().equals("offerwall")) {
            // Load is reported before showBuiltInView is checked, so the host callback must set it
            // during onTakeoverLoad for the offerwall to open.
            takeoverRequest.getCallback().onTakeoverLoad(takeoverRequest.getTakeoverEvent(),
                    takeoverRequest.getTakeoverResponse());
            if (takeoverRequest.getTakeoverResponse().isShowBuiltInView()) {
                TrialpayManager.getInstance(takeoverRequest.getTakeoverEvent().getActivity()).openOfferwall(DEFAULT_TOUCHPOINT);
                // A request is queued only once the offerwall is opened, so a later close event
                // has a request to dismiss.
                takeoverRequests.offer(takeoverRequest);
            } else {
                takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(),
                        new TakeoverException(String.format(
                                "Not showing %s takeover. Reason: [takeoverResponse showBuiltInView] not called", "TrialPay")));
            }
        } else {
            TakeoverException e = new TakeoverException(String.format(
                    "Feature %s is not supported", takeoverRequest.getFeature()));
            takeoverRequest.getTakeoverEvent().addException(e);
            takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), e);
        }
    }

    @Override
    public TakeoverRequest setDefaultValues(TakeoverRequest takeoverRequest) {
        // A request without a feature is treated as an offerwall request, which isAvailable
        // accepts.
        if (takeoverRequest.getFeature() == null) {
            takeoverRequest.setFeature("offerwall");
        }
        return takeoverRequest;
    }

    public void onEvent(String event) {
        if ("offerwall_close".equals(event)) {
            // Closes are matched to requests first in, first out; a close with an empty queue is
            // ignored.
            TakeoverRequest takeoverRequest = takeoverRequests.poll();
            if (takeoverRequest != null) {
                takeoverRequest.getCallback()
                        .onTakeoverDismiss(takeoverRequest.getTakeoverEvent());
            }
        }
    }
}
