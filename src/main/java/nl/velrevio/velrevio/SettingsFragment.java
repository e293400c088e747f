/*
 * Shows the user's profile and club details, all read from stored account properties when the view
 * is created. The stored picture is shown when it decodes to a bitmap, with a default picture
 * otherwise. Tapping the club address opens a map search, and tapping the phone number opens the
 * dialer. The account expiry date is parsed from its stored text and formatted with the app's
 * date_format resource.
 */
package nl.velrevio.velrevio;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * General settings fragment
 *
 */
public class SettingsFragment extends Fragment {
    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        // first retrieve and display the user information
        TextView myName = (TextView) rootView.findViewById(R.id.textViewFullName);
        myName.setText(Account.getProperty(getActivity(), "MyName"));

        TextView myPosition = (TextView) rootView.findViewById(R.id.textViewPosition);
        myPosition.setText(Account.getProperty(getActivity(), "MyPosition"));

        // MyPicture holds a Base64 encoded image. Base64.decode throws on malformed input, which
        // leads to the default picture, as do bytes that are no image.
        String pictureSetting = Account.getProperty(getActivity(), "MyPicture");
        CircleImageView userPicture = (CircleImageView) rootView.findViewById(R.id.circleViewPicture);
        // An empty property skips decoding and shows the default picture directly.
        if (pictureSetting.length() > 0) {
            try {
                Bitmap bmp = null;

                byte[] decodedString = Base64.decode(pictureSetting, Base64.DEFAULT);
                bmp = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                if (bmp == null) {
                    userPicture.setImageResource(myUtils.getJonhDoeGrayPicture());
                } else {
                    userPicture.setImageBitmap(bmp);
                }
            } catch (Exception ex) {
                // could not convert to bitmap; show default picture
                userPicture.setImageResource(myUtils.getJonhDoeGrayPicture());
            }
        } else {
            userPicture.setImageResource(myUtils.getJonhDoeGrayPicture());
        }

        // now set the clubinformation
        TextView myClubName = (TextView) rootView.findViewById(R.id.textViewClubName);
        myClubName.setText(Account.getProperty(getActivity(), "MyClubName"));

        final TextView myClubAddress = (TextView) rootView.findViewById(R.id.textViewClubAddress);
        final String myAddress = Account.getProperty(getActivity(), "MyClubAddress");
        final String myAddressCity = Account.getProperty(getActivity(), "MyClubCity");
        // Joined as address, city and country for display, while the map query below uses only
        // address and city.
        String myAddressHomeCountry = myAddress + ", " + myAddressCity + ", " + Account.getProperty(getActivity(), "MyClubCountry");

        // With no part stored the joined text holds only the separators.
        if (!", , ".equals(myAddressHomeCountry)) {
            myClubAddress.setText(myAddressHomeCountry);
            myClubAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A geo URI with coordinates 0,0 and a q parameter asks a maps app to search
                    // for the given text instead of showing fixed coordinates.
                    Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + myAddress + ", " + myAddressCity);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // The first attempt carries FLAG_ACTIVITY_CLEAR_TOP; the user is asked to
                    // install a maps app only when the second attempt, without the flag, also
                    // finds no activity.
                    mapIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // Attempt to start an activity that can handle the Intent
                    try {
                        startActivity(mapIntent);
                    } catch (ActivityNotFoundException e) {
                        // retry without the flags
                        try {
                            mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            startActivity(mapIntent);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(getActivity(), "Please install a maps application", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }

        final TextView myClubPhone = (TextView) rootView.findViewById(R.id.textViewClubPhone);
        final String phoneNumber = Account.getProperty(getActivity(), "MyClubPhone");
        // With no stored number the phone row keeps its layout text and has no click action.
        if (phoneNumber.length() > 0) {
            myClubPhone.setText(phoneNumber);
            myClubPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call; any failure to start it is ignored.
                        intent.setData(Uri.parse("tel:" + phoneNumber));
                        startActivity(intent);
                    } catch (Exception ex) {
                    }
                }
            });
        }

        // display the account expire information
        TextView expireDate = (TextView) rootView.findViewById(R.id.textViewAccountExpireDate);
        // The stored expiry text is parsed by myUtils, then reformatted with the pattern from the
        // date_format string resource.
        Date dtExpire = myUtils.convertStringToDate(Account.getProperty(getActivity(), "MyExpireDateAccount"));
        SimpleDateFormat sdf1 = new SimpleDateFormat(getActivity().getString(R.string.date_format));
        String sExpire = sdf1.format(dtExpire);
        expireDate.setText(sExpire);

        return rootView;
    }
}
