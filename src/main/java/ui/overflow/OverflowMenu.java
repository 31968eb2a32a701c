/*
 * Builds and shows a PopupMenu every time the view carrying its click listener is clicked. The
 * listener from createClickListener leads to showMenu, which creates a fresh popup, lets the
 * optional MenuListener fill it, shows it, notifies the listener again and keeps the popup in
 * popupMenu. The setters return the same instance, so they can be chained, and the listener is
 * read at click time, so setting it later still takes effect.
 */
package ui.overflow;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;

import com.yandex.div.R;

/**
 * Menu helper class for creation of overflow icon
 */
public class OverflowMenu {

    @NonNull
    private final Context context;
    @NonNull
    private final View anchor;
    @Nullable
    private final ViewGroup parent;
    @DimenRes
    private final int horizontalMarginRes;
    @DimenRes
    private final int verticalMarginRes;

    private int anchorGravity = Gravity.TOP | Gravity.LEFT;

    @ColorInt
    private int iconColor = Color.WHITE;
    @IntRange
    private int iconAlpha = 255;
    private int menuGravity = Gravity.BOTTOM | Gravity.LEFT;
    @DrawableRes
    private int iconRes = R.drawable.ic_more_vert_white_24dp;

    @Nullable
    private View[] hiddenViews = null;
    @Nullable
    private View[] shownViews = null;

    @Nullable
    private MenuListener listener;
    @Nullable
    private PopupMenu popupMenu;

    private boolean menuOpen = false;

    /**
     * Delegates to the full constructor with the library's default horizontal and vertical margin
     * dimension resources.
     */
    public OverflowMenu(
            @NonNull final Context context,
            @NonNull final View anchor,
            @Nullable final ViewGroup parent
    ) {
        this(
                context,
                anchor,
                parent,
                R.dimen.overflow_menu_margin_horizontal,
                R.dimen.overflow_menu_margin_vertical
        );
    }

    public OverflowMenu(
            @NonNull final Context context,
            @NonNull final View anchor,
            @Nullable final ViewGroup parent,
            @DimenRes final int horizontalMarginRes,
            @DimenRes final int verticalMarginRes
    ) {
        this.context = context;
        this.anchor = anchor;
        this.parent = parent;
        this.horizontalMarginRes = horizontalMarginRes;
        this.verticalMarginRes = verticalMarginRes;
    }

    /**
     * Callbacks for one popup: onMenuPrepared receives the new popup before it is shown, so items
     * can be added, and onMenuShown follows once show has been called.
     */
    public interface MenuListener {

        void onMenuShown();

        void onMenuPrepared(@NonNull final PopupMenu popupMenu);

        /**
         * Supplies only a no-op onMenuShown, so subclasses still have to implement onMenuPrepared.
         */
        abstract class EmptyMenuListener implements MenuListener {

            @Override
            public void onMenuShown() {
                // do nothing
            }
        }
    }

    /**
     * The returned listener is bound to this instance, and the clicked view, not the stored
     * anchor, becomes the popup's anchor and context source.
     */
    public View.OnClickListener createClickListener() {
        return this::showMenu;
    }

    private void showMenu(final View view) {
        final PopupMenu popup = new PopupMenu(
                view.getContext(),
                view,
                menuGravity
        );

        if (listener != null) {
            listener.onMenuPrepared(popup);
        }

        popup.show();
        if (listener != null) {
            listener.onMenuShown();
        }
        // Only the most recent popup is kept; a second click replaces the reference without
        // dismissing the earlier popup.
        popupMenu = popup;
    }

    /**
     * set "on prepare" listener for OverflowMenu
     * @param listener OverflowMenu listener
     */
    @NonNull
    public OverflowMenu setListener(@NonNull final MenuListener listener) {
        // Because showMenu reads this field on each click, a replacement applies from the next
        // click onward.
        this.listener = listener;
        return this;
    }

    @NonNull
    public OverflowMenu setAnchorGravity(final int anchorGravity) {
        this.anchorGravity = anchorGravity;
        return this;
    }
}
