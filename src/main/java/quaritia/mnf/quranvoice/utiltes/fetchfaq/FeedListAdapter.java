/*
 * Binds FAQ entries to RecyclerView rows. Each row is inflated from item_faq, and its holder looks
 * up the question and answer TextViews once. Binding then only copies the two strings of the entry
 * at that position.
 */
package quaritia.mnf.quranvoice.utiltes.fetchfaq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import quaritia.mnf.quranvoice.R;

/**
 * FAQ rows (question and answer) over the caller's list, so changes to it show after a notify.
 */
public class FeedListAdapter extends RecyclerView.Adapter<FeedListAdapter.ViewHolder> {
    private Context context;
    private List<FeedItem> feedItems;

    public FeedListAdapter(Context context, List<FeedItem> feedItems) {
        this.context = context;
        this.feedItems = feedItems;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row gets its layout params. Passing false leaves attaching
        // the row to RecyclerView itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_faq, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each position reads the list element at that index, so the list must not shrink without
        // a notify, or get throws.
        holder.question.setText(feedItems.get(position).getQuestion());
        holder.answer.setText(feedItems.get(position).getAnswer());
    }

    @Override
    public int getItemCount() {
        return feedItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView question, answer;

        ViewHolder(View view) {
            super(view);
            // Looking up the views once per holder keeps each bind down to two setText calls.
            question = (TextView) view.findViewById(R.id.question);
            answer = (TextView) view.findViewById(R.id.answer);
        }
    }
}
