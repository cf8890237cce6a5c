/*
 * Lets a user attach a VIN photo to a maintenance order and upload it. onCreate shows the order
 * passed as "selectedOrder". The take-photo button opens a bottom popup that either starts the
 * camera on a new file or opens the gallery, and onActivityResult sends either result through
 * EditImageActivity, which writes the edited picture to uploadFile. When the editor returns, the
 * picture is previewed and its size checked. submitData fetches an upload token, uploads the file
 * against the order id and, on success, closes with RESULT_OK; currentPhoto and uploadFile survive
 * recreation through the saved state.
 */
package com.prilevex.usedcar.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.prilevex.usedcar.R;
import com.prilevex.usedcar.bean.QueryOrder;
import com.prilevex.usedcar.remote.HttpCallback;
import com.prilevex.usedcar.remote.HttpClient;

import java.io.File;
import java.io.IOException;
import java.util.Random;

import org.fenteno.common.util.BitmapUtil;
import org.fenteno.common.util.CommonImageLoader;
import org.fenteno.common.util.DimensionUtil;
import org.json.JSONObject;

import uk.co.senab.photoview.activity.MultiPhotoZoomViewActivity;

public class MaintenanceOrderEditActivity extends UmengBaseActivity {

    /**
     * These request codes let onActivityResult tell the camera, the gallery and the editor apart;
     * they only need to differ from each other.
     */
    private static final int TAKE_PHOTO = 10000;
    private static final int SELECT_PHOTO = 10001;
    private static final int EDIT_PHOTO = 10002;
    /**
     * Both the camera's output files and the editor's output files are created here, under the
     * external storage root.
     */
    private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");

    @InjectView(R.id.preview_photo)
    ImageView previewImage;
    /**
     * This is the file the camera is told to write to. onActivityResult reads the shot from here
     * rather than from the result intent, and the field is set to null when the gallery is used
     * instead.
     */
    private File currentPhoto;
    private PopupWindow popupWindow;
    private Uri selectPhoto;
    private float photoSizeMb;
    private Random random;
    /**
     * This is the bitmap shown in previewImage; it is recycled when the next photo is chosen.
     */
    private Bitmap image;
    /**
     * Path the editor writes to. It is non-null once a photo has been chosen, and submit refuses
     * to run until the editor has written it.
     */
    private File uploadFile;
    @InjectView(R.id.manufacturer)
    TextView manufacturerView;
    @InjectView(R.id.vin_text)
    TextView vinView;
    @InjectView(R.id.vin_photo)
    NetworkImageView vinPhoto;
    @InjectView(R.id.vin_remark)
    TextView vinRemark;

