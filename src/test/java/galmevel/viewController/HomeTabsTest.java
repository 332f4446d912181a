/*
 * Launches MainActivity through AppRun against StubServer and exercises the main screen. This
 * covers the bottom menu swapping page visibility and icon state, the recommended Gallery loading
 * logos and starting the player, and the recently played and favourites lists with their programme
 * text, play buttons and clearing. It also covers the More tab's about WebView. Clicks go through
 * tap, which advances AppRun's clock so posted work runs; background loads are awaited with
 * AppRun.until and a 10 s limit. player() takes the next started intent from AppRun, so every
 * start must be consumed in order.
 */
package galmevel.viewController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import galmevel.AppRun;
import galmevel.database.DbOperator;
import galmevel.model.ChannelInfo;
import galmevel.player.society.MainActivity;
import galmevel.player.society.R;
import galmevel.stubserver.StubServer;
import galmevel.util.ChannelAdapter;
import galmevel.util.QqSession;
import galmevel.util.WeiboSession;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bottom menu, the home tab (recommended gallery, recently played, favourites) and the More tab's About page. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    /**
     * JUnit applies this rule around every test method.
     */
    @Rule
    public final AppRun.Process process = new AppRun.Process();
    private MainActivity a;

    /**
     * Clicks a view by resource id, then advances 100 ms through AppRun so that work the click
     * posted has run before the assertions.
     */
    private void tap(int id) {
        a.findViewById(id).performClick();
        AppRun.advance(100);
    }

    private Gallery gallery() {
        return (Gallery) a.findViewById(R.id.gallery_home);
    }

    /** The intent of the next player screen started. */
    private Intent player() throws Exception {
        Intent intent = AppRun.started();
        assertEquals("galmevel.MediaPlay.MediaActivity", intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Reads, through the Robolectric shadow, which drawable resource the ImageView's drawable was
     * built from, so icons can be compared by resource id.
     */
    private static int drawableRes(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** News One's programme now, by the stub's schedule. */
    private static String newsOneNow() {
        // Maps the current hour onto the four schedule slots: before 6, before 12, before 19, and
        // the rest. For example, 14:00 gives the noon slot, wrapped in 《》.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return "《" + (hour < 6 ? "Night News" : hour < 12 ? "Morning News" : hour < 19 ? "Noon Report" : "Evening News") + "》";
    }

    private static void signInSina() {
        // Binds DbOperator before saveSession, then sets the static WeiboSession fields that the
        // save stores, so the launch that follows finds a signed-in user.
        DbOperator.getInstance().attach(RuntimeEnvironment.getApplication());
        WeiboSession.uid = "1900000001";
        WeiboSession.screenName = "alice";
        WeiboSession.accessToken = "sina-token-alice";
        WeiboSession.accessTokenSecret = "sina-secret-alice";
        WeiboSession.saveSession();
    }

    @Test
    public void menuSwitchesPagesIconsAndShowsTheSignIn() throws Exception {
        a = AppRun.launchToMain();
        View home = a.mainView.getView();
        View channels = a.cpView.getView();
        View account = a.accountView.getView();
        assertTrue(a.findViewById(R.id.vmain_menu_home_img).isSelected());
        // With no session, the account icon starts with the logged-out selector.
        assertEquals(R.drawable.selector_tab_account, drawableRes(a.findViewById(R.id.vmain_menu_account_img)));

        tap(R.id.vmain_menu_channel);
        assertEquals(View.VISIBLE, channels.getVisibility());
        assertEquals(View.GONE, home.getVisibility());
        assertTrue(a.findViewById(R.id.vmain_menu_channel_img).isSelected());
        assertFalse(a.findViewById(R.id.vmain_menu_home_img).isSelected());

        tap(R.id.vmain_menu_account);
        assertEquals(View.VISIBLE, account.getVisibility());
        assertEquals(View.GONE, channels.getVisibility());
        assertTrue(AppRun.texts(account).contains("新浪微博"));
        assertTrue(a.findViewById(R.id.vmain_menu_account_img).isSelected());

        // Signed in meanwhile (the sign-in sets these): the icon shows it when home shows again.
        QqSession.accessToken = "qq-token-bob";
        QqSession.accessTokenSecret = "qq-secret-bob";
        tap(R.id.vmain_menu_home);
        assertEquals(View.VISIBLE, home.getVisibility());
        assertEquals(View.GONE, account.getVisibility());
        assertFalse(a.findViewById(R.id.vmain_menu_account_img).isSelected());
        // The icon is not selected, yet it uses the logged-in selector: selection follows the
        // shown tab, while the drawable follows the session fields.
        assertEquals(R.drawable.selector_tab_account_login, drawableRes(a.findViewById(R.id.vmain_menu_account_img)));
    }

    @Test
    public void galleryShowsTheRecommendedLogosAndATapPlaysTheChannel() throws Exception {
        a = AppRun.launchToMain();
        // StubServer's recommended list has three entries, in the order 101, 202, 103.
        assertEquals(3, gallery().getCount());
        int[] ids = {101, 202, 103};
        for (int i = 0; i < 3; i++) {
            final ChannelInfo channel = (ChannelInfo) gallery().getItemAtPosition(i);
            assertEquals(ids[i], channel.id);
            // Logos load in the background; this polls for up to 10 s until the channel's logo
            // field is set.
            AppRun.until(new AppRun.Condition() {
                public boolean met() {
                    return channel.logo != null;
                }
            }, 10000);
            // the stub's 48x48 logo, shown 1.2 times larger, not the 100x80 placeholder
            assertEquals(48, ((BitmapDrawable) channel.logo).getBitmap().getWidth());
            View cell = gallery().getAdapter().getView(i, null, gallery());
            // 48 scaled by 1.2 is 57.6, and the cell's bitmap is 58 wide, so the scaled width is
            // rounded up to a whole pixel.
            assertEquals(58, ((BitmapDrawable) ((ImageView) cell).getDrawable()).getBitmap().getWidth());
        }

        // A null view is passed; the gallery resolves the item from position 0, which is channel
        // 101.
        gallery().performItemClick(null, 0, 0);
        Intent intent = player();
        assertEquals(101, intent.getIntExtra("channel_id", 0));
        // Only the part of the url up to and including '?' is asserted; whatever follows it is not
        // checked.
        assertTrue(intent.getStringExtra("channel_url").startsWith("http://galmevel.example/live/news-one-sd.ts?"));
        // Referrer 1 marks a gallery start; the recent row below gives 5 and the favourites row
        // gives 6.
        assertEquals(1, intent.getIntExtra("referrer", 0));
    }

    @Test
    public void galleryItemWithoutSignFlagOpensItsWebPageAndAFailedPlayIsReported() throws Exception {
        // The user endpoint fails from launch on. Only the item whose urlStates is "1" goes on to
        // a request, which ends in the conn_fail dialog.
        StubServer.fail("/api/user");
        a = AppRun.launchToMain();
        // Item 1 gets urlStates "1", items 0 and 2 an empty value, and all three the same webUrl.
        for (int i = 0; i < 3; i++) {
            ChannelInfo item = (ChannelInfo) gallery().getItemAtPosition(i);
            item.urlStates = i == 1 ? "1" : "";
            item.webUrl = "http://galmevel.example/download.html";
        }
        gallery().performItemClick(null, 0, 0);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://galmevel.example/download.html", web.getDataString());
        // Item 2 has the same settings as item 0, yet no activity is started by its click.
        gallery().performItemClick(null, 2, 0);
        assertNull(shadowOf(a).getNextStartedActivity());

        gallery().performItemClick(null, 1, 0);
        AppRun.until(new AppRun.Condition() {
            public boolean met() {
                return AppRun.dialogWith(a.getString(R.string.conn_fail)) != null;
            }
        }, 10000);
        assertNull(shadowOf(a).getNextStartedActivity());
        // After the failure the progress bar is gone and MainActivity.inputEnabled is true again,
        // so input is not left blocked.
        assertEquals(View.GONE, a.findViewById(R.id.vprogressbar).getVisibility());
        assertTrue(MainActivity.inputEnabled);
    }

    @Test
    public void recentlyPlayedShowsTheProgrammePlaysAndClears() throws Exception {
        a = AppRun.launchToMain();
        ListView recent = (ListView) a.findViewById(R.id.listview_home_recently);
        // The recent list stays GONE until its header is tapped, even with history present.
        assertEquals(View.GONE, recent.getVisibility());
        gallery().performItemClick(null, 0, 0);
        player();
        tap(R.id.textview_home_recently);
        assertEquals(View.VISIBLE, recent.getVisibility());
        // Waits for the programme guide data, because the row text includes the programme now on
        // air.
        AppRun.until(new AppRun.Condition() {
            public boolean met() {
                return a.mainView.epgData != null;
            }
        }, 10000);
        View row = recent.getAdapter().getView(0, null, recent);
        // The row text is the channel name, the current programme, the play label and then an
        // empty text.
        assertEquals("News One | " + newsOneNow() + " | 播放 | ", AppRun.texts(row));

        // The play button plays the stream URL from the server's URL table (not the share image).
        row.findViewById(R.id.plyer_text_vhomelist).performClick();
        Intent intent = player();
        assertEquals("http://galmevel.example/live/news-one-sd.ts", intent.getStringExtra("channel_url"));
        assertEquals("http://galmevel.example/img/share.png", intent.getStringExtra("channel_share_image_url"));

        // The row plays through the server check once the old player has stopped.
        a.sendBroadcast(new Intent("galmevel.Media.VideoEngine"));
        AppRun.advance(100);
        recent.performItemClick(row, 0, 0);
        intent = player();
        assertEquals(101, intent.getIntExtra("channel_id", 0));
        // Referrer 5 marks a start from the recently played row.
        assertEquals(5, intent.getIntExtra("referrer", 0));

        // Clear asks first: cancel keeps the history, OK empties it.
        tap(R.id.textview_home_recently_empty);
        Dialog ask = AppRun.dialogWith(a.getString(R.string.empty_message));
        ask.findViewById(R.id.two_cancel).performClick();
        assertEquals(View.VISIBLE, recent.getVisibility());
        tap(R.id.textview_home_recently_empty);
        AppRun.dialogWith(a.getString(R.string.empty_message)).findViewById(R.id.two_ok).performClick();
        assertEquals(View.GONE, recent.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_welcome).getVisibility());
        // After clearing, getRecentChannels returns null rather than an empty list, and the
        // welcome image shows in place of the list.
        assertNull(DbOperator.getInstance().getRecentChannels());
    }

    @Test
    public void favouritesShowTheProgrammePlayAndDeleteInEditMode() throws Exception {
        a = AppRun.launchToMain();
        // Adds the gallery's first channel as a favourite directly, without going through the
        // screen.
        ChannelAdapter.addFavorite((ChannelInfo) gallery().getItemAtPosition(0));
        tap(R.id.textview_home_myfavirite);
        View edit = a.findViewById(R.id.textview_home_myfavirite_edit);
        // The edit toggle is VISIBLE while a favourite exists; it turns INVISIBLE once the last
        // one is deleted.
        assertEquals(View.VISIBLE, edit.getVisibility());
        AppRun.until(new AppRun.Condition() {
            public boolean met() {
                return a.mainView.favView.epgData != null;
            }
        }, 10000);
        ListView list = a.mainView.favView.getListView();
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("News One | " + newsOneNow() + " | 播放 | ", AppRun.texts(row));

        row.findViewById(R.id.plyer_text_vhomelist).performClick();
        Intent intent = player();
        assertEquals("http://galmevel.example/live/news-one-sd.ts", intent.getStringExtra("channel_url"));
        list.performItemClick(row, 0, 0);
        // Referrer 6 marks a start from the favourites row.
        assertEquals(6, player().getIntExtra("referrer", 0));

        // Edit mode: the mark turns into the delete button, which empties the list and hides the toggle.
        tap(R.id.textview_home_myfavirite_edit);
        // Rebuilds the row after the toggle, so it reflects edit status.
        row = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.plyer_text_vhomelist).getVisibility());
        row.findViewById(268435458).performClick();
        row.findViewById(268435457).performClick();
        // The favourite is gone as soon as the view with id 268435457 is clicked.
        assertEquals(0, a.mainView.favView.getFavoriteCount());
        assertEquals(View.INVISIBLE, edit.getVisibility());
    }

    @Test
    public void moreTabShowsTheAboutPageForTheSignedInUser() throws Exception {
        // The session is stored before launch, so the account icon is already the logged-in one at
        // start.
        signInSina();
        a = AppRun.launchToMain();
        assertEquals(R.drawable.selector_tab_account_login, drawableRes(a.findViewById(R.id.vmain_menu_account_img)));
        tap(R.id.vmain_menu_more);
        assertTrue(a.findViewById(R.id.vmain_menu_more_img).isSelected());
        // currentView holds the controller of the tab on screen; after the More tap it is the
        // AboutPageController.
        AboutPageController about = (AboutPageController) a.currentView;
        WebView web = about.webView;
        assertEquals(View.VISIBLE, about.getView().getVisibility());
        String url = shadowOf(web).getLastLoadedUrl();
        // The stored session's uid and screen name go into the about url as path segments,
        // followed by the device id segment.
        assertEquals("http://galmevel.example/about.html/userid/1900000001/username/alice/deviceid/android", url);
        // Until the page finishes loading, the WebView is hidden and the shared progress bar
        // shows.
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.vprogressbar).getVisibility());

        // as the WebView reports its page and its script's alert
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.vprogressbar).getVisibility());
        final int[] done = new int[1];
        // The receiver counts how often the app completes a JsResult.
        JsResult.ResultReceiver page = new JsResult.ResultReceiver() {
            public void onJsResultComplete(JsResult r) {
                done[0]++;
            }
        };
        JsResult result = new JsResult(page);
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, url, "Thanks for watching", result));
        // onJsAlert returns true and confirms the result at once, before the dialog showing the
        // message is dismissed.
        assertTrue(done[0] == 1 && result.getResult());
        Dialog alert = AppRun.dialogWith("Thanks for watching");
        assertNotNull(alert);
        alert.findViewById(R.id.one_ok).performClick();
        assertFalse(alert.isShowing());
        // Once another tab shows, an alert is only confirmed.
        tap(R.id.vmain_menu_home);
        shadowOf(web).getWebChromeClient().onJsAlert(web, url, "Late alert", new JsResult(page));
        assertNull(AppRun.dialogWith("Late alert"));
        // The late alert shows no dialog, but it is still confirmed, so the count reaches 2.
        assertEquals(2, done[0]);
    }
}
