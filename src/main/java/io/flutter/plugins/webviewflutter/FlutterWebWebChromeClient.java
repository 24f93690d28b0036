/*
 * Lets a web page pick an image or take a photo, and forwards the page's console messages to a log
 * callback. Each file-chooser entry point stores the page's callback in a static field of
 * WebViewFlutterPlugin, then runs checkPermission. If storage and camera are granted, or the
 * device is below Android M, a chooser combining a gallery picker and a camera capture is started
 * for result. The camera output path is also stored statically, so the activity's result handler
 * can deliver either the picked content or the photo. After dispose clears the activity, the
 * chooser paths must not run.
 */
package io.flutter.plugins.webviewflutter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;

public class FlutterWebWebChromeClient extends WebChromeClient {
    /**
     * The activity's result handler must match this code to recognise the chooser's result.
     */
    public static final int REQUEST_CODE_FILE_CHOOSER = 12312424;
    /**
     * When permissions are missing, checkPermission only requests them with this code, and no
     * chooser is opened from this class.
     */
    public static final int REQUEST_CODE_REQUEST_PERMISSION = 1;

    private Activity mActivity;

    public FlutterWebWebChromeClient(Activity activity) {
        mActivity = activity;
    }

    public void dispose() {
        mActivity = null;
    }

    private void checkPermission(Activity activity) {
        // Below API 23 permissions are granted at install time, so the chooser opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both permissions are required; if either is missing, both are requested again.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                showFileChooser();
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, FlutterWebWebChromeClient.REQUEST_CODE_REQUEST_PERMISSION);
            }
        } else {
            showFileChooser();
        }
    }

    private void showFileChooser() {
        Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
        fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        fileIntent.setType("image/*");
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The name comes from the current time in milliseconds, so a time of 1234 gives <external
        // root>/1234.jpg.
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                System.currentTimeMillis() + ".jpg";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri pictureUri = FileProvider.getUriForFile(mActivity,
                    "com.talrivan.cupid.flutter.image_provider", new File(filePath));
            WebViewFlutterPlugin.mCameraFilePath = filePath;
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
        } else {
            Uri pictureUri = Uri.fromFile(new File(filePath));
            WebViewFlutterPlugin.mCameraFilePath = filePath;
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
        }
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INTENT, fileIntent);
        // The camera intent is offered as an extra choice next to the gallery picker.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intentCamera});
        mActivity.startActivityForResult(chooserIntent, REQUEST_CODE_FILE_CHOOSER);
    }

    public void openFileChooser(ValueCallback<Uri> uploadCallback) {
        WebViewFlutterPlugin.sUploadCallBack = uploadCallback;
        checkPermission(mActivity);
    }

    public void openFileChooser(ValueCallback uploadCallback, String acceptType) {
        WebViewFlutterPlugin.sUploadCallBack = uploadCallback;
        checkPermission(mActivity);
    }

    public void openFileChooser(ValueCallback<Uri> uploadCallback, String accept, String capture) {
        WebViewFlutterPlugin.sUploadCallBack = uploadCallback;
        checkPermission(mActivity);
    }

    @Override
    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> fileChooserCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        WebViewFlutterPlugin.sUploadCallBackAboveL = fileChooserCallback;
        checkPermission(mActivity);
        // Returning true tells the WebView that the app will invoke the stored callback later.
        return true;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (WebViewFlutterPlugin.getIKLogCallback() != null) {
            StringBuilder log = new StringBuilder();
            log.append("源文件名：");
            log.append(consoleMessage.sourceId());
            log.append("：行号：");
            log.append(consoleMessage.lineNumber());
            log.append(":");
            log.append("log内容：");
            log.append(consoleMessage.message());
            WebViewFlutterPlugin.getIKLogCallback().log(log.toString());
        }
        // Returns the superclass result, so the default console handling is unchanged.
        return super.onConsoleMessage(consoleMessage);
    }
}
