package com.elvorio.wsy;

import android.app.Application;

/**
 * The app's Application: holds the signed-in user.
 */
public class myglobal extends Application {

	public UserInfo user;
}
