/*
 * Shows one page of a tutorial. The slide number given to newInstance is kept in the fragment
 * arguments, read back in onCreate, and used in onCreateView to inflate the layout resource named
 * tutorial_<n>. Any of four optional views that layout contains are then either filled with
 * sentences that embed an inline icon, or wired so that a tap turns the tutorial off and closes
 * the hosting activity with RESULT_OK. The host activity is captured in onActivityCreated and used
 * only by those tap handlers.
 */
package com.ixbenix.ta.android.fragments;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixbenix.ta.android.R;
import com.ixbenix.ta.android.TAConfigurations;
import com.ixbenix.ta.android.setup.TAContext;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TutorialSlideFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TutorialSlideFragment extends Fragment {
    /**
     * Bundle keys for the two factory arguments; onCreate must read with the same keys that
     * newInstance writes.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Picks the layout to inflate; stays 0 when the fragment was created without arguments.
     */
    private int slideNo;
    private String mParam2;
    /**
     * Host activity, set in onActivityCreated, which the framework calls after onCreateView; the
     * skip handlers read it only when tapped, by which point it has been set.
     */
    private Activity activity;


    /**
     * Each of these view fields stays null when the inflated slide layout has no view with that
     * id, so every use below is guarded by a null check.
     */
    private TextView skipTutorialTextView;
    private Button skipTutorialButton;
    private TextView starTextView;
    private TextView driveTextView;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Slide number.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TutorialSlideFragment.
     */
    public static TutorialSlideFragment newInstance(int param1, String param2) {
        // The values go into the arguments Bundle rather than into fields, so they are available
        // again when the framework re-creates the fragment through the empty constructor.
        TutorialSlideFragment fragment = new TutorialSlideFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }



    public TutorialSlideFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments slideNo keeps its default of 0, and onCreateView then looks for a
        // layout named tutorial_0.
        if (getArguments() != null) {
            slideNo = getArguments().getInt(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    /**
     * Gives whichever skip controls the current layout has the same action: store false under the
     * EnableTutorial key, report RESULT_OK and finish the activity. Must run after onCreateView
     * has looked up the views, otherwise both fields are null and no listener is attached.
     */
    private void setupSkipTutorialButtons() {
        if (skipTutorialTextView != null){
            skipTutorialTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TAConfigurations.setBoolean("EnableTutorial",false);
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            });
        }

        if (skipTutorialButton != null){
            skipTutorialButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TAConfigurations.setBoolean("EnableTutorial",false);
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Resolves the layout by name at run time, so slide 3 inflates tutorial_3; a layout with
        // that name must exist in the app package, because getIdentifier returns 0 when no
        // resource matches.
        View view = inflater.inflate(getResources().getIdentifier("tutorial_"+slideNo,"layout", getActivity().getPackageName()), container, false);
        skipTutorialTextView = (TextView) view.findViewById(R.id.tv_skip_tutorial);
        skipTutorialButton  = (Button) view.findViewById(R.id.btn_skip_tutorial);
        starTextView = (TextView) view.findViewById(R.id.tv_star);
        driveTextView = (TextView) view.findViewById(R.id.tv_drive);


        // Builds "text A, space, icon, space, text B", with a single underscore as the character
        // that the ImageSpan draws over.
        if (starTextView != null){

            // The append overload that takes a span object exists only from API 21. Older versions
            // append the underscore first and then span its last character, from ssb.length()-1 to
            // ssb.length(), to get the same result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(getString(R.string.Choose_your_route_and_look_for_A)+" ")
                        .append("_",new ImageSpan(getActivity(), R.drawable.ic_tut_star), 0)
                        .append(" "+getString(R.string.Choose_your_route_and_look_for_B));
                starTextView.setText(ssb);
            }else {
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(getString(R.string.Choose_your_route_and_look_for_A)+" ").append("_");
                ssb.setSpan(new ImageSpan(getActivity(), R.drawable.ic_tut_star), ssb.length() - 1, ssb.length(), 0);
                ssb.append("  "+getString(R.string.Choose_your_route_and_look_for_B));
                starTextView.setText(ssb);
            }



        }
        if (driveTextView != null){

            String tutStr = "";
            // The second half of the sentence depends on the running app's package name, compared
            // without regard to case, so one layout serves more than one app build.
            if(TAContext.getAppContext().getPackageName().equalsIgnoreCase("com.ixbenix.caasco.android"))
                tutStr = getString(R.string.caasco_tutorial_2_3);
            else
                tutStr = getString(R.string.Turn_on_Auto_Drive_Mode_by_B);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(getString(R.string.Turn_on_Auto_Drive_Mode_by_A)+" ")
                        .append("_",new ImageSpan(getActivity(), R.drawable.ic_tut_drive), 0)
                        .append(" "+tutStr);
                driveTextView.setText(ssb);
            }else {
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(getString(R.string.Turn_on_Auto_Drive_Mode_by_A)+" ").append("_");
                ssb.setSpan(new ImageSpan(getActivity(), R.drawable.ic_tut_drive), ssb.length() - 1, ssb.length(), 0);
                ssb.append(" "+tutStr);
                driveTextView.setText(ssb);
            }


        }

        // Runs only after the views above have been looked up, because it attaches listeners only
        // to controls that are non-null.
        setupSkipTutorialButtons();

        return view;
    }


}
