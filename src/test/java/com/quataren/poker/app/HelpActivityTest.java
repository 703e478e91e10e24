/*
 * Checks the help screen under Robolectric: the FAQ web view's URL built from the language code,
 * the rules tab and its coloured suit text, and the retry dialog after a failed FAQ load.
 * Robolectric's WebView shadow records the last loaded URL and exposes the web client, so the test
 * can call its error callback directly.
 */
package com.quataren.poker.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.quataren.poker.QuatarenPoker;
import com.quataren.poker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Help: the FAQ page of the language, the rules tab, and a failed FAQ load. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void loadsTheFaqAndShowsTheRules() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        WebView faq = help.findViewById(R.id.faq_web_view);
        // The lowercased language code is appended as the lang parameter.
        assertEquals("https://help.example/faq/?app=1&lang=" + QuatarenPoker.getLanguageCode().toLowerCase(),
                shadowOf(faq).getLastLoadedUrl());

        help.findViewById(R.id.tab_rules).performClick();
        // The rules tab switches the view switcher to its second child, index 1.
        assertEquals(1, ((ViewSwitcher) help.findViewById(R.id.view_switcher)).getDisplayedChild());
        String rules = ((TextView) help.findViewById(R.id.txt_rules)).getText().toString();
        assertTrue(rules.startsWith("Texas hold 'em is a variation"));
        assertTrue(rules.contains("Royal flush"));
        // The side pot comes from A and C, each black suit is grey, and four nines are four cards.
        assertTrue(rules.contains("from Players A and C"));
        Spanned shown = (Spanned) ((TextView) help.findViewById(R.id.txt_rules)).getText();
        // The first 7 of spades in the rules; the span on its first character carries the grey
        // colour of the black suits.
        int seven = rules.indexOf("7\u2660");
        assertEquals(0xff676767, shown.getSpans(seven, seven + 1, ForegroundColorSpan.class)[0].getForegroundColor());
        // The two non-breaking spaces keep the nines together on one line.
        assertTrue(rules.contains("9\u2660\u00a0\u00a09\u2663"));
    }

    @Test
    public void aFailedFaqLoadAsksToRetryOnlyOnTheFaqTab() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        WebView faq = help.findViewById(R.id.faq_web_view);
        String url = shadowOf(faq).getLastLoadedUrl();

        // -2 is WebViewClient's host lookup error, reported for the URL that was loaded.
        shadowOf(faq).getWebViewClient().onReceivedError(faq, -2, "offline", url);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(help.getString(R.string.dialog_message_faq_load_failed), shadowOf(dialog).getMessage().toString());

        // Loading another page first lets the next assertion show that retry really reloaded the
        // FAQ URL.
        faq.loadUrl("about:blank");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(url, shadowOf(faq).getLastLoadedUrl());

        help.findViewById(R.id.tab_rules).performClick();
        shadowOf(faq).getWebViewClient().onReceivedError(faq, -2, "offline", url);
        // On the rules tab the error opens no new dialog, and the earlier one stays closed.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(!dialog.isShowing());
    }
}
