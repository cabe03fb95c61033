package com.velderia.diary.app.importer;

import importer.ImportActivity;

/**
 * Declared final with an empty body; it adds nothing to ImportActivity and only gives that screen
 * a class in this package.
 */
public final class ImporterActivity extends ImportActivity
{
}
