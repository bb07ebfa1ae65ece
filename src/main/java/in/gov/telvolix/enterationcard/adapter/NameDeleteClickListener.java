/*
 * Handles a tap on a name-correction row's delete control. It stores the record's serial number in
 * the adapter and shows a YES/NO dialog. YES goes through ConfirmNameDeleteListener to
 * deleteNameCorrection with the bind-time position, and NO just cancels.
 */
package in.gov.telvolix.enterationcard.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import in.gov.telvolix.enterationcard.h.NameChangeRecord;

class NameDeleteClickListener implements View.OnClickListener {
    final NameCorrectionAdapter adapter;
    final NameChangeRecord record;
    final int position;

    NameDeleteClickListener(NameCorrectionAdapter adapter, NameChangeRecord record, int position) {
        this.adapter = adapter;
        this.record = record;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // This must precede confirmation, because deleteNameCorrection encrypts
        // adapter.serialNumber instead of reading the record.
        adapter.serialNumber = record.getSerialNumber();

        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(v.getContext());
        confirmDialog.setTitle("Confirm Delete...?");
        confirmDialog.setMessage("Are you sure you want delete this?");
        confirmDialog.setPositiveButton("YES", new ConfirmNameDeleteListener(this));
        confirmDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        confirmDialog.show();
    }
}
