package in.gov.telvolix.enterationcard;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;
import in.gov.telvolix.enterationcard.h.VillageItem;
import java.util.ArrayList;

/**
 * Form screen for a new ration card. Its spinners use the literal item "Select" as the placeholder
 * meaning nothing has been chosen.
 */
public class NewRationcard extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {
    RadioGroup pensionRadioGroup, lpgConnectionGroup,
    electricityGroup, waterRadioGroup;
    RadioGroup houseGroup;
    Spinner additionSourceSpinner, gasAgencySpinner, houseSchemeSpinner;
    Spinner gasCompanySpinner, pmcSpinner;
    Spinner rationShopSpinner, talukSpinner, villageSpinner, sectionCodeSpinner, pincodeSpinner;
    Spinner pmcNameSpinner, wardSpinner;
    ArrayList<VillageItem> districtList;
    String ownerNameMalayalam, ownerEngName, houseNameMalayalam, houseNameEng, houseNumber, houseAddress, housePlaceMalayalam;
    String housePlaceEnglish, elecCno, gasConsNo, gasNoOfCyl, barCode, waterCno,
    pensionName;
    String pendingErrorText, houseName;
    String houseProjectYs, pensionStatus, lpgStatus, electricityStatus, waterSupplyStatus;
    String additionFlag = "";

    EditText ownerNameMalayalamInput, ownerNameEnglishInput, houseNameMalayalamInput, guardianNameField, houseNumberInput,
            incomeField, addressField, housePlaceEnglishInput, electricityConsumerNoInput, lpgConsumerEditText,
            waterConsumerNoInput, lpgAgencyEditText,  pensionField;

