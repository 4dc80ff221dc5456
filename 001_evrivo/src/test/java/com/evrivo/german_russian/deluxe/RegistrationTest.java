/*
 * Drives the registration and purchase paths of the unregistered app: the menu's registration
 * dialog with its three key fields, and the error dialog's Retry and Cancel. It also covers the
 * reg extra on the start intent, the buy menu item and dialog button, and the article page that
 * links to both. startApp returns only after Start has built its screen and the launcher reports
 * loaded. Dialogs are read back with ShadowAlertDialog.getLatestAlertDialog after each click,
 * which is why click idles the main looper first.
 */
package com.evrivo.german_russian.deluxe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.evrivo.german_russian.deluxe.translation.builder.WrongBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * The browser intents' data and the article html are compared against this address exactly.
     */
    static final String BUY_URL = "http://go.vendor.example/fcgid/go.fcg?prod=EVRIVO-DE-RU-DELUXE";

    /** Starts the app as the launcher does and waits until the start-up has loaded the dictionary. */
    public static Start startApp(Intent intent) throws InterruptedException {
        // Polls at most 2000 rounds of looper idle plus a 25 ms sleep. The extra idle after the
        // loop delivers what the last round posted before the loaded check.
        Start start = Robolectric.buildActivity(Start.class, intent).setup().get();
        for (int i = 0; i < 2000 && start.widgets == null; i++) { // the screen is built once the bases are loaded
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(start.launcher.isLoaded());
        return start;
    }

    /**
     * Clicks a dialog button, runs the looper so any dialog the click opens is shown, and returns
     * the latest alert dialog. If the click opened nothing new, that is the same dialog.
     */
    private static AlertDialog click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void menuRegisterIsRefusedAndTheAppStaysUnregistered() throws Exception {
        Start start = startApp(new Intent(Intent.ACTION_MAIN));
        RoboMenu menu = new RoboMenu(start);
        start.getMenuInflater().inflate(R.menu.options_menu, menu);
        start.onPrepareOptionsMenu(menu);
        // The registration item is visible while unregistered. The same check after the failed
        // attempt shows that nothing changed.
        assertTrue(menu.findItem(R.id.menu_registration).isVisible());

        shadowOf(start).clickMenuItem(R.id.menu_registration);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Registration", title(dialog));
        EditText[] fields = {dialog.findViewById(R.id.key_edit), dialog.findViewById(R.id.key_edit2),
                dialog.findViewById(R.id.key_edit3)};
        // Filling a key field with five characters is expected to move focus to the next field, so
        // the fields are filled in order with focus asserted between them.
        fields[0].requestFocus();
        fields[0].setText("ABCDE");
        assertTrue(fields[1].isFocused());
        fields[1].setText("FGHIJ");
        assertTrue(fields[2].isFocused());
        fields[2].setText("KLMNO");

        // This serial is refused: the positive button leads to an Error dialog, registration stays
        // off and no sn preference is stored.
        AlertDialog error = click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Error", title(error));
        assertFalse(RegistrationHandler.getInstance(start).isRegistered());
        assertNull(Start.getStartPreferences(start).getString("sn", null));

        // Retry brings the dialog back with the serial typed, the error's Cancel closes
        AlertDialog again = click(error, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Registration", title(again));
        assertEquals("ABCDE", ((EditText) again.findViewById(R.id.key_edit)).getText().toString());
        assertEquals("KLMNO", ((EditText) again.findViewById(R.id.key_edit3)).getText().toString());
        error = click(again, AlertDialog.BUTTON_POSITIVE);
        // Cancel on the error opens nothing new, so click returns that same dialog, now dismissed.
        assertSame(error, click(error, AlertDialog.BUTTON_NEGATIVE));
        assertFalse(error.isShowing());

        start.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_registration).isVisible());
        // While unregistered, AboutActivity loads a page containing the trial-expired notice into
        // its web view.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        WebView aboutView = about.findViewById(R.id.about_web_view);
        assertTrue(shadowOf(aboutView).getLastLoadDataWithBaseURL().data.contains("Trial version expired."));
    }

    @Test
    public void intentWithRegOpensTheRegistrationDialog() throws Exception {
        // A start intent with the boolean reg extra is expected to show the registration dialog
        // unasked. The loop scans every dialog shown so far and needs one still showing with that
        // title.
        startApp(new Intent("com.evrivo.german_russian.deluxe").putExtra("reg", true));
        boolean shown = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown |= dialog.isShowing() && "Registration".equals(title((AlertDialog) dialog));
        }
        assertTrue(shown);
    }

    @Test
    public void menuBuyAndDialogBuyOpenTheShop() throws Exception {
        Start start = startApp(new Intent(Intent.ACTION_MAIN));
        // The purchase menu item, and the registration dialog's neutral button, must each start an
        // ACTION_VIEW intent for the shop address.
        shadowOf(start).clickMenuItem(R.id.menu_purchase);
        assertBrowser(start, BUY_URL);

        shadowOf(start).clickMenuItem(R.id.menu_registration);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        assertBrowser(start, BUY_URL);
    }

    /**
     * Each call consumes the next started activity, so two calls in a row check two separate
     * starts.
     */
    private static void assertBrowser(Activity activity, String url) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void articlePageOfTheUnlicensedAppLinksToRegisterAndBuy() throws Exception {
        // opened by another app, so the page loads the dictionary itself after asking LVL
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TranslateActivity.class)
                .putExtra("type", 100).putExtra("word", "Haus").putExtra("dictId", 808465478).putExtra("wordId", -1);
        TranslateActivity page = Robolectric.buildActivity(TranslateActivity.class, intent).setup().get();
        // The Launcher is taken from the application object, not from the page. Its listeners[1]
        // holding a WrongBuilder is what the test takes as the not-licensed path.
        Launcher launcher = ((EvriVoApplication) page.getApplication()).getLauncher();
        // LVL answers not licensed: the registration-needed listener stays
        assertTrue(launcher.listeners[1] instanceof WrongBuilder);

        WebView webView = page.findViewById(R.id.translate_web_view);
        String html = null;
        // Polls up to 1000 rounds of 25 ms for the page's first loadDataWithBaseURL. html stays
        // null until the page has loaded something.
        for (int i = 0; i < 1000 && html == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            html = shadowOf(webView).getLastLoadDataWithBaseURL() == null ? null
                    : shadowOf(webView).getLastLoadDataWithBaseURL().data;
        }
        // The html is passed as the failure message, so a failing run shows the page.
        assertTrue(html, html.contains("http://Registration/"));
        assertTrue(html, html.contains(BUY_URL));

        // Calls the page's WebViewClient directly with both kinds of link. The shop link must
        // start a browser; the Registration link with the package name must open the registration
        // dialog.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, BUY_URL);
        assertBrowser(page, BUY_URL);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "http://Registration/com.evrivo.german_russian.deluxe");
        assertEquals("Registration", title(ShadowAlertDialog.getLatestAlertDialog()));
    }
}
