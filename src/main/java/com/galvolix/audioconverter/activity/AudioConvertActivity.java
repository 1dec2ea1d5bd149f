/*
 * Screen that loads one audio file, lets the user pick an output format from two radio groups
 * acting as one, and hands an ffmpeg command to a batch-convert screen. onCreate either loads the
 * intent's data URI or starts the media picker and finishes. Loading passes a permission check
 * (request 104) and FileLoader, then showLoadedAudio fills the preview and defaults to mp3. The
 * selected codec id and outputSettings are shared state: codec choice and the settings screen
 * (request 103) both write into outputSettings, which buildConvertCommand turns into arguments
 * alongside the save dialog's path and metadata.
 */
package com.galvolix.audioconverter.activity;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.galvolix.audioconverter.R;
import com.galvolix.audiovideoconfig.AVConfigActivity;
import com.galvolix.audiovideoconfig.AvConfig;
import com.galvolix.easypermissionsrequest.PermissionsRequestActivity;
import com.galvolix.fmpegmediaconverter.activity.MultiConvertActivity;
import com.galvolix.mediapicker.view.activity.MediaPickActivity;

import app.ui.AdConfig;
import app.ui.ScreenScaler;
import app.ui.ThrottledClickListener;
import app.ui.UriUtils;

import ui.BaseActivity;

import logging.Logger;

import media.AudioFile;

import player.PlayerUtils;

import imaging.TransitionFactory;

import savedialog.ConvertRequest;
import savedialog.SaveDialog;

import ffmpeg.FfmpegCommand;
import ffmpeg.MediaFile;

import loader.FileLoader;

import paths.PathResolver;

import java.util.HashMap;
import java.util.Map;

public class AudioConvertActivity extends BaseActivity{
 /**
  * Maps each codec radio button id to the extension passed to AvConfig.applyCodec and to the save
  * dialog; the raw type means lookups return Object and need a cast.
  */
 private static Map codecIdToExtension=new HashMap(){
  {
   put(R.id.mp3_codec,"mp3");
   put(R.id.aac_codec,"aac");
   put(R.id.m4a_codec,"m4a");
   put(R.id.ogg_codec,"ogg");
   put(R.id.wav_codec,"wav");
   put(R.id.amr_codec,"amr");
   put(R.id.threeGP_codec,"3gp");
   put(R.id.flac_codec,"flac");
  }
 };


 @BindView(R.id.tv_audio_path)
 TextView mTVAudioPath;
 @BindView(R.id.btn_convert)
 TextView mBtnConvert;
 @BindView(R.id.first_group_codecs)
 RadioGroup mFirstGroupCodecs;
 @BindView(R.id.second_group_codecs)
 RadioGroup mSecondGroupCodecs;
 @BindView(R.id.album_art)
 ImageView mAudioArt;
 @BindView(R.id.play)
 FrameLayout mBtnPlay;
 @BindView(R.id.ic_play)
 ImageView mPlayIcon;
 @BindView(R.id.change_settings_btn)
 Button mChangeOutSettings;

 private AudioFile audioFile;
 /**
  * Stays -1 until a codec is checked; showLoadedAudio resets it to the mp3 id for every newly
  * loaded file.
  */
 private int selectedCodecId = -1;
 private boolean syncingCodecGroups = false;
 /**
  * Output encoding settings in the form AvConfig reads; updated by applyCodec and overwritten key
  * by key from the settings screen result.
  */
 private Map outputSettings = new HashMap();
 AlertDialog alertDialog;

 @Override
 public boolean createMenu(Menu menu) {
  return false;
 }

 @Override
 protected void onActivityResult(int requestCode,int resultCode,Intent data) {
  super.onActivityResult(requestCode,resultCode,data);
  // 104 is the permission request from loadAudioFromUri: on grant the load is retried with the
  // launching intent's URI, otherwise the screen closes. Any result for 102, the conversion
  // screen, also closes it.
  if (requestCode == 104) {
   if (resultCode == RESULT_OK) loadAudioFromUri(getIntent().getData());
   else finish();
  } else if (requestCode == 102) finish();
  else if (requestCode == 103 && resultCode == RESULT_OK) {
   // 103 is the output-settings screen; its JSON arrives as the data string, and each parsed key
   // replaces the matching entry in outputSettings.
   if (data == null || data.getDataString() == null) return;
   String json = data.getDataString();
   Map map = AvConfig.parseSettings(json);
   if (map != null && !map.isEmpty()) {
    for (Object key : map.keySet()) outputSettings.put(key,map.get(key));
   }
   Logger.log("SettingsJson::",json);
  }
 }

