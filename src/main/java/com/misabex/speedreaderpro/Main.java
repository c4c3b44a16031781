/*
 * Hosts the reader screen: a navigation drawer switches the main_context container between the
 * Text reading fragment and the Books list fragment, and currentFragmentNumber records which one
 * is shown so the options menu, Back key and drawer pausing can follow it. onCreate refreshes
 * TextSettings, writes default books when none exist, then opens the last book. The Books fragment
 * reports a chosen book back through a BookTransfer callback that calls openTextFragment. Results
 * from the book-creation screens, the file picker and the permission request refresh the list or
 * open the chosen file.
 */
package com.misabex.speedreaderpro;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Toast;

import com.honu.aloha.WelcomeHelper;
import com.misabex.speedreaderpro.library.exceptionWorker.ExceptionSender;
import com.misabex.speedreaderpro.library.interfaces.BookTransfer;
import com.misabex.speedreaderpro.library.readWrite.ReadWriteFiles;
import com.misabex.speedreaderpro.library.settings.TextSettings;
import com.misabex.speedreaderpro.library.textWorker.BookInfo;

import java.io.File;

import layout.Books;
import layout.Text;

public class Main extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Constants shared by the app: preference keys, file-name pieces, default book names and the
     * link placed in share messages.
     */
    public static class StringVars {
        public static final String START_STOP_AS_CLICK_KEY = "start_stop_as_click";
        public static final String CENTER_LETTER_COLOR_KEY = "center_letter_color";
        public static final String TEXT_COLOR_KEY = "text_color";
        public static final String TEXT_SIZE_KEY = "text_size";
        public static final String IS_NIGHT_MODE_KEY = "is_night_mode";
        public static final String TEXT_SPEED_KEY = "text_speed";
        public static final String LAST_BOOK_KEY = "last_book";
        public static final String CURRENT_POSITION = "currentPosition_";
        public static final String AUTHOR = "author_";
        public static final String FILE_CURRENT_POSITIONS_SHADER_NAME = "fileCurrentPositions";
        public static final String AUTHORS_INFO_SHADER_NAME = "authors_info";
        public static final String SPEED_READER_LINK = "SpeedReader : https://play.google.com/store/apps/details?id=com.misabex.speedreaderpro";


        /**
         * Request code sent with the storage permission request and matched again in
         * onRequestPermissionsResult.
         */
        public static int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_MEMORY = 1171;

        public static final String MARKET_DETAILS_ID_COM_EXAMPLE_ANDROID =
                "market://details?id=com.example.android";

        public static final String EMPTY_STRING = "";

        public static final String DOT = ".";

        /**
         * Builds ".txt" from DOT; checkFirstBook appends it to the default names, so
         * DEFAULT_BOOK_NAME_1 becomes the file "RSVP method.txt".
         */
        public static final String TXT_EXTENSION = DOT + "txt";

        public static final String DELIMETER_SPEED = " / ";


        public static final String DEFAULT_BOOK_NAME_1 = "RSVP method";

        public static final String DEFAULT_BOOK_NAME_2 = "To be or not to be";
    }

    /**
     * -1 until a fragment is shown, 0 while Text is in the container, 1 while Books is;
     * onCreateOptionsMenu, onBackPressed and the drawer listener all branch on it.
     */
    private int currentFragmentNumber = -1;

    /**
     * Both fragments are kept and reused across switches; text is replaced only when a different
     * book is opened, and books is created on first use.
     */
    private Text text;
    private Books books;

    private Toolbar toolbar;
    private ActionBarDrawerToggle toggle;
    private DrawerLayout drawer;
    private NavigationView navigationView;

    private FragmentManager fragmentManager;

    /**
     * Order matters: TextSettings needs its context and a refresh before getLastBookName is read,
     * checkFirstBook runs first so the fallback in openTextFragment finds a book, and
     * fragmentManager must be set before that method commits a transaction.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The welcome screen is started on top of this activity, which still finishes its own
        // setup underneath.
        if (WelcomeHelper.isWelcomeRequired(getBaseContext())) {
            startActivity(new Intent(this, WelcomeActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        // Keeps the display awake so it does not turn off while words are being shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        drawer = findViewById(R.id.drawer_layout);
        // The toggle pauses reading while the drawer is open and resumes it on close, but only
        // when the Text fragment is the one in view.
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View v) {
                super.onDrawerClosed(v);
                // Rebuilding the menu makes onCreateOptionsMenu inflate the menu for whichever
                // fragment is now shown.
                invalidateOptionsMenu();

                if (currentFragmentNumber == 0)
                    text.endOfPause();
            }

            @Override
            public void onDrawerOpened(View v) {
                super.onDrawerOpened(v);

                if (currentFragmentNumber == 0)
                    text.startOfPause();
            }
        };
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        TextSettings.setContext(getBaseContext());
        TextSettings.refreshSettings();

        checkFirstBook();

        fragmentManager = getSupportFragmentManager();

        openTextFragment(TextSettings.getLastBookName());

        navigationView.setCheckedItem(R.id.current_book_item);
    }

    @Override
    public void onBackPressed() {
        //close navigation drawer if it is opened
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        //if current fragment equal 0(Text.fragment) change content on books content
        else if (currentFragmentNumber == 0 && books != null) {
            openBooksFragment();
        } else {
            //else use original implementation
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // For -1 or any value other than 0 and 1 no menu is inflated, so the toolbar has no extra
        // items.
        switch (currentFragmentNumber) {
            case 0: {
                getMenuInflater().inflate(R.menu.text_settings, menu);
                break;
            }
            case 1: {
                getMenuInflater().inflate(R.menu.books_settings, menu);
                break;
            }
        }

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reader actions go to text and list actions go to books. Only the settings branch returns
        // true itself; the others fall through to the superclass result.
        int id = item.getItemId();

        if (id == R.id.action_move_to_start) {
            text.moveToStartMenuClick();
        } else if (id == R.id.action_move_to_end) {
            text.moveToEndMenuClick();
        } else if (id == R.id.action_start_pause) {
            text.startPauseMenuClick();

        } else if (id == R.id.action_settings) {
            if (currentFragmentNumber == 0)
                text.startOfPause();

            startActivity(new Intent(this, PreferencesActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            return true;
        } else if (id == R.id.action_add_book) {
            Intent intent = new Intent(getBaseContext(), CreateNewFile.class);
            // Cleared before the creation screen starts, so the static editing slot carries no
            // book from an earlier edit; request code 1 makes onActivityResult refresh the list
            // afterwards.
            Books.currentEditingBookInfo = null;
            startActivityForResult(intent, 1);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else if (id == R.id.action_add_fast_book) {
            books.fastCreateNewBook();
        } else if (id == R.id.action_download_book) {
            Intent intent = new Intent(getBaseContext(), DownloadBookList.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Request codes 0 and 1 only reload the book list. Code 10 also reopens the last book, and
     * code 100 opens a picked file.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0: {
                books.refreshAllBook();
                break;
            }
            case 1: {
                books.refreshAllBook();
                break;
            }
            case 10: {// refresh books and show the last opened one
                books.refreshAllBook();

                // The fragment switch is posted to the main thread's queue, so it runs after this
                // callback returns and after the list has been refreshed.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    public void run() {
                        openTextFragment(TextSettings.getLastBookName());
                    }
                });
                break;
            }
            // The file is opened whatever the result code, when the picker gives one. Only the
            // non-OK path catches failures and reports them. Afterwards control reaches default,
            // which only breaks.
            case 100: {//request open file
                if (resultCode == RESULT_OK) {
                    //open chosen file
                    File myFile = new File(getRealPathFromURI(data.getData()));

                    books.openPDF_FB2_TXTFile(myFile);
                } else if (data != null) {
                    try {
                        //open chosen file
                        File myFile = new File(getRealPathFromURI(data.getData()));

                        books.openPDF_FB2_TXTFile(myFile);
                    } catch (Exception e) {
                        ExceptionSender.sendExceptionToDeveloper(e, getBaseContext());
                    }
                }
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {

        // Only a single granted result opens the file dialog; a denied or cancelled request does
        // nothing more.
        if (requestCode == StringVars.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_MEMORY) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                //open dialog for getting file
                Books.tryOpenFile(this);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Resolves a content URI to a file-system path by reading the DATA column of the first row, so
     * the result can be wrapped in a File.
     */
    private String getRealPathFromURI(Uri contentURI) {

        String result;
        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) { // no content provider answer, use the uri path itself
            result = contentURI.getPath();
        } else {
            // getColumnIndex gives -1 when the provider has no such column, and moveToFirst is
            // false for an empty result; both cases leave result null.
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            result = cursor.moveToFirst() && idx >= 0 ? cursor.getString(idx) : null;
            cursor.close();
        }
        // no row or no path in it: the uri path as well
        return result != null ? result : contentURI.getPath();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The menu is built only for the book list. The pressed row's index is stored in the
        // static Books.currentListCheckPosition, which onContextItemSelected and the books edit
        // and delete calls then read.
        if (v.getId() == R.id.books_listView) {

            menu.add(1, 1, 0, getBaseContext().getString(R.string.edit));
            menu.add(1, 2, 0, getBaseContext().getString(R.string.delete));
            menu.add(1, 3, 0, "Upload to total cloud");

            Books.currentListCheckPosition = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group 1 holds the three list items: id 1 edit, 2 delete, 3 upload. Editing is refused
        // for the book open in the reader, so text must already exist, which onCreate ensures.
        switch (item.getGroupId()) {
            case 1: {
                switch (item.getItemId()) {
                    case 1: {
                        if (books.getAllBookInfo()[Books.currentListCheckPosition].getName()
                                .equals(text.getBookInfo().getName())) {
                            Toast.makeText(this, getBaseContext().getString(R.string.now_you_read),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            this.books.edit();
                        }
                        break;
                    }
                    case 2: {
                        // Deleting is refused when only one book is stored, which keeps the
                        // first-book fallback in openTextFragment supplied.
                        if (BookInfo.readAllBooks(getBaseContext()).length == 1) {
                            Toast.makeText(this,
                                    getBaseContext().getString(R.string.last_book),
                                    Toast.LENGTH_SHORT).show();
                        } else if (books.getAllBookInfo()[Books.currentListCheckPosition].getName()
                                .equals(text.getBookInfo().getName())) {
                            Toast.makeText(this, getBaseContext().getString(R.string.now_you_read),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            this.books.delete();
                        }
                        break;
                    }
                    case 3: {
                        books.uploadToCloud(Books.currentListCheckPosition);
                        break;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }

        return super.onContextItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Every branch ends by closing the drawer and returning true, so the tapped item is shown
        // as selected.
        int id = item.getItemId();

        if (id == R.id.current_book_item) {
            if (currentFragmentNumber != 0) {
                // Switching back reuses the existing text instance, so the open book is kept
                // rather than reloaded.
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.main_context, text)
                        .commit();

                currentFragmentNumber = 0;
            }

        } else if (id == R.id.books_item) {
            if (currentFragmentNumber != 1) {
                openBooksFragment();

                currentFragmentNumber = 1;
            }
        } else if (id == R.id.nav_share) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            // The invitation text is the join_to_us string, a space and the app link; the subject
            // is the welcome string.
            String shareBody = getBaseContext().getString(R.string.join_to_us) + " " + StringVars.SPEED_READER_LINK;
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getBaseContext().getString(R.string.welcome));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, getBaseContext().getString(R.string.share)));
        } else if (id == R.id.nav_send) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            // The current speed from TextSettings is placed between the hello and word_per_minnute
            // strings, followed directly by the app link; any spacing comes from those string
            // resources.
            String shareBody = getBaseContext().getString(R.string.hello) + TextSettings.getTextSpeed() +
                    getBaseContext().getString(R.string.word_per_minnute) + StringVars.SPEED_READER_LINK;
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getBaseContext().getString(R.string.attainment));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, getBaseContext().getString(R.string.send)));
        } else if (id == R.id.pp) {
            // startActivity throws when no app can view the page; the try reports that error
            // instead of letting it end the activity.
            try {
                Intent browserIntent = new
                        Intent(Intent.ACTION_VIEW, Uri.parse("http://www.terms-host.example/" +
                        "terms/speedreader.html"));
                startActivity(browserIntent);
            } catch (Exception e) {
                ExceptionSender.sendExceptionToDeveloper(e, getBaseContext());
            }
        }

        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Reuses the current Text when it already shows the named book; otherwise it builds a new one.
     * If no stored file has that name, the first stored book is loaded and saved as the last book
     * instead, so a deleted last book falls back to entry 0 of readAllBooks.
     */
    public void openTextFragment(String name) {
        if (text == null || !text.getBookInfo().getName().equals(name)) {
            text = new Text();

            if (ReadWriteFiles.isFileExist(getBaseContext(), name)) {
                text.setBookInfo(BookInfo.newInstance(getBaseContext(), name));

                TextSettings.setLastBookName(name);
            } else {//if book not found read first book
                text.setBookInfo(BookInfo.newInstance(getBaseContext(),
                        BookInfo.readAllBooks(getBaseContext())[0].getName()));

                TextSettings.setLastBookName(BookInfo.readAllBooks(getBaseContext())[0].getName());
            }
        }

        // Set on every call, including reuse, so menus and the Back key treat the reader as the
        // visible fragment.
        currentFragmentNumber = 0;
        navigationView.setCheckedItem(R.id.current_book_item);

        fragmentManager
                .beginTransaction()
                .replace(R.id.main_context, text)
                .commit();
    }

    /**
     * Creates the list fragment once, wiring its BookTransfer so a chosen book switches back to
     * the reader, then shows it, refreshes the menu for the list and colours the action bar.
     */
    private void openBooksFragment() {
        if (books == null) {
            books = new Books();
            books.setBookTransfer(new BookTransfer() {
                @Override
                public void openBook(BookInfo name) {
                    invalidateOptionsMenu();
                    navigationView.setCheckedItem(R.id.current_book_item);
                    openTextFragment(name.getName());
                }
            });
        }

        currentFragmentNumber = 1;
        // Rebuilds the options menu so onCreateOptionsMenu, now seeing 1, inflates books_settings.
        invalidateOptionsMenu();

        fragmentManager
                .beginTransaction()
                .replace(R.id.main_context, books)
                .commit();

        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark)));
    }

    /**
     * Writes the two bundled texts into private storage when readAllBooks returns null, so the
     * first launch has books to show. Any write failure is reported rather than thrown.
     */
    private void checkFirstBook() {
        if (BookInfo.readAllBooks(getBaseContext()) == null) {
            try {
                ReadWriteFiles.write(openFileOutput(StringVars.DEFAULT_BOOK_NAME_1
                        + StringVars.TXT_EXTENSION, Context.MODE_PRIVATE), getResources().getString(R.string.default_book_text));
                ReadWriteFiles.write(openFileOutput(StringVars.DEFAULT_BOOK_NAME_2
                        + StringVars.TXT_EXTENSION, Context.MODE_PRIVATE), getResources().getString(R.string.to_be_or_not_to_be));
            } catch (Exception e) {
                ExceptionSender.sendExceptionToDeveloper(e, getBaseContext());
            }
        }
    }
}
