/*
 * Lets another screen pick an image from the gallery and returns the image's file path. onCreate
 * launches the system picker with request code 100 at once. onActivityResult then reads the media
 * store's DATA column for the picked item and returns it under picturePath with RESULT_OK.
 * Cancelling, an empty result or any failure while reading the path returns RESULT_CANCELED
 * instead, and in every handled case the activity finishes straight away.
 */
package in.gov.telvolix.enterationcard;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public class GalleryUtil extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_util);




        try
        {
            Intent infoMenuIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Request code 100 must match the case in onActivityResult; a result with any other
            // code is ignored there and the activity stays open.
            startActivityForResult(infoMenuIntent, 100);

        }
        catch (Exception e)
        {
            e.printStackTrace();

        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {

            case 100: {

                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    try {



                        Uri originalPhotoPath = data.getData();

                        String mediaPath;

                        String[] imgs = {MediaStore.Images.Media.DATA};

                        Cursor mediaCursor =getContentResolver().query(originalPhotoPath, imgs, null, null, null);

                        try {
                            mediaCursor.moveToFirst();


                            int index = mediaCursor.getColumnIndex(imgs[0]);
                            // The path is read from the first row of the query. The finally block
                            // closes the cursor even when reading throws, and the outer catch
                            // turns that throw into a cancelled result.
                            mediaPath = mediaCursor.getString(index);
                        } finally {
                            mediaCursor.close();
                        }


                        Intent picturePath = new Intent();
                        picturePath.putExtra("picturePath", mediaPath);
                        setResult(RESULT_OK, picturePath);

                        finish();



                    } catch (Exception e) {
                        e.printStackTrace();
                        setResult(RESULT_CANCELED, new Intent());

                        finish();

                    }
                } else {
                    Log.i("GalleryUtil", "RESULT_CANCELED");
                    setResult(RESULT_CANCELED, new Intent());

                    finish();
                }

            }
            break;


        }

    }
}
