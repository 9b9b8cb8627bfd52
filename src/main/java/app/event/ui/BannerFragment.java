/*
 * Shows one banner, an image with a title under it. newInstance stores a layout id, an image path
 * and a title in the fragment's arguments. onCreateView inflates that layout, sets the title and
 * loads the image with Picasso, clipping it to rounded corners.
 */
package app.event.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.selteza.entejilla.R;
import org.selteza.entejilla.Support.NativeController;

public class BannerFragment extends Fragment {

    ImageView bannerImage;
    TextView titleText;
    NativeController nativeController = new NativeController();

    public BannerFragment() {

    }
    /**
     * Build the fragment through this method: onCreateView reads all three values from the
     * arguments, and getArguments() returns null for a fragment made without them.
     */
    public static BannerFragment newInstance(int layout, String ImageURL, String titleTxt) {
        BannerFragment banner =new BannerFragment();

        Bundle b =new Bundle();
        b.putInt("layoutId",layout);
        b.putString("someURL",ImageURL);
        b.putString("someTitle",titleTxt);
        banner.setArguments(b);

        return banner;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        // The layout comes from the arguments, so it must contain image_banner and event_name_txt;
        // otherwise findViewById returns null and the calls below throw.
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                getArguments().getInt("layoutId", -1), container, false);
        bannerImage = (ImageView) rootView.findViewById(R.id.image_banner);
        titleText = (TextView) rootView.findViewById(R.id.event_name_txt);
        titleText.setText(getArguments().getString("someTitle".trim(),""));
        // The stored image path is relative: it is appended to the base string from
        // nativeController.Getvalue(11).
        RequestCreator requestCreator = Picasso.with(getActivity()).load(nativeController.Getvalue(11)+getArguments().getString("someURL",""));
        // If loading fails, the title_image1 drawable is shown instead.
        requestCreator.error(getResources().getDrawable(R.drawable.title_image1));
        // The corner radius is 18 pixels with no inset, which is larger than the 13 used in
        // EventDetailFragment.
        RoundedTransform transform =
                new RoundedTransform(18, 0);
        requestCreator.transform(transform);
        requestCreator.into(bannerImage);

        return rootView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
