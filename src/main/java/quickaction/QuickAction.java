/*
 * Builds a popup window holding a horizontally scrolling row of text views, one per added action
 * item, and shows it below an anchor view. Each view added by addActionItem gets a click handler
 * that reports the item's position and id to the listener, logs any checked exception the listener
 * throws, and then dismisses the popup. The listener is read when a tap happens, so setting it
 * before or after adding items works the same.
 */
package quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONException;

import java.util.concurrent.ExecutionException;

/**
 * A popup under an anchor view with a row of action items (icon over title); a tap reports the
 * item to the listener and closes the popup.
 */
public class QuickAction {

    /**
     * Implemented by callers to learn which item was tapped; the checked exceptions it may throw
     * are logged by the click handler instead of reaching the caller.
     */
    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId)
                throws ExecutionException, InterruptedException, JSONException;
    }

    private final Context context;
    /**
     * Receives one TextView per item; its child count at the time of adding is that item's
     * position.
     */
    private final LinearLayout track;
    private final PopupWindow window;
    private OnActionItemClickListener listener;

    public QuickAction(Context context) {
        this.context = context;
        track = new LinearLayout(context);
        track.setOrientation(LinearLayout.HORIZONTAL);
        HorizontalScrollView scroller = new HorizontalScrollView(context);
        scroller.addView(track);
        // The last argument makes the popup focusable; the scroller lets a row wider than the
        // screen scroll sideways.
        window = new PopupWindow(scroller, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable together with setOutsideTouchable lets a touch outside the popup
        // close it.
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setOutsideTouchable(true);
    }

    public void addActionItem(final ActionItem item) {
        // Read before addView, so the first item gets 0, the second 1, and so on in the order
        // added.
        final int pos = track.getChildCount();
        // 8 density-independent pixels converted to pixels: at density 2.0 the padding is 16 px.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        TextView view = new TextView(context);
        view.setText(item.title);
        view.setTextColor(Color.BLACK);
        view.setGravity(Gravity.CENTER);
        view.setPadding(pad, pad, pad, pad);
        // The icon goes in the top slot, so it is drawn above the title.
        view.setCompoundDrawablesWithIntrinsicBounds(null, item.icon, null, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap only closes the popup.
                if (listener != null) {
                    try {
                        listener.onItemClick(QuickAction.this, pos, item.actionId);
                    } catch (ExecutionException | InterruptedException | JSONException e) {
                        Log.e("QuickAction", "Action " + item.actionId + " failed", e);
                    }
                }
                // Runs after the listener even when it threw, so a failed action still closes the
                // popup.
                window.dismiss();
            }
        });
        track.addView(view);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        window.showAsDropDown(anchor);
    }
}
