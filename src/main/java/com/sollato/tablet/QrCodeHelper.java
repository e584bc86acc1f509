package com.sollato.tablet;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.Toast;

import com.sollato.tablet.browser.BrowserSettings;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.common.HybridBinarizer;

/**
 * Reads a barcode off a picture of the page and shows what it holds, with one button for the
 * action that fits (ResultClickListener): call, mail, text, contact, or a bookmark for an address
 * or a product search.
 */
class QrCodeHelper {
    private final MainController controller;
    AlertDialog resultDialog;

    QrCodeHelper(MainController controller) {
        this.controller = controller;
    }

    /** The code in the picture, or null when none could be read. */
    Result decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))));
        } catch (ReaderException e) {
            return null;
        }
    }

    void handleResult(Activity activity, ParsedResult result) {
        if (result == null) {
            controller.showToast(R.string.scan_error_hint, Toast.LENGTH_LONG);
            return;
        }
        Button action = new Button(activity);
        action.setText(result.getType() == ParsedResultType.URI
                ? R.string.add_bookmark : R.string.action);
        action.setOnClickListener(new ResultClickListener(this, activity, result));
        resultDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.barcode_content_dialog_title)
                .setMessage(result.getDisplayResult())
                .setView(action)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** Offers the scanned address as a new bookmark. */
    void showBookmarkDlg(String url) {
        controller.uiController.showBookmarkDialog(url, url, true);
    }

    /** Offers a search for the scanned product number as a new bookmark. */
    void showProducBookmarkDlg(Activity activity, String product) {
        showBookmarkDlg(BrowserSettings.getInstance().getSearchEngine(activity)
                .getSearchUrl(product));
    }
}
