/*
 * Shows a list of Attraction contacts, each row with name, designation, mobile, landline and
 * services, plus buttons to mail or call. Tapping mail opens a chooser for a mailto intent.
 * Tapping call gathers the row's usable landline and mobile into the shared phoneNumbers list and
 * shows a dialog to pick one. Picking a number either dials at once when CALL_PHONE is already
 * granted, or requests it with code 1 and keeps the picked index in selectedPosition, so that
 * onRequestPermissionsResult can dial phoneNumbers.get(selectedPosition) after a grant. Because
 * that list and index are shared fields, a later call tap replaces the numbers a pending grant
 * would use.
 */
package app.adapters;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.event.model.Attraction;

import java.util.ArrayList;

import org.selteza.entejilla.R;
import org.selteza.entejilla.Support.NativeController;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactViewHolder> implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Rows to show; getItemCount and every binding and listener read this list by adapter
     * position.
     */
    ArrayList<Attraction> contacts;
    /**
     * Used to start the mail and call activities, build the dialog, and check and request
     * permissions; requestPermissions casts it to Activity.
     */
    Context context;
    /**
     * Numbers offered by the most recent call tap, landline first and then mobile; replaced on
     * each call tap and read by the permission result.
     */
    ArrayList<String> phoneNumbers;
    /**
     * Index into phoneNumbers of the number last picked in the dialog, kept for dialing after a
     * permission grant.
     */
    int selectedPosition;

    /**
     * Looks up the row's text and image views once, so binding only has to set text and listeners.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText, designationText, mobileText, landlineText, servicesText;

        public ImageView callImage, mailImage;

        public ContactViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.txt_cont_name);
            designationText = (TextView) v.findViewById(R.id.txt_cont_desig);
            mobileText = (TextView) v.findViewById(R.id.txt_cont_mobile);
            landlineText = (TextView) v.findViewById(R.id.txt_cont_landline);
            servicesText = (TextView) v.findViewById(R.id.txt_cont_services);
            callImage = (ImageView) v.findViewById(R.id.img_call);
            mailImage = (ImageView) v.findViewById(R.id.img_mail);
            // Only the first holder makes the list: one made while a call permission request is
            // pending keeps the numbers that the grant calls from.
            if (phoneNumbers == null) {
                phoneNumbers = new ArrayList<>();
            }
        }
    }

    public ContactsAdapter(ArrayList<Attraction> contacts, Context context) {
        // the controller instance itself is not kept
        new NativeController();
        this.contacts = contacts;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public void onBindViewHolder(final ContactViewHolder holder, final int position) {

        // The mobile and landline shown are the same values the call button offers.
        holder.nameText.setText(contacts.get(position).getName());
        holder.designationText.setText(contacts.get(position).getDesignation());
        holder.mobileText.setText(contacts.get(position).getMobile());
        holder.landlineText.setText(contacts.get(position).getLandline());
        holder.servicesText.setText(contacts.get(position).getServices());

        // The listener closes over position, so it reads the contact at the index this row was
        // bound to.
        holder.mailImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Mail starts only when getEmail is neither empty nor the literal text "null".
                // Otherwise the tap does nothing.
                if (!contacts.get(position).getEmail().equals("") && !contacts.get(position).getEmail().equals("null")) {

                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",contacts.get(position).getEmail(), null));

                    // A chooser with an empty title lets the user pick which mail app handles the
                    // intent.
                    context.startActivity(Intent.createChooser(emailIntent, ""));
                }
            }
        });

        holder.callImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A fresh list on each tap, so numbers from another row never carry over. The
                // landline is checked and added before the mobile, so it is listed first.
                phoneNumbers = new ArrayList<String>();
                // Values are trimmed before the empty test and before being added, so a landline
                // of "  0471 " is listed as "0471". An empty value or the text "null" is left out.
                if (!contacts.get(position).getLandline().trim().equals("") && !contacts.get(position).getLandline().equals("null")) {
                    phoneNumbers.add(contacts.get(position).getLandline().trim());
                }
                if (!contacts.get(position).getMobile().trim().equals("") && !contacts.get(position).getMobile().equals("null")) {
                    phoneNumbers.add(contacts.get(position).getMobile().trim());
                }

                // With no usable number a toast is shown instead of the dialog.
                if (phoneNumbers.size() == 0) {
                    Toast.makeText(context.getApplicationContext(), "Contact Not Avalable.!", Toast.LENGTH_LONG).show();

                } else {
                    final Dialog dialog = new Dialog(context);
                    dialog.setContentView(R.layout.custom_dialogue1);
                    // Not cancelable, so it closes only through a picked number or the cancel
                    // text.
                    dialog.setCancelable(false);
                    // list of numbers to choose from
                    ListView listView = (ListView) dialog.findViewById(R.id.call_list);
                    // simple_list_item_1 shows each number in its text1 view, in the order the
                    // numbers were added.
                    listView.setAdapter(new ArrayAdapter(context,
                            android.R.layout.simple_list_item_1,
                            android.R.id.text1, phoneNumbers));

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        public void onItemClick(AdapterView<?> parent, View v, int i, long id) {
                             // Saved before the permission check, because the grant handler has no
                             // other way to know which number was picked.
                             selectedPosition = i;

                            // Any value but PackageManager.PERMISSION_GRANTED means
                            // CALL_PHONE is not granted. Request code 1 must match the case in
                            // onRequestPermissionsResult, and context must be an Activity for the
                            // cast.
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                // If phone call permission is NOT granted, ask the user to grant permissions
                                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, 1);
                            } else {
                                Intent callIntent = new Intent (Intent.ACTION_CALL);
                                // Example: picking "0471" starts ACTION_CALL with the data
                                // tel:0471.
                                callIntent.setData(Uri.parse("tel:" +  phoneNumbers.get(i)));
                                context.startActivity(callIntent);
                            }
                            // Dismissed in both branches, so the dialog is gone while the
                            // permission prompt is showing.
                            dialog.dismiss();
                        }
                    });


                    // The layout's tv_cancel view acts as the cancel button.
                    TextView dialogButton = (TextView) dialog.findViewById(R.id.tv_cancel);
                    // if button is clicked, close the custom dialog
                    dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();

                }

            }
        });


    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.more_contacts_adapter, parent, false);

        // The holder constructor also creates phoneNumbers while it is still null.
        ContactViewHolder contactViewHolder = new ContactViewHolder(v);

        return contactViewHolder;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only request code 1, the one sent from the number dialog, leads to a call.
        switch (requestCode) {
            case 1:
                // An interrupted request comes back with no results, and places no call.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Dials the number picked before the request, read from the shared list at
                    // selectedPosition.
                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumbers.get(selectedPosition)));
                    // The permission is checked again right before the call starts; if it is not
                    // granted, the method returns without calling.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    context.startActivity(callIntent);
                }

            default:
                break;
        }
    }


}
