/*
 * Lets the user type or paste a book's name, author and text and save it as a private .txt file
 * named after the book. It also edits an existing book when Books.currentEditingBookInfo is set
 * before launch. onCreate wires the buttons first and then chooses add or edit mode; in edit mode
 * it prefills the fields and loads the stored text. Saving writes the normalised text, stores the
 * author in the authors_info preferences, removes the old file after a rename and finishes with
 * the mode's result code. Leaving by back or up always goes through a confirmation dialog.
 */
package com.misabex.speedreaderpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.misabex.speedreaderpro.library.readWrite.ReadWriteFiles;
import com.misabex.speedreaderpro.library.textWorker.BookInfo;

import java.io.File;
import java.io.IOException;

import layout.Books;

public class CreateNewFile extends AppCompatActivity {

    private EditText name;
    private EditText author;
    private EditText text;

    /**
     * Book being edited, taken from Books.currentEditingBookInfo; null while a new book is being
     * added.
     */
    private BookInfo currentBookInfo;

    private Button apply;
    private Button pasteButton;
    private Button clearTextButton;
    /**
     * Result returned after a successful save: 0 for a new book, 1 for an edit; stays -1 until the
     * end of onCreate picks the mode.
     */
    private int resCode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_file);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        name = findViewById(R.id.edit_enter_bookName);
        author = findViewById(R.id.edit_enter_author);
        text = findViewById(R.id.fast_text);
        apply = findViewById(R.id.button_apply_add_book);
        pasteButton = findViewById(R.id.paste_button);
        clearTextButton = findViewById(R.id.fast_clear_button);

        // Fields start empty; edit mode refills them further down, after the listeners are
        // attached.
        name.setText("");
        author.setText("");
        text.setText("");

        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects an empty name or empty text; an empty author is accepted.
                if (name.getText().toString() == null || name.getText().toString().length() == 0 ||
                        author.getText().toString() == null ||
                        text.getText().toString() == null || text.getText().toString().length() == 0) {
                    AlertDialog.Builder ad1 = new AlertDialog.Builder(CreateNewFile.this);
                    ad1.setMessage(getBaseContext().getString(R.string.data_uncorrected));
                    ad1.setCancelable(false);

                    ad1.setNegativeButton(getBaseContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    // Confirming here leaves without saving and reports RESULT_OK (-1), a code
                    // distinct from both save codes 0 and 1.
                    ad1.setPositiveButton(getBaseContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });
                    AlertDialog alert = ad1.create();
                    alert.show();

                } else {
                    try {
                        // The text is trimmed and every run of whitespace, newlines included, is
                        // collapsed to one space, so "  a\n\n b " is stored as "a b". MODE_PRIVATE
                        // replaces any existing file with the same name.
                        ReadWriteFiles.write(getBaseContext().openFileOutput(name.getText().toString() + ".txt"
                                , Context.MODE_PRIVATE), text.getText().toString().trim().replaceAll("\\s+", " "));

                        // The author is kept apart from the text under the key "author_" + book
                        // name, the same scheme DownloadBookList uses.
                        SharedPreferences authors = getBaseContext().getSharedPreferences("authors_info", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = authors.edit();
                        editor.putString("author_" + name.getText().toString(), author.getText().toString());
                        // commit saves synchronously. It and the old-file removal below run only
                        // after the write succeeded, so a failed write leaves any old copy
                        // untouched.
                        editor.commit();
                        // a renamed book leaves no copy under its old name
                        if (currentBookInfo != null && !currentBookInfo.getName().equals(name.getText().toString()))
                            getBaseContext().deleteFile(currentBookInfo.getName() + ".txt");

                        if (currentBookInfo == null) {
                            // Word count splits the text as typed on single spaces, not the
                            // normalised text that was stored.
                            currentBookInfo = new BookInfo(name.getText().toString(), author.getText().toString(), 0, text.getText().toString().split(" ").length);
                        }
                        setResult(resCode);
                        finish();
                    } catch (IOException | IllegalArgumentException e) {
                        e.printStackTrace();
                        Toast.makeText(getBaseContext(), getBaseContext().getString(R.string.write_error), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        pasteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // getPrimaryClip is null when the clipboard is empty; that exception, like any
                    // other here, is swallowed and the text stays as it was.
                    ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                    text.setText(item.getText());
                } catch (Exception ignored) {
                }
            }
        });
        clearTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text.setText("");
            }
        });

        // result code tells the caller whether a book was added (0) or edited (1)
        currentBookInfo = Books.currentEditingBookInfo;
        // Edit mode loads the stored text from the files directory; a read failure is only logged,
        // leaving the text empty while the name and author are filled.
        if (currentBookInfo == null) {
            resCode = 0;
        } else {
            resCode = 1;
            name.setText(currentBookInfo.getName());
            author.setText(currentBookInfo.getAuthor());
            try {
                text.setText(ReadWriteFiles.readAnyFile(new File(getBaseContext().getFilesDir(), currentBookInfo.getName() + ".txt").getAbsolutePath(), getBaseContext()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation goes through the same confirmation as back.
        if (item.getItemId() == android.R.id.home)
            tryExit();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        tryExit();
    }

    /**
     * Asks before leaving. "Yes" finishes with RESULT_OK without saving, "no" only closes the
     * dialog, and setCancelable(false) forces a choice.
     */
    private void tryExit() {
        AlertDialog.Builder ad1 = new AlertDialog.Builder(this);
        ad1.setMessage(getBaseContext().getString(R.string.exit_save_dialog));
        ad1.setCancelable(false);

        ad1.setNegativeButton(getBaseContext().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        ad1.setPositiveButton(getBaseContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        AlertDialog alert = ad1.create();
        alert.show();
    }
}
