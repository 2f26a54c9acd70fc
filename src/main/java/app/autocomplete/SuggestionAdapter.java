/*
 * Turns the popup's Suggestion list into row views for a list widget. The constructor reads
 * spacing dimensions once. getView inflates a row, or reuses a recycled one through a ViewHolder
 * kept in its tag. It then sets the row's height and vertical padding from its place in the list
 * and binds icon, title, summary and delete button. A delete tap reports the row position to the
 * DeleteListener given through setListener.
 */
package app.autocomplete;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.support.autocomplete.R;

import java.util.List;

public class SuggestionAdapter extends BaseAdapter {
    /**
     * The default method does nothing, so implementers override it only when needed.
     */
    public interface DeleteListener {
        default void onDeleteClick(int position) {
        }
    }

    /**
     * Caches one row's child views so that a recycled row skips findViewById.
     */
    public class ViewHolder {
        public LinearLayout layout;
        public ImageView iconView;
        public TextView titleView;
        public TextView summaryView;
        public ImageView deleteButton;
    }

    /**
     * Rows read this list at bind time, so whoever changes it must call notifyDataSetChanged
     * afterwards.
     */
    public List<AutoCompleteHelper.Suggestion> items;
    public Context context;

    /**
     * Extra padding carried by the first and last rows, so the list looks padded at its top and
     * bottom.
     */
    public int listPaddingVertical;
    public int itemPaddingVertical;
    public int itemMinHeight;
    public int titleMarginEnd;

    public DeleteListener listener;

    public SuggestionAdapter(Context context, List<AutoCompleteHelper.Suggestion> items) {
        this.context = context;
        this.items = items;

        Resources res = context.getResources();
        listPaddingVertical = res.getDimensionPixelSize(R.dimen.coui_auto_complete_popup_list_padding_vertical);
        itemPaddingVertical = res.getDimensionPixelSize(R.dimen.coui_auto_complete_popup_item_padding_vertical);
        itemMinHeight = res.getDimensionPixelSize(com.support.poplist.R.dimen.coui_popup_list_window_item_min_height);
        titleMarginEnd = res.getDimensionPixelSize(R.dimen.coui_auto_complete_popup_item_title_margin_end);

        TypedArray ta = context.obtainStyledAttributes(new int[]{com.support.poplist.R.attr.couiPopupListWindowTextColor,
                com.support.appcompat.R.attr.couiColorPrimaryTextOnPopup});
        ta.recycle();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they shift whenever the list changes.
        return position;
    }

    public final void bindTitle(TextView view, int position) {
        view.setText(items.get(position).getLabel());
    }

    public final void bindSummary(TextView view, int position) {
        String summary = items.get(position).getSummary();
        // Visibility is set in both branches because a recycled row may still be GONE or VISIBLE
        // from its previous item.
        if (summary == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(summary);
            view.setVisibility(View.VISIBLE);
        }
    }

    public final void bindIcon(ImageView view, int position) {
        Drawable icon = items.get(position).getIcon();
        if (icon == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setImageDrawable(icon);
            view.setVisibility(View.VISIBLE);
        }
    }

    public final void bindDeleteButton(ImageView view, LinearLayout layout, final int position) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)layout.getLayoutParams();
        // Deletable rows drop the title block's end margin to make room for the button. Other rows
        // keep titleMarginEnd and hide the button.
        if (items.get(position).isDeletable()) {
            lp.setMarginEnd(0);
            view.setVisibility(View.VISIBLE);
            // The position is fixed when the row is bound. The listener field is read on each
            // click, so a listener set later still receives it.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDeleteClick(position);
                    }
                }
            });
        } else {
            lp.setMarginEnd(titleMarginEnd);
            view.setVisibility(View.GONE);
        }

        layout.setLayoutParams(lp);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SuggestionAdapter.ViewHolder holder;
        View itemLayout;

        if (convertView == null) {
            holder = new SuggestionAdapter.ViewHolder();
            // Inflated without attaching because the list view adds the row itself. The holder is
            // stored in the row's tag.
            itemLayout = LayoutInflater.from(context).inflate(R.layout.coui_input_popup_list_window_item, parent, false);

            holder.layout = itemLayout.findViewById(R.id.popup_list_window_layout);
            holder.iconView = itemLayout.findViewById(R.id.popup_list_window_item_icon);
            holder.titleView = itemLayout.findViewById(R.id.popup_list_window_item_title);
            holder.summaryView = itemLayout.findViewById(R.id.popup_list_window_item_summary);
            holder.deleteButton = itemLayout.findViewById(R.id.popup_list_window_delete);

            itemLayout.setTag(holder);
            convertView = itemLayout;
        } else {
            holder = (SuggestionAdapter.ViewHolder) convertView.getTag();
        }

        // 设置PaddingVertical
        if (getCount() == 1) {
            // Every branch sets both height and padding, so a reused row drops the values of its
            // former position. With itemMinHeight 48, itemPaddingVertical 10 and
            // listPaddingVertical 8, a lone row gets height 64 and padding 18 top and bottom.
            convertView.setMinimumHeight(itemMinHeight + listPaddingVertical * 2);
            convertView.setPaddingRelative(convertView.getPaddingStart(), itemPaddingVertical + listPaddingVertical,
                    convertView.getPaddingEnd(), itemPaddingVertical + listPaddingVertical);
        } else if (position == 0) {
            // For the first of several rows the same numbers give height 56, 18 on top and 10
            // below.
            convertView.setMinimumHeight(itemMinHeight + listPaddingVertical);
            convertView.setPaddingRelative(convertView.getPaddingStart(), itemPaddingVertical + listPaddingVertical,
                    convertView.getPaddingEnd(), itemPaddingVertical);
        } else if (position == this.getCount() - 1) {
            // For the last row this gives height 56, 10 on top and 18 below.
            convertView.setMinimumHeight(itemMinHeight + listPaddingVertical);
            convertView.setPaddingRelative(convertView.getPaddingStart(), itemPaddingVertical,
                    convertView.getPaddingEnd(), itemPaddingVertical + listPaddingVertical);
        } else {
            // Middle rows get height 48 and 10 on each side.
            convertView.setMinimumHeight(itemMinHeight);
            convertView.setPaddingRelative(convertView.getPaddingStart(), itemPaddingVertical,
                    convertView.getPaddingEnd(), itemPaddingVertical);
        }

        bindIcon(holder.iconView, position);
        bindTitle(holder.titleView, position);
        bindSummary(holder.summaryView, position);
        bindDeleteButton(holder.deleteButton, holder.layout, position);

        return convertView;
    }

    /**
     * Static read of the adapter's delete listener.
     */
    public static DeleteListener listenerOf(SuggestionAdapter adapter) {
        return adapter.listener;
    }

    public void setListener(DeleteListener listener) {
        this.listener = listener;
    }
}
