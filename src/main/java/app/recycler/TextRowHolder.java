/*
 * View holder for a single text row, looking up the platform text1 TextView once when the holder
 * is created.
 */
package app.recycler;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import views.ViewFinder;

public class TextRowHolder extends RecyclerView.ViewHolder {

  public final TextView label;

  public TextRowHolder(View itemView) {
    super(itemView);
    label = ViewFinder.find(itemView, android.R.id.text1);
  }
}
