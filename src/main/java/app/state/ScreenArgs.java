/*
 * Groups a context, an item list, an extras bundle and settings into one object, each kept in a
 * final field that only the constructor sets.
 */
package app.state;

import app.settings.Settings;

import app.model.Item;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

public class ScreenArgs {

  private final Context context;
  private final List items;
  private final Bundle extras;
  private final Settings settings;

  public ScreenArgs(Context context, List<Item> items, Bundle extras, Settings settings) {
    this.context = context;
    this.items = items;
    this.extras = extras;
    this.settings = settings;
  }
}
