/*
 * Lists FAQ entries: each row is an article id resolved through the shared CacheUtils cache into a
 * title shown as the question and a description shown as the answer. Rows keep a ViewHolder in the
 * view tag, so the two TextViews are looked up and given the bold font only when a row is first
 * inflated.
 */
package com.pelvevan.kikoriki.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvevan.kikoriki.R;
import com.pelvevan.kikoriki.providers.items.ArticleItem;
import com.pelvevan.kikoriki.utils.CacheUtils;
import com.pelvevan.kikoriki.utils.FontStorage;

import java.util.List;

public class FaqAdapter extends BaseAdapter {

    private List<Integer> faqs;
    private LayoutInflater inflater;
    private static final String TAG = "FaqAdapter";

    public FaqAdapter(final Context context, final List<Integer> faqs) {
        this.faqs = faqs;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return faqs == null ? 0 : faqs.size();
    }

    @Override
    public Object getItem(int position) {
        return faqs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only fresh rows are inflated and styled; a recycled row already carries its holder in
        // its tag and its typefaces on its views.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.faq_cell, null);
            holder.answerTextView = (TextView) convertView.findViewById(R.id.answerTextId);
            holder.answerTextView.setTypeface(FontStorage.getInstance().getRotondaCBold());
            holder.questionTextView = (TextView) convertView.findViewById(R.id.questionTextId);
            holder.questionTextView.setTypeface(FontStorage.getInstance().getRotondaCBold());

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        final int articleId = faqs.get(position);
        // The lookup runs on every bind, so each listed id must resolve to a cached article for
        // the title and description calls below.
        final ArticleItem articleItem = CacheUtils.getInstance().getArticleById(articleId);
        final String question = articleItem.getTitle();
        // Prefixes the answer with a spaced dash, e.g. a description "Yes" shows as " — Yes".
        final String answer = " — " + articleItem.getArticleDescription();

        holder.questionTextView.setText(question);
        holder.answerTextView.setText(answer);

        return convertView;
    }

    private static class ViewHolder {
        TextView answerTextView;
        TextView questionTextView;
    }
}
