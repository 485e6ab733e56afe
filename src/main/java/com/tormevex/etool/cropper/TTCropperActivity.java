/*
 * Decodes the picture, hands it to CropImageView and, on confirm, cuts the framed rectangle out of
 * that same bitmap, scales it when an output size was given, and writes it as a JPEG at quality
 * 90. Builder packs the request into intent extras under the EXTRA_ keys and onCreate reads them
 * back, so both sides must agree on keys and types. A failed decode or a missing output path ends
 * the activity at once with RESULT_CANCELED. mBitmap is shared by the view and crop() and is
 * recycled only in onDestroy.
 */
package com.tormevex.etool.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.tormevex.base.ETActivity;
import com.tormevex.publish.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the picture named by the input extra (a file path or a content Uri) with a crop frame of
 * the requested aspect ratio. "确定" writes the framed part, scaled to the requested output size,
 * as a JPEG to the output path and finishes with RESULT_OK; input and output may be the same file.
 * Start it through Builder.
 */
public class TTCropperActivity extends ETActivity {

    /**
     * Keys written by Builder.startCrop and read in onCreate; the output path key also names the
     * path in the result intent.
     */
    private static final String EXTRA_ASPECT_X = "aspect_x";
    private static final String EXTRA_ASPECT_Y = "aspect_y";
    private static final String EXTRA_OUTPUT_X = "output_x";
    private static final String EXTRA_OUTPUT_Y = "output_y";
    private static final String EXTRA_INPUT_PATH = "input_path";
    private static final String EXTRA_INPUT_URI = "input_uri";
    private static final String EXTRA_OUTPUT_PATH = "output_path";

    /** The decoded picture is kept no larger than this on its longer side. */
    private static final int MAX_DECODE_SIZE = 2048;

