/*
 * Runs the home screen's list of posts. It inflates the layout, binds a WeiboListAdapter to the
 * post list held by GalmevelApplication, and starts background tasks that replace or extend that
 * list. onPlayInfoChanged chooses between reloading through LoadFeedTask and reusing the cached
 * list, while refresh runs WeiboListLoadTask to add newer posts at the top. Avatar bytes arrive
 * through imageListener, registered with the app's list loader in the constructor and removed by
 * unregisterListener, and each arrival triggers an adapter redraw through refreshHandler.
 */
package galmevel.viewController;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import galmevel.MediaPlay.MediaActivity;
import galmevel.download.DataListener;
import galmevel.dialog.CustomDialog;
import galmevel.model.ChannelInfo;
import galmevel.player.society.GalmevelApplication;
import galmevel.player.society.R;
import galmevel.util.PlaybackLauncher;

import java.util.List;

public final class WeiboHomeViewController extends BaseController implements PanelView {
    /**
     * Parent controller, used for the progress indicator, tab switches, login and channel
     * selection.
     */
    WeiboController callback;
    private RelativeLayout rootView;
    Context context;
    private Button sendButton;
    ListView listView;
    WeiboListAdapter adapter;
    /**
     * Rows currently shown. onPlayInfoChanged sets it from app.getList(), and WeiboListLoadTask
     * inserts into it in place. It must not be null when refresh runs, since WeiboListLoadTask
     * reads its size.
     */
    List items;
    List cachedItems;
    private RelativeLayout bottomBar;
    CustomDialog promptDialog;
    TextView emptyText;
    /**
     * Set by refresh and reset by WeiboListLoadTask.onPostExecute in both its branches. While
     * true, further refresh calls do nothing.
     */
    boolean loading = false;
    private LoadFeedTask loadTask = null;
    private WeiboListLoadTask refreshTask = null;
    /**
     * Placeholder avatar. WeiboListAdapter compares it by reference to spot posts that still lack
     * a real avatar.
     */
    Drawable defaultHeadDrawable;
    /**
     * Assigned by WeiboItemPlayClickListener before the play prompt, whose OK handler writes to
     * it.
     */
    SharedPreferences prefs;
    /**
     * Preference key. Its value defaults to true, and false suppresses the play prompt.
     */
    String promptPlayKey = "showPromptPlay";
    KeywordPostsLoadTask listFetcher = null;
    GalmevelApplication app;
    /**
     * One ChannelInfo instance, overwritten on each channel change, that
     * PlaybackLauncher.currentChannel also points to.
     */
    private ChannelInfo playInfo;
    ItemChosenCallback listener;

    /*
     * 发表微博按钮的点击
     */
    private View.OnClickListener sendClickListener = new SendWeiboClickListener(this);

    /*
     * 微博item的点击
     */
    private AdapterView.OnItemClickListener itemClickListener = new WeiboItemClickListener(this);

    /*
     * 未登录时弹出的dialog中登录项的点击
     */
    AdapterView.OnItemClickListener popupItemListener = new PopupMenuItemClickListener(this);

    /*
     * 头像下载完成后的回调
     */
    private DataListener imageListener = new ImageLoadCallback(this);
    /**
     * Field initializers, including this handler and the listeners above, run before the
     * constructor body. They only keep a reference to this controller, so nothing they read is set
     * yet. The handler is bound to the thread that builds the controller.
     */
    Handler refreshHandler = new AdapterRefreshHandler(this);

    /**
     * context must be a MediaActivity, because the constructor and onBack cast it to one.
     */
    public WeiboHomeViewController(Context context, WeiboController weiboController) {
        this.context = context;
        this.callback = weiboController;
        this.app = (GalmevelApplication) ((MediaActivity) this.context).getApplication();
        defaultHeadDrawable = this.context.getResources().getDrawable(R.drawable.weibo_user_head);
        // The avatar listener is registered only when the app and its loader exist.
        // unregisterListener checks the same condition before removing it.
        if (app != null && app.getListLoader() != null) {
            app.getListLoader().addDataListener(imageListener);
        }

        rootView = (RelativeLayout) View.inflate(this.context, R.layout.weibo_homeview, null);
        bottomBar = (RelativeLayout) rootView.findViewById(R.id.write_weibo_bottom);
        sendButton = (Button) rootView.findViewById(R.id.weibo_bottom_sendweibo);
        listView = (ListView) rootView.findViewById(R.id.weibo_home_list);
        emptyText = (TextView) rootView.findViewById(R.id.no_weibo);

        this.sendButton.setOnClickListener(sendClickListener);
        this.listView.setOnItemClickListener(itemClickListener);

    }

    public final View getView() {
        return this.rootView;
    }

    public final void unregisterListener() {
        if (app != null && app.getListLoader() != null) {
            this.app.getListLoader().removeDataListener(this.imageListener);
        }
    }

