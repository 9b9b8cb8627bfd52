/*
 * Shows one event's detail card and lets the user open its location, call its number or toggle a
 * like. The fragment's argument Bundle is its only state: newInstance fills it, onCreateView
 * builds the views from it, the click handlers read it, and the like callback rewrites the flag
 * and count inside it. A like is sent encrypted through TokenRequestSender with request id "1".
 * The listener from initCallback answers that id alone and updates the heart icon and count when
 * the server reports success.
 */
package app.event.ui;

import android.app.ActivityOptions;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.selteza.entejilla.R;
import org.selteza.entejilla.Support.AesPkcs5Cipher;
import org.selteza.entejilla.Support.NativeController;
import org.selteza.entejilla.Support.ResponseListener;
import org.selteza.entejilla.Support.TokenRequestSender;

public class EventDetailFragment extends Fragment {

    ImageView cityImage,likeButton;
    LinearLayout callLayout,locateLayout,heartLayout;
    TextView cityName,eventNumber,likesText,description;

    NativeController nativeController = new NativeController();
    TokenRequestSender likeRequest;
    ResponseListener responseCallback=null;
    AesPkcs5Cipher codec = new AesPkcs5Cipher();

    String deviceId;
    SharedPreferences prefs;

    public EventDetailFragment() {

    }
    /**
     * Keys: someTitle is the city name, someTitle1 the location link, someTitle2 the number shown
     * and dialled, someTitle3 the like count as text, someTitle4 the liked flag ("t" means liked),
     * someTitle5 the description and someTitle6 the event id. Build the fragment here, since
     * onCreateView reads getArguments() without a null check.
     */
    public static EventDetailFragment newInstance(int layout,String ImageURL,
                                                  String titleTxt,
                                                  String locateLink,
                                                  String eventNumberT,
                                                  String eventLikes,
                                                  String flag,
                                                  String desctptionT,String eventId) {
        EventDetailFragment fragment =new EventDetailFragment();

        Bundle b =new Bundle();
        b.putInt("layoutId",layout);
        b.putString("someURL",ImageURL);
        b.putString("someTitle",titleTxt);
        b.putString("someTitle1",locateLink);
        b.putString("someTitle2",eventNumberT);
        b.putString("someTitle3",eventLikes);
        b.putString("someTitle4",flag);
        b.putString("someTitle5",desctptionT);
        b.putString("someTitle6",eventId);

        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                getArguments().getInt("layoutId", -1), container, false);

        cityImage = (ImageView) rootView.findViewById(R.id.city_image);
        likeButton = (ImageView) rootView.findViewById(R.id.btn_eve_like);
        cityName = (TextView) rootView.findViewById(R.id.city_name);
        eventNumber = (TextView) rootView.findViewById(R.id.top_eve_number);
        likesText = (TextView) rootView.findViewById(R.id.top_ev_likes);
        description = (TextView) rootView.findViewById(R.id.desciption_top);
        locateLayout = (LinearLayout) rootView.findViewById(R.id.top_locate);
        callLayout = (LinearLayout) rootView.findViewById(R.id.top_call);
        heartLayout = (LinearLayout) rootView.findViewById(R.id.top_heart);

        // Keys in this file are encrypted with codec. The district and user id values are stored
        // encrypted too, while the login flag value is compared as plain text.
        prefs = getActivity().getSharedPreferences(
                "MyPrefsFile", getActivity().MODE_PRIVATE);

        // Must run before any heart tap, because each tap passes the current responseCallback to a
        // new TokenRequestSender.
        initCallback();

        // Only the exact flag "t", after trimming, shows the filled heart; any other value,
        // including a missing one read as "", shows the empty heart.
        if(getArguments().getString("someTitle4".trim(),"").trim().equals("t")
                )
        {
            likeButton.setImageResource(R.drawable.topten_heart);
        }else
        {
            likeButton.setImageResource(R.drawable.topten_heart_nolike);
        }

        locateLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String locationUrl=getArguments().getString("someTitle1",
                                "").trim();
                        // The literal text "null" counts as no location, just like a blank link;
                        // either case shows a toast and starts nothing.
                        if(locationUrl.equals("null") ||
                                locationUrl.trim().equals(""))
                        {
                            Toast.makeText(getActivity().getApplicationContext(),"Location Info not available.!",Toast.LENGTH_LONG).show();
                        }else {
                            // Any other link is handed to ACTION_VIEW as a URI, so whatever app
                            // handles that URI opens it, using the custom enter and exit
                            // animations.
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(
                                    locationUrl.trim()));
                             ActivityOptions options =
                                    ActivityOptions.makeCustomAnimation(getActivity().getApplicationContext(),
                                            R.anim.animation, R.anim.animation2);
                            startActivity(intent,options.toBundle());
                        }

                    }
                }
        );

        heartLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The login flag sits under the encrypted form of UserData(2), and
                            // only the plain value "y" counts as logged in. Any exception from
                            // codec or below is caught by the outer catch and printed, and the tap
                            // then does nothing more.
                            String loginFlag=prefs.getString(codec.encrypt(nativeController.UserData(2)),"");
                            if(!loginFlag.equals("y"))
                            {
                                Toast.makeText(getActivity().getApplicationContext(),"Please login to like the event",Toast.LENGTH_LONG).show();
                            }else {
                                deviceId = Settings.Secure.getString(getActivity().getContentResolver(),
                                        Settings.Secure.ANDROID_ID);
                                Map<String, String> params = new HashMap<>();
                                params.put("device_id", deviceId);
                                params.put("event_id", getArguments().getString("someTitle6",
                                        "").trim());
                                // District code and user id are read under the encrypted keys of
                                // UserData(1) and UserData(3), then decrypted and trimmed, so
                                // plain values go into the map.
                                params.put("district_code", codec.decrypt(prefs.getString(
                                        codec.encrypt(nativeController.UserData(
                                                1)), "")).trim());
                                params.put("user_id",codec.decrypt(prefs.getString(codec.encrypt(nativeController.UserData(3)),"")).trim());
                                likeRequest = new TokenRequestSender(responseCallback, getActivity().getApplicationContext());
                                try {
                                    // The whole map becomes one JSON string, is encrypted and is
                                    // sent to event_likes.php under the Getvalue(11) base. Request
                                    // id "1" is what onSuccess and onError match on.
                                    likeRequest.sendRequest(nativeController.Getvalue(
                                            11) + "event_likes.php",
                                            codec.encrypt(new JSONObject(params).toString()),"1");

                                }catch (Exception ex)
                                {
                                    ex.printStackTrace();
                                }
                            }
                        }catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                }
        );

        callLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Without CALL_PHONE the tap only requests it with request code 1 and
                        // places no call; a later tap, once the permission is granted, dials.
                        if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), android.Manifest.permission.CALL_PHONE
                        )
                                != PackageManager.PERMISSION_GRANTED) {

                            requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, 1);
                        } else {
                            Intent emIntent = new Intent(Intent.ACTION_CALL);
                            // Dials the same someTitle2 value that eventNumber displays, trimmed
                            // and prefixed with tel:. ACTION_CALL places the call directly instead
                            // of opening the dialer.
                            emIntent.setData(Uri.parse("tel:" + (getArguments().getString("someTitle2",
                                    "").trim())));
                            ActivityOptions opt =
                                    ActivityOptions.makeCustomAnimation(getActivity().getApplicationContext(),
                                            R.anim.animation, R.anim.animation2);
                            startActivity(emIntent,opt.toBundle());
                        }
                    }
                }
        );

        cityName.setText(getArguments().getString("someTitle",""));
        eventNumber.setText(getArguments().getString("someTitle2",""));
        likesText.setText(getArguments().getString("someTitle3",""));
        description.setText(getArguments().getString("someTitle5",""));
        // The image address is the Getvalue(11) base plus the stored path; on failure title_image1
        // is shown, and the corners get a 13-pixel radius with no inset.
        RequestCreator requestCreator = Picasso.with(getActivity()).load(nativeController.Getvalue(11)+getArguments().getString("someURL",""));
        requestCreator.error(getResources().getDrawable(R.drawable.title_image1));
        RoundedTransform transform =
                new RoundedTransform(13, 0);
        requestCreator.transform(transform);
        requestCreator.into(cityImage);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // Handles the answers to the like request, which is sent with request id "1".
    void initCallback() {
        // Replaced each time onCreateView runs, so senders created after that use the listener
        // tied to the current views.
        responseCallback = new ResponseListener() {
            @Override
            public void onSuccess(String response,String reqId) {
                try {

                if(reqId.equals("1"))
                {
                    // The body arrives encrypted and is decrypted before parsing. A Status field
                    // equal to the string "true" marks success. A bad payload throws and is only
                    // printed, which leaves the flag, icon and count unchanged.
                    JSONObject jsonObject = new JSONObject(codec.decrypt(response));
                    String res = codec.decrypt(response);
                    if(jsonObject.getString("Status").equals("true")) {
                        // The request toggles the like: the flag kept in the arguments flips, and
                        // the icon and the count follow it.
                        getArguments().putString("someTitle4", getArguments().getString("someTitle4","").trim().equals("t") ? "f" : "t");
                        // Picks the icon from the newly flipped flag, using the same rule as
                        // onCreateView.
                        if(getArguments().getString("someTitle4".trim(),"").trim().equals("t")
                                )
                        {
                            likeButton.setImageResource(R.drawable.topten_heart);
                        }else
                        {
                            likeButton.setImageResource(R.drawable.topten_heart_nolike);
                        }
                        // The count follows the new flag: liked adds one, unliked subtracts one.
                        // For example, count "12" with flag "f" becomes flag "t" and count "13"; a
                        // second successful toggle brings it back to "f" and "12". A count that is
                        // not an integer throws NumberFormatException, which is caught below after
                        // the flag and icon have already changed.
                        getArguments().putString("someTitle3", String.valueOf(Integer.parseInt(getArguments().getString("someTitle3","0").trim()) + (getArguments().getString("someTitle4").equals("t") ? 1 : -1)));
                        likesText.setText(getArguments().getString("someTitle3",""));
                        String message = jsonObject.getString("Description");
                    }
                }

                }catch (JSONException ex)
                {
                    ex.printStackTrace();
                }catch (Exception ex)
                {
                    ex.printStackTrace();
                }

            }

            @Override
            public void onError(final String message,String reqId) {
                // Only like-request errors are shown, as a long toast carrying the message text;
                // other ids are ignored.
                if(reqId.equals("1")) {
                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                }
            }
        };
    }
}
