package in.gov.telvolix.enterationcard.adapter;

import android.content.DialogInterface;

/**
 * YES button of the delete dialog. It deletes using the position captured when the row was bound.
 */
class ConfirmDeleteListener implements DialogInterface.OnClickListener {

    final DeleteClickListener clickListener;

    ConfirmDeleteListener(DeleteClickListener clickListener)
    {
        this.clickListener=clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        clickListener.adapter.deleteMember(clickListener.position);
    }

}
