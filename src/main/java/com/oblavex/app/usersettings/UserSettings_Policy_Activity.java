/*
 * Displays a web page whose address arrives in the launching intent's webUrl extra. onCreate sets
 * the layout, binds the header and calls setupPage. setupPage binds the WebView and progress bar,
 * configures the view's clients, wires the header to close the screen and then loads the URL. The
 * WebViewClient logs page start and finish, and on a certificate error it shows a dialog naming
 * the error and asks the user to continue or cancel. The chrome client drives the progress bar.
 */
package com.oblavex.app.usersettings;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblavex.app.BaseOblavexActivity;
import com.oblavex.app.R;
import com.oblavex.app.common.utils.KlUtils;

public class UserSettings_Policy_Activity extends BaseOblavexActivity {
    private WebView webView;
    private TextView headerView;
    private ProgressBar progressBar;

    /**
     * configureWebView runs before loadUrl, so both clients are in place for the first load's
     * callbacks.
     */
    private void setupPage() {

        webView = (WebView)findViewById(R.id.webViewPolicy);
        progressBar = (ProgressBar) findViewById(R.id.webViewProgressBar);
        configureWebView();

        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserSettings_Policy_Activity.this.finish();
            }
        });

        // Both getExtras() and its webUrl entry must be present, or this line throws and the
        // screen fails to open. Each policy link on the settings screen sets this extra.
        String webUrl = getIntent().getExtras().get("webUrl").toString();

        webView.loadUrl(webUrl);

    }


    private void configureWebView() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("AppLog", "--- Settinngs policy ---- onPageFinished");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("AppLog", "--- Settinngs policy ---- onPageStarted");
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

                Log.d("AppLog", "--- Settinngs policy ---- onReceivedSslError");

                final AlertDialog.Builder builder = new AlertDialog.Builder(
                        new ContextThemeWrapper(webView.getContext(), R.style.AlertDialogCustom));
                String message = "SSL Certificate error.";
                // Only the primary error picks the text. A code not listed keeps the generic text,
                // and the question added below is appended to whichever text was chosen.
                switch (error.getPrimaryError()) {
                    case SslError.SSL_UNTRUSTED:
                        message = "The certificate authority is not trusted.";
                        break;
                    case SslError.SSL_EXPIRED:
                        message = "The certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = "Hostname mismatch.";
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = "The certificate is not yet valid.";
                        break;
                    case SslError.SSL_DATE_INVALID:
                        message = "The date of the certificate is invalid.";
                        break;
                    case SslError.SSL_INVALID:
                        message = "A generic error occurred.";
                        break;
                    case SslError.SSL_MAX_ERROR:
                        message = "The number of different SSL errors.";
                        break;


                }
                message = message + " Do you want to continue anyway?";

                builder.setTitle("SSL Certificate Error");
                builder.setMessage(message);
                builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                });
                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                        dialog.dismiss();
                    }
                });
                // Not cancelable, so the dialog closes only through a button, and each button
                // answers the handler with proceed or cancel.
                builder.setCancelable(false);
                final AlertDialog dialog = builder.create();
                dialog.show();

            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            // Progress runs from 0 to 100. The bar is hidden once it reaches 100 and nothing makes
            // it visible again, so later page loads in this view show no bar.
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE); //Make it goes away after completing load
                }
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.usersettings_policy_activity);
        // Bound before setupPage, which attaches this view's click listener.
        headerView = (TextView)findViewById(R.id.txtViewHeader);

        KlUtils.lockOrientation(this, true);

        setupPage();
    }



}
