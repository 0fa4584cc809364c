/*
 * Shows queued messages one at a time in a banner that slides down from above its own position and
 * back up. Items enter through setNotification or notifyAboutNetworkError and are appended to
 * notificationItems; the head of that list is the one on screen. checkNotification sets the text
 * and starts the slide-in once a layout pass has measured the banner, while animation_in_process
 * blocks a second slide-in. The cross button slides the banner out, drops the shown item and calls
 * checkNotification for the next. removeNotificationById and removeNetworkErrors drop items by id
 * and hide the banner at once.
 */
package welnemex.station;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NotificationFragment extends Fragment {

    private FragmentManager fragmentManager;
    private NotificationFragment instance = null;
    private View notification_wrapper;
    TextView textview_message = null;
    /**
     * Pending notifications in arrival order, with index 0 displayed. The same id can appear more
     * than once, since setNotification never checks for duplicates.
     */
    List<NotificationItem> notificationItems = new ArrayList<NotificationItem>();
    /**
     * Stops checkNotification from starting a second slide-in while one is running. Cleared when
     * the slide-in ends or by closeNotificationWindow; a slide-in still waiting for its layout pass
     * is then dropped.
     */
    Boolean animation_in_process = false;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_notification, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fragmentManager = getActivity().getSupportFragmentManager();
        notification_wrapper = view.findViewById(R.id.notification_wrapper);
        textview_message = view.findViewById(R.id.notification_error);

        // добавляємо функціонал для кнопки з хрестиком
        final ImageButton notification_error_close_button = view.findViewById(R.id.notification_error_close_button);
        // ACTION_DOWN must return true so the button keeps receiving the gesture and gets
        // ACTION_UP. The darker tint marks the press and normal red returns on release, which
        // closes the current notification even if the finger has moved off the button; other
        // actions return false.
        notification_error_close_button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:{
                        Drawable drawable = notification_error_close_button.getDrawable();
                        DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(), R.color.darkRed));
                        return true;
                    }
                    case MotionEvent.ACTION_UP:{
                        Drawable drawable = notification_error_close_button.getDrawable();
                        DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(), R.color.red));
                        closeCurrentNotification();
                        return true;
                    }
                }

                return false;
            }
        });
    }

    /**
     * error_type is stored in the item, but only the message is ever displayed.
     */
    public void setNotification(String id ,String error_type, String error_details) {
        NotificationFragment.NotificationItem notification = new NotificationFragment.NotificationItem(id, error_type, error_details);
        notificationItems.add(notification);

        checkNotification();
    }

    public void closeCurrentNotification() {
        // Height is read now, so the slide ends with the banner its own height above its resting
        // place: a banner 120 px tall ends at translationY -120.
        final int notification_height = notification_wrapper.getHeight();
        // The head is captured before the 300 ms animation so the item removed afterwards is the
        // one that was on screen, even if the list changes meanwhile. With an empty list it is
        // null and the later remove finds nothing.
        final NotificationItem shown = notificationItems.isEmpty() ? null : notificationItems.get(0);
        notification_wrapper.animate().setDuration(300).translationY(- notification_height).withEndAction(
            new Runnable() {
                @Override
                public void run() {
                    // After slide-out the window is hidden, the shown item is dropped unless
                    // already removed, and the next item, if any, is shown.
                    closeNotificationWindow();

                    //remove notification from array
                    notificationItems.remove(shown);
                    checkNotification();
                }
            }
        );
    }

    /**
     * The text is set immediately, but the banner appears only after the next layout pass, when
     * its height is known; changing the text and its visibility requests that pass.
     */
    public void checkNotification() {
        // checking if we have some notifications
        // wait for current animation ends
        if(notificationItems.size() >0 && !animation_in_process) {
            animation_in_process = true;

            // opening the notification window
            notification_wrapper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so the listener runs once rather than on every later layout.
                    notification_wrapper.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    if (!animation_in_process) return;

                    final int notification_height = notification_wrapper.getHeight();
                    // Placing the banner its full height above its slot before making it visible
                    // lets it slide down into view from outside its final position.
                    notification_wrapper.setTranslationY(-notification_height);

                    notification_wrapper.setVisibility(View.VISIBLE);

                    notification_wrapper.animate().setDuration(300).translationY(0).withEndAction(
                        new Runnable() {
                            @Override
                            public void run() {
                                animation_in_process = false;
                            }
                        }
                    );

                }
            });
            textview_message.setVisibility(View.VISIBLE);
            textview_message.setText(notificationItems.get(0).getMessage());
        }
    }

    public void removeNotificationById(String id) {
        // Hides the window immediately without animation, even when the displayed item has a
        // different id, then shows the head of what is left.
        closeNotificationWindow();

        try {
            // Every item with a matching id is removed, not only the first; removal goes through
            // the iterator so the list is not changed behind the loop.
            for(Iterator<NotificationItem> items = notificationItems.iterator(); items.hasNext(); ) {
                if(items.next().getId().equals(id)) {
                    items.remove();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        checkNotification();
    }

    /**
     * Clearing animation_in_process lets the next checkNotification start a new slide-in. The
     * banner is made INVISIBLE, so it keeps its space in the layout, while the text becomes GONE.
     */
    public void closeNotificationWindow() {
        animation_in_process = false;
        textview_message.setText("");
        textview_message.setVisibility(View.GONE);
        notification_wrapper.setVisibility(View.INVISIBLE);
    }

    public void notifyAboutNetworkError(VolleyError volleyError) {
        String error = "";
        String id = "";

        // No response or no body counts as no connection, a 403 gets its own message, and any
        // other status shows the error's toString; the id chosen here is what removeNetworkErrors
        // later removes by.
        if (volleyError.networkResponse == null || volleyError.networkResponse.data == null) {
            error = getResources().getString(R.string.network_error_no_connection);
            id = "network_error_no_connection";
        } else {
            switch(volleyError.networkResponse.statusCode) {
                case 403:
                    error = getResources().getString(R.string.network_error_403);
                    id = "network_error_403";
                    break;
                default:
                    error = volleyError.toString();
                    id = "original_network_error";
                    break;
            }
        }

        // Each call queues a new item, so repeated failures stack up: two 403 responses queue two
        // network_error_403 items, and both go in one removeNetworkErrors.
        setNotification(id, "error", error);
    }

    /**
     * Each of the three calls hides the banner and re-checks the queue, so after the last one any
     * non-network item now at the head is shown.
     */
    public void removeNetworkErrors() {
        removeNotificationById("network_error_403");
        removeNotificationById("original_network_error");
        removeNotificationById("network_error_no_connection");
    }

    /**
     * Inner non-static class, so each item holds a reference to its enclosing fragment.
     */
    class NotificationItem {
        String mId;
        String mType;
        String mMessage;

        NotificationItem(String id, String type, String message) {
            mId = id;
            mType = type;
            mMessage = message;
        }
        public String getId() {
            return mId;
        }
        public String getType() {
            return mType;
        }
        String getMessage() {
            return mMessage;
        }
    }
}
