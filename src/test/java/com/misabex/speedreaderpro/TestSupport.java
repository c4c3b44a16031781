package com.misabex.speedreaderpro;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ListView;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives Main the way a user does: the toolbar's menu, the drawer's items, the books list.
 */
final class TestSupport {
    private TestSupport() {
    }

    static Main startMain() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        idle();
        return main;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Main's toolbar is its action bar, so the options menu is the toolbar's.
     */
    static Menu optionsMenu(Main main) {
        main.openOptionsMenu();
        idle();
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    static void clickMenu(Main main, int itemId) {
        optionsMenu(main).performIdentifierAction(itemId, 0);
        idle();
    }

    static void clickDrawer(Main main, int itemId) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    static ListView showBooks(Main main) {
        clickDrawer(main, R.id.books_item);
        return (ListView) main.findViewById(R.id.books_listView);
    }

    /**
     * The row's name line, laid out as the list shows it.
     */
    static String rowText(ListView list, int position, int lineId) {
        return ((android.widget.TextView) list.getAdapter().getView(position, null, list).findViewById(lineId))
                .getText().toString();
    }
}
