/*
 * Checks the screens reached from the main screen's menus, tabs and actions: permissions at start,
 * the web market and its script bridge, the help tabs, the default folder picker and the hex
 * viewer. Each test starts from a fresh folder holding A.syx and an empty Bank, and each screen
 * opens through follow, which asserts the intent's target before building it. Pages are driven by
 * calling the WebViewClient and the bridge object directly, and a local HttpServer serves the
 * files downloaded.
 */
package com.evvelio.synthdumptrialver;

import static com.evvelio.synthdumptrialver.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;

/** The start, and the screens that the menus, tabs and actions open. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The synthdump folder of this test's storage; A.syx and Bank are written there before the app
     * starts.
     */
    File root;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        root = setUpEmpty("screens");
        write(new File(root, "A.syx"), 0xF0, 0x41, 0xF7);
        new File(root, "Bank").mkdirs();
        main = start();
    }

    /** A link that the page's user taps. */
    private static WebResourceRequest link(String url) {
        // Answers as a user-tapped main-frame GET that is not a redirect, the kind of request
        // shouldOverrideUrlLoading gets for a followed link.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    /** Calls the page bridge's method as the page's script does. */
    private static void bridge(WebView web, String method, String... args) throws Exception {
        // The object the activity registered under the name Android, which the page's script
        // calls.
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        // The signature is chosen by argument count: one String, two Strings, otherwise none.
        Method call = bridge.getClass().getMethod(method, args.length == 1 ? new Class<?>[] {String.class}
                : args.length == 2 ? new Class<?>[] {String.class, String.class} : new Class<?>[0]);
        // setAccessible lets the call go through even when the bridge's class is not public, such
        // as an inner or anonymous class.
        call.setAccessible(true);
        call.invoke(bridge, (Object[]) args);
        // idle runs any work the call queued on the main looper before the test checks its effect.
        idle();
    }

    @Test
    public void theStartCreatesTheFolderAndADeniedPermissionOffersTheSettings() {
        assertTrue(root.isDirectory());
        // With every permission granted, the main screen starts no further screen.
        assertNull(shadowOf(main).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.BLUETOOTH_SCAN");
        MainActivity again = start();
        PermissionsRequest request = shadowOf(again).getLastRequestedPermission();
        // With one Bluetooth permission denied, a fresh start asks for permissions with request
        // code 4916.
        assertEquals(4916, request.requestCode);
        // Robolectric does not answer permission requests, so the denial is fed back by hand; it
        // brings the Permissions_Check dialog, whose positive button opens the app's settings
        // page.
        again.onRequestPermissionsResult(4916, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(string(R.string.Permissions_Check), shadowOf(dialog()).getTitle());
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(again).getNextStartedActivity().getAction());
    }

    @Test
    public void theMarketSavesALinkedOrSetSyxFileIntoTheFolderShown() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/Pad.syx", exchange -> {
            byte[] body = {(byte) 0xF0, 0x42, (byte) 0xF7};
            // Pad.syx answers with three bytes and their exact length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // Long.syx checks that a body of unknown size is still saved whole, 3000 bytes.
        server.createContext("/Long.syx", exchange -> {
            exchange.sendResponseHeaders(200, 0); // sent in chunks, with no content length
            exchange.getResponseBody().write(new byte[3000]);
            exchange.close();
        });
        server.start();
        try {
            // Bank is opened first, so the market saves into Bank rather than the root.
            tap(main, "Bank");
            shadowOf(main).clickMenuItem(R.id.synthkoreamarket);
            EvvelioMarket market = follow(main, EvvelioMarket.class);
            WebView web = market.findViewById(R.id.webView);
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/Pad.syx";
            // a tapped link twice, then the page's own download call
            String[] names = {"Pad.syx", "Pad(1).syx", "Pad(2).syx"};
            // Each save to a taken name adds a counter before .syx: Pad.syx, then Pad(1).syx, then
            // Pad(2).syx.
            for (int i = 0; i < names.length; i++) {
                // The dialog open before this round is kept, so the wait passes only on a new
                // download-complete dialog.
                AlertDialog before = dialog();
                if (i < 2) {
                    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(url));
                    assertEquals(string(R.string.market_downloadst), shadowOf(dialog()).getTitle());
                    // A tapped link first asks with the market_downloadst dialog; its positive
                    // button starts the download.
                    click(dialog(), AlertDialog.BUTTON_POSITIVE);
                } else {
                    bridge(web, "seturl", url);
                }
                // The download runs on another thread, so waitFor idles the looper up to 1000
                // times, 10 ms apart.
                waitFor(() -> dialog() != before && string(R.string.market_downloadcom).equals(shadowOf(dialog()).getTitle()));
                assertArrayEquals(new byte[] {(byte) 0xF0, 0x42, (byte) 0xF7}, Files.readAllBytes(new File(root, "Bank/" + names[i]).toPath()));
            }
            click(dialog(), AlertDialog.BUTTON_POSITIVE);
            // Confirming the download-complete dialog starts MainActivity.
            assertEquals(MainActivity.class.getName(), shadowOf(market).getNextStartedActivity().getComponent().getClassName());

            AlertDialog before = dialog();
            bridge(web, "seturl", "http://127.0.0.1:" + server.getAddress().getPort() + "/Long.syx");
            waitFor(() -> dialog() != before && string(R.string.market_downloadcom).equals(shadowOf(dialog()).getTitle()));
            assertEquals(3000, new File(root, "Bank/Long.syx").length());

            // a file that the server does not have
            bridge(web, "seturl", "http://127.0.0.1:" + server.getAddress().getPort() + "/Gone.syx");
            // The server answers 404 for a path with no context, which gives a toast, leaves no
            // dialog showing and writes no file.
            waitFor(() -> "The file is missing or is an error file.".equals(toast()));
            assertFalse(dialog().isShowing());
            assertFalse(new File(root, "Bank/Gone.syx").exists());
        } finally {
            // stop(0) closes the server without waiting, also when an assertion has failed.
            server.stop(0);
        }
    }

    @Test
    public void theMarketBridgeOpensLinksAndTheVideoPlayer() throws Exception {
        shadowOf(main).clickMenuItem(R.id.synthkoreamarket);
        EvvelioMarket market = follow(main, EvvelioMarket.class);
        WebView web = market.findViewById(R.id.webView);

        bridge(web, "payurl", "https://pay.example/p");
        // payurl starts an activity whose data is the address given.
        assertEquals("https://pay.example/p", shadowOf(market).getNextStartedActivity().getDataString());
        bridge(web, "urllink", "Pad.syx");
        Intent share = shadowOf(market).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // urllink with one argument starts a chooser whose shared text ends with filename= and the
        // name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("filename=Pad.syx"));
        bridge(web, "youtubeid", "abc123");
        YouTubeplayer player = follow(market, YouTubeplayer.class);
        // youtubeid opens YouTubeplayer, whose youtube_view shows the id as text.
        assertEquals("YouTube video: abc123", ((TextView) player.findViewById(R.id.youtube_view)).getText().toString());
        bridge(web, "paycancel");
        assertTrue(market.isFinishing());
        // paycancel finishes the market and starts a new EvvelioMarket.
        assertEquals(EvvelioMarket.class.getName(), shadowOf(market).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMarketKeepsItsOwnSecurePagesAndOpensOthersInTheBrowser() {
        shadowOf(main).clickMenuItem(R.id.synthkoreamarket);
        EvvelioMarket market = follow(main, EvvelioMarket.class);
        WebView web = market.findViewById(R.id.webView);
        // The market loads its patchdown page when it opens.
        assertEquals("https://tonebaseapp.example/m/patchdown.asp", shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link("https://tonebaseapp.example/m/list.asp?p=2"));
        assertEquals("https://tonebaseapp.example/m/list.asp?p=2", shadowOf(web).getLastLoadedUrl());
        // An https link on the market's own host loads in the WebView and starts nothing else.
        assertNull(shadowOf(market).getNextStartedActivity());
        for (String other : new String[] {"https://elsewhere.example/m/", "http://tonebaseapp.example/m/list.asp"}) {
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(other));
            // Another host, or the same host over plain http, goes to an outside activity with the
            // URL as data, while the WebView keeps its page.
            assertEquals(other, shadowOf(market).getNextStartedActivity().getDataString());
            assertEquals("https://tonebaseapp.example/m/list.asp?p=2", shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void withNoNetworkTheMarketSaysSoAndCloses() {
        // A null active network counts as no connection, so the market toasts and finishes right
        // after opening.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(main).clickMenuItem(R.id.synthkoreamarket);
        EvvelioMarket market = follow(main, EvvelioMarket.class);
        assertEquals("The network is not connected!!", toast());
        assertTrue(market.isFinishing());
    }

    @Test
    public void fileDownloadOpensTheMarketOnTheFolderShown() {
        shadowOf(main).clickMenuItem(R.id.filedown);
        EvvelioMarket market = follow(main, EvvelioMarket.class);
        // currentDir is the folder the main screen shows, here the root.
        assertEquals(root.getAbsolutePath(), market.currentDir);
    }

    @Test
    public void helpSwitchesBetweenItsFourPagesAndTheAppsPageOpensEvvelioApp() throws Exception {
        shadowOf(main).clickMenuItem(R.id.synthkoreahelp);
        Tabanimation help = follow(main, Tabanimation.class);
        ViewGroup tabs = help.findViewById(R.id.tab_layout);
        assertEquals(4, tabs.getChildCount());
        // The help screen has four tabs and starts on the user guide.
        assertTrue(help.getFragmentManager().findFragmentById(R.id.pager) instanceof UserGuideFragment);
        Class<?>[] pages = {UserGuideFragment.class, FaqFragment.class, YoutubeFragment.class, AppFragment.class};
        // Tabs are clicked from last to first, so the first click already moves away from the page
        // shown at start.
        for (int i = 3; i >= 0; i--) {
            tabs.getChildAt(i).performClick();
            idle();
            assertEquals(pages[i], help.getFragmentManager().findFragmentById(R.id.pager).getClass());
        }
        assertEquals(string(R.string.tab_released), ((Button) tabs.getChildAt(3)).getText().toString());

        tabs.getChildAt(3).performClick();
        idle();
        help.findViewById(R.id.open_apps_page).performClick();
        EvvelioApp apps = follow(help, EvvelioApp.class);
        WebView web = apps.findViewById(R.id.webView);
        // The apps page loads its own page when it opens.
        assertEquals("https://tonebaseapp.example/m/tonebaseappeng.asp", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link("market://details?id=x"));
        // A market: link leaves the WebView for an outside activity.
        assertEquals("market://details?id=x", shadowOf(apps).getNextStartedActivity().getDataString());
        bridge(web, "urllink", "Our apps", "https://apps.example");
        Intent share = shadowOf(apps).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // urllink with two arguments shares the second, the link, as the text.
        assertEquals("https://apps.example", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void changeDefaultFolderSavesTheFolderListed() {
        shadowOf(main).clickMenuItem(R.id.action_change_default_folder);
        ChangeDefaultFolderActivity change = follow(main, ChangeDefaultFolderActivity.class);
        ListView folders = change.findViewById(R.id.listView22);
        assertEquals("Download", folders.getAdapter().getItem(0).toString());
        folders.performItemClick(folders.getChildAt(0), 0, 0);
        idle();
        shadowOf(change).clickMenuItem(R.id.action_select_current_dir);
        // Download is two levels above the synthdump folder, so picking it saves storage/Download,
        // normalized, under default_folder.
        assertEquals(new File(root, "../..").toPath().normalize().toString(),
                PreferenceManager.getDefaultSharedPreferences(main).getString("default_folder", null));
        assertTrue(change.isFinishing());
    }

    @Test
    public void aScreenThatAsksForStorageFillsInOnceItIsGranted() throws Exception {
        String storage = "android.permission.WRITE_EXTERNAL_STORAGE";
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);

        shadowOf(main).clickMenuItem(R.id.action_change_default_folder);
        ChangeDefaultFolderActivity change = follow(main, ChangeDefaultFolderActivity.class);
        ListView folders = change.findViewById(R.id.listView22);
        // With storage denied the picker has no adapter until the grant arrives through
        // onRequestPermissionsResult with code 99.
        assertNull(folders.getAdapter());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        change.onRequestPermissionsResult(99, new String[] {storage}, granted);
        idle();
        assertEquals("Download", folders.getAdapter().getItem(0).toString());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        action(main, R.id.contextualaction_show_hex, "A.syx");
        ShowSyxFileAsHex hex = follow(main, ShowSyxFileAsHex.class);
        // The hex viewer asks with the same code, 99, and fills in after the grant.
        assertEquals(99, shadowOf(hex).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        hex.onRequestPermissionsResult(99, new String[] {storage}, granted);
        idle();
        // Each byte shows as two upper-case hex digits and a space: F0 41 F7 for the three bytes
        // of A.syx.
        waitFor(() -> "F0 41 F7 ".equals(((ShowSyxFileAsHex) screen.get()).hexTextView.getText().toString()));
    }

    @Test
    public void theHexActionShowsTheFileAsHex() throws Exception {
        action(main, R.id.contextualaction_show_hex, "A.syx");
        ShowSyxFileAsHex hex = follow(main, ShowSyxFileAsHex.class);
        waitFor(() -> "F0 41 F7 ".equals(hex.hexTextView.getText().toString()));
        // The size line counts bytes, 3 for A.syx.
        assertEquals("Bytes: 3", hex.sizeTextView.getText().toString());
    }
}
