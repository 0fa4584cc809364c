/*
 * Shows a dismissible message overlay that fades in with openWindow and fades out with
 * closeWindow, which the close button calls. setMessage and both window methods use views found in
 * onViewCreated, so they work only after it has run.
 */
package welnemex.station;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class PopupNotificationFragment extends Fragment implements View.OnClickListener {
    View popup_notification_wrapper;
    TextView popup_notification_text;
    Runnable callback;

    public PopupNotificationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_popup_notification, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        popup_notification_wrapper = view.findViewById(R.id.popup_notification_wrapper);

        popup_notification_text = view.findViewById(R.id.popup_notification_text);

        view.findViewById(R.id.button_close_popup).setOnClickListener(this);

        popup_notification_wrapper.setVisibility(View.GONE);
    }

    public void openWindow() {
        int duration = 300;
        popup_notification_wrapper.setVisibility(View.VISIBLE);
        popup_notification_wrapper.animate().setDuration(duration).alpha(1);
    }

    public void closeWindow() {
        final int duration = 300;
        // Once the fade to transparent ends, the wrapper is hidden. A non-null callback is then
        // posted to a Handler on the current thread, so it runs after this end action returns.
        popup_notification_wrapper.animate().setDuration(duration).alpha(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                popup_notification_wrapper.setVisibility(View.GONE);
                if(callback!=null){
                    new Handler().post(callback);
                }
            }
        });
    }

    public void setMessage(String message){
        popup_notification_text.setText(message);
    }

    public void setOkCallback(Runnable callbackFunction){
        // Kept until replaced, so it runs after every later close.
        callback = callbackFunction;
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case (R.id.button_close_popup):
                closeWindow();
                break;
        }
    }
}
