/*
 * Helpers that let form tests fill rows as a user would. Editor rows, picker rows and photo rows
 * each open another activity, and its result is handed back to the form through receiveResult with
 * the same intent, so the form's onActivityResult runs as on a device. Album pictures come from
 * the nested Gallery provider, registered under the "media" authority on first use; its static
 * picture list is indexed by the last segment of each uri. newDevice runs before every test and
 * resets the registration flag, grants the camera permission and mounts external storage, so photo
 * helpers work in any test.
 */
package com.ixtetix.flashloanpre;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Fills the application forms' rows through their editors and pickers, as a user would. */
public abstract class FormTestBase extends AppTestBase {

    /** a profile with every answer the forms ask for, as the stand-in server keeps it */
    protected static void giveProfile(String phone) throws Exception {
        // The first login creates the user and stores its uid under ShanDaiUserPre, which is how
        // the server record is found.
        logIn(phone);
        // If the uid is missing, 0 is looked up instead.
        JsonObject user = server.loan.users.get(prefs("ShanDaiUserPre").getInt("uid", 0));
        String[][] answers = {{"username", "王五"}, {"iden_card", "11010519491231002X"}, {"education", "2"}, {"sex", "1"},
                {"zone_id", "130102"}, {"address", "石家庄市长安区1号"}, {"card_no", "6222020000000001"}, {"card_zone_id", "130102"},
                {"card_photo", server.loan.baseUrl() + "/static/bank1.png"}, {"type", "2"}, {"company_name", "某科技公司"},
                {"to_company_time", "1451606400"}, {"company_type", "3"}, {"profession", "1"}, {"company_address", "石家庄市桥西区2号"},
                {"gsd_zone_id", "130102"}, {"company_tel", "0311-12345678"}, {"work_time", "1420070400"}, {"work_experience", "3"},
                {"salary_bank_public", "8000"}, {"salary_bank_other", "1000"}, {"house_type", "1"}, {"car_type", "1"}, {"otherloan", "0"},
                {"house_loan", "2"}, {"credit_card", "2"}, {"has_loan", "2"}, {"usage", "1"}, {"register_type", "1"}, {"marriage", "1"},
                {"child_status", "2"}, {"sos_name", "王父"}, {"sos_phone", "13900000001"}, {"sos_nexus", "1"}, {"sos_name2", "赵六"},
                {"sos_phone2", "13900000002"}, {"sos_nexus2", "5"}, {"sos_address2", "石家庄市新华区3号"},
                {"qq", "123456789"}, {"credit_no", "6225880000000001"}, {"credit_limit", "20000"}, {"occupation", "1"}, {"iden_outdate", "1893456000"}, {"position_name", "工程师"}, {"is_security", "1"}, {"is_fund", "1"}};
        // addProperty overwrites existing fields, so repeated calls leave the last answers in
        // place.
        for (String[] answer : answers) {
            user.addProperty(answer[0], answer[1]);
        }
        // Logging in again after the record is filled means whatever the app loads at login
        // already holds these answers.
        logIn(phone);
    }

    /** taps a row, types into the text editor it opens and brings the answer back */
    protected static void editRow(Activity screen, int rowId, String value) throws Exception {
        click(screen, rowId);
        // The very intent that was started is kept, because receiveResult matches the result to
        // it.
        Intent intent = nextStarted(screen);
        Activity editor = open(intent);
        type(editor, R.id.et_content, value);
        click(editor, R.id.btn_confirm);
        // Hands the editor's result intent back as RESULT_OK, so the form handles it as it would a
        // real return.
        shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
    }

    /** taps a row, picks an option in the list it opens and brings it back */
    protected static void pickRow(Activity screen, int rowId, int position) throws Exception {
        click(screen, rowId);
        Intent intent = nextStarted(screen);
        Activity picker = open(intent);
        ((ListView) picker.findViewById(R.id.lv_options)).performItemClick(null, position, position);
        // The picker's own result intent carries the chosen option back to the form.
        shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /** the device's photo album: content://media/external/images/media/N is the N-th picture added */
    public static class Gallery extends ContentProvider {
        /**
         * Shared by every provider instance and by albumPicture: the N-th file added answers uri
         * number N.
         */
        static final List<File> pictures = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        private File picture(Uri uri) {
            // A uri ending in "3" maps to pictures.get(3); a non-numeric or out-of-range segment
            // throws.
            return pictures.get(Integer.parseInt(uri.getLastPathSegment()));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Whatever projection is asked for, the cursor has a single DATA column holding the
            // file's absolute path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picture(uri).getAbsolutePath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Files are opened read-only whatever mode is asked for.
            return ParcelFileDescriptor.open(picture(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /** the media scanner's call when an app hands the camera a file to write: the file stays as it is */
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserting, deleting and updating are not supported; they return null or 0.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Records whether Gallery is registered in the current test's application, so albumPicture
     * registers it once per test.
     */
    private static boolean galleryInstalled;

    @Before
    public void newDevice() {
        // Each test starts with a fresh application, so the provider has to be registered again.
        galleryInstalled = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** puts a new picture in the album and returns its uri */
    protected static Uri albumPicture() throws Exception {
        if (!galleryInstalled) {
            Robolectric.setupContentProvider(Gallery.class, "media");
            galleryInstalled = true;
        }
        File picture = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes a real 40×40 JPEG so code that decodes the picture gets a valid image.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Gallery.pictures.add(picture);
        // The uri ends in the new picture's index: the first picture added is .../media/0.
        return Uri.parse("content://media/external/images/media/" + (Gallery.pictures.size() - 1));
    }

    /** taps a photo, chooses the album in the dialog and returns a picture from it */
    protected static void pickPhoto(Activity screen, int viewId) throws Exception {
        click(screen, viewId);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The intent the dialog started gets back a result whose data is a new album picture.
        shadowOf(screen).receiveResult(nextStarted(screen), Activity.RESULT_OK, new Intent().setData(albumPicture()));
    }

    /** taps a photo that goes straight to the camera, which writes a picture where it was asked to */
    protected static void takePhoto(Activity screen, int viewId) throws Exception {
        click(screen, viewId);
        Intent camera = nextStarted(screen);
        // The camera target is read from EXTRA_OUTPUT, or else from the first clip-data item.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output == null) {
            output = camera.getClipData().getItemAt(0).getUri();
        }
        // A picture is written at the uri's path, as a camera app would before returning.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A camera that wrote to the given output returns no data intent, so null is passed.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        // peek does not consume the intent; if the app asks for a crop, it is answered with a
        // 150×150 bitmap in the "data" extra.
        Intent crop = shadowOf(screen).peekNextStartedActivity();
        if (crop != null && "com.android.camera.action.CROP".equals(crop.getAction())) {
            shadowOf(screen).receiveResult(nextStarted(screen), Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
        }
    }

    /** the screen the given one started last, brought up */
    protected static Activity next(final Activity screen) throws Exception {
        // Waits until some activity has been started, because the screen may start it only after a
        // network answer.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return open(nextStarted(screen));
    }
}
