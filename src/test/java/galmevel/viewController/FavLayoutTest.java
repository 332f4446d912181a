/*
 * Drives FavLayout over two favourites stored through the shared DbOperator instance. The view is
 * measured and laid out at a fixed size so the ListView creates real rows, then switched between
 * normal and edit status while the row controls are checked. Clicking the view with id 268435458
 * and then the ViewAnimator's current child removes the first favourite from the very list passed
 * to setListData. The layout then hands that list to the ChannelListListener and deletes the
 * favourite from the database. The instance is attached before each test and closed after it, so
 * no test sees another's open database.
 */
package galmevel.viewController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;
import android.widget.ViewAnimator;

import galmevel.database.DbOperator;
import galmevel.model.ChannelInfo;
import galmevel.player.society.R;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The favourites tab: edit mode shows the delete controls, and delete removes the favourite. */
@RunWith(RobolectricTestRunner.class)
public class FavLayoutTest {
    private final DbOperator db = DbOperator.getInstance();

    @Before
    public void open() {
        // Runs before every test, so the singleton is bound to this test's application before
        // saveChannel or getFavChannels is called.
        db.attach(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        db.close();
    }

    /**
     * A ListView creates its child rows only during measure and layout. Exact 480x800 specs give
     * it a fixed size, so getChildAt(0) returns a real row afterwards.
     */
    private static void layout(View v) {
        v.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    @Test
    public void editModeThenDeleteRemovesTheFavourite() {
        // Saves channels 1 and 2 with urlStates "1". getFavChannels must return both, with id 1
        // first, as the later check that id 2 remains assumes.
        for (int id = 1; id <= 2; id++) {
            ChannelInfo c = new ChannelInfo();
            c.id = id;
            c.cpId = 1;
            c.name = "c" + id;
            c.urlStates = "1";
            db.saveChannel(c);
        }
        ArrayList favs = db.getFavChannels();
        assertEquals(2, favs.size());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FavLayout fav = new FavLayout(activity, (OnSelectListener) null);
        // A one-slot array lets the anonymous listener record the list it is handed; the test
        // later compares that list by identity.
        final ArrayList[] changed = new ArrayList[1];
        fav.setListener(new ChannelListListener() {
            @Override
            public void onListChanged(ArrayList channels) {
                changed[0] = channels;
            }
        });
        fav.setListData(favs);
        activity.setContentView(fav);
        layout(fav);
        ListView list = fav.getListView();
        View row = list.getChildAt(0);
        // In normal status the view with id 268435458 is GONE and the play text is VISIBLE.
        assertEquals(View.GONE, row.findViewById(268435458).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.plyer_text_vhomelist).getVisibility());

        fav.setStatus(FavLayout.LIST_STATUS_EDIT);
        assertEquals(View.VISIBLE, row.findViewById(268435458).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(268435460).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.plyer_text_vhomelist).getVisibility());
        // Edit status also makes the adapter report row 0 as disabled, besides swapping which
        // views show.
        assertFalse(list.getAdapter().isEnabled(0));

        // The mark turns into the delete button, which removes the row and the favourite.
        row.findViewById(268435458).performClick();
        ViewAnimator switcher = (ViewAnimator) row.findViewById(268435460);
        assertEquals(268435457, switcher.getCurrentView().getId());
        switcher.getCurrentView().performClick();
        // The removal happens on favs itself: one entry with id 2 is left. The listener received
        // that same object rather than a copy, and the database agrees.
        assertEquals(1, favs.size());
        assertEquals(2, ((ChannelInfo) favs.get(0)).id);
        assertSame(favs, changed[0]);
        assertEquals(1, db.getFavChannels().size());

        // After switching back, the test lays out again and re-reads child 0, because the row may
        // have been rebound.
        fav.setStatus(FavLayout.LIST_STATUS_NORMAL);
        layout(fav);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(268435458).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.plyer_text_vhomelist).getVisibility());
    }
}
