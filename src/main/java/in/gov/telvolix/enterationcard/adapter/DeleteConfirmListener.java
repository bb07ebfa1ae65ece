/*
 * Handles YES in the delete confirmation dialog. It asks the adapter held by the given
 * DeleteClickListener to send the delete request for that listener's stored row position.
 */
package in.gov.telvolix.enterationcard.adapter;

import android.content.DialogInterface;

import in.gov.telvolix.enterationcard.adapter.GeneralEditedAdapter.DeleteClickListener;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteClickListener clickListener;

    DeleteConfirmListener(DeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        clickListener.adapter.sendDeleteRequest(clickListener.position);
    }
}
