package com.talvevik.util;

import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talvevik.R;
import com.talvevik.TestBackend;
import com.talvevik.activity.App;
import com.talvevik.adapter.FinalSittingAdapter;
import com.talvevik.adapter.YogicUpdatesAdapter;
import com.talvevik.database.AbhyasiInfoStruct;
import com.talvevik.database.AbhyasiRegistrationStruct;
import com.talvevik.database.FeedbackStruct;
import com.talvevik.database.SittingRequestInfoStruct;
import com.talvevik.model.AccessTokenModel;
import com.talvevik.model.AuthenticationModel;
import com.talvevik.model.FeedBackModel;
import com.talvevik.model.FinalSittingModel;
import com.talvevik.model.GCMRegnModel;
import com.talvevik.model.PlaceCodeModel;
import com.talvevik.model.PreceptorRequest;
import com.talvevik.model.PrefectAvailableModel;
import com.talvevik.model.PrefectResponceModel;
import com.talvevik.model.ProfileModel;
import com.talvevik.model.RequestCounts;
import com.talvevik.model.RequestSittingModel;
import com.talvevik.model.SittingTimeModel;
import com.talvevik.model.UserInfoModel;
import com.talvevik.model.UserRegistrationModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import gingerbox.GingerBoxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RestApiCallTest {

    private App app;
    private GingerBoxServer server;
    private RestApiCall api;
    private String preceptor, abhyasi, seeker;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        server = TestBackend.start(app);
        api = new RestApiCall(app);
        preceptor = TestBackend.register(server, Constant.PREFECT, "Pia Prefect", "pia@example.org", "pw-p");
        abhyasi = TestBackend.register(server, Constant.ABHYSSI, "Abe Abhyasi", "abe@example.org", "pw-a");
        seeker = TestBackend.register(server, Constant.SEEKER, "Sam Seeker", "sam@example.org", "pw-s");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void accountsSignInAndStoredData() throws Exception {
        UserRegistrationModel reg = new UserRegistrationModel();
        reg.setName("Nia New");
        reg.setEmail("nia@example.org");
        reg.setPassword("secret");
        reg.setRoleID(Constant.SEEKER);
        UserInfoModel made = api.userRegistration(app, reg);
        assertTrue(made.getAppID().startsWith("SKR-"));
        assertEquals(1, made.getResult());
        // Registering the same email again gives an empty app id and result -1.
        UserInfoModel again = api.userRegistration(app, reg);
        assertEquals("", again.getAppID());
        assertEquals(-1, again.getResult());

        // The email matches regardless of case.
        UserInfoModel in = api.loginToGingerbox(app, auth("NIA@example.org", "secret"));
        assertEquals(made.getAppID(), in.getAppID());
        assertEquals(Constant.SEEKER, in.getRoleID());
        assertNull(api.loginToGingerbox(app, auth("nia@example.org", "wrong")));

        String code = Uri.parse(signIn("pia@example.org", "pw-p", "st8")).getQueryParameter("code");
        ProfileModel profile = api.validateUser(app, code);
        assertEquals(preceptor, profile.getAppID());
        assertEquals(Constant.PREFECT, profile.getRoleID());
        assertEquals("pia@example.org", profile.getEmail());
        // A sign-in code works only once.
        assertNull(api.validateUser(app, code));

        assertEquals("1", api.updateLoginStatus(app, preceptor, "1"));
        GCMRegnModel gcm = new GCMRegnModel();
        gcm.setAppId(preceptor);
        gcm.setGCMId("token-1");
        assertEquals("1", api.sendGCMRegId(app, gcm));
        AccessTokenModel token = new AccessTokenModel();
        token.setAppId(preceptor);
        token.setAccessToken("at");
        assertEquals("1", api.postAccessToken(app, token));
        assertEquals("1", api.sendDonationInfo(app, preceptor, "card"));
        // An unknown app id is refused with "-1".
        assertEquals("-1", api.sendDonationInfo(app, "ABH-999", "card"));
    }

    @Test
    public void requestsRefusalsAndMessages() {
        // Before any preceptor is available, a request is answered with "0," and no id.
        assertEquals("0,", api.requestForSitting(app, request(abhyasi)));
        assertEquals("0", api.getAvailabilityInfo(app, preceptor));
        assertEquals("1", api.setPrefectAvailable(app, available(preceptor, 1)));
        assertEquals("1", api.getAvailabilityInfo(app, preceptor));
        assertEquals("1", api.getNoOfPrefect(app, abhyasi));
        // The count comes back "0" when the available preceptor itself asks.
        assertEquals("0", api.getNoOfPrefect(app, preceptor));

        int seekerRequest = id(api.requestForSitting(app, request(seeker)));
        // A second request from the seeker while the first is open is answered with "-3,".
        assertEquals("-3,", api.requestForSitting(app, request(seeker)));
        int abhyasiRequest = id(api.requestForSitting(app, request(abhyasi)));
        RequestCounts counts = api.getNoOfRequests(app, preceptor);
        assertEquals(1, counts.getAbhyashi());
        assertEquals(1, counts.getSeeker());
        assertEquals("2", api.checkSittingsAvailable(app, preceptor));
        assertEquals("0", api.checkRequestStatus(app, seeker, "0"));
        assertEquals("2", api.updateLoginStatus(app, seeker, "0"));

        String msg = api.getPendingSmS(app, preceptor);
        String msgId = msg.substring(0, msg.indexOf("GBox"));
        // The message has its id, then "GBox", then fields joined by "$", and it ends in "~$". The
        // id is cut off at the first "GBox".
        assertTrue(msg.endsWith("GBox set as UP6 " + seekerRequest + "$" + request(seeker).getLogDateTime()
                + "$Individual$1$1$Sam Seeker~$"));
        // Acknowledging the seeker's message lets the next fetch return the next pending one.
        assertEquals("1", api.sendACKGCM(app, msgId));
        assertTrue(api.getPendingSmS(app, preceptor).contains("UP6 " + abhyasiRequest + "$"));
        // An unknown message id is refused with "-1".
        assertEquals("-1", api.sendACKGCM(app, "999"));

        // Eleven minutes pass on the server's clock with the request still open. The abhyasi then
        // gets an UP3 message and status 3.
        server.advanceClock(11 * 60 * 1000L);
        assertEquals("GBox set as UP3 " + abhyasiRequest + "~$", body(api.getPendingSmS(app, abhyasi)));
        assertEquals("3", api.checkRequestStatus(app, abhyasi, "0"));
    }

    @Test
    public void sittingTakenEndedFinalAndPast() throws Exception {
        api.setPrefectAvailable(app, available(preceptor, 1));
        int first = id(api.requestForSitting(app, request(seeker)));
        int other = id(api.requestForSitting(app, request(abhyasi)));

        // isAbhyasi 0 with one member takes the seeker's request and not the abhyasi's.
        List<SittingRequestInfoStruct> taken = api.preceptorRequest(app, take(preceptor, 0, 1));
        assertEquals(1, taken.size());
        assertEquals(seeker, taken.get(0).getAbhyasi_id());
        assertEquals(first, taken.get(0).getReqId());
        assertEquals("Sam Seeker", taken.get(0).getName());
        assertEquals("GBox set as UP2 " + first + "$0$0$Pia Prefect~$", body(api.getPendingSmS(app, seeker)));
        assertEquals("1", api.checkRequestStatus(app, seeker, "1"));

        String image = api.getPrefectInfo(app, "" + first);
        assertTrue(image.endsWith("/images/" + preceptor + ".png"));
        byte[] png = new URL(image).openStream().readAllBytes();
        // Bytes 1 to 3 of the PNG file signature read "PNG".
        assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));
        AbhyasiRegistrationStruct requester = api.getImagePath(app, "" + first);
        assertEquals("sam@example.org", requester.getEmail());
        assertEquals("Seeker", api.getSeekerInfo(app, seeker).getUserType());

        // Each known id is echoed back, and an id the server does not know comes back as 0.
        assertEquals(Arrays.asList(other, 0), api.PreceptorResponse(app, respond(preceptor, 0, other, first + 1000)));
        assertEquals(Arrays.asList(first, other), api.PreceptorResponse(app, respond(preceptor, 1, first, other)));
        // No ids give an empty answer.
        assertEquals(Collections.emptyList(), api.PreceptorResponse(app, respond(preceptor, 1, first)));
        assertEquals("2", api.checkRequestStatus(app, seeker, "1"));

        FinalSittingModel fin = new FinalSittingModel();
        fin.setRequestId("" + first);
        fin.setIsFinal(1);
        assertEquals(0, api.checkSeekerStatus(app, seeker).getResult());
        assertEquals("1", api.updateSeekerSittings(app, Collections.singletonList(fin)));
        assertEquals(1, api.checkSeekerStatus(app, seeker).getResult());
        List<SeekerSittingTime> past = api.getseekerSittingDates(app, seeker);
        assertEquals(1, past.size());
        assertEquals("Pia Prefect", past.get(0).getPreceptorName());
        assertEquals(1, past.get(0).getIsFinal());
        assertEquals("0", api.getSittingCountAfterFinal(app, seeker));
        // After a final sitting, a new request from the seeker is refused with "-4,".
        assertEquals("-4,", api.requestForSitting(app, request(seeker)));

        SittingTimeModel slot = new SittingTimeModel();
        slot.setPreceptorAppId(preceptor);
        slot.setSlotStartTime("01-Jan-2030 10:00");
        String slotId = api.preceptorData(app, slot);
        slot.setTimeSlotId(Integer.parseInt(slotId));
        slot.setIsForDelete(1);
        // Deleting a slot answers "1" the first time and "0" once it is gone.
        assertEquals("1", api.preceptorData(app, slot));
        assertEquals("0", api.preceptorData(app, slot));
    }

    @Test
    public void feedbackThreads() {
        api.setPrefectAvailable(app, available(preceptor, 1));
        int sitting = id(api.requestForSitting(app, request(abhyasi)));
        api.preceptorRequest(app, take(preceptor, 1, 1));
        api.PreceptorResponse(app, respond(preceptor, 1, sitting));

        // Feedback on an unknown request is refused with "0".
        assertEquals("0", api.sendFeedback(app, feedback(preceptor, "1", 4242, "0", "Unknown")));
        String thread = api.sendFeedback(app, feedback(preceptor, "1", sitting, "0", "Deep sitting"));
        // A reply that names the thread as its parent comes back with the thread's id. An unknown
        // parent gets "0".
        assertEquals(thread, api.sendFeedback(app, feedback(abhyasi, "0", sitting, thread, "Thank you")));
        assertEquals("0", api.sendFeedback(app, feedback(abhyasi, "0", sitting, "77", "Lost")));

        List<FeedbackStruct> history = api.GetFeedbackHstry(app, Integer.parseInt(thread), 0, "0");
        assertEquals(2, history.size());
        assertEquals("Deep sitting", history.get(0).getFeedBack());
        assertEquals("1", history.get(0).getIsFromPreceptor());
        assertEquals(abhyasi, history.get(1).getAbhyashiAppId());
        // Asked from the first entry's history id with "1", only the later entries come back.
        List<FeedbackStruct> later = api.GetFeedbackHstry(app, Integer.parseInt(thread),
                history.get(0).getFeedbackHstryId(), "1");
        assertEquals(1, later.size());
        assertEquals("Thank you", later.get(0).getFeedBack());

        List<FeedbackStruct> threads = api.getFeedbacks(app, preceptor, "0");
        assertEquals(1, threads.size());
        // With "0", each thread is listed once, showing its latest message.
        assertEquals("Thank you", threads.get(0).getFeedBack());
        assertEquals(0, api.getFeedbacks(app, preceptor, thread).size());
        assertEquals(2, api.GetFeedbackByAbhyashi(app, abhyasi).size());
        assertEquals(0, api.GetFeedbackByAbhyashi(app, seeker).size());
    }

    @Test
    public void listsReportOnlyTheUsersTapsAndTogglesAndInsertWhereAsked() {
        final List<Integer> heard = new ArrayList<>();
        SittingRequestInfoStruct sam = new SittingRequestInfoStruct();
        sam.setIsFinalSitting(1);
        FinalSittingAdapter sessions = new FinalSittingAdapter(Collections.singletonList(sam), app);
        sessions.setOnItemClickListener((position, v, checked) -> heard.add(checked ? 1 : 0));
        View row = firstRow(sessions);
        // The row starts checked because isFinalSitting is 1. One tap reports unchecked, which is
        // recorded as 0.
        row.findViewById(R.id.tbtnIsFinalSitting).performClick();
        assertEquals(Collections.singletonList(0), heard);

        YogicUpdatesAdapter updates = new YogicUpdatesAdapter(new ArrayList<>(Collections.singletonList(update("Later"))));
        // Inserting at 0 puts "Soon" before "Later". A tap on that row reports position 0,
        // recorded as 10.
        updates.addItem(update("Soon"), 0);
        updates.setOnItemClickListener(new YogicUpdatesAdapter.MyClickListener() {
            public void onItemClick(int position, View v) {
                heard.add(10 + position);
            }

            public void onCheckChange(int position, View v, Boolean isChecked) {
            }
        });
        row = firstRow(updates);
        assertEquals("Soon", ((TextView) row.findViewById(R.id.sitting_type)).getText().toString());
        row.performClick();
        assertEquals(Arrays.asList(0, 10), heard);
    }

    private static AbhyasiInfoStruct update(String type) {
        AbhyasiInfoStruct update = new AbhyasiInfoStruct();
        update.setSitting_type(type);
        return update;
    }

    private View firstRow(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(adapter);
        // Without measure and layout the RecyclerView creates no child rows, and getChildAt(0)
        // would be null. The list is given 600 × 1000 px.
        list.measure(0, 0);
        list.layout(0, 0, 600, 1000);
        return list.getChildAt(0);
    }

    @Test
    public void profilesAndBecomingAbhyasi() {
        ProfileModel profile = api.getProfileInfoFromServer(app, seeker);
        assertEquals("sam@example.org", profile.getEmail());
        assertEquals(Constant.SEEKER, profile.getRoleID());
        profile.setStreet("1 Lake Road");
        profile.setCity("Pune");
        ProfileModel updated = api.updateProfile(app, profile);
        assertEquals("1 Lake Road", updated.getStreet());
        assertEquals("Pune", api.getProfileInfoFromServer(app, seeker).getCity());

        // Becoming an abhyasi gives a new ABH- id and keeps the address. The seeker's old login
        // then returns the new id and role.
        ProfileModel aspirant = api.registerAbhyasi(app, updated);
        assertTrue(aspirant.getAppID().startsWith("ABH-"));
        assertEquals(Constant.ABHYSSI, aspirant.getRoleID());
        assertEquals("1 Lake Road", aspirant.getStreet());
        UserInfoModel in = api.loginToGingerbox(app, auth("sam@example.org", "pw-s"));
        assertEquals(aspirant.getAppID(), in.getAppID());
        assertEquals(Constant.ABHYSSI, in.getRoleID());
    }

    @Test
    public void serverTimePlacesAndConversions() throws Exception {
        // Locale.US keeps the month abbreviations fixed whatever the device locale is.
        SimpleDateFormat utc = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long serverTime = utc.parse(api.RT(app, new JSONObject(), 1)).getTime();
        // The server time is read as UTC and must be within two minutes of the device clock.
        assertTrue(Math.abs(serverTime - System.currentTimeMillis()) < 2 * 60 * 1000L);

        GPlaceModel place = new GPlaceModel();
        place.setFormatted_address("Pune, Maharashtra, India");
        PlaceCodeModel codes = api.GeoCodePlaces(app, place);
        assertEquals(1005, codes.getCity_id());
        assertEquals(22, codes.getState_id());
        assertEquals(101, codes.getCountry_id());

        File file = File.createTempFile("photo", ".bin");
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4, 5});
        String base64 = api.convertImagetoBASE64(file.getPath());
        // The bytes 1 to 5 encode to "AQIDBAU=". The result is trimmed and decoded with the MIME
        // decoder, so a trailing line break does not fail the check.
        assertEquals("AQIDBAU=", base64.trim());
        assertTrue(Arrays.equals(new byte[]{1, 2, 3, 4, 5}, Base64.getMimeDecoder().decode(base64)));

        String local = RestApiCall.converInLocalFormate("01-Jan-2025 10:00");
        // The UTC time is converted to the device's default zone in a 12-hour format with am/pm.
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy hh:mm aaa").format(utc.parse("01-Jan-2025 10:00")), local);
    }

    // ------------------------------------------------------------------ helpers

    private static AuthenticationModel auth(String email, String password) {
        AuthenticationModel a = new AuthenticationModel();
        a.setEmail(email);
        a.setPwd(password);
        return a;
    }

    private static RequestSittingModel request(String appId) {
        RequestSittingModel m = new RequestSittingModel();
        m.setAbhyashiAppId(appId);
        m.setSittingType("Individual");
        m.setNoOfAbhyashi("1");
        m.setIsNow(1);
        m.setLogDateTime("15-Mar-2025 09:30");
        return m;
    }

    private static int id(String answer) {
        // The answer must be a positive id without a leading zero, followed by a comma. For
        // example, "12," gives 12, while refusals such as "-3," fail here.
        assertTrue(answer, answer.matches("[1-9][0-9]*,"));
        return Integer.parseInt(answer.substring(0, answer.length() - 1));
    }

    private static PrefectAvailableModel available(String appId, int isAvailable) {
        PrefectAvailableModel m = new PrefectAvailableModel();
        m.setPreceptorAppId(appId);
        m.setIsAvailable(isAvailable);
        return m;
    }

    private static PreceptorRequest take(String appId, int isAbhyasi, int members) {
        PreceptorRequest m = new PreceptorRequest();
        m.setAppID(appId);
        m.setIsAbhyashi(isAbhyasi);
        m.setNoOfMembers(members);
        m.setRequestedOn("15-Mar-2025 09:40");
        return m;
    }

    private static PrefectResponceModel respond(String appId, int isForEnd, Integer... ids) {
        PrefectResponceModel m = new PrefectResponceModel();
        m.setPreceptorAppId(appId);
        m.setIsForEnd(isForEnd);
        m.setLogDateTime("15-Mar-2025 10:00");
        m.setReqIdArray(Arrays.asList(ids));
        return m;
    }

    private static FeedBackModel feedback(String appId, String fromPreceptor, int requestId, String parent, String text) {
        FeedBackModel m = new FeedBackModel();
        m.setAppID(appId);
        m.setIsFromPreceptor(fromPreceptor);
        m.setRequestId("" + requestId);
        m.setParentFeedbackID(parent);
        m.setFeedback(text);
        m.setLogDateTime("15-Mar-2025 10:05");
        return m;
    }

    /** The message body after its id, as GcmServerIntentService splits it. */
    private static String body(String message) {
        // Drops the message id and keeps everything from "GBox" on.
        return message.substring(message.indexOf("GBox"));
    }

    /** Posts the sign-in form as the browser would; returns where the stand-in redirects. */
    private String signIn(String email, String password, String state) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.url() + "/o/authorize/").openConnection();
        // Redirects are not followed, so the Location header with the code and state can be read.
        conn.setInstanceFollowRedirects(false);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(("email=" + Uri.encode(email) + "&password=" + Uri.encode(password) + "&state=" + state
                    + "&redirect_uri=" + Uri.encode("http://localhost")).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, conn.getResponseCode());
        String location = conn.getHeaderField("Location");
        // The state sent must come back unchanged in the redirect.
        assertEquals(state, Uri.parse(location).getQueryParameter("state"));
        return location;
    }
}
