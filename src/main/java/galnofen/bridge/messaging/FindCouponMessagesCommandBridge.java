/*
 * Exposes a FindCouponMessagesCommand to code outside Java through static functions that take a
 * numeric handle. Each function looks the handle up with ObjectManager.getObject and converts
 * incoming strings, ints or longs into Java values with SerializationHelper. It then calls the
 * matching command method and converts the result back into a string, int or long. Every call with
 * the same handle acts on the same command object, so values set by one call are seen by later
 * ones. Exceptions are logged, never rethrown: string results fall back to null and numeric ones
 * to 0, while validate alone returns the exception.
 */
package galnofen.bridge.messaging;

import java.util.Date;

import galnofen.android.CallbackContext;
import galnofen.android.messaging.AddressType;
import galnofen.android.messaging.FindCouponMessagesCallback;
import galnofen.android.messaging.FindCouponMessagesCommand;
import galnofen.android.messaging.GroupDescriptor;
import galnofen.android.messaging.SortDescriptor;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.ObjectManager;
import galnofen.bridgehelper.SerializationHelper;
import galnofen.google.gson.reflect.TypeToken;

/**
 * Has no fields; all state lives in the command objects reached through the handles.
 */
public class FindCouponMessagesCommandBridge {

    /**
     * The int callbackId is decoded by SerializationHelper into a FindCouponMessagesCallbackProxy,
     * so the command holds a proxy tied to that id rather than a Java-side callback. Whatever
     * setCallback returns is serialized to a string; any failure leaves the result null.
     */
    public static String setCallback___FindCouponMessagesCommand_FindCouponMessagesCallback(long selfId, int callbackId) {
        String ret = null;
        try {
            FindCouponMessagesCallback callback = SerializationHelper.deserialize(callbackId, new TypeToken<FindCouponMessagesCallbackProxy>() {});
            // A handle that refers to an object of another type fails this cast with
            // ClassCastException, which the catch block logs.
            FindCouponMessagesCommand self = (FindCouponMessagesCommand)ObjectManager.getObject(selfId);
            // With assertions enabled, a null lookup throws AssertionError, an Error that the
            // catch (Exception) below does not catch. With assertions disabled, the null reaches
            // the next call as a NullPointerException, which is logged.
            assert self != null;
            Object result = self.setCallback(callback);
            ret = SerializationHelper.serialize(result, String.class);
        }
        catch (Exception e) {
            // The exception is swallowed here, so the caller only receives the initial value of
            // ret.
            LogUtil.e("Exception:", e);
        }

        return ret;
    }

    /**
     * Returns the current callback serialized to an int, the same kind of value the setter takes
     * as callbackId. A failure also returns 0, so 0 cannot be told apart from a real serialized
     * value of 0.
     */
    public static int getCallback___FindCouponMessagesCallback(long selfId) {
        int ret = 0;
        try {
            FindCouponMessagesCommand self = (FindCouponMessagesCommand)ObjectManager.getObject(selfId);
            assert self != null;
            FindCouponMessagesCallback result = self.getCallback();
            ret = SerializationHelper.serialize(result, int.class);
        }
        catch (Exception e) {
            LogUtil.e("Exception:", e);
        }

        return ret;
    }

    /**
     * The ids arrive as one string, which SerializationHelper decodes into a String array;
     * addMessageIds receives the whole array in one call.
     */
    public static String addMessageIds___FindCouponMessagesCommand_String(long selfId, String aMessageIds) {
        String ret = null;
        try {
            String[] args_a_messageIds = SerializationHelper.deserialize(aMessageIds, new TypeToken<String[]>() {});
            FindCouponMessagesCommand self = (FindCouponMessagesCommand)ObjectManager.getObject(selfId);
            assert self != null;
            Object result = self.addMessageIds(args_a_messageIds);
            ret = SerializationHelper.serialize(result, String.class);
        }
        catch (Exception e) {
            LogUtil.e("Exception:", e);
        }

        return ret;
    }

