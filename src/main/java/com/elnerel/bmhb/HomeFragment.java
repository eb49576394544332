/*
 * Home screen whose four buttons hand navigation to the host activity through HomeActionListener.
 * onAttach requires the host to implement that listener, and onDetach drops it. A scale animation
 * on the welcome text starts in onStart and is cleared in onStop, reusing one Animation object
 * loaded on first use. onResume resets the activity title to the short app name.
 */
package com.elnerel.bmhb;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;

/**
 * A simple {@link Fragment} subclass.
 * Activities that create an instance of this fragment must implement
 * the interface: HomeActionListener
 */
public class HomeFragment extends Fragment {

    /**
     * Loaded lazily by startWelcomeAnimation and kept, so every later onStart restarts the same
     * Animation instead of loading a new one.
     */
    private Animation welcomeAnimation;
    private HomeActionListener listener;
    private View rootView;

    public HomeFragment() {
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    private void startWelcomeAnimation() {
        if(welcomeAnimation == null)
            welcomeAnimation = AnimationUtils.loadAnimation(getContext(),
                    R.anim.scale);
        // Both animation helpers look the welcome text up in rootView, so they need onCreateView
        // to have run first.
        rootView.findViewById(R.id.homeWelcomeText).startAnimation(welcomeAnimation);
    }

    private void stopWelcomeAnimation() {
        rootView.findViewById(R.id.homeWelcomeText).clearAnimation();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HomeActionListener) {
            listener = (HomeActionListener) context;
        } else {
            // A host without the listener fails at attach time, because every button click calls
            // listener without a null check.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // Each button only forwards to the host; which fragment appears, and whether it is reused,
        // is decided by the activity.
        rootView.findViewById(R.id.hymnButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showHymns();
            }
        });
        rootView.findViewById(R.id.bibleButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showBible();
            }
        });
        rootView.findViewById(R.id.liturgyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true asks the activity to check the matching drawer item, since this
                // click doesn't come from the drawer.
                listener.showLiturgy(true);
            }
        });
        rootView.findViewById(R.id.ordersButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showOrders(true);
            }
        });
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the activity after it is detached.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.app_name_short);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard skips the animation when no view has been created; onStop uses the same guard.
        if(rootView != null)
            startWelcomeAnimation();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(rootView != null)
            stopWelcomeAnimation();
    }

    /**
     * MainActivity implements this interface. The boolean on showLiturgy and showOrders says
     * whether the matching drawer item should be marked checked.
     */
    public interface HomeActionListener {
        void showHymns();
        void showLiturgy(boolean updateMenuItem);
        void showBible();
        void showOrders(boolean updateMenuItem);
    }
}
