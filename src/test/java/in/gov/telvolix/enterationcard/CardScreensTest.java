/*
 * Drives the card holder's screens with Robolectric against the shared local server. Each test
 * logs in or opens a screen, waits on the main looper for the server's replies through
 * AppTestSupport.waitFor, lays out lists so their rows exist, and compares the texts shown. Login,
 * screen opening, intent reading and text reading come from CitizenLoginTest, whose setUp runs
 * before each test here, so both classes start from the same device and server state. Tests that
 * add server rows or start a second server undo that in finally blocks, and tearDown clears the
 * location properties some tests set, so later tests see only the seeded data and no fixed
 * position.
 */
package in.gov.telvolix.enterationcard;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static in.gov.telvolix.enterationcard.CitizenLoginTest.CARD;
import static in.gov.telvolix.enterationcard.CitizenLoginTest.cardScreen;
import static in.gov.telvolix.enterationcard.CitizenLoginTest.fromSplash;
import static in.gov.telvolix.enterationcard.CitizenLoginTest.logIn;
import static in.gov.telvolix.enterationcard.CitizenLoginTest.open;
import static in.gov.telvolix.enterationcard.CitizenLoginTest.prefs;
import static in.gov.telvolix.enterationcard.CitizenLoginTest.started;
import static in.gov.telvolix.enterationcard.CitizenLoginTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The card holder's screens after the login, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class CardScreensTest {

    /**
     * Reuses the login test's preparation rather than repeating it, so preferences, server tables
     * and device settings match what the imported helpers expect.
     */
    @Before
    public void setUp() throws Exception {
        new CitizenLoginTest().setUp();
    }

    @After
    public void tearDown() {
        // Clears the coordinates that the map tests pass through system properties; left set, they
        // would carry a fixed position into later tests in the same JVM.
        System.clearProperty("enterationcard.latitude");
        System.clearProperty("enterationcard.longitude");
    }

    @Test
    public void theCardScreenShowsTheCardAndItsPopups() throws Exception {
        logIn(CARD);
        MainActivity main = cardScreen();
        // The card screen fills its header from the seeded card: the number, the owner name and
        // the TSO name (both with a trailing space), the card type, three members and ARD 214.
        assertEquals(CARD, text(main.findViewById(R.id.crdno)));
        assertEquals("Suma Rajan ", text(main.findViewById(R.id.owname)));
        assertEquals("Non-Priority", text(main.findViewById(R.id.cardTypeText)));
        assertEquals("3", text(main.findViewById(R.id.totalmembers)));
        assertEquals("214", text(main.findViewById(R.id.ardno)));
        assertEquals("TSO Neyyattinkara ", text(main.findViewById(R.id.tsoname)));
        // The owner photo must be a bitmap 4 pixels wide, which shows that the image from the
        // server was decoded and set on the view.
        assertEquals(4, ((BitmapDrawable) ((ImageView) main.findViewById(R.id.ownerimg)).getDrawable()).getBitmap().getWidth());
        // Showing the card screen also switches the app's locale to Malayalam, language code "ml".
        assertEquals("ml", main.getResources().getConfiguration().locale.getLanguage());

        // Each header click opens a popup, and rows() lays out the popup's list so getChildAt
        // finds its rows; the members popup lists all three members.
        main.findViewById(R.id.cardMembers).performClick();
        assertEquals(3, rows(ShadowDialog.getLatestDialog(), R.id.viewallcardMembers).getAdapter().getItemCount());
        main.findViewById(R.id.head2).performClick();
        // The entitlement row is read at index 1, so at least two entitled items must be laid out.
        RecyclerView entitled = rows(ShadowDialog.getLatestDialog(), R.id.commoditylistReccycler);
        assertEquals("Atta", text(entitled.getChildAt(1).findViewById(R.id.entitledItemText)));
        // The availed list is filled by a later server reply, so the test waits for its adapter
        // before laying it out. The first row shows month and year as "05 -2024" and a commodity
        // name taken from the app's own strings.
        main.findViewById(R.id.showavailed).performClick();
        RecyclerView availed = ShadowDialog.getLatestDialog().findViewById(R.id.commodityAvailedlistPopup);
        assertTrue(AppTestSupport.waitFor(() -> availed.getAdapter() != null));
        layout(availed);
        assertEquals(2, availed.getAdapter().getItemCount());
        assertEquals("05 -2024", text(availed.getChildAt(0).findViewById(R.id.rowMonth)));
        assertEquals(main.getString(R.string.raw_rice), text(availed.getChildAt(0).findViewById(R.id.rowCommodity)));

        // The applications popup shows the card's application number and its stage text.
        main.findViewById(R.id.head4).performClick();
        assertEquals("140200000102", text(ShadowDialog.getLatestDialog().findViewById(R.id.poup_appli_no)));
        assertEquals("Pending for Approval", text(ShadowDialog.getLatestDialog().findViewById(R.id.popup_appli_status)));
    }

    @Test
    public void swipeRefreshReloadsAndANewerVersionPromptsTheUpgrade() throws Exception {
        logIn(CARD);
        MainActivity main = cardScreen();
        // A rejected application is added so that the refresh has new data to show; with
        // usersubmit and office_rejected both "1", the stage shown becomes "Rejected".
        JSONObject rejected = new JSONObject().put("appl_number", "140200000103").put("rc_no", CARD).put("appl_date", "2024-07-01")
                .put("card_function_name", "Change of ARD").put("usersubmit", "1").put("office_rejected", "1");
        server().table("applications").put(rejected);
        // A version row of "1.2" makes the server report a version that brings up the upgrade
        // prompt.
        server().table("app_versions").put(new JSONObject().put("versionNo", "1.2"));
        try {
            // Calls the refresh listener through the support library's private field instead of
            // simulating a swipe gesture.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipe_refresh_layout))).onRefresh();
            // The version check answers through Volley on the main looper, so the test idles until
            // the upgrade AlertDialog appears and then checks its message.
            assertTrue(AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog));
            assertTrue(text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).startsWith("There is Newer version"));
            // After the refresh, the applications popup shows the added application with its
            // Rejected stage.
            main.findViewById(R.id.head4).performClick();
            assertEquals("140200000103", text(ShadowDialog.getLatestDialog().findViewById(R.id.poup_appli_no)));
            assertEquals("Rejected", text(ShadowDialog.getLatestDialog().findViewById(R.id.popup_appli_status)));
        } finally {
            // Removes the two added rows from the end of their tables, so other tests see only the
            // seeded data even when an assertion above fails.
            server().table("applications").remove(server().table("applications").length() - 1);
            server().table("app_versions").remove(server().table("app_versions").length() - 1);
        }
    }

    @Test
    public void theApplicationsScreenListsEveryApplicationWithItsStage() throws Exception {
        logIn(CARD);
        MainActivity main = cardScreen();
        // The button becomes visible only once the screen's data has arrived, so the test waits
        // for that before clicking.
        View button = main.findViewById(R.id.fab_btn_text);
        assertTrue(AppTestSupport.waitFor(() -> button.getVisibility() == View.VISIBLE));
        button.performClick();
        // The click must have started the applications screen, which is then built from that
        // intent.
        Applictions_viewActivity applications = open(Applictions_viewActivity.class, started(main));
        RecyclerView list = applications.findViewById(R.id.view_appl_list_recy);
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter() != null));
        layout(list);
        // Two seeded applications are shown: the first issued, the second an addition of a member
        // still pending.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("140200000101", text(list.getChildAt(0).findViewById(R.id.appli_list_nmbr)));
        assertEquals("Issued", text(list.getChildAt(0).findViewById(R.id.appli_list_sts)));
        assertEquals("Addition of Member", text(list.getChildAt(1).findViewById(R.id.appli_list_name)));
        assertEquals("Pending for Approval", text(list.getChildAt(1).findViewById(R.id.appli_list_sts)));
    }

    @Test
    public void aboutHandsItsPrivacyLinkToTheSystem() throws Exception {
        logIn(CARD);
        MainActivity main = cardScreen();
        ((NavigationView) main.findViewById(R.id.navigationview)).getMenu().performIdentifierAction(R.id.about_item, 0);
        Appinfo about = open(Appinfo.class, started(main));
        about.findViewById(R.id.prvc).performClick();
        Intent view = started(about);
        // The privacy link is handed to the system as an ACTION_VIEW intent carrying the URL from
        // the app's strings.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(about.getString(R.string.privacyurl), view.getDataString());
    }

    @Test
    public void theShopMapMarksTheShopsWithinTheDistance() throws Exception {
        // Fixes the position, grants location and turns GPS on before the login screen starts, so
        // the shop map sees them from its first read.
        nearTheShops();
        LoginActivity login = (LoginActivity) fromSplash();
        login.findViewById(R.id.showNearRationShops).performClick();
        MapsActivityTest shops = open(MapsActivityTest.class, started(login));
        ViewGroup map = (ViewGroup) shops.getSupportFragmentManager().findFragmentById(R.id.mapss).getView();
        // Markers are read as the map's child views; three are expected, the user's position and
        // the two seeded shops within the distance.
        assertTrue(AppTestSupport.waitFor(() -> markers(map).size() == 3));
        assertEquals(Arrays.asList("Your Current Location", "ARD 214 Neyyattinkara", "ARD 215 Amaravila"), markers(map));
    }

    @Test
    public void aShopWhosePlaceCannotBeReadGetsNoMarkerAndTheOthersStay() throws Exception {
        nearTheShops();
        // the app's other addresses are fixed on the local server first; then a shops server whose first record has no
        // coordinates
        server();
        // Forces ApiUrls to load now, while the main server's addresses are the published ones.
        Class.forName(ApiUrls.class.getName());
        localserver.LocalServer shopsServer = localserver.LocalServer.start(0);
        // The first shop has empty coordinates, so the map must skip it and still mark the second;
        // that gives two markers, the user plus one shop.
        shopsServer.on("/ration_shop_details/index.php/ration_card/get_locations", (s, r) -> new JSONArray()
                .put(new JSONObject().put("fps_name", "ARD 216 Kazhakuttam").put("lattitude", "").put("lagnitude", ""))
                .put(new JSONObject().put("fps_name", "ARD 214 Neyyattinkara").put("lattitude", "8.4004").put("lagnitude", "77.0855")));
        try {
            // The shop map is opened directly, without passing through the login screen.
            MapsActivityTest shops = open(MapsActivityTest.class, new Intent());
            ViewGroup map = (ViewGroup) shops.getSupportFragmentManager().findFragmentById(R.id.mapss).getView();
            assertTrue(AppTestSupport.waitFor(() -> markers(map).size() == 2));
            assertEquals(Arrays.asList("Your Current Location", "ARD 214 Neyyattinkara"), markers(map));
        } finally {
            // Stops the extra server and publishes the main server again, so later tests reach the
            // seeded server even if an assertion here failed.
            shopsServer.stop();
            server().publish();
        }
    }

    @Test
    public void theLoginMapShowsTheLocation() throws Exception {
        // A fixed position and a granted location permission let the login map place the user's
        // marker; the test waits until that marker's title appears.
        System.setProperty("enterationcard.latitude", "8.40");
        System.setProperty("enterationcard.longitude", "77.09");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LoginActivity login = (LoginActivity) fromSplash();
        shadowOf(login).clickMenuItem(R.id.action_item_map);
        MapsActivity maps = open(MapsActivity.class, started(login));
        ViewGroup map = (ViewGroup) maps.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        assertTrue(AppTestSupport.waitFor(() -> markers(map).contains("user Current Location")));
    }

    @Test
    public void notificationsListTheCardsMessagesAndAPushBecomesANotification() throws Exception {
        // Only the card number is stored in preferences, with no login, and the notifications
        // screen lists that card's messages from it.
        prefs().edit().putString("rc_no", CARD).commit();
        NotificationMenu menu = open(NotificationMenu.class, new Intent());
        RecyclerView list = menu.findViewById(R.id.notificationRecycler);
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter() != null));
        layout(list);
        // Exactly one seeded notification belongs to this card.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Ration for June", text(list.getChildAt(0).findViewById(R.id.notificationTitle)));

        // The messaging service is created directly and given a message with the notification
        // title and body keys.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Bundle message = new Bundle();
        message.putString("gcm.notification.title", "Ration for July");
        message.putString("gcm.notification.body", "The July ration is at your shop.");
        service.onMessageReceived(new RemoteMessage(message));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service posts under id 101; the test checks that notification's title, that its
        // channel exists, and that tapping it opens the notifications screen.
        Notification shown = shadowOf(manager).getNotification(101);
        assertEquals("Ration for July", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotNull(manager.getNotificationChannel(shown.getChannelId()));
        assertEquals(NotificationMenu.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // A message carrying only data, with no title or body, must not post a second
        // notification, so the count stays at one.
        Bundle dataOnly = new Bundle();
        dataOnly.putString("rc_no", CARD);
        service.onMessageReceived(new RemoteMessage(dataOnly));
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void theComplaintBarOpensHistoryMapAndComplaintPage() throws Exception {
        logIn(CARD);
        cardScreen();
        // The complaint screen is opened directly after the login, and each bottom bar item is
        // triggered through its menu.
        ComplaintActivity complaint = open(ComplaintActivity.class, new Intent());
        ((BottomNavigationView) complaint.findViewById(R.id.bottom_nav)).getMenu().performIdentifierAction(R.id.bottombaritem_compl, 0);
        // The complaint item hands the complaint URL from the app's strings to the system.
        assertEquals(complaint.getString(R.string.complaint_url), started(complaint).getDataString());
        ((BottomNavigationView) complaint.findViewById(R.id.bottom_nav)).getMenu().performIdentifierAction(R.id.bottombaritem_history, 0);
        // History shows the card number, ARD number and member count from the login, and the same
        // two applications as the applications screen.
        HistoryActivity history = open(HistoryActivity.class, started(complaint));
        assertEquals(CARD, text(history.findViewById(R.id.his_crdno)));
        assertEquals("214", text(history.findViewById(R.id.his_ardno)));
        assertEquals("3", text(history.findViewById(R.id.his_totalmembers)));
        RecyclerView applications = history.findViewById(R.id.view_his_list_recy);
        assertTrue(AppTestSupport.waitFor(() -> applications.getAdapter() != null));
        layout(applications);
        assertEquals(2, applications.getAdapter().getItemCount());
        assertEquals("140200000101", text(applications.getChildAt(0).findViewById(R.id.appli_list_nmbr)));
        assertEquals("Addition of Member", text(applications.getChildAt(1).findViewById(R.id.appli_list_name)));

        complaint = open(ComplaintActivity.class, new Intent());
        ((BottomNavigationView) complaint.findViewById(R.id.bottom_nav)).getMenu().performIdentifierAction(R.id.bottombaritem_map, 0);
        // The map reached from the complaint bar shows the card number, the ARD number and the TSO
        // name, here without the trailing space the card screen has.
        MapsActivity map = open(MapsActivity.class, started(complaint));
        assertEquals(CARD, text(map.findViewById(R.id.map_crdno)));
        assertEquals("214", text(map.findViewById(R.id.map_ardno)));
        assertEquals("TSO Neyyattinkara", text(map.findViewById(R.id.map_tsoname)));
    }

    @Test
    public void thePageScreensLoadTheirPagesAndTheMenusHandOnTheirLinks() throws Exception {
        // loaded opens each page screen and returns the URL its WebView last loaded.
        assertEquals("https://epos.kerala.gov.in/dfso_fps_details", loaded(FPSDetailsWebView.class, R.id.Fpsdetailwebview));
        assertEquals("https://epos.kerala.gov.in/FPS_Stock.jsp", loaded(FPSStockMenu.class, R.id.fpsStockMenu));
        assertEquals("https://telvolix.gov.in/index.php/content/index/telephone-numbers", loaded(ContactDetails.class, R.id.contactDetails));
        // The forms and publications screens do not load a page; clicking their button starts a
        // view intent with the page's URL.
        FormsMenu forms = open(FormsMenu.class, new Intent());
        forms.findViewById(R.id.formsMenuButton).performClick();
        assertEquals("https://telvolix.gov.in/index.php/content/index/application-forms", started(forms).getDataString());
        PublicationMenu publications = open(PublicationMenu.class, new Intent());
        publications.findViewById(R.id.publicationMenuButton).performClick();
        assertEquals("https://telvolix.gov.in/index.php/content/index/viability-of-fps", started(publications).getDataString());
    }

    @Test
    public void theComplaintFormAsksForAnItemOrForDetails() throws Exception {
        ComplaintsActivity form = open(ComplaintsActivity.class, new Intent());
        // Lets work the screen posted during creation run for 100 ms before the first click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        form.findViewById(R.id.cmplt).performClick();
        // With no item chosen, the form refuses to send and shows a dialog.
        assertEquals("please select the Item !!", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)));
        ((Spinner) form.findViewById(R.id.sub)).setSelection(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        form.findViewById(R.id.cmplt).performClick();
        Dialog noDetails = ShadowDialog.getLatestDialog();
        assertEquals("You cant send without Details !!", text(noDetails.findViewById(android.R.id.message)));
        ((EditText) form.findViewById(R.id.othrdet)).setText("The rice was wet.");
        form.findViewById(R.id.cmplt).performClick();
        assertEquals(noDetails, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theGalleryReturnsThePickedImagesPath() throws Exception {
        Robolectric.buildContentProvider(PickedImages.class).create("media");
        GalleryUtil gallery = open(GalleryUtil.class, new Intent());
        // The gallery screen starts a pick activity when created; the test answers it with a
        // content URI, as a picker would.
        ShadowActivity.IntentForResult pick = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(gallery).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // The screen looks the URI up through the provider and returns the path from the cursor
        // under the picturePath extra.
        assertEquals(PickedImages.PATH, shadowOf(gallery).getResultIntent().getStringExtra("picturePath"));
    }

    /** The media store as the picker's result names it: one image and its file path. */
    public static class PickedImages extends ContentProvider {
        /**
         * The single path the provider returns; the gallery's result is compared against it.
         */
        static final String PATH = "/storage/emulated/0/DCIM/Camera/ration.jpg";

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns one row holding PATH, whatever the URI or selection; because the
            // row has one value, the projection must name exactly one column.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{PATH});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports a JPEG type.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The device stands near the seeded shops, may be located and has GPS on. */
    private static void nearTheShops() {
        // These properties are cleared again in tearDown.
        System.setProperty("enterationcard.latitude", "8.40");
        System.setProperty("enterationcard.longitude", "77.09");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Enables the GPS provider on the shadow location manager, in addition to granting the
        // permission.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private static localserver.LocalServer server() throws Exception {
        // Goes through AppTestSupport, so each call also publishes the main server's addresses
        // again.
        return AppTestSupport.server();
    }

    private static String loaded(Class<? extends Activity> screen, int webViewId) {
        // Opens the screen with an empty intent and reads the URL its WebView loaded during
        // creation.
        return shadowOf((WebView) open(screen, new Intent()).findViewById(webViewId)).getLastLoadedUrl();
    }

    /** The list of a popup, laid out so that its rows exist. */
    private static RecyclerView rows(Dialog popup, int listId) {
        RecyclerView list = popup.findViewById(listId);
        layout(list);
        return list;
    }

    /**
     * Measures and lays out at a fixed 1080 by 1920 size; a RecyclerView creates row views only
     * during layout, so without this getChildAt finds no rows.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The titles of the map's markers (the map stand-in shows each as a line of text). */
    private static List<String> markers(ViewGroup map) {
        // Reads each child's text in child order, so the expected lists depend on the order in
        // which markers are added: the user's position first, then the shops in the server's
        // order.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            titles.add(text(map.getChildAt(i)));
        }
        return titles;
    }
}
