/*
 * Shows the user's health recommendations as a list, or a register prompt when the stored using
 * mode is not 1. In mode 1, onResume starts a message fetch whose success saves the
 * recommendations and reloads the adapter from the database. It then refreshes the view at once
 * from stored rows and registers two local broadcast receivers whose callbacks refresh it again.
 * onPause unregisters them, so those callbacks only arrive between resume and pause. mMode, read
 * when the view is created, decides whether the adapter exists, and every later adapter call is
 * guarded by mode 1.
 */
package th.in.myhealth.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import th.in.myhealth.android.R;
import th.in.myhealth.android.activities.RecommendationDetailActivity;
import th.in.myhealth.android.activities.RegisterActivity;
import th.in.myhealth.android.adapters.RecommendationAdapter;
import th.in.myhealth.android.adapters.interfaces.ItemClickListener;
import th.in.myhealth.android.helpers.Constants;
import th.in.myhealth.android.managers.analytics.AnalyticManager;
import th.in.myhealth.android.managers.api.APIManager;
import th.in.myhealth.android.managers.api.interfaces.ResponseCallback;
import th.in.myhealth.android.managers.api.responsemodels.MessagesResponse;
import th.in.myhealth.android.managers.database.DatabaseManager;
import th.in.myhealth.android.managers.preferences.PreferencesManager;
import th.in.myhealth.android.managers.services.GetMessagesReceiver;
import th.in.myhealth.android.managers.services.ModifyCheckupReceiver;
import th.in.myhealth.android.models.Recommendation;
import th.in.myhealth.android.models.User;

/**
 * Acts as the adapter's click listener and as the listener both receivers were built with, so all
 * list and broadcast events land in this one object.
 */
public class RecommendationFragment extends Fragment implements ItemClickListener<Recommendation>, ModifyCheckupReceiver.OnModifyCheckupStatusChange, GetMessagesReceiver.OnMessagesListener {
    private static final String LOG_TAG = RecommendationFragment.class.getSimpleName();

    // view
    private RecyclerView mRecyclerView;
    private LinearLayout mErrorLayout;

    private RecommendationAdapter mRecommendationAdapter;
    /**
     * Read from preferences in onCreateView; only the value 1 creates the list and adapter, and
     * any other value shows the register prompt for the fragment's lifetime.
     */
    private int mMode;

    /**
     * Kept from onAttach and used for intents, drawables, the database and the broadcast manager
     * instead of calling getActivity each time.
     */
    private Context mContext;

    private Button mBtnLogin;

    private ImageView mIconRecommended;
    private TextView mTextView2;
    private TextView mTextView3;

    /**
     * Receivers are built once with this fragment as their listener and reused for every register
     * and unregister pair in onResume and onPause.
     */
    private IntentFilter mGetMessagesIntentFilter = new IntentFilter("th.in.myhealth.android.BROADCAST_GET_MESSAGES");
    private GetMessagesReceiver mGetMessagesReceiver = new GetMessagesReceiver(this);