    private QueryOrder item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        random = new Random();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_order_edit);
        ButterKnife.inject(this);

        // The lines below dereference item, so this screen needs a QueryOrder under
        // "selectedOrder", either in the launching intent or in the saved state.
        item = (QueryOrder) getIntent().getSerializableExtra("selectedOrder");
        if (item == null && savedInstanceState != null) {
            item = (QueryOrder) savedInstanceState.getSerializable("selectedOrder");
        }
        // The camera app or the editor may run long enough for this screen to be recreated.
        if (savedInstanceState != null) {
            currentPhoto = (File) savedInstanceState.getSerializable("currentPhoto");
            uploadFile = (File) savedInstanceState.getSerializable("uploadFile");
        }

        manufacturerView.setText(item.getVendor());
        vinView.setText(item.getVin());
        vinPhoto.setImageUrl(item.getVinUrl(), CommonImageLoader.getInstance());
        vinRemark.setText(item.getSummary());

        vinPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getVinUrl() != null &&
                        item.getVinUrl().trim().length() > 0) {
                    Intent intent = new Intent(MaintenanceOrderEditActivity.this, MultiPhotoZoomViewActivity.class);
                    intent.putExtra("images", new String[]{item.getVinUrl()});

                    startActivity(intent);
                }
            }
        });
    }

    @OnClick(R.id.preview_photo)
    void showPreviewImageWindow() {
        // Does nothing until a photo has been sent to the editor; after that, the viewer gets
        // uploadFile's local path.
        if (uploadFile != null) {
            Intent intent = new Intent(this, MultiPhotoZoomViewActivity.class);
            intent.putExtra("images", new String[]{uploadFile.getAbsolutePath()});
            startActivity(intent);
        }
    }

    @OnClick(R.id.take_photo)
    void showPhotoMode() {
        // The popup spans the screen width and is 200dp tall. It is placed with its top at the
        // screen height minus that height, so it sits against the bottom edge: on a 1920-pixel
        // screen where 200dp is 600 pixels, y is 1320.
        Rect size = DimensionUtil.getSreenSize(this);
        int popWidth = size.width();
        int popHeight = (int) DimensionUtil.dpToPx(this, 200f);
        // The popup and its three listeners are built on the first tap and reused on later ones.
        if (popupWindow == null) {
            View popupWindowView = getLayoutInflater().inflate(R.layout.photo_choice, null);

            popupWindow = new PopupWindow(popupWindowView, popWidth, popHeight, true);
            View cancel = popupWindowView.findViewById(R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            View takePhoto = popupWindowView.findViewById(R.id.take_photo);
            takePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!PHOTO_DIR.exists()) {
                        PHOTO_DIR.mkdirs();
                    }
                    // Each shot gets a fresh, uniquely named file, created empty up front. Its Uri
                    // is passed as EXTRA_OUTPUT so the camera app writes the image into it.
                    currentPhoto = new File(PHOTO_DIR, genFileName());
                    if (!currentPhoto.exists()) {
                        try {
                            currentPhoto.createNewFile();
                        } catch (IOException e) {

                        }
                    }
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(currentPhoto));

                    popupWindow.dismiss();
                    startActivityForResult(intent, TAKE_PHOTO);
                }
            });

            View selectPhotoBtn = popupWindowView.findViewById(R.id.select_photo);
            selectPhotoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    popupWindow.dismiss();
                    startActivityForResult(intent, SELECT_PHOTO);
                }
            });

            popupWindow.setOutsideTouchable(false);
        }

        popupWindow.showAtLocation(previewImage.getRootView(), Gravity.LEFT | Gravity.TOP, 0, size.height() - popHeight);
    }

    @OnClick(R.id.submit_btn)
    void submitData() {
        // The editor must actually have written uploadFile. A path that is set but was never
        // written, as after a cancelled edit, counts as no photo.
        if (uploadFile != null && uploadFile.exists()) {
            final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.common_request_info),
                    true);
            // The submit runs two chained requests: the first returns a token and a server-side
            // file name, and the second uploads uploadFile under them for this order. The progress
            // dialog is dismissed on every outcome of both, by whichever callback ends the chain.
            HttpClient.getQnUploadToken(3, new HttpCallback() {

                @Override
                public void onSuccess(JSONObject response) {
                    boolean success = false;
                    try {
                        success = response.getBoolean("result");
                        // When result is true, this callback hands off and does not dismiss the
                        // dialog; the nested callback does. A missing data field throws, is caught
                        // below and is treated as a failure.
                        if (success) {
                            JSONObject data = response.getJSONObject("data");
                            String token = data.getString("token");
                            String fileName = data.getString("fileName");
                            String orderId = item.getOrderId();
                            HttpClient.uploadVinPhoto(uploadFile, fileName, token, orderId, new HttpCallback() {

                                @Override
                                public void onSuccess(JSONObject response) {
                                    boolean result = false;
                                    try {
                                        result = response.getBoolean("result");
                                        if (result) {
                                            ActivityUtil.showPaySuccessTips(MaintenanceOrderEditActivity.this);

                                            // 延迟2s后关闭
                                            Handler mainHandler = new Handler(Looper.getMainLooper());
                                            // The success tips stay visible for 2000 ms before the
                                            // screen returns RESULT_OK to its caller and closes;
                                            // the progress dialog is dismissed straight away
                                            // below.
                                            mainHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    setResult(RESULT_OK);
                                                    finish();
                                                }
                                            }, 2000);
                                        }
                                    } catch (Exception e) {
                                    }
                                    // result stays false both when the server answers false and
                                    // when the response cannot be parsed, so both cases show the
                                    // same error.
                                    if (!result) {
                                        Toast.makeText(MaintenanceOrderEditActivity.this,
                                                getString(R.string.common_request_error), Toast.LENGTH_SHORT).show();
                                    }
                                    progressDialog.dismiss();
                                }

                                @Override
                                public void onFail(VolleyError error) {
                                    Toast.makeText(MaintenanceOrderEditActivity.this,
                                            getString(R.string.common_request_error), Toast.LENGTH_SHORT).show();
                                    progressDialog.dismiss();
                                }
                            });
                        }
                    } catch (Exception e) {
                        success = false;
                    }
                    if (!success) {
                        Toast.makeText(MaintenanceOrderEditActivity.this, getString(R.string.common_request_error),
                                Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onFail(VolleyError error) {
                    Toast.makeText(MaintenanceOrderEditActivity.this, getString(R.string.common_request_error),
                            Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.miss_vin_photo_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // onCreate reads these back under the same keys after recreation.
        outState.putSerializable("currentPhoto", currentPhoto);
        outState.putSerializable("uploadFile", uploadFile);
        super.onSaveInstanceState(outState);
    }

    /**
     * The time in milliseconds and a number from 0 to 999 are joined with no separator, so time
     * 1234 and number 56 give "vin_123456.jpg".
     */
    private String genFileName() {
        return "vin_" + System.currentTimeMillis() + random.nextInt(1000) + ".jpg";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera shot or gallery pick is not shown directly: it goes to the editor first, and
        // only the editor's result updates the preview.
        if ((requestCode == SELECT_PHOTO || requestCode == TAKE_PHOTO) && Activity.RESULT_OK == resultCode) {
            // 处理原bitmap
            Bitmap oldBitmap = image;
            // A gallery pick carries its content Uri in the result intent, while a camera result
            // is read from currentPhoto, the file given as EXTRA_OUTPUT.
            if (requestCode == SELECT_PHOTO) {
                selectPhoto = data.getData();
                currentPhoto = null;
                gotoEditImage(selectPhoto);
            } else if (requestCode == TAKE_PHOTO) {
                selectPhoto = null;
                gotoEditImage(currentPhoto);
            }

            // The view lets go of the old bitmap before it is recycled.
            previewImage.setImageBitmap(null);
            BitmapUtil.recycleBitmap(oldBitmap);
        } else if (requestCode == EDIT_PHOTO && Activity.RESULT_OK == resultCode) {
            // uploadFile was set when the editor was launched and is restored after recreation, so
            // it names the file the editor has just written.
            loadPreviewPhoto(uploadFile);

            // The threshold is in megabytes, matching the unit of photoSizeMb.
            if (photoSizeMb >= 5) {
                Toast.makeText(this, "照片大小超过5MB服务器无法处理，请重新拍照或选取照片。", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Each launch gives uploadFile a new name, so an earlier edited file is not overwritten. The
     * editor receives both the source and the output path it must write to.
     */
    private void gotoEditImage(File file) {
        Intent intent = new Intent(this, EditImageActivity.class);
        uploadFile = new File(PHOTO_DIR, genFileName());

        intent.putExtra("image", file);
        intent.putExtra("path", uploadFile.getAbsolutePath());
        startActivityForResult(intent, EDIT_PHOTO);
    }

    /**
     * Works like the File overload, but for a gallery pick, so the "image" extra holds a Uri here
     * instead of a File.
     */
    private void gotoEditImage(Uri file) {
        Intent intent = new Intent(this, EditImageActivity.class);
        uploadFile = new File(PHOTO_DIR, genFileName());

        intent.putExtra("image", file);
        intent.putExtra("path", uploadFile.getAbsolutePath());
        startActivityForResult(intent, EDIT_PHOTO);
    }

    private void loadPreviewPhoto(File file) {
        // The bitmap is decoded as RGB_565, two bytes per pixel, and kept in image so it can be
        // recycled when the next photo is chosen.
        image = BitmapUtil.loadBitmap(file, Bitmap.Config.RGB_565);
        // Bytes are divided by 1048576. A 6291456-byte file gives 6.0, which triggers the warning
        // in onActivityResult, while a 4194304-byte file gives 4.0 and passes.
        photoSizeMb = file.length() / (1024 * 1024f);
        previewImage.setImageBitmap(image);
    }

}
