/*
 * Collects the criteria of a coupon message search through chainable setters, checks them in
 * validate, and in execute writes them into the params of the FIND_MESSAGES call. The add methods
 * append to what was set before, and the set methods replace it. When the reply comes, answer
 * turns its "messages" array into CouponMessage objects and hands them, or the error, to the
 * FindCouponMessagesCallback.
 */
package galnofen.android.messaging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.impl.BaseCommand;
import galnofen.android.impl.modules.CouponModule;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the server for the coupon messages that match every criterion set: ids, a time range (when
 * the server took them), source and target types, and ids per type. The server sorts them, keeps
 * the first of each group, then skips offset messages and returns at most limit (0: all). The
 * reply goes to the FindCouponMessagesCallback.
 */
public class FindCouponMessagesCommand extends BaseCommand<FindCouponMessagesCommand, FindCouponMessagesCallback> {
	private String[] messageIds;
	private Date startDate;
	private Date endDate;
	private SortDescriptor sortBy;
	private GroupDescriptor groupBy;
	private int offset;
	private int limit;
	private AddressType[] sourceTypes;
	private AddressType[] targetTypes;
	/**
	 * Holds the ids for each address type, set or extended one type at a time.
	 */
	private final Map<AddressType, String[]> sourceIds = new EnumMap<AddressType, String[]>(AddressType.class);
	private final Map<AddressType, String[]> targetIds = new EnumMap<AddressType, String[]>(AddressType.class);

