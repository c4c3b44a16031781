/*
 * Checks the book list from the starting state. The list shows two rows, with the author read from
 * authors_info, and a tap opens the book in the reader with its name as the title and the reader's
 * menu. Back returns to the list and its own menu.
 */
package com.misabex.speedreaderpro;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.misabex.speedreaderpro.TestSupport.clickMenu;
import static com.misabex.speedreaderpro.TestSupport.idle;
import static com.misabex.speedreaderpro.TestSupport.optionsMenu;
import static com.misabex.speedreaderpro.TestSupport.rowText;
import static com.misabex.speedreaderpro.TestSupport.showBooks;
import static com.misabex.speedreaderpro.TestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class BooksTest {

    @Test
    public void listShowsBooksAndATapOpensTheBook() {
        Main main = startMain();
        main.getSharedPreferences("authors_info", 0).edit().putString("author_To be or not to be", "Shakespeare").commit();
        ListView list = showBooks(main);

        assertEquals(2, list.getAdapter().getCount());
        assertNotNull(optionsMenu(main).findItem(R.id.action_add_book));
        // The row order isn't fixed, so the Hamlet row is found by its title.
        int hamlet = rowText(list, 0, android.R.id.text1).equals("To be or not to be") ? 0 : 1;
        assertEquals("Shakespeare", rowText(list, hamlet, android.R.id.text2));

        list.performItemClick(null, hamlet, 0);
        idle();
        assertEquals("To be or not to be", main.getTitle().toString());
        assertNotNull(optionsMenu(main).findItem(R.id.action_move_to_end));

        // After back, the list view exists again, the download item is offered and the reader-only
        // item is gone.
        main.onBackPressed();
        idle();
        assertNotNull(main.findViewById(R.id.books_listView));
        assertNotNull(optionsMenu(main).findItem(R.id.action_download_book));
        assertNull(optionsMenu(main).findItem(R.id.action_move_to_end));
    }
}
