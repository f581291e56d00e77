/*
 * A watch host application reaches the extension through this service. onCreate builds the
 * Messenger whose binder onBind returns, and it registers the extension when no row for it exists
 * yet. The first start that carries an intent creates the SmartWatchService engine.
 */
package com.lanrino.ioioscript;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;

import unnamed.ExtensionInfoProvider;
import unnamed.ExtensionUtils;
import unnamed.ExtensionsUris;
import unnamed.ServiceMessageHandler;
import unnamed.SmartWatchService;

public class SampleExtensionService extends Service {
	public static final String extensionKey = SampleExtensionService.class.getName();

	public SmartWatchService engine;
	private Messenger messenger;

	@Override
	public void onCreate() {
		super.onCreate();
		messenger = new Messenger(new ServiceMessageHandler(this));
		// Registers the extension with the watch's host application once
		if (ExtensionUtils.getExtensionRowId(this) < 0)
			getContentResolver().insert(ExtensionsUris.extensionsUri, new ExtensionInfoProvider(this).toContentValues());
	}

	// The watch's host application starts this service and names itself in the intent.
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart can deliver a null intent, so the engine is made only from a real
		// intent, and only once.
		if (engine == null && intent != null)
			engine = new SmartWatchService(intent.getStringExtra("hostAppPackageName"), this, new Handler());
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}
}