    // Checks the form; on the first missing input shows a toast and/or a field error and returns false.
    public boolean validateForm(){
        // Only the success branches set this to true. Every other path returns false.
        boolean validateForm = false;
        // Stays null for failures that only set a field error, so those show no toast.
        Toast toast = null;
        // All text inputs are copied into the String fields before any check runs. These fields
        // therefore hold the current text even when validation stops early.
        ownerNameMalayalam = ownerNameMalayalamInput.getText().toString ();
        ownerEngName = ownerNameEnglishInput.getText ().toString ();
        houseNameMalayalam = houseNameMalayalamInput.getText ().toString ();
        houseNameEng = guardianNameField.getText ().toString ();
        houseNumber = houseNumberInput.getText ().toString ();
        houseAddress = incomeField.getText ().toString ();
        housePlaceMalayalam = addressField.getText ().toString ();
        housePlaceEnglish = housePlaceEnglishInput.getText ().toString ();
        elecCno = electricityConsumerNoInput.getText ().toString ();
        gasConsNo = lpgConsumerEditText.getText ().toString ();
        gasNoOfCyl = lpgAgencyEditText.getText ().toString ();
        waterCno = waterConsumerNoInput.getText ().toString ();
        pensionName = pensionField.getText ().toString ();
        // Every spinner check calls toString() on getSelectedItem(), so each spinner must have an
        // adapter with a selected item. trim() makes a padded " Select " count as unselected too.
        if (rationShopSpinner.getSelectedItem ().toString ().trim ().equals ("Select")) {
            toast = Toast.makeText (getApplicationContext (), "Please Select ARD Number", Toast.LENGTH_SHORT);
        } else if (pmcSpinner.getSelectedItem ().toString ().trim ().equals ("Select")) {
            toast = Toast.makeText (getApplicationContext (), "Please Select Panchayath/Muncipality/Corporation", Toast.LENGTH_SHORT);
        } else if (rationShopSpinner.getSelectedItem ().toString ().trim ().equals ("Select")) {
            toast = Toast.makeText (getApplicationContext (), "Please Select ARD Number", Toast.LENGTH_SHORT);
        } else if (pmcNameSpinner.getSelectedItem ().toString ().trim ().equals ("Select")) {
            toast = Toast.makeText (getApplicationContext (), "Select Panchayath", Toast.LENGTH_SHORT);
        } else if (wardSpinner.getSelectedItem ().toString ().trim ().equals ("Select")) {
            toast = Toast.makeText (getApplicationContext (), "Select Ward", Toast.LENGTH_SHORT);
        } else if (houseNameMalayalam.equals ("")) {
            houseNameMalayalamInput.setFocusable (true);
            houseNameMalayalamInput.setError ("Enter Correct House Name");
            toast = Toast.makeText (getApplicationContext (), "Please Enter House Name", Toast.LENGTH_SHORT);
        } else if (houseNameEng.equals ("")) {
            guardianNameField.setFocusable (true);
            guardianNameField.setError ("Enter House Name In English");
            toast = Toast.makeText (getApplicationContext (), "Please Enter House Name In English", Toast.LENGTH_SHORT);
        } else if (houseNumber.equals ("")) {
            houseNumberInput.setFocusable (true);
            houseNumberInput.setError ("Enter House Number");
            toast = Toast.makeText (getApplicationContext (), "Please Enter House Number", Toast.LENGTH_SHORT);
        } else if (housePlaceMalayalam.equals ("")) {
            addressField.setFocusable (true);
            addressField.setError ("Enter House Place");
            toast = Toast.makeText (getApplicationContext (), "Please Enter House Place", Toast.LENGTH_SHORT);
        } else if (housePlaceEnglish.equals ("")) {
            housePlaceEnglishInput.setFocusable (true);
            housePlaceEnglishInput.setError ("Enter House Place In English");
            toast = Toast.makeText (getApplicationContext (), "Please Enter House Place in english", Toast.LENGTH_SHORT);
        } else if (talukSpinner.getSelectedItem ().toString ().trim ().equals ("Select")) {
            toast = Toast.makeText (getApplicationContext (), "Select Taluk", Toast.LENGTH_SHORT);
        } else if (villageSpinner.getSelectedItem ().toString ().trim ().equals ("Select")) {
            toast = Toast.makeText (getApplicationContext (), "Select Village", Toast.LENGTH_SHORT);
        } else if (pincodeSpinner.getSelectedItem ().toString ().trim ().equals ("Select")) {
            toast = Toast.makeText (getApplicationContext (), "Select Pincode", Toast.LENGTH_SHORT);
        } else if (lpgConnectionGroup.getCheckedRadioButtonId () == -1) {
            toast = Toast.makeText (getApplicationContext (), "Please Check Lpg Status Yes or No", Toast.LENGTH_SHORT);
        } else if (lpgStatus.equals ("Y")) {
            // An empty consumer number only sets a field error, so no toast appears for it.
            if (gasConsNo.equals ("")) {
                lpgConsumerEditText.setFocusable (true);
                lpgConsumerEditText.setError ("Enter consumer no");
            } else if (gasNoOfCyl.equals ("")) {
                lpgAgencyEditText.setFocusable (true);
                lpgAgencyEditText.setError ("Enter total cylinder");
                toast = Toast.makeText (getApplicationContext (), "Enter total cylinder", Toast.LENGTH_SHORT);
            } else if (gasCompanySpinner.getSelectedItem ().toString ().trim ().equals ("Select")) {
                toast = Toast.makeText (getApplicationContext (), "Select Gas Company", Toast.LENGTH_SHORT);
            } else if (gasAgencySpinner.getSelectedItem ().toString ().trim ().equals ("Select")) {
                toast = Toast.makeText (getApplicationContext (), "Select Gas Agency", Toast.LENGTH_SHORT);
            } else {
                validateForm = true;
            }
        } else if (electricityGroup.getCheckedRadioButtonId () == -1) {
            toast = Toast.makeText (getApplicationContext (), "Please Check Electricity Status Yes or No", Toast.LENGTH_SHORT);
        } else if (electricityStatus.equals ("Y")) {
            // The section code is checked before the consumer number, so a missing section is
            // reported first.
            if (sectionCodeSpinner.getSelectedItem().toString().trim().equals("Select")) {
                toast = Toast.makeText (getApplicationContext (), "Select Section Code", Toast.LENGTH_SHORT);
            } else if (elecCno.equals ("")) {
                electricityConsumerNoInput.setFocusable (true);
                electricityConsumerNoInput.setError ("Enter Consumer Number");
            } else {
                validateForm = true;
            }
        } else if (waterRadioGroup.getCheckedRadioButtonId () == -1) {
            toast = Toast.makeText (getApplicationContext (), "Please Check WaterSupply Connection Status Yes or No", Toast.LENGTH_SHORT);
        } else if (waterSupplyStatus.equals ("Y")) {
            if (waterCno.equals ("")) {
                waterConsumerNoInput.setFocusable (true);
                waterConsumerNoInput.setError ("Enter Consumer Number");

            } else {
                validateForm = true;
            }
        } else if (houseGroup.getCheckedRadioButtonId () == -1) {
            toast = Toast.makeText (getApplicationContext (), "Please Check House Scheme Status Yes or No", Toast.LENGTH_SHORT);
        } else if (houseProjectYs.equals ("Y")) {
            if (houseSchemeSpinner.getSelectedItem ().toString ().trim ().equals ("Select")) {
                // setFocusable(true) on a spinner only enables focus and does not move it. The
                // toast is the only visible cue here.
                houseSchemeSpinner.setFocusable (true);
                toast = Toast.makeText (getApplicationContext (), "Select House Scheme", Toast.LENGTH_SHORT);
            }else {
                validateForm = true;
            }
        } else if (pensionRadioGroup.getCheckedRadioButtonId () == -1) {
            toast = Toast.makeText (getApplicationContext (), "Please Check Pension Status Yes or No", Toast.LENGTH_SHORT);
        } else if (pensionStatus.equals ("Y")) {
            if (pensionName.equals ("")) {
                pensionField.setFocusable (true);
                pensionField.setError ("Enter pension name");
            } else {
                validateForm = true;
            }
        } else if (additionFlag.equals ("N")) {
            if (additionSourceSpinner.getSelectedItem ().toString ().trim ().equals ("Select")) {
                toast = Toast.makeText (getApplicationContext (), "Please Select Source of Addition", Toast.LENGTH_SHORT);
            } else if (ownerNameMalayalam.equals ("")) {
                ownerNameMalayalamInput.setFocusable (true);
                ownerNameMalayalamInput.setError ("Enter Owner Name in Malayalam");
                toast = Toast.makeText (getApplicationContext (), "Please Enter Owner Name in Malayalam", Toast.LENGTH_SHORT);
            } else if (ownerEngName.equals ("")) {
                ownerNameEnglishInput.setFocusable (true);
                ownerNameEnglishInput.setError ("Enter Owner Name in English");
                toast = Toast.makeText (getApplicationContext (), "Please Enter Owner Name in English", Toast.LENGTH_SHORT);
            }else {
                validateForm = true;
            }
        }else {
            validateForm = true;
        }
        // Field-error-only failures have no toast to show
        if (!validateForm && toast != null){
            toast.show();
        }
        return validateForm;
    }

    /**
     * Opens a chooser for any image type. The result comes back to onActivityResult with request
     * code 1, so that handler must test for 1.
     */
    public void pickImage() {
        Intent intent = new Intent ();
        intent.setType ("image/*");
        // These crop extras ask for a 1:1 crop scaled to 256 x 256. They take effect only in
        // pickers that read them, so the returned image may be larger or uncropped.
        intent.putExtra ("crop", "true");
        intent.putExtra ("scale", true);
        intent.putExtra ("outputX", 256);
        intent.putExtra ("outputY", 256);
        intent.putExtra ("aspectX", 1);
        intent.putExtra ("aspectY", 1);
        // Asks the picker to return the bitmap in the result Intent's data rather than only a
        // content Uri.
        intent.putExtra ("return-data", true);
        intent.setAction (Intent.ACTION_GET_CONTENT);
        startActivityForResult (Intent.createChooser (intent, "Tack Image"), 1);
    }
}
