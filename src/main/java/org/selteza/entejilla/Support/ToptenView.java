/*
 * Draws one ranked event card, for positions 0 to 9, over a vertical three-colour gradient, and
 * wires its locate, like and call actions. The gradientColors field is shared state. bind and
 * animateGradient set it, updateGradient turns it into a shader on paint, and onDraw fills the
 * view with that paint. bind fills the texts from an EventItem and installs the click handlers.
 * animateGradient is meant to be called repeatedly while the card scrolls, blending between two
 * rank gradients. The like action reads login data from encrypted SharedPreferences and sends an
 * encrypted JSON request through the supplied RequestSender.
 */
package org.selteza.entejilla.Support;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.selteza.entejilla.Activity.RegistrationActivity;
import org.selteza.entejilla.R;
import app.data.model.event.EventItem;

public class ToptenView extends LinearLayout {


    /**
     * Child views found in the inflated view_forecast layout; any id missing from that layout
     * leaves its field null.
     */
    private TextView addressView;
    private LinearLayout callLayout, likeLayout, locateLayout;
    private TextView countView;
    private TextView descriptionView;
    private TextView numberView;
    private TextView likesView;
    /**
     * Null until bind or animateGradient runs; onSizeChanged skips shader creation while it is
     * null.
     */
    private int[] gradientColors;
    /**
     * Assigned in bind and read only by the like handler, so that handler relies on bind having
     * run first.
     */
    SharedPreferences preferences;
    ImageView likeImage;
    private ArgbEvaluator colorEvaluator = new ArgbEvaluator();
    /**
     * Until a shader is set, onDraw fills the view with this paint's plain colour.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    NativeController nativeController = new NativeController();
    StringCipher cipher = new StringCipher();
    /**
     * All four constructors repeat the same setup, so a change in one must be mirrored in the
     * others. setWillNotDraw(false) is needed because a LinearLayout skips onDraw by default, and
     * the gradient would then never be painted.
     */
    public ToptenView(Context context) {
        super(context);
        setWillNotDraw(false);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Inflating attaches the layout's children to this view, so the findViewById lookups below
        // must come after it.
        inflate(getContext(), R.layout.view_forecast, this);
        callLayout = (LinearLayout) findViewById(R.id.call);
        likeLayout = (LinearLayout) findViewById(R.id.like);
        locateLayout = (LinearLayout) findViewById(R.id.locate);
        addressView = (TextView) findViewById(R.id.adress);
        countView = (TextView) findViewById(R.id.counttext);
        descriptionView = (TextView) findViewById(R.id.desciption);
        numberView = (TextView) findViewById(R.id.number);
        likesView = (TextView) findViewById(R.id.likes);
        likeImage = (ImageView) findViewById(R.id.image_like);

    }

