/*
 * Lists Recommendation objects, each drawn by RecommendationViewHolder.bindItem, and forwards taps
 * to the listener given at construction. The list starts empty and is filled either by notifyView
 * from DatabaseManager or by setRecommendations. Bound rows and click handlers both read whichever
 * list reference was set last.
 */
package th.in.myhealth.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import th.in.myhealth.android.R;
import th.in.myhealth.android.adapters.interfaces.ItemClickListener;
import th.in.myhealth.android.adapters.viewholder.RecommendationViewHolder;
import th.in.myhealth.android.managers.database.DatabaseManager;
import th.in.myhealth.android.models.Recommendation;

/**
 * The stored recommendations. notifyView reloads them from the database; setRecommendations only
 * replaces the list, and the caller redraws.
 */
public class RecommendationAdapter extends RecyclerView.Adapter<RecommendationViewHolder> {

    /**
     * Used both to inflate rows and to reach DatabaseManager.
     */
    private Context mContext;
    private ItemClickListener<Recommendation> mListener;
    private List<Recommendation> mRecommendations = new ArrayList<>();

    public RecommendationAdapter(Context context, ItemClickListener<Recommendation> listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    public RecommendationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_recommendation, parent, false);
        return new RecommendationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecommendationViewHolder holder, int position) {
        holder.bindItem(mRecommendations.get(position));

        // A fresh listener is set on every bind. It looks up the holder's adapter position at
        // click time, so a tap reaches the right recommendation even after rows have moved.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onItemClickListener(mRecommendations.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mRecommendations.size();
    }

    public void setRecommendations(List<Recommendation> recommendations) {
        // Only swaps the reference. Until the caller notifies, RecyclerView still works from the
        // old item count.
        mRecommendations = recommendations;
    }

    public void notifyView() {
        // Replaces the list with the stored recommendations and redraws every row.
        mRecommendations = DatabaseManager.getInstance(mContext).getAllRecommendations();
        notifyDataSetChanged();
    }
}
