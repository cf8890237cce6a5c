/*
 * Form screen for ordering a maintenance search. The user picks a manufacturer, types a
 * six-character VIN suffix and optional engine text, and supplies a photo taken with the camera or
 * picked from the gallery. Either photo goes through EditImageActivity, which is told to write its
 * result to saveFile; on return, that file becomes the preview, and its size in photoSizeMb
 * decides how it is compressed later. Submitting validates the fields, fetches an upload token,
 * uploads the file or a re-encoded copy together with the form values, and opens payment for the
 * returned order. A successful payment result resets the form, and the pending photo paths survive
 * recreation through the saved-instance bundle.
 */
package com.prilevex.usedcar.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.prilevex.usedcar.R;
import com.prilevex.usedcar.activity.ActivityUtil;
import com.prilevex.usedcar.activity.EditImageActivity;
import com.prilevex.usedcar.activity.InsuranceSearchActivity;
import com.prilevex.usedcar.activity.VinPhotIntroActivity;
import com.prilevex.usedcar.bean.NameValues;
import com.prilevex.usedcar.dialog.ManufacturerDialog;
import com.prilevex.usedcar.remote.HttpCallback;
import com.prilevex.usedcar.remote.HttpClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import org.fenteno.common.util.BitmapUtil;
import org.fenteno.common.util.DimensionUtil;
import org.fenteno.common.util.InputUtil;
import org.fenteno.common.widget.PreviewImagePopup;
import org.json.JSONObject;

public class MaintenanceSearchFragement extends UmengFragment implements ManufacturerDialog.SelectionListener {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. They only
     * need to differ from each other and from the 100 checked there.
     */
    static final private int TAKE_PHOTO = 10000;
    static final private int SELECT_PHOTO = 10001;
    private static final int EDIT_PHOTO = 10002;
    /**
     * Both the camera output and the editor's output files are created in this directory. The path
     * is resolved once, when the class loads.
     */
    private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");

    @InjectView(R.id.manufacturer)
    TextView manufacturerText;

    @InjectView(R.id.preview_photo)
    ImageView previewPhoto;

    @InjectView(R.id.vin_text)
    EditText vinText;

    @InjectView(R.id.price)
    TextView priceText;

    @InjectView(R.id.engine_row)
    LinearLayout engineRow;

    @InjectView(R.id.engine_row_line)
    View engineRowLine;

    @InjectView(R.id.engine_text)
    EditText engineText;

    @InjectView(R.id.photo_text)
    TextView photoText;

    /**
     * Photo-source chooser. It is built on the first vinPhotoClick and reused after that, so its
     * button listeners are registered only once.
     */
    private PopupWindow popupWindow;

    /**
     * Created on first use and kept, so later clicks reopen the same dialog.
     */
    private ManufacturerDialog manufacturerDialog;

    /**
     * File the camera was asked to write into. A successful gallery result sets it to null, and a
     * successful camera result clears selectPhoto.
     */
    private File currentPhoto;

    private Uri selectPhoto;

    /**
     * Bitmap decoded from the edited photo. submitData re-encodes from it when the photo is over
     * 0.5 MB, and onActivityResult recycles it when a new photo replaces it.
     */
    private Bitmap image;

    /**
     * Size of the last loaded photo in MB, computed as bytes / 1048576; for example, a 786432-byte
     * file gives 0.75.
     */
    private float photoSizeMb;

    private Random random;

    /**
     * Output path handed to the editor. It is set before the editor starts, so submitData checks
     * both that it is non-null and that the file exists before it uploads anything.
     */
    private File saveFile;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's own root layout params are not resolved
        // against container.
        View searchView = inflater.inflate(R.layout.fragment_search_maintenance, null);
        // random has to exist before genFileName runs, so both photo flows depend on this view
        // having been created first.
        random = new Random();
        ButterKnife.inject(this, searchView);

