package in.gov.telvolix.enterationcard;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Message dialogs on layout custom_diald_nonetwrk, built as LoginActivity's MessageDialog
 * and OTPActivity's ErrorDialog build theirs: a message, an icon and one button.
 */
public class DialogHelper {

    /**
     * The button only closes the dialog.
     */
    public void showDialog(Activity activity, String message, int iconRes) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_diald_nonetwrk);
        TextView text = (TextView) dialog.findViewById(R.id.text_dialog);
        text.setText(message);
        ImageView image = (ImageView) dialog.findViewById(R.id.cstm_dilg_img);
        image.setImageResource(iconRes);
        Button dialogButton = (Button) dialog.findViewById(R.id.btn_dialog);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The button closes the dialog and then runs the given listener, as those two dismiss
     * before they move on.
     */
    public void showDialogWithListener(Activity activity, String message, int iconRes, final View.OnClickListener listener) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_diald_nonetwrk);
        TextView text = (TextView) dialog.findViewById(R.id.text_dialog);
        text.setText(message);
        ImageView image = (ImageView) dialog.findViewById(R.id.cstm_dilg_img);
        image.setImageResource(iconRes);
        Button dialogButton = (Button) dialog.findViewById(R.id.btn_dialog);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onClick(v);
            }
        });
        dialog.show();
    }
}