    /**
     * The bridge code matches the add variant; only the command method that receives the decoded
     * array differs.
     */
    public static String setMessageIds___FindCouponMessagesCommand_String(long selfId, String aMessageIds) {
        String ret = null;
        try {
            String[] args_a_messageIds = SerializationHelper.deserialize(aMessageIds, new TypeToken<String[]>() {});
            FindCouponMessagesCommand self = (FindCouponMessagesCommand)ObjectManager.getObject(selfId);
            assert self != null;
            Object result = self.setMessageIds(args_a_messageIds);
            ret = SerializationHelper.serialize(result, String.class);
        }
        catch (Exception e) {
            LogUtil.e("Exception:", e);
        }

        return ret;
    }

    /**
     * Returns the ids array encoded by SerializationHelper as a single string, or null on failure.
     */
    public static String getMessageIds___String(long selfId) {
        String ret = null;
        try {
            FindCouponMessagesCommand self = (FindCouponMessagesCommand)ObjectManager.getObject(selfId);
            assert self != null;
            String[] result = self.getMessageIds();
            ret = SerializationHelper.serialize(result, String.class);
        }
        catch (Exception e) {
            LogUtil.e("Exception:", e);
        }

        return ret;
    }

    /**
     * The date crosses the boundary as a long, and SerializationHelper alone defines how that long
     * maps to a Date.
     */
    public static String setStartDate___FindCouponMessagesCommand_Date(long selfId, long startDate) {
        String ret = null;
        try {
            Date args_startDate = SerializationHelper.deserialize(startDate, new TypeToken<Date>() {});
            FindCouponMessagesCommand self = (FindCouponMessagesCommand)ObjectManager.getObject(selfId);
            assert self != null;
            Object result = self.setStartDate(args_startDate);
            ret = SerializationHelper.serialize(result, String.class);
        }
        catch (Exception e) {
            LogUtil.e("Exception:", e);
        }

        return ret;
    }

    /**
     * Returns the start date converted to a long. The failure value 0 matches whatever date
     * SerializationHelper maps to 0.
     */
    public static long getStartDate___Date(long selfId) {
        long ret = 0;
        try {
            FindCouponMessagesCommand self = (FindCouponMessagesCommand)ObjectManager.getObject(selfId);
            assert self != null;
            Date result = self.getStartDate();
            ret = SerializationHelper.serialize(result, long.class);
        }
        catch (Exception e) {
            LogUtil.e("Exception:", e);
        }

        return ret;
    }

    /**
     * Follows the start-date setter, with the long decoded into the end date.
     */
    public static String setEndDate___FindCouponMessagesCommand_Date(long selfId, long endDate) {
        String ret = null;
        try {
            Date args_endDate = SerializationHelper.deserialize(endDate, new TypeToken<Date>() {});
            FindCouponMessagesCommand self = (FindCouponMessagesCommand)ObjectManager.getObject(selfId);
            assert self != null;
            Object result = self.setEndDate(args_endDate);
            ret = SerializationHelper.serialize(result, String.class);
        }
        catch (Exception e) {
            LogUtil.e("Exception:", e);
        }

        return ret;
    }

    /**
     * Returns the end date as a long, or 0 on failure.
     */
    public static long getEndDate___Date(long selfId) {
        long ret = 0;
        try {
            FindCouponMessagesCommand self = (FindCouponMessagesCommand)ObjectManager.getObject(selfId);
            assert self != null;
            Date result = self.getEndDate();
            ret = SerializationHelper.serialize(result, long.class);
        }
        catch (Exception e) {
            LogUtil.e("Exception:", e);
        }

        return ret;
    }

