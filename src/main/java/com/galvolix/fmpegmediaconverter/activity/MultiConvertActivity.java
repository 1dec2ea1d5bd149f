/*
 * Takes a Batch from the launching Intent and builds a title, progress bar and result row for each
 * item. It then runs the items in list order on one background thread. Each ffmpeg output line
 * that carries a time moves that item's bar, and every view change is posted back to the UI
 * thread.
 */
package com.galvolix.fmpegmediaconverter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galvolix.fmpegmediaconverter.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import ffmpeg.FfmpegCommand;

/**
 * Runs a batch of ffmpeg commands one after another, showing each item's title, progress and
 * result (its output path, or that it failed), and sets RESULT_OK once all have ended. Home goes to
 * the home activity. No ads are shown for the ad unit ids.
 */
public class MultiConvertActivity extends AppCompatActivity {
    private static final String EXTRA_HOME = "home";
    private static final String EXTRA_ICON = "icon";
    private static final String EXTRA_BATCH = "batch";

    /**
     * home travels as a Serializable Class extra and batch as a Serializable, so each
     * FfmpegCommand in it has to stay Serializable.
     */
    public static Intent createIntent(Context context, Class home, int icon, String adUnitId, String secondAdUnitId, Batch batch) {
        return new Intent(context, MultiConvertActivity.class).putExtra(EXTRA_HOME, home)
                .putExtra(EXTRA_ICON, icon).putExtra(EXTRA_BATCH, batch);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_convert);
        ((ImageView) findViewById(R.id.convert_icon)).setImageResource(getIntent().getIntExtra(EXTRA_ICON, 0));
        findViewById(R.id.home_button).setOnClickListener(v -> {
            // CLEAR_TOP brings back an existing home activity by closing the activities above it
            // in the task.
            startActivity(new Intent(this, (Class<?>) getIntent().getSerializableExtra(EXTRA_HOME))
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        });
        Batch batch = (Batch) getIntent().getSerializableExtra(EXTRA_BATCH);
        LinearLayout list = findViewById(R.id.convert_items);
        ProgressBar[] bars = new ProgressBar[batch.items.size()];
        TextView[] results = new TextView[bars.length];
        for (int i = 0; i < bars.length; i++) {
            TextView title = new TextView(this);
            title.setText(batch.items.get(i).title);
            // The horizontal style gives a determinate bar with the default maximum of 100, which
            // matches the percentage that run sets.
            bars[i] = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
            results[i] = new TextView(this);
            list.addView(title);
            list.addView(bars[i]);
            list.addView(results[i]);
        }
        // Starts only on first creation; a recreated activity rebuilds the rows but starts no new
        // run.
        if (savedInstanceState == null) new Thread(() -> run(batch, bars, results)).start();
    }

    private void run(Batch batch, ProgressBar[] bars, TextView[] results) {
        for (int i = 0; i < bars.length; i++) {
            Item item = batch.items.get(i);
            // Copied into locals so the lambdas below capture this item's bar and result view, not
            // the loop index.
            ProgressBar bar = bars[i];
            int exitCode;
            try {
                exitCode = item.command.run(line -> {
                    long time = FfmpegCommand.findTime(line, "time=");
                    // Both times are in milliseconds, so time=00:00:30.00 of a 120000 ms input
                    // gives 30000 * 100 / 120000 = 25. A duration of 0 or less skips the update
                    // rather than dividing by zero.
                    if (time >= 0 && item.duration > 0) runOnUiThread(() -> bar.setProgress((int) (time * 100 / item.duration)));
                });
            } catch (Exception e) {
                // Failing to start or read ffmpeg marks the item as failed, and the loop goes on
                // to the next item.
                exitCode = -1;
            }
            // Success needs both exit code 0 and an output file that exists.
            boolean done = exitCode == 0 && new File(item.outputPath).isFile();
            TextView result = results[i];
            runOnUiThread(() -> {
                // A finished item is set to full even when the last time line stopped short of the
                // end.
                if (done) bar.setProgress(bar.getMax());
                result.setText(done ? item.outputPath : getString(R.string.convert_failed));
            });
        }
        // Posted after the last item, so the result is OK however many items failed.
        runOnUiThread(() -> setResult(RESULT_OK));
    }

    /**
     * The commands to run, each with its output path, the input's duration in ms and a title.
     */
    public static class Batch implements Serializable {
        /**
         * The enclosing activity reads this list directly; add is the only way to fill it.
         */
        private final ArrayList<Item> items = new ArrayList<>();

        public static Batch create() {
            return new Batch();
        }

        public void add(FfmpegCommand command, String outputPath, int duration, String title) {
            items.add(new Item(command, outputPath, duration, title));
        }
    }

    private static class Item implements Serializable {
        final FfmpegCommand command;
        final String outputPath;
        final int duration;
        final String title;

        Item(FfmpegCommand command, String outputPath, int duration, String title) {
            this.command = command;
            this.outputPath = outputPath;
            this.duration = duration;
            this.title = title;
        }
    }
}
