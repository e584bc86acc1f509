/*
 * Popup dialog that offers to open a URL in another app or to search the web for it. The
 * constructor builds the content once from a layout with a primary and a secondary button. update
 * then sets kind and url and swaps the primary icon and title to match; until it runs, kind stays
 * 0 and the icon and title stay as the layout defines them. A primary tap launches an ACTION_VIEW
 * intent limited to one app package, or for kind 2 hands the URL to
 * BrowserUtils.formatColoredText. A secondary tap starts a web search, and either tap closes the
 * dialog.
 */
package com.sollato.tablet.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.activity.BaseBrowserActivity;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.widget.DialogParams;
import com.sollato.tablet.widget.PopupDialog;

public class AppRecommendDialog extends PopupDialog implements View.OnClickListener {

    private Activity activity;
    private String url;
    private LinearLayout contentView;
    private View primaryButton;
    private View secondaryButton;
    private ImageView iconView;
    private ImageView arrowView;
    private TextView titleView;
    private TextView subtitleView;
    private int kind = 0;// 0 Play Store, 1 YouTube, 2 other

    public AppRecommendDialog(BaseBrowserActivity activity, String url) {
        super(activity);
        this.url = url;
        this.activity = activity;

        buildView();
    }

    private void buildView() {
        DialogParams params = new DialogParams();
        // All three standard button text ids are set to 0; the primary and secondary buttons in
        // the custom view carry the actions.
        params.positiveButtonTextId = 0;
        params.negativeButtonTextId = 0;
        params.neutralButtonTextId = 0;
        params.selectedIcon = activity.getResources().getDrawable(2130838315);
        params.title = activity.getString(2131231196);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        contentView = (LinearLayout) inflater.inflate(2130903041, null);

        primaryButton = contentView.findViewById(R.id.primary_button);
        secondaryButton = contentView.findViewById(R.id.secondary_button);

        iconView = (ImageView) contentView.findViewById(R.id.primary_icon);
        arrowView = (ImageView) contentView.findViewById(R.id.primary_arrow);
        arrowView.setImageResource(2130838304);

        titleView = (TextView) contentView.findViewById(R.id.primary_title);
        subtitleView = (TextView) contentView.findViewById(R.id.primary_subtitle);
        subtitleView.setText(2131230731);

        // Both buttons share this dialog as their listener, and onClick tells them apart by view
        // id.
        primaryButton.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);

        params.customView = contentView;
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        setParams(params);
    }

    public void update(int kind, String url) {
        this.kind = kind;
        this.url = url;

        // A kind outside 0 to 2 still stores kind and url but leaves the icon and title as they
        // were.
        if (this.kind == 1) {
            iconView.setImageResource(2130838303);
            titleView.setText(2131231199);
        } else if (this.kind == 0) {
            // google play app
            iconView.setImageResource(2130837774);
            titleView.setText(2131231197);
        } else if (this.kind == 2) {
            iconView.setImageResource(2130838242);
            titleView.setText(2131231198);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
            case R.id.primary_button:
                if (kind == 2) {
                    BrowserUtils.formatColoredText(activity, url);
                } else {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // For kinds 0 and 1 the intent is limited to one package, so it cannot resolve
                    // to some other app that handles the URL.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    if (kind == 0)
                        intent.setPackage("com.android.vending");
                    else if (kind == 1)
                        intent.setPackage("com.google.android.youtube");

                    // Any exception from startActivity, ActivityNotFoundException included, is
                    // caught here, so the outer catch never sees a failure from this launch.
                    try {
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case R.id.secondary_button:
                BrowserUtils.startWebSearch(activity, url);
                break;

            default:
                break;
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        // Runs after a caught failure as well as after success, so the dialog closes either way.
        dismiss();
    }

}
