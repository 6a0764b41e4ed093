/*
 * Shows one feedback button per help article id and composes a feedback email about that article
 * when the button is tapped. getView resolves each id through CacheUtils for the button title and
 * stores the row position on the button. On a tap, the listener reads the position back,
 * feedBackButtonPressed looks the article up again, and sendEmail fills body and subject templates
 * from app resources and device details, then opens an email chooser.
 */
package com.pelvevan.kikoriki.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Toast;

import com.pelvevan.kikoriki.R;
import com.pelvevan.kikoriki.providers.items.ArticleItem;
import com.pelvevan.kikoriki.utils.CacheUtils;
import com.pelvevan.kikoriki.utils.FontStorage;
import com.pelvevan.vod_engine.utils.Logger;
import com.pelvevan.vod_engine.utils.Utils;

import java.util.List;

public class HelpAdapter extends BaseAdapter {

    private List<Integer> helps;
    private LayoutInflater inflater;
    /**
     * Used in sendEmail for resource strings and for starting the chooser and showing toasts.
     */
    private Context context;
    private static final String TAG = "HelpAdapter";
    private static final String EMAIL_FEEDBACK = "support@vendor.example";

    public HelpAdapter(final Context context, final List<Integer> helps) {
        this.helps = helps;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return helps == null ? 0 : helps.size();
    }

    @Override
    public Object getItem(int position) {
        return helps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.help_cell, null);

            holder.feedBackButton = (Button) convertView.findViewById(R.id.feedBackButtonId);
            holder.feedBackButton.setTypeface(FontStorage.getInstance().getRotondaCBold());
            holder.feedBackButton.setShadowLayer(1, 0, 1, Color.parseColor(Utils.getInstance().getColorWithAlpha(0.28f, "3c0432")));
            // The listener is attached once per inflated row and reads the row index from the
            // button tag, so the tag has to be refreshed on every bind below.
            holder.feedBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag holds the Integer position written in getView before the row is
                    // returned.
                    feedBackButtonPressed((int) view.getTag());
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // recycled views must point at the current row
        holder.feedBackButton.setTag(position);

        final int articleId = helps.get(position);
        final ArticleItem articleItem = CacheUtils.getInstance().getArticleById(articleId);
        final String title = articleItem.getTitle();

        holder.feedBackButton.setText(title);

        return convertView;
    }

    /**
     * Maps the position back to an article id and then to the cached article; a null result is
     * handled in sendEmail.
     */
    private void feedBackButtonPressed(final int position) {
        final int articleId = helps.get(position);
        final ArticleItem articleItem = CacheUtils.getInstance().getArticleById(articleId);
        sendEmail(articleItem);
    }

    private void sendEmail(final ArticleItem articleItem) {
        if (articleItem == null) {
            Logger.e(TAG, "Send email error. ArticleItem is null.");
        } else {
            // Fills the feedback_text template in order with the article description, device name,
            // Android release string and current UTC time; concatenating with "" turns a null
            // description into the text "null".
            final String textEmail = String.format(context.getString(R.string.feedback_text),
                    "" + articleItem.getArticleDescription(),
                    Utils.getDeviceName(),
                    "Android: " + Build.VERSION.RELEASE,
                    Utils.getTimeUTC());

            // The subject template receives, in order, the app name, a fixed version string, the
            // default country in parentheses and the app id in square brackets.
            final String emailTheme = String.format(context.getString(R.string.feedback_theme),
                    context.getString(R.string.app_name),
                    "1.0.0",
                    "(" + Utils.getDefaultCountry() + ")",
                    "[" + Utils.getAppId() + "]");

            // Recipient, subject and body travel as standard extras so a mail app handling
            // ACTION_SEND can prefill them.
            final Intent emailIntent = new Intent(Intent.ACTION_SEND)
                    .setData(Uri.parse("mailto:"))
                    .putExtra(Intent.EXTRA_TEXT, textEmail)
                    .putExtra(Intent.EXTRA_EMAIL, new String[]{EMAIL_FEEDBACK})
                    .putExtra(Intent.EXTRA_SUBJECT, emailTheme)
                    .setType("message/rfc822");

            try {
                // The chooser lets the user pick a mail app; if no activity can be started, the
                // ActivityNotFoundException is caught and a short toast is shown.
                final Intent chooser = Intent.createChooser(emailIntent, "Send email..");
                context.startActivity(chooser);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "There is no email client installed.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static class ViewHolder {
        Button feedBackButton;
    }
}
