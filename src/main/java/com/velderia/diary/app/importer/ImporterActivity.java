package com.velderia.diary.app.importer;

import android.content.Context;
import android.content.Intent;

import importer.ImportActivity;

import intents.IntentFactory;

/**
 * Declared final; it adds only createIntent to ImportActivity and gives that screen
 * a class in this package.
 */
public final class ImporterActivity extends ImportActivity
{
    public static Intent createIntent(Context context)
    {
        return IntentFactory.create(context, ImporterActivity.class);
    }
}
