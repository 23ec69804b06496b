/*
 * Wraps an AlertDialog whose window content is replaced by a custom layout with a title, a message
 * and one button. The constructor creates and shows the dialog at once, then looks up the three
 * views. The fluent setters fill those views afterwards and return this for chaining. Any field
 * left null by a failed construction turns the matching setter into a no-op.
 */
package com.rallario.ringtonebox.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.rallario.ringtonebox.R;

public class DoodleAlert {
    Context context;
    AlertDialog ad;
    TextView titleView;
    TextView messageView;
    Button button;

    public DoodleAlert(Context context) {
        try{
            this.context = context;
            ad = new AlertDialog.Builder(context).create();
            // the dialog is shown before its window content is replaced
            ad.show();
            Window window = ad.getWindow();
            window.setContentView(R.layout.dialog_alert);
            titleView = (TextView) window.findViewById(R.id.dialog_t);
            messageView = (TextView) window.findViewById(R.id.message);
            button = (Button) window.findViewById(R.id.alert_ok);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Takes a string resource id; the overload below takes literal text.
     */
    public DoodleAlert setTitle(int resId) {
        if (titleView != null) {
            titleView.setText(resId);
        }
        return this;
    }


    public DoodleAlert setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
        return this;
    }

    public DoodleAlert setMessage(String message) {
        if (messageView != null) {
            messageView.setText(message);
        }
        return this;
    }

    /**
     * Sets both the label, from a string resource, and the click listener. Nothing here dismisses
     * the dialog on click, so the listener must call dismiss if needed.
     */
    public DoodleAlert setPositiveButton(int rid, View.OnClickListener listener) {
        if (button != null) {
            button.setText(rid);
            button.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * The dialog is already visible after construction, so this shows it again after a dismiss;
     * any failure is ignored silently.
     */
    public void show() {
        try{
            if (ad != null) {
                ad.show();
            }
        }catch (Exception e){

        }

    }

    public void dismiss() {
        if (ad != null) {
            ad.dismiss();
        }
    }

    public DoodleAlert setCancelable(boolean flag) {
        if (ad != null) {
            ad.setCancelable(flag);
        }
        return this;
    }

}
