// Stand-in for the IonAlert dialog library (id.ionbit.ionalert, served only by JitPack): a plain framework
// AlertDialog with a title, an HTML message and confirm/cancel buttons that call the app's listeners.
package id.ionbit.ionalert;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;

public class IonAlert {

    public interface ClickListener {
        void onClick(IonAlert alert);
    }

    private final Context context;
    private String titleText;
    private String contentText;
    private String confirmText;
    private String cancelText;
    private ClickListener confirmListener;
    private ClickListener cancelListener;
    private AlertDialog dialog;

    public IonAlert(Context context) {
        this.context = context;
    }

    public IonAlert setTitleText(String text) {
        titleText = text;
        return this;
    }

    public IonAlert setContentText(String text) {
        contentText = text;
        return this;
    }

    public IonAlert setConfirmText(String text) {
        confirmText = text;
        return this;
    }

    public IonAlert setCancelText(String text) {
        cancelText = text;
        return this;
    }

    public IonAlert setConfirmClickListener(ClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public IonAlert setCancelClickListener(ClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(titleText);
        if (contentText != null) {
            builder.setMessage(Html.fromHtml(contentText, Html.FROM_HTML_MODE_LEGACY));
        }
        if (confirmText != null) {
            builder.setPositiveButton(confirmText, (d, which) -> {
                if (confirmListener != null) confirmListener.onClick(this);
            });
        }
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, (d, which) -> {
                if (cancelListener != null) cancelListener.onClick(this);
            });
        }
        dialog = builder.show();
    }

    /** Closes the dialog; there is no closing animation here. */
    public void dismissWithAnimation(boolean fromConfirm) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
