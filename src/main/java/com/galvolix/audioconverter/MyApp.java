/*
 * Application start-up that, after the base class setup, runs app-wide initialisation with the
 * derived module name, then sets up ads and has the promo-ad manager load from its server, in that
 * order.
 */
package com.galvolix.audioconverter;

import app.ui.AdConfig;

import com.galvolix.appspromoad.PromoAdManager;

import startup.AppInitializer;

import appcore.BaseApplication;

public class MyApp extends BaseApplication{

 /**
  * Index 13 skips "com.galvolix.", so this yields "audioconverter"; lower-casing leaves it
  * unchanged.
  */
 public static final String appModuleName="com.galvolix.audioconverter".substring(13).toLowerCase();
 @Override
 public void onCreate(){
  super.onCreate();
  AppInitializer.init(this,appModuleName);
  AdConfig.initAds(this);
  PromoAdManager.getInstance(this).loadFromServer(this);
 }
}
