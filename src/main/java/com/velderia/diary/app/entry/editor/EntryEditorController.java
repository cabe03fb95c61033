/*
 * Connects one diary entry to the editor screen. The day, timestamp and starred flag are kept in
 * fields, the text lives in an EditText, the formatted day is shown as the activity title and the
 * creation time as the subtitle. bind or loadEntry fill all of these at once, and the setters each
 * change one field and redraw only what depends on it. isChanged compares this state with a stored
 * entry. The text link opens a dialog showing the normalized selection or the whole text.
 */
package com.velderia.diary.app.entry.editor;

import editing.EditTextHost;
import editing.TextBinder;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velderia.diary.R;

import common.MessageDialog;
import app.diary.Day;
import app.diary.Entry;
import app.diary.EntryTextFormatter;
import callbacks.ActivityLauncher;
import logging.Logger;
import util.ObjectUtils;
import texts.DialogText;
import strings.StringUtils;
import strings.TextNormalizer;
import toolbar.ActionBarTitleHelper;
import views.ViewFinder;
import widgets.TextViews;

final class EntryEditorController implements View.OnClickListener {
    private static final Logger log = Logger.forClass(EntryEditorController.class);
    private final Activity _activity;
    private final EntryTextFormatter _entryFormatter;
    private final EditText _editText;
    private Day _day;
    private Long _timestamp;
    private boolean _starred;

    /**
     * The edit text is handed to textBinder here, before any entry is loaded into it. The two
     * links then route their clicks to onClick.
     */
    EntryEditorController(Activity activity, TextBinder textBinder, EntryTextFormatter entryFormatter) {
        _activity = activity;
        _editText = ViewFinder.find(activity, R.id.entryTextView);
        _entryFormatter = entryFormatter;
        textBinder.attach(_editText);
        ViewFinder.setOnClickListener(activity, R.id.changeTimeLink, this);
        ViewFinder.setOnClickListener(activity, R.id.changeTextLink, this);
    }

    @Override
    public void onClick(View view) {
        // For the time link, only the keyboard is hidden here. Views with any other id are
        // ignored.
        if (view.getId() == R.id.changeTimeLink) {
            ActivityLauncher.hideKeyboard(_activity);
        } else if (view.getId() == R.id.changeTextLink) {
            showTextDialog();
        }
    }

    /**
     * A non-empty selection is shown instead of the whole text. If the normalized result is blank,
     * no dialog is opened.
     */
    void showTextDialog() {
        String selectedText = getSelectedText(_editText);
        String text = TextNormalizer.normalizeForSave(selectedText == null ? TextViews.getText(_editText) : selectedText);
        if (StringUtils.isBlank(text)) {
            return;
        }
        new MessageDialog(_activity)
                .setMessage(text)
                .show(_activity, DialogText.of(R.string.fullText));
    }

    /**
     * Returns null when there is no selection, which makes showTextDialog fall back to the full
     * text. A backward selection has start greater than end, so the bounds are swapped. For
     * example, start 7 and end 2 yields characters 2 through 6.
     */
    private static String getSelectedText(TextView textView) {
        if (textView == null || !textView.hasSelection()) return null;
        int selectionStart = textView.getSelectionStart();
        int selectionEnd = textView.getSelectionEnd();
        CharSequence text = textView.getText();
        if (text == null) return null;
        if (selectionStart > selectionEnd) {
            return String.valueOf(text.subSequence(selectionEnd, selectionStart));
        }
        return String.valueOf(text.subSequence(selectionStart, selectionEnd));
    }

    /**
     * Loads the entry's own timestamp and marked flag. Right after this call, isChanged(entry,
     * day) therefore finds no difference in day, timestamp or star.
     */
    final void bind(Entry entry, Day day) {
        loadEntry(entry, day, entry.getTimestamp(), entry.isMarked());
    }

    /**
     * Fields are set before the title and timestamp updates because both read _day and _timestamp.
     */
    final void loadEntry(Entry entry, Day day, Long timestamp, boolean marked) {
        _day = day;
        _timestamp = timestamp;
        _starred = marked;
        updateTitle();
        updateTimestamp();
        TextViews.setText(_editText, entry.getText());
        // Puts the cursor after the last character of the loaded text.
        TextViews.moveCursorToEnd(_editText);
    }

    private void updateTitle() {
        _activity.setTitle(_entryFormatter.formatDay(_day));
    }

    private void updateTimestamp() {
        ActionBarTitleHelper.setSubtitleIfSupported(_activity,
                _entryFormatter.formatEntryCreated(_timestamp, _day));
    }

    /**
     * The subtitle is refreshed as well, because formatEntryCreated takes the day along with the
     * timestamp.
     */
    void setDay(Day day) {
        _day = day;
        updateTitle();
        updateTimestamp();
    }

    /**
     * menuItem may be null. The field still changes, and applyCheckedState skips the item.
     */
    void setStarred(boolean starred, MenuItem menuItem) {
        _starred = starred;
        applyCheckedState(menuItem);
    }

    /**
     * A null timestamp is stored and passed to the formatter unchanged.
     */
    void setTimestamp(Long timestamp) {
        _timestamp = timestamp;
        updateTimestamp();
    }

    void toggleStarred(MenuItem menuItem) {
        setStarred(!_starred, menuItem);
    }

    void beforeClose(EditTextHost editTextHost) {
        editTextHost.beforeClose(_editText);
    }

    Day getDay() {
        return _day;
    }

    String getText() {
        return TextViews.getText(_editText);
    }

    Long getTimestamp() {
        return _timestamp;
    }

    /**
     * The timestamp is compared with the entry's, the same value bind loads into _timestamp.
     * Any one difference counts as a change.
     */
    boolean isChanged(Entry entry, Day day) {
        if (TextViews.textDiffers(_editText, entry.getText()))
            return true;
        if (ObjectUtils.notEqual(_day, day))
            return true;
        if (ObjectUtils.notEqual(_timestamp, entry.getTimestamp()))
            return true;
        return !(_starred == entry.isMarked());
    }

    boolean isStarred() {
        return _starred;
    }

    /**
     * Mirrors _starred into the menu item's checked state. A null item is ignored.
     */
    void applyCheckedState(MenuItem item) {
        if (item != null) {
            item.setChecked(_starred);
        }
    }
}
