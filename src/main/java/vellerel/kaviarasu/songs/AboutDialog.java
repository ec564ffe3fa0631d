package vellerel.kaviarasu.songs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialog {
    /**
     * Returns an empty string if the package lookup fails.
     */
    private static String getVersionName(Context context) {
        try {
            // Only versionName is read from the returned PackageInfo, even though the
            // GET_META_DATA flag is passed.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    static AlertDialog create(Context context) {
        String appName = context.getString(R.string.app_name);
        // The title format string receives the app name as its only argument.
        String title = context.getString(R.string.about_dialog_title, appName);
        // The themed wrapper is used both to inflate the content view and to build the dialog, so
        // one style covers the content and the dialog frame.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.AboutDialog);
        // The null root leaves the view unattached; setView on the builder attaches it to the
        // dialog.
        View view = View.inflate(wrapper, R.layout.about_dialog, null);
        TextView textView = (TextView) view.findViewById(R.id.app_version);
        if (textView != null) {
            // The version resource is passed through Html.fromHtml, so any markup in the string
            // resource renders as styled text.
            textView.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getVersionName(context))));
        }
        TextView developerView = (TextView) view.findViewById(R.id.app_developer);
        if (developerView != null) {
            String developerName = "Example Developer";
            // LinkMovementMethod makes the anchor produced by Html.fromHtml respond to taps;
            // without it the link would show but do nothing.
            developerView.setMovementMethod(LinkMovementMethod.getInstance());
            developerView.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b><a href=\"https://developer.example/apps\">" + developerName + "</a></b>")));
            // VISIBLE overrides whatever the layout sets.
            developerView.setVisibility(View.VISIBLE);
        }
        TextView buildVersionView = (TextView) view.findViewById(R.id.build_version);
        if (buildVersionView != null) {
            buildVersionView.setText(context.getString(R.string.about_dialog_build_version, "4.6.2/336"));
        }
        textView = (TextView) view.findViewById(R.id.copyright);
        if (textView != null) {
            textView.setText(context.getString(R.string.about_dialog_copyright, "2017"));
        }
        // A single listener instance is shared by the logo and the banner, so both react to a
        // click in the same way.
        LogoClickListener clickListener = new LogoClickListener(context);
        View child = view.findViewById(R.id.about_separator);
        if (child != null) {
            // GONE, so the separator takes no space.
            child.setVisibility(View.GONE);
        }
        TextView blurbView = (TextView) view.findViewById(R.id.about_andromo);
        if (blurbView != null) {
            String developerName = "Example Studio";
            blurbView.setMovementMethod(LinkMovementMethod.getInstance());
            blurbView.setText(Html.fromHtml(context.getString(R.string.about_dialog_andromo_blurb, "<b><a href=\"https://developer.example/apps\">" + developerName + "</a></b>")));
        }
        child = view.findViewById(R.id.andromo_logo);
        if (child != null) {
            child.setOnClickListener(clickListener);
        }
        child = view.findViewById(R.id.andromo_banner);
        if (child != null) {
            child.setOnClickListener(clickListener);
        }
        TextView customTextView = (TextView) view.findViewById(R.id.custom_text);
        if (customTextView != null) {
            customTextView.setVisibility(View.GONE);
        }
        // Any result of this call is not used; the analytics notice below is hidden either way.
        AnalyticsSettings.check();
        child = view.findViewById(R.id.analytics_notice);
        if (child != null) {
            child.setVisibility(View.GONE);
        }
        // A null listener on the OK button still dismisses the dialog on tap. create is used
        // instead of show, so the caller decides when to display it.
        return new AlertDialog.Builder(wrapper).setTitle(title).setView(view).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
    }
}
