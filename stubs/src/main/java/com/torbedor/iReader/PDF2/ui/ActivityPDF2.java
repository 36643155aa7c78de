// Stand-in for the PDF plug-in's reading screen (plug-in "pluginwebdiff_pdf", not in the tree): the shelf opens it with the book's file under "FilePath"; it shows the book's name and renders no pages. Back closes it.
package com.torbedor.iReader.PDF2.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.FILE;

public class ActivityPDF2 extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        name.setText(FILE.getNameNoPostfix(getIntent().getStringExtra("FilePath")));
        setContentView(name);
    }
}