	/**
	 * Joins two arrays without changing either: ["a", "b"] and ["c"] give a new ["a", "b", "c"].
	 * When one is null the other is returned itself, not copied, and two nulls give null.
	 */
	private static <E> E[] concat(E[] first, E[] second) {
		if (first == null || second == null) {
			return first == null ? second : first;
		}
		E[] all = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, all, first.length, second.length);
		return all;
	}

	public FindCouponMessagesCommand addMessageIds(String[] messageIds) {
		// Appends to the ids set before; setMessageIds replaces them, and a null there clears
		// them.
		this.messageIds = concat(this.messageIds, messageIds);
		return this;
	}

	public FindCouponMessagesCommand setMessageIds(String[] messageIds) {
		this.messageIds = messageIds;
		return this;
	}

	public String[] getMessageIds() {
		return messageIds;
	}

	public FindCouponMessagesCommand setStartDate(Date startDate) {
		this.startDate = startDate;
		return this;
	}

	public Date getStartDate() {
		return startDate;
	}

	public FindCouponMessagesCommand setEndDate(Date endDate) {
		this.endDate = endDate;
		return this;
	}

	public Date getEndDate() {
		return endDate;
	}

	public FindCouponMessagesCommand setSortBy(SortDescriptor sortBy) {
		this.sortBy = sortBy;
		return this;
	}

	public SortDescriptor getSortBy() {
		return sortBy;
	}

	public FindCouponMessagesCommand setGroupBy(GroupDescriptor groupBy) {
		this.groupBy = groupBy;
		return this;
	}

	public GroupDescriptor getGroupBy() {
		return groupBy;
	}

	public FindCouponMessagesCommand setOffset(int offset) {
		this.offset = offset;
		return this;
	}

	public int getOffset() {
		return offset;
	}

	public FindCouponMessagesCommand setLimit(int limit) {
		this.limit = limit;
		return this;
	}

	public int getLimit() {
		return limit;
	}

	public FindCouponMessagesCommand addSourceTypes(AddressType[] sourceTypes) {
		this.sourceTypes = concat(this.sourceTypes, sourceTypes);
		return this;
	}

	public FindCouponMessagesCommand setSourceTypes(AddressType[] sourceTypes) {
		this.sourceTypes = sourceTypes;
		return this;
	}

	public AddressType[] getSourceTypes() {
		return sourceTypes;
	}

	public FindCouponMessagesCommand addSourceIds(AddressType type, String[] ids) {
		// Appends only to the ids already set for that type; the other types keep theirs.
		return setSourceIds(type, concat(sourceIds.get(type), ids));
	}

	public FindCouponMessagesCommand setSourceIds(AddressType type, String[] ids) {
		// A null array keeps the type in the map, but ids then puts null for it, which org.json
		// treats as leaving that type out of the JSON.
		sourceIds.put(type, ids);
		return this;
	}

	public String[] getSourceIds(AddressType type) {
		return sourceIds.get(type);
	}

	public FindCouponMessagesCommand addTargetTypes(AddressType[] targetTypes) {
		this.targetTypes = concat(this.targetTypes, targetTypes);
		return this;
	}

	public FindCouponMessagesCommand setTargetTypes(AddressType[] targetTypes) {
		this.targetTypes = targetTypes;
		return this;
	}

	public AddressType[] getTargetTypes() {
		return targetTypes;
	}

	public FindCouponMessagesCommand addTargetIds(AddressType type, String[] ids) {
		return setTargetIds(type, concat(targetIds.get(type), ids));
	}

	public FindCouponMessagesCommand setTargetIds(AddressType type, String[] ids) {
		targetIds.put(type, ids);
		return this;
	}

	public String[] getTargetIds(AddressType type) {
		return targetIds.get(type);
	}

	@Override
	public void validate() throws GalnofenException {
		// Rejects an offset or limit below zero, such as -1, and a start date after the end date;
		// equal dates pass.
		if (offset < 0 || limit < 0) {
			throw new GalnofenException("Offset and limit cannot be negative");
		}
		if (startDate != null && endDate != null && startDate.after(endDate)) {
			throw new GalnofenException("The start date is after the end date");
		}
	}

	public void execute() throws Exception {
		// Offset, limit and the two id maps are always sent, the maps possibly as empty objects,
		// while a null array makes put leave its key out, so unset ids and types are absent from
		// params.
		JSONObject params = new JSONObject().put("offset", offset).put("limit", limit)
				.put("messageIds", messageIds == null ? null : new JSONArray(messageIds))
				.put("sourceTypes", names(sourceTypes)).put("targetTypes", names(targetTypes))
				.put("sourceIds", ids(sourceIds)).put("targetIds", ids(targetIds));
		if (startDate != null) {
			// Dates go out as milliseconds since the epoch, and an unset date sends no key.
			params.put("startDate", startDate.getTime());
		}
		if (endDate != null) {
			params.put("endDate", endDate.getTime());
		}
		if (sortBy != null) {
			// The sort is sent as its field and direction, the grouping as its field alone.
			params.put("sortBy", new JSONObject().put("field", sortBy.getField()).put("ascending", sortBy.isAscending()));
		}
		if (groupBy != null) {
			params.put("groupBy", new JSONObject().put("field", groupBy.getField()));
		}
		send(CouponModule.FIND_MESSAGES, params);
	}

	private static JSONArray names(AddressType[] types) {
		if (types == null) {
			return null;
		}
		JSONArray names = new JSONArray();
		for (AddressType type : types) {
			names.put(type.name());
		}
		return names;
	}

	/**
	 * Each type's name becomes a key holding that type's ids, for example {"DEVICE": ["id1"]}.
	 */
	private static JSONObject ids(Map<AddressType, String[]> ids) throws Exception {
		JSONObject json = new JSONObject();
		for (Map.Entry<AddressType, String[]> entry : ids.entrySet()) {
			json.put(entry.getKey().name(), entry.getValue() == null ? null : new JSONArray(entry.getValue()));
		}
		return json;
	}

	@Override
	protected void answer(JSONObject params, CallbackContext callbackContext, GalnofenException error)
			throws Exception {
		// When params is null the callback gets a null list alongside the error.
		ArrayList<CouponMessage> messages = null;
		if (params != null) {
			messages = new ArrayList<CouponMessage>();
			// The reply must hold a "messages" array and each entry must read as a CouponMessage;
			// otherwise answer throws before the callback is called.
			JSONArray found = params.getJSONArray("messages");
			for (int i = 0; i < found.length(); i++) {
				messages.add(CouponModule.toMessage(found.getJSONObject(i)));
			}
		}
		// When getCallback finds no callback, the result is dropped.
		FindCouponMessagesCallback callback = getCallback(FindCouponMessagesCallback.class);
		if (callback != null) {
			callback.onFindCouponMessages(messages, callbackContext, error);
		}
	}
}
