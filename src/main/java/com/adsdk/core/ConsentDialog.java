/*
 * Shows a non-cancelable consent screen whose checkbox records yes (1) or no (0) in the
 * preferences owned by ConsentManager2 under pref_custom_consent_string. The constructor inflates
 * the layout, preselects the box from the stored value, builds a note whose privacy-policy phrase
 * links to the manager's user token, and fills a list of link strings that open through
 * ACTION_VIEW when tapped. Back and Save both store the box state through saveConsent before
 * dismissing; Save then always notifies the manager, while Back does so only when consent is
 * enabled and otherwise opens ConsentPrivacyDialog.
 */
package com.adsdk.core;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.adsdk.android.ads.events.AdEventUtil;
import com.prilaren.core.R;
import com.safedk.android.utils.Logger;

/**
 * Custom dialog for GDPR Consent
 *
 */
public class ConsentDialog extends Dialog {

    /**
     * Holds the value read from preferences at construction and is overwritten with 1 or 0
     * whenever Back or Save is pressed.
     */
    public int consentChoice;
    public final CheckBox consentCheckBox;

    /**
     * Default constructor for the ConsentDialog object
     *
     * @param context The context.
     */
    public ConsentDialog(final Context context) {
        super(context, R.style.MyDialogStyle);

        // Remove default title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.prilaren_consent_fragment);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        final ConsentManager2 consentManager = ConsentManager2.getInstance(context);
        // A missing key reads as 1, so a first-time user sees the box already checked.
        consentChoice = consentManager.getPrefs().getInt("pref_custom_consent_string", 1);
        // Only 0 leaves the box unchecked; 1 and -1 both preselect it.
        final boolean defaultChecked = (consentChoice == 1 || consentChoice == -1);

        consentCheckBox = findViewById(R.id.prilaren_consent_cb);
        consentCheckBox.setChecked(defaultChecked);

        // Note and privacy link
        TextView mPrivacyTextView = (TextView) findViewById(R.id.prilaren_consent_note);

        mPrivacyTextView.setText(buildNoteText(context));
        // LinkMovementMethod is what lets the ClickableSpan in the note receive taps.
        mPrivacyTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Vendor list
        ListView mVendorListView = (ListView) findViewById(R.id.prilaren_consent_demand_links);
        Resources res = context.getResources();
        // Each array entry is used both as the row text and as the URL opened on tap, so every
        // entry must parse as a link.
        String[] linkStrings = res.getStringArray(R.array.prilaren_consent_demand_links);
        ConsentLinkAdapter linkAdapter = new ConsentLinkAdapter(context,
                R.layout.prilaren_consent_links_item, linkStrings);
        mVendorListView.setAdapter(linkAdapter);
        AdEventUtil.trackAdEvent("show_sdk_consent_option", null);
        mVendorListView.setOnItemClickListener((adapterView, view, i, l) -> {
            String url = (String) linkAdapter.getItem(i);
            Intent webIntent = new Intent(Intent.ACTION_VIEW);
            webIntent.setData(Uri.parse(url));
            try {
                // A link with no app to view it raises ActivityNotFoundException, which is caught
                // here and shown as a long toast instead of crashing.
                startActivitySafely(context, webIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context,
                        context.getString(R.string.prilaren_consent_consent_open_failed),
                        Toast.LENGTH_LONG).show();
            }
        });
        // Back button
        findViewById(R.id.prilaren_consent_back).setOnClickListener(view -> onBackClicked(context, view));

        // Save button
        findViewById(R.id.prilaren_consent_save).setOnClickListener(view -> onSaveClicked(context, view));
    }

    /**
     * Stores the box state, then either hands control back to ConsentManager2 or, when consent is
     * not enabled, opens the privacy dialog; this dialog dismisses itself in both cases.
     */
    private void onBackClicked(Context context, View v) {
        AdEventUtil.trackAdEvent("click_sdk_consent_back_key", null);
        consentChoice = consentCheckBox.isChecked() ? 1 : 0;
        saveConsent(consentChoice);
        final ConsentManager2 consentManager = ConsentManager2.getInstance(context);
        if (consentManager.isConsentEnabled()) {
            consentManager.onDialogDismissed();
        } else {
            ConsentPrivacyDialog privacyDialog = new ConsentPrivacyDialog(context);
            privacyDialog.show();
        }
        dismiss();
    }

