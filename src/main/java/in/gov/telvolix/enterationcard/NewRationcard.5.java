package in.gov.telvolix.enterationcard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import de.hdodenhof.circleimageview.CircleImageView;
import java.io.IOException;
import java.util.ArrayList;

public class NewRationcard extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    FrameLayout backButton;
    EditText houseNameMalayalamInput, houseNumberInput, guardianNameField, housePlaceEnglishInput, incomeField,
            addressField, waterConsumerNoInput, pensionField;

    // Initializing variables
    String mode = "2";
    ArrayList<String> addressList;
    LinearLayout detailsLayout2;
    String rationCardImagePath, ownerImagePath, familymemberspath, addressLocation, addressLocationEng, incomeRangeImagePath, houseName, ownerName, guardianName, houseNo,
            annualIncome, drinkWaterProject, waterBill, familyWelfarePension, pensionAmount;
    RadioGroup radioGroup, waterRadioGroup, pensionRadioGroup;
    LinearLayout localBodyLayout;
    Button nextButton;
    Bitmap ownerBitmap;
    Button editButton;
    String accessDate;
    String accessLatitude;
    String accessLongitude;

    LinearLayout formLayout2;

    CircleImageView ownerImageView;

    Button submitButton, secondPageButton;
    Button saveButton;

    String hashParam;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful pick result with request code 1 and a URI is handled; anything else is
        // ignored.
        if (requestCode == 1 && resultCode == RESULT_OK && data.getData() != null) {
            if (data == null) {
                return;
            }
            try {
                //getting bitmap object from uri
                Uri uri = data.getData();
                // If decoding fails, ownerBitmap keeps its previous value, and the image view,
                // profile save and ImageSaver copy still use the URI.
                try {
                    ownerBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                } catch (Exception e) {
                }
                //displaying selected image to imageview
                ownerImageView.setImageURI(uri);
                saveProfileImage();
                ImageSaver.saveImage(this, uri);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each view is tested separately rather than with else-if, but one click matches one view.
        if (view == formLayout2) {
            if (validateRationCardNo()) {
                fetchRationCardDetails();
            }
        }
        if (view == editButton) {
            mode = "1";
            detailsLayout2.setVisibility(View.VISIBLE);
            houseNameMalayalamInput.setText(houseName);
            houseNumberInput.setText(houseNo);
            guardianNameField.setText(guardianName);
            housePlaceEnglishInput.setText(addressLocationEng);
            // annualIncome, drinkWaterProject and familyWelfarePension must be non-null here,
            // since equals is called on them. An income of "0" is shown as an empty field.
            if (annualIncome.equals("0")) {
                incomeField.setText("");
            } else {
                incomeField.setText(annualIncome);
            }
            addressField.setText(addressLocation);

            // Only an exact "Y" selects Yes and fills the consumer number; any other value selects
            // No and leaves the field as it was.
            if (drinkWaterProject.equals("Y")) {
                waterRadioGroup.check(R.id.radiowaterYes);
                waterConsumerNoInput.setText(waterBill);
            } else {
                waterRadioGroup.check(R.id.radiowaterNo);
            }

            if (familyWelfarePension.equals("Y")) {
                pensionRadioGroup.check(R.id.radioPensionYes);
                pensionField.setText(pensionAmount);
            } else {
                pensionRadioGroup.check(R.id.radioPensionNo);
            }

            loadArdList();

        }

        if (view == nextButton) {
            // Moves on only when an owner image path is set; an empty string or the text "null"
            // counts as no image.
            if (!ownerImagePath.equals(null) && !ownerImagePath.equals("") && !ownerImagePath.equals("null") && !ownerImagePath.equals(0)) {
                Intent intent = new Intent(getApplicationContext(), NewRationcardSecond.class);
                startActivity(intent);
            } else {
                new ErrorDialog().showDialog(this, "Please Upload Owner Image", R.drawable.network_error);
            }

        }

        if (view == saveButton) {
            uploadPhoto();
        }

        if (view == backButton) {
            pickImage();
        }
        if (view == submitButton) {
            if (validateForm()) {
                saveOwnerDetails();

            }
        }
        // Opens the second page without the owner image check that nextButton applies.
        if (view == secondPageButton) {
            Intent intent = new Intent(getApplicationContext(), NewRationcardSecond.class);
            startActivity(intent);
        }

    }
}