    private IntentFilter mModifyCheckupIntentFilter = new IntentFilter("th.in.myhealth.android.BROADCASTODIFY_CHECKUP");
    private ModifyCheckupReceiver mModifyCheckupReceiver = new ModifyCheckupReceiver(this);


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommendation, container, false);

        // The mode is read only here, so a change in preferences takes effect when the view is
        // next created, not on resume.
        mMode = new PreferencesManager(getActivity()).getUsingMode();

        mErrorLayout = (LinearLayout) view.findViewById(R.id.recommendation_error_layout);
        mBtnLogin = (Button) view.findViewById(R.id.btn_recommendation_list_error_login);


        mRecyclerView = (RecyclerView) view.findViewById(R.id.recommendation_list);

        mIconRecommended = (ImageView) view.findViewById(R.id.recommendation_list_error_message_image);
        mTextView2 = (TextView) view.findViewById(R.id.recommendation_list_error_message_text2);
        mTextView3 = (TextView) view.findViewById(R.id.recommendation_list_error_message_text3);

        // Mode 1 builds a vertical list backed by the adapter; the empty case is handled later by
        // updateViewRecommend, not here.
        if (mMode == 1) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mErrorLayout.setVisibility(View.GONE);

            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

            mRecommendationAdapter = new RecommendationAdapter(mContext, this);
            mRecyclerView.setAdapter(mRecommendationAdapter);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            mErrorLayout.setVisibility(View.VISIBLE);
            //Not Login User
            mIconRecommended.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_register));
            // The extra tells RegisterActivity that registration was started from the
            // recommendations screen.
            mBtnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, RegisterActivity.class);
                    intent.putExtra("RECOMMEND_REGISTER", Constants.RECOMMEND_REGISTER);
                    startActivity(intent);
                }
            });
        }

        return view;
    }

    @Override
    public void onItemClickListener(Recommendation recommendation) {
        int recommendId = recommendation.getId();
        showForm(recommendId);
    }

    /**
     * The intent is prepared first but started only if the database has a row for the id; a click
     * on an id with no stored row does nothing.
     */
    private void showForm(int recommendationID) {
        Intent intent = new Intent(mContext, RecommendationDetailActivity.class);
        intent.putExtra("RECOMMENDATION_ID", recommendationID);

        Recommendation recommed = DatabaseManager.getInstance(mContext).getRecommendation(recommendationID);
        if (recommed != null){
            startActivity(intent);
        }
    }

    /**
     * Refreshes the adapter through notifyView, then picks the view by its count: 0 items shows
     * the empty-state message, 3 items shows the list. Outside mode 1 it does nothing, so the
     * register prompt stays.
     */
    private void updateViewRecommend() {
        if (mMode == 1) {
            mRecommendationAdapter.notifyView();
            if (mRecommendationAdapter.getItemCount() < 1) {
                updateViewNotList();
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                mErrorLayout.setVisibility(View.GONE);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void updateViewNotList() {
        mRecyclerView.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);
        mBtnLogin.setVisibility(View.GONE);
        mIconRecommended.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_recommendation));
        mTextView2.setText(getString(R.string.msg_not_recommended1));
        mTextView3.setText(getString(R.string.msg_not_recommended2));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request runs before the receivers are registered; its callback updates the list
        // directly, so it does not rely on a broadcast. Only mode 1 has the list it fills.
        if (mMode == 1) {
            requestMessages();
        }
        // Shows the rows already stored without waiting for the network response.
        updateViewRecommend();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mGetMessagesReceiver, mGetMessagesIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mModifyCheckupReceiver, mModifyCheckupIntentFilter);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors the registration in onResume so no callback reaches this fragment while it is
        // paused.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mGetMessagesReceiver);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mModifyCheckupReceiver);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateViewRecommend();
            AnalyticManager.trackScreenName(getActivity(), R.string.ga_screen_recommendations);
        }
    }

    @Override
    public void onStartModifyCheckup() {
        Log.d(LOG_TAG, "start modify");
    }

    @Override
    public void onCompletedModifyCheckup() {
        updateViewRecommend();
        Log.d(LOG_TAG, "receive modify checkup.");
    }

    @Override
    public void onFailedModifyCheckup() {
        Log.e(LOG_TAG, "failed modify");
    }

    @Override
    public void onFinishGetMessages() {
        updateViewRecommend();
    }

    /**
     * Fetches messages with the stored user's token, saves the recommendations, then reloads the
     * adapter from the database so the list reflects the stored rows rather than the raw response.
     * The success path calls mRecommendationAdapter, which only exists in mode 1, so it is only
     * called there. Failures are only logged and leave the current view as it is.
     */
    private void requestMessages() {
        User user = DatabaseManager.getInstance(mContext).getUser();
        // Without a stored user (logged out) there is no token to fetch messages with.
        if (user == null) {
            return;
        }
        APIManager apiManager = new APIManager(true);
        apiManager.getMessages(user.getToken(), new ResponseCallback<MessagesResponse>() {
            @Override
            public void success(MessagesResponse data) {
                // Saves first and then reads every stored recommendation back, so the list also
                // holds rows saved earlier.
                DatabaseManager.getInstance(mContext).saveRecommendations(data.getRecommendations());
                mRecommendationAdapter.setRecommendations(DatabaseManager.getInstance(mContext).getAllRecommendations());
                mRecommendationAdapter.notifyDataSetChanged();
                // Unlike updateViewRecommend, this shows the list without checking the item count.
                mRecyclerView.setVisibility(View.VISIBLE);
                mErrorLayout.setVisibility(View.GONE);
            }

            @Override
            public void failure(String error) {
                Log.e(LOG_TAG, error);
            }
        });
    }
}
