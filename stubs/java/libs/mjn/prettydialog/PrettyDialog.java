// Replacement for the PrettyDialog library, which no registry serves: a dialog built in code with
// a round coloured icon, a bold title, a message and full-width buttons.
package libs.mjn.prettydialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PrettyDialog extends Dialog {

    private final LinearLayout root;
    private final ImageView icon;
    private final TextView title;
    private final TextView message;

    public PrettyDialog(Context context) {
        super(context);
        // The title lives in the layout, not in the window's own title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = dp(16);
        root.setPadding(pad, pad, pad, pad);

        icon = new ImageView(context);
        icon.setVisibility(View.GONE);
        root.addView(icon, new LinearLayout.LayoutParams(dp(48), dp(48)));

        title = text(context);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextSize(18);
        message = text(context);
        setContentView(root);
        // A phone dialog's width; the rows fill it instead of wrapping to the icon.
        getWindow().setLayout(context.getResources().getDisplayMetrics().widthPixels * 9 / 10,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public PrettyDialog setIconTint(int colorRes) {
        // Unlike the library, which tints its own icon image, this swaps in a filled circle of the
        // colour.
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(ContextCompat.getColor(getContext(), colorRes));
        icon.setImageDrawable(circle);
        icon.setVisibility(View.VISIBLE);
        return this;
    }

    // Dialog.setTitle(CharSequence) returns void; this overload chains and fills the layout.
    public PrettyDialog setTitle(String text) {
        title.setText(text);
        title.setVisibility(View.VISIBLE);
        return this;
    }

    public PrettyDialog setMessage(String text) {
        message.setText(text);
        message.setVisibility(View.VISIBLE);
        return this;
    }

    public PrettyDialog addButton(String text, int textColorRes, int backgroundColorRes,
            final PrettyDialogCallback callback) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTextColor(ContextCompat.getColor(getContext(), textColorRes));
        button.setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColorRes));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback decides whether the dialog goes away.
                if (callback != null) callback.onClick();
            }
        });
        add(button);
        return this;
    }

    // A hidden, centred, dark TextView added in order under the icon.
    private TextView text(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.DKGRAY);
        view.setVisibility(View.GONE);
        add(view);
        return view;
    }

    // Full width, below what is already there.
    private void add(View view) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(8);
        root.addView(view, params);
    }

    private int dp(int value) {
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }
}
