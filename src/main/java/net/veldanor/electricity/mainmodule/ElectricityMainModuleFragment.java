/*
 * Shows the remaining electricity of the last saved room as a card and opens MainActivity when the
 * card is tapped. On activity creation it registers itself with the shared Query, puts the views
 * into a waiting state and sends a DISPLAY_QUERY for the room read from Cache. Query then calls
 * back into this class: queryNoError fills the text and annulus and keeps the result, and the
 * error handlers switch the card to its error view. Tapping the card passes the last good result
 * to MainActivity as JSON.
 */
package net.veldanor.electricity.mainmodule;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import clickguard.ClickGuard;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import net.veldanor.common.mainmodule.DisplayFragment;
import net.veldanor.electricity.MainActivity;
import net.veldanor.electricity.R;
import net.veldanor.electricity.query.BeanReceiveFunction;
import net.veldanor.electricity.query.BeanReceiveQuery;
import net.veldanor.electricity.query.BeanSend;
import net.veldanor.electricity.query.Cache;
import net.veldanor.electricity.query.Callback;
import net.veldanor.electricity.query.Query;
import net.veldanor.electricity.query.Who;
import net.veldanor.electricity.widget.AnnulusView;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ElectricityMainModuleFragment extends DisplayFragment implements Callback {

    /**
     * Views looked up in onViewCreated; every result or error handler shows one of
     * mELCoreContainer and mELError and hides the other.
     */
    private AnnulusView mELAnnulus;
    private TextView mELRest;
    private TextView mELDescription;
    private View mELError;
    private View mELCoreContainer;

    /**
     * Last successful query result, or null until queryNoError first runs; the error handlers
     * leave it unchanged.
     */
    private BeanReceiveQuery mLastReceiveQuery;

    public ElectricityMainModuleFragment() {
        super();
    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root element's XML layout parameters are not applied;
        // the SuppressLint annotation silences the lint warning for that.
        return inflater.inflate(R.layout.electricity_fragment_main_module, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNeedShield = false;
        // The whole card is the click target.
        getView().setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startElectricityActivity();
            }
        }));
        mELAnnulus = (AnnulusView) findViewById(R.id.activity_main_electric_core_annulus);
        mELRest = (TextView) findViewById(R.id.activity_main_electric_core_rest);
        mELDescription = (TextView) findViewById(R.id.activity_main_electric_text_description);
        mELError = findViewById(R.id.activity_main_electric_error);
        mELCoreContainer = findViewById(R.id.activity_main_electric_core_container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before Cache.getInstance() below, which throws IllegalStateException if no
        // instance has been created.
        Cache.createInstance(getActivity());
        // Registered before the query is sent so this fragment receives its result; it is removed
        // in onPause when the fragment is being removed, and in onDestroy otherwise.
        Query.getInstance().addCallback(this);

        // Waiting state; an angle of -90 is also what the formula in queryNoError gives for zero
        // remaining.
        mELRest.setText("");
        mELDescription.setText(R.string.electricity_rest_wait);
        mELAnnulus.setAngleEnd(-90f);

        // When nothing has been saved, getLastAreaBuildRoom returns null and the Builder copy
        // constructor throws NullPointerException on reading its fields, which is caught to show
        // the "no setup" error in place of sending a query.
        try {
            Query.getInstance().query(Who.DISPLAY_QUERY, new BeanSend.Builder(Cache.getInstance().getLastAreaBuildRoom()).build());
        } catch (NullPointerException e) {
            mELDescription.setText(R.string.electricity_rest_no_setup);
            mELCoreContainer.setVisibility(View.INVISIBLE);
            mELError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View getStatusbarSimulate() {
        // This card supplies no simulated status bar view.
        return null;
    }

    @Override
    public View getWhiteBackground() {
        return getView().findViewById(R.id.white_background);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the callback as soon as the fragment is being removed, so later results are not
        // delivered to it; onDestroy removes it in all other cases.
        if (isRemoving()) {
            Query.getInstance().removeCallback(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Query.getInstance().removeCallback(this);
    }

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @NonNull
    @Override
    public String getMobclickAgentTag() {
        return "electricity display fragment";
    }

    @Override
    public void queryNoError(@NonNull Who who, @NonNull BeanSend beanSend, @NonNull BeanReceiveQuery beanReceiveQuery, @Nullable Response response) {
        // rest drives the description and the annulus, while the text view shows the raw remain
        // string. Above 100 counts as high, below 20 as low, and 20 through 100 as normal. For the
        // angle, rest 0 gives -90, 30 gives 0, 90 gives 90 and 210 gives 180.
        float rest = Float.valueOf(beanReceiveQuery.getData().getRemain());

        // Text.

        if (rest > 100) {
            mELDescription.setText(R.string.electricity_rest_high);
        } else if (rest < 20) {
            mELDescription.setText(R.string.electricity_rest_low);
        } else {
            mELDescription.setText(R.string.electricity_rest_normal);
        }

        // Electricity rest.

        mELRest.setText(beanReceiveQuery.getData().getRemain());

        // Annulus animation.

        // Angle is 90 * (log2(1 + x / 30) - 1).
        mELAnnulus.setAngleEnd((float) (90 * (Math.log(1 + rest / 30) / Math.log(2) - 1)));

        // Change view.

        mELCoreContainer.setVisibility(View.VISIBLE);
        mELError.setVisibility(View.INVISIBLE);

        // Kept only on success, so a tap after a later failure still passes the last good data.
        mLastReceiveQuery = beanReceiveQuery;
    }

    /**
     * Bind, unbind, update, 410 and begin events need no change to this card, so their handlers
     * are empty.
     */
    @Override
    public void bindNoError(@NonNull Who who, @NonNull BeanSend beanSend, @NonNull BeanReceiveFunction beanReceiveFunction, @Nullable Response response) {

    }

    @Override
    public void unbindNoError(@NonNull Who who, @NonNull BeanSend beanSend, @NonNull BeanReceiveFunction beanReceiveFunction, @Nullable Response response) {

    }

    @Override
    public void updateNoError(@NonNull Who who, @NonNull BeanSend beanSend, @NonNull BeanReceiveFunction beanReceiveFunction, @Nullable Response response) {

    }

    @Override
    public void code410(@NonNull Who who, @NonNull BeanSend beanSend, @Nullable Response response) {

    }

    @Override
    public void begin(@NonNull Who who) {

    }

    @Override
    public void code400(@NonNull Who who, @NonNull Response response) {
        // Query is a shared instance, so this callback may also hear about other Who values; only
        // DISPLAY_QUERY changes the card.
        if (who == Who.DISPLAY_QUERY) {
            mELRest.setText("");
            mELDescription.setText(R.string.electricity_code_fail_to_get_data);
            mELAnnulus.setAngleEnd(-90f);
            mELCoreContainer.setVisibility(View.INVISIBLE);
            mELError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void code402(@NonNull Who who, @NonNull Response response) {
        if (who == Who.DISPLAY_QUERY) {
            mELRest.setText("");
            mELDescription.setText(R.string.electricity_code_error_query_args);
            mELAnnulus.setAngleEnd(-90f);
            mELCoreContainer.setVisibility(View.INVISIBLE);
            mELError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void code500(@NonNull Who who, @NonNull Response response) {
        // A 500 shows the same "fail to get data" state as a 400.
        code400(who, response);
    }

    @Override
    public void codeUnknown(@NonNull Who who, @NonNull Response response) {
        if (who == Who.DISPLAY_QUERY) {
            mELRest.setText("");
            mELDescription.setText(R.string.electricity_code_unknown);
            mELAnnulus.setAngleEnd(-90f);
            mELCoreContainer.setVisibility(View.INVISIBLE);
            mELError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void canNotConnectToServer(@NonNull Who who, @NonNull RetrofitError retrofitError) {
        if (who == Who.DISPLAY_QUERY) {
            mELRest.setText("");
            mELDescription.setText(R.string.electricity_code_connect_failure);
            mELAnnulus.setAngleEnd(-90f);
            mELCoreContainer.setVisibility(View.INVISIBLE);
            mELError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finish(@NonNull Who who) {
        // Runs for every Who value, with no check.
        adjustWhiteBackground();
    }

    public void startElectricityActivity() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // The result goes as a Gson JSON string under MainActivity.KEY_RECEIVE; before any success
        // the extra is left out.
        if (mLastReceiveQuery != null)
            intent.putExtra(MainActivity.KEY_RECEIVE, new Gson().toJson(mLastReceiveQuery));
        getActivity().startActivity(intent);
        // Records the "card_electricity" analytics event after the activity is started.
        MobclickAgent.onEvent(getActivity(), "card_electricity");
    }
}
