// Stand-in for the JsBridge library (the tree's variant of it is served by no registry): takes one photo with the
// camera and hands it, as TakePicture's Base64 JPEG, to the JS callback that TakePicture kept.
package com.github.lzyzsd.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

public class BridgeActivity extends Activity {
    private static final int TAKE_PHOTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap photo = resultCode == RESULT_OK && data != null && data.getExtras() != null
                ? (Bitmap) data.getExtras().get("data") : null;
        if (TakePicture.callBack != null) {
            TakePicture.callBack.onCallBack(photo == null ? "" : TakePicture.toBase64(photo));
        }
        finish();
    }
}
