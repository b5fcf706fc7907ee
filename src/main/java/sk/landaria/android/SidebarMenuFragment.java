/*
 * Builds the side navigation list and turns taps into screen changes. onActivityCreated fetches
 * the bold typeface from the application, creates the adapter, fills it through prepareMenu and
 * attaches the click listener, so the adapter must exist before any rebuild. The entries depend on
 * Net.lastLoginSuccess: five public entries always, then either account entries ending with logout
 * or a single login entry. A tap closes the sidebar through the host BaseMenuActivity and
 * dispatches on the item's string resource id. Most taps start a screen and finish the host
 * without animation, while logout stays put and rebuilds the list; doLogin also rebuilds the list
 * once its LoginTask reports back.
 */
package sk.landaria.android;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import sk.landaria.android.api.API;
import sk.landaria.android.api.LoginManager;
import sk.landaria.android.api.Net;
import sk.landaria.android.utils.Utils;

public class SidebarMenuFragment extends ListFragment {

    SideMenuAdapter adapter;
    Typeface bold;

    /**
     * Dispatch uses resId, the string resource each SideMenuItem was built from in prepareMenu, so
     * a case label and its menu entry must name the same resource; an item matching no case still
     * finishes the host.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            ((BaseMenuActivity)getActivity()).toggle();
            // Stays true for every navigating case, so the host is closed once the next screen
            // starts and screens replace each other instead of stacking; only logout clears it.
            boolean finish = true;

            SideMenuItem item = adapter.getItem(position);
            switch(item.resId) {
                case R.string.VYHLADAVANIE:
                    SearchActivity_.intent(getActivity()).flags(Intent.FLAG_ACTIVITY_NO_ANIMATION).start();
                    break;
                case R.string.ZLAVNENE:
                    // The same title resource is passed as both id and text.
                    startResultsActivity(ResultsActivity.MODE_DISCOUNT, R.string.ZLAVNENE);
                    break;
                case R.string.NOVOSTAVBY:
                    startResultsActivity(ResultsActivity.MODE_NEWDEVELOPMENT, R.string.NOVOSTAVBY);
                    break;
                case R.string.PROJEKTY:
                    startResultsActivity(ResultsActivity.MODE_PROJECTS, R.string.PROJEKTY);
                    break;
                case R.string.MOJE_KONTO:
                    ProfileActivity_.intent(getActivity()).start();
                    break;
                case R.string.PREVADZKOVATEL:
                    AboutActivity_.intent(getActivity()).flags(Intent.FLAG_ACTIVITY_NO_ANIMATION).start();
                    break;
                case R.string.PRIDAT_INZERAT:
                    InsertAdActivity_.intent(getActivity()).flags(Intent.FLAG_ACTIVITY_NO_ANIMATION).start();
                    break;
                case R.string.ACTIVE:
                    startResultsActivity(ResultsActivity.MODE_ACTIVE, R.string.ACTIVE);
                    break;
                case R.string.INACTIVE:
                    startResultsActivity(ResultsActivity.MODE_INACTIVE, R.string.INACTIVE);
                    break;
                case R.string.DELETED:
                    startResultsActivity(ResultsActivity.MODE_DELETED, R.string.DELETED);
                    break;
                case R.string.FAVORITES:
                    startResultsActivity(ResultsActivity.MODE_FAVORITES, R.string.FAVORITES);
                    break;
                case R.string.LOGOUT:
                    // Logout blanks and saves the stored password, then ends the API and Net
                    // sessions before prepareMenu reads Net.lastLoginSuccess again to rebuild the
                    // list.
                    LoginManager loginManager = new LoginManager(getActivity());
                    loginManager.password = "";
                    loginManager.saveAuth();
                    API.logout();
                    Net.logout();
                    prepareMenu();
                    Utils.showErrorMsg(getActivity(), R.string.logged_out);
                    // The host stays open so the rebuilt menu and the logged-out message remain
                    // visible.
                    finish = false;
                    break;
                case R.string.LOGIN:
                    LoginActivity_.intent(getActivity()).start();
                    break;
            }

            if (finish) {
                getActivity().finish();
                // Passing 0 and 0 suppresses the exit animation, in line with the
                // FLAG_ACTIVITY_NO_ANIMATION set on most started intents.
                getActivity().overridePendingTransition(0, 0);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, layout params on the layout's root element are not resolved against
        // the container.
        return inflater.inflate(R.layout.sidebar_menu, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Requires the application object to be a TRApplication, since setTypeface casts it.
        setTypeface();

        adapter = new SideMenuAdapter(this, getActivity());
        // prepareMenu clears and refills the adapter, so it can only run after the adapter above
        // exists.
        prepareMenu();

        getListView().setOnItemClickListener(itemClickListener);
    }

    /**
     * Clearing first keeps repeated calls after login or logout from duplicating entries. Order is
     * five public items, then six account items with logout last, or one login item; for example,
     * logged in gives 11 rows and logged out gives 6.
     */
    private void prepareMenu() {

        adapter.clear();

        SideMenuItem searchMenuItem = new SideMenuItem(R.string.VYHLADAVANIE, false, R.color.menu_item_not_logged_in);
        // Only the search entry sets an icon; the rest keep drawableLeftId at 0, so hasIcon
        // returns false for them.
        searchMenuItem.drawableLeftId = R.drawable.ic_search_selected;
        adapter.add(searchMenuItem);
        adapter.add(new SideMenuItem(R.string.ZLAVNENE, false, R.color.menu_item_not_logged_in));
        adapter.add(new SideMenuItem(R.string.NOVOSTAVBY, false, R.color.menu_item_not_logged_in));
        adapter.add(new SideMenuItem(R.string.PROJEKTY, false, R.color.menu_item_not_logged_in));
        adapter.add(new SideMenuItem(R.string.PREVADZKOVATEL, false, R.color.menu_item_not_logged_in));

        // Read once per rebuild, so the list does not follow later login changes until prepareMenu
        // runs again.
        boolean loggedIn = Net.lastLoginSuccess;
        if (loggedIn) {
            adapter.add(new SideMenuItem(R.string.MOJE_KONTO, true, R.color.menu_item_logged_in));
            adapter.add(new SideMenuItem(R.string.ACTIVE, true, R.color.menu_item_logged_in));
            adapter.add(new SideMenuItem(R.string.INACTIVE, true, R.color.menu_item_logged_in));
            adapter.add(new SideMenuItem(R.string.DELETED, true, R.color.menu_item_logged_in));
            adapter.add(new SideMenuItem(R.string.PRIDAT_INZERAT, true, R.color.menu_item_logged_in));
            adapter.add(new SideMenuItem(R.string.LOGOUT, true, R.color.menu_item_logout));
        } else {
            adapter.add(new SideMenuItem(R.string.LOGIN, false, R.color.menu_item_logout));
        }

        // Set on every rebuild so the list shows the refilled adapter.
        setListAdapter(adapter);
    }

