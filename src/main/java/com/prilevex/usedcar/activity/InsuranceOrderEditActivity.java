/*
 * Lets the user replace the driver photo of one insurance order and upload it. The screen shows
 * the order's area and current driver image, and offers the camera or the gallery through a bottom
 * popup. The chosen image goes to EditImageActivity along with the path of a fresh uploadFile, and
 * the edited file is previewed when that returns. submitData then asks for an upload token and
 * uploads uploadFile under the order id. The steps run in the order TAKE_PHOTO or SELECT_PHOTO,
 * then EDIT_PHOTO, then submit, and currentPhoto and uploadFile carry state between them across
 * recreation.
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
import com.prilevex.usedcar.bean.InsuranceOrder;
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

public class InsuranceOrderEditActivity extends UmengBaseActivity {
    /**
     * Request codes that tell onActivityResult which of the three launched activities is
     * answering.
     */
    private static final int TAKE_PHOTO = 10000;
    private static final int SELECT_PHOTO = 10001;
    private static final int EDIT_PHOTO = 10002;
    /**
     * Camera output files and edited upload files are both created in this folder under the
     * external storage root.
     */
    private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");

    @InjectView(R.id.area_text)
    TextView areaText;

    @InjectView(R.id.preview_photo)
    ImageView previewPhoto;

    @InjectView(R.id.driver_photo)
    NetworkImageView driverPhoto;

    /**
     * Bitmap shown in previewPhoto, kept here so it can be recycled when another photo replaces
     * it.
     */
    private Bitmap image;
    /**
     * File the camera app writes into. A gallery pick sets it to null.
     */
    private File currentPhoto;
    private InsuranceOrder item;
    private PopupWindow popupWindow;
    /**
     * Size of the last edited file in megabytes, set by loadPreviewPhoto and checked against 5
     * after an edit.
     */
    private float photoSizeMb;
    private Uri selectPhoto;
    /**
     * Stays null until an edit has been started, and submitData refuses to upload until the editor
     * has written it.
     */
    private File uploadFile;
    /**
     * Supplies the numeric suffix that genFileName appends to the timestamp.
     */
    private Random random = new Random();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_insurance_order_edit);
        ButterKnife.inject(this);
        // The order is taken from the launching intent first and falls back on the saved state.
        item = (InsuranceOrder)getIntent().getSerializableExtra("selectedOrder");
        if (item == null && savedInstanceState != null) {
            item = (InsuranceOrder)savedInstanceState.getSerializable("selectedOrder");
        }
        // The camera app or the editor may run long enough for this screen to be recreated.
        if (savedInstanceState != null) {
            currentPhoto = (File)savedInstanceState.getSerializable("currentPhoto");
            uploadFile = (File)savedInstanceState.getSerializable("uploadFile");
        }
        // item must be non-null by now; if neither the intent nor the saved state held it, this
        // line throws.
        areaText.setText(item.getArea());
        driverPhoto.setImageUrl(item.getDriverUrl(), CommonImageLoader.getInstance());
        driverPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The zoom viewer opens only for a non-blank URL that isn't the text "null" in any
                // letter case.
                if (item.getDriverUrl() != null && item.getDriverUrl().trim().length() > 0 && !item.getDriverUrl().equalsIgnoreCase("null")) {
                    Intent intent = new Intent(InsuranceOrderEditActivity.this, MultiPhotoZoomViewActivity.class);
                    intent.putExtra("images",new String[]{ item.getDriverUrl() });
                    startActivity(intent);
                }
            }
        });
    }

    @OnClick(R.id.photo_mode)
    void photoMode() {
        // The popup is as wide as the screen and 200dp high. It is built on the first call and
        // reused after that.
        Rect screenSize = DimensionUtil.getSreenSize(InsuranceOrderEditActivity.this);
        int popWidth = screenSize.width();
        int popHeight = (int)DimensionUtil.dpToPx(InsuranceOrderEditActivity.this, 200);
        if (popupWindow == null) {
            View popupWindowView = getLayoutInflater().inflate(R.layout.photo_choice, null);
            // Passing true makes the popup focusable.
            popupWindow = new PopupWindow(popupWindowView, popWidth,
                    popHeight, true);
            View cancelBtn = popupWindowView.findViewById(R.id.cancel);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            View takePhotoBtn = popupWindowView.findViewById(R.id.take_photo);
            takePhotoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!PHOTO_DIR.exists()) {
                        PHOTO_DIR.mkdirs();// 创建照片的存储目录
                    }
                    // Each camera launch gets a new file name, so an earlier capture is never
                    // overwritten.
                    currentPhoto = new File(PHOTO_DIR, genFileName());
                    if (!currentPhoto.exists()) {
                        try {
                            // The empty file is created ahead of time; a failure here is ignored
                            // and the camera is launched anyway.
                            currentPhoto.createNewFile();
                        } catch (IOException e) {

                        }
                    }
                    // With EXTRA_OUTPUT the camera writes into currentPhoto and returns no image
                    // data, so onActivityResult uses currentPhoto instead.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(currentPhoto));
                    // 指定调用相机拍照后照片的储存路径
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
        // The y offset puts the popup flush with the bottom of the screen. For example, a 1920px
        // screen with 200dp at 3x density (600px) gives y = 1320.
        popupWindow.showAtLocation(driverPhoto.getRootView(), Gravity.LEFT | Gravity.TOP,
                0, screenSize.height() - popHeight);
    }

    @OnClick(R.id.submit_btn)
    void submitData() {
        // Without an edited file on disk nothing is sent and only a toast is shown.
        if (uploadFile != null && uploadFile.exists()) {
            final ProgressDialog progressDialog = ProgressDialog.show(this, "",
                    getString(R.string.common_request_info), true);
            // The upload takes two requests: first a token and server file name, then the upload
            // itself, started inside the first request's success callback.
            HttpClient.getQnUploadToken(4, new HttpCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // success stays false when the reply says false or any read throws, which
                    // leads to a single error toast below. When it is true, the dialog is closed
                    // in the upload callbacks instead.
                    boolean success = false;
                    try {
                        success = response.getBoolean("result");
                        if (success) {
                            JSONObject data = response.getJSONObject("data");
                            String token = data.getString("token");
                            String fileName = data.getString("fileName");
                            String orderId = item.getOrderId();
                            HttpClient.uploadInsurancePhoto(uploadFile, fileName, token, orderId, new HttpCallback() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    boolean result = false;
                                    try {
                                        result = response.getBoolean("result");
                                        if (result) {
                                            // On success a tip is shown, and the screen finishes
                                            // with RESULT_OK 2000 ms later on the main looper.
                                            ActivityUtil.showPaySuccessTips(InsuranceOrderEditActivity.this);
                                            Handler mainHandler = new Handler(Looper.getMainLooper());
                                            mainHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    InsuranceOrderEditActivity.this.setResult(Activity.RESULT_OK);
                                                    InsuranceOrderEditActivity.this.finish();
                                                }
                                            }, 2000);
                                        }
                                    } catch (Exception e) {

                                    }
                                    if (!result) {
                                        // 如果提交失败的话
                                        Toast.makeText(InsuranceOrderEditActivity.this, getString(R.string.common_request_error), Toast.LENGTH_SHORT).show();
                                    }
                                    // The dialog is closed on every outcome of the upload reply,
                                    // both success and failure.
                                    progressDialog.dismiss();
                                }

                                @Override
                                public void onFail(VolleyError error) {
                                    Toast.makeText(InsuranceOrderEditActivity.this, getString(R.string.common_request_error), Toast.LENGTH_SHORT).show();
                                    progressDialog.dismiss();
                                }
                            });
                        }
                    } catch (Exception e) {
                        success = false;
                    }
                    if (!success) {
                        // 如果提交失败的话
                        Toast.makeText(InsuranceOrderEditActivity.this, getString(R.string.common_request_error), Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onFail(VolleyError error) {
                    Toast.makeText(InsuranceOrderEditActivity.this, getString(R.string.common_request_error), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            });
        } else {
            // Reached before any edit has finished, or when the edited file is no longer on disk.
            Toast.makeText(this, getString(R.string.miss_driver_photo_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // onCreate reads these back under the same keys after recreation.
        outState.putSerializable("selectedOrder", item);
        outState.putSerializable("currentPhoto", currentPhoto);
        outState.putSerializable("uploadFile", uploadFile);
        super.onSaveInstanceState(outState);
    }

    private String genFileName() {
        // The random value 0–999 is appended to the millisecond time with no separator. For
        // example, time 1700000000000 and random 42 give "vin_170000000000042.jpg".
        return "vin_" + System.currentTimeMillis() + random.nextInt(1000) + ".jpg";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理选择的图片信息
        if ((requestCode == SELECT_PHOTO || requestCode == TAKE_PHOTO)
                && Activity.RESULT_OK == resultCode) {
            // The old preview bitmap is let go and recycled once the editor has been launched. The
            // new one is loaded only when EDIT_PHOTO returns.
            Bitmap oldBitmap = image;
            // A gallery pick returns a content Uri in data, and currentPhoto is cleared so only
            // that Uri stands for the source.
            if (requestCode == SELECT_PHOTO) {
                selectPhoto = data.getData();
                currentPhoto = null;
                gotoEditImage(selectPhoto);
            } else if (requestCode == TAKE_PHOTO) {
                selectPhoto = null;
                // A camera result carries no data; the file comes from photoMode, or from the
                // saved state if the screen was recreated.
                gotoEditImage(currentPhoto);
            }
            // The ImageView is cleared before the bitmap is recycled, so it never draws a recycled
            // bitmap.
            previewPhoto.setImageBitmap(null);
            BitmapUtil.recycleBitmap(oldBitmap);// 回收原来显示图片的位图
        }if (requestCode == EDIT_PHOTO && Activity.RESULT_OK == resultCode) {
            loadPreviewPhoto(uploadFile);
            // 照片大小超过5MB，提示风险
            if (photoSizeMb >= 5) {
                // This is only a warning. submitData does not check the size and would still
                // upload the file.
                Toast.makeText(InsuranceOrderEditActivity.this,
                        "照片大小超过5MB服务器无法处理，请重新拍照或选取照片。",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Used for camera photos. Each call picks a new uploadFile name, and its absolute path is
     * passed to the editor as "path".
     */
    private void gotoEditImage(File file) {
        Intent intent = new Intent(this, EditImageActivity.class);
        uploadFile =  new File(PHOTO_DIR, genFileName());
        intent.putExtra("image", file);
        intent.putExtra("path", uploadFile.getAbsolutePath());
        startActivityForResult(intent, EDIT_PHOTO);
    }

    /**
     * Same as the File overload, but the "image" extra carries the gallery Uri.
     */
    private void gotoEditImage(Uri file) {
        Intent intent = new Intent(this, EditImageActivity.class);
        uploadFile =  new File(PHOTO_DIR, genFileName());
        intent.putExtra("image", file);
        intent.putExtra("path", uploadFile.getAbsolutePath());
        startActivityForResult(intent, EDIT_PHOTO);
    }

    private void loadPreviewPhoto(File file) {
        // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, so the preview needs half the
        // memory.
        image = BitmapUtil.loadBitmap(file, Bitmap.Config.RGB_565);
        // The byte count is converted to megabytes; for example, 6291456 bytes / 1024 / 1024 =
        // 6.0, which triggers the 5 MB warning.
        photoSizeMb = file.length() / 1024f / 1024f;
        previewPhoto.setImageBitmap(image);
    }

}
