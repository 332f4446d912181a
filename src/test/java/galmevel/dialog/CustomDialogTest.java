/*
 * Builds each CustomDialog form on a Robolectric activity. A setter for a button the form lacks
 * throws IllegalArgumentException; a setter for a button it has puts the text and listener on that
 * form's own views. The one-argument constructor gives the login chooser, whose list holds two
 * entries and which takes an exit button but no ok button. A check box can be shown on demand, and
 * dismiss hides it again.
 */
package galmevel.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import galmevel.player.society.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The dialog's forms: 1, 2 or 3 buttons, and the weibo login chooser. */
@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * A null listener typed as OnClickListener, passed where the test needs no click handling.
     */
    private final View.OnClickListener none = null;

    /**
     * Passes only when the call throws IllegalArgumentException. Any other exception propagates
     * and fails the test.
     */
    private static void assertRefused(Runnable r) {
        try {
            r.run();
            fail("accepted a part the form lacks");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void eachFormTakesOnlyItsButtons() {
        final CustomDialog one = new CustomDialog(activity, CustomDialog.ONEBUTTON);
        one.setTitleText("t").setMessage("m").setOkButton("ok", none);
        assertRefused(new Runnable() { public void run() { one.setCancelButton("c", none); } });

        final CustomDialog two = new CustomDialog(activity, CustomDialog.TWOBUTTON);
        final boolean[] clicked = new boolean[1];
        two.setMessage("m").setOkButton("retry", new View.OnClickListener() {
            public void onClick(View v) { clicked[0] = true; }
        }).setCancelButton("exit", none);
        assertEquals("retry", ((Button) two.findViewById(R.id.two_ok)).getText().toString());
        assertEquals("exit", ((Button) two.findViewById(R.id.two_cancel)).getText().toString());
        // performClick on two_ok reaches the listener given to setOkButton, which sets clicked[0].
        two.findViewById(R.id.two_ok).performClick();
        assertEquals(true, clicked[0]);
        assertRefused(new Runnable() { public void run() { two.setMiddleButton("m", none); } });

        CustomDialog three = new CustomDialog(activity, CustomDialog.THREEBUTTON);
        three.setOkButton("a", none).setMiddleButton("b", none).setCancelButton("c", none);
        assertEquals("b", ((Button) three.findViewById(R.id.three_middle)).getText().toString());
        // The login chooser accepts an exit button; the three-button form refuses one.
        assertRefused(new Runnable() { public void run() { three.setExitButton(null); } });

        three.showCheckBox();
        assertEquals(View.VISIBLE, three.findViewById(R.id.checkbox_info).getVisibility());
        assertFalse(three.isCheckBoxChecked());
        three.dismiss();
        // dismiss returns the check box to GONE.
        assertEquals(View.GONE, three.findViewById(R.id.checkbox_info).getVisibility());
    }

    @Test
    public void loginChooserListsBothServices() {
        final CustomDialog login = new CustomDialog(activity);
        // setLoginItemListener returns the dialog, so setExitButton can be chained after it; a
        // null item listener is accepted.
        login.setLoginItemListener(null).setExitButton(none);
        ListView list = (ListView) login.findViewById(R.id.loginlist);
        assertEquals(2, list.getAdapter().getCount());
        assertRefused(new Runnable() { public void run() { login.setOkButton("ok", none); } });
    }
}
