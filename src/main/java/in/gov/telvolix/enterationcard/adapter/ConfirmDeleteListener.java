/*
 * Confirmation-button handler for the member delete dialog: pressing it calls deleteMember on the
 * adapter held by its DeleteClickListener, passing that listener's stored position.
 */
package in.gov.telvolix.enterationcard.adapter;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final DeleteClickListener clickListener;

    ConfirmDeleteListener(DeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        clickListener.adapter.deleteMember(clickListener.position);
    }
}
