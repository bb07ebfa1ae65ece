/*
 * Shows a family's uploaded certificates in a RecyclerView and lets the user view or delete each
 * one through encrypted POST requests to the certificate endpoint. onCreateViewHolder loads the
 * service IV, init hash, ration card number and a progress dialog into adapter fields, so at least
 * one holder must be created before a view or delete request can run. Click listeners copy the
 * row's member id and certificate code into shared fields. deleteCertificate or viewCertificate
 * then encrypts each request value with the stored member key and Base64-encodes it. Each
 * successful response carries a new initKey that replaces "member_keys" in preferences for the
 * next request, and a viewed certificate is written to a PDF file and opened by openPdf.
 */
package in.gov.telvolix.enterationcard.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

import in.gov.telvolix.enterationcard.ApiUrls;
import in.gov.telvolix.enterationcard.CryptoUtils;
import in.gov.telvolix.enterationcard.R;
import in.gov.telvolix.enterationcard.UploadCertificate;
import in.gov.telvolix.enterationcard.h.AddedCertificate;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificateListAdapter extends RecyclerView.Adapter<CertificateListAdapter.CertificateViewHolder> {
    /**
     * The caller's list, held by reference: a successful delete removes the item from this same
     * list.
     */
    private List<AddedCertificate> certificates;
    Context context;
    SharedPreferences prefs;
    ProgressDialog progressDialog;
    /**
     * These fields carry state between a click, the encryption step and the Volley callbacks. Any
     * request built later reads whatever values the most recent click stored.
     */
    String memberKeys, districtCode, tsoCode, districtTsoCode;
    String serviceIv, initHash, functionCode, applicationNumber, memberId, encryptedMemberId, rcNo, encryptedRcNo;
    String encryptedApplicationNo, encryptedFunctionCode, encryptedDistrictCode, encryptedTsoCode;
    /**
     * Plain action names; only their encrypted, Base64 form is sent as the "activity" parameter.
     */
    String deleteActionName = "deleteCertificate_member", encryptedDeleteAction;
    String viewActionName = "viewCertificate_member", encryptedViewAction;
    String certificateCode, encryptedCertificateCode, encryptedViewCertificateCode;
    String encryptedViewFunctionCode;
    String encryptedRcNoOrTso;
    String encryptedViewApplicationNo;
    String encryptedViewMemberId;
    String deletedInitKey, viewedInitKey;
    String memberUrl, activityName;
    private File savedPdfFile;
    private String pdfFileName;
    private File pdfFile;
    private String status, objections;


    public CertificateListAdapter(List<AddedCertificate> certificates, Context context, String functionCode, String applicationNumber, String memberUrl, String status, String activityName
            , String districtCode, String tsoCode, String objections) {
        this.certificates = certificates;
        this.context = context;
        this.functionCode = functionCode;
        this.applicationNumber = applicationNumber;
        this.memberUrl = memberUrl;
        this.status = status;
        this.activityName = activityName;
        this.districtCode = districtCode;
        this.tsoCode = tsoCode;
        this.objections = objections;

    }

    /**
     * The separator is appended before the prefix test so that a sibling folder sharing the prefix
     * does not pass. With folder "/x/Download", the path "/x/Downloads/a.pdf" fails, while
     * "/x/Download/a.pdf" passes. Canonical paths also resolve "..", so a name that climbs out of
     * the folder is rejected. An IOException counts as outside.
     */
    private static boolean isInsideFolder(File file, File folder) {
        try {
            String folderPath = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(folderPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Decodes with Base64.DEFAULT flags and reads the bytes as UTF-8. It returns null only if that
     * charset is reported unsupported.
     */
    public static String decodeBase64(String coded){
        byte[] valueDecoded = Base64.decode(coded, Base64.DEFAULT);
        try {
            Log.e("TextDecoded", valueDecoded.toString());
            return new String(valueDecoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView never hands one position's holder
        // to another position.
        return position;
    }

    @Override
    public int getItemCount() {
        return (certificates == null)? 0 : certificates.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull CertificateViewHolder holder, int position) {

        // Member id "C" hides the member-id row; any other value is shown as text.
        final AddedCertificate certificate = certificates.get(position);
        holder.certificateTypeText.setText(certificate.getCertificateType());

        if(certificate.getMemberId().equals("C")){
            holder.memberIdLayout.setVisibility(View.GONE);
        }
        else {
            holder.memberIdLayout.setVisibility(View.VISIBLE);
            holder.memberIdText.setText(certificate.getMemberId());
        }

        // For the two submitted statuses, only a "Signed Application" row gets both buttons, and
        // binding it tells local listeners a signed application exists. Other rows in that state
        // lose only the delete button. For any other status, both buttons are shown.
        if(status.equals("Submitted Application") || status.equals("Application is Submitted")){
            if(certificate.getCertificateType().equals("Signed Application")){
                holder.viewButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.VISIBLE);
                Intent signedApplicationAvailable = new Intent("signedApplicationStatus");
                signedApplicationAvailable.putExtra("signedApplicationStatus", "True");
                LocalBroadcastManager.getInstance(context).sendBroadcast(signedApplicationAvailable);
            }
            else {
                holder.deleteButton.setVisibility(View.GONE);
            }
        }
        else if(status.equals("Submitted Application") || status.equals("Application is Submitted")){
            if(certificate.getCertificateType() != "Signed Application"){
                holder.viewButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.GONE);
            }
        }else {
            holder.viewButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
        }


        // The position is captured at bind time. The delete callback later finds the item again by
        // identity, because the list can change while the request is in flight.
        holder.deleteButton.setOnClickListener(new DeleteClickListener(this, certificate, position));


        holder.viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // viewCertificate takes these two values from the adapter fields rather than from
                // parameters, so they must be set first.
                memberId = certificate.getMemberId();
                certificateCode = certificate.getCertificateCode();
                viewCertificate(position);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Two-step delete: this listener stores the row's ids on the adapter and asks for
     * confirmation. Only "YES" triggers the request.
     */
    class DeleteClickListener implements View.OnClickListener {
        final CertificateListAdapter adapter;
        final AddedCertificate certificate;
        final int position;

        DeleteClickListener(CertificateListAdapter adapter, AddedCertificate certificate, int position){
            this.adapter = adapter;
            this.certificate = certificate;
            this.position = position;
        }

        public void onClick(View view){
            adapter.memberId = certificate.getMemberId();
            adapter.certificateCode = certificate.getCertificateCode();
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle("Confirm Delete...?");
            builder.setMessage("Are you sure you want delete this certificate?");
            builder.setPositiveButton("YES", new ConfirmDeleteListener(this));
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
            builder.show();
        }

    /**
     * Nested inside DeleteClickListener, so the position it passes is the one that listener
     * captured.
     */
    class ConfirmDeleteListener implements DialogInterface.OnClickListener{
        final DeleteClickListener clickListener;
        ConfirmDeleteListener(DeleteClickListener clickListener) {
            this.clickListener = clickListener;
        }
        public void onClick(DialogInterface dialog, int which){
            clickListener.adapter.deleteCertificate(position);
        }
    }
    }

    @NonNull
    @Override
    public CertificateListAdapter.CertificateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_certificate_view, parent, false);
        CertificateListAdapter.CertificateViewHolder certificateViewHolder = new CertificateListAdapter.CertificateViewHolder(view);
        // The dialog needs the parent's context, which can show windows; the application context
        // is kept only for preferences and requests.
        progressDialog = new ProgressDialog(parent.getContext());
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // The result is discarded; deleteCertificate and viewCertificate read "member_keys" fresh
        // on each call, because every successful response replaces it.
        prefs.getString("member_keys", "Error");
        serviceIv = prefs.getString("servc_iv", "Error");
        initHash = prefs.getString("servc_init_hash", "Error");
        rcNo = prefs.getString("rc_no", "Error");
        return certificateViewHolder;
    }

    class CertificateViewHolder extends RecyclerView.ViewHolder{
        public TextView certificateTypeText, memberIdText;
        public LinearLayout deleteButton, viewButton, memberIdLayout;
        public CertificateViewHolder(@NonNull View itemView){
            super(itemView);
            certificateTypeText = itemView.findViewById(R.id.addedCertType);
            deleteButton = itemView.findViewById(R.id.btnDelete);
            memberIdText = itemView.findViewById(R.id.setMemberId);
            viewButton =  itemView.findViewById(R.id.btnView);
            memberIdLayout = itemView.findViewById(R.id.MemberIdShowLayout);
        }
    }

    /**
     * Rebuilds the same path that viewCertificate wrote to, from pdfFileName, so it must run after
     * a successful write. API levels above 29 use the public Downloads folder; older ones use the
     * storage root.
     */
    public void openPdf() {

        if(Build.VERSION.SDK_INT>29){
            pdfFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+ "/" + pdfFileName);
        }else {
            pdfFile = new File(Environment.getExternalStorageDirectory(), "/" + pdfFileName);
        }
        // The authority string must match the app's FileProvider declaration, or getUriForFile
        // throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, "in.gov.telvolix.enterationcard.provider", pdfFile);
        Log.e("create pdf uri path==>", "" + uri);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            // NEW_TASK is required because the context may not be an Activity. The read grant lets
            // the external viewer open the content URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context.getApplicationContext(), "There is no any PDF Viewer", Toast.LENGTH_SHORT).show();
        }
    }


    //this method is to delete the selected certificate

    public void deleteCertificate(int position){
    // Reads the member key again at send time, since the previous response may have rotated it.
    memberKeys = prefs.getString("member_keys", "Error");
    // Captured before the request so the success callback can find the same object even if
    // positions shift meanwhile.
    final AddedCertificate target = certificates.get(position);

        // Function codes "1" and "21" identify the request by district and TSO codes from
        // preferences; every other code uses the ration card number.
        if(functionCode.equals("1") || functionCode.equals("21")){
            tsoCode = prefs.getString("getTsoCode", "Error");
            districtCode = prefs.getString("getDistrictCode", "Error");
        }

    // An exception here is logged and the request is not sent.
    try {
        //Encryption of the request parameters
        byte[] activityDel = CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), deleteActionName.getBytes());
        encryptedDeleteAction = Base64.encodeToString(activityDel, Base64.NO_WRAP);

        byte[] encryptedFunCode = CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), functionCode.getBytes());
        encryptedFunctionCode = Base64.encodeToString(encryptedFunCode, Base64.NO_WRAP);

        byte[] applicationNo = CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), applicationNumber.getBytes());
        encryptedApplicationNo =Base64.encodeToString(applicationNo, Base64.NO_WRAP);

        byte[]memberID = CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), memberId.getBytes());
        encryptedMemberId = Base64.encodeToString(memberID, Base64.NO_WRAP);

        byte[] viewCertCode = CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), certificateCode.getBytes());
        encryptedCertificateCode = Base64.encodeToString(viewCertCode, Base64.NO_WRAP);

        if(functionCode.equals("1") || functionCode.equals("21")) {
            byte[] districtCodeEncrypt = CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), districtCode.getBytes());
            encryptedDistrictCode =Base64.encodeToString(districtCodeEncrypt, Base64.NO_WRAP);

            byte[] tso = CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), tsoCode.getBytes());
            encryptedTsoCode =Base64.encodeToString(tso, Base64.NO_WRAP);
        }
        else {
            byte[] rationCardNo = CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), rcNo.getBytes());
            encryptedRcNo =Base64.encodeToString(rationCardNo, Base64.NO_WRAP);
        }

    } catch (Exception e) {
        e.printStackTrace();
        return;
    }

        progressDialog.setMessage(context.getString(R.string.Delete));
        progressDialog.show();
        // A new queue is made per request and stopped in both callbacks.
        RequestQueue queue = Volley.newRequestQueue(context.getApplicationContext());
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.certificateAddUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(@NonNull String s) {
                progressDialog.cancel();
                queue.stop();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(s);

                    // A status other than "success" only dismisses the dialog; the list and stored
                    // key stay as they were.
                    if(jsonObject.getString("status").trim().equals("success")) {
                        Toast.makeText(context.getApplicationContext(), "Deleted Successfully",Toast.LENGTH_SHORT).show();
                        deletedInitKey = jsonObject.getString("initKey");

                        //Saving the new init key returned by the server for the next request
                        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                        @SuppressLint("CommitPrefEdits") SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("member_keys", deletedInitKey);
                        editor.apply();

                        // Example: in a list of 4 with the target at index 1, it is removed, and
                        // rows 1..3 are rebound so their captured positions match again.
                        int index = certificates.indexOf(target);
                        if (index >= 0) {
                            certificates.remove(index);
                            notifyItemRemoved(index);
                            notifyItemRangeChanged(index, certificates.size());
                        }
                        // UploadCertificate is started with the same request context. NEW_TASK is
                        // needed because it is launched from the application context.
                        Intent uploadCertActivity = new Intent(context.getApplicationContext(), UploadCertificate.class);
                        uploadCertActivity.putExtra("functionCode", functionCode);
                        uploadCertActivity.putExtra("ApplicationNumber", applicationNumber);
                        uploadCertActivity.putExtra("getMemberURL", memberUrl);
                        uploadCertActivity.putExtra("activityName", activityName);
                        uploadCertActivity.putExtra("objections", objections);
                        uploadCertActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if(functionCode.equals("21") || functionCode.equals("1")){
                            uploadCertActivity.putExtra("district_code", districtCode);
                            uploadCertActivity.putExtra("tso_code", tsoCode);
                        }
                        context.startActivity(uploadCertActivity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.cancel();
                queue.stop();
                Log.e("getsystemErrorResponse", error.toString());
                if (error instanceof NetworkError) {
                }
                else if (error instanceof TimeoutError) {
                    Toast.makeText(context.getApplicationContext(),"Oops. Timeout error!",Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("activity", encryptedDeleteAction);
                map.put("initHash", initHash);
                map.put("funCode", encryptedFunctionCode);
                map.put("applNo", encryptedApplicationNo);
                map.put("MemberId", encryptedMemberId);
                map.put("certificateCode", encryptedCertificateCode);
                if(functionCode.equals("1") || functionCode.equals("21")) {
                    map.put("district", encryptedDistrictCode);
                    map.put("tso_code", encryptedTsoCode);
                }
                else {
                    map.put("rcNo", encryptedRcNo);
                }
                return map;
            }
        };
        // 5000 ms timeout, one retry, multiplier 1: the retry waits 5000 + 5000 × 1 = 10000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.f));
        queue.add(request);

    }


    //this method is for viewing the uploaded certificate

    public void viewCertificate(int position){
        memberKeys = prefs.getString("member_keys", "Error");

        if(functionCode.equals("1") || functionCode.equals("21")){
            tsoCode = prefs.getString("getTsoCode", "Error");
            districtCode = prefs.getString("getDistrictCode", "Error");
             // Builds the identifier sent in place of a ration card number. Example: district "05"
             // and TSO "12" give "0512000000".
             districtTsoCode = districtCode + tsoCode + "000000";
        }

        try {

            //Encryption of the request parameters
            byte[] activityDel = CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), viewActionName.getBytes());
            encryptedViewAction = Base64.encodeToString(activityDel, Base64.NO_WRAP);

            byte[] encryptedFunCode = CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), functionCode.getBytes());
            encryptedViewFunctionCode = Base64.encodeToString(encryptedFunCode, Base64.NO_WRAP);

            // The "rcNo" parameter carries either the built district/TSO identifier or the stored
            // ration card number.
            if(functionCode.equals("1") || functionCode.equals("21")) {
                byte[] rationCardNo = CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(),  districtTsoCode.getBytes());
                encryptedRcNoOrTso = Base64.encodeToString(rationCardNo, Base64.NO_WRAP);
            }
            else {
                byte[] rationCardNo = CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), rcNo.getBytes());
                encryptedRcNoOrTso = Base64.encodeToString(rationCardNo, Base64.NO_WRAP);
            }

            byte[] applicationNo = CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), applicationNumber.getBytes());
            encryptedViewApplicationNo =Base64.encodeToString(applicationNo, Base64.NO_WRAP);

            byte[]memberID = CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), memberId.getBytes());
            encryptedViewMemberId = Base64.encodeToString(memberID, Base64.NO_WRAP);

            byte[] viewCertCode = CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), certificateCode.getBytes());
            encryptedViewCertificateCode = Base64.encodeToString(viewCertCode, Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Same request pattern as deleteCertificate, but using the view action name and its own
        // set of encrypted fields.
        progressDialog.setMessage(context.getString(R.string.get));
        progressDialog.show();
        RequestQueue queue = Volley.newRequestQueue(context.getApplicationContext());
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.certificateAddUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(@NonNull String s) {
                progressDialog.cancel();
                queue.stop();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(s);

                    if(jsonObject.getString("status").trim().equals("success")) {
                        viewedInitKey = jsonObject.getString("initKey");

                        //Saving the new init key returned by the server for the next request
                        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                        @SuppressLint("CommitPrefEdits") SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("member_keys", viewedInitKey);
                        editor.apply();


                        JSONObject dataJsonObjec = jsonObject.getJSONObject("data");
                        // The certificate arrives as a Base64 string of the PDF bytes, decoded
                        // with flag 0, which is Base64.DEFAULT.
                        String previewData = dataJsonObjec.getString("certificate");
                        Log.e("previewData", previewData.toString());
                        decodeBase64(previewData);



                        byte[] pdfAsBytes = Base64.decode(previewData, 0);
                        // Example: activityName "Upload" and code "7" give
                        // "viewcertificateUpload7.pdf". Writing the same certificate again
                        // overwrites the earlier file.
                        pdfFileName = "viewcertificate"+activityName+certificateCode + ".pdf";

                        File pdfFolder;
                        if(Build.VERSION.SDK_INT>29){
                            pdfFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        }else {
                            pdfFolder = Environment.getExternalStorageDirectory();
                        }
                        savedPdfFile = new File(pdfFolder, pdfFileName);
                        // The name contains server and caller values, so the resolved path is
                        // checked to stay inside the chosen folder before anything is written.
                        if(!isInsideFolder(savedPdfFile, pdfFolder)){
                            Toast.makeText(context.getApplicationContext(), "Can't find your Uploaded Pdf", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        FileOutputStream os;
                        try {
                            os = new FileOutputStream(savedPdfFile);
                            // The inner finally closes the stream even when write or flush fails.
                            // The outer catches turn any failure into a message and skip openPdf.
                            try {
                                os.write(pdfAsBytes);
                                os.flush();
                            } finally {
                                os.close();
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(context.getApplicationContext(), "Can't find your Uploaded Pdf", Toast.LENGTH_SHORT).show();
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(context.getApplicationContext(), "Can't find your Uploaded Pdf", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        openPdf();

                    }

                    else {
                        Toast.makeText(context.getApplicationContext(), "Can't find your Uploaded Pdf", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.cancel();
                queue.stop();
                Log.e("getCertErrorResponse", error.toString());
                if (error instanceof NetworkError) {
                }
                else if (error instanceof TimeoutError) {
                    Toast.makeText(context.getApplicationContext(),"Oops. Timeout error!",Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("activity", encryptedViewAction);
                map.put("initHash", initHash);
                map.put("funCode", encryptedViewFunctionCode);
                if(functionCode.equals("1")) {
                }
                else if(functionCode.equals("21")){
                }
                // On the view request, the ration-card-or-district value is always sent under
                // "rcNo", whatever the function code.
                map.put("rcNo", encryptedRcNoOrTso);
                map.put("applNo", encryptedViewApplicationNo);
                map.put("MemberId", encryptedViewMemberId);
                map.put("certificateCode", encryptedViewCertificateCode);
                return map;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.f));
        queue.add(request);

    }


}
