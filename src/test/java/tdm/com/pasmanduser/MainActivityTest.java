/*
 * Drives MainActivity under Robolectric against a local MockWebServer, whose dispatcher answers
 * any /images/ path with the PICTURE bytes and any other path with the JSON stored in answers
 * under the call name, or with 404 when none is stored. setUp points the "server" preference at
 * the mock and seeds breaking news and one state, and each test adds the answers its own calls
 * need before acting. Tests build the activity with start(), act through click, type and pick, and
 * let main-looper work run with settle or waitFor. They then check which pages show, the in-layout
 * toast, the saved preferences and the recorded requests.
 */
package tdm.com.pasmanduser;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Served for every /images/ request, so these bytes must decode as an image for the drawable
     * checks in the news test to pass.
     */
    private static final byte[] PICTURE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    private final MockWebServer server = new MockWebServer();
    /**
     * Keyed by call name; a call with no entry gets 404, which tests use as a failing service, and
     * tests overwrite an entry between submits to switch from refusal to success.
     */
    private final Map<String, String> answers = new HashMap<>();
    /**
     * Same "Prefs" file the activities read, so values put here before start() act as saved state,
     * and values read afterwards show what the activity stored.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
    /**
     * Replaced by every start(); the helpers below always act on the latest activity.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Checked before the call lookup, so picture requests never depend on answers.
                if (request.getPath().startsWith("/images/")) {
                    return new MockResponse().setBody(new Buffer().write(PICTURE));
                }
                // For /users.asmx/GetState?x=1, pathSegments() is [users.asmx, GetState], so index
                // 1 picks the call name and the query string plays no part in the choice.
                String answer = answers.get(request.getRequestUrl().pathSegments().get(1));
                return answer == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(answer);
            }
        });
        server.start();
        // apply updates the in-memory preferences at once, so the activity built later by start()
        // already sees this address and sends every call to the mock.
        prefs.edit().putString("server", "http://127.0.0.1:" + server.getPort()).apply();
        // Seeded for every test because the first page shows breaking news and the location page
        // asks for GetState, as other tests check.
        answers.put("Breaking_News", "{\"key18\":[{\"News_desc\":\"جمع آوری فردا\"}]}");
        answers.put("GetState", "{\"key5\":[{\"State_id\":8,\"State_name\":\"تهران\"}]}");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void start() {
        // setup() takes the activity through create, start, resume and visible; a second call in
        // one test builds a fresh activity that reads the preferences again.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    private void settle() {
        // Advances the paused main looper's clock by one second and runs every task due by then,
        // so short delayed posts run, but replies still on their way from the mock server may not.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to ten seconds of real time, running due main-looper work every 10 ms,
        // because the mock server answers on its own threads and replies are only handled once the
        // main looper runs; a final settle lets follow-up posts run.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(getMainLooper()).idle();
            if (done.getAsBoolean()) {
                settle();
                return;
            }
        }
        fail("timed out");
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private boolean shows(int id) {
        // Only VISIBLE counts, so INVISIBLE and GONE both give false, and an id absent from the
        // layout makes findViewById return null and this throw.
        return view(id).getVisibility() == View.VISIBLE;
    }

    private void click(int id) {
        // The listener runs at once; settle then runs what it posted, but a network reply needs
        // waitFor.
        view(id).performClick();
        settle();
    }

    /**
     * Sets the text directly, with no focus, key events or settling.
     */
    private void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    // the next request to the call, with its parameters
    private RecordedRequest request(String call) throws InterruptedException {
        // takeRequest hands out requests in arrival order and removes them, so requests with other
        // names are skipped and lost to later lookups; in the login test, request("loginResault")
        // skips Breaking_News and returns the first, 404-answered submit, whose password2 is still
        // 1.
        for (RecordedRequest request; (request = server.takeRequest(10, TimeUnit.SECONDS)) != null; ) {
            if (request.getPath().startsWith("/users.asmx/" + call)) {
                return request;
            }
        }
        throw new AssertionError(call + " not called");
    }

    private void toastShows(String message) throws InterruptedException {
        // Checks the toast view in the activity's layout, not an Android Toast, and the text must
        // match exactly.
        waitFor(() -> shows(R.id.toast));
        assertEquals(message, text(R.id.toast_text));
    }

    // the activity has started PasmandActivity and closes
    private boolean opensPasmand() {
        // Consumes started intents in order and answers isFinishing for the first one that targets
        // PasmandActivity; with none it gives false, so waitFor keeps polling until the forward
        // happens.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(PasmandActivity.class.getName())) {
                return activity.isFinishing();
            }
        }
        return false;
    }

    // opens the spinner's list once it is filled and picks an item
    private void pick(int spinner, int position) throws InterruptedException {
        // Clears the dialog a previous pick left, so it is not mistaken for this spinner's list;
        // the loop keeps clicking until a new dialog appears.
        ShadowAlertDialog.reset();
        waitFor(() -> view(spinner).performClick() && ShadowAlertDialog.getLatestAlertDialog() != null);
        // clickOnItem selects the item as a tap would, which is what triggers the next spinner's
        // request.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
        settle();
    }

    private void resumeAt(int lastPart) {
        // Saves the step reached with the code and mobile that signup step one stores as user and
        // password; last_part 1 resumes on the location page and 3 on the SMS page, as the resume
        // test checks.
        prefs.edit().putInt("last_part", lastPart).putString("login_user", "0012345678").putString("login_pass", "09121234567").apply();
    }

    @Test
    public void firstPageOpensWithBreakingNews() throws Exception {
        start();
        // Every other page, the progress view and the toast start hidden.
        assertTrue(shows(R.id.first_page));
        for (int page : new int[]{R.id.login_page, R.id.singup_page, R.id.location_page, R.id.map_page, R.id.sms_page,
                R.id.not_online_page, R.id.faq_list, R.id.news_list, R.id.news_main, R.id.progress, R.id.toast}) {
            assertFalse(shows(page));
        }
        ListView news = (ListView) view(R.id.breaking_news_list);
        waitFor(() -> news.getCount() == 1);
        // The adapter item is the News_desc string of the seeded Breaking_News reply itself.
        assertEquals("جمع آوری فردا", news.getAdapter().getItem(0));
    }

    @Test
    public void activeUserGoesStraightToPasmand() {
        // is_active alone is enough for the activity to forward and finish, with no request
        // awaited.
        prefs.edit().putBoolean("is_active", true).apply();
        start();
        assertTrue(opensPasmand());
    }

    @Test
    public void interruptedSignupResumesAtSavedStep() throws Exception {
        resumeAt(1);
        start();
        assertTrue(shows(R.id.location_page));
        assertFalse(shows(R.id.first_page));
        // This second start builds a new activity that reads the rewritten last_part, leaving the
        // first activity as it was.
        resumeAt(3);
        start();
        assertTrue(shows(R.id.sms_page));
        assertFalse(shows(R.id.first_page));
    }

    @Test
    public void offlinePageReturnsToFirstPageOnceOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network is what makes the activity show the offline page; the saved
        // network is put back later so the retry finds a connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start();
        assertTrue(shows(R.id.not_online_page));
        click(R.id.not_online_check);
        // Retrying while still offline keeps the offline page.
        assertTrue(shows(R.id.not_online_page));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        click(R.id.not_online_check);
        assertFalse(shows(R.id.not_online_page));
        assertTrue(shows(R.id.first_page));
    }

    @Test
    public void faqListsQuestionsWithAnswers() throws Exception {
        answers.put("GetQuiz", "{\"key3\":[{\"Quiz_title\":\"چه چیزی؟\",\"Quiz_desc\":\"کاغذ و پلاستیک\"}]}");
        start();
        click(R.id.faq);
        ListView faq = (ListView) view(R.id.faq_list);
        waitFor(() -> faq.getAdapter() != null);
        assertTrue(shows(R.id.faq_list));
        // getView builds a row outside any layout pass, so its fields can be read straight from
        // the adapter.
        View row = faq.getAdapter().getView(0, null, faq);
        assertEquals("چه چیزی؟", ((TextView) row.findViewById(R.id.faq_title)).getText().toString());
        assertEquals("کاغذ و پلاستیک", ((TextView) row.findViewById(R.id.faq_content)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.faq_layout_main).getVisibility());
    }

    @Test
    public void newsListOpensItemWithPictureAndBackClosesIt() throws Exception {
        // The Java escapes leave the JSON value \images\n.png with backslashes; the dispatcher
        // only serves pictures under /images/, so the drawable wait below shows the picture came
        // back from the mock.
        answers.put("GetNews", "{\"key2\":[{\"News_title\":\"طرح نو\",\"News_date\":\"1403/01/01\",\"News_desc\":\"متن خبر\",\"News_picture\":\"\\\\images\\\\n.png\"}]}");
        start();
        click(R.id.news);
        ListView news = (ListView) view(R.id.news_list);
        waitFor(() -> news.getAdapter() != null);
        // One news item gives a count of 3, so the list holds two rows beyond the news; row 1 is
        // INVISIBLE and clicking it opens nothing.
        assertEquals(3, news.getCount());
        View row = news.getAdapter().getView(0, null, news);
        assertEquals("طرح نو", ((TextView) row.findViewById(R.id.news_title)).getText().toString());
        waitFor(() -> ((ImageView) row.findViewById(R.id.pic)).getDrawable() != null);
        assertEquals(View.INVISIBLE, news.getAdapter().getView(1, null, news).findViewById(R.id.news_layout_main).getVisibility());
        news.performItemClick(news.getAdapter().getView(1, null, news), 1, 1);
        assertFalse(shows(R.id.news_main));

        news.performItemClick(row, 0, 0);
        settle();
        assertTrue(shows(R.id.news_main));
        assertEquals("متن خبر", activity.news_content.getText().toString());
        assertEquals("1403/01/01", activity.news_date.getText().toString());
        waitFor(() -> activity.news_pic.getDrawable() != null);
        // Back from an open news item returns to the list rather than leaving the page.
        activity.onBackPressed();
        settle();
        assertFalse(shows(R.id.news_main));
        assertTrue(shows(R.id.news_list));
    }

    @Test
    public void loginShowsServerMessageOrOpensPasmand() throws Exception {
        start();
        click(R.id.login);
        assertTrue(shows(R.id.login_page));
        type(R.id.login_user, "0012345678");
        type(R.id.login_pass, "1");
        click(R.id.login_submit);
        // Only the progress view hiding is checked, so a failed call must still end the waiting
        // state.
        waitFor(() -> !shows(R.id.progress)); // the service answers 404

        answers.put("loginResault", "{\"key1\":{\"Login_res\":0,\"Login_msg\":\"رمز اشتباه است\"}}");
        click(R.id.login_submit);
        toastShows("رمز اشتباه است");
        click(R.id.toast_ok);
        assertFalse(shows(R.id.toast));
        assertEquals("1", request("loginResault").getRequestUrl().queryParameter("password2"));

        answers.put("loginResault", "{\"key1\":{\"Login_res\":1,\"Login_msg\":\"خوش آمدید\"}}");
        type(R.id.login_pass, "135921");
        click(R.id.login_submit);
        // Success stores the typed code, the password and is_active before forwarding.
        waitFor(this::opensPasmand);
        assertEquals("0012345678", prefs.getString("login_user", null));
        assertEquals("135921", prefs.getString("login_pass", null));
        assertTrue(prefs.getBoolean("is_active", false));
    }

    @Test
    public void lostPasswordShowsServerMessageOrReturnsToLogin() throws Exception {
        answers.put("ForgetPass", "{\"key14\":{\"Reg_res\":0,\"Reg_msg\":\"کاربر یافت نشد\"}}");
        start();
        click(R.id.login);
        click(R.id.lost_pass);
        assertTrue(shows(R.id.login_page_lost_pass));
        type(R.id.login_mellicode_lost_pass, "0012345678");
        type(R.id.login_mobile_lost_pass, "09121234567");
        click(R.id.login_lost_pass_submit);
        toastShows("کاربر یافت نشد");
        assertEquals("09121234567", request("ForgetPass").getRequestUrl().queryParameter("mobile"));
        click(R.id.toast_ok);

        answers.put("ForgetPass", "{\"key14\":{\"Reg_res\":1,\"Reg_msg\":\"\"}}");
        click(R.id.login_lost_pass_submit);
        waitFor(() -> shows(R.id.login_page));
        assertFalse(shows(R.id.login_page_lost_pass));
        // This text is not from the reply, whose Reg_msg is empty.
        toastShows("رمز جدید برای شما پیامک شد");

        click(R.id.toast_ok);
        click(R.id.lost_pass);
        server.shutdown(); // the service can't be reached
        click(R.id.login_lost_pass_submit);
        // Only the progress view hiding is checked when the call cannot connect.
        waitFor(() -> !shows(R.id.progress));
    }

    @Test
    public void signupStepOneShowsServerMessageOrOpensLocationPage() throws Exception {
        answers.put("UserRegisterP1", "{\"key4\":{\"Reg_res\":0,\"Reg_msg\":\"کد ملی تکراری است\"}}");
        start();
        click(R.id.signup);
        type(R.id.singup_name, "علی");
        type(R.id.singup_fatherName, "رضا");
        type(R.id.singup_melliCode, "0012345678");
        type(R.id.singup_mobile, "09121234567");
        type(R.id.singup_email, "ali@example.com");
        click(R.id.singup_submit);
        toastShows("کد ملی تکراری است");
        // A refusal leaves last_part at 0, so a restart shows no later step.
        assertEquals(0, prefs.getInt("last_part", 0));
        // Fa_Name carries what was typed into singup_fatherName.
        assertEquals("رضا", request("UserRegisterP1").getRequestUrl().queryParameter("Fa_Name"));
        click(R.id.toast_ok);

        answers.put("UserRegisterP1", "{\"key4\":{\"Reg_res\":1,\"Reg_msg\":\"\"}}");
        click(R.id.singup_submit);
        waitFor(() -> shows(R.id.location_page));
        assertEquals(1, prefs.getInt("last_part", 0));
        assertEquals("0012345678", prefs.getString("login_user", null));
        assertEquals("09121234567", prefs.getString("login_pass", null));
        // Reaching the location page sends GetState; request() fails the test if none arrives.
        request("GetState");
    }

    @Test
    public void locationSpinnersFillInTurnAndOpenTheMap() throws Exception {
        answers.put("GetCity", "{\"key6\":[{\"City_id\":80,\"City_name\":\"شهریار\"}]}");
        answers.put("GetSubCity", "{\"key7\":[{\"SubCity_id\":800,\"SubCity_name\":\"مرکز\"}]}");
        resumeAt(1);
        start();
        // The state spinner starts with no selection text before its list is picked from.
        assertEquals("", text(R.id.state));
        pick(R.id.state, 0);
        assertEquals("تهران", text(R.id.state));
        // The picked state's State_id 8 goes out as state_id, so the city list follows the state
        // chosen.
        assertEquals("8", request("GetCity").getRequestUrl().queryParameter("state_id"));
        pick(R.id.city, 0);
        assertEquals("80", request("GetSubCity").getRequestUrl().queryParameter("city_id"));
        // The submit button stays hidden until a district is chosen.
        assertFalse(shows(R.id.location_submit));
        pick(R.id.district, 0);
        assertTrue(shows(R.id.location_submit));
        answers.remove("GetCity"); // no new list: the pick alone clears the city
        pick(R.id.state, 0);
        // Picking a state again, even the same one, empties the city spinner.
        assertEquals("", text(R.id.city));

        click(R.id.location_submit);
        assertTrue(shows(R.id.map_page));
        assertFalse(shows(R.id.location_page));
    }

    @Test
    public void mapPointAndAddressOpenSmsPage() throws Exception {
        answers.put("UserRegisterP2", "{\"key10\":{\"Reg_res\":1,\"Reg_msg\":\"\",\"Register_point\":100}}");
        resumeAt(1);
        start();
        click(R.id.location_submit);
        // Submitting before any camera move brings up the prompt, so the untouched map position
        // does not count as a choice.
        click(R.id.map_submit);
        toastShows("موقعیت خود را روی نقشه مشخص نمایید");
        // Back closes the toast but stays on the map page.
        activity.onBackPressed();
        settle();
        assertFalse(shows(R.id.toast));
        assertTrue(shows(R.id.map_page));

        View map = activity.map_set_location.getView();
        // From the stub camera at 0,0 zoom 2, the drag from 100,100 to 50,150 is dx -50, dy 50 at
        // 360/(256*4) = 0.3515625 degrees per pixel, so latitude 0+50*0.3515625 and longitude
        // 0-(-50)*0.3515625 both give 17.578125, as asserted below.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 150, 0));
        type(R.id.street, "آزادی");
        type(R.id.alley, "۲");
        type(R.id.pelak, "12");
        click(R.id.map_submit);
        waitFor(() -> shows(R.id.sms_page));
        RecordedRequest sent = request("UserRegisterP2");
        assertEquals("17.578125", sent.getRequestUrl().queryParameter("latitude"));
        assertEquals("17.578125", sent.getRequestUrl().queryParameter("longitude"));
        assertEquals("آزادی", sent.getRequestUrl().queryParameter("street"));
        assertEquals(3, prefs.getInt("last_part", 0));
        // The reply's Register_point is saved for PasmandActivity to show.
        assertEquals(100, prefs.getInt("first_login_point", 0));
        assertFalse(shows(R.id.sms_resend));
        // The resend button appears only after more main-looper time has passed on the SMS page.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(shows(R.id.sms_resend));
    }

    @Test
    public void smsCodeShowsServerMessageOrActivates() throws Exception {
        answers.put("ActiveCode", "{\"key11\":{\"Reg_res\":0,\"Reg_msg\":\"کد اشتباه است\"}}");
        resumeAt(3);
        start();
        type(R.id.sms_code_input, "11111");
        click(R.id.sms_submit);
        toastShows("کد اشتباه است");
        assertEquals("11111", request("ActiveCode").getRequestUrl().queryParameter("pincode"));
        assertFalse(prefs.getBoolean("is_active", false));
        click(R.id.toast_ok);

        answers.put("ActiveCode", "{\"key11\":{\"Reg_res\":1,\"Reg_msg\":\"\"}}");
        click(R.id.sms_submit);
        waitFor(this::opensPasmand);
        assertTrue(prefs.getBoolean("is_active", false));
        // The default 3 makes this pass only if 0 is actually stored, not if the key were removed.
        assertEquals(0, prefs.getInt("last_part", 3));
    }

    @Test
    public void resendShowsServerMessage() throws Exception {
        answers.put("NewActiveCode", "{\"key19\":{\"Reg_res\":1,\"Reg_msg\":\"کد دوباره ارسال شد\"}}");
        resumeAt(3);
        start();
        click(R.id.sms_resend);
        toastShows("کد دوباره ارسال شد");
        assertEquals("0012345678", request("NewActiveCode").getRequestUrl().queryParameter("socialCode"));
        // After a resend the button hides again.
        assertFalse(shows(R.id.sms_resend));
    }

    @Test
    public void backWalksBackThroughSignupAndClosesOnFirstPage() {
        resumeAt(3);
        start();
        // Each back press steps last_part down with the page, 3 to 1 to 0, so the saved resume
        // point follows what is shown.
        activity.onBackPressed();
        settle();
        assertTrue(shows(R.id.location_page));
        assertFalse(shows(R.id.sms_page));
        assertEquals(1, prefs.getInt("last_part", 0));
        activity.onBackPressed();
        settle();
        assertTrue(shows(R.id.singup_page));
        assertFalse(shows(R.id.location_page));
        assertEquals(0, prefs.getInt("last_part", 1));
        activity.onBackPressed();
        settle();
        assertTrue(shows(R.id.first_page));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // Only a back press on the first page finishes the activity.
        assertTrue(activity.isFinishing());
    }

    // answers the pending permission request as the system does
    private void answerPermission(int result) {
        // The pending request is consumed here, so each call answers exactly one request, and with
        // none pending getNextStartedActivityForResult gives null and this throws.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.getAction());
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void locationPermissionRefusedAsksAgainUnlessForGoodAndGrantedStartsUpdates() {
        start();
        answerPermission(PackageManager.PERMISSION_DENIED); // "don't ask again"
        assertEquals("دسترسی به موقعیت مکانی داده نشد", ShadowToast.getTextOfLatestToast());
        // No new request follows a refusal when no rationale is to be shown.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        start();
        // With a rationale to show, the refusal brings up a dialog whose positive button asks
        // again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        answerPermission(PackageManager.PERMISSION_DENIED);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        settle();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.7);
        fix.setLongitude(51.4);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(getMainLooper()).idle();
        // The fix reaches the activity through the LocationServices stub's GPS-provider listener,
        // registered once permission was granted, and the coordinates are kept as strings.
        assertEquals("35.7", activity.latitude);
        assertEquals("51.4", activity.longitude);
    }

    @Test
    public void pasmandShowsSavedUserAndPoint() {
        prefs.edit().putString("login_user", "0012345678").putInt("first_login_point", 100).apply();
        PasmandActivity pasmand = Robolectric.buildActivity(PasmandActivity.class).setup().get();
        // The TextView is the content frame's only child, since PasmandActivity sets it as its
        // whole content view.
        TextView shown = (TextView) ((ViewGroup) pasmand.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("0012345678\n100", shown.getText().toString());
    }
}
