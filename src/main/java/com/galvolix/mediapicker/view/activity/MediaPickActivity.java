/*
 * Builds its list once in onCreate by walking all of external storage depth-first and keeping each
 * file whose extension PathResolver maps to the requested type. The list view shows these through
 * an ArrayAdapter over the same files list, and a tap starts the target activity with the chosen
 * file, then finishes.
 */
package com.galvolix.mediapicker.view.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galvolix.mediapicker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import paths.PathResolver;

/**
 * Lists the files of one media type on external storage (name and folder); a tap hands the file's
 * Uri to the target activity with ARG_RETURN_DATA set, and closes the picker.
 */
public class MediaPickActivity extends AppCompatActivity {
    private static final String EXTRA_MEDIA_TYPE = "media_type";
    private static final String EXTRA_TARGET = "target";
    private static final String EXTRA_TARGET_EXTRAS = "target_extras";
    /**
     * Filled by collect and shared with the adapter and the click handler, so row i is always
     * files.get(i).
     */
    private final List<File> files = new ArrayList<>();

    /**
     * mediaType is a PathResolver path type (1 audio); mode 0, picking one file, is the only mode.
     * targetExtras, when given, go to the target with the file. No ad is shown for adUnitId.
     */
    public static Intent createIntent(Context context, int mediaType, int mode, Class target, Bundle targetExtras, String adUnitId) {
        return new Intent(context, MediaPickActivity.class).putExtra(EXTRA_MEDIA_TYPE, mediaType)
                .putExtra(EXTRA_TARGET, target).putExtra(EXTRA_TARGET_EXTRAS, targetExtras);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_pick);
        // The walk runs on the UI thread before the list is shown; the default type 1 picks audio.
        collect(Environment.getExternalStorageDirectory(), getIntent().getIntExtra(EXTRA_MEDIA_TYPE, 1));
        ListView list = findViewById(R.id.media_list);
        // The empty view shows in place of the list when no file matched.
        list.setEmptyView(findViewById(R.id.media_empty));
        list.setAdapter(new ArrayAdapter<File>(this, android.R.layout.simple_list_item_2, android.R.id.text1, files) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base view writes the whole path into text1, so both texts are then replaced
                // with the file name and its folder.
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(android.R.id.text1)).setText(files.get(position).getName());
                ((TextView) view.findViewById(android.R.id.text2)).setText(files.get(position).getParent());
                return view;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, (Class<?>) getIntent().getSerializableExtra(EXTRA_TARGET))
                    .setData(Uri.fromFile(files.get(position))).putExtra("ARG_RETURN_DATA", true);
            Bundle targetExtras = getIntent().getBundleExtra(EXTRA_TARGET_EXTRAS);
            // Target extras are added after ARG_RETURN_DATA, so a key of the same name among them
            // replaces it.
            if (targetExtras != null) intent.putExtras(targetExtras);
            startActivity(intent);
            finish();
        });
    }

    private void collect(File folder, int mediaType) {
        File[] children = folder.listFiles();
        // listFiles gives null for a folder that can't be read, and that folder is skipped.
        if (children == null) return;
        // Sorting by path at every level fixes the order: entries come in name order, with each
        // subfolder's files placed where that folder sorts.
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) collect(child, mediaType);
            else if (PathResolver.getPathType(child.getPath()) == mediaType) files.add(child);
        }
    }
}
