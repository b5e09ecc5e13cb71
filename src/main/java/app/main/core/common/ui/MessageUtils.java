/*
 * Static helpers for short feedback: toasts, alert dialogs, a dialog fragment, a dial prompt and a
 * snackbar. createAlertDialog, makeToast, createCallDialog and showSnackbar return what they build
 * without displaying it. showToast, showMessage, showAlert and both showDialog overloads display
 * at once. showDialog with a MessageCallback reports which way its dialog closed.
 * showMessageDialog passes its text through fragment arguments to MessageDialog.
 */
package app.main.core.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.galsavik.rilconferences.R;
import com.google.android.material.snackbar.Snackbar;

/**
 * Short messages to the user: toasts, snackbars and alerts.
 */
public class MessageUtils {
    public static void showToast(Context context, String message) {
        // Uses LENGTH_SHORT where showMessage uses LENGTH_LONG; that is the only difference
        // between the two.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static AlertDialog createAlertDialog(Activity activity, String message) {
        return new AlertDialog.Builder(activity).setMessage(message).create();
    }

    /** An alert with OK over a screen; from any other context, a toast. */
    public static void showAlert(Context context, String message) {
        // An AlertDialog needs an activity window, so an application or service context falls back
        // to the long toast.
        if (context instanceof Activity) {
            new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
        } else {
            showMessage(context, message);
        }
    }

    public static Toast makeToast(Context context, String message) {
        // The toast is built but not shown; the caller decides when to call show().
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }

    /** A titled message with OK; ok, when given, runs on OK. */
    public static void showDialog(Activity activity, String title, String message, DialogInterface.OnClickListener ok) {
        // A null ok simply closes the dialog on OK.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, ok).show();
    }

    /** What a screen hears back from a message dialog. */
    public interface MessageCallback {
        /**
         * Every method has an empty default, so an implementer overrides only the outcomes it
         * needs. showDialog calls only onMessageDialogConfirmed and onMessageDialogDismissed.
         */
        default void onNoOp() {
        }

        default void onLoginRequired() {
        }

        default void onMessageDialogConfirmed() {
        }

        default void onMessageDialogDismissed() {
        }
    }

    /** A message with OK; the callback hears OK, or the dialog going away without it. */
    public static void showDialog(Context context, String message, MessageCallback callback) {
        // Cancel fires only on back or a tap outside the dialog. Closing through OK is a dismiss,
        // not a cancel, so one dialog reports at most one of the two callbacks.
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.onMessageDialogConfirmed())
                .setOnCancelListener(dialog -> callback.onMessageDialogDismissed()).show();
    }

    /** A message with OK, as a dialog fragment of the screen. */
    public static void showMessageDialog(FragmentManager fragmentManager, String message) {
        MessageDialog dialog = new MessageDialog();
        Bundle arguments = new Bundle();
        // The text travels in the fragment's arguments, so a MessageDialog rebuilt after a
        // configuration change still has it. The tag "message" names the fragment in the manager.
        arguments.putString("message", message);
        dialog.setArguments(arguments);
        dialog.show(fragmentManager, "message");
    }

    public static class MessageDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // requireArguments throws when no arguments were set, so the dialog must be built
            // through showMessageDialog, which sets them.
            return new AlertDialog.Builder(requireContext()).setMessage(requireArguments().getString("message"))
                    .setPositiveButton(android.R.string.ok, null).create();
        }
    }

    /** Asks whether to call a number; yes opens the phone's dialler with it. */
    public static AlertDialog createCallDialog(Activity activity, String phone) {
        // ACTION_DIAL only opens the dialler with the number filled in; the user still places the
        // call.
        return new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.call_number, phone))
                .setPositiveButton(R.string.call, (dialog, which) -> activity.startActivity(
                        new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null))))
                .setNegativeButton(R.string.cancel, null).create();
    }

    public static Snackbar showSnackbar(Activity activity, View view, int duration, String message, String action, View.OnClickListener listener) {
        // The snackbar is built with its action but not shown; the caller must call show() on the
        // result.
        return Snackbar.make(view, message, duration).setAction(action, listener);
    }
}
