/*
 * Drives Act_ViewCrono under Robolectric and checks which views and alerts the app shows. The
 * tests call the WebViewClient callbacks directly and switch the shadowed active network on or
 * off. Each test calls start() first, which builds the activity and caches its three views.
 * setOnline is called before whichever action's connectivity check it should change. The tests
 * cover the first load, the offline path, reloading from the toolbar and by swipe, page errors
 * with a single delayed alert, and the refusal of certificate errors.
 */
package br.gov.rs.inmetro.apprbmlq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class Act_ViewCronoTest {

    /** Captura as chamadas que o WebView faria ao responder um erro de SSL */
    static class Handler extends SslErrorHandler {
        /**
         * Both flags start false and are set by whichever decision the app makes, so a test can
         * tell that cancel ran and proceed did not.
         */
        boolean proceeded, cancelled;
        @Override public void proceed() { proceeded = true; }
        @Override public void cancel() { cancelled = true; }
    }

    /**
     * Captured when each test instance is built, while the default shadow network is still active,
     * so setOnline(true) can restore it after it was set to null.
     */
    private final NetworkInfo network = connectivity().getActiveNetworkInfo();
    private Act_ViewCrono activity;
    private WebView webView;
    private ImageView imgView;
    private SwipeRefreshLayout swpRefresh;

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void setOnline(boolean online) {
        // A null active network is how the offline state is simulated; passing true puts back the
        // network saved in the field.
        shadowOf(connectivity()).setActiveNetworkInfo(online ? network : null);
    }

    private void start() {
        // setup() runs the whole create/start/resume sequence, so the first load or the offline
        // fallback has already been triggered when the views are looked up.
        activity = Robolectric.buildActivity(Act_ViewCrono.class).setup().get();
        webView = activity.findViewById(R.id.webView);
        imgView = activity.findViewById(R.id.imgView);
        swpRefresh = activity.findViewById(R.id.swpRefresh);
    }

    private WebViewClient client() {
        // Read again on every call because a reload installs a new client, which the reload test
        // detects with assertNotSame.
        return shadowOf(webView).getWebViewClient();
    }

    private String url() {
        return activity.getString(R.string.strUrlSearch_Crono);
    }

    private void assertShowsImage(int drawable) {
        assertEquals(View.VISIBLE, imgView.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
        // getCreatedFromResId names the drawable resource the image was set from, which tells the
        // no-network image apart from the page-error image.
        assertEquals(drawable, shadowOf(imgView.getDrawable()).getCreatedFromResId());
        assertFalse(swpRefresh.isRefreshing());
    }

    /** O gesto de arrastar chega ao app pelo listener que ele registrou */
    private void swipe() throws Exception {
        // The support library keeps this listener in a private field, so reflection reaches it to
        // fire onRefresh directly instead of simulating a drag.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swpRefresh)).onRefresh();
    }

    private static String message(Dialog dialog) {
        // Reads the text from the app's txtAlertMessage view inside the dialog.
        return ((TextView) dialog.findViewById(R.id.txtAlertMessage)).getText().toString();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Lets anything the click posted to the main thread run before the test asserts on its
        // effects.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void showsThePageWhenConnected() {
        start();
        assertNotNull(activity.getSupportActionBar());
        // The network is connected by default, so the page load starts at once and the spinner is
        // already on before any callback arrives.
        assertEquals(url(), shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(swpRefresh.isRefreshing());

        // The web view stays hidden while loading and becomes visible only after onPageFinished.
        client().onPageStarted(webView, url(), null);
        assertEquals(View.GONE, webView.getVisibility());
        client().onPageFinished(webView, url());
        assertFalse(swpRefresh.isRefreshing());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, imgView.getVisibility());
    }

    @Test
    public void showsNoConnectionWithoutNetwork() {
        setOnline(false);
        start();
        // Runs pending main-thread work before the offline state and the snackbar are checked.
        ShadowLooper.idleMainLooper();

        // No URL is loaded when offline; the no-wifi image and an error snackbar are shown
        // instead.
        assertNull(shadowOf(webView).getLastLoadedUrl());
        assertShowsImage(R.drawable.ic_cloud_no_wifi);
        TextView snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.strErrorConnection), snackbar.getText().toString());
    }

    @Test
    public void toolbarItemAndSwipeCheckTheConnectionAndReload() throws Exception {
        start();
        WebViewClient first = client();
        // Each reload creates a new WebViewClient, so a changed client shows that the page was
        // reloaded.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.item_reset));
        assertNotSame(first, client());
        assertTrue(swpRefresh.isRefreshing());

        WebViewClient second = client();
        swipe();
        assertNotSame(second, client());

        // When offline, a swipe shows the no-wifi image instead of reloading, and the spinner is
        // stopped.
        setOnline(false);
        swipe();
        assertShowsImage(R.drawable.ic_cloud_no_wifi);
    }

    @Test
    public void pageErrorShowsImageAndOneAlert() {
        start();
        client().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "erro", url());
        assertShowsImage(R.drawable.ic_cloud_error_page);
        // The alert is not shown together with the error; it appears only after the main looper
        // advances 200 ms.
        assertNull(ShadowDialog.getLatestDialog());

        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.strErrorLoadingPage), message(alert));
        assertEquals(activity.getString(R.string.strBtnOK), alert.getButton(AlertDialog.BUTTON_POSITIVE).getText());

        // A repeated error must not stack a second dialog: the same alert stays the latest and
        // only one was ever shown.
        client().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "erro", url());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertSame(alert, ShadowDialog.getLatestDialog());
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // With the network gone, the same error code leads to the no-wifi image instead of the
        // page-error image.
        setOnline(false);
        client().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "erro", url());
        assertShowsImage(R.drawable.ic_cloud_no_wifi);
    }

    @Test
    public void untrustedCertificateIsRefusedEvenWhenContinuing() {
        start();
        // An HTTP error, even with null arguments, leaves the fallback image hidden.
        client().onReceivedHttpError(webView, null, null);
        assertEquals(View.GONE, imgView.getVisibility());

        Handler handler = new Handler();
        client().onReceivedSslError(webView, handler, null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The expected message is the SSL error text, a blank line, then the complement text.
        assertEquals(activity.getString(R.string.strSslError) + "\n\n"
                + activity.getString(R.string.strSslErrorComplement), message(dialog));
        assertEquals(activity.getString(R.string.strBtnCancel), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        // Pressing the positive button still cancels the handler and shows the page-error image.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(handler.proceeded);
        assertTrue(handler.cancelled);
        assertShowsImage(R.drawable.ic_cloud_error_page);

        // A later onPageFinished does not reveal the web view after the certificate was refused.
        client().onPageFinished(webView, url());
        assertEquals(View.GONE, webView.getVisibility());
    }

    @Test
    public void untrustedCertificateCancelledIsRefusedUntilReload() {
        start();
        Handler handler = new Handler();
        client().onReceivedSslError(webView, handler, null);
        click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(handler.cancelled);
        assertShowsImage(R.drawable.ic_cloud_error_page);

        Handler next = new Handler();
        // Once refused, further SSL errors are cancelled at once and no new dialog is shown.
        client().onReceivedSslError(webView, next, null);
        assertTrue(next.cancelled);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        client().onPageFinished(webView, url());
        assertEquals(View.GONE, webView.getVisibility());

        // A reload clears the refusal, after which a finished load shows the page again.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.item_reset));
        client().onPageStarted(webView, url(), null);
        client().onPageFinished(webView, url());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }
}
