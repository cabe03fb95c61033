package ads;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.b_2;
import androidx.appcompat.app.q_2;
import androidx.fragment.app.I_2;
import androidx.fragment.app.o_2;

public final class ConfirmDialogFragment extends q_2 {
    private static final String TAG = fragments.FragmentUtils.tagFor(ConfirmDialogFragment.class);

    public static void showDialog(
            text.Text title,
            text.Text message,
            commands.Command positiveCommand,
            text.Text positiveText,
            text.Text negativeText,
            I_2 fm) {
        o_2 dialog = new ConfirmDialogFragment();

        // These keys must match the ones r2 reads back. A null value is treated as absent there.
        fragments.ArgsBuilder.of(dialog)
                .put("title", title)
                .put("message", message)
                .put("positiveCommand", positiveCommand)
                .put("positiveText", positiveText)
                .put("negativeText", negativeText);

        // r2 adds a negative button exactly when negativeText is non-null, so w2(false) applies
        // only to dialogs without one.
        if (negativeText == null) {
            dialog.w2(false);
        }

        fragments.FragmentUtils.show(dialog, fm, TAG);
    }

    public static void showDialogSafely(
            text.Text title,
            text.Text message,
            commands.Command positiveCommand,
            text.Text positiveText,
            text.Text negativeText,
            I_2 fm) {
        // Only IllegalStateException is swallowed. Any other exception still reaches the caller.
        try {
            showDialog(title, message, positiveCommand, positiveText, negativeText, fm);
        } catch (IllegalStateException e) {
            // The dialog is simply not shown when the fragment manager rejects it
        }
    }

    @Override
    public Dialog r2(Bundle savedInstanceState) {
        text.Text title = (text.Text) bundles.BundleUtil.get(N(), "title");
        text.Text message = (text.Text) bundles.BundleUtil.get(N(), "message");
        commands.Command positiveCommand = (commands.Command) bundles.BundleUtil.get(N(), "positiveCommand");
        text.Text negativeText = (text.Text) bundles.BundleUtil.get(N(), "negativeText");

        b_2.a_2 builder = new b_2.a_2(P());

        if (title != null) {
            builder.r(title.resolve(j0()));
        }

        if (message != null) {
            builder.g(message.resolve(j0()));
        }

        if (positiveCommand != null) {
            commands.CommandClickListener listener = new commands.CommandClickListener(positiveCommand, J());

            // Read only when a command exists, so without a command no positive button appears
            // even if text was given.
            text.Text positiveText = (text.Text) bundles.BundleUtil.get(N(), "positiveText");

            if (positiveText == null) {
                // Null text falls back to the platform ok string.
                builder.m(android.R.string.ok, listener);
            } else {
                builder.n(positiveText.resolve(j0()), listener);
            }
        }

        if (negativeText != null) {
            // The negative button gets no listener of its own.
            builder.j(negativeText.resolve(j0()), null);
        }

        return builder.a();
    }
}