    /**
     * The sort descriptor arrives as a string and is decoded into a SortDescriptor before the
     * command is looked up.
     */
    public static String setSortBy___FindCouponMessagesCommand_SortDescriptor(long selfId, String aSortDescriptor) {
        String ret = null;
        try {
            SortDescriptor args_a_sortDescriptor = SerializationHelper.deserialize(aSortDescriptor, new TypeToken<SortDescriptor>() {});
            FindCouponMessagesCommand self = (FindCouponMessagesCommand)ObjectManager.getObject(selfId);
            assert self != null;
            Object result = self.setSortBy(args_a_sortDescriptor);
            ret = SerializationHelper.serialize(result, String.class);
        }
        catch (Exception e) {
            LogUtil.e("Exception:", e);
        }

        return ret;
    }

    /**
     * Returns the sort descriptor encoded as a string, or null on failure.
     */
    public static String getSortBy___SortDescriptor(long selfId) {
        String ret = null;
        try {
            FindCouponMessagesCommand self = (FindCouponMessagesCommand)ObjectManager.getObject(selfId);
            assert self != null;
            SortDescriptor result = self.getSortBy();
            ret = SerializationHelper.serialize(result, String.class);
        }
        catch (Exception e) {
            LogUtil.e("Exception:", e);
        }

        return ret;
    }

    /**
     * The group descriptor arrives as a string and is decoded into a GroupDescriptor before the
     * handle is resolved.
     */
    public static String setGroupBy___FindCouponMessagesCommand_GroupDescriptor(long selfId, String aGroupDescriptor) {
        String ret = null;
        try {
            GroupDescriptor args_a_groupDescriptor = SerializationHelper.deserialize(aGroupDescriptor, new TypeToken<GroupDescriptor>() {});
            FindCouponMessagesCommand self = (FindCouponMessagesCommand)ObjectManager.getObject(selfId);
            assert self != null;
            Object result = self.setGroupBy(args_a_groupDescriptor);
            ret = SerializationHelper.serialize(result, String.class);
        }
        catch (Exception e) {
            LogUtil.e("Exception:", e);
        }

        return ret;
    }

    /**
     * Returns the group descriptor encoded as a string, or null on failure.
     */
    public static String getGroupBy___GroupDescriptor(long selfId) {
        String ret = null;
        try {
            FindCouponMessagesCommand self = (FindCouponMessagesCommand)ObjectManager.getObject(selfId);
            assert self != null;
            GroupDescriptor result = self.getGroupBy();
            ret = SerializationHelper.serialize(result, String.class);
        }
        catch (Exception e) {
            LogUtil.e("Exception:", e);
        }

        return ret;
    }

    /**
     * The offset is a plain int passed through without any SerializationHelper step on the way in.
     */
    public static String setOffset___FindCouponMessagesCommand_int(long selfId, int aOffset) {
        String ret = null;
        try {
            FindCouponMessagesCommand self = (FindCouponMessagesCommand)ObjectManager.getObject(selfId);
            assert self != null;
            Object result = self.setOffset(aOffset);
            ret = SerializationHelper.serialize(result, String.class);
        }
        catch (Exception e) {
            LogUtil.e("Exception:", e);
        }

        return ret;
    }

    /**
     * Returns the offset as is, without serialization. A failure also returns 0, which matches an
     * offset of 0.
     */
    public static int getOffset___int(long selfId) {
        int ret = 0;
        try {
            FindCouponMessagesCommand self = (FindCouponMessagesCommand)ObjectManager.getObject(selfId);
            assert self != null;
            int result = self.getOffset();
            ret = result;
        }
        catch (Exception e) {
            LogUtil.e("Exception:", e);
        }

        return ret;
    }

    /**
     * The limit is passed through as a plain int, like the offset.
     */
    public static String setLimit___FindCouponMessagesCommand_int(long selfId, int aLimit) {
        String ret = null;
        try {
            FindCouponMessagesCommand self = (FindCouponMessagesCommand)ObjectManager.getObject(selfId);
            assert self != null;
            Object result = self.setLimit(aLimit);
            ret = SerializationHelper.serialize(result, String.class);
        }
        catch (Exception e) {
            LogUtil.e("Exception:", e);
        }

        return ret;
    }