    public ToptenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        inflate(getContext(), R.layout.view_forecast, this);
        callLayout = (LinearLayout) findViewById(R.id.call);
        likeLayout = (LinearLayout) findViewById(R.id.like);
        locateLayout = (LinearLayout) findViewById(R.id.locate);
        addressView = (TextView) findViewById(R.id.adress);
        countView = (TextView) findViewById(R.id.counttext);
        descriptionView = (TextView) findViewById(R.id.desciption);
        numberView = (TextView) findViewById(R.id.number);
        likesView = (TextView) findViewById(R.id.likes);
        likeImage = (ImageView) findViewById(R.id.image_like);
    }

    public ToptenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        inflate(getContext(), R.layout.view_forecast, this);
        callLayout = (LinearLayout) findViewById(R.id.call);
        likeLayout = (LinearLayout) findViewById(R.id.like);
        locateLayout = (LinearLayout) findViewById(R.id.locate);
        addressView = (TextView) findViewById(R.id.adress);
        countView = (TextView) findViewById(R.id.counttext);
        descriptionView = (TextView) findViewById(R.id.desciption);
        numberView = (TextView) findViewById(R.id.number);
        likesView = (TextView) findViewById(R.id.likes);
        likeImage = (ImageView) findViewById(R.id.image_like);
    }

    public ToptenView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setWillNotDraw(false);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        inflate(getContext(), R.layout.view_forecast, this);
        callLayout = (LinearLayout) findViewById(R.id.call);
        likeLayout = (LinearLayout) findViewById(R.id.like);
        locateLayout = (LinearLayout) findViewById(R.id.locate);
        addressView = (TextView) findViewById(R.id.adress);
        countView = (TextView) findViewById(R.id.counttext);
        descriptionView = (TextView) findViewById(R.id.desciption);
        numberView = (TextView) findViewById(R.id.number);
        likesView = (TextView) findViewById(R.id.likes);
        likeImage = (ImageView) findViewById(R.id.image_like);

    }

    /**
     * Builds a vertical gradient down the centre line, from y 0 to the current height, with
     * colours evenly spaced because positions is null. It uses the current size, so a view not yet
     * laid out gets a zero-height gradient; bind guards against that and onSizeChanged rebuilds it
     * later.
     */
    private void updateGradient() {
        float w = getWidth() * 0.5f;
        LinearGradient g = new LinearGradient(w, 0, w, getHeight(), gradientColors, null, Shader.TileMode.MIRROR);
        paint.setShader(g);
    }

    /**
     * Blends each of exactly three colour slots separately with ArgbEvaluator. A fraction of 0
     * returns the start colours and 1 returns the end colours. Arrays shorter than three throw
     * ArrayIndexOutOfBoundsException, and extra entries are ignored.
     */
    private int[] interpolateColors(float fraction, int[] startColors, int[] endColors) {
        int[] mixedColors = new int[3];
        mixedColors[0] = (Integer) (colorEvaluator.evaluate(fraction, startColors[0], endColors[0]));
        mixedColors[1] = (Integer) (colorEvaluator.evaluate(fraction, startColors[1], endColors[1]));
        mixedColors[2] = (Integer) (colorEvaluator.evaluate(fraction, startColors[2], endColors[2]));
        return mixedColors;
    }

    private int[] loadColorArray(int colorArrayResId) {
        return getContext().getResources().getIntArray(colorArrayResId);
    }

    /**
     * Cycles through three colour arrays with period three, in the order gradientmy1, gradientmy3,
     * gradientmy2. For example, index 4 gives 4 mod 3 = 1, which is gradientmy3, and index 9 gives
     * 0, which is gradientmy1. Any index outside 0 to 9 throws IllegalArgumentException, which
     * limits bind and animateGradient to ten ranks.
     */
    private int[] gradientForIndex(int index) {
        switch (index) {
            case 0:
                return loadColorArray(R.array.gradientmy1);
            case 1:
                return loadColorArray(R.array.gradientmy3);
            case 2:
                return loadColorArray(R.array.gradientmy2);
            case 3:
                return loadColorArray(R.array.gradientmy1);
            case 4:
                return loadColorArray(R.array.gradientmy3);
            case 5:
                return loadColorArray(R.array.gradientmy2);
            case 6:
                return loadColorArray(R.array.gradientmy1);
            case 7:
                return loadColorArray(R.array.gradientmy3);
            case 8:
                return loadColorArray(R.array.gradientmy2);
            case 9:
                return loadColorArray(R.array.gradientmy1);
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * The fraction scales the rank label, so 0 shrinks it to nothing and 1 gives full size. The
     * same fraction blends the gradient of pagerPosition into the gradient of viewPosition. For
     * example, fraction 0.25 yields colours one quarter of the way to viewPosition's. Both
     * positions must lie in 0 to 9.
     */
    public void animateGradient(float fraction,
                                final int viewPosition,
                                int pagerPosition) {
        countView.setScaleX(fraction);
        countView.setScaleY(fraction);
        int[] startColors = gradientForIndex(pagerPosition);
        int[] endColors = gradientForIndex(viewPosition);
        gradientColors = interpolateColors(fraction, startColors, endColors);
        updateGradient();

        // Forces onDraw to repaint with the shader that was just rebuilt.
        invalidate();
    }

    /**
     * index is unboxed, so null throws NullPointerException, and it must be in 0 to 9. The dialog
     * is shown by the like handler but never dismissed here.
     */
    public void bind(final EventItem event, final Integer index,
                     final Context context, final RequestSender sender,
                     final ProgressDialog dialog) {
        gradientColors = gradientForIndex(index);
        // Before the first layout the size is 0, so building the shader is left to onSizeChanged.
        if (getWidth() != 0 && getHeight() != 0){
            updateGradient();
        }
        preferences = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // Both typefaces are loaded from assets again on every bind call.
        Typeface typeface_headline = Typeface.createFromAsset(context.getAssets(), "BERNHC.TTF");
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Candara.ttf");

        countView.setTypeface(typeface_headline, Typeface.BOLD);
        addressView.setTypeface(typeface);
        descriptionView.setTypeface(typeface);

        addressView.setText(event.getAddress());
        numberView.setText(event.getPhoneNumber());
        likesView.setText(event.getLikes());
        // The rank is shown 1-based, so index 0 displays "1".
        countView.setText(Integer.toString(index + 1));
        descriptionView.setText(event.getDescription());
        // Only "f" or the literal text "null" shows the not-liked icon; every other status shows
        // the liked icon.
        if (event.getLikedStatus().equals("f") || event.getLikedStatus().equals("null")) {
            likeImage.setBackgroundResource(R.drawable.ico_like);
        } else {
            likeImage.setBackgroundResource(R.drawable.ico_liked);
        }
        // Restores the rank label to full size, undoing any scale left over from animateGradient.
        countView.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(300)
                .start();
        // Each bind replaces the earlier listeners, so the handlers always act on the latest event
        // and context.
        locateLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty URL or the literal text "null" counts as having no location; any other
                // value is opened as a URI with ACTION_VIEW.
                if (event.getLocationUrl().equals("") || event.getLocationUrl().equals("null")) {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.snackbar), "Location not found.", Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundResource(R.color.colorAccent);
                    snackbar.show();
                } else {
                    Intent shellIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(event.getLocationUrl()));
                    context.startActivity(shellIntent);
                }
            }
        });
        likeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only registered users may like an event; others are sent to registration.
                    String loginpref = preferences.getString(cipher.encrypt(nativeController.UserData(2)),"");
                    // A missing key falls back to the default "", so only a stored "y" counts as
                    // logged in.
                    if (loginpref.equals("y")) {
                        // Shown before the request is sent; this class never dismisses it.
                        dialog.show();
                        Map<String, String> param = new HashMap<String, String>();
                        param.put("device_id", Settings.Secure.getString(context.getContentResolver(),
                                Settings.Secure.ANDROID_ID));
                        param.put("event_id", event.getEventId());
                        // Stored values sit under encrypted keys and are themselves encrypted, so
                        // each is decrypted and then trimmed before use.
                        param.put("district_code", cipher.decrypt(preferences.getString(cipher.encrypt(nativeController.UserData(1)),"")).trim());
                        param.put("user_id", cipher.decrypt(preferences.getString(cipher.encrypt(nativeController.UserData (3)),"")).trim());
                        try {
                            // The parameters are serialised to JSON and the whole string is
                            // encrypted before sending. If sending throws, the stack trace is
                            // printed and the dialog stays open.
                            sender.sendRequest(nativeController.Getvalue(11) + "webservice/event_likes.php", cipher.encrypt(new JSONObject(param).toString()), "2");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Intent intent = new Intent(context,RegistrationActivity.class);
                        context.startActivity(intent);

                    }
                } catch (Exception e) {
                }
            }
        });
        callLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // A missing number, empty or the literal string "null", counts as no contact.
                if (event.getPhoneNumber() == null || event.getPhoneNumber().equals("") || event.getPhoneNumber().equals("null")) {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.snackbar), "Contact not found.", Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundResource(R.color.colorAccent);
                    snackbar.show();
                } else {
                    // The list always holds exactly one entry, the event's number.
                    ArrayList<String> dialList = new ArrayList<>();
                    dialList.add(event.getPhoneNumber());
                    // Casting requires the context to be an Activity; any other context throws
                    // ClassCastException.
                    final Dialog dialog = new Dialog((Activity) context);
                    dialog.setContentView(R.layout.custom_dialogue1);
                    // Not cancelable, so only tapping the number or the cancel text closes the
                    // dialog.
                    dialog.setCancelable(false);
                    ListView lv = (ListView) dialog.findViewById(R.id.call_list);
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, android.R.id.text1, dialList);
                    lv.setAdapter(arrayAdapter);
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Without the CALL_PHONE permission, it asks for it with request code
                            // 1 and places no call on this tap. The user must open the dialog and
                            // tap again once permission is granted.
                            if (ContextCompat.checkSelfPermission(context,
                                    Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions((Activity) context,
                                        new String[]{Manifest.permission.CALL_PHONE},
                                        1);

                            } else {
                                Intent callIntent = new Intent(Intent.ACTION_CALL);
                                callIntent.setData(Uri.parse("tel:" + event.getPhoneNumber()));
                                context.startActivity(callIntent);
                            }
                            // Runs on both branches, so the dialog closes whether or not a call
                            // was placed.
                            dialog.dismiss();
                        }
                    });
                    TextView textView = (TextView) dialog.findViewById(R.id.tv_cancel);
                    textView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }


            }
        });
    }


    /**
     * Fills the whole bounds with the gradient paint before super.onDraw. Children are drawn after
     * onDraw, so the gradient stays behind them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        super.onDraw(canvas);
    }

    /**
     * The shader is built from the view's width and height, so it has to be rebuilt on each
     * resize; it is skipped while no colours have been set yet.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (gradientColors != null) {
            updateGradient();
        }
    }
}
