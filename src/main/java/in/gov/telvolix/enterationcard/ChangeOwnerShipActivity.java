/*
 * Runs the screen where an ownership change is prepared for the card stored under the "rc_no"
 * preference: a delete-owner choice, a reason, a new owner and new relations for the other
 * members, then save, photo upload, preview, reset or certificate upload. onCreate loads the
 * session values and calls loadCardDeleteStatus, whose reply may call loadApplicationDetails.
 * Radio and spinner choices then trigger further server calls whose replies fill the next
 * controls. Every request encrypts its fields with CryptoUtils.aesEncrypt under serviceIv and the
 * "member_keys" key. Each successful reply stores a new initKey there, so a request must read the
 * key only after the previous reply was saved.
 */
package in.gov.telvolix.enterationcard;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.kofigyan.stateprogressbar.StateProgressBar;

import de.hdodenhof.circleimageview.CircleImageView;

import in.gov.telvolix.enterationcard.adapter.FinishedServiceAdapter;
import in.gov.telvolix.enterationcard.adapter.OwnershipAdapter;
import in.gov.telvolix.enterationcard.adapter.SavedOwnerAdapter;
import in.gov.telvolix.enterationcard.h.AadhaarMember;
import in.gov.telvolix.enterationcard.h.FamilyMemberItem;
import in.gov.telvolix.enterationcard.h.MemberItem;
import in.gov.telvolix.enterationcard.h.PendingApplication;
import in.gov.telvolix.enterationcard.h.ReasonItem;
import in.gov.telvolix.enterationcard.h.SavedOwner;
import in.gov.telvolix.enterationcard.h.StateItem;
import in.gov.telvolix.enterationcard.h.TsoItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick method handles the save, search, photo,
 * upload, proceed, reset and preview controls, which onCreate registers with this activity as
 * their listener.
 */