    private void onSaveClicked(Context context, View v) {
        // The tracked event depends on the box at click time: accept when checked, reject when
        // not.
        AdEventUtil.trackAdEvent(consentCheckBox.isChecked() ? "click_sdk_consent_save_accept" : "click_sdk_consent_save_reject", null);
        consentChoice = consentCheckBox.isChecked() ? 1 : 0;
        saveConsent(consentChoice);

        final ConsentManager2 consentManager = ConsentManager2.getInstance(context);
        consentManager.onDialogDismissed();

        dismiss();
    }

    /**
     * Returns the note text unstyled when the token is empty; otherwise it marks the first
     * occurrence of the policy phrase as an underlined, colored, clickable span that opens the
     * token as a URI.
     */
    public final SpannableString buildNoteText(Context context) {
        String mNoteString = context.getString(R.string.prilaren_consent_consent_note);
        String userPrivacyLink = ConsentManager2.getUserToken();
        if (TextUtils.isEmpty(userPrivacyLink)) {
            return new SpannableString(mNoteString);
        }
        SpannableString privacyText = new SpannableString(mNoteString);
        String lPrivacyPolicy = context.getString(R.string.prilaren_consent_consent_policy);
        // indexOf gives -1 when the note lacks the phrase, and the spans are then skipped; a
        // phrase found at index 10 with length 14 is styled over characters 10 to 23.
        int lStartIndex = mNoteString.indexOf(lPrivacyPolicy);
        int lEndIndex = lStartIndex + lPrivacyPolicy.length();
        if (lStartIndex != -1) {
            privacyText.setSpan(new UnderlineSpan(), lStartIndex, lEndIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            privacyText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Uri uri = Uri.parse(userPrivacyLink);
                    // FLAG_ACTIVITY_NEW_TASK lets the link open even when the dialog's context is
                    // not an Activity.
                    Intent intent = new Intent(Intent.ACTION_VIEW)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .setData(uri);
                    startActivitySafely(context, intent);
                }
            }, lStartIndex, lEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            privacyText.setSpan(
                    new ForegroundColorSpan(context.getResources().getColor(R.color.prilaren_consent_link_color)),
                    lStartIndex,
                    lEndIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        return privacyText;
    }

    /**
     * Save the user's consent choice in Shared Prefs.
     * @param prefValue Consent value to be saved.
     */
    public final void saveConsent(final int prefValue) {
        // Only 1 reports a yes event; 0 and -1 both report no.
        if (prefValue == 1) {
            AdEventUtil.trackAdEvent("consent_gdpr_yes", null);
        } else {
            AdEventUtil.trackAdEvent("consent_gdpr_no", null);
        }
        SharedPreferences sharedPreferences = ConsentManager2.getInstance(getContext()).getPrefs();
        // Nothing is written when the manager returns no preferences object, and the choice then
        // lives only in consentChoice.
        if (null != sharedPreferences) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (sharedPreferences.getInt("pref_custom_consent_string", -1) == -1
                    && prefValue == -1) {
                editor.remove("pref_custom_consent_string").apply();
            }
            // apply makes the value readable in memory at once while the disk write happens in the
            // background.
            editor.putInt("pref_custom_consent_string", prefValue).apply();
        }
    }

    /**
     * Starts an activity through SafeDK's logged call; does nothing for a null intent.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        // Context.startActivity throws ActivityNotFoundException when nothing can handle the
        // intent; this method leaves that to callers such as the vendor list handler.
        context.startActivity(intent);
    }

    /**
     * Array adapter over the vendor link strings that renders every row underlined across its
     * whole length.
     */
    public static class ConsentLinkAdapter extends ArrayAdapter<Object> {
        public ConsentLinkAdapter(Context context, int resource, Object[] objects) {
            super(context, resource, objects);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // The cast throws ClassCastException unless the row layout's root view is an
            // AppCompatTextView.
            TextView textView = (AppCompatTextView) view;
            // super.getView has already set plain text; this replaces it with an underlined copy
            // spanning index 0 to the item's length.
            SpannableString str = new SpannableString((CharSequence) getItem(position));
            str.setSpan(new UnderlineSpan(), 0, str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            textView.setText(str);
            return view;
        }
    }
}
