package galnofen.android.messaging;

import galnofen.android.coupon.CouponInfo;
import galnofen.android.impl.CargoSupport;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.TextSupport;
import galnofen.android.messaging.impl.assembler.AcknowledgmentFactory;
import galnofen.android.virtualitem.VirtualItemBundle;

import org.json.JSONObject;

/**
 * CouponMessage represents a coupon campaign message.
 */
public class CouponMessage extends Message<CouponAcknowledgment> implements TextSupport, 
	CargoSupport, CouponInfo  {
	
	/**
	 * Supplied by the caller and used only to build this message's acknowledgment. All fields are
	 * final, so a message never changes after construction.
	 */
	private final AcknowledgmentFactory<CouponMessage, CouponAcknowledgment> acknowledgmentFactory;
	private final String couponCode;
	private final String name;
	private final String description;
	private final String image;
	private final long startTime;
	private final long endTime;
	private final VirtualItemBundle virtualItemBundle;
	
	public CouponMessage(JSONObject payload, SourceAddress sourceAddress, TargetAddress targetAddress, 
			AcknowledgmentFactory<CouponMessage, CouponAcknowledgment> acknowledgmentFactory,
			String couponCode, String name, String description, String image, long startTime, long endTime, 
			VirtualItemBundle virtualItemBundle) throws Exception {
		// The base constructor takes the raw payload and addresses. This constructor is declared
		// to throw, so a failing payload aborts construction.
		super(payload, sourceAddress, targetAddress);
		this.acknowledgmentFactory = acknowledgmentFactory;
		this.couponCode = couponCode;
		this.name = name;
		this.description = description;
		this.image = image;
		this.startTime = startTime;
		this.endTime = endTime;
		this.virtualItemBundle = virtualItemBundle;
	}
	
	@Override
	protected CouponAcknowledgment getAcknowledgmentFromDisk() {
		// Builds the acknowledgment through the factory given at construction and passes this
		// message in. No file access happens in this method.
		return acknowledgmentFactory.createAcknowledgment(this);
	}
	
	/**
	 * Gets the coupon code.
	 * 
	 * @return The coupon code associated to the coupon.
	 */
	public String getCode() {
		return couponCode;
	}
	
	/**
	 * Gets the display name of the coupon.
	 * 
	 * @return The name of the coupon.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Gets the description of the coupon.
	 * 
	 * @return The description of the coupon.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Returns the image string exactly as passed to the constructor.
	 */
	public String getImage() {
		return image;
	}
	
	/**
	 * Gets the time at which the coupon campaign starts.
	 * 
	 * @return The coupon campaign start time.
	 */
	public long getStartTime() {
		return startTime;
	}
	
	/**
	 * Gets the time at which the coupon campaign ends.
	 * 
	 * @return The coupon campaign end time.
	 */
	public long getEndTime() {
		return endTime;
	}
	
	/**
	 * Gets the virtual items attached to the coupon.
	 * 
	 * @return The virtual item bundle of the coupon.
	 */
	public VirtualItemBundle getVirtualItemBundle() {
		return virtualItemBundle;
	}
	
	/**
	 * Gets the text content of the message.
	 * 
	 * @return The text of the message, or null if no text exists.
	 */
	public String getText() {
		// Passing null as the default means a message without text yields null rather than a
		// placeholder.
		return super.getTextInternal(null);
	}

	/**
	 * Gets the text content of the message. If the message does not have text,
	 * the defaultValue is returned.
	 * 
	 * @param defaultValue Text to return if no text exists.
	 * @return The text of the message, or the defaultValue if no text exists.
	 */
	public String getText(String defaultValue) {
		return super.getTextInternal(defaultValue);
	}
	
	/**
	 * Retrieve the raw cargo of the campaign.
	 * @return The raw cargo of the message.
	 */
	public JSONObject getCargo() {
		return super.getCargo();
	}
	
	/**
	 * Creates a new SendCouponAcknowledgmentCommand object for reporting an acknowledgment to the server.
	 * 
	 * @return Returns a SendCouponAcknowledgmentCommand object.
	 */
	public SendCouponAcknowledgmentCommand sendAcknowledgment() {
		// Each call creates a new command bound to the shared GalnofenInternal instance. Nothing is
		// sent until that command is run.
		return new SendCouponAcknowledgmentCommand(GalnofenInternal.getInstance(), this);
	}
}
