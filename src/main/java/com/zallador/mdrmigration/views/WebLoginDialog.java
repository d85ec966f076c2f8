package com.zallador.mdrmigration.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.widget.EditText;
import android.widget.TextView;

import com.zallador.mdrmigration.R;

import name.cpr.VideoEnabledWebView;

/**
 * Asks for user name and password when a web page requests HTTP authentication, and answers the
 * request with them; the web view remembers them for the host and realm.
 */
public class WebLoginDialog extends DialogFragment {

    /**
     * Set only by the four-argument constructor; the empty constructor leaves all four null.
     */
    private VideoEnabledWebView webView;
    private HttpAuthHandler handler;
    private String host;
    private String realm;

    /**
     * Needed by the fragment manager; the dialog is created with the other constructor.
     */
    public WebLoginDialog() {
    }

    /**
     * Host and realm are shown in the message and are also the key under which the credentials are
     * stored.
     */
    public WebLoginDialog(VideoEnabledWebView webView, HttpAuthHandler handler, String host, String realm) {
        this.webView = webView;
        this.handler = handler;
        this.host = host;
        this.realm = realm;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because the AlertDialog hosts the view through setView.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_web_login, null);
        final EditText username = (EditText) view.findViewById(R.id.web_login_username);
        final EditText password = (EditText) view.findViewById(R.id.web_login_password);
        ((TextView) view.findViewById(R.id.web_login_message)).setText(
                String.format("%s verlangt einen Benutzernamen und ein Passwort (%s).", host, realm));

        return new AlertDialog.Builder(getActivity())
                .setTitle("Anmeldung")
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String user = username.getText().toString();
                        String pass = password.getText().toString();
                        // Stored first, then the request is answered with the same values exactly
                        // as typed.
                        webView.setHttpAuthUsernamePassword(host, realm, user, pass);
                        handler.proceed(user, pass);
                    }
                })
                .setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declines the request, so the page gets no credentials.
                        handler.cancel();
                    }
                })
                .create();
    }

    /**
     * Closing the dialog without a button (back key, outside touch) also declines the request.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Keeps DialogFragment's own cancel handling before the request is declined, as the cancel
        // button does.
        super.onCancel(dialog);
        handler.cancel();
    }
}
