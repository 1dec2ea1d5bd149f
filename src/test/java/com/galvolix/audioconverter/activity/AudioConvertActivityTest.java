/*
 * Drives the audio converter's screens end to end under Robolectric. The main test launches the
 * app, picks a file, grants the permission, chooses a codec, saves through the save dialog, runs
 * the converter and checks the file it produced. Other tests cover the codec radio groups and the
 * settings round trip, an unreadable file, missing data or a refused permission, and the play,
 * policy and back actions. Screens are built one at a time from the intents the previous screen
 * started, because Robolectric records those intents instead of launching them.
 */
package com.galvolix.audioconverter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.TestSupport.music;
import static testing.TestSupport.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galvolix.audioconverter.R;
import com.galvolix.easypermissionsrequest.PermissionsRequestActivity;
import com.galvolix.fmpegmediaconverter.activity.MultiConvertActivity;
import com.galvolix.mediapicker.view.activity.MediaPickActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import testing.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AudioConvertActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startWithoutPromoAd() throws Exception {
        TestSupport.resetPromoAdManager();
    }

    /** Clicks, then lets the throttled listeners' delay pass. */
    private static void click(View view) {
        view.performClick();
        // Running 250 ms of main-looper time lets the throttling delay pass, so the next click in
        // a test is not dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create through resume, so the views exist before the test touches them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private AudioConvertActivity load(File file) throws Exception {
        // The permission is granted before the screen starts, so the screen reads the file instead
        // of asking first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        AudioConvertActivity screen = start(AudioConvertActivity.class, new Intent(app, AudioConvertActivity.class)
                .setData(Uri.fromFile(file)).putExtra("ARG_RETURN_DATA", true));
        // Waits until either the title equals the file name, which means the read succeeded, or a
        // dialog appears, which is how a failed read shows.
        waitFor(() -> screen.getTitle().toString().equals(file.getName()) || ShadowDialog.getLatestDialog() != null);
        return screen;
    }

    @Test
    public void convertsAPickedFileAsAUserGoes() throws Exception {
        File tone = TestSupport.makeTone(music("tone.wav"));
        MainActivity launcher = start(MainActivity.class, new Intent(app, MainActivity.class));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // The launcher only forwards: it starts the converter screen and then finishes.
        assertTrue(launcher.isFinishing());

        AudioConvertActivity first = start(AudioConvertActivity.class, next);
        // Opened without a file, the converter screen sends the user to the picker and finishes.
        assertTrue(first.isFinishing());
        MediaPickActivity picker = start(MediaPickActivity.class, shadowOf(first).getNextStartedActivity());
        ListView list = picker.findViewById(com.galvolix.mediapicker.R.id.media_list);
        // Position 0 picks the first file in the list.
        list.performItemClick(null, 0, 0);

        AudioConvertActivity screen = start(AudioConvertActivity.class, shadowOf(picker).getNextStartedActivity());
        ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        // Without the permission, the screen first asks for it through an activity started for a
        // result.
        assertEquals(PermissionsRequestActivity.class.getName(), ask.intent.getComponent().getClassName());
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        // The permission is granted before RESULT_OK is returned, so the screen can go on to read
        // the file.
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_OK, null);
        waitFor(() -> screen.getTitle().toString().equals("tone.wav"));

        assertEquals("tone.wav", screen.getTitle().toString());
        assertEquals(tone.getPath(), ((TextView) screen.findViewById(R.id.tv_audio_path)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ic_play).getVisibility());
        // MP3 is preselected.
        assertEquals(R.id.mp3_codec, ((RadioGroup) screen.findViewById(R.id.first_group_codecs)).getCheckedRadioButtonId());

        click(screen.findViewById(R.id.ogg_codec));
        click(screen.findViewById(R.id.btn_convert));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Saving with the default name starts the converter for a result with request code 102.
        // The default name is the source name plus "-conv", as the output file checked below
        // shows.
        ShadowActivity.IntentForResult convert = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(102, convert.requestCode);
        MultiConvertActivity converter = start(MultiConvertActivity.class, convert.intent);
        // The test waits until the converter has set RESULT_OK.
        waitFor(() -> shadowOf(converter).getResultCode() == Activity.RESULT_OK);

        // The output lands in the Music folder's audioconverter sub-folder, the module name set at
        // start, with the ogg extension chosen above.
        File output = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "audioconverter/tone-conv.ogg");
        assertTrue(output.length() > 0);
        // ffprobe confirms that the stream really is Vorbis, the codec that the ogg choice
        // produces.
        assertEquals("vorbis", TestSupport.ffprobe(output, "stream=codec_name"));
        // Handing the converter's result back to the screen finishes it.
        shadowOf(screen).receiveResult(convert.intent, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void codecGroupsActAsOneAndSettingsResultsAreMerged() throws Exception {
        AudioConvertActivity screen = load(TestSupport.makeTone(music("tone.wav")));
        click(screen.findViewById(R.id.wav_codec));
        // Choosing wav in the second group clears the first group, so the two groups act as one
        // choice. -1 means that no button is checked.
        assertEquals(-1, ((RadioGroup) screen.findViewById(R.id.first_group_codecs)).getCheckedRadioButtonId());
        assertEquals(R.id.wav_codec, ((RadioGroup) screen.findViewById(R.id.second_group_codecs)).getCheckedRadioButtonId());

        click(screen.findViewById(R.id.change_settings_btn));
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        // 103 is the request code for the settings screen.
        assertEquals(103, settings.requestCode);
        // The settings come back as JSON in the data URI of the result intent.
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("{\"bitrate\":\"96k\"}")));
        click(screen.findViewById(R.id.change_settings_btn));
        String json = shadowOf(screen).getNextStartedActivityForResult().intent.getStringExtra("settings");
        // The next settings launch carries both wav's codec and the bitrate returned earlier, so
        // the returned settings were merged rather than replacing the others.
        assertTrue(json, json.contains("\"codec\":\"pcm_s16le\"") && json.contains("\"bitrate\":\"96k\""));
    }

    @Test
    public void unreadableFileShowsTheErrorAndItsDismissalFinishes() throws Exception {
        File fake = music("fake.mp3");
        fake.getParentFile().mkdirs();
        // Plain text in an .mp3 file makes the read fail.
        Files.writeString(fake.toPath(), "not audio");
        AudioConvertActivity screen = load(fake);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.read_file_failed),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
        // Idling the main looper runs the dismissal callback, which finishes the screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void remoteConvertWithoutDataAndRefusedPermissionFinish() {
        AudioConvertActivity remote = start(AudioConvertActivity.class,
                new Intent("com.galvolix.audioconverter.ACTION_REMOTE_CONVERT").setClass(app, AudioConvertActivity.class));
        // Started by the remote action with no data, the screen finishes at once and starts
        // nothing.
        assertTrue(remote.isFinishing());
        assertNull(shadowOf(remote).getNextStartedActivity());

        AudioConvertActivity screen = start(AudioConvertActivity.class, new Intent(app, AudioConvertActivity.class)
                .setData(Uri.fromFile(music("song.mp3"))).putExtra("ARG_RETURN_DATA", true));
        // Without the permission the screen asks for it, and a cancelled answer finishes it.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backPolicyAndPlay() throws Exception {
        File tone = TestSupport.makeTone(music("tone.wav"));
        AudioConvertActivity screen = load(tone);
        click(screen.findViewById(R.id.play));
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/*", play.getType());

        // Selecting the policy item opens the privacy page in a view intent.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.policy));
        assertEquals(Uri.parse("http://www.vendor.example/privacy-policy"), shadowOf(screen).getNextStartedActivity().getData());

        screen.onBackPressed();
        // Back starts MainActivity and finishes this screen.
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
