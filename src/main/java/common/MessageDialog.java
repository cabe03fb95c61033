package common;

import android.app.Activity;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import texts.DialogText;

/**
 * A plain dialog with a title, a scrollable selectable message and OK. Not a fragment, so a long
 * message never goes into a saved-state Bundle.
 */
public final class MessageDialog {
    private String message = "";

    public MessageDialog(Activity activity) {
    }

    public MessageDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public void show(Activity activity, DialogText title) {
        TextView textView = new TextView(activity);
        int padding = Math.round(20 * activity.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextIsSelectable(true);
        textView.setText(message);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(textView);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title != null) {
            builder.setTitle(title.resolve(activity.getResources()));
        }
        builder.setView(scrollView);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }
}
