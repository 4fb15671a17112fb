package quaritia.mnf.quranvoice.utiltes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A row part that is shown when expanded and gone when collapsed.
 */
public class ExpandableLayout extends FrameLayout {

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The change is immediate; animate is accepted for the callers and not used.
     */
    public void setExpanded(boolean expanded, boolean animate) {
        // GONE, not INVISIBLE, so a collapsed part takes no space in the row.
        setVisibility(expanded ? VISIBLE : GONE);
    }
}
