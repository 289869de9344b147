/*
 * Shows items sized by an ItemSize. c inflates a plain layout, and b copies the item's width and
 * height into the layout params of holder.a. d resets both to WRAP_CONTENT so a reused holder does
 * not carry the previous size. The params object is edited in place.
 */
package app.presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.msisuzney.tv.waterfallayout.leanback.c_2;
import com.zylp.fitness.R;

import model.ItemSize;

public final class SizedItemPresenter extends c_2 {
    @Override
    public a_2 c(ViewGroup parent) {
        final View view = LayoutInflater.from(parent == null ? null : parent.getContext())
                                        .inflate(R.layout.null_view, parent, false);
        return new a_2(view);
    }

    @Override
    public void b(a_2 holder, Object item) {
        // An item that is not an ItemSize leaves the params as they are.
        if (!(item instanceof ItemSize)) return;
        final ViewGroup.LayoutParams lp = holder == null || holder.a == null ? null :
                holder.a.getLayoutParams();

        if (lp != null) lp.width = ((ItemSize) item).width();

        final ViewGroup.LayoutParams llp = holder == null || holder.a == null ? null :
                holder.a.getLayoutParams();
        if (llp != null) llp.height = ((ItemSize) item).height();
    }

    @Override
    public void d(a_2 holder) {
        final ViewGroup.LayoutParams lp = holder == null || holder.a == null ? null :
                holder.a.getLayoutParams();

        // Resetting both dimensions here means a holder later bound to a non-ItemSize item wraps
        // its content.
        if (lp != null) lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;

        final ViewGroup.LayoutParams llp = holder == null || holder.a == null ? null :
                holder.a.getLayoutParams();
        if (llp != null) llp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