        // Keys read here must match those written in onSaveInstanceState. The camera app or the
        // editor may run long enough for this fragment to be recreated, so the pending photo path
        // and the editor's output path have to come back.
        if (savedInstanceState != null) {
            // Keys read here match those written in onSaveInstanceState; a missing or empty value
            // leaves the freshly inflated field as it is.
            String manufacturerValue = (String) savedInstanceState.get("manufacturerText");
            String vinSuffixValue = (String) savedInstanceState.get("vinSuffix");
            String filePathValue = (String) savedInstanceState.get("previewPath");
            selectPhoto = (Uri) savedInstanceState.get("previewUri");
            if (manufacturerValue != null && manufacturerValue.length() > 0) {
                manufacturerText.setText(manufacturerValue);
            }

            if (vinSuffixValue != null && vinSuffixValue.length() > 0) {
                vinText.setText(vinSuffixValue);
            }

            if (filePathValue != null && filePathValue.length() > 0) {
                currentPhoto = new File(filePathValue);
            }
            // Read whether or not it was null when saved, so a restored fragment gets back exactly
            // the path the editor was given.
            saveFile = (File) savedInstanceState.getSerializable("savePath");
        }
        return searchView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The manufacturer text is saved even when it is the placeholder; submitData rejects that
        // value later.
        outState.putString("manufacturerText", manufacturerText.getText().toString());
        outState.putString("vinSuffix", vinText.getText().toString());
        if (currentPhoto != null) {
            outState.putString("previewPath", currentPhoto.getAbsolutePath());
        }
        if (selectPhoto != null) {
            outState.putParcelable("previewUri", selectPhoto);
        }
        // Stored even when null, so a restore never brings back a stale path.
        outState.putSerializable("savePath", saveFile);
        super.onSaveInstanceState(outState);
    }

    @OnClick(R.id.manufacturer_row)
    void manufacturerClick() {
        if (manufacturerDialog == null) {
            manufacturerDialog = new ManufacturerDialog(getActivity(), this);
        }
        manufacturerDialog.show();
    }

    @OnClick(R.id.vin_photo_row)
    void vinPhotoClick() {
        // The popup spans the full screen width and has a fixed height of 200 converted from dp.
        Rect screenSize = DimensionUtil.getSreenSize(getActivity());
        int popWidth = screenSize.width();
        int popHeight = (int) DimensionUtil.dpToPx(getActivity(), 200);

        // The keyboard for the VIN field is closed before the popup opens over the lower part of
        // the screen.
        InputUtil.softInputHideWithEText(getActivity(), vinText);

        if (popupWindow == null) {
            View popupWindowView = getActivity().getLayoutInflater().inflate(R.layout.photo_choice, null);
            // The last argument makes the popup focusable.
            popupWindow = new PopupWindow(popupWindowView, popWidth, popHeight, true);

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
                    // The camera app is handed a file Uri for currentPhoto, so the directory and
                    // an empty file are prepared before launch. Because currentPhoto is set here,
                    // before any result arrives, onSaveInstanceState keeps its path.
                    if (!PHOTO_DIR.exists()) {
                        PHOTO_DIR.mkdirs();// 创建照片的存储目录
                    }
                    //给新照的照片文件命名
                    currentPhoto = new File(PHOTO_DIR, genFileName());
                    if (!currentPhoto.exists()) {
                        try {
                            currentPhoto.createNewFile();
                        } catch (IOException e) {
                        }
                    }
                    //跳转到调用系统相机
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(currentPhoto));
                    // The popup is dismissed before the other activity starts, so it is not
                    // showing when this screen returns.
                    popupWindow.dismiss();
                    startActivityForResult(intent, TAKE_PHOTO);
                }
            });

            View selectPhotoBtn = popupWindowView.findViewById(R.id.select_photo);
            selectPhotoBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // ACTION_PICK on the external images table returns a content Uri in the result
                    // Intent, which onActivityResult reads under SELECT_PHOTO.
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    popupWindow.dismiss();
                    startActivityForResult(intent, SELECT_PHOTO);
                }
            });
            popupWindow.setOutsideTouchable(false);
        }

        // With top-left gravity, y is the screen height minus the popup height, so the popup sits
        // flush with the bottom edge; for example, a 1920-pixel screen and a 600-pixel popup put
        // its top at y 1320.
        popupWindow.showAtLocation(manufacturerText.getRootView(), Gravity.LEFT | Gravity.TOP, 0, screenSize.height() - popHeight);
    }

    @OnClick(R.id.chejia_intr_btn)
    void showVinPhoto() {
        Activity activity = getActivity();
        Intent intent = new Intent(activity, VinPhotIntroActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.submit_btn)
    void submitData() {
        // Only the VIN and engine text are trimmed; the manufacturer text is compared exactly as
        // shown.
        final String manufacturer = manufacturerText.getText().toString();
        final String vinSuffix = vinText.getText().toString().trim();
        final String engine = engineText.getText().toString().trim();

        // Empty text and the placeholder restored after a payment both count as no selection.
        if (manufacturer.length() == 0 || manufacturer.equals(getString(R.string.select_manufacturer))) {
            Toast.makeText(getActivity(), getString(R.string.no_manufacturer_error), Toast.LENGTH_SHORT).show();
        } else {
            // Checks run in order and stop at the first failure. For example, " ABC12 " trims to
            // five characters and gets the length error. Engine text is never checked and may be
            // empty.
            if (vinSuffix.length() == 0) {
                Toast.makeText(getActivity(), getString(R.string.no_vin_suffix_error), Toast.LENGTH_SHORT).show();
            } else if (vinSuffix.length() != 6) {
                Toast.makeText(getActivity(), getString(R.string.vin_suffix_length_error), Toast.LENGTH_SHORT).show();
            } else if (saveFile == null || !saveFile.exists()) {
                Toast.makeText(getActivity(), getString(R.string.no_vin_photo_error), Toast.LENGTH_SHORT).show();
            } else {
                // Every path below dismisses this: token failure, a bad token response, and both
                // upload callbacks, unless the screen has been left by then.
                final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.common_request_info), true);

                genFileName();
                if (currentPhoto != null) {
                    currentPhoto.getName();
                }
                progressDialog.show();

                // 获取七牛授权
                HttpClient.getQnUploadToken(1, new HttpCallback() {

                    // The token response must have result true and a data object holding token,
                    // fileName and uid. A missing key throws into the catch below, leaving success
                    // false.
                    @Override
                    public void onSuccess(JSONObject response) {
                        // The screen may have been left or recreated while a request was on its
                        // way; its answer is then dropped.
                        if (!isAdded()) {
                            return;
                        }
                        boolean success = false;
                        try {
                            if (response.getBoolean("result")) {
                                JSONObject data = response.getJSONObject("data");
                                String token = data.getString("token");
                                String fileName = data.getString("fileName");
                                String uid = data.getString("uid");

                                final File uploadFile = saveFile;

                                // 上传到七牛：小于0.5MB直接上传文件，否则压缩后上传
                                if (photoSizeMb <= 0.5) {
                                    // Photos of at most 0.5 MB are uploaded as the edited file
                                    // itself. Larger ones are re-encoded from the in-memory bitmap
                                    // below and sent as bytes.
                                    HttpClient.uploadQnFile(token, vinSuffix, manufacturer, uid, engine, uploadFile, fileName, new HttpCallback() {
                                        @Override
                                        public void onSuccess(JSONObject response) {
                                            if (!isAdded()) {
                                                return;
                                            }
                                            System.out.print("success" + response);
                                            progressDialog.dismiss();
                                            //跳转到支付界面
                                            try {
                                                JSONObject data = response.getJSONObject("data");
                                                String orderId = data.getString("orderId");
                                                String amount = data.getString("amount");

                                                // The order id and amount from the upload response
                                                // go to the payment screen with a fixed title and
                                                // endpoint. If either key is missing, the order
                                                // error toast is shown instead.
                                                ActivityUtil.gotoPayActivityInFragment(MaintenanceSearchFragement.this,
                                                        orderId, amount, "汽车保养查询","https://pay.example:8080/service/web/pay/genpayorder");
                                            } catch (Exception error) {
                                                Toast.makeText(getActivity(), getString(R.string.gen_order_error), Toast.LENGTH_SHORT).show();
                                            }

                                        }

                                        @Override
                                        public void onFail(VolleyError error) {
                                            if (!isAdded()) {
                                                return;
                                            }
                                            progressDialog.dismiss();
                                            Toast.makeText(getActivity(), getString(R.string.common_request_error), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    byte[] fileData;
                                    // Between 0.5 and 1 MB, each side is scaled to 90% with
                                    // truncation and re-encoded as JPEG at quality 90; for
                                    // example, 2000x1500 becomes 1800x1350.
                                    if (photoSizeMb <= 1) {
                                        Bitmap bitmap = BitmapUtil.imageScale(image, (int) (image.getWidth() * 0.9), (int) (image.getHeight() * 0.9));
                                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);

                                        fileData = baos.toByteArray();
                                        // Closing a ByteArrayOutputStream has no effect on the
                                        // array already taken from it.
                                        baos.close();
                                        BitmapUtil.recycleBitmap(bitmap);
                                    } else {
                                        // Above 1 MB: the longer side is capped at 1024 and the
                                        // aspect ratio is kept. For example, 4000x3000 becomes
                                        // 1024x768, and a square one 1024x1024.
                                        int imageWidth = image.getWidth();
                                        int imageHeight = image.getHeight();
                                        // Integer division truncates the new height. For example,
                                        // 3000x2000 gives 2000 * 1024 / 3000 = 682, so the result
                                        // is 1024x682.
                                        if (imageWidth > imageHeight && imageWidth > 1024) {
                                            imageHeight = imageHeight * 1024 / imageWidth;
                                            imageWidth = 1024;
                                        }

                                        // The >= sends square images to this branch, so at most
                                        // one branch resizes. An image with both sides at most
                                        // 1024 keeps its size and is only re-encoded at quality
                                        // 78.
                                        if (imageHeight >= imageWidth && imageHeight > 1024) {
                                            imageWidth = imageWidth * 1024 / imageHeight;
                                            imageHeight = 1024;
                                        }

                                        Bitmap bitmap = BitmapUtil.imageScale(image, imageWidth, imageHeight);
                                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 78, baos);

                                        fileData = baos.toByteArray();
                                        baos.close();

                                        // The scaled bitmap is recycled only when it is a separate
                                        // object. If imageScale hands back image itself, recycling
                                        // it would destroy the bitmap the preview still shows.
                                        if (image != bitmap) {
                                            BitmapUtil.recycleBitmap(bitmap);
                                        }
                                    }

                                    // Same response handling as the file upload above, but the
                                    // payload is the re-encoded bytes.
                                    HttpClient.uploadQnFile(token, vinSuffix, manufacturer, uid, engine, fileData, fileName, new HttpCallback() {
                                        @Override
                                        public void onSuccess(JSONObject response) {
                                            if (!isAdded()) {
                                                return;
                                            }
                                            progressDialog.dismiss();
                                            //跳转到支付界面
                                            try {
                                                JSONObject data = response.getJSONObject("data");
                                                String orderId = data.getString("orderId");
                                                String amount = data.getString("amount");

                                                ActivityUtil.gotoPayActivityInFragment(MaintenanceSearchFragement.this,
                                                        orderId, amount, "汽车保养查询","https://pay.example:8080/service/web/pay/genpayorder");
                                            } catch (Exception error) {
                                                Toast.makeText(getActivity(), getString(R.string.gen_order_error), Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onFail(VolleyError error) {
                                            if (!isAdded()) {
                                                return;
                                            }
                                            progressDialog.dismiss();
                                            Toast.makeText(getActivity(), getString(R.string.common_request_error), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                                // Reached only if both the token parsing and, for larger photos,
                                // the re-encoding finished without throwing. From here on, the
                                // upload callbacks are responsible for closing the dialog.
                                success = true;
                            }
                        } catch (Exception ex) {
                        }

                        // Covers both a result of false and any exception thrown above.
                        if (!success) {
                            Toast.makeText(getActivity(), getString(R.string.common_request_error), Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFail(VolleyError error) {
                        // Same guard as in onSuccess: after the fragment is detached, neither the
                        // toast nor the dismiss runs.
                        if (!isAdded()) {
                            return;
                        }
                        Toast.makeText(getActivity(), getString(R.string.common_request_error), Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                });
            }
        }
    }

    @OnClick(R.id.preview_photo)
    void showPreviewImageWindow() {
        // Nothing opens until an edited photo path exists. The popup is given saveFile, not the
        // decoded bitmap.
        if (saveFile != null) {
            PreviewImagePopup.show(previewPhoto, saveFile);
        }
    }

    @Override
    public void onDestroy() {
        // Clears the injected view fields through the generated reset, so they are null from here
        // on.
        ButterKnife.reset(this);
        super.onDestroy();
    }

    @Override
    public void onSelectDone(final NameValues item) {
        final String name = item.getName();
        if (name.startsWith("历年出险查询")) {
            Activity activity = getActivity();
            Intent intent = new Intent(activity, InsuranceSearchActivity.class);
            startActivity(intent);
        } else if (name.equals("北汽幻速") || name.equals("东风风行") || name.equals("观致")
                || name.equals("雷诺") || name.equals("林肯") || name.equals("力帆")
                || name.equals("陆风") || name.equals("欧宝") || name.equals("讴歌") || name.equals("中华")) {
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.tips).
                    setMessage(name + getString(R.string.cant_search_maintenance)).
                    setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();
            dialog.show();
        } else {
            // One name is matched by substring and the others exactly. For these, the photo label
            // switches and a notice appears, and the label change stays even if the confirmation
            // below is declined.
            if (name.contains("马自达") || name.equals("菲亚特") || name.equals("斯柯达")) {
                AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.tips).
                        setMessage(R.string.need_driver_photo_for_search_maintenance).
                        setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
                dialog.show();
                photoText.setText(getString(R.string.driver_photo));
            } else {
                photoText.setText(getString(R.string.car_vin_btn));
            }

            // 阿斯顿、马丁、宾利、劳斯莱斯：提示后由用户确认是否选择
            if (name.equals("阿斯顿") || name.equals("马丁") || name.equals("宾利") || name.equals("劳斯莱斯")) {
                // Only the neutral button, labelled ok, stores the name and price. The positive
                // button carries the cancel label and leaves the form unchanged.
                AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.tips).
                        setMessage(R.string.no_repair_search_maintenance).
                        setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                manufacturerText.setText(item.getName());
                                priceText.setText(item.getPrice());
                            }
                        }).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
                dialog.show();
                // 法拉利、兰博基尼、迈凯伦、玛莎拉蒂：提示后由用户确认是否选择
            } else if (name.equals("法拉利") || name.equals("兰博基尼") || name.equals("迈凯伦") || name.equals("玛莎拉蒂")) {
                // Same confirmation flow as above, with a different notice.
                AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.tips).
                        setMessage(R.string.part_search_maintenance).
                        setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                manufacturerText.setText(item.getName());
                                priceText.setText(item.getPrice());
                            }
                        }).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
                dialog.show();
            } else {
                // Names with no special case are applied directly, together with the price the
                // dialog item carries.
                manufacturerText.setText(name);
                priceText.setText(item.getPrice());
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or picker leaves the current photo untouched.
        if ((requestCode == SELECT_PHOTO || requestCode == TAKE_PHOTO) && Activity.RESULT_OK == resultCode) {
            // The old bitmap is held so it can be recycled only after the preview stops showing
            // it; recycling it first would leave the ImageView drawing a recycled bitmap.
            Bitmap oldBitmap = image;
            if (requestCode == SELECT_PHOTO) {
                selectPhoto = data.getData();
                currentPhoto = null;
                // Both sources go to the editor, which gets a new saveFile; the preview stays
                // empty until EDIT_PHOTO returns.
                gotoEditImage(selectPhoto);
            } else if (requestCode == TAKE_PHOTO) {
                selectPhoto = null;
                gotoEditImage(currentPhoto);
            }

            previewPhoto.setImageBitmap(null);
            BitmapUtil.recycleBitmap(oldBitmap);
        } else if (requestCode == 100) {
            if (resultCode == 101) {
                String result = data.getExtras().getString("result");
                if ("pay_successed".equals(result)) {
                    //清空界面
                    ActivityUtil.showPaySuccessTips(getActivity());
                    manufacturerText.setText(getString(R.string.select_manufacturer));
                    vinText.setText("");
                    priceText.setText("0");
                    previewPhoto.setImageDrawable(null);
                    currentPhoto = null;
                    selectPhoto = null;
                    saveFile = null;
                }
            }
        } else if (requestCode == EDIT_PHOTO) {
            if (Activity.RESULT_OK == resultCode) {//返回到当前界面
                if (saveFile != null) {
                    // The edited file replaces image and photoSizeMb. At 5 MB or more a warning
                    // appears, but the photo stays selected and can still be submitted.
                    loadPreviewPhoto(saveFile);
                    if (photoSizeMb >= 5) {
                        Toast.makeText(getActivity(), "照片大小超过5MB服务器无法处理，请重新拍照或选取照片。", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_photo_error), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * 跳转到自定义相片编辑界面
     *
     * @param file
     */
    private void gotoEditImage(File file) {
        // Each launch picks a new output name, so an earlier edited photo is not overwritten. The
        // source is passed as a serializable File extra.
        Intent intent = new Intent(getActivity(), EditImageActivity.class);
        saveFile = new File(PHOTO_DIR, genFileName());
        intent.putExtra("image", file);
        intent.putExtra("path", saveFile.getAbsolutePath());
        startActivityForResult(intent, EDIT_PHOTO);
    }

    /**
     * 跳转到自定义相片编辑界面
     *
     * @param file
     */
    private void gotoEditImage(Uri file) {
        // Same as the File overload, except the source is passed as a parcelable content Uri.
        Intent intent = new Intent(getActivity(), EditImageActivity.class);
        saveFile = new File(PHOTO_DIR, genFileName());
        intent.putExtra("image", file);
        intent.putExtra("path", saveFile.getAbsolutePath());
        startActivityForResult(intent, EDIT_PHOTO);
    }

    /**
     * 加载相片
     *
     * @param file 文件路径
     */
    private void loadPreviewPhoto(File file) {
        // Decoded as RGB_565, which uses two bytes per pixel and no alpha; for example, 1024x768
        // takes 1572864 bytes.
        image = BitmapUtil.loadBitmap(file, Bitmap.Config.RGB_565);
        // Size is measured on the file on disk, not on the decoded bitmap.
        photoSizeMb = file.length() / (1024f * 1024f);
        previewPhoto.setImageBitmap(image);
    }

    /**
     * 加载相片
     *
     * @param file Uri路径
     */
    private void loadPreviewPhoto(Uri file) {
        // Any exception is swallowed, and the preview is only changed on the last step, so a
        // failure leaves it showing what it showed before.
        try {
            InputStream in = getActivity().getContentResolver().openInputStream(file);

            photoSizeMb = in.available() / (1024f * 1024f);
            image = BitmapUtil.loadBitmap(in, Bitmap.Config.RGB_565);
            previewPhoto.setImageBitmap(image);
        } catch (Exception ex) {

        }
    }

    /**
     * 取得文件名称
     *
     * @return String
     */
    private String genFileName() {
        // The name joins "vin_", the current milliseconds and a number from 0 to 999 with no
        // separator, then ".jpg"; for example, time 123456 and a draw of 42 give vin_12345642.jpg.
        return "vin_" + (System.currentTimeMillis()) + random.nextInt(1000) + ".jpg";
    }
}
