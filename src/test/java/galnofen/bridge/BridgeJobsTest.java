/*
 * Drives the tiny id, coupon and coupon message bridges the way native code calls them: static
 * methods keyed by object addresses (decimal strings, parsed by address) and int callback ids,
 * with JSON strings standing for objects. Results surface as lines beginning with [native] in
 * System.out. setUp captures that output into OUT, and await scans it, idling the main looper,
 * until the expected line appears, then splits the line into words. callAsB plays a second
 * installation over raw HTTP. setUp boots a fresh SDK after starting the server and loading the
 * game library; tearDown prints the capture and puts the old SDK back.
 */
package galnofen.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static galnofen.android.GalnofenSdkTest.swap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Log;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import galnofen.android.Callbacks;
import galnofen.android.DeviceIdentifiers;
import galnofen.android.LifecycleHooks;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.messaging.CouponMessage;
import galnofen.bridge.coupon.*;
import galnofen.bridge.messaging.*;
import galnofen.bridge.tinyid.*;
import galnofen.bridgehelper.Bridge;
import galnofen.bridgehelper.CallbackManager;
import galnofen.bridgehelper.ObjectManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import server.galnofen.GalnofenServer;

/**
 * The six jobs of issue 5, started as the game's C++ side starts them: the bridges' static methods
 * with callback ids; results reach the native stand-in, whose reports are read from System.out.
 * Each test boots its own SDK (the process's one is put back afterwards).
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeJobsTest {

	/**
	 * Static, so one buffer serves every test; setUp resets it.
	 */
	private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
	private PrintStream systemOut;
	private Object kept;

	@Before
	public void setUp() throws Exception {
		GalnofenServer.start();
		// Loads the game library before any bridge call in the test runs.
		System.loadLibrary("game");
		systemOut = System.out;
		OUT.reset();
		// Output goes only to OUT until tearDown prints it to the real console.
		System.setOut(new PrintStream(OUT, true));
		kept = swap(GalnofenInternal.class, "instance", null);
		LifecycleHooks.onCreate(Robolectric.buildActivity(Activity.class).setup().get(), null);
	}

	@After
	public void tearDown() throws Exception {
		System.setOut(systemOut);
		// Replays the captured output so each test's log still shows.
		systemOut.print(OUT);
		swap(GalnofenInternal.class, "instance", kept);
	}

	/** Idles the main looper until a native report starts with the call (10 s at most); its words. */
	static String[] await(String call) throws InterruptedException {
		// 500 rounds with a 20 ms sleep each make the 10 s limit. Each round rescans all of OUT,
		// so a line printed earlier in the test still matches; callers therefore include callback
		// ids in the prefix.
		for (int i = 0; i < 500; i++) {
			for (String line : OUT.toString().split("\n")) {
				if (line.startsWith("[native] " + call)) {
					// For "[native] native_onCreateTinyId 1 11 abc123 {...} null", word 0 is
					// [native], 1 the call, 2 is 1, 3 the callback id, and results start at word
					// 4.
					return line.split(" ");
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		throw new AssertionError("no " + call + " in " + OUT);
	}

	static long address(String serialized) {
		return Long.parseLong(serialized);
	}

	/**
	 * This installation's device address as JSON, the form taken by target and source address
	 * arguments.
	 */
	static String me() {
		return "{\"type\":\"DEVICE\",\"id\":\"" + DeviceIdentifiers.getInstallationId().getId() + "\"}";
	}

	@Test
	public void tinyIdsAreCreatedAndFound() throws Exception {
		long create = address(TinyIdsBridge.create___CreateTinyIdCommand());
		// setCallback returns the command's own address.
		assertEquals(String.valueOf(create), CreateTinyIdCommandBridge.setCallback___CreateTinyIdCommand_CreateTinyIdCallback(create, 11));
		CreateTinyIdCommandBridge.setCallbackContext___CreateTinyIdCommand_CallbackContext(create, "{\"turn\":\"3\"}");
		assertEquals("{\"turn\":\"3\"}", CreateTinyIdCommandBridge.getCallbackContext___CallbackContext(create));
		CreateTinyIdCommandBridge.execute___Void(create);
		// The trailing space stops callback id 11 from matching a longer id such as 110.
		String[] created = await("native_onCreateTinyId 1 11 ");
		String tinyId = created[4];
		// Six characters drawn from digits and lowercase letters.
		assertTrue(tinyId, tinyId.matches("[0-9a-z]{6}"));
		// The context comes back as it was set, and the error word is null.
		assertEquals("{\"turn\":\"3\"} null", created[5] + " " + created[6]);

		long find = address(TinyIdsBridge.find___FindTinyIdCommand_String(tinyId));
		assertEquals(tinyId, FindTinyIdCommandBridge.getTinyId___String(find));
		FindTinyIdCommandBridge.setCallback___FindTinyIdCommand_FindTinyIdCallback(find, 12);
		assertEquals(12, FindTinyIdCommandBridge.getCallback___FindTinyIdCallback(find));
		FindTinyIdCommandBridge.execute___Void(find);
		// Words 4 to 6: the tiny id, then a null context and a null error.
		assertEquals(tinyId + " null null", String.join(" ", List.of(await("native_onFindTinyId 1 12 ")).subList(4, 7)));

		long unknown = address(TinyIdsBridge.find___FindTinyIdCommand_String("nosuch"));
		FindTinyIdCommandBridge.setCallback___FindTinyIdCommand_FindTinyIdCallback(unknown, 13);
		FindTinyIdCommandBridge.execute___Void(unknown);
		// For an unknown id the result and context are null and the serialized TinyIdException
		// follows; the words are joined back because the JSON contains spaces.
		String failed = String.join(" ", await("native_onFindTinyId 1 13 null null "));
		assertTrue(failed, failed.contains("{\"type\":\"galnofen.android.tinyid.TinyIdException\"") && failed.contains("No tiny id nosuch"));
	}

	@Test
	public void couponsAreFoundByCode() throws Exception {
		long find = address(CouponsBridge.find___FindCouponCommand_String("WELCOME2026"));
		assertEquals("WELCOME2026", FindCouponCommandBridge.getCouponCode___String(find));
		FindCouponCommandBridge.setCallback___FindCouponCommand_FindCouponCallback(find, 21);
		FindCouponCommandBridge.execute___Void(find);
		// Word 4 is the code and word 5 the address of the found coupon info.
		long info = address(await("native_onFindCoupon 1 21 WELCOME2026 ")[5]);
		assertEquals("WELCOME2026", CouponInfoBridge.getCode___String(info));
		assertEquals("Welcome pack", CouponInfoBridge.getName___String(info));
		assertEquals("Gems and coins for new players", CouponInfoBridge.getDescription___String(info));
		assertEquals("coupons/welcome.png", CouponInfoBridge.getImage___String(info));
		assertEquals(1767225600000L, CouponInfoBridge.getStartTime___long(info));
		assertEquals(1798761599000L, CouponInfoBridge.getEndTime___long(info));
		// The bundle crosses as JSON mapping item to count.
		assertEquals("{\"gem\":50,\"coin\":1000}", CouponInfoBridge.getVirtualItemBundle___VirtualItemBundle(info));

		long unknown = address(CouponsBridge.find___FindCouponCommand_String("NOPE"));
		FindCouponCommandBridge.setCallback___FindCouponCommand_FindCouponCallback(unknown, 22);
		FindCouponCommandBridge.execute___Void(unknown);
		String failed = String.join(" ", await("native_onFindCoupon 1 22 NOPE null null "));
		assertTrue(failed, failed.contains("{\"type\":\"galnofen.android.GalnofenException\"") && failed.contains("No coupon NOPE"));

		// A reply without the coupon reaches the callback as an error too.
		GalnofenServer.Method served = GalnofenServer.METHODS.put("couponFind", request -> new JSONObject());
		try {
			long empty = address(CouponsBridge.find___FindCouponCommand_String("WELCOME2026"));
			FindCouponCommandBridge.setCallback___FindCouponCommand_FindCouponCallback(empty, 23);
			FindCouponCommandBridge.execute___Void(empty);
			assertTrue(String.join(" ", await("native_onFindCoupon 1 23 WELCOME2026 null null ")).contains("GalnofenException"));
		} finally {
			GalnofenServer.METHODS.put("couponFind", served);
		}
	}

	@Test
	public void couponMessagesAreSentFoundAndAcknowledged() throws Exception {
		// The send and acknowledgment commands below set no callback of their own, so their
		// results reach these added proxies, ids 31 and 33.
		Callbacks.add(new SendCouponMessageCallbackProxy(31));
		Callbacks.add(new SendCouponAcknowledgmentCallbackProxy(33));
		// The base for the expiry and for the date range of the find below.
		long start = System.currentTimeMillis();
		long send = address(CouponMessagesBridge.send___SendCouponMessageCommand_SendableAddress_String_String_VirtualItemBundle(
				me(), "WINTERFEST", "Snow gift", "{\"snow_dragon_egg\":2}"));
		SendCouponMessageCommandBridge.setText___SendCouponMessageCommand_String(send, "Merry!");
		SendCouponMessageCommandBridge.setCargo___SendCouponMessageCommand_JSONObject(send, "{\"from\":\"p7\"}");
		// Dates cross as milliseconds; here the expiry is one minute after start.
		SendCouponMessageCommandBridge.setExpiry___SendCouponMessageCommand_Date(send, start + 60000);
		assertEquals("WINTERFEST Snow gift Merry! {\"from\":\"p7\"} {\"snow_dragon_egg\":2}", String.join(" ",
				SendCouponMessageCommandBridge.getCouponCode___String(send), SendCouponMessageCommandBridge.getName___String(send),
				SendCouponMessageCommandBridge.getText___String(send), SendCouponMessageCommandBridge.getCargo___JSONObject(send),
				SendCouponMessageCommandBridge.getVirtualItemBundle___VirtualItemBundle(send)));
		assertEquals(start + 60000, SendCouponMessageCommandBridge.getExpiry___long(send));
		// An empty string from validate means valid; otherwise it holds the serialized exception.
		assertEquals("", SendCouponMessageCommandBridge.validate___void(send));
		// execute returns the local message at once; the server's accepted copy arrives later
		// through callback 31.
		long sent = address(SendCouponMessageCommandBridge.execute___CouponMessage(send));
		assertEquals("Merry!", CouponMessageBridge.getText___String(sent));
		// The description is null until the server's copy fills it in.
		assertNull(CouponMessageBridge.getDescription___String(sent));

		// Word 4 is the local message's address, word 5 the accepted copy, and words 6 and 7 are
		// null.
		String[] reply = await("native_onSendCouponMessage 1 31 " + sent + " ");
		assertEquals("null null", reply[6] + " " + reply[7]);
		long accepted = address(reply[5]);
		// The accepted copy carries a description and a start time, and the command's getters
		// return them as well.
		assertEquals("A snow dragon egg", CouponMessageBridge.getDescription___String(accepted));
		assertEquals("A snow dragon egg", SendCouponMessageCommandBridge.getDescription___String(send));
		assertEquals(1764547200000L, SendCouponMessageCommandBridge.getStartTime___long(send));
		// ObjectManager resolves the address to the Java object, whose server id the find below
		// filters on.
		String id = ((CouponMessage) ObjectManager.getObject(accepted)).getId();

		long find = address(CouponMessagesBridge.find___FindCouponMessagesCommand());
		String mine = "[\"" + DeviceIdentifiers.getInstallationId().getId() + "\"]";
		FindCouponMessagesCommandBridge.setCallback___FindCouponMessagesCommand_FindCouponMessagesCallback(find, 32);
		FindCouponMessagesCommandBridge.addMessageIds___FindCouponMessagesCommand_String(find, "[\"" + id + "\"]");
		FindCouponMessagesCommandBridge.setStartDate___FindCouponMessagesCommand_Date(find, start);
		FindCouponMessagesCommandBridge.setEndDate___FindCouponMessagesCommand_Date(find, start + 60000);
		FindCouponMessagesCommandBridge.setSortBy___FindCouponMessagesCommand_SortDescriptor(find, "{\"field\":\"time\",\"ascending\":false}");
		FindCouponMessagesCommandBridge.setGroupBy___FindCouponMessagesCommand_GroupDescriptor(find, "{\"field\":\"coupon.code\"}");
		FindCouponMessagesCommandBridge.setOffset___FindCouponMessagesCommand_int(find, 0);
		FindCouponMessagesCommandBridge.setLimit___FindCouponMessagesCommand_int(find, 5);
		// Address types cross as ints: the type list as a JSON array, and the per-type id setters
		// with the type's int first.
		FindCouponMessagesCommandBridge.addSourceTypes___FindCouponMessagesCommand_AddressType(find, "[0]");
		FindCouponMessagesCommandBridge.addSourceIds___FindCouponMessagesCommand_AddressType_String(find, 0, mine);
		FindCouponMessagesCommandBridge.setTargetTypes___FindCouponMessagesCommand_AddressType(find, "[0]");
		FindCouponMessagesCommandBridge.setTargetIds___FindCouponMessagesCommand_AddressType_String(find, 0, mine);
		assertEquals(mine, FindCouponMessagesCommandBridge.getTargetIds___String_AddressType(find, 0));
		assertEquals("{\"field\":\"time\",\"ascending\":false}", FindCouponMessagesCommandBridge.getSortBy___SortDescriptor(find));
		assertEquals(start, FindCouponMessagesCommandBridge.getStartDate___Date(find));
		assertEquals("", FindCouponMessagesCommandBridge.validate___void(find));
		FindCouponMessagesCommandBridge.execute___Void(find);
		// The reply's list is a JSON array of addresses; a single entry such as [n] is expected
		// and unwrapped.
		String messages = await("native_onFindCouponMessages 1 32 ")[4];
		assertTrue(messages, messages.matches("\\[\\d+\\]"));
		long found = address(messages.substring(1, messages.length() - 1));
		assertEquals("WINTERFEST Snow gift Merry! {\"from\":\"p7\"} {\"snow_dragon_egg\":2}", String.join(" ",
				CouponMessageBridge.getCode___String(found), CouponMessageBridge.getName___String(found),
				CouponMessageBridge.getText___String_String(found, "none"), CouponMessageBridge.getCargo___JSONObject(found),
				CouponMessageBridge.getVirtualItemBundle___VirtualItemBundle(found)));

		long acknowledge = address(CouponMessageBridge.sendAcknowledgment___SendCouponAcknowledgmentCommand(found));
		SendCouponAcknowledgmentCommandBridge.setCargo___SendCouponAcknowledgmentCommand_JSONObject(acknowledge, "{\"claimed\":true}");
		assertEquals("", SendCouponAcknowledgmentCommandBridge.validate___void(acknowledge));
		long acknowledgment = address(SendCouponAcknowledgmentCommandBridge.execute___CouponAcknowledgment(acknowledge));
		// After execute, the message returns the acknowledgment at the same address.
		assertEquals(String.valueOf(acknowledgment), CouponMessageBridge.getAcknowledgment___CouponAcknowledgment(found));
		// Callback 33 receives the accepted acknowledgment, whose message is the WINTERFEST one.
		long received = address(await("native_onSendCouponAcknowledgment 1 33 " + acknowledgment + " ")[5]);
		assertEquals("WINTERFEST", CouponMessageBridge.getCode___String(
				address(CouponAcknowledgmentBridge.getMessage___CouponMessage(received))));

		// An acknowledgment built from JSON and a message address returns that same address for
		// its message.
		long made = address(CouponAcknowledgmentBridge.CouponAcknowledgment____JSONObject_CouponMessage("{\"messageId\":\"" + id + "\"}",
				String.valueOf(found)));
		assertEquals(String.valueOf(found), CouponAcknowledgmentBridge.getMessage___CouponMessage(made));
	}

	/** One API call as another installation, B, makes it: its reply. */
	static JSONObject callAsB(String method, JSONObject params) throws Exception {
		// Posts one JSON request with method, params and installId install-b straight to the local
		// server, bypassing the SDK.
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + GalnofenServer.PORT + "/").openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(new JSONObject().put("method", method).put("params", params)
				.put("installId", "install-b").toString().getBytes(StandardCharsets.UTF_8));
		// Reads the whole reply body and parses it as JSON.
		return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/**
	 * Sends a coupon message from this SDK with no name, no bundle and no callback of its own, so
	 * any result goes only to added proxies.
	 */
	static void sendAsA(String target, String code) {
		SendCouponMessageCommandBridge.execute___CouponMessage(address(
				CouponMessagesBridge.send___SendCouponMessageCommand_SendableAddress_String_String_VirtualItemBundle(target, code, null, null)));
	}

	@Test
	public void messagesAndAcknowledgmentsReachTheirInstallation() throws Exception {
		Callbacks.add(new ReceiveCouponMessageCallbackProxy(41));
		Callbacks.add(new ReceiveCouponAcknowledgmentCallbackProxy(42));
		// B sends A a message: it waits for A's next call, not B's.
		JSONObject toA = new JSONObject().put("target", new JSONObject(me())).put("coupon", new JSONObject().put("code", "WELCOME2026"));
		// The reply to B has no messages field.
		assertFalse(callAsB("couponMessageSend", toA).has("messages"));
		callAsB("couponMessageSend", toA.put("expiry", 1)); // expired: never delivered
		// A's send is a call of A's, so its reply brings B's message to callback 41.
		sendAsA("{\"type\":\"DEVICE\",\"id\":\"install-b\"}", "WINTERFEST");
		long message = address(await("native_onReceiveCouponMessage 1 41 ")[4]);
		assertEquals("Welcome pack {\"gem\":50,\"coin\":1000}", CouponMessageBridge.getName___String(message) + " "
				+ CouponMessageBridge.getVirtualItemBundle___VirtualItemBundle(message));

		// B gets only A's message, and acknowledges it: the acknowledgment goes to A.
		JSONArray toB = callAsB("talk", new JSONObject().put("message", "hi")).getJSONArray("messages");
		assertEquals(1, toB.length());
		// B acknowledges the first message it received, by that message's id.
		callAsB("couponAcknowledgmentSend", new JSONObject().put("messageId", toB.getJSONObject(0).getJSONObject("message").getString("id")));
		sendAsA(me(), "WELCOME2026"); // a message to oneself arrives too
		long acknowledgment = address(await("native_onReceiveCouponAcknowledgment 1 42 ")[4]);
		assertEquals("WINTERFEST", CouponMessageBridge.getCode___String(
				address(CouponAcknowledgmentBridge.getMessage___CouponMessage(acknowledgment))));
		// The acknowledgment and A's own message came in one reply; the expired one never did.
		assertEquals(2, OUT.toString().split("native_onReceiveCouponMessage").length - 1);

		// Under Unity the message goes to the Unity proxy registered for the proxy class.
		List<String> unity = new ArrayList<String>();
		// Under Unity the callback reaches the proxy registered for its class, with a type and
		// callback id; here that is 1 and 41.
		CallbackManager.setUnityProxy(ReceiveCouponMessageCallbackProxy.class,
				(ReceiveCouponMessageCallbackProxy.UnityProxy) (type, id, received) -> unity.add(type + " " + id));
		// platform is a static field swapped by reflection and restored in finally.
		Object platform = swap(Bridge.class, "platform", Bridge.Platform.UNITY);
		try {
			sendAsA(me(), "WELCOME2026");
			// The Unity path is checked by polling the list, idling the looper between tries, for
			// at most 500 rounds of 20 ms.
			for (int i = 0; i < 500 && unity.isEmpty(); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} finally {
			swap(Bridge.class, "platform", platform);
		}
		assertEquals(List.of("1 41"), unity);
	}

	@Test
	public void invokeAllCallbacksReachesOwnAndAddedCallbacks() throws Exception {
		Callbacks.add(new CreateTinyIdCallbackProxy(52));
		Callbacks.add(new FindCouponCallbackProxy(55));
		long all = address(TinyIdsBridge.create___CreateTinyIdCommand());
		CreateTinyIdCommandBridge.setCallback___CreateTinyIdCommand_CreateTinyIdCallback(all, 51);
		// With invokeAllCallbacks set, the result goes to the command's own callback and to the
		// added ones.
		CreateTinyIdCommandBridge.setInvokeAllCallbacks___CreateTinyIdCommand_boolean(all, true);
		assertTrue(CreateTinyIdCommandBridge.isInvokeAllCallbacks___boolean(all));
		CreateTinyIdCommandBridge.execute___Void(all);
		// Both reports carry the same tiny id at word 4.
		assertEquals(await("native_onCreateTinyId 1 51 ")[4], await("native_onCreateTinyId 1 52 ")[4]);

		// Without it only the own callback; a command without one reaches the added ones.
		long own = address(CouponsBridge.find___FindCouponCommand_String("WINTERFEST"));
		FindCouponCommandBridge.setCallback___FindCouponCommand_FindCouponCallback(own, 54);
		FindCouponCommandBridge.execute___Void(own);
		await("native_onFindCoupon 1 54 WINTERFEST ");
		FindCouponCommandBridge.execute___Void(address(CouponsBridge.find___FindCouponCommand_String("WELCOME2026")));
		await("native_onFindCoupon 1 55 WELCOME2026 ");
		// Checked after callback 55's WELCOME2026 report: 55 never received the WINTERFEST result,
		// because that command had its own callback, 54.
		assertFalse(OUT.toString(), OUT.toString().contains("native_onFindCoupon 1 55 WINTERFEST"));
	}

	@Test
	public void validateReportsInvalidCommandsAndUnknownAddressesGiveDefaults() throws Exception {
		assertEquals("", CreateTinyIdCommandBridge.validate___void(address(TinyIdsBridge.create___CreateTinyIdCommand())));
		assertEquals("", FindTinyIdCommandBridge.validate___void(address(TinyIdsBridge.find___FindTinyIdCommand_String("abc123"))));
		// An empty tiny id fails validation with a serialized TinyIdException.
		assertEquals("{\"type\":\"galnofen.android.tinyid.TinyIdException\",\"message\":\"A tiny id is required\"}",
				FindTinyIdCommandBridge.validate___void(address(TinyIdsBridge.find___FindTinyIdCommand_String(""))));
		assertEquals("", FindCouponCommandBridge.validate___void(address(CouponsBridge.find___FindCouponCommand_String("X"))));
		assertTrue(FindCouponCommandBridge.validate___void(address(CouponsBridge.find___FindCouponCommand_String(null)))
				.contains("A coupon code is required"));
		long find = address(CouponMessagesBridge.find___FindCouponMessagesCommand());
		assertEquals("", FindCouponMessagesCommandBridge.validate___void(find));
		// A negative limit fails validation.
		FindCouponMessagesCommandBridge.setLimit___FindCouponMessagesCommand_int(find, -1);
		assertTrue(FindCouponMessagesCommandBridge.validate___void(find).contains("Offset and limit cannot be negative"));
		FindCouponMessagesCommandBridge.setLimit___FindCouponMessagesCommand_int(find, 0);
		// A start of 2000 ms after an end of 1000 ms fails validation.
		FindCouponMessagesCommandBridge.setStartDate___FindCouponMessagesCommand_Date(find, 2000);
		FindCouponMessagesCommandBridge.setEndDate___FindCouponMessagesCommand_Date(find, 1000);
		assertTrue(FindCouponMessagesCommandBridge.validate___void(find).contains("The start date is after the end date"));
		assertTrue(SendCouponMessageCommandBridge.validate___void(address(CouponMessagesBridge.send___SendCouponMessageCommand_SendableAddress_String_String_VirtualItemBundle(
				null, "X", null, null))).contains("A target address is required"));
		long local = address(CouponMessagesBridge.send___SendCouponMessageCommand_SendableAddress_String_String_VirtualItemBundle(
				me(), "", null, null));
		assertTrue(SendCouponMessageCommandBridge.validate___void(local).contains("A coupon code is required"));
		// A message not yet kept by the server has no id to acknowledge.
		long sent = address(SendCouponMessageCommandBridge.execute___CouponMessage(address(CouponMessagesBridge
				.send___SendCouponMessageCommand_SendableAddress_String_String_VirtualItemBundle(me(), "X", null, null))));
		assertTrue(SendCouponAcknowledgmentCommandBridge.validate___void(address(
				CouponMessageBridge.sendAcknowledgment___SendCouponAcknowledgmentCommand(sent))).contains("Only a message from the server"));

		// Clears the log so the count below covers only the reads that follow.
		ShadowLog.clear();
		// Values never set cross as 0, with no error.
		long fresh = address(CouponMessagesBridge.find___FindCouponMessagesCommand());
		// A fresh command's unset date and callback read as 0.
		assertEquals(0, FindCouponMessagesCommandBridge.getStartDate___Date(fresh));
		assertEquals(0, FindCouponMessagesCommandBridge.getCallback___FindCouponMessagesCallback(fresh));
		// An address that maps to no object.
		long nowhere = 999999999L;
		assertNull(CouponInfoBridge.getName___String(nowhere));
		assertEquals(0, CouponMessageBridge.getStartTime___long(nowhere));
		assertFalse(CreateTinyIdCommandBridge.isInvokeAllCallbacks___boolean(nowhere));
		assertEquals(0, FindCouponMessagesCommandBridge.getLimit___int(nowhere));
		assertNull(SendCouponAcknowledgmentCommandBridge.getCargo___JSONObject(nowhere));
		// Five ERROR entries under the GalnofenBridge tag since the clear, the same number as the
		// reads through nowhere.
		assertEquals(5, ShadowLog.getLogsForTag("GalnofenBridge").stream().filter(log -> log.type == Log.ERROR).count());
	}
}
