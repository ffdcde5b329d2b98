/*
 * Side menu that lists the entries of R.array.menu_names and turns a tapped entry into a content
 * fragment for MainActivity. List positions and the MENU_ constants share one numbering, so the
 * array order must match the constants. Content fragments are created lazily, one per entry, and
 * cached in fields, so onListItemClick and getFragment hand out the same instance. The user,
 * my-section and tools entries require a non-empty auth token and otherwise open phone
 * registration. After a tap or on resume, a wallet request refreshes the new-message count held by
 * the adapter, and the tapped row is marked selected.
 */
package com.weldera.jincaopan.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.bean.WalletBean;
import com.weldera.jincaopan.net.BaseTask;
import com.weldera.jincaopan.net.GetWalletTask;
import com.weldera.jincaopan.ui.activity.BaseActivity;
import com.weldera.jincaopan.ui.activity.MainActivity;
import com.weldera.jincaopan.ui.activity.RegisterPhoneActivity;
import com.weldera.jincaopan.ui.adapter.MenuAdapter;
import com.weldera.jincaopan.utils.Debug;

import java.util.ArrayList;

public class MenuFragment extends ListFragment {
    private View layout;
    /**
     * These values serve both as list positions and as section ids passed in from other screens,
     * such as IndexFragment's MENU_SPDS and MENU_MYSP.
     */
    public static final int MENU_USER = 0;
    public static final int MENU_INDEX = 1;
    public static final int MENU_MYSP = 2;
    public static final int MENU_SPDS = 3;
    public static final int MENU_SETTING = 4;
    public static final int MENU_HELP = 5;

    public static final int MENU_ABOUT = 6;

    private UserFragment mUserFragment;
    private IndexFragment mIndexFragment;
    private ToolsFragment mToolsFragment;
    private MySPFragment mMySPFragment;
    private SettingFragment mSettingFragment;
    private AboutFragment mAboutFragment;
    private HelpFragment mHelpFragment;
    private Context mContext;
    private MenuAdapter menuAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        // initMenu is also called from onActivityCreated, so the adapter is built twice and the
        // second one is kept.
        Debug.d("colin MenuFragment  onCreateView");
        mContext = inflater.getContext();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.weldera.jincaopan.login_sucess");
        initMenu();

