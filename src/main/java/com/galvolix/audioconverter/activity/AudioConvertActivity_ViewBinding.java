/*
 * Binds the audio screen's view fields by id from a root view and clears them on unbind;
 * ButterKnife.bind in the activity resolves to this class by its name.
 */
package com.galvolix.audioconverter.activity;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;

import com.galvolix.audioconverter.R;

import butterknife.internal.Utils;

public class AudioConvertActivity_ViewBinding implements Unbinder {
 private AudioConvertActivity target;

 /**
  * Each lookup fails if the id is missing from source or the view is not of the given class; the
  * quoted field name appears in that error.
  */
 public AudioConvertActivity_ViewBinding(AudioConvertActivity target,View source) {
  super();
  this.target=target;
  target.mTVAudioPath=Utils.findRequiredViewAsType(source,R.id.tv_audio_path,"field 'mTVAudioPath'",TextView.class);
  target.mBtnConvert=Utils.findRequiredViewAsType(source,R.id.btn_convert,"field 'mBtnConvert'",TextView.class);
  target.mFirstGroupCodecs=Utils.findRequiredViewAsType(source,R.id.first_group_codecs,"field 'mFirstGroupCodecs'",RadioGroup.class);
  target.mSecondGroupCodecs=Utils.findRequiredViewAsType(source,R.id.second_group_codecs,"field 'mSecondGroupCodecs'",RadioGroup.class);
  target.mAudioArt=Utils.findRequiredViewAsType(source,R.id.album_art,"field 'mAudioArt'",ImageView.class);
  target.mBtnPlay=Utils.findRequiredViewAsType(source,R.id.play,"field 'mBtnPlay'",FrameLayout.class);
  target.mPlayIcon=Utils.findRequiredViewAsType(source,R.id.ic_play,"field 'mPlayIcon'",ImageView.class);
  target.mChangeOutSettings=Utils.findRequiredViewAsType(source,R.id.change_settings_btn,"field 'mChangeOutSettings'",Button.class);
 }

 /**
  * Clearing target first makes a second unbind throw instead of nulling twice; afterwards every
  * bound view field of the activity is null and must not be used.
  */
 public void unbind() {
  AudioConvertActivity boundTarget=this.target;
  if(boundTarget==null) {
   throw new IllegalStateException("Bindings already cleared.");
  }

  this.target=null;
  boundTarget.mTVAudioPath=null;
  boundTarget.mBtnConvert=null;
  boundTarget.mFirstGroupCodecs=null;
  boundTarget.mSecondGroupCodecs=null;
  boundTarget.mAudioArt=null;
  boundTarget.mBtnPlay=null;
  boundTarget.mPlayIcon=null;
  boundTarget.mChangeOutSettings=null;
 }
}
