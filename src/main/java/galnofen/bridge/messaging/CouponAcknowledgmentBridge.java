/*
 * Exposes a CouponAcknowledgment to a host runtime through static methods that take and return
 * strings. The constructor entry deserializes a JSON payload and a coupon message, builds the
 * acknowledgment, hands it to ObjectManager.retainObject and serializes that result as a bridge
 * result. The getter looks an acknowledgment up by a long address through ObjectManager and
 * serializes its message.
 */
package galnofen.bridge.messaging;

import galnofen.android.messaging.CouponAcknowledgment;
import galnofen.android.messaging.CouponMessage;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.ObjectManager;
import galnofen.bridgehelper.SerializationHelper;
import galnofen.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class CouponAcknowledgmentBridge {
    //-----------------------------------------
    // Constructors
    //-----------------------------------------
    public static String CouponAcknowledgment____JSONObject_CouponMessage(String jsonData, String message)
    {
        try
        {
            JSONObject typedData = SerializationHelper.deserialize(jsonData, new TypeToken<JSONObject>() {});
            CouponMessage typedMessage = SerializationHelper.deserialize(message, new TypeToken<CouponMessage>() {});
            CouponAcknowledgment result = new CouponAcknowledgment(typedData, typedMessage);
            // Retaining the object in ObjectManager lets later calls, such as the getter below,
            // find it by address.
            return SerializationHelper.serializeAsBridgeResult(ObjectManager.retainObject(result));
        }
        catch (Exception e)
        {
            LogUtil.e("Exception:", e);
        
            // A failure here reaches the caller as a serialized exception, while the getter
            // reports failure as null.
            return SerializationHelper.serializeThrownException(e);
        }
    }

    //-----------------------------------------
    // Getter
    //-----------------------------------------
    public static String getMessage___CouponMessage(long address)
    {
        try
        {
            CouponAcknowledgment ack = (CouponAcknowledgment)ObjectManager.getObject(address);
            // This assert runs only when assertions are enabled; otherwise a missing object fails
            // on the next line with a NullPointerException, which the catch turns into null.
            assert ack != null;
            
            CouponMessage property = ack.getMessage();
            return SerializationHelper.serialize(property, String.class);
        }
        catch (Exception e)
        {
            LogUtil.e("Exception:", e);
        
            return null;
        }
    }

}
