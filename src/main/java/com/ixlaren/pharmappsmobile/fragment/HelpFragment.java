/*
 * Shows a fixed help page built from HTML text. onCreateView inflates the help layout and fills
 * its one TextView with the markup from displayData, which Html.fromHtml turns into styled text.
 * onCreate keeps any column count passed through newInstance. onActivityCreated creates a
 * SessionManager and calls checkLogin and getUserDetails on it. onAttach throws unless the host
 * context implements OnListFragmentInteractionListener.
 */
package com.ixlaren.pharmappsmobile.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixlaren.pharmappsmobile.R;
import com.ixlaren.pharmappsmobile.custom.OnListFragmentInteractionListener;
import com.ixlaren.pharmappsmobile.session.SessionManager;

public class HelpFragment extends Fragment {
    /**
     * Bundle key that newInstance writes the column count under and onCreate reads it back from.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Stays 1 when the fragment is built with the empty constructor and has no arguments.
     */
    private int mColumnCount = 1;
    /**
     * Taken from the host context in onAttach, which throws instead of leaving it null.
     */
    private OnListFragmentInteractionListener mListener;
    /**
     * Assigned in onActivityCreated, so it is null before that point.
     */
    SessionManager session;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public HelpFragment() {
    }

    /**
     * Puts the column count in the argument bundle rather than a constructor parameter, because
     * the fragment manager recreates fragments through the empty constructor and then restores
     * their arguments.
     */
    @SuppressWarnings("unused")
    public static HelpFragment newInstance(int columnCount) {
        HelpFragment fragment = new HelpFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments returns null when no bundle was ever set, and the default of 1 is kept.
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        TextView text = view.findViewById(R.id.displayText);
        // displayData returns a StringBuilder, so toString gives the markup that fromHtml turns
        // into bold text, paragraphs, line breaks and bullets.
        text.setText(Html.fromHtml(displayData().toString()));
        return view;
    }

