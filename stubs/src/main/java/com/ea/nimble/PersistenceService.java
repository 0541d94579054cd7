package com.ea.nimble;

import android.content.Context;

import java.io.File;

/**
 * Stands in for the publisher SDK's (com.ea.nimble) persistence service: a component's DOCUMENT
 * values live in the application's private files, its CACHE values in its private cache.
 */
public class PersistenceService
{
	public static Persistence getPersistenceForNimbleComponent(String componentId, Persistence.Storage storage)
	{
		Context context = ApplicationEnvironment.getComponent().getApplicationContext();
		File directory = (storage == Persistence.Storage.CACHE) ? context.getCacheDir() : context.getFilesDir();
		return new Persistence(new File(directory, componentId));
	}
}
