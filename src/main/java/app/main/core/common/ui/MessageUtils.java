package app.main.core.common.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;

/**
 * Short messages to the user: toasts, snackbars and alerts.
 */
public class MessageUtils {
    public static void showToast(Context context, String message) {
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
        if (context instanceof Activity) {
            new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
        } else {
            showMessage(context, message);
        }
    }

    public static Snackbar showSnackbar(Activity activity, View view, int duration, String message, String action, View.OnClickListener listener) {
        return Snackbar.make(view, message, duration).setAction(action, listener);
    }
}
