/*
 * Collects a ration-item complaint through a form with a complaint-type spinner, an item spinner,
 * a free-text details field and a submit button. The complaint-type choice decides whether an item
 * must be picked or details must be written, recorded in itemMode. A text watcher caps the details
 * at 100 characters by disabling the submit button. On submit, the click handler blocks with an
 * error dialog when the required field is missing. Back asks for confirmation when details have
 * been typed, then returns to MainActivity.
 */
package in.gov.telvolix.enterationcard;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class ComplaintsActivity extends AppCompatActivity {
    EditText otherDetails;
    Spinner itemSpinner,subSpinner;
    Button submitButton;
    Toast toast = null;
    ImageView statusIcon;
    TextView countLabel;
    TextView itemLabel;
    /**
     * The initial value is a single space, not empty, so the missing-item check cannot fire until
     * the item spinner reports a selection.
     */
    String selectedItem = " ";
    String selectedSubsidy;
    String details = " ";
    /**
     * 0 means an item must be chosen; 5 means details text must be entered instead.
     */
    int itemMode = 0;
    String MessageModes[] = {"message_one", "message_two", "message_three", "message_four","message_five"};
    /**
     * Order matters: positions 0 and 1 require an item, while positions 2 to 5 hide the item
     * spinner and require details.
     */
    String complaintTypes[] = {
            "Item Not Received",
            "Received Item not in good Quality",
            "Delay in Items reaching ARD",
            "Truck Driver Issues",
            "Difference in Vehicle number",
            "Other Complaints"
    };

    /**
     * Entry 0 is a blank placeholder; when it is selected, selectedItem becomes empty and submit
     * shows the missing-item error.
     */
    String ItemNames[]={
            "",
            "NonPriority State Subsidy CMR Rice",
            "Non Priority Non subsidy Wheat",
            "Non Priority Non subsidy Rice Raw",
            "Non Priority State Subsidy Rice Raw",
            "AAY CMR Rice",
            "Priority CMR Rice",
            "Priority Wheat",
            "AAY Rice Raw",
            "AAY Wheat",
            "NonPriority State Subsidy CMR Rice",
            "Non Priority Non subsidy Wheat",
            "Non Priority Non subsidy Rice Raw",
            "Non Priority State Subsidy Rice Raw",
            "Priority Rice Raw",
            "AAY CMR Rice"
    };


    @Override
    public void onBackPressed() {
        // A non-empty details field needs confirmation before it is discarded; an empty form
        // leaves at once.
        if(otherDetails.length()!=0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ComplaintsActivity.this);
            builder.setTitle("Are you sure");
            builder.setMessage("Do you want to discard the complaint");
            builder.setIcon(R.drawable.warning);
            builder.setPositiveButton("yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Back goes to a fresh MainActivity and finishes this screen, instead
                            // of the default back-stack pop.
                            Intent intent = new Intent(ComplaintsActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                            if (toast != null) {
                                toast.cancel();
                            }
                        }
                    });
            builder.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling only closes the dialog, so the typed details stay in the
                            // form.
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
            if (toast != null) {
                toast.cancel();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaints);
        // Requires a theme that provides a support action bar; otherwise getSupportActionBar
        // returns null and this call throws.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        submitButton = (Button) findViewById(R.id.cmplt);
        statusIcon = (ImageView) findViewById(R.id.cmp);
        statusIcon.setVisibility(View.INVISIBLE);
        countLabel = findViewById(R.id.hint);
        itemLabel = findViewById(R.id.textView11);
        subSpinner = (Spinner) findViewById(R.id.sub);
        itemSpinner = (Spinner) findViewById(R.id.msg);
        otherDetails = (EditText) findViewById(R.id.othrdet);

        otherDetails.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // At 100 characters only this branch runs and shows "0 characters left". At 101
                // both branches run, and the second overwrites the label with "1 Extra characters
                // used" and disables submit. At 102 only the second runs.
                if (s.length() <= 101) {
                    countLabel.setText(100 - s.length() + " characters left");
                    countLabel.setTextColor(Color.parseColor("#726f6f"));
                    submitButton.setEnabled(true);
                }
                if (s.length() >= 101) {
                    submitButton.setEnabled(false);
                    countLabel.setText(s.length() - 100 + " Extra characters used ");
                    countLabel.setTextColor(Color.parseColor("#f41f1f"));
                    // This error is set when the text is over the limit; the watcher never clears
                    // it itself.
                    otherDetails.setError("you exceeds the limit");

                }
            }
        });

        TextView subLabel =  findViewById(R.id.textView10sub);
        TextView othersLabel =  findViewById(R.id.textView14othr);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, complaintTypes);
        ArrayAdapter<String> messageAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, MessageModes);
        ArrayAdapter<String> itemAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, ItemNames);
        itemSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The stored value is the row's label, not its index, so the blank placeholder row
                // yields an empty string.
                selectedItem = itemSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        messageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        subSpinner.setAdapter(dataAdapter);
        subSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(android.widget.AdapterView<?> adapterView, View view, int position, long l) {
                // Holds the complaint-type label.
                selectedSubsidy = subSpinner.getSelectedItem().toString();
                if(position == 0) {
                    // Reattaching the adapter resets the item spinner to its first, blank row, so
                    // a previously chosen item is dropped whenever the complaint type changes.
                    itemSpinner.setAdapter(itemAdapter);
                    itemLabel.setText("Item Name");
                    itemLabel.setVisibility(View.VISIBLE);
                    itemSpinner.setVisibility(View.VISIBLE);
                    otherDetails.setHint("Empty details");
                    itemMode = 0;
                }
                else if(position == 1) {
                    itemSpinner.setAdapter(itemAdapter);
                    itemLabel.setText("Item Name");
                    itemLabel.setVisibility(View.VISIBLE);
                    itemSpinner.setVisibility(View.VISIBLE);
                    itemMode = 0;
                    otherDetails.setHint("Empty details");

                }
                else if((position == 5 ) || (position==2) || (position==3) || (position==4) ){

                    itemSpinner.setAdapter(itemAdapter);
                    itemLabel.setVisibility(View.INVISIBLE);
                    itemSpinner.setVisibility(View.INVISIBLE);
                    itemMode = 5;
                    otherDetails.setHint("Enter Brief Description");

                }
                else{
                    itemSpinner.setAdapter(itemAdapter);
                    itemLabel.setVisibility(View.INVISIBLE);
                    itemSpinner.setVisibility(View.INVISIBLE);
                    itemMode = 0;
                    otherDetails.setHint("Enter Brief Description");

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        TextView textView2 = (TextView) findViewById(R.id.textView28888);
        // A marquee scrolls only while the view is selected and single-line, hence the three calls
        // together.
        textView2.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView2.setSelected(true);
        textView2.setSingleLine(true);
        textView2.setText("Activities of the Food and Civil Supplies Department attained tremendous achievement during the past three years. Public Distribution System was made more attractive. The ration cardholders deserted the ration shops during 2002-2005 due to the poor quality of ration articles. It was noticed that only two percent of card holders approached the ration shops at that time. Now it is increased to 55 to 60 percentage. This is because of the quality of food grains distributed through PDS. It is the first time in the history of Kerala that the Government of Kerala has started supplying rice at Rs.2 per KG to two lakhs of Below Poverty Line families.");
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Details are read at click time, untrimmed, so text of only spaces passes the
                // empty check below.
                details = otherDetails.getText().toString();
                // The non-short-circuit & evaluates both sides, which is harmless here. A blank
                // item in item-required mode shows a modal error, and return skips the details
                // check.
                if (selectedItem.equals("") & itemMode==0) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(ComplaintsActivity.this);
                    builder.setMessage("please select the Item !!");
                    builder.setIcon(R.drawable.warning);
                    builder.setTitle("Error");
                    builder.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();

                                }
                            });
                    // With cancelling turned off, only the Ok button closes the dialog.
                    builder.setCancelable(false);
                    builder.create().show();
                    return;
                }
                // Reached only when the item check passes. In details-required mode an empty field
                // shows the same kind of modal error.
                if((itemMode==5)&(details.length()==0)){

                    AlertDialog.Builder builder = new AlertDialog.Builder(ComplaintsActivity.this);
                    builder.setMessage("You cant send without Details !!");
                    builder.setIcon(R.drawable.warning);
                    builder.setTitle("Error");
                    builder.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();

                                }
                            });
                    builder.setCancelable(false);
                    builder.create().show();
                    return;
                }

            }
        });
    }
}
