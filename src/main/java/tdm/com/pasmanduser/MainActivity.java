/*
 * Runs the screens a user sees before they have an active account: a landing page with FAQ, news
 * and breaking-news lists, a login form with password recovery, and a sign-up flow that moves
 * through a details form, state/city/district pickers, a map position and an SMS code. Every
 * screen is a view in one layout, and the code switches between them by setting GONE or VISIBLE
 * inside YoYo animation listeners. The in_* flags and singup_step record which screen is showing,
 * so onBackPressed can undo the last move. Each server call is an OkHttp GET queued off the main
 * thread; its callback parses JSON and returns to the UI thread before touching views.
 * SharedPreferences keep the sign-up step, the credentials and is_active, and once is_active is
 * true the activity hands off to PasmandActivity.
 */
package tdm.com.pasmanduser;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.isapanah.awesomespinner.AwesomeSpinner;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for view clicks, map readiness, Play services connection
 * events, fused location updates and camera moves. That is why `this` is passed to getMapAsync, to
 * the GoogleApiClient builder, to FusedLocationApi and to setOnCameraMoveListener. All of these
 * callbacks read and write the same latitude, longitude and marker fields.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnCameraMoveListener {
    /**
     * Stays null until onMapReady runs. onCameraMove, onLocationChanged and the permission-grant
     * path all dereference it, so they depend on the map having been delivered first.
     */
    GoogleMap mGoogleMap;
    /**
     * Built only once ACCESS_FINE_LOCATION is held, or on devices below API 23. It stays null when
     * permission is refused, which is why onPause and onDestroy check for null before using it.
     */
    GoogleApiClient mGoogleApiClient;
    Location mLastLocation;
    LocationRequest mLocationRequest;
    /**
     * One marker shared by onCameraMove and onLocationChanged. Whichever callback first meets its
     * first-load condition creates it with addMarker; after that both only move it with
     * setPosition.
     */
    Marker mCurrLocationMarker;

    int LOCATION_REQUEST_CODE = 105;
    SupportMapFragment map_set_location;
    /**
     * Passed to ActivityCompat.requestPermissions and matched again in onRequestPermissionsResult.
     * Both sides must use this same value or the grant result is ignored.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    private LocationManager locationManager;

    /**
     * A single client is shared by every request in the activity, so all calls share its
     * connection pool and timeouts: 50 seconds to connect, 30 seconds each to write and read.
     * Every call uses enqueue, so a slow server delays only the callback and never blocks the UI
     * thread.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(50, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Created once in onCreate from the "Prefs" file and reused for every write. Each group of
     * puts is followed by apply(), which commits in memory at once and writes to disk in the
     * background.
     */
    SharedPreferences.Editor editor;
    SharedPreferences shared;
    /**
     * The full-screen pages stacked in activity_main. Transitions hide the outgoing page and show
     * the incoming one only in onAnimationEnd, so normally exactly one page is visible once an
     * animation settles.
     */
    ConstraintLayout first_page, login_page, login_page_lost_pass, singup_page, location_page, map_page, sms_page, not_online_page;
    ListView faq_list, news_list, breaking_news_list;
    ArrayAdapter<String> faq_list_adapter, news_list_adapter;
    /**
     * progress and progress_back together form the busy overlay. Click handlers show them before a
     * request, and the response or failure callbacks hide them again.
     */
    SpinKitView progress;
    /**
     * Cascading pickers: choosing a state loads cities, choosing a city loads districts, and
     * choosing a district reveals location_submit.
     */
    AwesomeSpinner state, city, district;
    RelativeLayout progress_back;
    Button location_submit, sms_resend;
    /**
     * map_firstLoad_location and map_firstLoad_camera decide which map callback creates the
     * marker. in_faq, in_news, in_news_page, in_login, in_login_lost_pass and in_singup tell
     * onBackPressed what to undo. toast_actived is true while the in-layout toast panel is shown.
     */
    boolean map_firstLoad_location = true, map_firstLoad_camera = true, in_faq, in_news, in_news_page, toast_actived, in_login, in_login_lost_pass, in_singup;
    /**
     * During sign-up, login_user holds the national-code field and login_pass the mobile number.
     * That pair identifies the pending account in UserRegisterP2, NewActiveCode and ActiveCode.
     * After a manual login they hold the typed username and password. latitude and longitude are
     * kept as text because they go straight into the query string.
     */
    String login_user, login_pass, latitude, longitude;
    /**
     * The base address that every endpoint path such as /users.asmx/GetState is appended to. It is
     * read from the "server" preference, with a built-in default when none is stored.
     */
    String server;
    /**
     * state_id, city_id and sub_city_id are set by the spinner listeners and keep Java's default 0
     * until a pick is made. singup_step counts the sign-up pages: 0 is the details form, 1 the
     * location pickers, 2 the map and 3 the SMS page. Steps 0, 1 and 3 are mirrored in the
     * "last_part" preference.
     */
    int state_id, city_id, sub_city_id, singup_step = 0;
    /**
     * Views of the news_main overlay, which the news list's click listener fills with the chosen
     * item.
     */
    TextView news_title,news_content,news_date;
    ImageView news_pic;
    ConstraintLayout news_main;


    /**
     * Order matters here. Preferences are read first so an active account can leave at once, and a
     * pending sign-up can be resumed before any UI is shown. The layout and view lookups come
     * next, then the map request, then the resume branches, the offline check and the
     * breaking-news fetch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MODE_PRIVATE keeps the "Prefs" file readable only by this app. The same file holds
        // server, is_active, login_user, login_pass, last_part, token and first_login_point.
        shared = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        editor = shared.edit();
        server = shared.getString("server", "https://service.example");
        boolean is_active = shared.getBoolean("is_active", false);
        // finish() only marks the activity for closing and does not leave onCreate. The layout
        // setup and requests below still run once before the activity is torn down.
        if (is_active) {
            Intent mainIntent = new Intent(this, PasmandActivity.class);
            startActivity(mainIntent);
            finish();
        }
        // Restores the credentials written on sign-up step 1 or after login. A resumed sign-up on
        // the location or SMS page needs them for UserRegisterP2, NewActiveCode and ActiveCode,
        // because those pages no longer show the details form.
        if (shared.getString("login_user", null) != null) {
            login_user = shared.getString("login_user", null);
            login_pass = shared.getString("login_pass", null);
        }
        // Must run before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_main);
        first_page = findViewById(R.id.first_page);
        login_page = findViewById(R.id.login_page);
        login_page_lost_pass = findViewById(R.id.login_page_lost_pass);
        singup_page = findViewById(R.id.singup_page);
        location_page = findViewById(R.id.location_page);
        not_online_page = findViewById(R.id.not_online_page);
        sms_page = findViewById(R.id.sms_page);
        progress = findViewById(R.id.progress);
        progress_back = findViewById(R.id.progress_back);
        state = findViewById(R.id.state);
        city = findViewById(R.id.city);
        district = findViewById(R.id.district);
        sms_resend = findViewById(R.id.sms_resend);
        faq_list = findViewById(R.id.faq_list);
        news_list = findViewById(R.id.news_list);
        breaking_news_list = findViewById(R.id.breaking_news_list);
        location_submit = findViewById(R.id.location_submit);
        map_page = findViewById(R.id.map_page);
        news_main = findViewById(R.id.news_main);
        news_date = findViewById(R.id.news_date);
        news_title = findViewById(R.id.news_title);
        news_pic = findViewById(R.id.news_pic);
        news_content = findViewById(R.id.news_content);

        // The map arrives asynchronously in onMapReady. Until then mGoogleMap is null, and
        // onCameraMove and onLocationChanged cannot fire.
        map_set_location = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_set_location);
        map_set_location.getMapAsync(this);

        // resume an interrupted sign-up at the saved step
        int last_part = shared.getInt("last_part", 0);
        // last_part 1 means the details were accepted but no address was sent. The flow re-enters
        // on the location page with singup_step 1, and get_state refills the state spinner, which
        // is the first link of the state, city, district chain.
        if (last_part == 1) {
            in_singup = true;
            singup_step = 1;
            try {
                get_state();
            } catch (Exception e) {
                e.printStackTrace();
            }
            YoYo.with(Techniques.RollOut).duration(500).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    first_page.setVisibility(View.GONE);
                    location_page.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.BounceIn)
                            .duration(500)
                            .playOn(location_page);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).playOn(first_page);
        }
        // last_part 3 means the address was accepted and only the SMS code is missing, so the SMS
        // page is shown. get_state is still called because a back press from step 3 returns to the
        // location page, and that page needs its spinners filled.
        if (last_part == 3) {
            in_singup = true;
            singup_step = 3;
            try {
                get_state();
            } catch (Exception e) {
                e.printStackTrace();
            }
            YoYo.with(Techniques.RollOut).duration(500).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    first_page.setVisibility(View.GONE);
                    sms_page.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.BounceIn)
                            .duration(500)
                            .playOn(sms_page);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).playOn(first_page);
        }
        // Runs after the resume branches. When the device reports no connected or connecting
        // network, the landing page drops out and the offline page replaces it, and
        // not_online_check offers a retry.
        if (!isOnline()) {
            YoYo.with(Techniques.DropOut).duration(500).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    first_page.setVisibility(View.GONE);
                    not_online_page.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.Bounce)
                            .duration(500)
                            .playOn(not_online_page);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).playOn(first_page);
        }
        // Always requested at start, whatever screen is shown. Any exception thrown while building
        // the request is printed rather than stopping onCreate.
        try {
            breaking_news();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One handler serves every clickable view in the layout, chosen by resource id. The lint
     * suppression covers switching on R.id values that the build may not treat as compile-time
     * constants. Cases that reach the server show the busy overlay and hide the keyboard;
     * navigation cases only animate pages and set the in_* flags that onBackPressed reads.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // The fetch starts while the landing page is still rolling out. The list is made
            // visible at animation end, and the adapter is attached whenever the response arrives,
            // so the list may appear empty for a moment.
            case R.id.faq: {
                try {
                    YoYo.with(Techniques.RollOut).duration(500).withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            first_page.setVisibility(View.GONE);
                            faq_list.setVisibility(View.VISIBLE);
                            YoYo.with(Techniques.BounceIn)
                                    .duration(500)
                                    .playOn(faq_list);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }).playOn(first_page);
                    faq();
                    // Set at once rather than at animation end, so a back press during the
                    // roll-out already returns to the landing page.
                    in_faq = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // Same pattern as the FAQ case: animate the landing page away, start news() in
            // parallel, and mark in_news so back can reverse it.
            case R.id.news: {
                try {
                    YoYo.with(Techniques.RollOut).duration(500).withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            first_page.setVisibility(View.GONE);
                            news_list.setVisibility(View.VISIBLE);
                            YoYo.with(Techniques.BounceIn)
                                    .duration(500)
                                    .playOn(news_list);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }).playOn(first_page);
                    news();
                    in_news = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // Pure navigation with no network call. in_login makes the next back press return to
            // the landing page unless the lost-password page is open.
            case R.id.login: {
                YoYo.with(Techniques.RollOut).duration(500).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        first_page.setVisibility(View.GONE);
                        login_page.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.BounceIn)
                                .duration(500)
                                .playOn(login_page);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).playOn(first_page);
                in_login = true;
                break;
            }
            // Opens the details form with singup_step still 0, so a back press here simply returns
            // to the landing page.
            case R.id.signup: {
                YoYo.with(Techniques.RollOut).duration(500).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        first_page.setVisibility(View.GONE);
                        singup_page.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.BounceIn)
                                .duration(500)
                                .playOn(singup_page);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).playOn(first_page);
                in_singup = true;
                break;
            }
            // Reads the five form fields and sends them to UserRegisterP1. The national code and
            // mobile are copied into login_user and login_pass first, because the success callback
            // saves them, and every later sign-up call identifies the account by that pair.
            case R.id.singup_submit: {
                try {
                    EditText name = findViewById(R.id.singup_name);
                    EditText fatherName = findViewById(R.id.singup_fatherName);
                    EditText melliCode = findViewById(R.id.singup_melliCode);
                    EditText mobile = findViewById(R.id.singup_mobile);
                    EditText email = findViewById(R.id.singup_email);
                    String user_name = name.getText().toString();
                    String user_fatherName = fatherName.getText().toString();
                    String user_melliCode = melliCode.getText().toString();
                    String user_mobile = mobile.getText().toString();
                    String user_email = email.getText().toString();
                    login_user = user_melliCode;
                    login_pass = user_mobile;
                    progress.setVisibility(View.VISIBLE);
                    progress_back.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.RollIn).duration(500).playOn(progress);
                    YoYo.with(Techniques.FlipInX).duration(500).playOn(progress_back);
                    // Uses the clicked view's window token to dismiss the soft keyboard so the
                    // overlay and any toast are not hidden behind it.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    singup(user_name, user_fatherName, user_melliCode, user_mobile, user_email);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // Shows the overlay, then stores the typed values in login_user and login_pass before
            // calling login. The success callback saves these fields rather than re-reading the
            // EditTexts.
            case R.id.login_submit: {
                try {
                    progress.setVisibility(View.VISIBLE);
                    progress_back.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.RollIn).duration(500).playOn(progress);
                    YoYo.with(Techniques.FlipInX).duration(500).playOn(progress_back);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    EditText melliCode = findViewById(R.id.login_user);
                    EditText password = findViewById(R.id.login_pass);
                    login_user = melliCode.getText().toString();
                    login_pass = password.getText().toString();
                    login(melliCode.getText().toString(), password.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // Fades the login page into the recovery form. in_login stays true and
            // in_login_lost_pass is added, so back first returns to the login page.
            case R.id.lost_pass: {
                try {
                    YoYo.with(Techniques.FadeOutUp).duration(500).withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            login_page.setVisibility(View.GONE);
                            login_page_lost_pass.setVisibility(View.VISIBLE);
                            YoYo.with(Techniques.FadeIn)
                                    .duration(500)
                                    .playOn(login_page_lost_pass);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }).playOn(login_page);
                    in_login_lost_pass = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // The request is queued before the overlay is shown, but the callback reaches the
            // views through runOnUiThread. This click handler is already running on the UI thread,
            // so the overlay is always shown before the callback can hide it.
            case R.id.login_lost_pass_submit: {
                try {
                    EditText melli_code = findViewById(R.id.login_mellicode_lost_pass);
                    EditText mobile = findViewById(R.id.login_mobile_lost_pass);
                    login_lost_pass(melli_code.getText().toString(), mobile.getText().toString());
                    progress.setVisibility(View.VISIBLE);
                    progress_back.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.RollIn).duration(500).playOn(progress);
                    YoYo.with(Techniques.FlipInX).duration(500).playOn(progress_back);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // latitude is null until onCameraMove or onLocationChanged has stored a coordinate, so
            // the length check blocks a submit with no position. A value such as "35.7" has four
            // characters and passes. Otherwise a warning toast is shown and nothing is sent.
            case R.id.map_submit: {
                try {
                    if (latitude != null && latitude.length() > 2) {
                        EditText street = findViewById(R.id.street);
                        EditText alley = findViewById(R.id.alley);
                        EditText pelak = findViewById(R.id.pelak);
                        String user_street = street.getText().toString();
                        String user_alley = alley.getText().toString();
                        String user_pelak = pelak.getText().toString();
                        progress.setVisibility(View.VISIBLE);
                        progress_back.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.RollIn).duration(500).playOn(progress);
                        YoYo.with(Techniques.FlipInX).duration(500).playOn(progress_back);
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        // The national code and mobile saved at step 1 go with the three ids last
                        // picked in the spinners. location_submit appears only after a district
                        // pick, so normally all three ids are set. The coordinates are whatever
                        // the map callbacks stored most recently.
                        singup_part2(login_user, login_pass, state_id, city_id, sub_city_id, user_street, user_alley, user_pelak, latitude, longitude);
                    } else {
                        toast("موقعیت خود را روی نقشه مشخص نمایید", false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // Moves from step 1 to step 2, the map page. This step is kept only in memory; nothing
            // writes last_part 2, so a restart on the map page resumes at whatever step was saved
            // before.
            case R.id.location_submit: {
                singup_step++;
                YoYo.with(Techniques.RollOut).duration(500).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        location_page.setVisibility(View.GONE);
                        map_page.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.BounceIn)
                                .duration(500)
                                .playOn(map_page);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).playOn(location_page);
                break;
            }
            // Integer.parseInt throws NumberFormatException on an empty field, a non-digit entry
            // or a value beyond int range. The catch below swallows it, so the request is not
            // sent. A valid entry such as "48213" goes out as pincode=48213 together with the
            // saved credentials.
            case R.id.sms_submit: {
                try {
                    EditText sms_code_input = findViewById(R.id.sms_code_input);
                    int sms_code = Integer.parseInt(sms_code_input.getText().toString());
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    YoYo.with(Techniques.RollIn).duration(500).playOn(progress);
                    YoYo.with(Techniques.FlipInX).duration(500).playOn(progress_back);
                    ActiveCode(login_user, login_pass, sms_code);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // Switches the flags together with the page so that exactly one of in_login and
            // in_singup is true afterwards, which onBackPressed relies on.
            case R.id.singup_to_login: {
                YoYo.with(Techniques.RollOut).duration(500).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        singup_page.setVisibility(View.GONE);
                        login_page.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.BounceIn)
                                .duration(500)
                                .playOn(login_page);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).playOn(singup_page);
                in_login = true;
                in_singup = false;
                break;
            }
            // The reverse of singup_to_login: login page out, details form in, and the flags
            // flipped to match.
            case R.id.login_to_singup: {
                YoYo.with(Techniques.RollOut).duration(500).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        login_page.setVisibility(View.GONE);
                        singup_page.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.BounceIn)
                                .duration(500)
                                .playOn(singup_page);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).playOn(login_page);
                in_login = false;
                in_singup = true;
                break;
            }
            // The button is hidden as soon as the request is queued, whatever its result. In this
            // activity only the delayed post in singup_part2's success path makes it visible
            // again.
            case R.id.sms_resend: {
                try {
                    resend_sms(login_user, login_pass);
                    sms_resend.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // Retry from the offline page. If isOnline is still false nothing happens and the page
            // stays.
            case R.id.not_online_check: {
                if (isOnline()) {
                    YoYo.with(Techniques.DropOut).duration(500).withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            not_online_page.setVisibility(View.GONE);
                            first_page.setVisibility(View.VISIBLE);
                            YoYo.with(Techniques.Bounce)
                                    .duration(500)
                                    .playOn(first_page);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }).playOn(not_online_page);
                }
                break;
            }
        }
    }

    /**
     * First sign-up call. Each field is URL-encoded as UTF-8 into the query string, so spaces
     * become '+' and non-ASCII letters become %XX sequences; "Ali Reza" is sent as Ali+Reza. The
     * reply is JSON whose "key4" object has Reg_res, where 1 means accepted, and Reg_msg, the text
     * shown otherwise.
     */
    void singup(String name, String fatherName, String melliCode, String mobile, String email) throws Exception {
        String url = server + "/users.asmx/UserRegisterP1";
        String params = "?Fullname=" + URLEncoder.encode(name, "UTF-8") +
                "&Fa_Name=" + URLEncoder.encode(fatherName, "UTF-8") +
                "&socialCode=" + URLEncoder.encode(melliCode, "UTF-8") +
                "&Mobile=" + URLEncoder.encode(mobile, "UTF-8") +
                "&Email=" + URLEncoder.encode(email, "UTF-8");

        Request request = new Request.Builder()
                .url(url + params)
                .build();
        // Callbacks run on an OkHttp worker thread, so every view change inside them goes through
        // runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A non-2xx status is sent through this callback's own onFailure, so the overlay
                // is hidden in one place. The response is closed first because its body is never
                // read.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                // string() reads the whole body into memory and closes it. It can be called only
                // once per response.
                final String myResponse = response.body().string();
                Log.e("myapps", myResponse);
                MainActivity.this.runOnUiThread(new Runnable() {
                    @SuppressLint("NonConstantResourceId")
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            progress_back.setVisibility(View.GONE);
                            JSONObject myAppsObj = new JSONObject(myResponse);
                            JSONObject object = myAppsObj.getJSONObject("key4");
                            int res = object.getInt("Reg_res");
                            // Success saves step 1 and the credentials, so a restart resumes on
                            // the location page through onCreate. get_state starts filling the
                            // state spinner while the details form animates out.
                            if (res == 1) {
                                singup_step = 1;
                                editor.putInt("last_part", singup_step);
                                editor.apply();
                                editor.putString("login_user", login_user);
                                editor.putString("login_pass", login_pass);
                                editor.apply();
                                get_state();
                                YoYo.with(Techniques.RollOut).duration(500).withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        singup_page.setVisibility(View.GONE);
                                        location_page.setVisibility(View.VISIBLE);
                                        YoYo.with(Techniques.BounceIn)
                                                .duration(500)
                                                .playOn(location_page);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }
                                }).playOn(singup_page);
                            } else {
                                // The server's own message text is shown in the warning-style
                                // toast, and the form stays open for correction.
                                String errmsg = object.getString("Reg_msg");
                                toast(errmsg, false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // Hides the overlay without telling the user. Non-2xx responses also arrive here,
            // through the call in onResponse.
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.e("myapps", e.toString());
                e.printStackTrace();
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                        progress_back.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Sends the address step to UserRegisterP2. String.valueOf turns a null credential into the
     * text "null" instead of throwing. The token comes from the "token" preference, or an empty
     * string when none is stored. Coordinates are sent exactly as stored, for example
     * latitude=35.6892.
     */
    void singup_part2(String melliCode, String mobile, int state_id, int city_id, int sub_city_id, String street, String alley, String pelak, String latitude, String longitude) throws Exception {
        String url = server + "/users.asmx/UserRegisterP2";
        String params = "?socialCode=" + URLEncoder.encode(String.valueOf(melliCode), "UTF-8") +
                "&mobile=" + URLEncoder.encode(String.valueOf(mobile), "UTF-8") +
                "&state_id=" + state_id +
                "&city_id=" + city_id +
                "&subcity_id=" + sub_city_id +
                "&street=" + URLEncoder.encode(street, "UTF-8") +
                "&alley=" + URLEncoder.encode(alley, "UTF-8") +
                "&pelak=" + URLEncoder.encode(pelak, "UTF-8") +
                "&latitude=" + URLEncoder.encode(latitude, "UTF-8") +
                "&longitude=" + URLEncoder.encode(longitude, "UTF-8") +
                "&token=" + URLEncoder.encode(shared.getString("token", ""), "UTF-8");
        Request request = new Request.Builder()
                .url(url + params)
                .build();
        // Same response handling as singup, but the reply object is under "key10" and carries
        // Register_point as well as Reg_res.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                final String myResponse = response.body().string();
                Log.e("myapps", myResponse);
                MainActivity.this.runOnUiThread(new Runnable() {
                    @SuppressLint("NonConstantResourceId")
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            progress_back.setVisibility(View.GONE);
                            JSONObject myAppsObj = new JSONObject(myResponse);
                            JSONObject object = myAppsObj.getJSONObject("key10");
                            int res = object.getInt("Reg_res");
                            // Read before res is checked, so the reply must contain Register_point
                            // even on failure. If it does not, getInt throws, the JSONException
                            // branch runs and no toast appears. The overlay has already been
                            // hidden above.
                            int point = object.getInt("Register_point");
                            if (res == 1) {
                                // Step 3 and the returned point value are saved in one apply(), so
                                // a restart now opens the SMS page.
                                singup_step = 3;
                                editor.putInt("last_part", singup_step);
                                editor.putInt("first_login_point", point);
                                editor.apply();
                                YoYo.with(Techniques.RollOut).duration(500).withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        map_page.setVisibility(View.GONE);
                                        sms_page.setVisibility(View.VISIBLE);
                                        YoYo.with(Techniques.BounceIn)
                                                .duration(500)
                                                .playOn(sms_page);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }
                                }).playOn(map_page);
                                // allow resending the SMS code after 10 seconds
                                Handler handler = new Handler();
                                // new Handler() binds to the looper of the calling thread. This
                                // code runs inside runOnUiThread, so the 10000 ms post runs on the
                                // main thread, where touching sms_resend is allowed.
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        sms_resend.setVisibility(View.VISIBLE);
                                    }
                                }, 10000);
                            } else {
                                String errmsg = object.getString("Reg_msg");
                                toast(errmsg, false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // As in singup, failures only log the error and hide the overlay.
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                Log.e("myapp", e.toString());
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                        progress_back.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Asks NewActiveCode for a fresh SMS code for the saved national code and mobile. The reply
     * object is "key19". Either outcome shows Reg_msg, with a success header when Reg_res is 1 and
     * a warning header otherwise. This callback hides only progress, not progress_back.
     */
    void resend_sms(String melliCode, String mobile) throws Exception {
        String url = server + "/users.asmx/NewActiveCode";
        String params = "?socialCode=" + URLEncoder.encode(String.valueOf(melliCode), "UTF-8") +
                "&mobile=" + URLEncoder.encode(String.valueOf(mobile), "UTF-8");
        Request request = new Request.Builder()
                .url(url + params)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                final String myResponse = response.body().string();
                Log.e("myapps", myResponse);
                MainActivity.this.runOnUiThread(new Runnable() {
                    @SuppressLint("NonConstantResourceId")
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            JSONObject myAppsObj = new JSONObject(myResponse);
                            JSONObject object = myAppsObj.getJSONObject("key19");
                            int res = object.getInt("Reg_res");
                            if (res == 1) {
                                String errmsg = object.getString("Reg_msg");
                                toast(errmsg, true);
                            } else {
                                String errmsg = object.getString("Reg_msg");
                                toast(errmsg, false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // Failures here only log; no overlay is hidden and no message is shown.
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.e("myapps", e.toString());
                e.printStackTrace();
            }
        });
    }

    /**
     * Sends the typed code to ActiveCode. On Reg_res 1 in "key11", is_active is set and last_part
     * reset to 0. The next launch then goes straight to PasmandActivity through onCreate, and a
     * later sign-up starts fresh.
     */
    void ActiveCode(String melliCode, String mobile, int sms_code) throws Exception {
        String url = server + "/users.asmx/ActiveCode";
        String params = "?socialCode=" + URLEncoder.encode(String.valueOf(melliCode), "UTF-8") +
                "&mobile=" + URLEncoder.encode(String.valueOf(mobile), "UTF-8") +
                "&pincode=" + sms_code;
        Request request = new Request.Builder()
                .url(url + params)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                final String myResponse = response.body().string();
                MainActivity.this.runOnUiThread(new Runnable() {
                    @SuppressLint("NonConstantResourceId")
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            progress_back.setVisibility(View.GONE);
                            JSONObject myAppsObj = new JSONObject(myResponse);
                            JSONObject object = myAppsObj.getJSONObject("key11");
                            int res = object.getInt("Reg_res");
                            if (res == 1) {
                                // Both keys are written in one apply() before finish(), so the
                                // saved state is consistent even if the process ends right after
                                // the switch.
                                editor.putBoolean("is_active", true);
                                editor.putInt("last_part", 0);
                                editor.apply();
                                Intent mainIntent = new Intent(MainActivity.this, PasmandActivity.class);
                                startActivity(mainIntent);
                                finish();

                            } else {
                                String errmsg = object.getString("Reg_msg");
                                toast(errmsg, false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                        progress_back.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Loads all states from GetState. The "key5" array is split into two index-aligned lists,
     * names for display and ids for lookup, so spinner position i maps to State_id.get(i). For
     * [{"State_name":"A","State_id":8},{"State_name":"B","State_id":3}], picking B gives state_id
     * 3.
     */
    void get_state() throws Exception {
        String url = server + "/users.asmx/GetState";
        Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                final String myResponse = response.body().string();
                MainActivity.this.runOnUiThread(new Runnable() {
                    @SuppressLint("NonConstantResourceId")
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            JSONObject myAppsObj = new JSONObject(myResponse);
                            JSONArray all_data = myAppsObj.getJSONArray("key5");
                            List<String> state_name = new ArrayList<>();
                            ArrayList<Integer> State_id = new ArrayList<>();
                            for (int i = 0; i < all_data.length(); i++) {
                                JSONObject object = all_data.getJSONObject(i);
                                state_name.add(object.getString("State_name"));
                                State_id.add(object.getInt("State_id"));
                            }
                            ArrayAdapter arrayAdapter = new ArrayAdapter(MainActivity.this, android.R.layout.simple_spinner_item, state_name);
                            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            // Replacing the adapter and listener on each call drops the earlier
                            // ones, so a repeated get_state, for example after a resume, leaves
                            // one live listener.
                            state.setAdapter(arrayAdapter);
                            state.setOnSpinnerItemClickListener(new AwesomeSpinner.onSpinnerItemClickListener<String>() {
                                @Override
                                public void onItemSelected(int i, String s) {
                                    try {
                                        // A new state makes any chosen city invalid, so the city
                                        // selection is cleared before its list is reloaded. The
                                        // district spinner is not touched here; it is reset only
                                        // when a city is picked.
                                        state_id = State_id.get(i);
                                        city.clearSelection();
                                        get_city(state_id);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onClick(View view) {

                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // Failure only logs, so the state spinner stays empty or keeps its previous list.
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Second link of the cascade. The numeric state id goes into the query unencoded, for example
     * ?state_id=3. The "key6" array is turned into index-aligned name and id lists, the same way
     * as states.
     */
    void get_city(int state_id) throws Exception {
        String url = server + "/users.asmx/GetCity";
        String params = "?state_id=" + state_id;
        Request request = new Request.Builder()
                .url(url + params)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                final String myResponse = response.body().string();
                MainActivity.this.runOnUiThread(new Runnable() {
                    @SuppressLint("NonConstantResourceId")
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            JSONObject myAppsObj = new JSONObject(myResponse);
                            JSONArray all_data = myAppsObj.getJSONArray("key6");
                            List<String> city_name = new ArrayList<>();
                            ArrayList<Integer> City_id = new ArrayList<>();
                            for (int i = 0; i < all_data.length(); i++) {
                                JSONObject object = all_data.getJSONObject(i);
                                city_name.add(object.getString("City_name"));
                                City_id.add(object.getInt("City_id"));
                            }
                            ArrayAdapter arrayAdapter = new ArrayAdapter(MainActivity.this, android.R.layout.simple_spinner_item, city_name);
                            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            city.setAdapter(arrayAdapter);
                            city.setOnSpinnerItemClickListener(new AwesomeSpinner.onSpinnerItemClickListener<String>() {
                                @Override
                                public void onItemSelected(int i, String s) {
                                    try {
                                        // Clears the district selection and loads districts for
                                        // the new city, so a district from an earlier city cannot
                                        // remain selected.
                                        city_id = City_id.get(i);
                                        district.clearSelection();
                                        get_district(city_id);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onClick(View view) {

                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Last link of the cascade, reading the "key7" array from GetSubCity with the chosen city id.
     */
    void get_district(int city_id) throws Exception {
        String url = server + "/users.asmx/GetSubCity";
        String params = "?city_id=" + city_id;
        Request request = new Request.Builder()
                .url(url + params)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                final String myResponse = response.body().string();
                MainActivity.this.runOnUiThread(new Runnable() {
                    @SuppressLint("NonConstantResourceId")
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            JSONObject myAppsObj = new JSONObject(myResponse);
                            JSONArray all_data = myAppsObj.getJSONArray("key7");
                            List<String> SubCity_name = new ArrayList<>();
                            ArrayList<Integer> SubCity_id = new ArrayList<>();
                            for (int i = 0; i < all_data.length(); i++) {
                                JSONObject object = all_data.getJSONObject(i);
                                SubCity_name.add(object.getString("SubCity_name"));
                                SubCity_id.add(object.getInt("SubCity_id"));
                            }
                            ArrayAdapter arrayAdapter = new ArrayAdapter(MainActivity.this, android.R.layout.simple_spinner_item, SubCity_name);
                            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            district.setAdapter(arrayAdapter);
                            district.setOnSpinnerItemClickListener(new AwesomeSpinner.onSpinnerItemClickListener<String>() {
                                @Override
                                public void onItemSelected(int i, String s) {
                                    // Choosing a district is what reveals location_submit, so the
                                    // map step cannot be reached before all three ids have been
                                    // picked once.
                                    sub_city_id = SubCity_id.get(i);
                                    location_submit.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onClick(View view) {

                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Sends the typed credentials and the stored token to loginResault. The reply object "key1"
     * holds Login_res and Login_msg rather than the Reg_* fields the sign-up endpoints use.
     */
    void login(String melliCode, String password) throws Exception {
        String url = server + "/users.asmx/loginResault";
        String params = "?username2=" + URLEncoder.encode(melliCode, "UTF-8") +
                "&password2=" + URLEncoder.encode(password, "UTF-8") +
                "&token=" + URLEncoder.encode(shared.getString("token", ""), "UTF-8");
        Request request = new Request.Builder()
                .url(url + params)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                final String myResponse = response.body().string();
                MainActivity.this.runOnUiThread(new Runnable() {
                    @SuppressLint("NonConstantResourceId")
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            progress_back.setVisibility(View.GONE);
                            JSONObject myAppsObj = new JSONObject(myResponse);
                            JSONObject myAppsObj_res = myAppsObj.getJSONObject("key1");
                            int res = myAppsObj_res.getInt("Login_res");
                            Log.e("myapp", "" + res);
                            // Success saves the credentials and is_active, then opens
                            // PasmandActivity and closes this one. With is_active saved, later
                            // launches skip this screen entirely.
                            if (res == 1) {
                                editor.putString("login_user", login_user);
                                editor.putString("login_pass", login_pass);
                                editor.putBoolean("is_active", true);
                                editor.apply();
                                Intent loginIntent = new Intent(MainActivity.this, PasmandActivity.class);
                                startActivity(loginIntent);
                                finish();
                            } else {
                                String errmsg = myAppsObj_res.getString("Login_msg");
                                toast(errmsg, false);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                        progress_back.setVisibility(View.GONE);
                    }
                });
            }
        });
    }


    /**
     * Sends the national code and mobile to ForgetPass. The reply object is "key14", with Reg_res
     * and Reg_msg.
     */
    void login_lost_pass(String melliCode, String mobile) throws Exception {
        String url = server + "/users.asmx/ForgetPass";
        String params = "?socialcode=" + URLEncoder.encode(melliCode, "UTF-8") +
                "&mobile=" + URLEncoder.encode(mobile, "UTF-8");
        Request request = new Request.Builder()
                .url(url + params)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                final String myResponse = response.body().string();
                MainActivity.this.runOnUiThread(new Runnable() {
                    @SuppressLint("NonConstantResourceId")
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            progress_back.setVisibility(View.GONE);
                            JSONObject myAppsObj = new JSONObject(myResponse);
                            JSONObject object = myAppsObj.getJSONObject("key14");
                            int res = object.getInt("Reg_res");
                            Log.e("myapp", "" + res);
                            // On success the recovery form drops out and the login page fades back
                            // in. The success toast is shown only after the animation ends, so it
                            // appears over the login page rather than the closing form.
                            if (res == 1) {
                                in_login_lost_pass = false;
                                YoYo.with(Techniques.DropOut).duration(500).withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        login_page_lost_pass.setVisibility(View.GONE);
                                        login_page.setVisibility(View.VISIBLE);
                                        YoYo.with(Techniques.FadeIn)
                                                .duration(500)
                                                .playOn(login_page);
                                        toast("رمز جدید برای شما پیامک شد", true);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }
                                }).playOn(login_page_lost_pass);
                            } else {
                                String errmsg = object.getString("Reg_msg");
                                toast(errmsg, false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progress.setVisibility(View.GONE);
                            progress_back.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                        progress_back.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Loads FAQ entries from the "key3" array. Titles are the adapter's items, so ArrayAdapter
     * writes them into R.id.faq_title itself. Answers are kept in a parallel list indexed by
     * position.
     */
    void faq() throws Exception {
        String url = server + "/users.asmx/GetQuiz";
        Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                final String myResponse = response.body().string();
                MainActivity.this.runOnUiThread(new Runnable() {
                    @SuppressLint("NonConstantResourceId")
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            JSONObject myAppsObj = new JSONObject(myResponse);
                            JSONArray all_data = myAppsObj.getJSONArray("key3");
                            List<String> faq = new ArrayList<>();
                            ArrayList<String> faq_answer = new ArrayList<>();
                            for (int i = 0; i < all_data.length(); i++) {
                                JSONObject object = all_data.getJSONObject(i);
                                faq.add(object.getString("Quiz_title"));
                                faq_answer.add(object.getString("Quiz_desc"));
                            }
                            faq_list_adapter = new ArrayAdapter<String>(
                                    MainActivity.this,
                                    R.layout.faq_item,
                                    R.id.faq_title,
                                    faq) {
                                // super.getView may hand back a recycled row, so the answer text
                                // and the layout's visibility are set again for every position.
                                // Without this, a reused row would keep another question's answer.
                                @Override
                                public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                                    View view = super.getView(position, convertView, parent);
                                    LinearLayout faq_layout = view.findViewById(R.id.faq_layout_main);
                                    faq_layout.setVisibility(View.VISIBLE);
                                    TextView faq_answer_text = view.findViewById(R.id.faq_content);
                                    faq_answer_text.setText(faq_answer.get(position));
                                    return view;
                                }
                            };
                            faq_list.setAdapter(faq_list_adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Loads news from the "key2" array into four index-aligned lists: title, date, description and
     * picture path. Only the title list backs the adapter; the other three are read by position in
     * getView and in the click listener.
     */
    void news() throws Exception {
        String url = server + "/users.asmx/GetNews";
        Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                final String myResponse = response.body().string();
                MainActivity.this.runOnUiThread(new Runnable() {
                    @SuppressLint("NonConstantResourceId")
                    @Override
                    public void run() {
                        try {
                            JSONObject myAppsObj = new JSONObject(myResponse);
                            JSONArray all_data = myAppsObj.getJSONArray("key2");
                            List<String> News_title = new ArrayList<>();
                            ArrayList<String> News_date = new ArrayList<>();
                            ArrayList<String> News_desc = new ArrayList<>();
                            ArrayList<String> News_pic = new ArrayList<>();
                            for (int i = 0; i < all_data.length(); i++) {
                                JSONObject object = all_data.getJSONObject(i);
                                News_title.add(object.getString("News_title"));
                                News_date.add(object.getString("News_date"));
                                News_desc.add(object.getString("News_desc"));
                                News_pic.add(object.getString("News_picture"));
                            }
                            // two hidden placeholder rows at the end of the list
                            News_title.add("invisible");
                            News_title.add("invisible");
                            // The two padding entries mean positions at or above size minus 2 are
                            // not real news. With five items the list holds seven entries, and
                            // positions 5 and 6 are placeholders.
                            news_list_adapter = new ArrayAdapter<String>(
                                    MainActivity.this,
                                    R.layout.news_item,
                                    R.id.news_title,
                                    News_title) {
                                @SuppressLint("ResourceType")
                                @Override
                                public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                                    // A fresh row is inflated on every call instead of reusing
                                    // convertView. Placeholder rows therefore keep the item
                                    // layout's default state, and real rows never show leftovers
                                    // from a placeholder.
                                    View view = ((LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.news_item, parent, false);
                                    LinearLayout news_layout = view.findViewById(R.id.news_layout_main);
                                    if (position < News_title.size() - 2) {
                                        news_layout.setVisibility(View.VISIBLE);
                                        TextView date = view.findViewById(R.id.news_date);
                                        TextView title = view.findViewById(R.id.news_title);
                                        ImageView pic = view.findViewById(R.id.pic);
                                        date.setText(News_date.get(position));
                                        title.setText(News_title.get(position));
                                        // The picture path is appended to the server address after
                                        // backslashes are turned into forward slashes, so a stored
                                        // \Images\n1.jpg loads from server + /Images/n1.jpg. Glide
                                        // loads it off the main thread and sets it into the row's
                                        // ImageView.
                                        Glide.with(MainActivity.this).load(server + News_pic.get(position).replace("\\", "/")).into(pic);
                                    }
                                    return view;
                                }
                            };
                            news_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    // Taps on the two placeholder rows are ignored, so the lookups
                                    // below never go past the end of the three shorter lists.
                                    if (i >= News_title.size() - 2) {
                                        return;
                                    }
                                    // Opens the detail overlay on top of the list. in_news_page
                                    // makes the next back press close only the overlay and leave
                                    // the list showing.
                                    in_news_page = true;
                                    news_main.setVisibility(View.VISIBLE);
                                    YoYo.with(Techniques.RollIn).duration(500).playOn(news_main);
                                    news_date.setText(News_date.get(i));
                                    news_title.setText(News_title.get(i));
                                    news_content.setText(News_desc.get(i));
                                    Glide.with(MainActivity.this).load(server + News_pic.get(i).replace("\\", "/")).into(news_pic);
                                }
                            });
                            news_list.setAdapter(news_list_adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
            }
        });
    }
    /**
     * Loads the "key18" array from Breaking_News, keeping only each item's News_desc text. The
     * adapter goes into the same news_list_adapter field that news() later overwrites.
     * breaking_news_list keeps its own reference through setAdapter, so its rows are not affected.
     */
    void breaking_news() throws Exception {
        String url = server + "/users.asmx/Breaking_News";
        Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                final String myResponse = response.body().string();
                MainActivity.this.runOnUiThread(new Runnable() {
                    @SuppressLint("NonConstantResourceId")
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            JSONObject myAppsObj = new JSONObject(myResponse);
                            JSONArray all_data = myAppsObj.getJSONArray("key18");
                            List<String> breaking_news = new ArrayList<>();
                            for (int i = 0; i < all_data.length(); i++) {
                                JSONObject object = all_data.getJSONObject(i);
                                breaking_news.add(object.getString("News_desc"));
                            }
                            news_list_adapter = new ArrayAdapter<String>(
                                    MainActivity.this,
                                    R.layout.breaking_news_item,
                                    R.id.breaking_news_text,
                                    breaking_news) {
                                @Override
                                public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                                    // Adds nothing to the default ArrayAdapter behaviour; each
                                    // string is placed into R.id.breaking_news_text.
                                    return super.getView(position, convertView, parent);
                                }
                            };

                            breaking_news_list.setAdapter(news_list_adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
            }
        });
    }
    /**
     * In this activity, location updates are requested again only in onConnected. After a pause,
     * the marker therefore stops following the device until the client connects again.
     */
    @Override
    public void onPause() {
        super.onPause();

        //stop location updates when Activity is no longer active
        if (mGoogleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    /**
     * Disconnecting ends the Play services connection opened in buildGoogleApiClient. The null
     * check covers the case where location permission was never granted.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Below API 23 location permission is granted at install, so the client and the my-location
     * layer start at once. On newer versions they start only if ACCESS_FINE_LOCATION is already
     * held. Otherwise the permission flow runs, and onRequestPermissionsResult finishes the setup.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mGoogleMap.setOnCameraMoveListener(this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            buildGoogleApiClient();
            mGoogleMap.setMyLocationEnabled(true);
        } else {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                buildGoogleApiClient();
                mGoogleMap.setMyLocationEnabled(true);
            } else {
                checkLocationPermission();
            }
        }
    }

    /**
     * connect() returns at once; onConnected or onConnectionFailed follows later. Location updates
     * are requested only from onConnected.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    /**
     * Asks for fixes every 10 seconds at most, at balanced power accuracy. The permission is
     * checked again because requestLocationUpdates needs it and it may have been revoked since the
     * client was built.
     */
    @Override
    public void onConnected(Bundle bundle) {

        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(10000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    /**
     * The stored coordinates follow the camera's centre, so the position sent by map_submit is
     * wherever the user has panned the map. If no location fix has arrived by the first camera
     * move, this callback creates the marker. After a fix, map_firstLoad_location is false and the
     * existing marker is only moved.
     */
    @Override
    public void onCameraMove() {
        LatLng latLng = mGoogleMap.getCameraPosition().target;
        if (map_firstLoad_location && map_firstLoad_camera) {
            map_firstLoad_camera = false;
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.title("مکان من");
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));

            mCurrLocationMarker = mGoogleMap.addMarker(markerOptions);
        }
        mCurrLocationMarker.setPosition(latLng);
        latitude = latLng.latitude + "";
        longitude = latLng.longitude + "";
    }

    /**
     * The first fix stores coordinates, creates the marker and zooms to level 10 on it.
     * animateCamera then fires onCameraMove, which keeps latitude and longitude at the camera
     * centre. Later fixes only move the marker and leave the stored coordinates alone.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.e("myapp", location.getLatitude() + "");
        mLastLocation = location;

        //Place current location marker
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        if (map_firstLoad_location) {
            map_firstLoad_location = false;
            latitude = location.getLatitude() + "";
            longitude = location.getLongitude() + "";
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.title("مکان من");
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));

            mCurrLocationMarker = mGoogleMap.addMarker(markerOptions);
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10));
        }

        mCurrLocationMarker.setPosition(latLng);
    }

    /**
     * When the system says an explanation should be shown, the request waits until the user
     * presses OK in the dialog. Otherwise the system prompt opens at once. Both paths end in
     * onRequestPermissionsResult with MY_PERMISSIONS_REQUEST_LOCATION.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Asking user if explanation is needed
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                new AlertDialog.Builder(this)
                        .setTitle("Location Permission Needed")
                        .setMessage("This app needs the Location permission, please accept to use location functionality")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        })
                        .create()
                        .show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, start location updates on the map
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        // The client may already exist, for example after a second grant, so it is
                        // built only when still null, which avoids a second connection. mGoogleMap
                        // is set here because this request is made only from onMapReady or from
                        // its own retry.
                        if (mGoogleApiClient == null) {
                            buildGoogleApiClient();
                        }
                        mGoogleMap.setMyLocationEnabled(true);
                    }
                } else {
                    // Permission denied, ask again unless refused for good, and tell the user
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                        // Calling checkLocationPermission again shows the explanation dialog once
                        // more. After the user refuses permanently, only the toast below appears.
                        checkLocationPermission();
                    }
                    Toast.makeText(this, "دسترسی به موقعیت مکانی داده نشد", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }


    /**
     * Shows an in-layout message panel, not a system Toast, and stays until dismissed. The header
     * background is the success drawable when success is true, otherwise the warning one. Each
     * call sets a new OK listener that replaces the previous one, and toast_actived lets
     * onBackPressed close the panel first.
     */
    void toast(String msg, boolean success) {
        toast_actived = true;
        LinearLayout toast = findViewById(R.id.toast);
        LinearLayout toast_header = findViewById(R.id.toast_header);
        ImageButton toast_ok = findViewById(R.id.toast_ok);
        TextView toast_text = findViewById(R.id.toast_text);
        toast.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.SlideInUp)
                .duration(500)
                .playOn(toast);

        if (success) {
            toast_header.setBackgroundResource(R.drawable.toast_header_success);
        } else {
            toast_header.setBackgroundResource(R.drawable.toast_header_warning);
        }
        toast_text.setText(msg);
        toast_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is cleared at once, so a back press during the slide-out animation goes
                // on to normal navigation instead of closing the toast again.
                toast_actived = false;
                LinearLayout toast = findViewById(R.id.toast);
                YoYo.with(Techniques.SlideOutDown).duration(500).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        toast.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).playOn(toast);
            }
        });
    }

    /**
     * Handles the back key in priority order: an open toast first, then the news detail overlay,
     * then the current page according to the in_* flags and singup_step. When no flag is set, the
     * landing page is showing and the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (toast_actived) {
            toast_actived = false;
            LinearLayout toast = findViewById(R.id.toast);
            YoYo.with(Techniques.SlideOutDown).duration(500).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    toast.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).playOn(toast);
        } else {
            // Several of the checks below are separate ifs rather than else-ifs. The transitions
            // in onClick keep at most one of in_news, in_faq, in_login and in_singup true, so
            // normally only one branch fires per press.
            if (in_news || in_faq || in_login || in_singup) {
                if (in_news_page) {
                    in_news_page = false;
                    YoYo.with(Techniques.FadeOut).duration(500).withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            news_main.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }).playOn(news_main);
                } else {
                    // Closes the news list and returns to the landing page. The list's data and
                    // adapter stay in place until news() runs again.
                    if (in_news) {
                        in_news = false;
                        YoYo.with(Techniques.RollOut).duration(500).withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                news_list.setVisibility(View.GONE);
                                first_page.setVisibility(View.VISIBLE);
                                YoYo.with(Techniques.BounceIn)
                                        .duration(500)
                                        .playOn(first_page);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        }).playOn(news_list);
                    }
                    if (in_faq) {
                        in_faq = false;
                        YoYo.with(Techniques.RollOut).duration(500).withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                faq_list.setVisibility(View.GONE);
                                first_page.setVisibility(View.VISIBLE);
                                YoYo.with(Techniques.BounceIn)
                                        .duration(500)
                                        .playOn(first_page);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        }).playOn(faq_list);
                    }
                    // Inside login, the recovery form returns to the login page and in_login stays
                    // true. Otherwise the login page returns to the landing page and in_login is
                    // cleared.
                    if (in_login) {
                        if (in_login_lost_pass) {
                            in_login_lost_pass = false;
                            YoYo.with(Techniques.RollOut).duration(500).withListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    login_page_lost_pass.setVisibility(View.GONE);
                                    login_page.setVisibility(View.VISIBLE);
                                    YoYo.with(Techniques.BounceIn)
                                            .duration(500)
                                            .playOn(login_page);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            }).playOn(login_page_lost_pass);
                        } else {
                            in_login = false;
                            YoYo.with(Techniques.RollOut).duration(500).withListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    login_page.setVisibility(View.GONE);
                                    first_page.setVisibility(View.VISIBLE);
                                    YoYo.with(Techniques.BounceIn)
                                            .duration(500)
                                            .playOn(first_page);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            }).playOn(login_page);
                        }
                    }
                    // The sign-up steps are checked in rising order while each branch lowers the
                    // step. A step just lowered is therefore never matched again in the same
                    // press. For example, step 2 becomes 1 only after the step-1 check has already
                    // been passed.
                    if (in_singup) {
                        if (singup_step == 0) {
                            in_singup = false;
                            YoYo.with(Techniques.RollOut).duration(500).withListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    singup_page.setVisibility(View.GONE);
                                    first_page.setVisibility(View.VISIBLE);
                                    YoYo.with(Techniques.BounceIn)
                                            .duration(500)
                                            .playOn(first_page);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            }).playOn(singup_page);
                        }
                        // Going back from the location page saves last_part 0, so a restart begins
                        // again at the details form, even though the account was created on the
                        // server in step 1.
                        if (singup_step == 1) {
                            singup_step -= 1;
                            editor.putInt("last_part", singup_step);
                            editor.apply();
                            YoYo.with(Techniques.RollOut).duration(500).withListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    location_page.setVisibility(View.GONE);
                                    singup_page.setVisibility(View.VISIBLE);
                                    YoYo.with(Techniques.BounceIn)
                                            .duration(500)
                                            .playOn(singup_page);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            }).playOn(location_page);

                        }
                        // Map back to the location pickers. last_part is written as 1, matching
                        // the page now shown.
                        if (singup_step == 2) {
                            singup_step -= 1;
                            editor.putInt("last_part", singup_step);
                            editor.apply();
                            YoYo.with(Techniques.RollOut).duration(500).withListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    map_page.setVisibility(View.GONE);
                                    location_page.setVisibility(View.VISIBLE);
                                    YoYo.with(Techniques.BounceIn)
                                            .duration(500)
                                            .playOn(location_page);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            }).playOn(map_page);
                        }
                        // Back from the SMS page skips the map and returns to the location
                        // pickers. That is why onCreate loads states even when resuming at step 3.
                        // Saving last_part 1 means a restart reopens the pickers rather than the
                        // SMS page.
                        if (singup_step == 3) {
                            singup_step = 1;
                            editor.putInt("last_part", singup_step);
                            editor.apply();
                            YoYo.with(Techniques.RollOut).duration(500).withListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    sms_page.setVisibility(View.GONE);
                                    location_page.setVisibility(View.VISIBLE);
                                    YoYo.with(Techniques.BounceIn)
                                            .duration(500)
                                            .playOn(location_page);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            }).playOn(sms_page);
                        }
                    }
                }
            } else {
                finish();
            }

        }
    }

    /**
     * Counts the device as online when the active network is connected or still connecting. A null
     * NetworkInfo, meaning no active network, gives false. Any exception is shown as a system
     * toast and also treated as offline.
     */
    public boolean isOnline() {
        try {
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e + "", Toast.LENGTH_LONG).show();
            return false;
        }
    }
}