        // Inflated with no parent, so the layout is not attached here; the returned view is added
        // by the framework.
        layout = inflater.inflate(R.layout.list, null);

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Debug.d("colin MenuFragment  onActivityCreated");
        initMenu();
    }

    /**
     * 初始化menu
     */

    private void initMenu() {
        // Each array entry becomes one row, and the adapter receives the names in array order.
        String[] menuName = getResources().getStringArray(R.array.menu_names);

        ArrayList<String> menuList = new ArrayList<String>();
        for (String menu : menuName) {
            menuList.add(menu);

        }
        menuAdapter = new MenuAdapter(mContext, menuList);
        setListAdapter(menuAdapter);
        // Index is marked as selected by default each time the menu is built.
        swithMenuSelect(MENU_INDEX);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
        // A transparent cache color hint keeps the list background from being replaced by a solid
        // color while scrolling.
        getListView().setCacheColorHint(Color.TRANSPARENT);
        // Redraws the rows, then asks for a fresh new-message count.
        menuAdapter.notifyDataSetChanged();
        getNewCount();
    }

    @Override
    public void onListItemClick(ListView lv, View v, int position, long id) {

        // When doLock returns true the tap is dropped entirely: no switch, no count refresh and no
        // selection change.
        if (BaseActivity.doLock(mContext)) {
            return;
        }
        Fragment newContent = null;
        switch (position) {
            case MENU_USER:
                // Login-gated entries return before the selection moves, so the highlight stays on
                // the current section.
                if (MyApp.auth_token.length() == 0) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, RegisterPhoneActivity.class);
                    mContext.startActivity(intent);
                    return;
                }
                if (mUserFragment == null) {
                    mUserFragment = new UserFragment();
                }
                newContent = mUserFragment;
                break;
            case MENU_INDEX:
                if (mIndexFragment == null) {
                    mIndexFragment = new IndexFragment();
                }

                newContent = mIndexFragment;
                break;
            case MENU_MYSP:
                if (MyApp.auth_token.length() == 0) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, RegisterPhoneActivity.class);
                    mContext.startActivity(intent);
                    return;
                }
                if (mMySPFragment == null) {
                    mMySPFragment = new MySPFragment();
                }
                newContent = mMySPFragment;
                break;
            case MENU_SPDS:
                if (MyApp.auth_token.length() == 0) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, RegisterPhoneActivity.class);
                    mContext.startActivity(intent);
                    return;
                }
                if (mToolsFragment == null) {
                    mToolsFragment = new ToolsFragment();
                }
                newContent = mToolsFragment;
                break;
            case MENU_SETTING:
                if (mSettingFragment == null) {
                    mSettingFragment = new SettingFragment();
                }

                newContent = mSettingFragment;
                break;
            case MENU_HELP:
                if (mHelpFragment == null) {
                    mHelpFragment = new HelpFragment();
                }

                newContent = mHelpFragment;
                break;
            case MENU_ABOUT:
                if (mAboutFragment == null) {
                    mAboutFragment = new AboutFragment();
                }
                newContent = mAboutFragment;
                break;

        }
        // A position outside the constants leaves newContent null; nothing is switched, but the
        // row is still highlighted.
        getNewCount();
        if (newContent != null) {
            switchFragment(newContent);
        }

        swithMenuSelect(position);
    }

    /**
     * 更新菜单的新消息数
     */
    private void getNewCount() {
        // With no token the count is reset to zero without a request. Otherwise the wallet
        // response sets it asynchronously, and a failure leaves the old count.
        if (MyApp.auth_token.length() == 0) {
            menuAdapter.setNewCount(0);
        } else {
            GetWalletTask task = new GetWalletTask(new BaseTask.Listener() {

                @Override
                public void doSuccess(Object obj) {
                    WalletBean bean = (WalletBean) obj;
                    menuAdapter.setNewCount(bean.getNewCount());
                }

                @Override
                public void doFail(Object obj) {
                }

            });
            task.get();
        }
    }

    /**
     * 切换fragment
     */
    private void switchFragment(Fragment fragment) {
        // Returns silently when the fragment is detached or the host is not MainActivity, since
        // only MainActivity's switchContent is called.
        if (getActivity() == null)
            return;

        if (getActivity() instanceof MainActivity) {
            MainActivity fca = (MainActivity) getActivity();
            fca.switchContent(fragment);
        }

    }

    /**
     * 获取对应位置的fragment
     * @param index
     */
    public Fragment getFragment(int index) {
        // Unlike onListItemClick, this makes no login check; an unknown index returns null.
        Fragment fragment = null;
        switch (index) {
            case MENU_USER:
                if (mUserFragment == null) {
                    mUserFragment = new UserFragment();
                }

                fragment = mUserFragment;
                break;
            case MENU_INDEX:
                if (mIndexFragment == null) {
                    mIndexFragment = new IndexFragment();
                }

                fragment = mIndexFragment;
                break;
            case MENU_MYSP:
                if (mMySPFragment == null) {
                    mMySPFragment = new MySPFragment();
                }

                fragment = mMySPFragment;
                break;
            case MENU_SPDS:
                if (mToolsFragment == null) {
                    mToolsFragment = new ToolsFragment();
                }

                fragment = mToolsFragment;
                break;
            case MENU_SETTING:
                if (mSettingFragment == null) {
                    mSettingFragment = new SettingFragment();
                }
                fragment = mSettingFragment;
                break;
            case MENU_HELP:
                if (mHelpFragment == null) {
                    mHelpFragment = new HelpFragment();
                }
                fragment = mHelpFragment;
                break;
            case MENU_ABOUT:
                if (mAboutFragment == null) {
                    mAboutFragment = new AboutFragment();
                }
                fragment = mAboutFragment;
                break;

        }

        return fragment;
    }

    /**
     * 切换MenuSelect
     *
     * @param position
     */
    public void swithMenuSelect(int position) {
        // Sets the highlighted row and redraws the list.
        menuAdapter.setmSelect(position);
        menuAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    public interface Listener {
        public void doSwitch(Fragment fragment);
    }

    /**
     * Forwards doSwitch to switchFragment, so a caller holding this listener swaps content through
     * the same host checks.
     */
    private Listener mListener = new Listener() {

        @Override
        public void doSwitch(Fragment fragment) {
            switchFragment(fragment);
        }
    };

}
