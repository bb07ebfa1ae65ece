/*
 * Confirmation-button handler for the name-correction delete dialog: pressing it calls
 * deleteNameCorrection on its NameDeleteClickListener's adapter, passing that listener's bind-time
 * position.
 */
package in.gov.telvolix.enterationcard.adapter;

import android.content.DialogInterface;

class ConfirmNameDeleteListener implements DialogInterface.OnClickListener {
    final NameDeleteClickListener clickListener;

    ConfirmNameDeleteListener(NameDeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        clickListener.adapter.deleteNameCorrection(clickListener.position);
    }
}
