package editing;

import android.app.Activity;
import android.text.Editable;
import android.view.MenuItem;
import android.widget.EditText;

import callbacks.ActivityLauncher;
import watchers.TextWatcherAdapter;

/**
 * Connects the toolbar's Done and up items and the text field's changes to an EditHandler.
 */
public class ListenerToolbarMenuManager implements TextBinder, EditTextHost {
    private final EditHandler handler;
    private int doneItemId;
    private int actionsItemId;
    private Activity activity;
    private ChangeStateListener changeListener;
    private boolean lastHasChanges;

    public ListenerToolbarMenuManager(EditHandler handler) {
        this.handler = handler;
    }

    public ListenerToolbarMenuManager withDoneItem(int itemId) {
        this.doneItemId = itemId;
        return this;
    }

    public ListenerToolbarMenuManager withActionsItem(int itemId) {
        this.actionsItemId = itemId;
        return this;
    }

    public void attach(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void attach(EditText editText) {
        editText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                refresh();
            }
        });
    }

    /**
     * Hides the soft keyboard; the screen closes next.
     */
    @Override
    public void beforeClose(EditText editText) {
        ActivityLauncher.hideKeyboard(activity);
    }

    public void setChangeListener(ChangeStateListener listener) {
        this.changeListener = listener;
    }

    /**
     * Re-reads whether there are changes and tells the change listener after every change, so a
     * debouncing listener sees the latest state; the menu is redrawn when the state flips.
     */
    public void refresh() {
        boolean hasChanges = handler.hasChanges();
        if (changeListener != null) {
            changeListener.onChangeState(hasChanges);
        }
        if (hasChanges != lastHasChanges) {
            lastHasChanges = hasChanges;
            if (activity != null) {
                activity.invalidateOptionsMenu();
            }
        }
    }

    /**
     * Done saves and closes, up goes through the back rules; the actions item only opens its
     * submenu.
     */
    public boolean onItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (doneItemId != 0 && itemId == doneItemId) {
            if (handler instanceof AbstractEditHandler) {
                ((AbstractEditHandler<?>) handler).commitAndClose();
                return true;
            }
            return false;
        }
        if (itemId == android.R.id.home) {
            handler.onBackRequested();
            return true;
        }
        return false;
    }
}