    /**
     * Returns the limit unconverted; 0 is also the failure value.
     */
    public static int getLimit___int(long selfId) {
        int ret = 0;
        try {
            FindCouponMessagesCommand self = (FindCouponMessagesCommand)ObjectManager.getObject(selfId);
            assert self != null;
            int result = self.getLimit();
            ret = result;
        }
        catch (Exception e) {
            LogUtil.e("Exception:", e);
        }

        return ret;
    }

    /**
     * Source types arrive as a string holding an AddressType array. The per-type id functions
     * below take a single AddressType as an int instead.
     */
    public static String addSourceTypes___FindCouponMessagesCommand_AddressType(long selfId, String aSourceTypes) {
        String ret = null;
        try {
            AddressType[] args_a_sourceTypes = SerializationHelper.deserialize(aSourceTypes, new TypeToken<AddressType[]>() {});
            FindCouponMessagesCommand self = (FindCouponMessagesCommand)ObjectManager.getObject(selfId);
            assert self != null;
            Object result = self.addSourceTypes(args_a_sourceTypes);
            ret = SerializationHelper.serialize(result, String.class);
        }
        catch (Exception e) {
            LogUtil.e("Exception:", e);
        }

        return ret;
    }

    /**
     * Identical to the add variant except for the command method that receives the array.
     */
    public static String setSourceTypes___FindCouponMessagesCommand_AddressType(long selfId, String aSourceTypes) {
        String ret = null;
        try {
            AddressType[] args_a_sourceTypes = SerializationHelper.deserialize(aSourceTypes, new TypeToken<AddressType[]>() {});
            FindCouponMessagesCommand self = (FindCouponMessagesCommand)ObjectManager.getObject(selfId);
            assert self != null;
            Object result = self.setSourceTypes(args_a_sourceTypes);
            ret = SerializationHelper.serialize(result, String.class);
        }
        catch (Exception e) {
            LogUtil.e("Exception:", e);
        }

        return ret;
    }

    /**
     * Returns the source types array encoded as one string, or null on failure.
     */
    public static String getSourceTypes___AddressType(long selfId) {
        String ret = null;
        try {
            FindCouponMessagesCommand self = (FindCouponMessagesCommand)ObjectManager.getObject(selfId);
            assert self != null;
            AddressType[] result = self.getSourceTypes();
            ret = SerializationHelper.serialize(result, String.class);
        }
        catch (Exception e) {
            LogUtil.e("Exception:", e);
        }

        return ret;
    }

    /**
     * Both arguments are decoded before the handle is resolved, so a bad type or id string fails
     * before the command is looked up. The type comes in as an int and the ids as a string.
     */
    public static String addSourceIds___FindCouponMessagesCommand_AddressType_String(long selfId, int sourceType, String aSourceIds) {
        String ret = null;
        try {
            AddressType args_source_type = SerializationHelper.deserialize(sourceType, new TypeToken<AddressType>() {});
            String[] args_a_sourceIds = SerializationHelper.deserialize(aSourceIds, new TypeToken<String[]>() {});
            FindCouponMessagesCommand self = (FindCouponMessagesCommand)ObjectManager.getObject(selfId);
            assert self != null;
            Object result = self.addSourceIds(args_source_type, args_a_sourceIds);
            ret = SerializationHelper.serialize(result, String.class);
        }
        catch (Exception e) {
            LogUtil.e("Exception:", e);
        }

        return ret;
    }

    /**
     * Decodes the same two arguments as the add variant and hands them to setSourceIds.
     */
    public static String setSourceIds___FindCouponMessagesCommand_AddressType_String(long selfId, int sourceType, String aSourceIds) {
        String ret = null;
        try {
            AddressType args_source_type = SerializationHelper.deserialize(sourceType, new TypeToken<AddressType>() {});
            String[] args_a_sourceIds = SerializationHelper.deserialize(aSourceIds, new TypeToken<String[]>() {});
            FindCouponMessagesCommand self = (FindCouponMessagesCommand)ObjectManager.getObject(selfId);
            assert self != null;
            Object result = self.setSourceIds(args_source_type, args_a_sourceIds);
            ret = SerializationHelper.serialize(result, String.class);
        }
        catch (Exception e) {
            LogUtil.e("Exception:", e);
        }

        return ret;
    }

