/*
 * Static entry points for finding and sending coupon messages from a host runtime. Arguments that
 * arrive as strings are deserialized into typed objects, and the command that CouponMessages
 * returns is serialized back to a string. Failures are logged and reported as null.
 */
package galnofen.bridge.messaging;

import galnofen.android.messaging.CouponMessages;
import galnofen.android.messaging.SendableAddress;
import galnofen.android.virtualitem.VirtualItemBundle;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.SerializationHelper;
import galnofen.google.gson.reflect.TypeToken;

public class CouponMessagesBridge {
    //-----------------------------------------
    // Methods
    //-----------------------------------------
   public static String find___FindCouponMessagesCommand()
   {
       try
       {
           return SerializationHelper.serialize(CouponMessages.find(), String.class);
       }
       catch (Exception e)
       {
           LogUtil.e("Exception:", e);
       
           return null;
       }
   }

   public static String send___SendCouponMessageCommand_SendableAddress_String_String_VirtualItemBundle(String address, String code, String name, String bundle)
   {
       try
       {
           // The address and the bundle arrive serialized, while code and name are plain strings
           // passed through unchanged.
           SendableAddress typedAddress = SerializationHelper.deserialize(address, new TypeToken<SendableAddress>() {});
           VirtualItemBundle typedBundle = SerializationHelper.deserialize(bundle, new TypeToken<VirtualItemBundle>() {});
           
           // The command from CouponMessages.send is returned as a serialized string.
           return SerializationHelper.serialize(CouponMessages.send(typedAddress, code, name, typedBundle), String.class);
       }
       catch (Exception e)
       {
           LogUtil.e("Exception:", e);
       
           return null;
       }
   }

}
