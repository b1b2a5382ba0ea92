package galnofen.android.coupon;

import galnofen.android.virtualitem.VirtualItemBundle;

/**
 * A coupon: its code, what it shows, when it runs and the virtual items it gives.
 */
public interface CouponInfo {
	String getCode();

	String getName();

	String getDescription();

	String getImage();

	long getStartTime();

	long getEndTime();

	VirtualItemBundle getVirtualItemBundle();
}