    /**
     * The int type is decoded into an AddressType and used to fetch that type's ids, which are
     * returned encoded as one string.
     */
    public static String getSourceIds___String_AddressType(long selfId, int sourceType) {
        String ret = null;
        try {
            AddressType args_source_type = SerializationHelper.deserialize(sourceType, new TypeToken<AddressType>() {});
            FindCouponMessagesCommand self = (FindCouponMessagesCommand)ObjectManager.getObject(selfId);
            assert self != null;
            String[] result = self.getSourceIds(args_source_type);
            ret = SerializationHelper.serialize(result, String.class);
        }
        catch (Exception e) {
            LogUtil.e("Exception:", e);
        }

        return ret;
    }

    /**
     * The target-side functions repeat the source-side ones, with types passed as a string-encoded
     * AddressType array.
     */
    public static String addTargetTypes___FindCouponMessagesCommand_AddressType(long selfId, String aTargetTypes) {
        String ret = null;
        try {
            AddressType[] args_a_targetTypes = SerializationHelper.deserialize(aTargetTypes, new TypeToken<AddressType[]>() {});
            FindCouponMessagesCommand self = (FindCouponMessagesCommand)ObjectManager.getObject(selfId);
            assert self != null;
            Object result = self.addTargetTypes(args_a_targetTypes);
            ret = SerializationHelper.serialize(result, String.class);
        }
        catch (Exception e) {
            LogUtil.e("Exception:", e);
        }

        return ret;
    }

    /**
     * Differs from addTargetTypes only in the command method called.
     */
    public static String setTargetTypes___FindCouponMessagesCommand_AddressType(long selfId, String aTargetTypes) {
        String ret = null;
        try {
            AddressType[] args_a_targetTypes = SerializationHelper.deserialize(aTargetTypes, new TypeToken<AddressType[]>() {});
            FindCouponMessagesCommand self = (FindCouponMessagesCommand)ObjectManager.getObject(selfId);
            assert self != null;
            Object result = self.setTargetTypes(args_a_targetTypes);
            ret = SerializationHelper.serialize(result, String.class);
        }
        catch (Exception e) {
            LogUtil.e("Exception:", e);
        }

        return ret;
    }

    /**
     * Returns the target types encoded as a string, or null on failure.
     */
    public static String getTargetTypes___AddressType(long selfId) {
        String ret = null;
        try {
            FindCouponMessagesCommand self = (FindCouponMessagesCommand)ObjectManager.getObject(selfId);
            assert self != null;
            AddressType[] result = self.getTargetTypes();
            ret = SerializationHelper.serialize(result, String.class);
        }
        catch (Exception e) {
            LogUtil.e("Exception:", e);
        }

        return ret;
    }

    /**
     * The target type arrives as an int and the ids as a string; both are decoded before the
     * command is looked up.
     */
    public static String addTargetIds___FindCouponMessagesCommand_AddressType_String(long selfId, int targetType, String aTargetIds) {
        String ret = null;
        try {
            AddressType args_target_type = SerializationHelper.deserialize(targetType, new TypeToken<AddressType>() {});
            String[] args_a_targetIds = SerializationHelper.deserialize(aTargetIds, new TypeToken<String[]>() {});
            FindCouponMessagesCommand self = (FindCouponMessagesCommand)ObjectManager.getObject(selfId);
            assert self != null;
            Object result = self.addTargetIds(args_target_type, args_a_targetIds);
            ret = SerializationHelper.serialize(result, String.class);
        }
        catch (Exception e) {
            LogUtil.e("Exception:", e);
        }

        return ret;
    }

