/*
 * Static Android UI helpers: a family of showDialog overloads that build and show non-cancelable
 * alert dialogs, two ways to hide the soft keyboard through InputMethodManager, and an element
 * counter for any Iterable. The resource-id overloads turn ids into strings through the Context
 * and call the matching String overload. The shorter overloads fill in defaults and pass down to
 * the six-argument builder. Every overload returns the shown dialog except the titled one, which
 * returns nothing.
 */
package com.obravia.pin_generator.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Utils {

    /**
     * The negative button is added only when both cancelText and listener2 are non-null. Because
     * setCancelable(false) stops back presses and outside taps from closing the dialog, the user
     * must press a button. The returned dialog is already showing.
     */
    public static AlertDialog showDialog(Context context, String message, String okText, String cancelText, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener listener2) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(okText, listener);
        if (cancelText != null && listener2 != null) {
            alertDialogBuilder.setNegativeButton(cancelText, listener2);
        }

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        return alertDialog;
    }

    /**
     * All three ids are resolved before delegating, so cancelId must name a real string resource
     * even if no cancel listener is given.
     */
    public static AlertDialog showDialog(Context context, int stringId, int okId, int cancelId, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener listener2) {
        return showDialog(context,
                context.getString(stringId), context.getString(okId), context.getString(cancelId), listener, listener2);
    }

    public static AlertDialog showDialog(Context context, String message, String okText, String cancelText, DialogInterface.OnClickListener listener) {
        // Supplies a negative listener that only dismisses, so a cancel button appears whenever
        // cancelText is non-null.
        return showDialog(context, message, okText, cancelText, listener, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
    }

    public static AlertDialog showDialog(Context context, int stringId, int okId, int cancelId, DialogInterface.OnClickListener listener) {
        return showDialog(context,
                context.getString(stringId), context.getString(okId), context.getString(cancelId), listener);
    }

    public static AlertDialog showDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        // Passing null for both cancel text and listener leaves only a positive button labelled
        // with the platform OK string.
        return showDialog(context,
                message, context.getString(android.R.string.ok), null, listener, null);
    }

    public static AlertDialog showDialog(Context context, int stringId, DialogInterface.OnClickListener listener) {
        return showDialog(context, context.getString(stringId), listener);
    }

    public static AlertDialog showDialog(Context context, String message) {
        // The default positive listener only dismisses the dialog.
        return showDialog(context, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
    }

    public static AlertDialog showDialog(Context context, int stringId) {
        return showDialog(context, context.getString(stringId));
    }

    /**
     * Title and description are resource ids given straight to the builder, and the dialog is not
     * returned.
     */
    public static void showDialog(Context context, int title, int description, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(description)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, listener);
        alertDialogBuilder.setTitle(title);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /*
        Hide keyboard method.
     */
    public static final void hideKeyboard(Activity activity) {
        // With no focused view there is no window token, so nothing is hidden.
        if (activity.getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static final void hideKeyboard(Activity activity, View mSearchView) {
        // Any exception, such as one from a null view, is printed and swallowed.
        try {
            InputMethodManager inputManager = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Walks the whole iterable, so the cost grows with its size; a three-element list gives 3 and
     * an empty one gives 0.
     */
    public static int sizeFromIterable(Iterable<?> items){
        int i = 0;
        for(Object el : items){
            i++;
        }
        return i;
    }

}
