/*
 * Shows the stored books and runs the actions on them. allBookInfo is the array that row taps and
 * the edit, delete and upload actions all index by position. Every refreshAllBook replaces it, and
 * the list is refreshed in onResume, after a delete and after a file is read. The context actions
 * read the static currentListCheckPosition, so Main sets it before calling edit or delete. An
 * upload sends the text file first and writes its record only when that succeeds.
 */
package layout;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;
import com.misabex.speedreaderpro.CreateNewFile;
import com.misabex.speedreaderpro.FastBookOpen;
import com.misabex.speedreaderpro.Main;
import com.misabex.speedreaderpro.R;
import com.misabex.speedreaderpro.lib.bookFileReading.ReadAnyBook;
import com.misabex.speedreaderpro.lib.bookFileReading.interfaces.PostReadingProcess;
import com.misabex.speedreaderpro.library.interfaces.BookTransfer;
import com.misabex.speedreaderpro.library.textWorker.BookInfo;
import com.misabex.speedreaderpro.library.textWorker.Text;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The list of stored books. Activities are started through the activity, so that Main's
 * onActivityResult gets the request codes as they are written here: 0 after an edit, 10 for the
 * fast book and 100 for the file picker.
 */
public class Books extends Fragment {
    /**
     * The book that CreateNewFile edits; null means a new book is added.
     */
    public static BookInfo currentEditingBookInfo;

    /**
     * The row that Main's context menu was opened on.
     */
    public static int currentListCheckPosition;

    /**
     * Set by the host through setBookTransfer. A row tap calls it, so it has to be set before the
     * list can be tapped.
     */
    private BookTransfer bookTransfer;
    /**
     * Rebuilt on every refresh in the same order as the rows, so list positions index straight
     * into it.
     */
    private BookInfo[] allBookInfo;
    private ListView booksListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_books, container, false);
        booksListView = rootView.findViewById(R.id.books_listView);
        registerForContextMenu(booksListView);
        booksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bookTransfer.openBook(allBookInfo[position]);
            }
        });
        rootView.findViewById(R.id.open_file_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryOpenFile(getActivity());
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading on resume makes the list show any change to the stored books made while
        // another screen was in front.
        refreshAllBook();
    }

    public void setBookTransfer(BookTransfer bookTransfer) {
        this.bookTransfer = bookTransfer;
    }

    public BookInfo[] getAllBookInfo() {
        return allBookInfo;
    }

    /**
     * Reads the stored books again and shows each with its author.
     */
    public void refreshAllBook() {
        // The array is replaced before the rows are built, so the two agree: the third row maps to
        // allBookInfo[2].
        allBookInfo = BookInfo.readAllBooks(getActivity());
        List<Map<String, String>> rows = new ArrayList<>();
        for (BookInfo bookInfo : allBookInfo) {
            Map<String, String> row = new HashMap<>();
            row.put("name", bookInfo.getName());
            row.put("author", bookInfo.getAuthor());
            rows.add(row);
        }
        // The two key and id arrays pair by index: "name" fills text1 and "author" fills text2.
        booksListView.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "author"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    public void edit() {
        // Uses the row that currentListCheckPosition already holds and leaves its record in the
        // static field for CreateNewFile. Request code 0 tells Main the result is from an edit.
        currentEditingBookInfo = allBookInfo[currentListCheckPosition];
        getActivity().startActivityForResult(new Intent(getActivity(), CreateNewFile.class), 0);
    }

    public void delete() {
        // Only the book's "<name>.txt" file in the files folder is removed. The list is then read
        // again so the row goes away.
        new File(getActivity().getFilesDir(), allBookInfo[currentListCheckPosition].getName() + ".txt").delete();
        refreshAllBook();
    }

    public void fastCreateNewBook() {
        getActivity().startActivityForResult(new Intent(getActivity(), FastBookOpen.class), 10);
    }

    /**
     * Asks for the storage permission first; Main calls this again once it is granted.
     */
    public static void tryOpenFile(Activity activity) {
        // Without the permission, only the request is sent, under Main's request code, and no
        // picker opens. The picker waits until tryOpenFile is called again.
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                    Main.StringVars.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_MEMORY);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            activity.startActivityForResult(intent, 100);
        }
    }

    /**
     * The reader stores a "<name>.txt" copy; the list is read again once it is done.
     */
    public void openPDF_FB2_TXTFile(File file) {
        // refreshAllBook runs inside postRead, so the list is rebuilt once reading has reached its
        // end rather than as soon as readBook is called.
        new ReadAnyBook().readBook(file, getActivity(), new PostReadingProcess() {
            @Override
            public void postRead(String text) {
                refreshAllBook();
            }
        });
    }

    /**
     * Puts the book's text in the bucket's "books/" folder, then its record under "booksInfo",
     * where DownloadBookList finds both.
     */
    public void uploadToCloud(int position) {
        // Both are final because the anonymous success listener reads them.
        final BookInfo bookInfo = allBookInfo[position];
        // The Text is loaded before the upload so its word count is ready for the record.
        final Text text = Text.newInstance(getActivity(), bookInfo.getName());
        File file = new File(getActivity().getFilesDir(), bookInfo.getName() + ".txt");
        FirebaseStorage.getInstance().getReferenceFromUrl("gs://books-bucket.example").child("books")
                .child(file.getName()).putFile(Uri.fromFile(file))
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // The record is written only after the file upload succeeds. push() gives
                        // each upload a new key, so uploading the same book twice leaves two
                        // records.
                        FirebaseDatabase.getInstance().getReference().child("booksInfo").push().setValue(
                                new com.misabex.speedreaderpro.lib.bookInfo.BookInfo(bookInfo.getName(),
                                        bookInfo.getAuthor(), text.getWords().length,
                                        bookInfo.getCurrentPosition()).toMap());
                        Toast.makeText(getActivity(), R.string.upload_success, Toast.LENGTH_SHORT).show();
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // On failure only a toast is shown: no record is written and nothing is retried.
                Toast.makeText(getActivity(), R.string.upload_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
