/*
 * Exposes the fields and actions of a CouponMessage to a host runtime, one static method per
 * member. Every method takes a long address, resolves it to a CouponMessage through ObjectManager,
 * calls one member and returns the value to the host. Plain strings and longs are returned as they
 * are, while object values such as bundles, cargo, commands and acknowledgments are serialized to
 * strings first. Any exception is logged and turned into a fallback value, null for string results
 * and 0 for long results, so the host never sees it thrown.
 */
package galnofen.bridge.messaging;

import galnofen.android.messaging.CouponAcknowledgment;
import galnofen.android.messaging.CouponMessage;
import galnofen.android.virtualitem.VirtualItemBundle;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.ObjectManager;
import galnofen.bridgehelper.SerializationHelper;

import org.json.JSONObject;

public class CouponMessageBridge {
    //-----------------------------------------
    // Getter
    //-----------------------------------------
    public static String getCode___String(long address)
    {
        try
        {
            CouponMessage couponMessage = (CouponMessage)ObjectManager.getObject(address);
            // With assertions off, a missing object shows up as a NullPointerException on the next
            // call, which the catch below absorbs.
            assert couponMessage != null;
            
            // Strings cross the bridge directly, with no serialization step.
            return couponMessage.getCode();
        }
        catch (Exception e)
        {
            LogUtil.e("Exception:", e);
        
            // Null here cannot be told apart from a coupon whose code is itself null.
            return null;
        }
    }
    public static String getName___String(long address)
    {
        try
        {
            CouponMessage couponMessage = (CouponMessage)ObjectManager.getObject(address);
            assert couponMessage != null;
            
            return couponMessage.getName();
        }
        catch (Exception e)
        {
            LogUtil.e("Exception:", e);
        
            return null;
        }
    }
    public static String getDescription___String(long address)
    {
        try
        {
            CouponMessage couponMessage = (CouponMessage)ObjectManager.getObject(address);
            assert couponMessage != null;
            
            return couponMessage.getDescription();
        }
        catch (Exception e)
        {
            LogUtil.e("Exception:", e);
        
            return null;
        }
    }

    public static String getImage___String(long address)
    {
        try
        {
            CouponMessage couponMessage = (CouponMessage)ObjectManager.getObject(address);
            assert couponMessage != null;
            
            return couponMessage.getImage();
        }
        catch (Exception e)
        {
            LogUtil.e("Exception:", e);
        
            return null;
        }
    }
    public static long getStartTime___long(long address)
    {
        try
        {
            CouponMessage couponMessage = (CouponMessage)ObjectManager.getObject(address);
            assert couponMessage != null;
            
            // The time is passed back as the raw long that getStartTime returns.
            return couponMessage.getStartTime();
        }
        catch (Exception e)
        {
            LogUtil.e("Exception:", e);
        
            // A failed lookup yields 0, the same value a coupon whose start time really is 0 would
            // return.
            return 0;
        }
    }

    public static long getEndTime___long(long address)
    {
        try
        {
            CouponMessage couponMessage = (CouponMessage)ObjectManager.getObject(address);
            assert couponMessage != null;
            
            return couponMessage.getEndTime();
        }
        catch (Exception e)
        {
            LogUtil.e("Exception:", e);
        
            // As with the start time, 0 stands for both a failure and a real zero.
            return 0;
        }
    }

    public static String getVirtualItemBundle___VirtualItemBundle(long address)
    {
        try
        {
            CouponMessage couponMessage = (CouponMessage)ObjectManager.getObject(address);
            assert couponMessage != null;
            
            VirtualItemBundle property = couponMessage.getVirtualItemBundle();
            // The bundle is an object, so it is serialized to a string before it is returned.
            return SerializationHelper.serialize(property, String.class);
        }
        catch (Exception e)
        {
            LogUtil.e("Exception:", e);
        
            return null;
        }
    }

    public static String getText___String(long address)
    {
        try
        {
            CouponMessage couponMessage = (CouponMessage)ObjectManager.getObject(address);
            assert couponMessage != null;
            
            // Unlike the overload below, this variant takes no fallback value.
            return couponMessage.getText();
        }
        catch (Exception e)
        {
            LogUtil.e("Exception:", e);
        
            return null;
        }
    }

    public static String getText___String_String(long address, String defaultValue)
    {
        try
        {
            CouponMessage couponMessage = (CouponMessage)ObjectManager.getObject(address);
            assert couponMessage != null;
            
            // The defaultValue argument is passed through unchanged.
            return couponMessage.getText(defaultValue);
        }
        catch (Exception e)
        {
            LogUtil.e("Exception:", e);
        
            return null;
        }
    }

    public static String getCargo___JSONObject(long address)
    {
        try
        {
            CouponMessage couponMessage = (CouponMessage)ObjectManager.getObject(address);
            assert couponMessage != null;
           
            // The cargo JSONObject is also serialized to a string rather than returned as an
            // object.
            JSONObject property = couponMessage.getCargo();
            return SerializationHelper.serialize(property, String.class);
        }
        catch (Exception e)
        {
            LogUtil.e("Exception:", e);
        
            return null;
        }
    }

    public static String sendAcknowledgment___SendCouponAcknowledgmentCommand(long address)
    {
        try
        {
            CouponMessage couponMessage = (CouponMessage)ObjectManager.getObject(address);
            assert couponMessage != null;
            
            // Calling sendAcknowledgment here starts the send, and the command object it returns
            // is serialized for the host.
            return SerializationHelper.serialize(couponMessage.sendAcknowledgment(), String.class);
        }
        catch (Exception e)
        {
            LogUtil.e("Exception:", e);
        
            return null;
        }
    }
    public static String getAcknowledgment___CouponAcknowledgment(long address)
    {
        try
        {
            CouponMessage couponMessage = (CouponMessage)ObjectManager.getObject(address);
            assert couponMessage != null;
            
            // The acknowledgment is serialized as a value and is not retained in ObjectManager,
            // unlike the one the acknowledgment constructor bridge builds.
            CouponAcknowledgment result = couponMessage.getAcknowledgment();
            
            return SerializationHelper.serialize(result, String.class);
        }
        catch (Exception e)
        {
            LogUtil.e("Exception:", e);
        
            return null;
        }
    }
}
