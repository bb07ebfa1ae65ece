package in.gov.telvolix.enterationcard.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import in.gov.telvolix.enterationcard.h.FormRecord;

/**
 * Copies the row's status and detail into the adapter before asking, because sendDeleteRequest
 * reads them from the adapter's fields rather than from the record.
 */
class DeleteClickListener implements View.OnClickListener {
    final GeneralEditedAdapter adapter;
    final FormRecord record;
    final int position;

    DeleteClickListener(GeneralEditedAdapter adapter, FormRecord record, int position) {

        this.adapter = adapter;
        this.record = record;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        adapter.paramCode = record.getStatus();
        adapter.memberId = record.getDetail();
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle("Confirm Delete...?");
        builder.setMessage("Are you sure you want delete?");
        // Only "YES" sends the delete request. "NO" just closes the dialog.
        builder.setPositiveButton("YES", new DeleteConfirmListener(this));
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }
}
