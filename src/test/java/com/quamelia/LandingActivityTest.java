/*
 * Robolectric tests of LandingActivity against a local HTTP server that answers each path from
 * FILES, or with 404, and records answered paths in REQUESTS. Tests store or serve screen JSON,
 * open the home screen and read it back with name and rows. await drains the main looper between
 * steps, and Start reuses these helpers.
 */
package com.quamelia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamelia.net.ApiServiceAdapter;
import com.quamelia.storage.AppPreferences;
import com.quamelia.storage.FileHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {
    /**
     * Gson reads this lenient JSON with single quotes and bare keys; the first element has only a
     * title, News has an icon and a landing, and About has neither.
     */
    private static final String HOME = "{name:'Home',image2:'bg.png',image3:'banner.png',screenElements:["
            + "{title:'Messaging (Admin Only)'},{title:'News',icon:'news.png',landing:'news'},{title:'About'}]}";
    /**
     * Path at which the server is asked for the home file, as the last test shows.
     */
    private static final String PLIST = "/clients/dpfdl4211/plists/home";
    /** The content server's files by path, and the paths asked for. */
    private static final Map<String, String> FILES = new ConcurrentHashMap<>();
    private static final List<String> REQUESTS = new CopyOnWriteArrayList<>();
    /**
     * Set by the first test only; the server and the base URL property then serve every later
     * test.
     */
    private static String base;
    private AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
    private FileHandler files = new FileHandler(RuntimeEnvironment.getApplication());

    @Before
    public void startServer() throws Exception {
        if (base == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                String body = FILES.get(exchange.getRequestURI().getPath());
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length());
                exchange.getResponseBody().write(body == null ? new byte[0] : body.getBytes());
                exchange.close();
                // Added after the exchange closes, so a path in REQUESTS has been fully answered.
                REQUESTS.add(exchange.getRequestURI().getPath());
            });
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            System.setProperty("quamelia.baseUrl", base);
        }
        // Cleared for every test, so served files and awaited paths do not carry over.
        FILES.clear();
        REQUESTS.clear();
    }

    /**
     * Idles the main looper, then polls every 20 ms, idling before each check, until done holds,
     * and fails after 5 seconds; await(() -> true) is a single idle pass.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        for (shadowOf(Looper.getMainLooper()).idle(); !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the screen "home", stored from json first unless that is null. */
    private LandingActivity open(String json) throws Exception {
        if (json != null) {
            // A null json keeps whatever an earlier open in the same test stored, so open(null)
            // shows that screen again.
            files.saveFile("home", json.getBytes());
        }
        Intent intent = new Intent().putExtra("landing", "home").putExtra("title", "Title");
        return Robolectric.buildActivity(LandingActivity.class, intent).setup().get();
    }

    private static View row(LandingActivity activity, int position) {
        ListView list = activity.findViewById(R.id.listView);
        // Builds the row straight from the adapter, which needs no layout pass and starts the
        // row's icon load.
        return list.getAdapter().getView(position, null, list);
    }

    static String name(LandingActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString();
    }

    /** Each row as its title, then its badge when that shows. */
    static List<String> rows(LandingActivity activity) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < ((ListView) activity.findViewById(R.id.listView)).getCount(); i++) {
            View row = row(activity, i);
            TextView count = row.findViewById(R.id.tvCount);
            // Bracketed badge text is added only while tvCount is visible, so a hidden badge reads
            // as the bare title.
            rows.add(((TextView) row.findViewById(R.id.tvTitle)).getText()
                    + (count.getVisibility() == View.VISIBLE ? " [" + count.getText() + "]" : ""));
        }
        return rows;
    }

    @Test
    public void opensStoredScreen() throws Exception {
        // The stored screen shows at once, while the activity still fetches the banner, the
        // background and a fresh copy of the file.
        LandingActivity activity = open(HOME);
        assertEquals("Title", activity.getSupportActionBar().getTitle());
        assertEquals("Home", name(activity));
        assertEquals(Arrays.asList("Messaging (Admin Only)", "News", "About"), rows(activity));
        await(() -> REQUESTS.containsAll(Arrays.asList("/clients/dpfdl4211/banner.png",
                "/clients/dpfdl4211/bg.png", PLIST)));
        // Leaves time for a late toast: the file request got a 404, yet with a screen shown no
        // message appears.
        Thread.sleep(300);
        await(() -> true);
        assertNull(ShadowToast.getTextOfLatestToast());
        // A stored file that isn't valid JSON opens with an empty screen name.
        assertEquals("", name(open("{")));
    }

    @Test
    public void downloadsScreenOnFirstOpeningAndRefreshesStoredOne() throws Exception {
        // With nothing stored, the served file is downloaded, saved and shown, and the background
        // request follows.
        FILES.put(PLIST, HOME);
        LandingActivity first = open(null);
        await(() -> REQUESTS.contains("/clients/dpfdl4211/bg.png"));
        assertEquals("Home", name(first));

        // The second opening shows the stored copy and only saves the served one, so the name
        // stays Home.
        FILES.put(PLIST, HOME.replace("Home", "New"));
        LandingActivity stored = open(null);
        await(() -> "New".equals(files.getScreen("home").getName()));
        assertEquals("Home", name(stored));
    }

    @Test
    public void missingScreenShowsMessage() throws Exception {
        open(null);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The screen could not be loaded.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adminEntryHiddenUnlessAdmin() throws Exception {
        // At level user the admin-only element is left out; at admin all three rows show.
        prefs.setKeyValue("securityLevel", "user");
        assertEquals(Arrays.asList("News", "About"), rows(open(HOME)));
        prefs.setKeyValue("securityLevel", "admin");
        assertEquals(3, rows(open(null)).size());
    }

    @Test
    public void tapOpensElementsScreen() throws Exception {
        prefs.setKeyValue("securityLevel", "user");
        LandingActivity activity = open(HOME);
        ListView list = activity.findViewById(R.id.listView);
        // With the admin row hidden, position 0 is News, whose landing starts a LandingActivity;
        // position 1 is About, which has no landing, so nothing starts.
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("news", next.getStringExtra("landing"));
        assertEquals("News", next.getStringExtra("title"));
        list.performItemClick(null, 1, 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void counterBadges() throws Exception {
        // %1$s prefixes each counter with the server base, so the counters fetch /sum, /zero, /bad
        // and /gone.
        String screen = String.format("{screenElements:[{title:A,counter:'%1$ssum'},{title:B,counter:'%1$szero'},"
                + "{title:C,counter:'%1$sbad'},{title:D,counter:'%1$sgone'}]}", base);
        // Trace for the final assert: 3 + 5 + 0 gives A [8] despite the space; a 0 gives B no
        // badge; the unparsable 3,x leaves C at its cached 5; the missing /gone leaves D at its
        // cached 6.
        FILES.put("/sum", "3, 5,0");
        FILES.put("/zero", "0");
        FILES.put("/bad", "3,x");
        prefs.setKeyValue(base + "bad", "5");
        prefs.setKeyValue(base + "gone", "6");
        // Without a username the rows show no badges, cached values included.
        assertEquals(Arrays.asList("A", "B", "C", "D"), rows(open(screen)));

        prefs.setKeyValue("username", "ann");
        Throwable[] crash = {null};
        Thread.UncaughtExceptionHandler given = Thread.getDefaultUncaughtExceptionHandler();
        // An uncaught exception on any thread reaches the default handler, so capturing it lets
        // the test assert that no counter fetch threw.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        LandingActivity activity = open(null);
        await(() -> REQUESTS.containsAll(Arrays.asList("/sum", "/zero", "/bad", "/gone")));
        Thread.sleep(300);
        Thread.setDefaultUncaughtExceptionHandler(given);
        assertEquals(Arrays.asList("A [8]", "B", "C [5]", "D [6]"), rows(activity));
        assertNull(crash[0]);
    }

    @Test
    public void iconsLoadWithPlaceholder() throws Exception {
        // Row 1 is News, whose icon shows a placeholder drawable at once while the file is fetched
        // from the clients folder.
        ImageView icon = row(open(HOME), 1).findViewById(R.id.ivItem);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertNotNull(icon.getDrawable());
        await(() -> REQUESTS.contains("/clients/dpfdl4211/news.png"));
        // About has no icon, so its image view is hidden but keeps its space.
        assertEquals(View.INVISIBLE, row(open(null), 2).findViewById(R.id.ivItem).getVisibility());

        // With clientUpdatesApp set to Y, icons load from newicons under the iconColor folder
        // instead.
        prefs.setKeyValue("clientUpdatesApp", "Y");
        prefs.setKeyValue("iconColor", "blue");
        row(open(null), 1);
        await(() -> REQUESTS.contains("/newicons/blue/news.png"));
    }

    @Test
    public void serviceFactoriesFetchUnderTheirEndpoints() throws Exception {
        Callback<Response> ignored = new Callback<Response>() {
            public void success(Response response, Response raw) { }
            public void failure(RetrofitError error) { }
        };
        // getInstance fetches under plists, getInstanceWithoutClient at the server root and
        // getInstanceGeneric under the given URL.
        ApiServiceAdapter.getInstance(true).getFile("home", ignored);
        ApiServiceAdapter.getInstanceWithoutClient().getFile("top", ignored);
        ApiServiceAdapter.getInstanceGeneric(base + "other").getFile("file", ignored);
        await(() -> REQUESTS.containsAll(Arrays.asList(PLIST, "/top", "/other/file")));
        // getInstance returns one shared adapter whatever its flag, while getInstanceGeneric
        // builds a new one on each call.
        assertSame(ApiServiceAdapter.getInstance(true), ApiServiceAdapter.getInstance(false));
        assertNotSame(ApiServiceAdapter.getInstanceGeneric(base), ApiServiceAdapter.getInstanceGeneric(base));
    }
}
