/*
 * Handles a tap on a member row's delete control. It first records the member's serial number in
 * the adapter, then shows a YES/NO dialog. YES hands over to ConfirmDeleteListener, which calls
 * deleteMember with the position captured at bind time. NO only cancels the dialog.
 */
package in.gov.telvolix.enterationcard.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import in.gov.telvolix.enterationcard.h.MemberEntry;

class DeleteClickListener implements View.OnClickListener {
    final ResidentialMemberAdapter adapter;
    final MemberEntry member;
    final int position;

    DeleteClickListener(ResidentialMemberAdapter adapter, MemberEntry member, int position) {
        this.adapter = adapter;
        this.member = member;
        this.position = position;
    }
    @Override
    public void onClick(View v) {
        // This must happen before confirmation, because deleteMember encrypts adapter.serialNumber
        // rather than reading the member object.
        adapter.serialNumber = member.getSerialNumber();

        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(v.getContext());
        confirmDialog.setTitle("Confirm Delete...?");
        confirmDialog.setMessage("Are you sure you want delete?");
        confirmDialog.setPositiveButton("YES", new ConfirmDeleteListener(this));
        confirmDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        confirmDialog.show();
    }
}
