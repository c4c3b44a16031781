/*
 * Opens clipboard text for quick reading. The text is prefilled from the clipboard and a name is
 * built from its first words, and both can be edited. The read button writes the normalised text
 * to a private .txt file under that name, records it as the last book through TextSettings and
 * finishes with result 10. Leaving through back or up asks first and finishes with 11.
 */
package com.misabex.speedreaderpro;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.misabex.speedreaderpro.library.readWrite.ReadWriteFiles;
import com.misabex.speedreaderpro.library.settings.TextSettings;

import java.io.IOException;

public class FastBookOpen extends AppCompatActivity {

    Button readButton;
    Button fastClear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_book_open);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final TextView text = findViewById(R.id.fast_text);
        final TextView name = findViewById(R.id.fast_name);
        readButton = findViewById(R.id.fast_read_button);
        fastClear = findViewById(R.id.fast_clear_button);


        // prefill text from the clipboard and derive a name from its first words
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
            String textString = item.getText().toString().trim();
            text.setText(textString);
            // The name takes up to two words: "Hello big world" gives "Hello big ..." and "Hi"
            // gives "Hi ...". An empty clip splits into one empty word and yields " ...". The
            // split is on single spaces, so a newline inside the first words stays in the name.
            String[] textWords = textString.split(" ");
            if (textWords.length > 1)
                name.setText(textWords[0] + " " + textWords[1] + " ...");
            else if (textWords.length > 0)
                name.setText(textWords[0] + " ...");
        } catch (Exception ignored) {
        }

        readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name and the text must both be non-empty; whitespace-only text passes this
                // check, and no author is asked for here.
                if(name.getText().toString().equals("")){
                    Toast.makeText(FastBookOpen.this,"Uncorrected name !",Toast.LENGTH_SHORT).show();
                }else if(text.getText().toString().equals(""))
                {
                    Toast.makeText(FastBookOpen.this,"Uncorrected text !",Toast.LENGTH_SHORT).show();
                }else {
                    try {
                        // Same storage as CreateNewFile: each whitespace run collapses to one
                        // space, and an existing file with this name is overwritten.
                        ReadWriteFiles.write(getBaseContext().openFileOutput(name.getText().toString() + ".txt"
                                , Context.MODE_PRIVATE), text.getText().toString().trim().replaceAll("\\s+", " "));

                        TextSettings.setLastBookName(name.getText().toString());
                        // 10 tells the caller that the book was saved and set as the last book; 11
                        // from tryExit means nothing was saved.
                        setResult(10);
                        finish();
                    } catch (IOException | IllegalArgumentException e) {
                        e.printStackTrace();
                        Toast.makeText(getBaseContext(),"Write error !", Toast.LENGTH_LONG).show();

                    }
                }
            }
        });

        fastClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text.setText("");
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            tryExit();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        tryExit();
    }

    /**
     * Confirmation before leaving. Only "yes" finishes, with result 11, and the dialog cannot be
     * dismissed any other way.
     */
    private void tryExit() {
        AlertDialog.Builder ad1 = new AlertDialog.Builder(FastBookOpen.this);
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
                setResult(11);
                finish();
            }
        });
        AlertDialog alert = ad1.create();
        alert.show();
    }
}