public class ChangeOwnerShipActivity extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;
    LinearLayout radioClickLayout;
    RadioGroup deleteOwnerGroup;
    RadioButton selectedDeleteRadio;
    TextView rationCardNumberText,deleteReasonLabel;
    /**
     * initHash travels unencrypted in every request, and rationCardNo comes from the "rc_no"
     * preference. memberKey, printInitKey and editMemberKey each hold the rolling "member_keys"
     * key at different moments, so whichever one a method uses must be refreshed from preferences
     * first. applicationNo, applicationStatus, editIncompleteFlag and incompleteRemark are filled
     * only by a successful loadApplicationDetails reply and stay null before it.
     */
    String initHash,rationCardNo,applicationNo,memberKey,printInitKey,editMemberKey,
            applicationStatus,editIncompleteFlag,incompleteRemark;
    LinearLayout deletedOwnerLayout;
    Spinner reasonSpinner, newOwnerSpinner,destTsoSpinner,destStateSpinner;
    ArrayList<ReasonItem> reasonList;
    ArrayList<String> reasonNames,tsoNames,stateNames;
    ArrayList<StateItem> stateList;
    ArrayList<TsoItem> tsoList;
    ArrayList<MemberItem> possibleOwnerList;
    ArrayList<String> ownerNames;
    /**
     * selectedReasonCode and selectedNewOwnerSerial hold the codes behind the current spinner
     * positions. deleteOwnerFlagText is "Y" or "N" from the delete radio, or whatever
     * loadCardDeleteStatus received as delete_owner. relationAllCsv and memberAllCsv are built by
     * ownershipReceiver, and validateForm turns them into relationSelection and newOwnerSelection
     * for saveOwnership.
     */
    String selectedReasonCode,selectedNewOwnerSerial,deleteOwnerFlagText="",relationAllCsv,
            memberAllCsv,relationSelection,newOwnerSelection,selectedDestTsoCode,selectedDestStateCode,rcAvailMessage;
    /**
     * destCardAvailFlag starts as "F" and becomes "Y" or "N" only when a destination card radio is
     * checked; validateForm requires that check for reason code "2" before saveOwnership reads the
     * flag.
     */
    String saveOwnershipActivity = "SaveOwnership",deleteOwnerActivity = "deleteOwner",serviceIv, mobileNumber,
            destCardAvailFlag="F";
    LinearLayout transferOwnerLayout;
    /**
     * "Y" makes validateForm require a mobile number and saveOwnership send it encrypted; "N"
     * sends an empty new_mobile_no.
     */
    String mobileChangeFlag="N";
    private List<FamilyMemberItem> familyMemberList;
    RecyclerView.LayoutManager ownerLayoutManager;
    private List<PendingApplication> pendingServiceList;
    RecyclerView.LayoutManager pendingLayoutManager;
    RecyclerView.Adapter pendingServicesAdapter;
    RecyclerView ownerRecyclerView;
    RecyclerView.Adapter ownerAdapter,savedOwnerAdapter;
    RecyclerView savedOwnerRecyclerView;
    RecyclerView.LayoutManager savedOwnerLayoutManager;
    private List<SavedOwner> savedOwnerList;
    ProgressDialog progressDialog;
    SharedPreferences prefs;
    /**
     * Step captions for firstProgressBar, set in onCreate; the embedded line breaks split each
     * caption over two lines.
     */
    String[] progressLabels = {"Edit&\nSave", "Upload \nDocuments", "Upload \nApplication", "Payment"};
    TextView deletedMemberNameText,deletedMemberAgeText,deletedMemberGenderText,
            transferSerialText,transferNameText,ownerDestTsoText,destCardNoText,deletedMemberSlNoText,deletedMemberDobText;

    EditText destPlaceText,destRationCardInput,mobileNumberInput;
    Button resetButton,previewButton,proceedButton;
    FrameLayout uploadPhotoLayout;
    Button saveOwnershipButton,uploadPhotoButton;
    /**
     * Number of rows in the last familydata reply from loadFamilyMembers. It stays 0 until such a
     * reply arrives, so validateForm then treats the card as having a single member.
     */
    int  familyCount;
    /**
     * photoBase64 is the photo text the server returned in appData and gates the proceed button.
     * encodedPhotoString is the locally picked photo, Base64 with line breaks, which
     * uploadProfilePhoto sends.
     */
    String photoBase64,encodedPhotoString;
    LinearLayout otherStateLayout,transferLayout,applicationNoLayout,destSearchLayout,newRelationLayout,saveSectionLayout,searchDestButtonLayout;
    TextView applicationNumberText;
    StateProgressBar firstProgressBar,finishProgressBar;
    String destRationCardNo,destPlace,destinationRcNo;
    Bitmap photoBitmap;
    /**
     * Reused for every compression; savePhotoToCache resets it first so that old bytes never lead
     * the new image.
     */
    ByteArrayOutputStream photoStream = new ByteArrayOutputStream();
    byte[] photoBytes;
    RadioGroup mobileChangeGroup;
    RadioButton selectedDestCardRadio,selectedMobileRadio;
    RadioGroup destCardGroup;
    String applicationDate;
    CircleImageView profileImage;
    File pdfFile,  previewFile;

    /**
     * These enc* strings are written just before a request is queued and read later inside
     * getParams, which Volley calls when it builds the request body. Another method writing the
     * same field in between therefore changes what the earlier queued request sends.
     * functionCodeFour, "4", is the funCode of most requests here and is also passed to
     * UploadCertificate.
     */
    String photoUploadActivityCode="PhotoUpload",encDeleteOwnerFlag,encRcNoEdit,encRcNoPrint,encActivity,encFunCode,functionCodeFour ="4",encSearchRcNo,encReasonDelete,encDestState,encDestPlace,encTsoDestRc,encDestCardStatus,encDestTsoCode,encDestRcNo,encNewMobile,encMobileChangeFlag,encNewOwnerSlno,encDestReasonCode,encDestActivity,encSerialNo,encRelationAll;
    /**
     * destTsoFunCode "22" is used only by loadDestinationTsos; previewActivityCode and
     * printOptionValueOne feed printPreview.
     */
    String reasonForDeleteActivity="reasonForDelete",encPrintFunCode,destTsoFunCode="22",encObjectionsFlag,previewActivityCode="previewData",encPreviewAction,encPrintOption,encApplicationNo;
    /**
     * objectionsFlag starts at "0" and is replaced by the stored "OwnrshpChngeObjStatus" value or
     * by the server's objections field.
     */
    String objectionsFlag="0",adhaarActivityCode="getAdhaar";
    /**
     * Both "3" codes are sent only by loadDestinationStates, one as funCode and one as
     * destReason_code.
     */
    String destStateFunCodeThree="3",destReasonFunCodeThree="3",destStateActivityCode="getDestinationState",destTsoActivityCode="getDestinationTSO";

    /**
     * editFunCodeEight is the funCode of checkRationCardAvail; cardDeleteStatusKeyName is the
     * activity name of the first request onCreate makes.
     */
    String rcAvailActivityCode="rationcardAvail",editFunCodeEight="8",encApplNo,resetActivityName="resetAll",cardDeleteStatusKeyName="card_delete_status";
    String cardDeleteStatusKey,ownershipInitKey;
    String editIncompleteKeyValue="edit_incomplete";
    /**
     * noFlagValueN is encrypted in place of every destination field that the chosen reason code
     * does not use.
     */
    String noFlagValueN="N",printOptionValueOne="1";

    /**
     * Start empty rather than null so that validateForm can count relations before any broadcast
     * has arrived; ownershipReceiver replaces both lists.
     */
    ArrayList<String> relationNamesList = new ArrayList<String>();
    ArrayList<String> memberNamesList = new ArrayList<String>();
    /**
     * Used by savePhotoToCache to reach the cache directory.
     */
    Context activityContext = this;

    // Receives the members and their new relations chosen for the ownership change
    public BroadcastReceiver ownershipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The member and relation lists are taken as parallel, entry n of each belonging to
            // the same member. For example, members ["3","5"] and relations ["2","4"] join to
            // "3,5" and "2,4", which validateForm appends after the new owner. Each broadcast
            // replaces the earlier choice rather than adding to it.
            memberNamesList = intent.getStringArrayListExtra("memberAll");
            relationNamesList = intent.getStringArrayListExtra("relationall");
            relationAllCsv = TextUtils.join(",", relationNamesList);
            memberAllCsv = TextUtils.join(",", memberNamesList);
        }
    };

    /**
     * Turns photoBitmap into the upload string and a cache copy. It compresses to JPEG at quality
     * 50 into photoStream, Base64-encodes the bytes with line breaks into encodedPhotoString, then
     * writes them over profileImage.jpeg in the cache directory. With a null bitmap nothing
     * changes, and encodedPhotoString keeps its earlier value.
     */
    public void savePhotoToCache() {
        // The file name is fixed, so each pick overwrites the previous cache copy.
        File imageFile = new File(activityContext.getCacheDir(), "profileImage.jpeg");
        Log.e("profilePic", imageFile.toString());
        File cacheFile = null;
        if (photoBitmap != null) {
            // Without the reset, a second pick would append its JPEG after the first and the
            // upload would carry both.
            photoStream.reset();
            photoBitmap.compress(Bitmap.CompressFormat.JPEG, 50, photoStream);
            photoBytes = photoStream.toByteArray();
            // Base64.DEFAULT wraps lines, unlike the NO_WRAP used for encrypted fields;
            // uploadProfilePhoto sends this text as it is.
            encodedPhotoString = Base64.encodeToString(photoBytes, Base64.DEFAULT);
            Log.e("encodedImage", encodedPhotoString.toString());
            if (photoBytes != null) {
                try {
                    // Write failures are only printed. encodedPhotoString is already set, so an
                    // upload can still go ahead without the cache file.
                    FileOutputStream fos = new FileOutputStream(imageFile);
                    try {
                        fos.write(photoBytes);
                    } finally {
                        fos.close();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                cacheFile = imageFile;
            }
        }
        if (!String.valueOf(cacheFile).equals("null")) {
            new File(String.valueOf(cacheFile));
        }
    }

    /**
     * Checks the form in a fixed order and reports only the first failure, as a toast or, for
     * missing relations, a dialog. It also reads the three text inputs and builds
     * newOwnerSelection and relationSelection, so saveOwnership relies on it having run first. It
     * returns true only when no check fails and, if a mobile change was chosen, a number was
     * entered.
     */
    public boolean validateForm() {
        int relationCount;
        boolean validDetails;
        String message;
        relationCount = relationNamesList.size();

        destRationCardNo = destRationCardInput.getText().toString();
        destPlace = destPlaceText.getText().toString();
        mobileNumber = mobileNumberInput.getText().toString();
        // A missing mobile number only marks the field and sets validDetails; the later checks
        // still run. So a missing reason, for example, is toasted instead, and the false from the
        // mobile check is returned only once every other check passes.
        if (mobileChangeFlag.equals("Y") && mobileNumber.equals("")) {
            mobileNumberInput.setFocusable(true);
            mobileNumberInput.setError("Please Enter Mobile Number");
            validDetails = false;
        } else {
            validDetails = true;
        }
        memberNamesList.size();
        // Fewer than two family rows means only the new owner is sent, with relation "1".
        // Otherwise the owner leads both lists: owner serial "2", memberAllCsv "3,5" and
        // relationAllCsv "4,6" give newOwnerSelection "2,3,5" and relationSelection "1,4,6".
        if (familyCount < 2) {
            newOwnerSelection = selectedNewOwnerSerial;
            relationSelection = "1";
        } else {
            newOwnerSelection = selectedNewOwnerSerial +","+ memberAllCsv;
            relationSelection = "1,"+relationAllCsv ;
        }

        // -1 is what RadioGroup reports when no button is checked.
        if (deleteOwnerGroup.getCheckedRadioButtonId() == -1) {
            message = "Please Check Delete Owner Status";
        } else if (relationCount + 1 < familyCount) {
            new DialogHelper().showDialog(ChangeOwnerShipActivity.this, "Set New Relation For All Member", R.drawable.network_error);
            return false;
        } else if (newOwnerSpinner.getSelectedItem() == null || newOwnerSpinner.getSelectedItem().toString().trim().equals("Select Member")) {
            newOwnerSpinner.setFocusable(true);
            message = "Please Select New Owner";
        } else if (reasonSpinner.getSelectedItem() == null || reasonSpinner.getSelectedItem().toString().trim().equals("Select")) {
            message = "Please Select Reason";
        } else if (selectedReasonCode.equals("6")) {
            if (destStateSpinner.getSelectedItem() == null || destStateSpinner.getSelectedItem().toString().trim().equals("Select State"))
                message = "Please Select State";
            else if (destPlace.equals("")){
                destPlaceText.setError("Enter Place");
                message = "Please Enter Place";
            } else
                return validDetails;
        } else if (selectedReasonCode.equals("2")) {
            if (destTsoSpinner.getSelectedItem() == null || destTsoSpinner.getSelectedItem().toString().trim().equals("Select"))
                message = "Please Select Destination TSO";
            else if (destCardGroup.getCheckedRadioButtonId() == -1)
                message = "Please Check Destination Card Status Yes or No";
            else
                return validDetails;
        } else
            return validDetails;
        // Reached only from the branches that set message; the relation check returns before this
        // point.
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        return false;
    }
    /**
     * The path must match the one printPreview writes. Above API 29 it is the app's own Downloads
     * folder, otherwise the app's cache folder. getUriForFile throws
     * IllegalArgumentException unless the file lies under a path configured for this provider
     * authority.
     */
    public void openPreviewPdf() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
            pdfFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/changeOwnershipPreview.pdf");
        else
            pdfFile = new File(getCacheDir(), "/changeOwnershipPreview.pdf");


        Uri fileURI = FileProvider.getUriForFile(this, "in.gov.telvolix.enterationcard.provider", pdfFile);
        Log.e("create pdf uri path==>", fileURI + "");
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(fileURI, "application/pdf");
            // setFlags replaces any earlier flags, so the read and write grants are added after
            // it. Without the grants the viewer could not open the provider Uri.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //For read permission
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // ActivityNotFoundException here means no installed app handles "application/pdf".
            startActivity(intent);
        } catch (ActivityNotFoundException e) {

            Toast.makeText(getApplicationContext(), "There is no any PDF Viewer", Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Sends the typed destination card number and the TSO code selected in destTsoSpinner to
     * surrenderCardUrl, with activity "rationcardAvail" and funCode "8". On success it shows the
     * server's message and reveals the save button that the destination-card "Yes" radio hid. An
     * "error" status clears the typed number so that it must be entered and searched again.
     */
    public void checkRationCardAvail() {
        // Re-read because the previous reply may have rotated the key stored under "member_keys".
        memberKey = prefs.getString("member_keys", "Error");
        destRationCardNo = destRationCardInput.getText().toString();

        try {
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(),rcAvailActivityCode.getBytes()), Base64.NO_WRAP);
            encSearchRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), destRationCardNo.getBytes()), Base64.NO_WRAP);
            encFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), editFunCodeEight.getBytes()), Base64.NO_WRAP);
            // selectedDestTsoCode is set by the destTsoSpinner listener in loadDestinationTsos and
            // is "0" while the placeholder is selected.
            encDestTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), selectedDestTsoCode.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        // Not cancelable, so the user cannot work with the form while the request is pending; both
        // listeners dismiss it.
        progressDialog.setCancelable(false);

        RequestQueue availRationQueue = getRequestQueue();
        Request<String> availrationRequest = new StringRequest(Request.Method.POST, ApiUrls.surrenderCardUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("checkAvailRation", response.toString());
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    if (status.equals("success")) {
                        // The reply's initKey replaces "member_keys", and the next request
                        // encrypts with this value.
                        memberKey = object.getString("initKey");
                        JSONObject jsonObject = object.getJSONObject("data");
                        rcAvailMessage = jsonObject.getString("data");
                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("member_keys", memberKey);
                        editor.apply();
                        new DialogHelper().showDialog(ChangeOwnerShipActivity.this, rcAvailMessage, R.drawable.ic_success);
                        // Revealed only on success, so a destination card number the server
                        // rejects cannot be saved with reason "2" and a "Yes" answer.
                        saveOwnershipButton.setVisibility(View.VISIBLE);
                    }
                    else if (status.equals("error")) {
                        destRationCardInput.setText("");
                        String errorResponse = new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        // The server's "Invalid Activity" text is shown as "Network Slow"; any
                        // other errorMessage is shown as sent. Several handlers below repeat this
                        // mapping.
                        if (errorResponse.equals("Invalid Activity"))
                            new DialogHelper().showDialog(ChangeOwnerShipActivity.this, "Network Slow", R.drawable.network_error);
                        else
                            new DialogHelper().showDialog(ChangeOwnerShipActivity.this, errorResponse, R.drawable.data_error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());
                // Errors of type NetworkError show nothing. The TimeoutError branch shows the timeout toast, and any
                // other error shows a dialog.
                if (error instanceof NetworkError) {
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(ChangeOwnerShipActivity.this, "Error Loading", R.drawable.network_error);

                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> passParams = new HashMap<String, String>();
                passParams.put("activity", encActivity);
                passParams.put("initHash", initHash);
                passParams.put("rcNo", encSearchRcNo);
                passParams.put("funCode", encFunCode);
                passParams.put("tso_trans", encDestTsoCode);

                return passParams;
            }
        };
        // Each attempt waits 5000 ms, with Volley's default retry count and backoff multiplier;
        // every request in this class uses the same policy.
        availrationRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        availRationQueue.add(availrationRequest);
    }
    /**
     * Sends "getAdhaar" with the card number to adhaarDetailsUrl. For each returned member whose
     * uid_no and uid_no_entry both contain the text null and whose nri contains N, a dialog offers
     * to open AdhaarDetails, so several such members produce several dialogs. The reason spinner
     * calls this for reason codes other than 1, 2, 3 and 6.
     */
    public void loadAadhaarDetails() {
        memberKey = prefs.getString("member_keys", "Error");
        try {
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), adhaarActivityCode.getBytes()), Base64.NO_WRAP);
            encRcNoEdit = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue familymemberQueue = getRequestQueue();
        Request<String> familymemberRequest = new StringRequest(Request.Method.POST, ApiUrls.adhaarDetailsUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("AdhaarResponse", response.toString());
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    if (status.equals("success")) {
                        memberKey = object.getString("initKey");
                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("member_keys", memberKey);
                        editor.apply();

                        JSONArray jsonArray = object.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            AadhaarMember aadhaarMember = new AadhaarMember();
                            aadhaarMember.setUidNo(jsonObject.optString("uid_no"));
                            aadhaarMember.setUidNoEntry(jsonObject.optString("uid_no_entry"));
                            aadhaarMember.setNri(jsonObject.optString("nri"));
                            // getString throws when a key is absent, which ends the loop through
                            // the JSONException catch; the optString calls above fall back to an
                            // empty string instead. contains is a substring test, and getString
                            // returns the text null for a JSON null, so such values match too.
                            if (jsonObject.getString("uid_no").contains("null") &&
                                    jsonObject.getString("uid_no_entry").contains("null")&&
                                    jsonObject.getString("nri").contains("N")) {
                                View.OnClickListener onYesActivity = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent adhaarIntent = new Intent(getApplicationContext(), AdhaarDetails.class);
                                        startActivity(adhaarIntent);
                                    }
                                };
                                new DialogHelper().showDialogWithListener(ChangeOwnerShipActivity.this, "Aadhaar Number Not Seeded For Members.You Want to add ?", R.drawable.data_error, onYesActivity);
                            }
                        }
                    } else if (status.equals("error")) {
                        String errorResponse = new JSONObject(response).getJSONObject("data").getString("errorMessage");

                        if (errorResponse.equals("Invalid Activity"))
                            new DialogHelper().showDialog(ChangeOwnerShipActivity.this, "Network Slow", R.drawable.network_error);
                        else
                            new DialogHelper().showDialog(ChangeOwnerShipActivity.this, errorResponse, R.drawable.data_error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getAdhaarErrorResponse", error.toString());
                if (error instanceof NetworkError) {
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(ChangeOwnerShipActivity.this, "Error in  Loading Adhaar Details", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encActivity);
                params.put("rcNo", encRcNoEdit);
                params.put("initHash", initHash);

                return params;
            }
        };
        familymemberRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        familymemberQueue.add(familymemberRequest);
    }
    /**
     * Request code 1 pairs with pickProfileImage. If the bitmap cannot be read, the pick is
     * dropped and the previous photo stays in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            // Handles only request code 1 from pickProfileImage, with a successful result and a
            // content Uri. The "data" bitmap extra that the crop extras ask for is not read.
            if (requestCode == 1 && resultCode == RESULT_OK && data != null && (data.getData() != null)) {

                try {
                    Uri pickedImageUri = data.getData();
                    try {
                        // Any failure while decoding becomes a null bitmap, which is handled just
                        // below.
                        photoBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), pickedImageUri);
                    } catch (Exception e) {
                        photoBitmap = null;
                    }
                    if (photoBitmap == null) {
                        Toast.makeText(getApplicationContext(), "Unable to read the selected image", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // photoBitmap must be set before savePhotoToCache, which reads the field. The
                    // view shows the Uri, while the encoded JPEG is built from the decoded bitmap.
                    profileImage.setImageURI(pickedImageUri);
                    savePhotoToCache();
                    ImageSaver.saveImage(this, pickedImageUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
    }
    @Override
    public void onClick(View v) {
        // Views are compared by identity, and each tapped view matches at most one of the branches
        // below. Save runs only after validateForm has passed and built the selections that
        // saveOwnership reads.
        if (v == saveOwnershipButton) {
            if (validateForm()) {
                saveOwnership();
            }
        }

        // The search control checks the typed destination card number and, on success, reveals the
        // save button.
        if (v == searchDestButtonLayout) {
            checkRationCardAvail();
        }
        if (v == uploadPhotoLayout) {
            pickProfileImage();
        }
        if (v == uploadPhotoButton) {
            uploadProfilePhoto();
        }
        if (v == proceedButton){
            // photoBase64 is set only from the appData photo in a loadApplicationDetails reply, so
            // proceeding needs a photo already stored on the server, not merely picked. The values
            // "null", ":" and "" count as no photo.
            if (photoBase64 == null || photoBase64.equals("null") || photoBase64.equals(":")||photoBase64.equals("")) {
                new DialogHelper().showDialog(this, "Please Upload New Owner Image", R.drawable.network_error);
            } else {
                // Uses the same extras as the "Submitted Application" branch of
                // loadApplicationDetails: function code "4", application number, the
                // name-correction URL, the screen title and the objections flag.
                Intent uploadCertificateIntent = new Intent(getApplicationContext(), UploadCertificate.class);
                uploadCertificateIntent.putExtra("functionCode", functionCodeFour);
                uploadCertificateIntent.putExtra("ApplicationNumber", applicationNo);
                uploadCertificateIntent.putExtra("getMemberURL", ApiUrls.nameCorrectionUrl);
                uploadCertificateIntent.putExtra("activityName", "Change Ownership");
                uploadCertificateIntent.putExtra("objections", objectionsFlag);
                startActivity(uploadCertificateIntent);

            }
        }
        if (v == resetButton) {
            // The reset request is sent only after YES; NO just cancels the dialog.
            AlertDialog.Builder resetAlert = new AlertDialog.Builder(v.getContext());
            resetAlert.setTitle("Confirm To Reset Your Application...?");
            resetAlert.setMessage("Are you sure?");
            resetAlert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    resetApplication();
                }
            });
            resetAlert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            resetAlert.show();
        }

        // When the permission is not granted, this tap only asks for it and no preview is made.
        if (v == previewButton) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                printPreview();
            }
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here. Views and session values must be in place before
        // loadCardDeleteStatus near the end, because that request encrypts memberKey, serviceIv
        // and rationCardNo and its reply writes into the views.
        setContentView(R.layout.activity_change_owner_ship);

        toolbar = (Toolbar) findViewById(R.id.toolbarId);
        TextView activityNameText = toolbar.findViewById(R.id.activityNameText);
        toolbar.setTitle("");
        activityNameText.setText("Change Ownership");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        progressDialog = new ProgressDialog(this);

        // A VmPolicy built with no detect options replaces the process-wide VM policy with one
        // that checks nothing.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        radioClickLayout = (LinearLayout) findViewById(R.id.radioClickLayout);
        deleteReasonLabel = (TextView) findViewById(R.id.changeText);
        deleteOwnerGroup = (RadioGroup) findViewById(R.id.radioDeleteGroups);
        rationCardNumberText = (TextView) findViewById(R.id.rationCardNumberText);
        reasonSpinner = (Spinner) findViewById(R.id.resonDeleteSpinner);
        deletedOwnerLayout = (LinearLayout) findViewById(R.id.deletedOwnerLayout);
        newOwnerSpinner = (Spinner) findViewById(R.id.newOwnerSpinner);
        saveOwnershipButton = (Button) findViewById(R.id.buttonSaveNewOwner);

        uploadPhotoLayout = (FrameLayout) findViewById(R.id.uploadOwnerImage);
        profileImage = (CircleImageView) findViewById(R.id.imgProfile);
        ImageView changePhotoButton = (ImageView) findViewById(R.id.btnProfileChange);

        uploadPhotoButton = (Button) findViewById(R.id.buttonUploadProfilePic);
        newRelationLayout = (LinearLayout) findViewById(R.id.newAddedRelationLayout);

        resetButton = (Button) findViewById(R.id.resetRelation);
        previewButton = (Button) findViewById(R.id.previewRelation);
        proceedButton = (Button) findViewById(R.id.proceedRelation);
        saveSectionLayout = (LinearLayout) findViewById(R.id.saveSectionLayout);

        otherStateLayout = (LinearLayout) findViewById(R.id.otherStateLayout);
        destStateSpinner = (Spinner) findViewById(R.id.spinnerDestState);
        destPlaceText = (EditText) findViewById(R.id.destPlaceText);
        destTsoSpinner = (Spinner) findViewById(R.id.destTsoSpinner);
        transferLayout = (LinearLayout) findViewById(R.id.transferLayout);
        destCardGroup = (RadioGroup) findViewById(R.id.radioDestCard);
        destRationCardInput = (EditText) findViewById(R.id.getDestRationCardNo);
        searchDestButtonLayout = (LinearLayout) findViewById(R.id.searchDestRationNo);
        destSearchLayout = (LinearLayout) findViewById(R.id.detRationSerachLayout);
        applicationNumberText = findViewById(R.id.applNumberText);
        deletedMemberNameText = (TextView) findViewById(R.id.deletedMemberName);
        deletedMemberAgeText = (TextView) findViewById(R.id.deletedMemberAge);
        deletedMemberGenderText = (TextView) findViewById(R.id.deletedMemberGender);
        applicationNoLayout = (LinearLayout) findViewById(R.id.applicationNoLayout);

        deletedMemberSlNoText = (TextView) findViewById(R.id.deletedMemSlNo);
        deletedMemberDobText = (TextView) findViewById(R.id.deletedMemberDob);
        transferOwnerLayout = (LinearLayout) findViewById(R.id.transferOwnerLayout);
        transferSerialText = (TextView) findViewById(R.id.transferMemSlNo);
        transferNameText = (TextView) findViewById(R.id.transferMemberName);
        ownerDestTsoText = (TextView) findViewById(R.id.ownerDestTso);
        destCardNoText = (TextView) findViewById(R.id.destCardNo);

        mobileChangeGroup = (RadioGroup) findViewById(R.id.radioMobileGroups);
        mobileNumberInput = (EditText) findViewById(R.id.mobNumberText);
        firstProgressBar = findViewById(R.id.progress_ownership_first);
        finishProgressBar = findViewById(R.id.progessbar_ownership_finish);
        firstProgressBar.setStateDescriptionData(progressLabels);

        // If a key is missing, the "Error" default is used as it is. serviceIv is the IV for every
        // encryption on this screen, and initHash is sent unencrypted with every request.
        memberKey = prefs.getString("member_keys", "Error");
        serviceIv = prefs.getString("servc_iv", "Error");
        initHash = prefs.getString("servc_init_hash", "Error");
        rationCardNo = prefs.getString("rc_no", "Error");
        rationCardNumberText.setText(rationCardNo);

        reasonList = new ArrayList<>();
        reasonNames = new ArrayList<>();
        possibleOwnerList = new ArrayList<>();
        ownerNames = new ArrayList<>();
        stateList = new ArrayList<>();
        stateNames = new ArrayList<>();
        tsoList = new ArrayList<>();
        tsoNames = new ArrayList<>();

        pendingServiceList = new ArrayList<>();
        ownerRecyclerView = (RecyclerView) findViewById(R.id.ownerRecyclerView);
        ownerLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        ownerRecyclerView.setLayoutManager(ownerLayoutManager);
        ownerRecyclerView.setHasFixedSize(true);
        familyMemberList = new ArrayList<>();

        savedOwnerRecyclerView = (RecyclerView) findViewById(R.id.savedOwnerRecyclerView);
        savedOwnerLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        savedOwnerRecyclerView.setLayoutManager(savedOwnerLayoutManager);
        savedOwnerRecyclerView.setHasFixedSize(true);
        savedOwnerList = new ArrayList<>();

        // These sections stay hidden until a radio choice or server data reveals them.
        radioClickLayout.setVisibility(View.GONE);
        otherStateLayout.setVisibility(View.GONE);
        newRelationLayout.setVisibility(View.GONE);
        transferLayout.setVisibility(View.GONE);
        destSearchLayout.setVisibility(View.GONE);
        deletedOwnerLayout.setVisibility(View.GONE);
        transferOwnerLayout.setVisibility(View.GONE);

        saveOwnershipButton.setOnClickListener(this);
        uploadPhotoLayout.setOnClickListener(this);
        uploadPhotoButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        proceedButton.setOnClickListener(this);
        searchDestButtonLayout.setOnClickListener(this);

        // First request of the screen; it uses the memberKey read just above rather than
        // re-reading preferences.
        loadCardDeleteStatus();

        deleteOwnerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The radio's text decides the flag: "Yes" gives "Y" with the delete caption, and
                // "No" gives "N" with the change caption. Any other text returns early, after
                // radioClickLayout has already been shown.
                selectedDeleteRadio = findViewById(checkedId);
                radioClickLayout.setVisibility(View.VISIBLE);
                if (selectedDeleteRadio.getText().equals("Yes")){
                    deleteReasonLabel.setText("Reason for Owner delete*");
                    deleteOwnerFlagText="Y";
                }else if (selectedDeleteRadio.getText().equals("No")) {
                    deleteReasonLabel.setText("Reason For Owner Change*");
                    deleteOwnerFlagText="N";
                } else
                    return;
                // Views that depended on the previous answer are hidden, and
                // loadApplicationDetails runs again with the new flag so that the reason and owner
                // lists match it.
                ownerRecyclerView.setVisibility(View.GONE);
                otherStateLayout.setVisibility(View.GONE);
                transferLayout.setVisibility(View.GONE);
                loadApplicationDetails();
            }

        });

        destCardGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // "Yes" hides the save button until checkRationCardAvail succeeds; "No" shows it
                // at once, since no destination card number is then sent.
                selectedDestCardRadio = findViewById(checkedId);
                if (selectedDestCardRadio.getText().equals("Yes")){
                    destCardAvailFlag="Y";
                    destSearchLayout.setVisibility(View.VISIBLE);
                    saveOwnershipButton.setVisibility(View.GONE);
                }
                else if (selectedDestCardRadio.getText().equals("No")) {
                    destCardAvailFlag="N";
                    destSearchLayout.setVisibility(View.GONE);
                    saveOwnershipButton.setVisibility(View.VISIBLE);
                }
            }
        });
        mobileChangeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The number field is shown only for "Yes". On "No" the flag resets, so
                // validateForm and saveOwnership ignore any number still typed.
                selectedMobileRadio = findViewById(checkedId);
                if (selectedMobileRadio.getText().equals("Yes")){
                    mobileNumberInput.setVisibility(View.VISIBLE);
                    mobileChangeFlag="Y";

                }
                else if (selectedMobileRadio.getText().equals("No")) {
                    mobileChangeFlag="N";
                    mobileNumberInput.setVisibility(View.GONE);
                }
            }
        });
        // Any local broadcast with the action "OwnershipChange" updates the relation lists; the
        // receiver is removed again in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(ownershipReceiver, new IntentFilter("OwnershipChange"));

    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered first so it cannot run on a destroyed screen. Stopping the
        // queue halts its dispatchers, and clearing the field lets getRequestQueue build a new
        // queue if asked again.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(ownershipReceiver);
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * One lazily created Volley queue, shared by every request of this activity.
     */
    private RequestQueue requestQueue;

    private RequestQueue getRequestQueue() {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(ChangeOwnerShipActivity.this);
        return requestQueue;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves to eServicesActivity and finishes this screen, instead of returning to
        // whatever screen lay beneath.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(ChangeOwnerShipActivity.this, eServicesActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item, including the toolbar's up arrow, behaves like the back key.
        Intent i = new Intent(ChangeOwnerShipActivity.this, eServicesActivity.class);
        startActivity(i);
        finish();
        return true;
    }
    /**
     * Fetches destination states for reason "6" from commonFunctionUrl with activity
     * "getDestinationState" and both function codes "3". The reply rebuilds stateList and
     * stateNames with a "Select State" placeholder of code "0" at index 0, so a spinner position
     * is also a stateList index. Items A and B give [placeholder, A, B], and position 2 selects
     * B's code.
     */
    public void loadDestinationStates() {
        // This method keeps the key in printInitKey rather than memberKey; both read and write the
        // same "member_keys" entry.
        printInitKey = prefs.getString("member_keys", "Error");

        try {

            encDestActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), printInitKey.getBytes(), destStateActivityCode.getBytes()), Base64.NO_WRAP);
            encFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), printInitKey.getBytes(), destStateFunCodeThree.getBytes()), Base64.NO_WRAP);
            encDestReasonCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), printInitKey.getBytes(), destReasonFunCodeThree.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue familymemberQueue = getRequestQueue();
        Request<String> familymemberRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("Destination_Response", response.toString());
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    if (status.equals("success")) {
                        printInitKey = object.getString("initKey");
                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("member_keys", printInitKey);
                        editor.apply();
                        stateList.clear();
                        stateNames.clear();

                        JSONArray jsonArray = object.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            StateItem stateItem = new StateItem();

                            // The placeholder is added on the first pass only, so an empty data
                            // array leaves both lists empty with no placeholder.
                            if (i == 0) {
                                stateItem.setStateCode("0");
                                stateItem.setStateName("Select State");
                                stateList.add(stateItem);
                                // A fresh item, so the placeholder is not overwritten by the first
                                // server row's code and name.
                                stateItem = new StateItem();
                                stateNames.add("Select State");
                                destStateSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, stateNames));

                            }
                            stateItem.setStateCode(jsonObject.optString("stateCode"));
                            stateItem.setStateName(jsonObject.optString("stateName"));
                            stateList.add(stateItem);

                            stateNames.add(jsonObject.optString("stateName"));
                            // The adapter and listener are replaced on every pass; only the last
                            // ones, covering the full list, remain.
                            destStateSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, stateNames));
                            destStateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                    // Selecting the placeholder sets "0"; validateForm rejects it
                                    // by its label, not by this code.
                                    selectedDestStateCode = stateList.get(pos).getStateCode();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());
                if (error instanceof NetworkError) {
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(ChangeOwnerShipActivity.this, "Error Loading Reason List", R.drawable.network_error);

                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encDestActivity);
                params.put("initHash", initHash);
                params.put("funCode", encFunCode);
                params.put("destReason_code", encDestReasonCode);

                return params;
            }
        };

        familymemberRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        familymemberQueue.add(familymemberRequest);
    }
    /**
     * Asks for destination TSOs with function code "22" and the current card number. tsoNames and
     * tsoList are cleared when the reply arrives.
     */
    public void loadDestinationTsos() {
        memberKey = prefs.getString("member_keys", "Error");
        try {

            encDestActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), destTsoActivityCode.getBytes()), Base64.NO_WRAP);
            encFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), destTsoFunCode.getBytes()), Base64.NO_WRAP);
            encTsoDestRc = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue familymemberQueue = getRequestQueue();
        Request<String> familymemberRequest = new StringRequest(Request.Method.POST, ApiUrls.transferMemberAltUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("DestinationTso_Response", response.toString());
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    if (status.equals("success")) {
                        memberKey = object.getString("initKey");
                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("member_keys", memberKey);
                        editor.apply();
                        tsoNames.clear();
                        tsoList.clear();

                        JSONArray jsonArray = object.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            TsoItem tsoItem = new TsoItem();

                            // Index 0 of tsoList is the "Select" placeholder with code "0", which
                            // keeps spinner positions aligned with tsoList.
                            if (i == 0) {
                                tsoItem.setTsoCode("0");
                                tsoItem.setTsoName("Select");
                                tsoList.add(tsoItem);
                                tsoItem = new TsoItem();
                                tsoNames.add("Select");
                                destTsoSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, tsoNames));

                            }
                            tsoItem.setTsoCode(jsonObject.optString("tsoCode"));
                            tsoItem.setTsoName(jsonObject.optString("tsoName"));
                            tsoList.add(tsoItem);

                            // The label joins code and name, so code "12" and name "X" show as
                            // "12-X"; tsoList keeps them apart.
                            tsoNames.add(jsonObject.optString("tsoCode")+"-"+jsonObject.optString("tsoName"));
                            destTsoSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, tsoNames));
                            destTsoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                    // The code read here is what checkRationCardAvail and
                                    // saveOwnership encrypt as the destination TSO.
                                    selectedDestTsoCode = tsoList.get(pos).getTsoCode();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        }
                    } else if (status.equals("error")) {
                        String errorResponse = new JSONObject(response).getJSONObject("data").getString("errorMessage");

                        if (errorResponse.equals("Invalid Activity"))
                            new DialogHelper().showDialog(ChangeOwnerShipActivity.this, "Network Slow", R.drawable.network_error);
                        else
                            new DialogHelper().showDialog(ChangeOwnerShipActivity.this, errorResponse, R.drawable.data_error);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());
                if (error instanceof NetworkError) {
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(ChangeOwnerShipActivity.this, "Error Loading Tso List", R.drawable.network_error);

                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encDestActivity);
                params.put("initHash", initHash);
                params.put("rcNo", encTsoDestRc);
                params.put("funCode", encFunCode);
                return params;
            }
        };

        familymemberRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        familymemberQueue.add(familymemberRequest);
    }
    /**
     * Sends "reasonForDelete" with the delete flag, reason code and chosen owner serial to
     * ownershipChangeUrl, and shows the returned familydata rows through OwnershipAdapter. It runs
     * whenever the owner spinner moves to a real member. This reply is not checked for a status
     * before its initKey and familydata are read.
     */
    public void loadFamilyMembers() {
        // The reason code is encrypted into the request, so without one the method stops and the
        // owner spinner goes back to position 0. The owner listener ignores position 0, so this
        // does not call back into here.
        if (selectedReasonCode == null) {
            Toast.makeText(getApplicationContext(), "Please Select Reason", Toast.LENGTH_SHORT).show();
            newOwnerSpinner.setSelection(0);
            return;
        }
        memberKey = prefs.getString("member_keys", "Error");
        // The list is cleared both here and again when the reply arrives, so rows from an earlier
        // owner choice are not mixed with new ones.
        familyMemberList.clear();
        try {
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), reasonForDeleteActivity.getBytes()), Base64.NO_WRAP);
            encFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), functionCodeFour.getBytes()), Base64.NO_WRAP);
            encRcNoEdit = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
            encDeleteOwnerFlag = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), deleteOwnerFlagText.getBytes()), Base64.NO_WRAP);
            encReasonDelete = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), selectedReasonCode.getBytes()), Base64.NO_WRAP);
            encNewOwnerSlno = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(),selectedNewOwnerSerial.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue familymemberQueue = getRequestQueue();
        Request<String> familymemberRequest = new StringRequest(Request.Method.POST, ApiUrls.ownershipChangeUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("responseString", response.toString());
                try {
                    JSONObject object = new JSONObject(response);
                    // getString throws if initKey is missing, and the catch then skips the whole
                    // reply, family rows included.
                    memberKey = object.getString("initKey");

                    prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("member_keys", memberKey);
                    editor.apply();
                    familyMemberList.clear();
                    // Processed only when the key exists and its value is not the text "null";
                    // otherwise familyCount keeps its earlier value.
                    if (object.has("familydata")){
                        if (!object.optString("familydata").equals("null")) {
                            JSONArray familyDataArray = object.getJSONArray("familydata");
                            // familyCount is the number of returned rows, which validateForm
                            // compares with the relations received plus one for the new owner.
                            familyCount = familyDataArray.length();
                            ownerRecyclerView.setVisibility(View.VISIBLE);
                            Log.e("length", String.valueOf(familyCount));
                            for (int i = 0; i < familyDataArray.length(); i++) {
                                JSONObject dataObject = familyDataArray.getJSONObject(i);
                                FamilyMemberItem familyMemberItem = new FamilyMemberItem();

                                familyMemberItem.setSerialNo(dataObject.optString("serial_no"));
                                familyMemberItem.setNameMal(dataObject.optString("name_mal"));
                                familyMemberItem.setSex(dataObject.optString("sex"));
                                familyMemberItem.setAge(dataObject.optString("age"));
                                familyMemberItem.setRelationName(dataObject.optString("relation_name"));
                                familyMemberList.add(familyMemberItem);
                            }

                            // A new adapter is built for each reply and receives the owner serial
                            // and delete flag as they are at this moment.
                            ownerAdapter = new OwnershipAdapter(familyMemberList, getApplicationContext(),selectedNewOwnerSerial,deleteOwnerFlagText);

                            ownerRecyclerView.setAdapter(ownerAdapter);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());
                if (error instanceof NetworkError) {
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(ChangeOwnerShipActivity.this, "Error Loading Reason List", R.drawable.network_error);

                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encActivity);
                params.put("initHash", initHash);
                params.put("rcNo", encRcNoEdit);
                params.put("ownerDel", encDeleteOwnerFlag);
                params.put("new_owner_slno",encNewOwnerSlno);
                params.put("reasonforDel",encReasonDelete);

                return params;
            }
        };

        familymemberRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        familymemberQueue.add(familymemberRequest);
    }
    /**
     * Loads the application state for the current delete flag with activity "deleteOwner" from
     * ownershipChangeUrl. A success reply stores the key, status and objections flag, then walks
     * optional sections in a fixed order: appData, Possible owners, ReasonData, transMemData,
     * deletedOwnerData and transOwnerData. Each section is used only when its key exists and is
     * not the text "null", and a JSONException in one section skips every later one.
     */
    public void loadApplicationDetails() {

        memberKey = prefs.getString("member_keys", "Error");
        // The net effect of these lines is the stored "OwnrshpChngeObjStatus" value, or "0" when
        // nothing is stored yet.
        objectionsFlag = prefs.getString("OwnrshpChngeObjStatus", "Error");
        if (objectionsFlag.equals("Error"))
            objectionsFlag = "0";
        else
            objectionsFlag = prefs.getString("OwnrshpChngeObjStatus", "Error");

        // Only the label lists are cleared here; possibleOwnerList and reasonList are cleared when
        // their sections arrive.
        ownerNames.clear();
        reasonNames.clear();
        try {
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), deleteOwnerActivity.getBytes()), Base64.NO_WRAP);
            encFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), functionCodeFour.getBytes()), Base64.NO_WRAP);
            encRcNoEdit = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
            encDeleteOwnerFlag = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), deleteOwnerFlagText.getBytes()), Base64.NO_WRAP);
            encObjectionsFlag = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), objectionsFlag.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue familymemberQueue = getRequestQueue();
        Request<String> familymemberRequest = new StringRequest(Request.Method.POST, ApiUrls.ownershipChangeUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("firstresponseString", response.toString());
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    if (status.equals("success")) {
                        memberKey = object.getString("initKey");
                        // getString throws on a missing applNo, appStatus, applDate or objections,
                        // which skips the rest of the reply.
                        applicationNo = object.getString("applNo");
                        applicationStatus = object.getString("appStatus");
                        applicationDate = object.getString("applDate");
                        objectionsFlag = object.getString("objections");

                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("member_keys", memberKey);
                        // The status and objections flag are kept in preferences, and the next
                        // call of this method sends that objections flag.
                        editor.putString("application_status", applicationStatus);
                        editor.putString("OwnrshpChngeObjStatus", objectionsFlag);
                        editor.apply();

                        // An application number that is empty or the text "null" hides its row;
                        // otherwise the number is shown.
                        if (applicationNo.equals("") || applicationNo.equals("null") || applicationNo.equals(null)) {
                            applicationNoLayout.setVisibility(View.GONE);

                        } else {
                            applicationNoLayout.setVisibility(View.VISIBLE);
                            applicationNumberText.setText(applicationNo);
                        }

                        // Without edit_incomplete in the reply, editIncompleteFlag and
                        // incompleteRemark keep whatever an earlier reply set, which is null at
                        // first.
                        if (object.has("edit_incomplete")) {
                            editIncompleteFlag = object.getString("edit_incomplete");
                            incompleteRemark = object.getString("remark_incomplete");
                        }
                        // Editing is offered only when objections is "1" and edit_incomplete is
                        // "1"; putting the constant first avoids a NullPointerException while the
                        // flag is null. The status branches below are skipped in that case, as
                        // they belong to the same else-if chain.
                        if (objectionsFlag.equals("1") && "1".equals(editIncompleteFlag)) {
                            try {
                                // A BadTokenException from showing this dialog is caught and
                                // ignored, so no edit offer appears then.
                                new DialogHelper().showDialogWithListener(ChangeOwnerShipActivity.this,
                                        "Your Application is Incomplete! Reason is : " + incompleteRemark + " \nYou may edit the application",
                                        R.drawable.ic_pencil_edit, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                editApplication();
                                            }

                                        });
                            } catch (WindowManager.BadTokenException e) {

                            }

                        } else if (applicationStatus.equals("Submitted Application")) {
                            // A status of exactly "Submitted Application" opens UploadCertificate
                            // directly, with the same extras the proceed button sends.
                            Intent uploadCertificateIntent = new Intent(ChangeOwnerShipActivity.this, UploadCertificate.class);
                            uploadCertificateIntent.putExtra("functionCode", functionCodeFour);
                            uploadCertificateIntent.putExtra("ApplicationNumber", applicationNo);
                            uploadCertificateIntent.putExtra("getMemberURL", ApiUrls.nameCorrectionUrl);
                            uploadCertificateIntent.putExtra("activityName", "Change Ownership");
                            uploadCertificateIntent.putExtra("objections", objectionsFlag);
                            startActivity(uploadCertificateIntent);

                        } else if (applicationStatus.equals("Final Submitted Application")) {

                            // For "Final Submitted Application", a summary dialog is inflated at
                            // least a quarter of the visible window in each direction. A 1080 by
                            // 1920 frame, for example, gives 270 by 480 pixels. The progress bars
                            // are then swapped.
                            Rect displayRectangle = new Rect();
                            Window window = ChangeOwnerShipActivity.this.getWindow();
                            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(ChangeOwnerShipActivity.this, R.style.CustomAlertDialog);
                            ViewGroup viewGroup = findViewById(android.R.id.content);
                            View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_namecorrection_added, viewGroup, false);
                            dialogView.setMinimumWidth((int) (displayRectangle.width() * 1f / 4f));
                            dialogView.setMinimumHeight((int) (displayRectangle.height() * 1f / 4f));
                            builder.setView(dialogView);
                            final Dialog applicationDialog = builder.create();
                            Button applicationNoButton = dialogView.findViewById(R.id.popup_application_btn_dialog);
                            TextView serviceNameText = dialogView.findViewById(R.id.popup_appli_srvcname);
                            TextView applicationNoText = dialogView.findViewById(R.id.poup_application_no);
                            TextView dateText = dialogView.findViewById(R.id.correctedDate);
                            TextView rationCardText = dialogView.findViewById(R.id.rationNo);
                            serviceNameText.setText("Change Ownership");
                            applicationNoText.setText(applicationNo);
                            dateText.setText(applicationDate);
                            rationCardText.setText(rationCardNo);
                            applicationNoButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The button opens eServicesActivity without dismissing the
                                    // dialog or finishing this screen.
                                    Intent applicationDetailsActivity = new Intent(getApplicationContext(), eServicesActivity.class);
                                    startActivity(applicationDetailsActivity);
                                }
                            });
                            applicationDialog.show();
                            finishProgressBar.setVisibility(View.VISIBLE);
                            firstProgressBar.setVisibility(View.GONE);

                        }
                        if (object.has("appData")){
                            if (!object.optString("appData").equals("null")) {
                                JSONArray appDataArray = object.getJSONArray("appData");
                                // Only the first appData row is read; its photo text sets
                                // photoBase64, which the proceed button checks.
                                JSONObject dataObject = appDataArray.getJSONObject(0);

                                photoBase64 = dataObject.getString("photo");
                                String otherUserPhoto = photoBase64.trim();
                                // Empty, "null" and "0" show the default icon. Anything else is
                                // Base64-decoded and drawn, and bytes that are not an image give a
                                // null bitmap.
                                if (otherUserPhoto.equals(null) || otherUserPhoto.equals("") || otherUserPhoto.equals("null") || otherUserPhoto.equals("0")) {
                                    profileImage.setImageResource(R.drawable.ic_user_icon);
                                } else {
                                    // DEFAULT decoding accepts the line breaks that DEFAULT
                                    // encoding adds.
                                    byte[] s = Base64.decode(photoBase64, Base64.DEFAULT);
                                    Bitmap myBitmap = BitmapFactory.decodeByteArray(s, 0, s.length);
                                    profileImage.setImageBitmap(myBitmap);
                                }
                            }
                        }
                        // The key contains a space. Index 0 of possibleOwnerList is a "Select
                        // Member" placeholder with serial "0", so spinner positions index the list
                        // directly.
                        if (object.has("Possible owners")){
                            if (!object.optString("Possible owners").equals("null")) {
                                possibleOwnerList.clear();
                                ownerNames.clear();
                                JSONArray possibleOwners = object.getJSONArray("Possible owners");
                                for (int i = 0; i < possibleOwners.length(); i++) {
                                    JSONObject ownersObject = possibleOwners.getJSONObject(i);
                                    MemberItem ownerItem = new MemberItem();

                                    if (i == 0) {
                                        ownerItem.setSerialNo("0");
                                        ownerItem.setMemberName("Select Member");
                                        possibleOwnerList.add(ownerItem);
                                        ownerItem = new MemberItem();
                                        ownerNames.add("Select Member");
                                        newOwnerSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, ownerNames));
                                    }
                                    ownerItem.setSerialNo(ownersObject.optString("serial_no"));
                                    ownerItem.setMemberName(ownersObject.optString("name_mal"));
                                    possibleOwnerList.add(ownerItem);

                                    ownerNames.add(ownersObject.optString("name_mal"));
                                    newOwnerSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, ownerNames));
                                    newOwnerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                            // Position 0 is ignored, including the selection the
                                            // spinner reports when an adapter is set, so
                                            // loadFamilyMembers runs only for a real member
                                            // choice.
                                            if(newOwnerSpinner.getSelectedItemPosition() != 0){
                                                selectedNewOwnerSerial = possibleOwnerList.get(pos).getSerialNo();

                                                loadFamilyMembers();
                                            }

                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {

                                        }
                                    });
                                }
                            } else {
                                // The key is present but its value is the text "null", so no
                                // member can be offered, and the user is told so.
                                new DialogHelper().showDialog(ChangeOwnerShipActivity.this, "Sorry Ownership Change is not possible.No Possible Owners Fount on this card", R.drawable.network_error);
                            }
                        }
                        // ReasonData fills reasonList the same way, with a "Select" placeholder of
                        // code "0" at index 0.
                        if (object.has("ReasonData")){
                            if (!object.optString("ReasonData").equals("null")) {
                                reasonNames.clear();
                                reasonList.clear();
                                JSONArray reasonJsonArray = object.getJSONArray("ReasonData");
                                for (int i = 0; i < reasonJsonArray.length(); i++) {
                                    JSONObject dataObject = reasonJsonArray.getJSONObject(i);
                                    ReasonItem reasonItem = new ReasonItem();

                                    if (i == 0) {
                                        reasonItem.setReasonCode("0");
                                        reasonItem.setReasonName("Select");
                                        reasonList.add(reasonItem);
                                        reasonItem = new ReasonItem();
                                        reasonNames.add("Select");
                                        reasonSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, reasonNames));

                                    }
                                    reasonItem.setReasonCode(dataObject.optString("reason_code"));
                                    reasonItem.setReasonName(dataObject.optString("reason_name"));
                                    reasonList.add(reasonItem);

                                    reasonNames.add(dataObject.optString("reason_name"));
                                    reasonSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, reasonNames));

                                    reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                            // Position 0 is ignored, so selectedReasonCode stays
                                            // null until a real reason is chosen, and
                                            // loadFamilyMembers stops early until then.
                                            if (reasonSpinner.getSelectedItemPosition() != 0) {
                                                selectedReasonCode = reasonList.get(pos).getReasonCode();
                                                // Reason codes choose the extra inputs. "1" and "3"
                                                // need none, "6" shows the other-state section and
                                                // loads states, "2" shows the transfer section and
                                                // loads TSOs, and any other code calls
                                                // loadAadhaarDetails.
                                                if (selectedReasonCode.equals("1")||selectedReasonCode.equals("3")) {
                                                    transferLayout.setVisibility(View.GONE);
                                                    otherStateLayout.setVisibility(View.GONE);
                                                } else if (selectedReasonCode.equals("6")) {
                                                    otherStateLayout.setVisibility(View.VISIBLE);
                                                    transferLayout.setVisibility(View.GONE);
                                                    loadDestinationStates();
                                                } else if (selectedReasonCode.equals("2")) {
                                                    transferLayout.setVisibility(View.VISIBLE);
                                                    otherStateLayout.setVisibility(View.GONE);
                                                    loadDestinationTsos();
                                                } else {
                                                    loadAadhaarDetails();
                                                    otherStateLayout.setVisibility(View.GONE);
                                                    transferLayout.setVisibility(View.GONE);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {

                                        }
                                    });
                                }

                            }
                        }
                        // Rows already saved with their old and new relation names, shown through
                        // SavedOwnerAdapter.
                        if (object.has("transMemData")){
                            if (!object.optString("transMemData").equals("null")) {
                                JSONArray familyDataArray = object.getJSONArray("transMemData");
                                savedOwnerList.clear();

                                for (int i = 0; i < familyDataArray.length(); i++) {
                                    JSONObject dataObject = familyDataArray.getJSONObject(i);
                                    // Set inside the loop, so the section appears only when at
                                    // least one row came back.
                                    newRelationLayout.setVisibility(View.VISIBLE);
                                    SavedOwner savedOwner = new SavedOwner();

                                    savedOwner.setSerialNo(dataObject.optString("serial_no"));
                                    savedOwner.setNameMal(dataObject.optString("name_mal"));
                                    savedOwner.setSex(dataObject.optString("sex"));
                                    savedOwner.setOldRelationName(dataObject.optString("oldrelation_name"));
                                    savedOwner.setNewRelationName(dataObject.optString("newrelation_name"));

                                    savedOwnerList.add(savedOwner);
                                }

                                savedOwnerAdapter = new SavedOwnerAdapter(savedOwnerList, getApplicationContext());

                                savedOwnerRecyclerView.setAdapter(savedOwnerAdapter);
                            }
                        }
                        if (object.has("deletedOwnerData")){
                            if (!object.optString("deletedOwnerData").equals("null")) {
                                // Only the first deletedOwnerData row is shown. Each of its five
                                // fields must exist, or getString throws and transOwnerData is
                                // skipped.
                                deletedOwnerLayout.setVisibility(View.VISIBLE);
                                JSONArray deletedOwner = object.getJSONArray("deletedOwnerData");

                                String memberName = deletedOwner.getJSONObject(0).getString("name_mal");
                                String memberAge = deletedOwner.getJSONObject(0).getString("age");
                                String memberGender = deletedOwner.getJSONObject(0).getString("sex");
                                String memberSerialNo = deletedOwner.getJSONObject(0).getString("serial_no");
                                String memberDob = deletedOwner.getJSONObject(0).getString("dob");

                                deletedMemberNameText.setText(memberName);
                                deletedMemberAgeText.setText(memberAge);
                                deletedMemberGenderText.setText(memberGender);
                                deletedMemberSlNoText.setText(memberSerialNo);
                                deletedMemberDobText.setText(memberDob);

                            }
                        }
                        if (object.has("transOwnerData")){
                            if (!object.optString("transOwnerData").equals("null")) {
                                // The first transOwnerData row supplies the transferred member,
                                // the destination TSO and the destination card number.
                                transferOwnerLayout.setVisibility(View.VISIBLE);
                                JSONArray transferOwner = object.getJSONArray("transOwnerData");

                                String transferSerialNo = transferOwner.getJSONObject(0).getString("serial_no");
                                String transferMemberName = transferOwner.getJSONObject(0).getString("name_mal");
                                String destinationTso = transferOwner.getJSONObject(0).getString("destination_tso");

                                transferSerialText.setText(transferSerialNo);
                                transferNameText.setText(transferMemberName);
                                ownerDestTsoText.setText(destinationTso);
                                destinationRcNo = transferOwner.getJSONObject(0).getString("destination_rc");
                                // A destination card number that is empty or the text "null" shows
                                // as blank.
                                if (destinationRcNo.equals("") || destinationRcNo.equals("null") || destinationRcNo.equals(null)) {

                                    destCardNoText.setText("");

                                } else {
                                    destCardNoText.setText(transferOwner.getJSONObject(0).getString("destination_rc"));
                                }
                            }
                        }
                    }
                    else if (status.equals("error")) {
                        String errorResponse = new JSONObject(response).getJSONObject("data").getString("errorMessage");

                        if (errorResponse.equals("Invalid Activity"))
                            new DialogHelper().showDialog(ChangeOwnerShipActivity.this, "Network Slow", R.drawable.network_error);
                        else
                            new DialogHelper().showDialog(ChangeOwnerShipActivity.this, errorResponse, R.drawable.data_error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());
                if (error instanceof NetworkError) {
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(ChangeOwnerShipActivity.this, "Error Loading Reason List", R.drawable.network_error);

                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encActivity);
                params.put("initHash", initHash);
                params.put("rcNo", encRcNoEdit);
                params.put("ownerDel", encDeleteOwnerFlag);
                params.put("objections_local_4", encObjectionsFlag);
                return params;
            }
        };

        familymemberRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        familymemberQueue.add(familymemberRequest);
    }
    /**
     * Requests a PDF preview of the saved application from commonFunctionUrl, with activity
     * "previewData", funCode "4" and print option "1". The reply's data.preview text is
     * Base64-decoded, written over the preview file and opened through openPreviewPdf, which
     * builds the same path. applicationNo comes from loadApplicationDetails, so the preview needs
     * that reply first.
     */
    public void printPreview() {
        printInitKey = prefs.getString("member_keys", "Error");
        try {
            encPreviewAction = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), printInitKey.getBytes(), previewActivityCode.getBytes()), Base64.NO_WRAP);
            encPrintFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), printInitKey.getBytes(), functionCodeFour.getBytes()), Base64.NO_WRAP);
            encApplicationNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), printInitKey.getBytes(), applicationNo.getBytes()), Base64.NO_WRAP);
            encRcNoPrint = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), printInitKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
            encPrintOption = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), printInitKey.getBytes(), printOptionValueOne.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue familymemberQueue = getRequestQueue();
        Request<String> familymemberRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("Print_Response", response.toString());
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    if (status.equals("success")) {
                        printInitKey = object.getString("initKey");
                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("member_keys", printInitKey);
                        editor.apply();
                        JSONObject resObj = object.getJSONObject("data");
                        String previewData = resObj.getString("preview");
                        Log.e("previewData", previewData.toString());
                        NameCorrectionActivity.decodeBase64(previewData);
                        // The same preview text is decoded here into the PDF bytes written below.
                        byte[] pdfAsBytes = Base64.decode(previewData, Base64.DEFAULT);
                        Log.e("pdfAsBytes", pdfAsBytes.toString());
                        // Builds by string joining the same path that openPreviewPdf builds with
                        // the two-argument File constructor; both name changeOwnershipPreview.pdf
                        // directly inside the chosen folder.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
                            previewFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/changeOwnershipPreview.pdf");
                        else
                            previewFile = new File(getCacheDir() + "/changeOwnershipPreview.pdf");


                        Log.e("filePath", previewFile.toString());

                        // false opens the file for overwriting, so an earlier, longer preview
                        // leaves no tail. If writing throws, control jumps to the catch and the
                        // viewer is not opened.
                        FileOutputStream os = new FileOutputStream(previewFile, false);
                        try {
                            os.write(pdfAsBytes);
                            os.flush();
                        } finally {
                            os.close();
                        }

                        // Called only after the stream is closed, so the viewer reads the complete
                        // file.
                        openPreviewPdf();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());
                if (error instanceof NetworkError) {
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(ChangeOwnerShipActivity.this, "Error Loading Preview", R.drawable.network_error);

                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();

                params.put("activity", encPreviewAction);
                params.put("initHash", initHash);
                params.put("funCode", encPrintFunCode);
                params.put("applNo", encApplicationNo);
                params.put("rcNo", encRcNoPrint);
                params.put("printOption", encPrintOption);


                return params;
            }
        };

        familymemberRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        familymemberQueue.add(familymemberRequest);
    }
    /**
     * Asks ownershipChangeUrl for "card_delete_status" of the card with funCode "4" and stores the
     * returned delete_owner value in deleteOwnerFlagText. When that value is neither empty nor the
     * text "null", saveSectionLayout is hidden and loadApplicationDetails runs with that flag.
     * Otherwise the screen waits for the delete radio.
     */
    public void loadCardDeleteStatus() {
        try {
            // Uses memberKey as onCreate read it, which is why onCreate must load the preferences
            // before calling this.
            cardDeleteStatusKey = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), cardDeleteStatusKeyName.getBytes()), Base64.NO_WRAP);
            encRcNoEdit = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
            encFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), functionCodeFour.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue functionCodeQueue = getRequestQueue();
        Request<String> functionCodeRequest = new StringRequest(Request.Method.POST, ApiUrls.ownershipChangeUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("ResponseService", response.toString());

                try {
                    JSONObject productObject = new JSONObject(response);
                    String status = productObject.getString("status");
                    if (status.equals("success")) {
                        ownershipInitKey = productObject.getString("initKey");
                        // The flag is overwritten even with an empty or "null" value; the check
                        // below decides whether it is used.
                        deleteOwnerFlagText = productObject.getString("delete_owner");

                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("member_keys", ownershipInitKey);
                        editor.apply();

                        if (!deleteOwnerFlagText.equals(null) && !deleteOwnerFlagText.equals("null") && !deleteOwnerFlagText.equals("")) {
                            saveSectionLayout.setVisibility(View.GONE);
                            loadApplicationDetails();
                        }
                    } else if (status.equals("error")) {
                        String errorResponse = new JSONObject(response).getJSONObject("data").getString("errorMessage");

                        if (errorResponse.equals("Invalid Activity"))
                            new DialogHelper().showDialog(ChangeOwnerShipActivity.this, "Network Slow", R.drawable.network_error);
                        else
                            new DialogHelper().showDialog(ChangeOwnerShipActivity.this, errorResponse, R.drawable.data_error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());
                if (error instanceof NetworkError) {
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(ChangeOwnerShipActivity.this, "Error in  Loading Services", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", cardDeleteStatusKey);
                params.put("initHash", initHash);
                params.put("rcNo", encRcNoEdit);
                params.put("funCode", encFunCode);

                return params;
            }
        };
        functionCodeRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        functionCodeQueue.add(functionCodeRequest);
    }
    /**
     * Sends "edit_incomplete" with the card and application numbers and funCode "4" to
     * commonFunctionUrl. On success it starts a new instance of this screen on top of the current
     * one, which is not finished, and the new instance loads everything afresh.
     */
    public void editApplication() {
        editMemberKey = prefs.getString("member_keys", "Error");
        try {
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),editMemberKey.getBytes(), editIncompleteKeyValue.getBytes()), Base64.NO_WRAP);
            encRcNoPrint = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),editMemberKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
            encApplicationNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),editMemberKey.getBytes(), applicationNo.getBytes()), Base64.NO_WRAP);
            encFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),editMemberKey.getBytes(), functionCodeFour.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue editQueue = getRequestQueue();
        Request<String> editRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {


            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("Edit_Response", response.toString());
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    if (status.equals("success")) {
                        editMemberKey = object.getString("initKey");
                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("member_keys", editMemberKey);
                        editor.apply();
                        Intent namecorrection = new Intent(getApplicationContext(),ChangeOwnerShipActivity.class);
                        startActivity(namecorrection);

                    } else if (status.equals("error")) {
                        String errorResponse = new JSONObject(response).getJSONObject("data").getString("errorMessage");

                        if (errorResponse.equals("Invalid Activity"))
                            new DialogHelper().showDialog(ChangeOwnerShipActivity.this, "Network Slow", R.drawable.network_error);
                        else
                            new DialogHelper().showDialog(ChangeOwnerShipActivity.this, errorResponse, R.drawable.data_error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("EDiterrorresponse", error.toString());
                if (error instanceof NetworkError) {
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(ChangeOwnerShipActivity.this, "Error Loading", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {


                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encActivity);
                params.put("initHash", initHash);
                params.put("rcNo", encRcNoPrint);
                params.put("applNo", encApplicationNo);
                params.put("funCode", encFunCode);

                return params;
            }
        };

        editRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        editQueue.add(editRequest);
    }
    /**
     * Opens a chooser for any image with request code 1, which onActivityResult checks. The crop
     * extras ask for a square 256 by 256 result returned as data, but onActivityResult reads only
     * the Uri.
     */
    public void pickProfileImage(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);

        intent.putExtra("outputX", 256);
        intent.putExtra("outputY", 256);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("return-data", true);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Tack Image"), 1);
    }
    /**
     * Sends "resetAll" with the card and application number; the application number travels in
     * encApplNo under "applNo". Both "success" and "Reset" count as success. OK on the
     * dialog starts this screen again.
     */
    public void resetApplication() {
        memberKey = prefs.getString("member_keys", "Error");
        try {
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),memberKey.getBytes(), resetActivityName.getBytes()), Base64.NO_WRAP);
            encRcNoEdit = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
            encApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), applicationNo.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue resetQueue = getRequestQueue();
        Request<String> resetRequest = new StringRequest(Request.Method.POST, ApiUrls.ownershipChangeUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("resetResponse", response.toString());
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status").trim();

                    // The status is trimmed before comparison, so surrounding spaces in the reply
                    // do not matter.
                    if (status.equals("success") || status.equals("Reset")) {
                        memberKey = object.getString("initKey");
                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("member_keys", memberKey);
                        editor.apply();

                        View.OnClickListener onOKActivity = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // OK starts a fresh copy of this screen, which reloads from the
                                // server; the current copy stays underneath.
                                Intent completeIntent = new Intent(ChangeOwnerShipActivity.this, ChangeOwnerShipActivity.class);
                                startActivity(completeIntent);
                            }
                        };
                        new DialogHelper().showDialogWithListener(ChangeOwnerShipActivity.this, "All Saved Data are Cleared", R.drawable.ic_success, onOKActivity);

                    } else if (status.equals("error")) {
                        String errorResponse = new JSONObject(response).getJSONObject("data").getString("errorMessage");

                        if (errorResponse.equals("Invalid Activity"))
                            new DialogHelper().showDialog(ChangeOwnerShipActivity.this, "Network Slow", R.drawable.network_error);
                        else
                            new DialogHelper().showDialog(ChangeOwnerShipActivity.this, errorResponse, R.drawable.network_error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());
                if (error instanceof NetworkError) {
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(ChangeOwnerShipActivity.this, "Error Saving Ownership Details", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("activity", encActivity);
                params.put("initHash", initHash);
                params.put("rcNo", encRcNoEdit);
                params.put("applNo", encApplNo);

                return params;
            }
        };

        resetRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        resetQueue.add(resetRequest);
    }
    /**
     * Uploads the locally picked photo as encodedPhotoString, unencrypted, under "photoFile",
     * along with activity "PhotoUpload", the card and application numbers and funCode "4". The
     * photo must first be picked through onActivityResult, which fills encodedPhotoString.
     * Statuses "success" and "update" both count as success and restart the screen on OK.
     */
    public void uploadProfilePhoto() {
        memberKey = prefs.getString("member_keys", "Error");
        try {
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), photoUploadActivityCode.getBytes()), Base64.NO_WRAP);
            encRcNoEdit = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
            encFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), functionCodeFour.getBytes()), Base64.NO_WRAP);
            encApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), applicationNo.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue photoUploadQueue = getRequestQueue();
        Request<String> photoUploadRequest = new StringRequest(Request.Method.POST, ApiUrls.ownershipChangeUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("savePhotoResponse", response.toString());
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status").trim();

                    if (status.equals("success") || status.equals("update")) {
                        memberKey = object.getString("initKey");
                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("member_keys", memberKey);
                        editor.apply();

                        View.OnClickListener onOKActivity = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent completeIntent = new Intent(ChangeOwnerShipActivity.this, ChangeOwnerShipActivity.class);
                                startActivity(completeIntent);
                            }
                        };
                        new DialogHelper().showDialogWithListener(ChangeOwnerShipActivity.this, "Photo Uploaded Successfully", R.drawable.ic_success, onOKActivity);

                    } else if (status.equals("error")) {
                        String errorResponse = new JSONObject(response).getJSONObject("data").getString("errorMessage");

                        // Error messages here are shown as sent, without the "Invalid Activity"
                        // mapping.
                        new DialogHelper().showDialog(ChangeOwnerShipActivity.this, errorResponse, R.drawable.network_error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());
                if (error instanceof NetworkError) {
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(ChangeOwnerShipActivity.this, "Error Upoloading Photo", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("activity", encActivity);
                params.put("initHash", initHash);
                params.put("rcNo", encRcNoEdit);
                params.put("funCode", encFunCode);
                params.put("applNo", encApplNo);
                params.put("photoFile", encodedPhotoString);

                return params;
            }
        };

        photoUploadRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        photoUploadQueue.add(photoUploadRequest);
    }
    /**
     * Saves the draft application and expects validateForm to have run just before. It reads
     * newOwnerSelection, relationSelection, destPlace, destRationCardNo and mobileNumber as
     * validateForm left them. Fields that the chosen reason or mobile answer does not need go as
     * encrypted "N", or as an empty string for new_mobile_no.
     */
    public void saveOwnership() {
        memberKey = prefs.getString("member_keys", "Error");
        try {
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), saveOwnershipActivity.getBytes()), Base64.NO_WRAP);
            encRcNoEdit = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
            encDeleteOwnerFlag = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), deleteOwnerFlagText.getBytes()), Base64.NO_WRAP);
            // newOwnerSelection and relationSelection are comma lists whose first entries are the
            // new owner and relation "1", for example "2,3,5" and "1,4,6".
            encSerialNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), newOwnerSelection.getBytes()), Base64.NO_WRAP);
            encRelationAll = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), relationSelection.getBytes()), Base64.NO_WRAP);
            encReasonDelete = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), selectedReasonCode.getBytes()), Base64.NO_WRAP);
            encMobileChangeFlag = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), mobileChangeFlag.getBytes()), Base64.NO_WRAP);

            // encNewMobile is refreshed only when a new number is given; getParams sends an empty
            // string otherwise, so an older value is not sent.
            if (mobileChangeFlag.equals("Y")) {
                encNewMobile = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), mobileNumber.getBytes()), Base64.NO_WRAP);
            }
            if (selectedReasonCode.equals("2")) {
                encDestTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), selectedDestTsoCode.getBytes()), Base64.NO_WRAP);
                encDestCardStatus = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), destCardAvailFlag.getBytes()), Base64.NO_WRAP);
                // "Y" sends the number the user typed and checked; otherwise the destination card
                // field carries "N".
                if (destCardAvailFlag.equals("Y")) {
                    encDestRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), destRationCardNo.getBytes()), Base64.NO_WRAP);
                } else {
                    encDestRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), noFlagValueN.getBytes()), Base64.NO_WRAP);
                }
            } else {
                // For every reason except "2", the three destination card fields carry "N".
                encDestTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), noFlagValueN.getBytes()), Base64.NO_WRAP);
                encDestCardStatus = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), noFlagValueN.getBytes()), Base64.NO_WRAP);
                encDestRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), noFlagValueN.getBytes()), Base64.NO_WRAP);
            }

            // Reason "6" sends the state code picked in destStateSpinner and the typed place;
            // other reasons send "N" for both.
            if (selectedReasonCode.equals("6")) {
                encDestState = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), selectedDestStateCode.getBytes()), Base64.NO_WRAP);
                encDestPlace = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), destPlace.getBytes()), Base64.NO_WRAP);
            } else {
                encDestState = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), noFlagValueN.getBytes()), Base64.NO_WRAP);
                encDestPlace = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), noFlagValueN.getBytes()), Base64.NO_WRAP);
            }
        }
            catch(
            Exception e)

            {
                e.printStackTrace();
            }
            progressDialog.setMessage("Loading");
            progressDialog.show();
            progressDialog.setCancelable(false);

            RequestQueue familymemberQueue = getRequestQueue();
            Request<String> familymemberRequest = new StringRequest(Request.Method.POST, ApiUrls.ownershipChangeUrl, new Response.Listener<
            String>() {

                @Override
                public void onResponse (String response){
                    progressDialog.dismiss();
                    Log.e("saveResponse", response.toString());
                    try {
                        JSONObject object = new JSONObject(response);
                        String status = object.getString("status").trim();

                        // Four status strings count as saved; on OK a fresh copy of this screen
                        // starts.
                        if (status.equals("success") || status.equals("Success") || status.equals("save") || status.equals("update")) {
                            memberKey = object.getString("initKey");
                            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("member_keys", memberKey);
                            editor.apply();
                            View.OnClickListener onOKActivity = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent completeIntent = new Intent(ChangeOwnerShipActivity.this, ChangeOwnerShipActivity.class);
                                    startActivity(completeIntent);
                                }
                            };
                            new DialogHelper().showDialogWithListener(ChangeOwnerShipActivity.this, "Application Saved In Draft", R.drawable.ic_success, onOKActivity);

                        } else if (status.equals("error")) {
                            JSONObject resObject = new JSONObject(response);
                            JSONObject jsonObject = resObject.getJSONObject("data");
                            // An error that carries pendingApplications lists those applications
                            // in a custom dialog headed by the server's errorMessage. Without that
                            // key, only the message is shown.
                            if (resObject.has("pendingApplications")) {
                                Rect displayRectangle = new Rect();
                                Window window = ChangeOwnerShipActivity.this.getWindow();
                                window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(ChangeOwnerShipActivity.this, R.style.CustomAlertDialog);
                                ViewGroup viewGroup = findViewById(android.R.id.content);
                                View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_showpendingservies, viewGroup, false);
                                // The dialog is at least half the visible window in each
                                // direction, for example 540 by 960 pixels for a 1080 by 1920
                                // frame.
                                dialogView.setMinimumWidth((int) (displayRectangle.width() * 1f / 2f));
                                dialogView.setMinimumHeight((int) (displayRectangle.height() * 1f / 2f));
                                builder.setView(dialogView);

                                final Dialog pendingDialog = builder.create();

                                Button okButton = dialogView.findViewById(R.id.oksButtonPressed);
                                ImageView closeImage = dialogView.findViewById(R.id.closeImageicon);
                                TextView headingText = dialogView.findViewById(R.id.txtHeading);

                                RecyclerView pendingServicesRecyclerView = dialogView.findViewById(R.id.showAllPendingServices);
                                pendingLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                                pendingServicesRecyclerView.setLayoutManager(pendingLayoutManager);
                                pendingServicesRecyclerView.setHasFixedSize(true);

                                headingText.setText(jsonObject.optString("errorMessage"));
                                JSONArray pendingservices_jsonArray = resObject.getJSONArray("pendingApplications");
                                // The list is cleared first so a second error does not repeat
                                // earlier entries. Each entry keeps only its funName and applNo.
                                pendingServiceList.clear();
                                for (int i = 0; i < pendingservices_jsonArray.length(); i++) {
                                    JSONObject servicesObject = pendingservices_jsonArray.getJSONObject(i);
                                    PendingApplication pendingApplication = new PendingApplication();
                                    pendingApplication.setFunName(servicesObject.optString("funName"));
                                    pendingApplication.setApplNo(servicesObject.optString("applNo"));

                                    pendingServiceList.add(pendingApplication);
                                }

                                pendingServicesAdapter = new FinishedServiceAdapter(pendingServiceList, getApplicationContext());
                                pendingServicesRecyclerView.setAdapter(pendingServicesAdapter);

                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Both the OK button and the close icon only dismiss the
                                        // dialog; the draft stays unsaved.
                                        pendingDialog.dismiss();
                                    }
                                });
                                closeImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        pendingDialog.dismiss();
                                    }
                                });
                                pendingDialog.show();
                            } else {
                                String errorResponse = jsonObject.getString("errorMessage");
                                new DialogHelper().showDialog(ChangeOwnerShipActivity.this, errorResponse, R.drawable.network_error);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse (VolleyError error){
                    progressDialog.dismiss();
                    Log.e("getsystemErrorResponse", error.toString());
                    if (error instanceof NetworkError) {
                    } else if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        new DialogHelper().showDialog(ChangeOwnerShipActivity.this, "Error Saving Ownership Details", R.drawable.network_error);
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("activity", encActivity);
                    params.put("initHash", initHash);
                    params.put("rcNo", encRcNoEdit);
                    params.put("ownerDel", encDeleteOwnerFlag);
                    params.put("serialNo", encSerialNo);
                    params.put("relationAll", encRelationAll);
                    params.put("reasonDel", encReasonDelete);
                    params.put("sel_tso_dest", encDestTsoCode);
                    params.put("dest_card_ys", encDestCardStatus);
                    params.put("rcno_dest", encDestRcNo);
                    params.put("dest_state", encDestState);
                    params.put("d_place", encDestPlace);
                    params.put("mobile_change", encMobileChangeFlag);
                    // The encrypted number is sent only with mobile change "Y".
                    params.put("new_mobile_no", mobileChangeFlag.equals("Y") ? encNewMobile : "");

                    return params;
                }
            };
            familymemberRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            familymemberQueue.add(familymemberRequest);

    }
}
