package datepicker;

/**
 * Implemented by the hosting activity, so a recreated picker finds its listener again.
 */
public interface DateSetListenerProvider {
    DateSetListener getDialogListener(int tag);
}
