/*
 * A Dialog with two setups, chosen by the constructor. The context-only constructor shows a login
 * list with an exit button. The buttonStyle constructor shows a title, a scrolling message and a
 * hidden checkbox, and inflates a stub with one, two or three buttons. The setters return this for
 * chaining. Most setters throw IllegalArgumentException when their view was not created by the
 * constructor used.
 */
package galmevel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import galmevel.player.society.R;

public final class CustomDialog extends Dialog {
    public static final int SET_CONTENT = 0;
    public static final int ONEBUTTON = 1;
    public static final int TWOBUTTON = 2;
    public static final int THREEBUTTON = 3;

    /**
     * One logo per login-list row, indexed by position in LoginListAdapter.getView.
     */
    static final int[] logoIcons = {R.drawable.logo_sinaweibo, R.drawable.logo_qqweibo,

    };
    /**
     * Its length sets the login list's row count, so it must not be longer than logoIcons.
     */
    static final int[] checkedStates = new int[] {0, 1};
    private TextView messageView;
    private TextView titleView;
    private Button okButton;
    private Button cancelButton;
    private Button middleButton;
    private View buttonLayout;
    private CheckBox infoCheckBox;
    private ListView list;

    private Button exitButton;

    /**
     * index is not used. The call is the same as the two-argument constructor.
     */
    public CustomDialog(Context context, int buttonStyle, byte index)

    {
        this(context, buttonStyle);
    }

    /**
     * Only list and exitButton are set here. titleView, messageView and the buttons stay null, so
     * setTitleText and setMessage need the buttonStyle constructor.
     */
    public CustomDialog(Context context) {
        super(context, R.style.sharedialog);
        this.setContentView(R.layout.view_weibologin);
        this.list = (ListView)this.findViewById(R.id.loginlist);
        this.exitButton = (Button)this.findViewById(R.id.weibologinExit);
    }

    /**
     * 
     * @param context
     * @param buttonStyle 3:3个button 2:2个button 1:1个button 0 noButton
     */
    public CustomDialog(Context context, int buttonStyle) {
        super(context, R.style.dialog);
        // With SET_CONTENT, no layout is set and every view field stays null.
        if (buttonStyle != SET_CONTENT) {
            this.setContentView(R.layout.custom_dialog);
            this.titleView = (TextView)this.findViewById(R.id.title_message);
            this.messageView = (TextView)this.findViewById(R.id.message);
            this.infoCheckBox = (CheckBox)this.findViewById(R.id.checkbox_info);
            this.messageView.setMovementMethod(ScrollingMovementMethod.getInstance());

            final int height = context.getResources().getDisplayMetrics().heightPixels;
            // Keeps long messages scrolling inside the dialog. For example, a 1280-pixel-high
            // screen caps the message at 1030 pixels.
            this.messageView.setMaxHeight(height - 250);
            // Any style other than 1, 2 or 3 keeps the layout but adds no buttons, so the button
            // setters throw.
            switch (buttonStyle) {
            case 1:
                // A ViewStub can be inflated only once, and inflating it replaces the stub with
                // its layout.
                buttonLayout = ((ViewStub)this.findViewById(R.id.stub_one_button)).inflate();
                okButton = (Button)buttonLayout.findViewById(R.id.one_ok);
                break;

            case 2:
                buttonLayout = ((ViewStub)this.findViewById(R.id.stub_two_button)).inflate();
                okButton = (Button)buttonLayout.findViewById(R.id.two_ok);
                cancelButton = (Button)buttonLayout.findViewById(R.id.two_cancel);
                break;

            case 3:

                buttonLayout = ((ViewStub)this.findViewById(R.id.stub_three_button)).inflate();
                this.okButton = (Button)buttonLayout.findViewById(R.id.three_ok);
                this.middleButton = (Button)buttonLayout.findViewById(R.id.three_middle);
                this.cancelButton = (Button)buttonLayout.findViewById(R.id.three_cancel);
                break;

            default:
                break;
            }

        }

    }

    public final CustomDialog setCancelListener(DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(listener);
        return this;
    }

    public final CustomDialog setTitleText(String title) {
        this.titleView.setText(title);
        return this;
    }

    /**
     * 设置ok按钮事件和文本
     */
    public final CustomDialog setOkButton(String name, View.OnClickListener listener) {
        // okButton exists for styles 1, 2 and 3.
        if (okButton == null) {
            throw new IllegalArgumentException(
                    "please check your dialog's aguments passed to CustomDialog constructor");
        }
        this.okButton.setOnClickListener(listener);
        this.okButton.setText(name);

        return this;
    }

    public final CustomDialog setExitButton(View.OnClickListener listener) {
        if (exitButton == null) {
            throw new IllegalArgumentException(
                    "please check your dialog's aguments passed to CustomDialog constructor");
        }
        this.exitButton.setOnClickListener(listener);
        return this;
    }

    public final CustomDialog setLoginItemListener(AdapterView.OnItemClickListener listener) {
        if (this.list == null) {
            throw new IllegalArgumentException(
                    "please check your dialog's aguments passed to CustomDialog constructor");
        }
        // Each call installs a new LoginListAdapter before setting the listener.
        this.list.setAdapter(new LoginListAdapter(this));
        this.list.setOnItemClickListener(listener);
        return this;
    }

    /**
     * 设置cancel按钮事件和文本
     */
    public final CustomDialog setCancelButton(String name, View.OnClickListener listener) {
        // cancelButton exists only for styles 2 and 3.
        if (cancelButton == null) {
            throw new IllegalArgumentException(
                    "the method is illegal to listen style1, please check your dialog's aguments passed to CustomDialog constructor");
        }
        this.cancelButton.setOnClickListener(listener);
        this.cancelButton.setText(name);
        return this;
    }

    /**
     * 设置中间按钮事件和文本
     */
    public final CustomDialog setMiddleButton(String name, View.OnClickListener listener) {
        // middleButton exists only for style 3.
        if (middleButton == null) {
            throw new IllegalArgumentException(
                    "the method is illegal to listen style1 or style2,please check your dialog's aguments passed to CustomDialog constructor");
        }
        this.middleButton.setOnClickListener(listener);
        this.middleButton.setText(name);

        return this;
    }

    /**
     * 设置对话框文字
     */
    public final CustomDialog setMessage(String msg) {
        this.messageView.setText(msg);
        return this;
    }

    /**
     * * 显示对话框下面的复选框*
     */
    public final void showCheckBox() {
        // The checkbox exists only under the buttonStyle constructor with a nonzero style.
        if (this.infoCheckBox != null) {
            this.infoCheckBox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * * 判断对话框下面的复选框是否被选中*@return
     */
    public final boolean isCheckBoxChecked() {
        return this.infoCheckBox != null && this.infoCheckBox.isChecked();
    }

    /**
     * Hiding the checkbox again means the next show starts without it until showCheckBox is
     * called.
     */
    @Override
    public final void dismiss() {
        super.dismiss();
        if (this.infoCheckBox != null) {
            this.infoCheckBox.setVisibility(View.GONE);
        }
    }

}
