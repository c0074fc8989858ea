/*
 * Checks writing scores, oral fluency score data and app-level bridge calls. The app-level calls
 * cover version messages, stored key values, analytics, bottom-bar control and a second web view.
 * Each test opens a session and sends requests with bridge, reading the named callback's raw text.
 * The oral fluency check reserves a test by posting straight to the server, then asks the bridge
 * for that test's data. The last test uses the bar and web-view state that earlier steps set, so
 * its order matters.
 */
package com.dranonix.ilit.instructor.view20;

import static com.dranonix.ilit.instructor.view20.AppRun.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dranonix.ilit.instructor.view.R;
import com.dranonix.ilit.utility.ILITUtility;

/** Jobs S9 (writing and oral fluency scores) and S10 (app and shell calls) through the page bridge. */
@RunWith(RobolectricTestRunner.class)
public class BridgeShellTest extends AppRun {
	/**
	 * Sends the request and then returns the named callback's raw argument text.
	 */
	private static String call(ILITInstructorSessionActivity s, String json, String callback) {
		bridge(s, json);
		return callback(callback);
	}

	/** What the student's recorder does: reserves an oral fluency test for the class. */
	private static String reserveOralFluencyTest() throws Exception {
		// Posts the token and the selected class ID straight to the server, as a recorder would.
		// The reply body is gzip-compressed JSON, so it is read through GZIPInputStream.
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "OralfluencyReservation").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(new JSONObject().put("TokenID", StateSafeClass.myApp.appConstants.TOKENID)
				.put("CallerClassID", StateSafeClass.myApp.appConstants.selectedClass.getClassID()).toString().getBytes());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = new GZIPInputStream(c.getInputStream())) {
			in.transferTo(out);
		}
		return new JSONObject(out.toString("UTF-8")).getJSONObject("Content").getString("TestInstanceId");
	}

	@Test
	public void writingIsScoredFromItsTextAndOralFluencyFromItsTest() throws Exception {
		ILITInstructorSessionActivity s = openSession("Lee-Period 3-Grade 6");
		String text = "The fox ran home. It was late.";
		// Each PKT type is paired with the callback that carries its answer.
		String[][] types = { { "essayFeedback", "essayPKTCallback" }, { "essayScore", "essayScorePKTCallback" },
				{ "summaryScore", "summaryPKTCallback" }, { "SummaryFeedbackRequest", "SummaryFeedbackPKTCallback" } };
		for (String[] t : types) {
			String score = call(s, "{'method':'setProcessPKT','type':'" + t[0] + "','studentResponse':'" + text + "','readingId':'r7'}", t[1]);
			// The text has 4 + 3 = 7 words in 2 sentences. Every scoring type must report those
			// counts.
			assertTrue(score, score.contains("\"WordCount\":7") && score.contains("\"SentenceCount\":2"));
		}
		// The paragraph answer echoes paragraphType and gives the readingId back as promptId.
		String paragraph = call(s, "{'method':'setProcessPKT','type':'paragraph','studentResponse':'" + text
				+ "','readingId':'r7','callbackName':'paragraph','paragraphType':'conclusion'}", "paragraphPKTCallback");
		assertTrue(paragraph, paragraph.contains("\"paragraphType\":\"conclusion\"") && paragraph.contains("\"promptId\":\"r7\""));

		// This request has no readingId. The last assertion expects no essayScorePKTCallback in
		// the recorded URLs.
		bridge(s, "{'method':'setProcessPKT','type':'essayScore','studentResponse':'" + text + "'}");
		String id = reserveOralFluencyTest();
		String oral = call(s, "{'method':'OralfluencyGetScoreData','testInstanceId':'" + id + "'}", "OralfluencyGetScoreDataCallback");
		assertTrue(oral, oral.contains("\"TestInstanceId\":\"" + id + "\"") && oral.contains("\"Status\":\"Reserved\""));
		assertFalse("no readingId, nothing sent", RecordingWebView.urls.stream().anyMatch(u -> u.contains("essayScorePKTCallback")));
	}

	@Test
	public void appInfoMessagesDataBottomBarAndSecondWebView() throws Exception {
		ILITInstructorSessionActivity s = openSession("Lee-Period 3-Grade 6");
		// No update: an older version with a two-digit part, or one with a letter in a part.
		JSONObject update = server.store.find("messages", "MessageID", "M1");
		// Neither "0.12" nor "1.0b" counts as newer than the running version, so the notification
		// badge stays hidden.
		for (String older : new String[] { "0.12", "1.0b" }) {
			synchronized (server.store) {
				update.put("AppVersion", older);
			}
			call(s, "{'method':'GetMessageList'}", "GetMessageListCallback");
			assertFalse(older, shown(s, R.id.msg_notifications));
		}
		synchronized (server.store) {
			// Version 1.1 is newer than the current 1.0, so the badge shows "!".
			update.put("AppVersion", "1.1");
		}
		String messages = call(s, "{'method':'GetMessageList'}", "GetMessageListCallback");
		assertTrue(messages, messages.contains("\"AppVersion\":\"1.1\"") && messages.contains("\"currentVersion\":\"1.0\""));
		assertEquals("!", ((TextView) s.findViewById(R.id.msg_notifications)).getText().toString());
		assertTrue(shown(s, R.id.msg_notifications));

		assertTrue(call(s, "{'method':'GetStudentListInfo'}", "GetStudentListInfoCallback").contains("Farid Haddad"));
		assertTrue(call(s, "{'method':'GetAppInfo'}", "GetAppInfoCallback").contains("\"appPlatform\":\"andrd\""));
		String product = call(s, "{'method':'GetAppProductDetailsInfo'}", "GetAppProductDetailsInfoCallback");
		assertTrue(product, product.contains("\"productCode\":\"ilit\"") && product.contains("\"environment\":\"P\""));
		assertTrue(call(s, "{'method':'getCurrentDeviceTimestamp'}", "getCurrentDeviceTimestampCallback")
				.matches(".*\"\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\".*"));
		// HasKitkat answers the bare word true, not a quoted literal.
		assertEquals("true", call(s, "{'method':'HasKitkat'}", "HasKitkatCallback"));
		bridge(s, "{'method':'SaveData','key':'unitView','value':'unit 2'}");
		// A value stored with SaveData comes back from GetData as a quoted literal.
		assertEquals("'unit 2'", call(s, "{'method':'GetData','key':'unitView'}", "GetDataCallback"));

		bridge(s, "{'method':'onPageLoadComplete','type':'Library'}");
		bridge(s, "{'method':'SetGoogleAnalytic','verbid':'T-LBTO','itemId':''}");
		// The analytics verb is stored under the CURRENT preference and is also the last queued
		// event.
		until("library page logged", () -> ILITUtility.ReadPrference(StateSafeClass.myApp, "CURRENT").equals("T-LBTO"));
		JSONArray queued = queuedEvents();
		assertEquals("T-LBTO", queued.getJSONObject(queued.length() - 1).getString("VerbID"));

		bridge(s, "{'method':'HideNativeBottomBar','status':true}");
		until("bar hidden", () -> !shown(s, R.id.inst_sessionBottomBarLayoutId));
		bridge(s, "{'method':'HideNativeBottomBar','status':false}");
		until("bar shown", () -> shown(s, R.id.inst_sessionBottomBarLayoutId));
		bridge(s, "{'method':'disableNativeBottomBar','status':true}");
		until("bar disabled", () -> !s.findViewById(R.id.plannerButtonId).isEnabled());
		// A status that is not a boolean leaves the bar disabled.
		bridge(s, "{'method':'disableNativeBottomBar','status':'maybe'}");
		until("bad status ignored", () -> true);
		assertFalse(s.findViewById(R.id.plannerButtonId).isEnabled());
		bridge(s, "{'method':'disableNativeBottomBar','status':false}");
		until("bar enabled", () -> s.findViewById(R.id.plannerButtonId).isEnabled());

		// The second web view hides the bottom bar, and bridge answers go to it rather than the
		// main view. After CloseWebView the main view gets the answers again and the bar is shown.
		bridge(s, "{'method':'ShowWebView','pageUrl':'connect.html'}");
		until("connect page", () -> RecordingWebView.urls.stream().anyMatch(u -> u.endsWith("/App/connect.html")));
		assertFalse(shown(s, R.id.inst_sessionBottomBarLayoutId));
		call(s, "{'method':'GetAppInfo'}", "GetAppInfoCallback");
		assertFalse("answered in the second web view", lastUrl(s).startsWith("javascript:GetAppInfoCallback"));
		bridge(s, "{'method':'CloseWebView'}");
		call(s, "{'method':'GetAppInfo'}", "GetAppInfoCallback");
		assertTrue(lastUrl(s).startsWith("javascript:GetAppInfoCallback"));
		assertTrue(shown(s, R.id.inst_sessionBottomBarLayoutId));
	}
}
