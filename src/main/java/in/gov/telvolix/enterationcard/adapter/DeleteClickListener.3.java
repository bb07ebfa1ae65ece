package in.gov.telvolix.enterationcard.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import in.gov.telvolix.enterationcard.h.FamilyMember;

/**
 * Delete handler for a single row. It asks for confirmation before the adapter deletes anything.
 */
class DeleteClickListener implements View.OnClickListener {

    final AdditionMemberAdapter adapter;
    final FamilyMember member;
    final int position;

    DeleteClickListener(AdditionMemberAdapter adapter, FamilyMember member, int position)
    {
        this.adapter=adapter;
        this.member=member;
        this.position = position;
    }
    @Override
    public void onClick(View view)
    {
        // The serial number is stored on the adapter now. The position is kept here and is passed
        // along separately on confirmation.
        adapter.deleteSerialNo = member.getSerialNumber();
        // The dialog is built from the view's context because it needs a window to show in.
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle("Confirm Delete...?");
        builder.setMessage("Are you sure you want delete a member?");

        builder.setPositiveButton("YES", new ConfirmDeleteListener(this));

        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog alert = builder.show();
    }
}