    /**
     * 刷新微博列表
     */
    public final void refresh() {

        // The loading guard ignores a refresh while one is running, so a double tap on the right
        // action starts only one task.
        if (loading == false) {
            this.setLoading(true);
            loading = true;
            if (refreshTask == null) {
                refreshTask = new WeiboListLoadTask(this);
                refreshTask.execute();
            } else {
                // An AsyncTask instance can execute only once, so a new task is made each time
                // after cancelling the previous one.
                refreshTask.cancel(true);
                refreshTask = new WeiboListLoadTask(this);
                refreshTask.execute();
            }
        }
    }

    @Override
    public final void onShow() {
        // The slide-in animation is attached only when the view is not already shown.
        if (this.rootView.getVisibility() != View.VISIBLE) {
            this.rootView.setAnimation(createSlideAnimation());
        }
    }

    @Override
    public final void setVisible(boolean visible) {
        if (visible) {
            this.rootView.setVisibility(View.VISIBLE);
            // Redrawing on show picks up thumbnails that were set while the view was hidden.
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
        } else {
            this.rootView.setVisibility(View.GONE);
        }
    }

    public final void onPlayInfoChanged(int type, ChannelInfo channelInfo) {
        // Without a channel, the bottom bar is hidden, the cached list and the current channel are
        // cleared, and LoadFeedTask is started with the type.
        if (channelInfo == null) {
            this.bottomBar.setVisibility(View.GONE);
            this.setLoading(true);
            this.app.clearList();
            PlaybackLauncher.currentChannel = null;
            if (loadTask == null) {
                loadTask = new LoadFeedTask(this);
                loadTask.execute(type);
            } else {
                loadTask.cancel(true);
                loadTask = new LoadFeedTask(this);
                loadTask.execute(type);
            }
        } else {
            if (this.playInfo == null) {
                this.playInfo = new ChannelInfo();
            }
            // currentChannel refers to this reused instance, so a later copyFrom also changes what
            // PlaybackLauncher sees.
            this.playInfo.copyFrom(channelInfo);

            ChannelInfo current = this.playInfo;
            this.emptyText.setVisibility(View.GONE);
            PlaybackLauncher.currentChannel = current;
            // A reload is needed only when the cached list belongs to another channel and the type
            // is not 0. For example, cached index 5 with channel id 7 and type 1 reloads, while id
            // 5, or any id with type 0, reuses the cache.
            if (GalmevelApplication.getListIndex() != current.id && current.type != 0) {
                this.setLoading(true);
                this.app.clearList();
                if (loadTask == null) {
                    loadTask = new LoadFeedTask(this);
                    loadTask.execute();
                } else {
                    loadTask.cancel(true);
                    loadTask = new LoadFeedTask(this);
                    loadTask.execute();
                }
            } else if (GalmevelApplication.getListIndex() == current.id || current.type == 0) {
                this.setLoading(false);
                this.items = this.app.getList();
                // An empty or missing cached list is loaded even on the reuse path.
                if (items == null || items.size() == 0) {
                    if (loadTask == null) {
                        loadTask = new LoadFeedTask(this);
                        loadTask.execute();
                    } else {
                        loadTask.cancel(true);
                        loadTask = new LoadFeedTask(this);
                        loadTask.execute();
                    }
                } else {
                    // The adapter is created once, over the list instance current at that moment.
                    // Later calls only notify it.
                    if (this.adapter == null) {
                        if (items != null) {
                            this.adapter = new WeiboListAdapter(this, items);
                            this.listView.setAdapter(adapter);
                        }
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    public static final Animation createSlideAnimation() {
        // Slides in from one full width to the right to the view's own position, with no vertical
        // movement.
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        ta.setDuration(60L);
        return ta;
    }

    @Override
    public final boolean handleAction(int currentKeyCode) {
        if (currentKeyCode == KeyEvent.KEYCODE_BACK) {
            this.onBack();
        }
        return true;
    }

    final void setLoading(boolean loading) {
        this.callback.setProgressVisible(loading);
    }

    @Override
    public final void onBack() {
        // keepPlaying is cleared before the hosting activity is finished.
        MediaActivity.keepPlaying = false;
        ((MediaActivity) this.context).finish();
    }

    @Override
    public final void onRightAction() {
        this.refresh();
    }

    /**
     * Ends the loading indicator; the empty text shows only while the list has no rows.
     */
    final void updateEmptyView() {
        this.setLoading(false);
        this.emptyText.setVisibility(this.items == null || this.items.size() == 0 ? View.VISIBLE : View.GONE);
    }

    public final void setListener(ItemChosenCallback listener) {
        this.listener = listener;
    }

    public final void clearItemClickListener() {
        this.listView.setOnItemClickListener(null);
    }

}