    /**
     * Builds every help section as a title followed by a description, appended to Text in the
     * order the sections appear on screen. The title opens a paragraph and the description closes
     * it, so each pair forms one block.
     */
    private StringBuilder displayData() {
        StringBuilder title;
        StringBuilder Desc;
        StringBuilder subDesc;
        StringBuilder Text = new StringBuilder();

        title = new StringBuilder();
        Desc = new StringBuilder();
        // The paragraph opened here stays open until the end of Desc or subDesc, so the three
        // builders only make valid markup when appended together.
        title.append("<p><b>Create Order</b><br/>");

        Desc.append("You can create a new order by selecting ‘Create order’ from the menu or by " +
                "selecting the create order shortcut on the right bottom of the screen.</p>");

        subDesc = new StringBuilder();
        // &#8226; is the HTML numeric entity for the bullet character, and each item ends in <br/>
        // so it starts its own line.
        subDesc.append("&#8226; Enter into <b>Create Order Page</b>.<br/>");
        subDesc.append("&#8226; <b>Select the Supplier </b> you want to place the order to.<br/>");
        subDesc.append("&#8226; <b>Type the product name, enter the quantity</b> and tap <b>ADD</b> button. " +
                "The selected product will be updated in the product list.<br/>");
        subDesc.append("&#8226; You can <b>view the product Details</b> (Company, Division, Offers etc), " +
                "<b>edit quantity</b>, Demand <b>offers</b> or <b>add remarks</b> by tapping" +
                " the Edit button against each selected Product.<br/>");
        subDesc.append("&#8226; You can <b>delete</b> the selected product by tapping <b>delete button</b> " +
                "against the selected Product.<br/>");
        subDesc.append("&#8226; After confirming the order,  tap the <b>NEXT</b> button and you will " +
                "be provided with Payment mode and Delivery option.<br/>");
        subDesc.append("&#8226; You can <b>finalize the order</b> by tapping <b>Send</b> Button.<br/>");
        subDesc.append("&#8226; You can discard the order by tapping the <b>Cancel</b> button.<br/>");
        subDesc.append("&#8226; If you return without sending or cancelling, the order for that supplier " +
                "will be saved as draft.</p>");

        // Only this first section has a bullet list. Later sections append just a title and a
        // description.
        Text.append(title).append(Desc).append(subDesc);

        // Each section gets new builders; reusing the old ones would repeat the earlier section's
        // text, because append copies a builder's full current contents.
        title = new StringBuilder();
        Desc = new StringBuilder();
        title.append("<p><b>DashBoard</b><br/>");

        Desc.append("Status Buttons on the right side of the screen will provide the real time status of your orders.");
        // The letters S, V, C and D here match the status buttons described in the sentence above.
        Desc.append("<br/><b>S</b>– New order sent<br/><b>V</b>- The order is viewed by the supplier" +
                "<br/><b>C</b>- The order got cancelled<br/><b>D</b>– The order is dispatched by the supplier.</p>");

        Text.append(title).append(Desc);

        title = new StringBuilder();
        Desc = new StringBuilder();
        title.append("<p><b>View Order</b><br/>");

        Desc.append("Tap the order from the dashboard to see it in detail.</p>");

        Text.append(title).append(Desc);

        title = new StringBuilder();
        Desc = new StringBuilder();
        title.append("<p><b>Cancel an Order</b><br/>");

        Desc.append("You can cancel the order from the cancel option inside the View Order page. The cancel " +
                "Option will be active only when the status remains <b>‘SENT’(S)</b>.  If the order is " +
                "<b>already viewed(V)</b> by the supplier, it cannot be cancelled.</p>");

        Text.append(title).append(Desc);

        title = new StringBuilder();
        Desc = new StringBuilder();
        title.append("<p><b>Search Product</b><br/>");

        Desc.append("You can search the supplier of a product and its details like company strength HSN code" +
                " etc. Type minimum three starting letters of the product in the search box and tap search.</p>");

        Text.append(title).append(Desc);

        title = new StringBuilder();
        Desc = new StringBuilder();
        title.append("<p><b>Salesman Preference</b><br/>");

        Desc.append("You can route the Orders through the salesman of a supplier. Select the salesman " +
                "you prefer and save the selection from the <b>Salesman menu</b>.</p>");

        Text.append(title).append(Desc);

        title = new StringBuilder();
        Desc = new StringBuilder();
        title.append("<p><b>Reset Password</b><br/>");

        Desc.append("The User ID by default will be your registered Mobile number.  If you forget your " +
                "password,  tap  on the <b>forgot password</b> link in the login page, enter the registered " +
                "Mobile number,  select the user type and tap reset.</p>");
        // This section's description holds several paragraphs of its own, which is why it appends
        // more than once to Desc.
        Desc.append("<p>Your existing password will be reset to a four digit code and you will receive the " +
                "reset code on the registered mobile number soon. You can login by using the code as your password.</p>");

        Desc.append("<b>Note</b>:- It is highly recommend that you change the password after the fist login " +
                "with the reset code.<br/>");

        Text.append(title).append(Desc);

        title = new StringBuilder();
        Desc = new StringBuilder();
        title.append("<p><b>Change Password</b><br/>");

        Desc.append("You can change your password from the <b>View Profile</b> page.</p>");
        Text.append(title).append(Desc);

        return Text;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this call the fragment's options menu callbacks, including onPrepareOptionsMenu
        // below, are not invoked.
        setHasOptionsMenu(true);
        session = new SessionManager(getActivity());

        // The login check runs first, and only then are the user details read. The returned map is
        // not kept here.
        session.checkLogin();
        session.getUserDetails();
    }

    /**
     * Left empty so this fragment adds no changes to the menu prepared by the host.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement the listener interface makes attachment fail with a
        // RuntimeException that names the context.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    /**
     * Only calls the superclass, so mListener still refers to the host after detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }
}