 @Override
 public void onBackPressed() {
  // When this is the only activity in its task, back relaunches the launcher activity in a fresh
  // task instead of leaving the app.
  if (isTaskRoot()) {
   Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
   intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
   startActivity(intent);
   finish();
  } else super.onBackPressed();
 }

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.activity_audio_convert);
  ButterKnife.bind(this);

  // The two codec groups act as one; the flag stops clearCheck() from re-entering the other listener
  mFirstGroupCodecs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
   public void onCheckedChanged(RadioGroup group,int id) {
    if (id != -1 && !syncingCodecGroups) {
     syncingCodecGroups = true;
     mSecondGroupCodecs.clearCheck();
     selectedCodecId = id;
     applyCodecSettings();
    }
    syncingCodecGroups = false;
   }
  });

  // Mirror of the first listener: a check here clears the first group, whose listener then sees id
  // -1 and changes nothing.
  mSecondGroupCodecs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
   public void onCheckedChanged(RadioGroup group,int id) {
    if (id != -1 && !syncingCodecGroups) {
     syncingCodecGroups = true;
     mFirstGroupCodecs.clearCheck();
     selectedCodecId = id;
     applyCodecSettings();
    }
    syncingCodecGroups = false;
   }
  });

  ScreenScaler.init(this);
  ScreenScaler.scaleViewTree(findViewById(R.id.content));

  mBtnConvert.setOnClickListener(new ThrottledClickListener() {
   public void onThrottledClick(View v) {
    onConvertClicked();
   }
  });
  // The screen starts on the placeholder preview with Convert disabled until a file loads.
  resetPreview();

  mBtnPlay.setSoundEffectsEnabled(false);
  mBtnPlay.setOnClickListener(new ThrottledClickListener() {
   public void onThrottledClick(View v) {
    // Taps before a file has loaded do nothing.
    if (audioFile != null) PlayerUtils.playAudio(AudioConvertActivity.this,audioFile.getPath(),false);
   }
  });
  mChangeOutSettings.setOnClickListener(new ThrottledClickListener() {
   public void onThrottledClick(View v) {
    // Opens the settings screen with the current outputSettings; its result comes back as request
    // 103.
    AVConfigActivity.launch(AudioConvertActivity.this,2,outputSettings,false,103);
   }
  });

  // A remote-convert action with a data URI, or a caller asking for data back, loads that URI and
  // keeps the screen open. Any other launch starts the picker and finishes, and a remote-convert
  // action without data just finishes.
  Intent intent = getIntent();
  if ("com.galvolix.audioconverter.ACTION_REMOTE_CONVERT".equals(intent.getAction())) {
   if (intent.getData() != null) {
    loadAudioFromUri(intent.getData());
    return;
   }
  } else if (intent.getBooleanExtra("ARG_RETURN_DATA",false)) {
   loadAudioFromUri(intent.getData());
   return;
  } else pickMedia();
  finish();
 }

 protected void onDestroy() {
  super.onDestroy();
  if (alertDialog != null) alertDialog.dismiss();
 }

 public boolean onOptionsItemSelected(MenuItem item) {
  if (item.getItemId() == R.id.policy) {
   UriUtils.openUri(this,"http://www.vendor.example/privacy-policy");
   return true;
  }
  return super.onOptionsItemSelected(item);
 }

 protected void onStop() {
  super.onStop();
  if (alertDialog != null) alertDialog.dismiss();
 }

 private void applyCodecSettings() {
  // Before a file is loaded, codec checks leave outputSettings unchanged.
  if (audioFile == null) return;
  AvConfig.applyCodec((String)codecIdToExtension.get(selectedCodecId),outputSettings);
  mChangeOutSettings.setText(getString(R.string.change));
 }

 /**
  * Arguments in order: overwrite output, one thread per available processor, the loaded file as
  * input, drop video, the codec settings, then metadata. For example, on a 4-core device the
  * second option is -threads 4.
  */
 private FfmpegCommand buildConvertCommand(ConvertRequest request) {
  FfmpegCommand.Builder builder = new FfmpegCommand.Builder();
  builder.addArg("-y");
  builder.addOption("-threads",""+Runtime.getRuntime().availableProcessors());
  builder.addOption("-i",audioFile.getPath());
  builder.addArg("-vn");
  builder.addArgs(AvConfig.toArgs(outputSettings));
  // Drops the input's tags so that only the title, artist and album values below reach the output;
  // -strict experimental lets ffmpeg use encoders it marks experimental.
  builder.addOption("-map_metadata","-1");
  builder.addOption("-metadata","title="+request.title);
  builder.addOption("-metadata","artist="+request.artist);
  builder.addOption("-metadata","album="+request.album);
  builder.addOption("-strict","experimental");
  builder.setOutput(request.outputPath);
  return builder.build();
 }

 private void loadAudioFromUri(Uri uri) {
  // Without permission the request uses code 104, and the retry in onActivityResult reads the
  // intent's URI, not this uri argument.
  if (!PermissionsRequestActivity.hasPermissions(this))
   PermissionsRequestActivity.requestPermissions(this,new String[]{getString(R.string.read_file_permission_storage_relational),getString(R.string.read_file_permission_storage_perm_deny)},104);
  else {
   // The URI is resolved to a file path first; only the first loaded file is used, and a failure
   // or invalid file shows an error dialog with finishOnDismiss set.
   FileLoader.loadFiles(this,new FileLoader.Listener() {
    public void onFailure() {
     showErrorDialog(getString(R.string.read_file_failed),true);
    }

    public void onSuccess(MediaFile... files) {
     MediaFile mediaFile = files[0];
     if (!mediaFile.isValid()) {
      showErrorDialog(getString(R.string.read_file_failed),true);
      return;
     }
     audioFile = AudioFile.create(AudioConvertActivity.this,mediaFile);
     showLoadedAudio();
    }
   },new String[]{PathResolver.getPath(this,uri)});
  }
 }

 private void pickMedia() {
  startActivity(MediaPickActivity.createIntent(this,1,0,AudioConvertActivity.class,null,AdConfig.getAdUnitIdSecondary()));
 }

 private void resetPreview() {
  mAudioArt.setImageResource(R.drawable.audio_thumb);
  // The play icon shows only once a file is loaded.
  mPlayIcon.setVisibility(View.INVISIBLE);
  mTVAudioPath.setText(null);
  mBtnConvert.setEnabled(false);
 }

 /**
  * Finds the album id of the loaded file's path in MediaStore and lets Glide load that album's
  * art, using the default thumb as placeholder and on error. If the query throws or has no row,
  * the cursor is closed, albumId stays -1, and that id still forms the art URI.
  */
 private Runnable albumArtLoader = new Runnable() {
  public void run() {
   String[] projection = new String[]{"album_id"};
   Uri uri = Uri.parse("content://media/external/audio/albumart");
   Cursor cursor = null;
   long albumId = -1L;

   try {
    cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,projection,"_data=?",new String[]{audioFile.getPath()},null);
    if (cursor != null) {
     cursor.moveToFirst();
     albumId = cursor.getInt(0);
     cursor.close();
    }
   } catch (Exception ignored) {
    if (cursor != null) cursor.close();
   }

   final Uri albumArtUri = ContentUris.withAppendedId(uri,albumId);
   // No image load is started once the screen is finishing.
   if (!AudioConvertActivity.this.isFinishing()) {
    AudioConvertActivity.this.runOnUiThread(new Runnable() {
     public void run() {
      Glide.with(AudioConvertActivity.this).load(albumArtUri)
              .placeholder(R.drawable.audio_thumb).error(R.drawable.audio_thumb)
              .centerCrop().transition(TransitionFactory.crossFade).into(mAudioArt);
     }
    });
   }
  }
 };

 private void showErrorDialog(String message,boolean finishOnDismiss) {
  // Always posted through runOnUiThread, so it can be called from any thread.
  runOnUiThread(new ErrorDialogRunner(this,message,finishOnDismiss));
 }

 private void showLoadedAudio() {
  // The field is set before check() because RadioGroup does not fire the listener when mp3 is
  // already checked, so applyCodecSettings below still sees mp3.
  selectedCodecId = R.id.mp3_codec;
  mFirstGroupCodecs.check(R.id.mp3_codec);
  applyCodecSettings();
  // Example: name "song" with extension "wav" shows "song.wav"; an empty extension shows just
  // "song".
  String displayName = audioFile.getName() + (!TextUtils.isEmpty(audioFile.getExtension())
          ? ("."+audioFile.getExtension()) : "");
  setTitleText(displayName);
  mPlayIcon.setVisibility(View.VISIBLE);
  mTVAudioPath.setText(audioFile.getPath());
  mBtnConvert.setEnabled(true);
  // Posting lets the album art lookup run after the current UI work finishes.
  new Handler().post(albumArtLoader);
 }

 private void showSaveDialog() {
  // Default name: cut any earlier saved-file tag and everything after it, cap at 15 characters,
  // use "AUD" if nothing is left, then re-append the tag. If the tag were "-conv", "My Long
  // Recording Title-conv" would become "My Long Recordi-conv".
  String prefixTag = "-"+getString(R.string.saved_file_prefix);
  String baseName = audioFile.getName();
  int index = baseName.lastIndexOf(prefixTag);
  if (index >= 0) baseName = baseName.substring(0,index);
  if (baseName.length() > 15) baseName = baseName.substring(0,15);
  if (baseName.isEmpty()) baseName = "AUD";
  String defaultFileName = baseName+prefixTag;
  String extension = (String)codecIdToExtension.get(selectedCodecId);
  SaveDialog.show(getFragmentManager(),"Audio Converter","",defaultFileName,extension,0,new SaveDialog.SaveListener() {
   public void onSaved(ConvertRequest request) {
    AudioConvertActivity.this.startConversion(request);
   }
  });
 }

 /**
  * The command, output path and duration cast to int go into a one-item batch; the conversion
  * screen returns as request 102, which closes this screen.
  */
 private void startConversion(ConvertRequest request) {
  FfmpegCommand cmd = buildConvertCommand(request);
  String destFilePath = request.outputPath;
  long duration = audioFile.getDuration();
  MultiConvertActivity.Batch batch = MultiConvertActivity.Batch.create();
  batch.add(cmd,destFilePath,(int)duration,"Audio Converter");
  Intent intent = MultiConvertActivity.createIntent(this,MainActivity.class,R.drawable.audio_converter_32,AdConfig.getAdUnitIdSecondary(),AdConfig.getAdUnitIdTertiary(),batch);
  startActivityForResult(intent,102);
 }

 private void onConvertClicked() {
  showSaveDialog();
 }
}
