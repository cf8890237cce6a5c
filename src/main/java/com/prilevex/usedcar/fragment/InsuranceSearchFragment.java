/*
 * Lets the user take or pick a driver photo, edit it in a separate activity, preview it, and
 * submit it for a paid query. photoChoice opens a bottom popup that starts either the camera,
 * which writes to currentPhoto, or the gallery picker. onActivityResult passes that image to
 * EditImageActivity, which is given saveFile as its output path, and the editor's result loads
 * saveFile into previewPhoto. submitData needs saveFile on disk, fetches an upload token, uploads
 * the file and opens the pay screen for the returned order. currentPhoto and saveFile carry state
 * across these steps and survive recreation through the saved-instance bundle.
 */
package com.prilevex.usedcar.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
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
import android.widget.ImageView;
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
import com.prilevex.usedcar.bean.NameValues;
import com.prilevex.usedcar.dialog.AreaDialog;
import com.prilevex.usedcar.remote.HttpCallback;
import com.prilevex.usedcar.remote.HttpClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;

import org.fenteno.common.util.BitmapUtil;
import org.fenteno.common.util.DimensionUtil;
import org.fenteno.common.widget.PreviewImagePopup;
import org.json.JSONObject;

public class InsuranceSearchFragment extends UmengFragment implements
		AreaDialog.SelectionListener {

	/**
	 * Camera captures and edited copies are both written into this directory on external storage,
	 * which is created on demand before a capture.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	/**
	 * Request codes for startActivityForResult; onActivityResult tells the three photo flows apart
	 * by them.
	 */
	private static final int TAKE_PHOTO = 10000;
	private static final int SELECT_PHOTO = 10001;
	private static final int EDIT_PHOTO = 10002;
	private Random random = new Random();

	@InjectView(R.id.price)
	TextView priceText;
	@InjectView(R.id.preview_photo)
	ImageView previewPhoto;
	private AreaDialog areaDialog;
	private Bitmap image;
	/* 暂存] */
	private File saveFile;
	/**
	 * File the camera is asked to write into; it is set before a capture starts and cleared when a
	 * gallery image is chosen instead.
	 */
	private File currentPhoto;
	private PopupWindow popupWindow;
	/**
	 * Content Uri returned by the gallery picker, or null after a camera capture.
	 */
	private Uri selectPhoto;

	/**
	 * Size of the last loaded preview file in megabytes, checked against 5.0 after each edit.
	 */
	private float photoSizeMb;


	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View searchView = inflater.inflate(R.layout.fragment_search_insurance,
				null);
		ButterKnife.inject(this, searchView);
		// The camera app or the editor may run long enough for this fragment to be recreated.
		if (savedInstanceState != null) {
			currentPhoto = (File) savedInstanceState.getSerializable("currentPhoto");
			saveFile = (File) savedInstanceState.getSerializable("saveFile");
		}
		return searchView;
	}

	@OnClick(R.id.preview_photo)
	void showPreviewImageWindow() {
		// Runs only once an output path for the edited photo has been set.
		if (saveFile != null) {
			PreviewImagePopup.show(previewPhoto, saveFile);
		}
	}
	
	/**
	 * Called by AreaDialog when an entry is chosen; that item's price replaces the shown price.
	 */
	@Override
	public void onSelectDone(NameValues item) {
		priceText.setText(item.getPrice());
	}

	@OnClick(R.id.driver_photo)
	void photoChoice() {
		Rect screenSize = DimensionUtil.getSreenSize(getActivity());
		int popWidth = screenSize.width();
		int popHeight = (int) DimensionUtil.dpToPx(getActivity(), 200);

		// The popup and its three button listeners are built on the first tap and reused
		// afterwards, keeping the width and height computed then.
		if (popupWindow == null) {
			View popupWindowView = getActivity().getLayoutInflater().inflate(
					R.layout.photo_choice, null);
			// The last argument makes the popup focusable, so it takes focus while it is shown.
			popupWindow = new PopupWindow(popupWindowView, popWidth, popHeight,
					true);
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
						PHOTO_DIR.mkdirs();
					}
					// Each capture gets a fresh name so an earlier photo is not overwritten, and
					// the empty file exists before the camera writes into it.
					currentPhoto = new File(PHOTO_DIR, genFileName());
					if (!currentPhoto.exists()) {
						try {
							currentPhoto.createNewFile();
						} catch (IOException e) {
						}
					}
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// With EXTRA_OUTPUT the camera saves the full image to currentPhoto, which is
					// why the TAKE_PHOTO result reads currentPhoto instead of the result intent.
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(currentPhoto));
					popupWindow.dismiss();
					startActivityForResult(intent, TAKE_PHOTO);
				}
			});

			View selectPhotoBtn = popupWindowView
					.findViewById(R.id.select_photo);
			selectPhotoBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_PICK on the external images collection returns the chosen image as a
					// content Uri in the result's data.
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					popupWindow.dismiss();
					startActivityForResult(intent, SELECT_PHOTO);
				}
			});
			popupWindow.setOutsideTouchable(false);
		}
		// The y offset puts the popup's bottom edge at the screen bottom: on a 1920 px high screen
		// at density 3, popHeight is 600 px and y is 1320.
		popupWindow.showAtLocation(previewPhoto.getRootView(), Gravity.LEFT
				| Gravity.TOP, 0, screenSize.height() - popHeight);
	}

	@OnClick(R.id.submit_btn)
	void submitData() {
		// Nothing is uploaded until the editor has written the photo.
		if (saveFile == null || !saveFile.exists()) {
			Toast.makeText(getActivity(),
					getString(R.string.no_driver_photo_error),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// The dialog is indeterminate and stays up until one of the callbacks below dismisses it.
		final ProgressDialog progressDialog = ProgressDialog.show(getActivity(),
				"", getString(R.string.common_request_info), true);
		progressDialog.show();

		// This is a two-step request: fetch an upload token, then upload the photo with token,
		// fileName and uid. Every failure path dismisses the dialog and shows a toast, unless the
		// screen has been left by then.
		HttpClient.getQnUploadToken(2, new HttpCallback() {
			@Override
			public void onFail(VolleyError error) {
				// The screen may have been left or recreated while a request was on its way; its
				// answer is then dropped.
				if (!isAdded()) {
					return;
				}
				progressDialog.dismiss();
				Toast.makeText(getActivity(),
						getString(R.string.common_request_error),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(JSONObject response) {
				if (!isAdded()) {
					return;
				}
				// success stays false if result is false, if a field is missing (getBoolean and
				// getString throw), or if anything else throws, and each of these cases ends in
				// the generic error toast below.
				boolean success = false;
				try {
					success = response.getBoolean("result");
					if (success) {
						JSONObject data = response.getJSONObject("data");
						String token = data.getString("token");
						String fileName = data.getString("fileName");
						String uid = data.getString("uid");

						// The photo is sent with the fileName, token and uid from the first
						// response plus fixed text values, and the dialog stays open until this
						// second request answers.
						HttpClient.uploadInsurancePhoto(
								saveFile,
								fileName,
								token,
								uid,
								"全国通用",
								"无",
								"无",
								"无",
								new HttpCallback() {
									@Override
									public void onFail(VolleyError error) {
										if (!isAdded()) {
											return;
										}
										progressDialog.dismiss();
										Toast.makeText(
												getActivity(),
												getString(R.string.common_request_error),
												Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onSuccess(JSONObject order) {
										if (!isAdded()) {
											return;
										}
										progressDialog.dismiss();
										boolean success = false;
										try {
											// An order whose result is true opens the pay screen
											// with its orderId and amount. success is set even
											// when that step throws, because that case has already
											// shown its own order error toast.
											if (order.getBoolean("result")) {
												try {
													JSONObject data = order
															.getJSONObject("data");
													String orderNo = data
															.getString("orderId");
													String payAmount = data
															.getString("amount");
													ActivityUtil
															.gotoPayActivityInFragment(
																	InsuranceSearchFragment.this,
																	orderNo,
																	payAmount,
																	"历年出险查询",
																	"https://api.example:8080/service/web/pay/genpayorder");

												} catch (Exception e) {
													Toast.makeText(
															getActivity(),
															getString(R.string.gen_order_error),
															Toast.LENGTH_SHORT)
															.show();
												}
												success = true;
											}
										} catch (Exception e) {
										}

										if (!success) {
											progressDialog.dismiss();
											Toast.makeText(
													getActivity(),
													getString(R.string.common_request_error),
													Toast.LENGTH_SHORT).show();
										}
									}
								});
					}
				} catch (Exception e) {
					success = false;
				}
				if (!success) {
					progressDialog.dismiss();
					Toast.makeText(getActivity(),
							getString(R.string.common_request_error),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * currentPhoto and saveFile are Files, which are Serializable, so they fit in the bundle and
	 * are read back in onCreateView.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("currentPhoto", currentPhoto);
		outState.putSerializable("saveFile", saveFile);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
		// Camera and gallery results both go through the editor before anything is previewed, and
		// a cancelled pick or capture leaves the current preview as it is.
		if ((requestCode == SELECT_PHOTO || requestCode == TAKE_PHOTO)
				&& Activity.RESULT_OK == resultCode) {
			// image will be replaced by the next preview load, so the bitmap shown now is held
			// here to be recycled below.
			Bitmap oldBitmap = image;
			if (requestCode == SELECT_PHOTO) {
				// currentPhoto is cleared so a later save and restore does not carry a camera file
				// that no longer applies.
				selectPhoto = data.getData();
				currentPhoto = null;
				gotoEditImage(selectPhoto);
			} else if (requestCode == TAKE_PHOTO) {
				selectPhoto = null;
				gotoEditImage(currentPhoto);
			}
			// The view lets go of the old bitmap before it is recycled.
			previewPhoto.setImageBitmap(null);
			BitmapUtil.recycleBitmap(oldBitmap);
		}else if (requestCode == 100) {
			if (resultCode == 101) {
				String msg = data.getExtras().getString("result");
				if ("pay_successed".equals(msg)) {
					// HOUR_OF_DAY runs from 0 to 23, so 9 to 17 covers 09:00 through 17:59. At
					// 17:30 the working-time tip shows; at 18:05 the off-time tip shows.
					int hour = Calendar
							.getInstance().get(
									Calendar.HOUR_OF_DAY);
					if (hour >= 9 && hour <= 17) {
						Toast.makeText(
								getActivity(),
								getActivity()
										.getString(
												R.string.pay_success_insurance_working_time_tips),
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(
								getActivity(),
								getActivity()
										.getString(
												R.string.pay_success_off_time_tips),
								Toast.LENGTH_LONG).show();
					}
					// With saveFile cleared, submitData refuses another upload until a new photo
					// has been edited.
					priceText.setText("0");
					saveFile = null;
					previewPhoto.setImageBitmap(null);
				}
			}
		} else if (requestCode == EDIT_PHOTO && Activity.RESULT_OK == resultCode) {
			// The editor has written saveFile by now, so it is decoded for the preview and its
			// size is measured.
			loadPreviewPhoto(saveFile);
			// photoSizeMb is in megabytes, so 5.0 means 5 MB.
			if(photoSizeMb>=5.0)
			{
				Toast.makeText(getActivity(), "照片大小超过5MB服务器无法处理，请重新拍照或选取照片。", Toast.LENGTH_LONG).show();
			}
		}

	}

	private void gotoEditImage(File file) {
		Intent intent = new Intent(getActivity(), EditImageActivity.class);
		// Each edit gets a new output path, and saveFile points to it from the moment the editor
		// starts, even if the edit is later cancelled. This is why submitData also checks that the
		// file exists.
		saveFile = new File(PHOTO_DIR, genFileName());
		intent.putExtra("image", file);
		intent.putExtra("path", saveFile.getAbsolutePath());
		startActivityForResult(intent, EDIT_PHOTO);
	}

	/**
	 * Same steps as the File overload, but the source is the gallery's content Uri, which travels
	 * in the intent as a Parcelable rather than a Serializable.
	 */
	private void gotoEditImage(Uri file) {
		Intent intent = new Intent(getActivity(), EditImageActivity.class);
		saveFile = new File(PHOTO_DIR, genFileName());
		intent.putExtra("image", file);
		intent.putExtra("path", saveFile.getAbsolutePath());
		startActivityForResult(intent, EDIT_PHOTO);
	}

	/**
	 * Size is bytes divided by 1024 × 1024: a 6,291,456-byte file gives 6.0 and triggers the
	 * warning, while a 3,145,728-byte file gives 3.0 and does not. RGB_565 stores 2 bytes per
	 * pixel.
	 */
	private void loadPreviewPhoto(File file) {
		image = BitmapUtil.loadBitmap(file, Config.RGB_565);
		photoSizeMb = file.length() / (1024.0f * 1024.0f);
		previewPhoto.setImageBitmap(image);
	}

	private void loadPreviewPhoto(Uri file) {
		try {
			InputStream in = getActivity().getContentResolver()
					.openInputStream(file);
			// Here the size comes from available() on the freshly opened stream, read before
			// decoding consumes it.
			photoSizeMb = in.available() / ((1024.0f * 1024.0f));
			image = BitmapUtil.loadBitmap(in, Config.RGB_565);
			previewPhoto.setImageBitmap(image);
		} catch (Exception e) {
		}
	}

	/**
	 * The name is driver_ followed by the millisecond time and then, with no separator, a random
	 * number below 1000: millis 123456 and random 7 give driver_1234567.jpg.
	 */
	private String genFileName() {
		return "driver_" + System.currentTimeMillis()
				+ random.nextInt(1000) + ".jpg";
	}
}