    private CropImageView mCropView;
    private Bitmap mBitmap;
    private String mOutputPath;
    /**
     * Zero in either value (the default when the extra is absent) keeps the cropped pixels at
     * their own size.
     */
    private int mOutputX;
    private int mOutputY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.etool_cropper);
        Intent intent = getIntent();
        mOutputPath = intent.getStringExtra(EXTRA_OUTPUT_PATH);
        mOutputX = intent.getIntExtra(EXTRA_OUTPUT_X, 0);
        mOutputY = intent.getIntExtra(EXTRA_OUTPUT_Y, 0);

        mCropView = (CropImageView) findViewById(R.id.cropper_image);
        mCropView.setAspect(intent.getIntExtra(EXTRA_ASPECT_X, 1), intent.getIntExtra(EXTRA_ASPECT_Y, 1));

        String inputPath = intent.getStringExtra(EXTRA_INPUT_PATH);
        Uri inputUri = intent.getParcelableExtra(EXTRA_INPUT_URI);
        // A Uri extra wins over a path; the path is turned into a file Uri so that decode has one
        // way in, through the ContentResolver, for both.
        if (inputUri == null && inputPath != null) {
            inputUri = Uri.fromFile(new File(inputPath));
        }
        mBitmap = inputUri == null ? null : decode(inputUri);
        // Both the picture and the destination are needed; without either the crop cannot produce
        // anything.
        if (mBitmap == null || mOutputPath == null) {
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        mCropView.setImageBitmap(mBitmap);

        findViewById(R.id.cropper_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        findViewById(R.id.cropper_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void crop() {
        Rect rect = mCropView.getCropRect();
        // Null until the view has been laid out; the button then does nothing.
        if (rect == null) {
            return;
        }
        // When the rectangle covers the whole bitmap this may return mBitmap itself, which is why
        // every recycle below is guarded against it.
        Bitmap cropped = Bitmap.createBitmap(mBitmap, rect.left, rect.top, rect.width(), rect.height());
        if (mOutputX > 0 && mOutputY > 0) {
            Bitmap scaled = Bitmap.createScaledBitmap(cropped, mOutputX, mOutputY, true);
            // createScaledBitmap may hand back its input when the size already matches; only a
            // separate copy that is not mBitmap is freed here.
            if (scaled != cropped && cropped != mBitmap) {
                cropped.recycle();
            }
            cropped = scaled;
        }
        OutputStream out = null;
        boolean ok = false;
        try {
            File file = new File(mOutputPath);
            File dir = file.getParentFile();
            // A mkdirs that fails is not checked here; it shows up as an exception from
            // FileOutputStream, caught below.
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            out = new FileOutputStream(file);
            // compress returns false when the JPEG could not be written, which leads to the
            // failure toast like an exception would.
            ok = cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            ok = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
            // The written copy is freed whether or not saving worked; mBitmap stays for the view
            // until onDestroy.
            if (cropped != mBitmap) {
                cropped.recycle();
            }
        }
        if (ok) {
            // The caller gets the output path back under the same key it was sent with.
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_OUTPUT_PATH, mOutputPath));
        } else {
            Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
        }
        // Success or failure, the activity closes; a failed save only differs in the toast and
        // result code.
        finish();
    }

    /**
     * Decodes the picture scaled down by a power of two to fit MAX_DECODE_SIZE and turned upright
     * as its EXIF orientation says.
     */
    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions; the stream is used up, so a second one is
            // opened for the pixels.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // Doubles the sample until the longer side fits. Example: 4000x3000: 4000 / 1 = 4000 >
            // 2048, 4000 / 2 = 2000, so sample 2 and about 2000x1500 decoded.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_DECODE_SIZE) {
                sample *= 2;
            }
            // Fresh options so inJustDecodeBounds from the first pass does not carry over.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bitmap == null) {
                return null;
            }
            // Rotation is applied after sampling, to the smaller bitmap; readRotation opens the
            // source once more.
            int degrees = readRotation(uri);
            if (degrees != 0) {
                Matrix m = new Matrix();
                m.postRotate(degrees);
                // A 90 or 270 degree turn swaps width and height, so CropImageView lays out the
                // upright shape.
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                if (rotated != bitmap) {
                    bitmap.recycle();
                }
                bitmap = rotated;
            }
            return bitmap;
        } catch (Throwable e) {
            return null;
        }
    }

    private int readRotation(Uri uri) {
        try {
            ExifInterface exif;
            // File Uris are read by path; content Uris need the stream constructor, available from
            // API level N, and on older devices get no rotation.
            if ("file".equals(uri.getScheme())) {
                exif = new ExifInterface(uri.getPath());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                InputStream in = getContentResolver().openInputStream(uri);
                try {
                    exif = new ExifInterface(in);
                } finally {
                    in.close();
                }
            } else {
                return 0;
            }
            // Only the three plain rotations are turned; mirrored orientations and a missing tag
            // give 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The decoded picture lives as long as the activity, since the view and crop() both use
        // it.
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    /**
     * Collects the crop request: aspect ratio of the frame, output size in pixels, the picture to
     * crop and the file to write.
     */
    public static class Builder {
        /**
         * The ratio is fixed when the builder is made; the output size stays 0, meaning no
         * scaling, unless setOutputPixel is called.
         */
        private final int aspectX;
        private final int aspectY;
        private int outputX;
        private int outputY;
        private String inputPath;
        private Uri inputUri;
        private String outputPath;

        public Builder(int aspectX, int aspectY) {
            this.aspectX = aspectX;
            this.aspectY = aspectY;
        }

        public Builder setOutputPixel(int outputX, int outputY) {
            this.outputX = outputX;
            this.outputY = outputY;
            return this;
        }

        /**
         * Setting one kind of input clears the other, so the later call decides which is used.
         */
        public Builder setCropImageInput(String path) {
            this.inputPath = path;
            this.inputUri = null;
            return this;
        }

        public Builder setCropImageInput(Uri uri) {
            this.inputUri = uri;
            this.inputPath = null;
            return this;
        }

        public Builder setCropImageOutput(String path) {
            this.outputPath = path;
            return this;
        }

        public void startCrop(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, TTCropperActivity.class);
            intent.putExtra(EXTRA_ASPECT_X, aspectX);
            intent.putExtra(EXTRA_ASPECT_Y, aspectY);
            intent.putExtra(EXTRA_OUTPUT_X, outputX);
            intent.putExtra(EXTRA_OUTPUT_Y, outputY);
            // Null extras are still put; onCreate treats them as absent.
            intent.putExtra(EXTRA_INPUT_PATH, inputPath);
            intent.putExtra(EXTRA_INPUT_URI, inputUri);
            intent.putExtra(EXTRA_OUTPUT_PATH, outputPath);
            // The result comes back to the caller's onActivityResult with this request code,
            // carrying the output path on success.
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
