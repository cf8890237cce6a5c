/*
 * Freehand drawing editor layered over an image. It reads an "image" extra (a File or a Uri) and a
 * "path" extra, and loads the bitmap into EditImageView on the main thread after a one-second
 * delay. The user can change the pen through PaintDialog, undo, clear, or save to path, which
 * returns RESULT_OK. The paint field is shared: it starts as the default from initDefaultPaint, is
 * handed to the dialog, and is replaced in onPaintChanged.
 */
package com.prilevex.usedcar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.prilevex.usedcar.R;
import com.prilevex.usedcar.dialog.PaintDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.fenteno.common.util.BitmapUtil;
import org.fenteno.common.util.DimensionUtil;
import org.fenteno.common.widget.EditImageView;

public class EditImageActivity extends ActionBarActivity implements PaintDialog.OnPaintChangedListener{

    @InjectView(R.id.edit_image_view)
    EditImageView editImageView;
    @InjectView(R.id.pen)
    ImageView penView;
    @InjectView(R.id.undo)
    ImageView undoView;
    @InjectView(R.id.clear)
    ImageView clearView;
    @InjectView(R.id.save)
    ImageView saveView;

    private Paint paint;

    private String path;

    /**
     * Main-looper handler used to post the delayed image loading.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden; the layout's own tool icons act as controls instead.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_edit_image);
        // Injection must happen before initDefaultPaint, which uses editImageView.
        ButterKnife.inject(this);
        initDefaultPaint();
        Intent intent = getIntent();
        // The intent must carry extras, otherwise bundle is null. An "image" value that is absent
        // or of another type loads nothing.
        Bundle bundle = intent.getExtras();
        Object image = bundle.get("image");
        path = bundle.getString("path");
        if(image != null){
            if(image instanceof File){
                final File file = (File)image;
                // Loading is delayed by 1000 ms, and the file is decoded as RGB_565 at 2 bytes per
                // pixel.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        editImageView.setBitmap(BitmapUtil.loadBitmap(file, Bitmap.Config.RGB_565));
                    }
                },1000);
            }else if(image instanceof Uri){
                final Uri uri = (Uri)image;
                try {
                    // The stream is opened now but consumed after the delay by setBitmap. If
                    // opening fails, the exception is ignored and no image is shown.
                    final InputStream in = this.getContentResolver().openInputStream(uri);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            editImageView.setBitmap(in);
                        }
                    },1000);
                }catch (IOException e){

                }

            }
        }
    }

    private void initDefaultPaint(){
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        // Opaque black in ARGB form.
        paint.setColor(0xFF000000);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // A stroke width of 4*2 = 8 dp is converted to pixels by DimensionUtil.
        paint.setStrokeWidth(DimensionUtil.dpToPx(this,4*2));
        editImageView.setPaint(paint);
    }

    @OnClick(R.id.pen)
    void setPen(){
        // The dialog starts from the current paint, and this activity is its listener, so the
        // chosen paint comes back through onPaintChanged.
        PaintDialog paintDialog = new PaintDialog(this);
        paintDialog.initDialog(paintDialog.getContext(),paint);
        paintDialog.setOnPaintChangedListener(this);
    }

    @OnClick(R.id.undo)
    void undo(){
        editImageView.undo();
    }

    @OnClick(R.id.clear)
    void clear(){
        editImageView.clearImage();
    }

    @OnClick(R.id.save)
    void save(){
        // Saves to the path from the extra, then sets RESULT_OK and finishes. saveImage's outcome
        // is not checked before the result is set.
        editImageView.saveImage(path);
        this.setResult(RESULT_OK);
        finish();

    }

    @Override
    public void onPaintChanged(Paint paint) {
        // The view gets the new paint, and the field keeps a reference so the next dialog opens
        // with it.
        editImageView.setPaint(paint);
        this.paint = paint;
    }
}
