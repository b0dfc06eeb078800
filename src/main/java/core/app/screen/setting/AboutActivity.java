/*
 * Shows an about screen with a fixed version string, a back button that closes it, and a link that
 * opens a store search for the publisher. The link tries the Play Store app first, then its
 * website, and does nothing when neither can be handled.
 */
package core.app.screen.setting;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.andatsoft.app.yougif.R;

import core.app.screen.BaseActivity;

public final class AboutActivity extends BaseActivity {
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_about;
    }

    @Override
    protected void onBindViews() {
        TextView version = (TextView) findViewById(R.id.tv_version);
        if (version != null) {
            // The version is a fixed string passed as the format argument of the resource text.
            version.setText(getString(R.string.setting_about_version_, "1.0.6"));
        }

        View backBtn = findViewById(R.id.ib_back);

        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    finish();
                }
            });
        }

        View viewMore = findViewById(R.id.tv_check_out_andatsoft);
        if (viewMore != null) {
            viewMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Opens the Play Store app, or the Play Store website when the app is missing
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + getPublisher()));

                    // resolveActivity is null when no installed app handles the market scheme, so
                    // the web address is tried next.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:" + getPublisher()));

                        // When no browser can handle the web address either, the tap does nothing.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    }
                }
            });
        }
    }

    /**
     * Used in both the market and the web search address.
     */
    public static String getPublisher() {
        return "ExamplePublisher";
    }
}
