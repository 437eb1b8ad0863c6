package layout;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdavel.loanrepaymentsimulator.R;

/**
 * The on-screen keypad. Each key hands its tag ("0" to "9", "ZT", ".", "C" or "BS") to the host
 * activity's onButtonClicked; the keys take no focus, so the host edits whichever field has it.
 */
public class ButtonPadFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup keys = (ViewGroup) inflater.inflate(R.layout.fragment_button_pad, container, false);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnButtonClickedListener) getActivity()).onButtonClicked((String) v.getTag());
            }
        };
        for (int i = 0; i < keys.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) keys.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                row.getChildAt(j).setOnClickListener(listener);
            }
        }
        return keys;
    }
}