    private void startResultsActivity(int mode, int titleId) {
        // The title goes both as its resource id and as the resolved string, next to the mode that
        // ResultsActivity receives.
        ResultsActivity_.intent(getActivity()).mode(mode).titleId(titleId).flags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .title(getString(titleId)).start();
    }

    protected void setTypeface() {
        bold = ((TRApplication)getActivity().getApplication()).getBold();
    }

    /**
     * Runs a login and rebuilds the menu whatever the result. An empty or invalid login, or empty stored
     * credentials, mark the manager as logged out.
     */
    public void doLogin() {

        // Final so the callback below can call isEmpty on it once the task has finished.
        final LoginManager loginManager = new LoginManager(getActivity());
        LoginTask task = new LoginTask(getActivity(), new LoginTask.PostLoginAction() {
            @Override
            public void execute(int result) {
                if ((loginManager.isEmpty()) || (result == LoginTask.RESULT_EMPTY_LOGIN)) {
                    loginManager.loggedIn = false;
                } else if (result == LoginTask.RESULT_INVALID_LOGIN) {
                    loginManager.loggedIn = false;
                } else {
                    // Only a result that is neither empty nor invalid, with non-empty stored
                    // credentials, records the login time.
                    Net.lastLoginMillis = System.currentTimeMillis();
                }

                // Runs for every result so the menu matches the state left by the login attempt.
                prepareMenu();
            }
        }, true);
        task.execute();
    }

    /**
     * Not static, because the constructor resolves text with the fragment's getString, so items
     * can only be created while the fragment is attached to an activity.
     */
    public class SideMenuItem {

        public SideMenuItem (int textRes, boolean loginRequired, int textColorResource) {
            // tag keeps the resolved text for display, and resId keeps the raw id that the click
            // listener switches on.
            tag = getString(textRes);
            this.resId = textRes;
            this.requiresLogin = loginRequired;
            this.textColorResource = textColorResource;
        }

        public String tag;
        public int resId;
        public int drawableLeftId;
        public boolean requiresLogin;
        public int textColorResource;

        public boolean hasIcon() {
            return drawableLeftId != 0;
        }
    }

    /**
     * Returns null when the host reports -1; otherwise the text is resolved the same way as
     * SideMenuItem.tag.
     */
    String getSelectedItemTag() {
        int id = ((BaseMenuActivity)getActivity()).getSideMenuHighlightedItemId();
        return id == -1 ? null : getString(id);
    }
}