    /**
     * Decodes the same pair as addTargetIds and passes it to setTargetIds.
     */
    public static String setTargetIds___FindCouponMessagesCommand_AddressType_String(long selfId, int targetType, String aTargetIds) {
        String ret = null;
        try {
            AddressType args_target_type = SerializationHelper.deserialize(targetType, new TypeToken<AddressType>() {});
            String[] args_a_targetIds = SerializationHelper.deserialize(aTargetIds, new TypeToken<String[]>() {});
            FindCouponMessagesCommand self = (FindCouponMessagesCommand)ObjectManager.getObject(selfId);
            assert self != null;
            Object result = self.setTargetIds(args_target_type, args_a_targetIds);
            ret = SerializationHelper.serialize(result, String.class);
        }
        catch (Exception e) {
            LogUtil.e("Exception:", e);
        }

        return ret;
    }

    /**
     * Fetches the ids for one target type, decoded from the int, and returns them encoded as a
     * string.
     */
    public static String getTargetIds___String_AddressType(long selfId, int targetType) {
        String ret = null;
        try {
            AddressType args_target_type = SerializationHelper.deserialize(targetType, new TypeToken<AddressType>() {});
            FindCouponMessagesCommand self = (FindCouponMessagesCommand)ObjectManager.getObject(selfId);
            assert self != null;
            String[] result = self.getTargetIds(args_target_type);
            ret = SerializationHelper.serialize(result, String.class);
        }
        catch (Exception e) {
            LogUtil.e("Exception:", e);
        }

        return ret;
    }

    /**
     * Returns nothing, so a failed lookup or a failing execute is visible only in the log.
     */
    public static void execute___Void(long selfId) {
        try {
            FindCouponMessagesCommand self = (FindCouponMessagesCommand)ObjectManager.getObject(selfId);
            assert self != null;
            self.execute();
        }
        catch (Exception e) {
            LogUtil.e("Exception:", e);
        }

    }

    /**
     * The callback context arrives as a string and is decoded into a CallbackContext before being
     * set on the command.
     */
    public static String setCallbackContext___FindCouponMessagesCommand_CallbackContext(long selfId, String callbackContext) {
        String ret = null;
        try {
            CallbackContext args_callbackContext = SerializationHelper.deserialize(callbackContext, new TypeToken<CallbackContext>() {});
            FindCouponMessagesCommand self = (FindCouponMessagesCommand)ObjectManager.getObject(selfId);
            assert self != null;
            Object result = self.setCallbackContext(args_callbackContext);
            ret = SerializationHelper.serialize(result, String.class);
        }
        catch (Exception e) {
            LogUtil.e("Exception:", e);
        }

        return ret;
    }

    /**
     * Returns the command's callback context encoded as a string, or null on failure.
     */
    public static String getCallbackContext___CallbackContext(long selfId) {
        String ret = null;
        try {
            FindCouponMessagesCommand self = (FindCouponMessagesCommand)ObjectManager.getObject(selfId);
            assert self != null;
            CallbackContext result = self.getCallbackContext();
            ret = SerializationHelper.serialize(result, String.class);
        }
        catch (Exception e) {
            LogUtil.e("Exception:", e);
        }

        return ret;
    }

    /**
     * Unlike the other functions, this one reports failure in its return value. It returns an
     * empty string when validate completes and SerializationHelper's string form of the exception
     * otherwise. A handle that cannot be resolved or cast also yields an exception string, not
     * null.
     */
    public static String validate___void(long selfId) {
        String ret = null;
        try {
            FindCouponMessagesCommand self = (FindCouponMessagesCommand)ObjectManager.getObject(selfId);
            assert self != null;
            self.validate();
            // An empty string marks success, so any non-empty result means an exception was
            // thrown.
            ret = "";
        }
        catch (Exception e) {
            LogUtil.e("Exception:", e);
            ret = SerializationHelper.serializeThrownException(e);

        }

        return ret;
    }


}
