/*
 * Lists the book files at the top level of the download folder and then external storage, and puts
 * a tapped file on the shelf. The list rows are built from files in the same order, so a row's
 * position picks its file. A tap looks the file up in the database by absolute path: a file
 * already stored only shows a toast; otherwise a new book of the file's type is inserted, and when
 * the insert reports a row the shelf is marked dirty.
 */
package com.torbedor.iReader.local.filelocal;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.vellelor.cata.zyts.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The local import page: it lists the book files in the device's download folder and external
 * storage (top level), and a tap puts the file on the shelf (a file already there is only
 * reported).
 */
public class LocalBookFragment extends BaseFragment {

    private final List<File> files = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        list.setId(R.id.local_book_list);
        // The download folder is read first, so its files come first in the list.
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        collect(Environment.getExternalStorageDirectory());
        List<String> names = new ArrayList<>();
        for (File f : files) {
            names.add(f.getName());
        }
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows and files share order, so position indexes files directly.
                addToShelf(files.get(position));
            }
        });
        return list;
    }

    private void collect(File dir) {
        // listFiles gives null for a missing, unreadable or non-directory path; such a folder adds
        // nothing.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            // Only plain files of a known book type are kept; subfolders are not entered. The
            // contains check keeps a file seen twice from being listed twice.
            if (f.isFile() && FileItem.getBookType(FILE.getExt(f.getName())) != FileItem.TYPE_UNKNOWN
                    && !files.contains(f)) {
                files.add(f);
            }
        }
    }

    /** Puts file on the shelf; true when it was added now. */
    boolean addToShelf(File file) {
        String path = file.getAbsolutePath();
        if (DBAdapter.getInstance().queryBook(path) != null) {
            APP.showToast(R.string.local_book_on_shelf);
            return false;
        }
        BookItem book = new BookItem(path);
        book.mType = FileItem.getBookType(FILE.getExt(file.getName()));
        // Any insert result above 0 counts as added.
        boolean added = DBAdapter.getInstance().insertBook(book) > 0;
        if (added) {
            BookshelfManager.getInstance().markDirty();
            APP.showToast(R.string.add_bookshelf_succ);
        }
        return added;
    }
}
