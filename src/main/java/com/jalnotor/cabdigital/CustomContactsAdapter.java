/*
 * Backs a list of plain contacts, with rows showing name, number and photo. Tapping a row stores
 * its position and opens a quick-action popup whose Call and Sms actions pass that row's number to
 * UniversalMethods. filter() rebuilds the displayed list in place from a full copy taken in the
 * constructor. That list is the one the caller passed in, so the caller's list is narrowed as
 * well.
 */
package com.jalnotor.cabdigital;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pkmmte.view.CircularImageView;
import com.squareup.picasso.Picasso;
import com.vstechlab.easyfonts.EasyFonts;

import telvabex.SQL_DatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

import quickaction.ActionItem;
import quickaction.QuickAction;

public class CustomContactsAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    Context context;
    /**
     * The caller's list, displayed directly and cleared and refilled by filter().
     */
    List<CONTACTS_POJO> contactArrayList;
    /**
     * Full copy taken once at construction; filter() always searches this copy, so rows added to
     * the caller's list afterwards never reappear through filtering.
     */
    ArrayList<CONTACTS_POJO> filterContactArrayList;
    UniversalMethods commonMethods = new UniversalMethods();
    //Favorites list using sqL
    SQL_DatabaseHelper favoritesdbHelper;
    QuickAction mQuickAction;
    private static final int ID_ADD = 1;
    private static final int ID_FAVOURITE = 2;
    private static final int ID_CALL = 3;
    private static final int ID_SMS = 4;
    private static final int ID_OTHERS = 5;
    private static final int ID_FRIENDS = 6;
    private static final int ID_FAMILY = 7;
    /**
     * Position of the row tapped most recently; the popup's listener reads it only when an action
     * is chosen.
     */
    private int mSelectedRow = 0;

    public CustomContactsAdapter(Context activity, List<CONTACTS_POJO> contactArrayList) {
        context = activity;
        this.contactArrayList = contactArrayList;
        filterContactArrayList=new ArrayList<CONTACTS_POJO>();
        filterContactArrayList.addAll(contactArrayList);
        favoritesdbHelper = new SQL_DatabaseHelper(activity);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return contactArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        // A new holder is allocated on every call but is replaced by the tagged one when a
        // recycled row is reused.
        Holder holder = new Holder();
        View rowView = v;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.list_item_withoutuserid, null);
            holder.contactName_textview = (TextView) rowView.findViewById(R.id.contact_name_text);
            holder.contact_photo = (CircularImageView) rowView.findViewById(R.id.contact_photo);
            holder.contact_number_text = (TextView) rowView.findViewById(R.id.contact_number_text);
            rowView.setTag(holder);
        } else {
            holder = (Holder) rowView.getTag();
        }
        holder.contact_number_text.setTypeface(EasyFonts.robotoThin(context));
        holder.contactName_textview.setTypeface(EasyFonts.robotoRegular(context));
        holder.contactName_textview.setText(contactArrayList.get(position).getContactName());
        // Picasso shows the timer icon while loading and also when the photo URI cannot be loaded.
        Picasso.with(context).load(contactArrayList.get(position).getContactImageUri()).error(R.drawable.ic_timer_auto_black_48dp).placeholder(R.drawable.ic_timer_auto_black_48dp).into(holder.contact_photo);
        holder.contact_number_text.setText(contactArrayList.get(position).getContactNumber());

        ActionItem call_Action = new ActionItem(ID_CALL, " Call ", context.getResources().getDrawable(R.drawable.auricular6));
        ActionItem message_Action = new ActionItem(ID_SMS, " Sms ", context.getResources().getDrawable(R.drawable.chat81));

        // A new popup is built for every bound row and stored in the single field, so a tap shows
        // the popup built by the most recent getView call.
        mQuickAction = new QuickAction(context);
        mQuickAction.addActionItem(call_Action);
        mQuickAction.addActionItem(message_Action);
        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction quickAction, int pos, int actionId) throws ExecutionException, InterruptedException, JSONException {
                // Looks up the number through mSelectedRow at click time rather than capturing
                // position, so it follows the last row tapped.
                if (actionId == ID_CALL)
                    commonMethods.Call_Person(context, contactArrayList.get(mSelectedRow).getContactNumber());
                else if (actionId == ID_SMS)
                    commonMethods.Sms_Person(context, contactArrayList.get(mSelectedRow).getContactNumber());
            }
        });

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before show() so that the action listener reads the row that was just
                // tapped.
                mSelectedRow = position;
                mQuickAction.show(v);
            }
        });

        return rowView;
    }

    /**
     * Empty text restores every row; otherwise it keeps rows whose lowercased name contains the
     * text. For example, names Asha, Ravi and Sam filtered by "ra" leave only Ravi.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        contactArrayList.clear();
        if (charText.length() == 0) {
            contactArrayList.addAll(filterContactArrayList);
        } else {
            for (CONTACTS_POJO wp : filterContactArrayList) {
                if (wp.getContactName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    contactArrayList.add(wp);
                }
            }
        }
        // Tells the list view to redraw from the rebuilt contactArrayList.
        notifyDataSetChanged();
    }


    /**
     * Caches the row's child views in its tag so recycled rows skip findViewById.
     */
    public class Holder {
        TextView contactName_textview;
        CircularImageView contact_photo;
        TextView contact_number_text;
    }
}
