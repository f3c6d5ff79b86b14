/*
 * A card whose click opens MainActivity; it reports its size, its white background view and a
 * fixed tag to the DisplayFragment base.
 */
package net.veldanor.bus;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import clickguard.ClickGuard;

import net.veldanor.common.mainmodule.DisplayFragment;

public class MainDisplayCardFragment extends DisplayFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set to false on each view creation, before the layout is returned to the base class.
        mNeedShield = false;
        return inflater.inflate(R.layout.bus_main_display_card_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The click listener is passed through ClickGuard.wrap and starts MainActivity from the
        // host activity.
        view.setOnClickListener(ClickGuard.wrap(v -> getActivity().startActivity(new Intent(getActivity(), MainActivity.class))));
    }

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Nullable
    @Override
    public View getWhiteBackground() {
        // Looked up in the inflated card on each call, so it works only after onCreateView has
        // produced a view.
        return getView().findViewById(R.id.white_background);
    }

    @Override
    @NonNull
    public String getMobclickAgentTag() {
        // A constant tag handed back to the base class.
        return "bus card";
    }
}
