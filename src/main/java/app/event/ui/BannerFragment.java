package app.event.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import b.i.a.d_2;

import c.c.a.t;
import c.c.a.x;

import org.selteza.entejilla.R;
import org.selteza.entejilla.Support.NativeController;

public class BannerFragment extends d_2 {

    ImageView bannerImage;
    TextView titleText;
    NativeController nativeController = new NativeController();

    public BannerFragment() {

    }
    /**
     * The keys written here are read back when the view is built; both sides must use the same
     * names.
     */
    public static BannerFragment newInstance(int layout, String ImageURL, String titleTxt) {
        BannerFragment banner =new BannerFragment();

        Bundle b =new Bundle();
        b.putInt("layoutId",layout);
        b.putString("someURL",ImageURL);
        b.putString("someTitle",titleTxt);
        banner.m(b);

        return banner;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        // newInstance always sets layoutId; the -1 default is not a valid layout and would fail
        // inflation.
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                i().getInt("layoutId", -1), container, false);
        bannerImage = (ImageView) rootView.findViewById(R.id.image_banner);
        titleText = (TextView) rootView.findViewById(R.id.event_name_txt);
        titleText.setText(i().getString("someTitle".trim(),""));
        // The stored URL is appended to Getvalue(11), so it must be relative to that value.
        x requestCreator = t.a(d()).a(nativeController.Getvalue(11)+i().getString("someURL",""));
        requestCreator.a(u().getDrawable(R.drawable.title_image1));
        // Margin 0 rounds the corners of the whole image without insetting it.
        RoundedTransform transform =
                new RoundedTransform(18, 0);
        requestCreator.a(transform);
        requestCreator.a(bannerImage);

        return rootView;
    }


    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
    }
}
