package ads;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.b_2;
import androidx.appcompat.app.q_2;
import androidx.fragment.app.I_2;

public final class MessageDialogFragment extends q_2 {
    private static final String TAG = fragments.FragmentUtils.tagFor(MessageDialogFragment.class);

    public static void showDialog(text.Text title, text.Text message, I_2 fm) {
        MessageDialogFragment dialog = new MessageDialogFragment();

        // Keys must match those read in r2. A null title or message is stored and then skipped
        // when building.
        Bundle args = new Bundle();
        args.putSerializable("title", title);
        args.putSerializable("message", message);

        dialog.X1(args);

        fragments.FragmentUtils.show(dialog, fm, TAG);
    }

    @Override
    public Dialog r2(Bundle savedInstanceState) {
        text.Text title = (text.Text) bundles.BundleUtil.get(N(), "title");
        text.Text message = (text.Text) bundles.BundleUtil.get(N(), "message");

        b_2.a_2 builder = new b_2.a_2(R1());

        if (title != null) {
            builder.r(title.resolve(j0()));
        }

        if (message != null) {
            builder.g(message.resolve(j0()));
        }

        // The OK button is always added, so the dialog keeps a button even with neither title nor
        // message.
        builder.m(android.R.string.ok, null);

        return builder.a();
    }
}
